/*
 * Provides the single shared printer-settings wizard step, which stacks the media options substep
 * above the active page size substep. It listens for media, mode and page size updates. A media
 * change refills the page size combo, a mode change feeds the status panel, and a page size change
 * selects the matching combo item. The substeps share the button, combo and media fields here at
 * package level, and the step itself counts as complete once visited.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;

import net.jcip.annotations.GuardedBy;

import onyx.core.printer.SPPrinter;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.jnit.NativeException;
import onyx.mediamanager.helptopics.ActivePageSizeTopic;
import onyx.mediamanager.helptopics.MediaOptionsTopic;
import onyx.mediamanager.updates.IMediaUpdateListener;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.MediaUpdateManager;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.updates.PageSizeUpdateListener;
import onyx.mediamanager.updates.PageSizeUpdateManager;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.PageSize;

public class PrinterSettingsStep extends BasicStep implements IMediaUpdateListener, IModeUpdateListener, PageSizeUpdateListener {

    /**
     * These fields are package-level so the substeps can create and read them; both widgets stay
     * null until initUI builds the substeps.
     */
    JButton optionsButton;
    JComboBox pageSizeCombo;
    IMedia media;
    private IMode mode;
    private PageSize pageSize;
    private ActivePageSizeStep activePageSizeStep;
    
    @GuardedBy("PrinterSettingsStep.class")
    private static PrinterSettingsStep instance;
    
    /**
     * Construction, listener registration and initUI happen only on the first call; later calls
     * just swap in the new wizard and keep the existing UI and substeps.
     */
    public synchronized static PrinterSettingsStep getInstance(IWizard wizard) {
        if (instance == null) {
            instance = new PrinterSettingsStep(wizard);
            instance.initUI();
        } else {
            instance.wizard = wizard;
        }

        return instance;
    }
    
    private PrinterSettingsStep(IWizard wizard) {

        super(wizard, null);

        // Register for media, mode and page size updates.
        MediaUpdateManager.addListener(this);
        ModeUpdateManager.addListener(this);
        PageSizeUpdateManager.addListener(this);
    }

    /**
     * Each substep is built before the loop collects its UI and focusable components, and the
     * order of the steps list sets both the stacking order and the focus order.
     */
    private void initUI() {

        focusableComponents.clear();
        steps.clear();
        steps.add(new PrinterMediaOptionsStep(this));

        activePageSizeStep = new ActivePageSizeStep(this);
        steps.add(activePageSizeStep);

        topics.clear();
        topics.add(new MediaOptionsTopic());
        topics.add(new ActivePageSizeTopic());
        
        stepUI = new TransPanel(new StackedBorderLayout(5, 5));
        stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 20, 15));
        for (IStep step : steps) {
            stepUI.add(step.getUI(), BorderLayout.NORTH);
            focusableComponents.addAll(step.getFocusableComponents());
        }
    }

    @Override
    public String getHeadline() {

        return getString("printer_settings_headline");
    }

    @Override
    public String getName() {

        return getString("printer_settings_title");
    }

    @Override
    public ArrayList<StatusPanelEntry> getStatusPanelEntries() {

        return StatusPanelCreator.createStatusPanels(mode);
    }

    @Override
    public StepState getState() {

        return isVisited() ? StepState.COMPLETED : StepState.INCOMPLETE;
    }

    /**
     * Returns false without opening anything when the printer or media is null or the media has no
     * group, and also when the native call throws NativeException; otherwise it returns true once
     * the call returns.
     */
    final boolean openPrinterSettings(IPrinter printer, IMedia media) {

        if ((printer == null) || (media == null)) {
            return false;
        }

        if (media.getMediaGroup() == null) {
            return false;
        }

        String mediaName = media.getNameWithMediaGroup();
        try {
            SPPrinter.openMediaOptions(printer.getName(), mediaName);

            return true;
        } catch (NativeException e) {

            return false;
        }

    }

    final String getString(String key) {

        return StepUtils.getString(key);
    }

    //Media Updates
    @Override
    public void processMediaChange(Object source, IMedia mMedia) {
        
        this.media =  mMedia;
        activePageSizeStep.updatePageSizes();
    }

    //Mode updates
    @Override
    public void processModeChange(Object source, IMode mMode) {
        // The check uses identity, so only a different object replaces the stored mode.
        if(this.mode == mMode)
            return;
        
        this.mode = mMode;
    }

    @Override
    public void processPageSizeChange(Object source, PageSize mPageSize) {
        // The field is updated before the combo selection because setSelectedItem fires the
        // combo's listener, which passes the page size to PageSizeUpdateManager again; if that
        // echo comes back here, the identity check ends it.
        if(this.pageSize == mPageSize)
            return;
        this.pageSize = mPageSize;
        this.pageSizeCombo.setSelectedItem(mPageSize);
    }
}
