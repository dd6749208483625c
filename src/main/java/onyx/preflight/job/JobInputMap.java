package onyx.preflight.job;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;

import onyx.framework.messages.ShowAdminToolMessage;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.OnyxApp;
import onyx.framework.undomanager.UndoManager;

/**
 * Binds the layout program's keyboard shortcuts to the job view, for as long as a component of
 * the view has the focus.
 */
public abstract class JobInputMap {

    /**
     * @param component the job view.
     * @param pageManager the page the shortcuts act on.
     * @param splitPane the tools/preview split pane: its own F6/F8 keys (focus toggle and divider
     *        drag) are swallowed so they do not move the divider.
     */
    public static void applyInputMap(JComponent component, final PageManager pageManager, JSplitPane splitPane) {
        int menu = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        InputMap im = component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap am = component.getActionMap();

        bind(im, am, KeyStroke.getKeyStroke(KeyEvent.VK_I, menu), "addimage", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                pageManager.showOpenFileDialog();
            }
        });
        bind(im, am, KeyStroke.getKeyStroke(KeyEvent.VK_O, menu), "open", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                pageManager.getJobManager().openDocument();
            }
        });
        bind(im, am, KeyStroke.getKeyStroke(KeyEvent.VK_S, menu), "save", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                pageManager.getJobManager().saveDocument();
            }
        });
        bind(im, am, KeyStroke.getKeyStroke(KeyEvent.VK_A, menu), "selectall", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                pageManager.selectAllTiles();
            }
        });
        bind(im, am, KeyStroke.getKeyStroke(KeyEvent.VK_A, menu | InputEvent.SHIFT_DOWN_MASK), "deselectall", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                pageManager.deselectAllTiles();
            }
        });
        bind(im, am, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                pageManager.deleteActiveSource();
            }
        });
        bind(im, am, KeyStroke.getKeyStroke(KeyEvent.VK_Z, menu), "undo", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                UndoManager.getInstance().undoCommand();
            }
        });
        bind(im, am, KeyStroke.getKeyStroke(KeyEvent.VK_Y, menu), "redo", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                UndoManager.getInstance().redoCommand();
            }
        });
        bind(im, am, KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, menu), "admin", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                Messenger.publish(this, new ShowAdminToolMessage());
            }
        });
        bind(im, am, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "help", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                OnyxApp.showHelp();
            }
        });

        if (splitPane != null) {
            InputMap sim = splitPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            sim.put(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0), "none");
            sim.put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0), "none");
        }
    }

    private static void bind(InputMap im, ActionMap am, KeyStroke key, String name, AbstractAction action) {
        im.put(key, name);
        am.put(name, action);
    }
}
