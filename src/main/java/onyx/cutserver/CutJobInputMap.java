package onyx.cutserver;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;

/**
 * Binds the cut server's keyboard shortcuts (the package's key binding actions) to the main
 * panel, for as long as a component of the frame has the focus.
 */
public abstract class CutJobInputMap
{
    /**
     * @param component the frame's main panel.
     * @param job the cut job that opens and scans files.
     * @param splitPane the hot folder split pane: its own F6/F8 keys (focus toggle and divider
     *        drag) are swallowed so they do not move the divider.
     */
    public static void applyInputMap(JComponent component, CutJob job, JSplitPane splitPane)
    {
        // The menu mask is Ctrl on most platforms and Command on macOS.
        int menu = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        // These bindings fire while any component inside the panel has the focus. A WHEN_FOCUSED
        // binding of the focused component for the same key, such as a text field's copy, wins
        // over them.
        InputMap im = component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap am = component.getActionMap();

        bind(im, am, KeyStroke.getKeyStroke(KeyEvent.VK_O, menu), "open", new OpenFileAction(job));
        bind(im, am, KeyStroke.getKeyStroke(KeyEvent.VK_B, menu), "scan", new ScanAction(job));
        bind(im, am, KeyStroke.getKeyStroke(KeyEvent.VK_0, menu), "zoom0", new ZoomLevel0Action());
        bind(im, am, KeyStroke.getKeyStroke(KeyEvent.VK_1, menu), "zoom1", new ZoomLevel1Action());
        bind(im, am, KeyStroke.getKeyStroke(KeyEvent.VK_2, menu), "zoom2", new ZoomLevel2Action());
        bind(im, am, KeyStroke.getKeyStroke(KeyEvent.VK_R, menu), "ruler", new RulerVisibilityAction());
        bind(im, am, KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, menu), "admin", new AdminToolAction());
        bind(im, am, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "help", new HelpAction());
        bind(im, am, KeyStroke.getKeyStroke(KeyEvent.VK_A, menu), "selectall", new SelectAllAction());
        // Shift with the menu key and A is a separate stroke from the menu key and A, so both can
        // be bound.
        bind(im, am, KeyStroke.getKeyStroke(KeyEvent.VK_A, menu | InputEvent.SHIFT_DOWN_MASK), "deselectall", new DeselectAllAction());
        bind(im, am, KeyStroke.getKeyStroke(KeyEvent.VK_Z, menu), "undo", new UndoAction());
        bind(im, am, KeyStroke.getKeyStroke(KeyEvent.VK_Y, menu), "redo", new RedoAction());
        bind(im, am, KeyStroke.getKeyStroke(KeyEvent.VK_S, menu), "save", new SaveAction());
        bind(im, am, KeyStroke.getKeyStroke(KeyEvent.VK_N, menu), "new", new NewAction());
        // Escape and F1 are bound without modifiers.
        bind(im, am, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel", new CancelAction());
        bind(im, am, KeyStroke.getKeyStroke(KeyEvent.VK_C, menu), "copy", new CopyAction());
        bind(im, am, KeyStroke.getKeyStroke(KeyEvent.VK_X, menu), "cut", new CutAction());
        bind(im, am, KeyStroke.getKeyStroke(KeyEvent.VK_V, menu), "paste", new PasteAction());

        if (splitPane != null)
        {
            // The split pane's own ancestor map is used. An entry there overrides the F6 and F8
            // bindings its UI installs in the parent map.
            InputMap sim = splitPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            ActionMap sam = splitPane.getActionMap();
            bind(sim, sam, KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0), "noop", new NoOpAction());
            // F8 reuses the "noop" name bound just above, so no second action is needed.
            sim.put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0), "noop");
        }
    }

    private static void bind(InputMap im, ActionMap am, KeyStroke key, String name, Action action)
    {
        // The name links the two maps. Binding a name again replaces the earlier action for every
        // stroke that uses that name.
        im.put(key, name);
        am.put(name, action);
    }
}
