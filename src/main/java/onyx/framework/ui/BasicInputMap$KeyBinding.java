package onyx.framework.ui;

import java.util.Vector;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * One keyboard shortcut of a BasicInputMap: the keys that fire an action, with the names under
 * which it is shown (e.g. in a shortcut list).
 */
public class BasicInputMap$KeyBinding
{
    public final String id;
    public final String nameKey;
    /**
     * The action map compares this key with equals, so it must not be null.
     */
    public final String actionKey;
    /**
     * Any of these keys fires the action; when the list is null, the input map skips this binding.
     */
    public final Vector<KeyStroke> keyStrokes;
    public final String descriptionKey;
    public final Action action;
    /** Whether the user may change the keys. */
    public final boolean editable;

    public BasicInputMap$KeyBinding(String id, String nameKey, String actionKey, Vector<KeyStroke> keyStrokes,
            String descriptionKey, Action action, boolean editable)
    {
        this.id = id;
        this.nameKey = nameKey;
        this.actionKey = actionKey;
        this.keyStrokes = keyStrokes;
        this.descriptionKey = descriptionKey;
        this.action = action;
        this.editable = editable;
    }
}
