package onyx.framework.ui;

import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Keyboard shortcuts shared by an application's windows. appendInputMap makes a component use
 * the shared list: bindings added to it later take effect there too.
 */
public abstract class BasicInputMap
{
    /** The shared shortcuts. */
    protected static final Vector<BasicInputMap$KeyBinding> keyBindings = new Vector<BasicInputMap$KeyBinding>();

    /**
     * Make the component (and its children while it has the focus) answer the shortcuts.
     *
     * @param component the component
     * @param bindings the shortcuts to use; null for the shared list
     */
    public static void appendInputMap(JComponent component, final List<BasicInputMap$KeyBinding> bindings)
    {
        // The list is read on every lookup, so later changes to it take effect without calling
        // this again.
        final List<BasicInputMap$KeyBinding> list = bindings == null ? keyBindings : bindings;

        InputMap shortcuts = new InputMap()
        {
            private static final long serialVersionUID = 1L;

            @Override
            public Object get(KeyStroke keyStroke)
            {
                // Vector's own methods lock the same monitor, so bindings added from another
                // thread wait until this loop ends.
                synchronized (list)
                {
                    for (BasicInputMap$KeyBinding binding : list)
                    {
                        if (binding.keyStrokes != null && binding.keyStrokes.contains(keyStroke))
                        {
                            // The first binding holding the key wins; without one, the lookup goes
                            // on to the maps chained behind.
                            return binding.actionKey;
                        }
                    }
                }
                return super.get(keyStroke);
            }
        };
        ActionMap actions = new ActionMap()
        {
            private static final long serialVersionUID = 1L;

            @Override
            public Action get(Object key)
            {
                synchronized (list)
                {
                    for (BasicInputMap$KeyBinding binding : list)
                    {
                        if (binding.actionKey.equals(key))
                        {
                            return binding.action;
                        }
                    }
                }
                return super.get(key);
            }
        };

        // The shortcut maps are placed between the component's own maps and their former parents.
        // The component's own bindings still come first, and the old parents are still consulted.
        InputMap inputMap = component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        shortcuts.setParent(inputMap.getParent());
        inputMap.setParent(shortcuts);
        ActionMap actionMap = component.getActionMap();
        actions.setParent(actionMap.getParent());
        actionMap.setParent(actions);
    }
}
