package onyx.mediamanager.wizard;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import onyx.framework.ui.BasicInputMap;
import onyx.framework.ui.BasicInputMap$KeyBinding;

public abstract class WizardInputMap extends BasicInputMap
{
    /**
     * Adds the common wizard input maps to input and action maps for a wizard
     * component, include ESC, LEFT, RIGHT key bindings for stop, back, and
     * next respectively.
     */
    public static void applyInputMap( JComponent component,
                                      final IWizard wizard )
    {
        // The base bindings are appended first, then the wizard keys, in a list of this component's
        // own, so that each wizard window's keys reach its own wizard.
        appendInputMap( component, null );
        Vector<BasicInputMap$KeyBinding> wizardKeyBindings = new Vector<BasicInputMap$KeyBinding>();
        appendInputMap( component, wizardKeyBindings );
        // ESC: go to stop
        Vector<KeyStroke> escKeyBindingKeys = new Vector<KeyStroke>();
        // ESC has no modifier. Back and next need ALT, so plain arrow keys still reach text fields
        // and lists.
        escKeyBindingKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ) );
        wizardKeyBindings.add( new BasicInputMap$KeyBinding( "esc",
                                         "esc",
                                         "esc_action",
                                         escKeyBindingKeys,
                                         "esc",
                                         new AbstractAction()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // The wizard is captured when the binding is created. Every key press goes to that
                // wizard, even if the component is later reused.
                wizard.stopClicked();
            }
        },
        false ) );
        // ALT+LEFT: go to back
        Vector<KeyStroke> leftKeyBindingKeys;
        leftKeyBindingKeys = new Vector<KeyStroke>();
        // ALT_MASK is the older modifier constant. KeyStroke treats it the same as ALT_DOWN_MASK.
        leftKeyBindingKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_LEFT,
                                                        InputEvent.ALT_MASK ) );
        wizardKeyBindings.add( new BasicInputMap$KeyBinding( "left",
                                         "left",
                                         "left_action",
                                         leftKeyBindingKeys,
                                         "left",
                                         new AbstractAction()
        {
            public void actionPerformed(ActionEvent ae)
            {
                wizard.backClicked();
            }
        },
        false ) );
        // ALT+RIGHT: go to next
        Vector<KeyStroke> rightKeyBindingKeys;
        rightKeyBindingKeys = new Vector<KeyStroke>();
        rightKeyBindingKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_RIGHT,
                                                         InputEvent.ALT_MASK ) );
        wizardKeyBindings.add( new BasicInputMap$KeyBinding( "right",
                                         "right",
                                         "right_action",
                                         rightKeyBindingKeys,
                                         "right",
                                         new AbstractAction()
        {
            public void actionPerformed(ActionEvent ae)
            {
                wizard.nextClicked();
            }
        },
        false ) );
    }
}
