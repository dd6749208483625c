/*
 * Each change of one transition spinner is written straight into its Transition object and the
 * graph is fed the same restriction and transition lists again. Unlike the restriction spinner
 * listeners, there is no changingSpinners check, so a value set by code is written back just as a
 * user edit is.
 */
package onyx.mediamanager.steps;

import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.controls.spinners.IntegerEdit;
import onyx.mediamanager.controls.InkRestrictionGraph;
import onyx.printer.InkRestriction;
import onyx.printer.Transition;

/**
 * Transition spinner of the channel tab: the 0-10 value goes back to the 0-255 transition, the
 * channel graph is redrawn and a reset is allowed.
 */
class AdvancedInkRestrictionsStep$ChooseRestrictionsStep$4 implements ChangeListener
{
    final AdvancedInkRestrictionsStep$ChooseRestrictionsStep step;
    final Transition transition;
    final IntegerEdit edit;
    final InkRestrictionGraph graph;
    final Vector<InkRestriction> restrictions;
    final Vector<Transition> transitions;

    AdvancedInkRestrictionsStep$ChooseRestrictionsStep$4(AdvancedInkRestrictionsStep$ChooseRestrictionsStep step, Transition transition, IntegerEdit edit,
            InkRestrictionGraph graph, Vector<InkRestriction> restrictions, Vector<Transition> transitions)
    {
        this.step = step;
        this.transition = transition;
        this.edit = edit;
        this.graph = graph;
        this.restrictions = restrictions;
        this.transitions = transitions;
    }

    public void stateChanged(ChangeEvent e)
    {
        // The transition is updated before setData so that the redraw below already shows the new
        // value; getTransitionValue of the step does the scaling.
        transition.setTransition(step.getTransitionValue(edit.getValue().intValue()));
        graph.setData(restrictions, transitions);
        graph.repaint();
        // Reset is only ever enabled here; this listener never disables it.
        step.resetButton.setEnabled(true);
    }
}
