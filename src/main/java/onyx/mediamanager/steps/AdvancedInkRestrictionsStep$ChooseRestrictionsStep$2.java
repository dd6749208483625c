package onyx.mediamanager.steps;

import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.controls.spinners.PercentEdit;
import onyx.mediamanager.controls.InkRestrictionGraph;
import onyx.printer.InkRestriction;
import onyx.printer.Transition;

/**
 * Restriction spinner of the channel tab: a user edit runs the channel's rules (which also
 * refresh the twin spinner), redraws the channel graph and allows a reset. Changes the rules
 * write back into the spinners are ignored.
 */
class AdvancedInkRestrictionsStep$ChooseRestrictionsStep$2 implements ChangeListener
{
    /**
     * The step whose flag, rules and reset button every change goes through.
     */
    final AdvancedInkRestrictionsStep$ChooseRestrictionsStep step;
    final Vector<InkRestriction> restrictions;
    final HashMap<InkRestriction, Collection<PercentEdit>> editMap;
    final InkRestriction restriction;
    final PercentEdit edit;
    final InkRestrictionGraph graph;
    final Vector<Transition> transitions;

    AdvancedInkRestrictionsStep$ChooseRestrictionsStep$2(AdvancedInkRestrictionsStep$ChooseRestrictionsStep step, Vector<InkRestriction> restrictions,
            HashMap<InkRestriction, Collection<PercentEdit>> editMap, InkRestriction restriction, PercentEdit edit,
            InkRestrictionGraph graph, Vector<Transition> transitions)
    {
        this.step = step;
        this.restrictions = restrictions;
        this.editMap = editMap;
        this.restriction = restriction;
        this.edit = edit;
        this.graph = graph;
        this.transitions = transitions;
    }

    public void stateChanged(ChangeEvent e)
    {
        // While the step flags its own spinner updates, this returns before anything else runs, so
        // those updates neither re-run the rules nor enable reset.
        if (step.changingSpinners)
        {
            return;
        }
        // The rules run before the graph takes the data, so the graph draws the corrected values.
        step.enforceRules(restrictions, editMap, restriction, edit);
        graph.setData(restrictions, transitions);
        graph.repaint();
        // Any accepted user edit enables reset; nothing here disables it again.
        step.resetButton.setEnabled(true);
    }
}
