/*
 * The tab holds one channel and looks up that channel's current and saved lists in the advanced
 * step's maps each time it is asked. Restrictions are checked first, then transitions; the first
 * difference found ends the check.
 */
package onyx.mediamanager.steps;

import java.util.Vector;

import javax.swing.JPanel;

import onyx.printer.InkRestriction;
import onyx.printer.MLInfo;
import onyx.printer.Transition;

/**
 * Tab of one ink channel; tells whether the channel's restrictions or transitions differ from
 * the saved ones.
 */
class AdvancedInkRestrictionsStep$ChooseRestrictionsStep$ChannelTab extends JPanel
{
    final AdvancedInkRestrictionsStep$ChooseRestrictionsStep step;
    /**
     * Key into every restriction and transition map of the advanced step.
     */
    private final MLInfo.Channel channel;

    AdvancedInkRestrictionsStep$ChooseRestrictionsStep$ChannelTab(AdvancedInkRestrictionsStep$ChooseRestrictionsStep step, MLInfo.Channel channel)
    {
        this.step = step;
        this.channel = channel;
    }

    MLInfo.Channel getChannel()
    {
        return channel;
    }

    boolean isChanged()
    {
        AdvancedInkRestrictionsStep advancedStep = step.advancedStep;
        Vector<InkRestriction> current = advancedStep.newRestrictions.get(channel);
        Vector<InkRestriction> original = advancedStep.originalRestrictions.get(channel);
        // With one list missing the tab counts as changed; with both missing it counts as
        // unchanged.
        if (current == null || original == null)
        {
            return current != original;
        }
        if (current.size() != original.size())
        {
            return true;
        }
        // Entries are paired by position, so the same values in another order count as a change.
        for (int i = 0; i < current.size(); i++)
        {
            if (current.get(i).getRestriction() != original.get(i).getRestriction())
            {
                return true;
            }
        }
        // The transition maps may themselves be null, so each is checked before the lookup.
        Vector<Transition> transitions = advancedStep.newChannelTransitionList == null ? null : advancedStep.newChannelTransitionList.get(channel);
        Vector<Transition> originalTransitions = advancedStep.originalChannelTransitionList == null ? null : advancedStep.originalChannelTransitionList.get(channel);
        // Unlike restrictions, a missing transition list on either side counts as unchanged, even
        // when the other side has one.
        if (transitions == null || originalTransitions == null)
        {
            return false;
        }
        if (transitions.size() != originalTransitions.size())
        {
            return true;
        }
        for (int i = 0; i < transitions.size(); i++)
        {
            if (transitions.get(i).getTransition() != originalTransitions.get(i).getTransition())
            {
                return true;
            }
        }
        return false;
    }
}
