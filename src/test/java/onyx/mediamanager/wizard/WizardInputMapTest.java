/*
 * Binds wizard keys on two panels, each for its own wizard that records its name when stop is
 * clicked, then fires the second panel's Escape action directly. Only the second wizard may be
 * recorded, so binding one panel must not reach the other panel's wizard.
 */
package onyx.mediamanager.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.Test;

/**
 * The wizard keys of a wizard window.
 */
class WizardInputMapTest
{
    @Test
    void escapeInTheSecondWizardStopsThatWizard()
    {
        List<String> stopped = new ArrayList<String>();
        WizardInputMap.applyInputMap(new JPanel(), workflow("New Media", stopped));
        JPanel second = new JPanel();
        WizardInputMap.applyInputMap(second, workflow("New Mode", stopped));

        // Looks up the key bound to Escape without modifiers in the focused-ancestor map, then
        // runs that action with a plain event, no key press needed.
        Object actionKey = second.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
            .get(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
        second.getActionMap().get(actionKey)
            .actionPerformed(new ActionEvent(second, ActionEvent.ACTION_PERFORMED, null));

        assertEquals(Arrays.asList("New Mode"), stopped);
    }

    private static IWizard workflow(final String name, final List<String> stopped)
    {
        // Only getName and stopClicked are overridden; stopClicked records the name and returns 0.
        return new AbstractWizard()
        {
            public String getName()
            {
                return name;
            }

            public int stopClicked()
            {
                stopped.add(name);
                return 0;
            }
        };
    }
}
