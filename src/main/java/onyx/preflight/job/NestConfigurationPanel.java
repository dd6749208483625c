/*
 * Lets the user pick which nest is shown, the printer, media, mode, page size and cutter of this
 * panel's nest, and start or cancel its print/cut. updateProxy refills every control from the
 * nest's state and from the job manager's list of nests, with the updating flag set so that
 * actionPerformed ignores the events those refills fire. actionPerformed turns each user choice
 * into a call on the PageManager or JobManager. Printer changes are written to a new
 * PrinterSettings built from the current ones and handed to the nest, and the panel is then
 * refilled so the media, mode and page size lists match the new choice.
 */
package onyx.preflight.job;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import onyx.core.cutter.CutProvider;
import onyx.core.cutter.ICutter;
import onyx.core.printer.PrinterSettings;
import onyx.framework.security.Definitions.LayoutFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.IVisualProxy;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.PageSize;

/**
 * The bar below the preview: the nest shown (with several nests), the printer, media, mode and
 * page size the nest prints with, the cutter it cuts with, the print (and cut) button and the
 * progress of the print/cut task.
 */
public class NestConfigurationPanel extends JPanel implements IVisualProxy, ActionListener {

    private final PageManager pageManager;

    /**
     * Holds one name per nest, in the order of getPageManagers, then a last "new nest" entry, so
     * an index below the last entry is also an index into the nest list.
     */
    private final JComboBox<String> nestCombo = new JComboBox<String>();
    private final JComboBox<IPrinter> printerCombo = new JComboBox<IPrinter>();
    private final JComboBox<IMedia> mediaCombo = new JComboBox<IMedia>();
    private final JComboBox<IMode> modeCombo = new JComboBox<IMode>();
    private final JComboBox<PageSize> pageSizeCombo = new JComboBox<PageSize>();
    /**
     * Typed Object because index 0 is the localized "no cutter" string and the ICutter entries
     * follow it; actionPerformed tells them apart with instanceof.
     */
    private final JComboBox<Object> cutterCombo = new JComboBox<Object>();
    private final JCheckBox cutCheckBox = new JCheckBox(JobUtil.getString("cut"));
    private final JButton printButton = new JButton(JobUtil.getString("print"));
    private final JButton cancelButton = new JButton(JobUtil.getString("cancel"));
    private final JProgressBar progressBar = new JProgressBar(0, 100);
    private final JLabel statusLabel = new JLabel();

    /** Set while the combos are filled, so their events are not taken as choices. */
    private boolean updating;

    public NestConfigurationPanel(PageManager pageManager) {
        this.pageManager = pageManager;
        setLayout(new FlowLayout(FlowLayout.LEFT));
        // the nests and a new one to choose from, shown as the other controls of several nests are
        if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_MULTIPLE_NESTS)) {
            add(nestCombo);
        }
        add(printerCombo);
        add(mediaCombo);
        add(modeCombo);
        add(pageSizeCombo);
        add(cutterCombo);
        add(cutCheckBox);
        add(printButton);
        add(cancelButton);
        add(progressBar);
        add(statusLabel);
        // Refilling these combos in updateProxy fires the same action events as a user choice,
        // which the updating flag masks.
        for (JComboBox<?> combo : new JComboBox<?>[] { nestCombo, printerCombo, mediaCombo, modeCombo, pageSizeCombo, cutterCombo }) {
            combo.addActionListener(this);
        }
        printButton.addActionListener(this);
        cancelButton.addActionListener(this);
        // nests may have been added or renamed while another nest was shown
        addHierarchyListener(e -> {
            // Refreshes only when the panel becomes visible, not when it is hidden.
            if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing()) {
                updateProxy(null);
            }
        });
        updateProxy(null);
    }

    public JComponent getComponent() {
        return this;
    }

    /** Shows the nest's devices and the print/cut status. */
    public void updateProxy(Object data) {
        // Off the event thread the refill is queued onto it and this call returns at once; the
        // data argument is never used.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    updateProxy(null);
                }
            });
            return;
        }
        // Must be set before the first removeAllItems, since removing and adding items fires
        // action events.
        updating = true;
        nestCombo.removeAllItems();
        ArrayList<PageManager> nests = pageManager.getJobManager().getPageManagers();
        for (PageManager nest : nests) {
            nestCombo.addItem(nest.getName());
        }
        nestCombo.addItem(JobUtil.getString("new_nest"));
        // indexOf gives -1 when this nest is not in the list, which leaves the combo with no
        // selection.
        nestCombo.setSelectedIndex(nests.indexOf(pageManager));
        PrinterSettings settings = pageManager.getPrinterSettings();
        printerCombo.removeAllItems();
        for (IPrinter printer : PrinterSettings.getAllPrinters()) {
            printerCombo.addItem(printer);
        }
        printerCombo.setSelectedItem(settings.getPrinter());
        mediaCombo.removeAllItems();
        modeCombo.removeAllItems();
        pageSizeCombo.removeAllItems();
        // Without a printer the media and page size lists stay empty, and without a media so does
        // the mode list.
        if (settings.getPrinter() != null) {
            for (IMedia media : settings.getPrinter().getAllMedias()) {
                mediaCombo.addItem(media);
            }
            for (PageSize size : settings.getPrinter().getEnabledPageSizes()) {
                pageSizeCombo.addItem(size);
            }
        }
        mediaCombo.setSelectedItem(settings.getMedia());
        if (settings.getMedia() != null) {
            for (IMode mode : settings.getMedia().getAllModes()) {
                modeCombo.addItem(mode);
            }
        }
        modeCombo.setSelectedItem(settings.getMode());
        pageSizeCombo.setSelectedItem(settings.getPageSize());

        cutterCombo.removeAllItems();
        cutterCombo.addItem(JobUtil.getString("no_cutter"));
        ICutter current = pageManager.getCutter();
        for (ICutter cutter : CutProvider.getInstance().getAllCutters()) {
            cutterCombo.addItem(cutter);
        }
        // A nest with no cutter shows the "no cutter" entry.
        cutterCombo.setSelectedItem(current != null ? current : cutterCombo.getItemAt(0));
        // The cut box is unchecked as well as disabled without a cutter, so the print button never
        // asks for a cut that cannot happen.
        cutCheckBox.setEnabled(pageManager.hasCutter());
        if (!pageManager.hasCutter()) {
            cutCheckBox.setSelected(false);
        }

        PrintCutStatus status = pageManager.getPrintCutStatus();
        // Processing, printing and cutting count as busy: print is disabled and cancel enabled
        // until the state changes.
        boolean busy = status.state == PrintCutStatus.State.PROCESSING
                || status.state == PrintCutStatus.State.PRINTING
                || status.state == PrintCutStatus.State.CUTTING;
        printButton.setEnabled(!busy);
        cancelButton.setEnabled(busy);
        // Progress is a fraction scaled to the 0–100 bar and truncated, e.g. 0.375 gives 37 and
        // 0.999 gives 99.
        progressBar.setValue((int) (status.progress * 100));
        // Idle shows nothing; otherwise the task's message, or, when it is empty, the localized
        // string keyed by the lowercased state name, e.g. PRINTING looks up "printing".
        statusLabel.setText(status.state == PrintCutStatus.State.IDLE ? ""
                : status.message != null && status.message.length() > 0 ? status.message
                : JobUtil.getString(status.state.name().toLowerCase()));
        updating = false;
    }

    public void actionPerformed(ActionEvent e) {
        if (updating) {
            return;
        }
        Object source = e.getSource();
        if (source == printButton) {
            pageManager.startPrintCut(true, cutCheckBox.isSelected());
        } else if (source == cancelButton) {
            pageManager.cancelPrintCut();
        } else if (source == nestCombo) {
            JobManager jobManager = pageManager.getJobManager();
            int index = nestCombo.getSelectedIndex();
            // The last entry is the "new nest" item: it adds a nest and makes it active, and
            // JobManager then shows that nest's own view.
            if (index == nestCombo.getItemCount() - 1) {
                jobManager.addPageManager();
            } else if (index >= 0) {
                jobManager.setActivePageManager(jobManager.getPageManagers().get(index));
            }
        } else if (source == cutterCombo) {
            Object item = cutterCombo.getSelectedItem();
            // The "no cutter" string is passed on as null.
            pageManager.setDeviceConstraints(item instanceof ICutter ? (ICutter) item : null);
        } else if (source == printerCombo || source == mediaCombo || source == modeCombo || source == pageSizeCombo) {
            // The changes are made on a new settings object, so the nest's settings change only
            // through setDeviceConstraints.
            PrinterSettings settings = new PrinterSettings(pageManager.getPrinterSettings());
            if (source == printerCombo && printerCombo.getSelectedItem() != null) {
                // A new printer resets the settings to its defaults; a new media resets them to
                // that media and its group on the current printer.
                settings.setDefaults((IPrinter) printerCombo.getSelectedItem());
            } else if (source == mediaCombo && mediaCombo.getSelectedItem() != null) {
                IMedia media = (IMedia) mediaCombo.getSelectedItem();
                settings.setDefaults(settings.getPrinter(), media.getMediaGroup(), media);
            } else if (source == modeCombo && modeCombo.getSelectedItem() != null) {
                settings.setMode((IMode) modeCombo.getSelectedItem());
            } else if (source == pageSizeCombo && pageSizeCombo.getSelectedItem() != null) {
                settings.setPageSize((PageSize) pageSizeCombo.getSelectedItem());
            }
            pageManager.setDeviceConstraints(settings);
            // Refilled because a new printer or media changes which media, modes and page sizes
            // can be chosen.
            updateProxy(null);
        }
    }
}
