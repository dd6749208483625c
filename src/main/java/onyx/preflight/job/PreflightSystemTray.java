/*
 * Extends the framework tray with job commands. getAppMenu builds the popup once from the base
 * class menu, inserts eight icon items after its first entry and registers one shared
 * ActionHandler on each of them. That handler reads the package-visible item, app and jobManager
 * fields back to decide what to do, so the items must exist before their events arrive.
 * Recalibration reads the mode from the active page manager's printer settings and opens its
 * dialog later on the Swing event thread.
 */
package onyx.preflight.job;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import onyx.core.printer.PrinterSettings;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.ui.BasicSystemTray;
import onyx.framework.utils.ImageUtil;
import onyx.preflight.PreflightApp;
import onyx.printer.IMode;

@LanguageResourceKey("preflight")
public class PreflightSystemTray extends BasicSystemTray {
    /**
     * Created lazily by getActionListener, so every menu item shares this single handler.
     */
    ActionHandler handler;

    final PreflightApp app;
    final JobManager jobManager;
    public PreflightSystemTray(PreflightApp app, JobManager jobManager) {
        this.app = app;
        this.jobManager = jobManager;
    }

    /**
     * Each stays null until getAppMenu runs; ActionHandler matches event sources against these
     * exact instances.
     */
    JMenuItem  openJobMenu;
    JMenuItem saveJobMenu;
    JMenuItem addSourceMenu;
    JMenuItem deleteSourceMenu;
    JMenuItem clearSourcesMenu;
    JMenuItem appSettingsMenu;
    JMenuItem recalibrateMenu;
    JMenuItem helpMenu;
    /**
     * Caches the built menu so the items are created and given listeners only once.
     */
    private JPopupMenu popupMenu;
    @Override
    public JPopupMenu getAppMenu() {
        // Only the first call builds the menu; later calls return the same popup without adding
        // duplicate items.
        if(popupMenu == null) {
            // Insertion at index 1 requires the base menu to already hold at least one component,
            // because Container.add rejects an index beyond the current count.
            popupMenu = super.getAppMenu();
            ActionListener actionListener = getActionListener();
            ImageIcon icon;
            String tip;
            // Icons are loaded relative to this class and requested at 16 by 16 pixels.
            icon = ImageUtil.createImageIcon(getClass(),
                    "images/openJob.png", new Dimension(16,16));
            // The label text is looked up by key through JobUtil.
            tip = getString("open_job");
            openJobMenu = new JMenuItem(tip, icon);
            openJobMenu.addActionListener(actionListener);
            // Each item goes one index past the previous one, so the eight entries keep this order
            // directly below the base menu's first entry.
            popupMenu.add(openJobMenu, 1);
            icon = ImageUtil.createImageIcon(getClass(),
                    "images/saveJob.png", new Dimension(16,16));
            tip = getString("save_job");
            saveJobMenu = new JMenuItem(tip, icon);
            saveJobMenu.addActionListener(actionListener);
            popupMenu.add(saveJobMenu, 2);
            icon = ImageUtil.createImageIcon(getClass(),
                    "images/addSource.png", new Dimension(16,16));
            tip = getString("add_source");
            addSourceMenu = new JMenuItem(tip, icon);
            addSourceMenu.addActionListener(actionListener);
            popupMenu.add(addSourceMenu, 3);
            icon = ImageUtil.createImageIcon(getClass(),
                    "images/deleteSource.png", new Dimension(16,16));
            tip = getString("delete_source");
            deleteSourceMenu = new JMenuItem(tip, icon);
            deleteSourceMenu.addActionListener(actionListener);
            popupMenu.add(deleteSourceMenu, 4);
            icon = ImageUtil.createImageIcon(getClass(),
                    "images/clearAll.png", new Dimension(16,16));
            tip = getString("clear_all");
            clearSourcesMenu = new JMenuItem(tip, icon);
            clearSourcesMenu.addActionListener(actionListener);
            popupMenu.add(clearSourcesMenu, 5);
            icon = ImageUtil.createImageIcon(getClass(),
                    "images/appSettings.png", new Dimension(16,16));
            tip = getString("preferences");
            appSettingsMenu = new JMenuItem(tip, icon);
            appSettingsMenu.addActionListener(actionListener);
            popupMenu.add(appSettingsMenu, 6);
            icon = ImageUtil.createImageIcon(getClass(),
                    "images/recalibrateMode.png", new Dimension(16,16));
            tip = getString("recalibrate_mode");
            recalibrateMenu = new JMenuItem(tip, icon);
            recalibrateMenu.addActionListener(actionListener);
            popupMenu.add(recalibrateMenu, 7);
            icon = ImageUtil.createImageIcon(getClass(),
                    "images/help.png", new Dimension(16,16));
            tip = getString("help");
            helpMenu = new JMenuItem(tip, icon);
            helpMenu.addActionListener(actionListener);
            popupMenu.add(helpMenu, 8);
        }
        return popupMenu;
    }

    /**
     * Lazily creates the handler, so the menu and any other caller get the same listener instance.
     */
    public ActionListener getActionListener() {
        if(handler == null)
            handler = new ActionHandler(this);
        return handler;
    }

    /**
     * Returns silently when there is no mode or RecalibrateModeDialog reports that it cannot
     * recalibrate it.
     */
    final void showRecalibrateDialog() {
        IMode mode = getMode();
        if(mode == null || !RecalibrateModeDialog.canRecalibrate(mode))
            return;
        // The dialog is built and shown later on the event dispatch thread, so this call returns
        // at once; the mode captured here is the one used.
        SwingUtilities.invokeLater(new Runnable() {
            /*
             * @see java.lang.Runnable#run()
             */
            @Override
            public void run() {
                new RecalibrateModeDialog(true, mode)
                        .showDialog();
            }
        });
    }

    private IMode getMode() {
        // Null printer settings yield a null mode, which makes showRecalibrateDialog do nothing.
        PrinterSettings printerSettings = jobManager.getActivePageManager().getPrinterSettings();
        if(printerSettings != null)
            return printerSettings.getMode();

        return null;
    }

    /**
     * All tray strings are resolved through JobUtil.
     */
    protected static String getString(String key) {
        return JobUtil.getString(key);
    }
}
