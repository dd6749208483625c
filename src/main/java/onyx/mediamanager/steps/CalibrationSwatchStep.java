/*
 * Drives the calibration page of the media wizard for the active mode, as one shared instance fed
 * by mode-change events. The page shows an optional internal printer calibration, a print-swatch
 * substep, a read-swatch substep and an "Advanced..." button, and which of these appear depends on
 * what the printer reports it can recalibrate. Printing and reading run on Worker threads through
 * Profiler. Results reach the page through the IProfileStep callbacks of the two inner substeps,
 * which change their panel states and, after a read, save the mode. The mode and the recalibrate
 * flags live on the outer instance and are read and written by the substeps and buttons, so the
 * outer instance holds the shared state. The calibration, media-model and linearization entries
 * held at the last mode change or save are kept as snapshots, and needsSaving compares the current
 * defaults against them.
 */
package onyx.mediamanager.steps;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;

import net.jcip.annotations.GuardedBy;

import onyx.core.colorprocess.CMSStatus;
import onyx.core.colorprocess.IProfileStep;
import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.Profiler;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.core.printer.SPPrinter;
import onyx.core.util.UsageReport;
import onyx.framework.activeobject.IPostWork;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.DropDownButtonMenu;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.ConfirmDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.XMLUtil;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.ImportReadingsDialog;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.AdvancedCalibrationTopic;
import onyx.mediamanager.helptopics.InternalCalibrationTopic;
import onyx.mediamanager.helptopics.PrintCalibrationSwatchTopic;
import onyx.mediamanager.helptopics.ReadCalibrationSwatchTopic;
import onyx.mediamanager.helptopics.ReadRecalibrationSwatchTopic;
import onyx.mediamanager.helptopics.RecalibrateExistingTopic;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.mediamanager.wizard.WizardUtils;
import onyx.printer.CMMType;
import onyx.printer.CMSType;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.IPrinter;
import onyx.repository.ModeRepository;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Provides UI for the Calibration Swatch
 */
public class CalibrationSwatchStep extends BasicStep implements ActionListener, IModeUpdateListener {

    /**
     * Type of the calibration entries searched in processModeChange when it captures the original
     * calibration data.
     */
    private static final CMSType stepType = CMSType.LNCALB;
    IMode mode;
    /**
     * Only read and written inside the synchronized static getInstance, so the class lock guards
     * it there.
     */
    @GuardedBy("CalibrationSwatchStep.class")
    private static CalibrationSwatchStep instance = null;
    private PrintSwatchStep printSwatchStep;
    ReadSwatchStep readSwatchStep;
    private StepProgressPanel internalCalibrationStep;
    private JButton calibrateButton;
    JButton advancedButton;
    StepProgressPanel advancedButtonPanel;
    /**
     * These three snapshots are compared by reference in needsSaving, so replacing a default entry
     * counts as a change even if its contents match.
     */
    private IModeData originalCalibrationModeData = null;
    private IModeData originalMediaModelModeData = null;
    private IModeData originalLinearizationModeData = null;
    boolean recalibrate = false;//used to give recalibrate arg to Profiler. True if "do recalibration" checkbox is checked in print step UI.
    boolean recalibrateWorkflow = false;//used to determine if recalibration workflow has been launched. Determines UI of print step, read step, and help topics.
    boolean recalibrateSwatchPrinted = false;//used to determine whether the read step is enabled during recalibrate.

    /**
     * Builds and lays out the page only on the first call. Later calls only rebind the wizard, so
     * the UI, the current mode and the recalibrate flags carry over between wizard sessions.
     */
    public static synchronized CalibrationSwatchStep getInstance(IWizard wizard) {
        if (instance == null) {
            instance = new CalibrationSwatchStep(wizard);
            // initUI runs after the constructor returns, because the inner substeps it creates
            // read fields of this outer instance.
            instance.initUI();
        } else {
            instance.wizard = wizard;
        }
        return instance;
    }

    /**
     * Hides the Advanced panel while recalibrating, and shows it again when recalibration is
     * turned off.
     */
    public void setRecalibration(boolean value) {
        recalibrate = value;
        advancedButtonPanel.setVisible(!value);
    }

    /**
     * Turning on the workflow also turns on the recalibrate flag. The help topics are rebuilt to
     * fit: two topics for recalibration, four for a full calibration.
     */
    public void setRecalibrationWorkflow(boolean value) {
        recalibrateWorkflow = value;
        setRecalibration(value);
        topics.clear();
        if (value) {
            topics.add(new PrintCalibrationSwatchTopic());
            topics.add(new ReadRecalibrationSwatchTopic());
        } else {
            topics.add(new PrintCalibrationSwatchTopic());
            topics.add(new RecalibrateExistingTopic());
            topics.add(new ReadCalibrationSwatchTopic());
            topics.add(new AdvancedCalibrationTopic());
        }
    }

    /*******************
     ** Constructor
     ********************/
    private CalibrationSwatchStep(IWizard wizard) {

        // No parent step is passed, because this page is the top-level step for its two substeps.
        super(wizard, null);

        // Registers for mode changes before any UI exists. processModeChange touches the substeps,
        // so it needs initUI to have run first, which getInstance ensures.
        ModeUpdateManager.addListener(this);

    }

    /*******************
     ** I N I T
     ********************/
    private void initUI() {

        topics.clear();
        focusableComponents.clear();
        // Replaces the whole step panel, so calling this again (as processModeChange does for a
        // null mode) throws away every component built before.
        stepUI = new TransPanel(new StackedBorderLayout(5, 5));
        stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));

        // Both substeps are inner classes, so they share this instance's mode, its recalibrate
        // flags and its button panel helper.
        printSwatchStep = new PrintSwatchStep();
        readSwatchStep = new ReadSwatchStep();

        calibrateButton = new JButton(getString("calibrate"));
        calibrateButton.setEnabled(true);
        calibrateButton.addActionListener(this);
        calibrateButton.setOpaque(false);
        // The -1 in the panel number is passed the same way to the Advanced panel as well.
        internalCalibrationStep = new StepProgressPanel(-1, getString("internal_calibration"));
        internalCalibrationStep.setOptional(true, WizardUtils.OptionalSymbol.NONE);
        internalCalibrationStep.addTop(calibrateButton);
        internalCalibrationStep.setOpaque(false);

        advancedButton = new JButton(getString("advanced_ellipses"));
        // Stays disabled until both the print and the read substeps reach COMPLETED, in
        // enableComponents or in ReadSwatchStep.setState.
        advancedButton.setEnabled(false);
        advancedButton.addActionListener(this);
        advancedButton.setOpaque(false);
        advancedButtonPanel = new StepProgressPanel(-1, getString("calb_advanced_desc"));
        advancedButtonPanel.setOptional(true, WizardUtils.OptionalSymbol.BLACK_DIAMOND);
        advancedButtonPanel.addTop(advancedButton);
        advancedButtonPanel.setOpaque(false);

        // The print step goes in before the read step, and the focus list below is built in that
        // same order.
        steps.clear();
        steps.add(printSwatchStep);
        steps.add(readSwatchStep);

        for (IStep step : steps) {
            focusableComponents.addAll(step.getFocusableComponents());
        }

        stepUI.add(internalCalibrationStep, "North");
        stepUI.add(printSwatchStep.getUI(), "North");
        stepUI.add(readSwatchStep.getUI(), "North");
        stepUI.add(advancedButtonPanel, "North");
        stepUI.add(createTestImageStep(false, true), "South");
        // The test image step starts disabled. enableComponents enables it only when a valid
        // linearization exists.
        enableTestImageStep(false);

        // help topics
        topics.add(new PrintCalibrationSwatchTopic());
        topics.add(new RecalibrateExistingTopic());
        topics.add(new ReadCalibrationSwatchTopic());
        topics.add(new AdvancedCalibrationTopic());
    }

    /*****************
     ** getHeadline
     ******************/
    @Override
    public String getHeadline() {
        // The headline and the name both switch on recalibrateWorkflow, not on the recalibrate
        // checkbox.
        if (recalibrateWorkflow) {
            return StepDefinition.RECALIBRATION_SWATCH_STEP.getDescription();
        } else {
            return StepDefinition.CALIBRATION_SWATCH_STEP.getDescription();
        }
    }

    /*****************
     ** getName
     ******************/
    @Override
    public String getName() {
        if (recalibrateWorkflow) {
            return StepDefinition.RECALIBRATION_SWATCH_STEP.getName();
        } else {
            return StepDefinition.CALIBRATION_SWATCH_STEP.getName();
        }
    }

    /*****************
     ** getStatusPanelEntries
     ******************/
    @Override
    public ArrayList<StatusPanelEntry> getStatusPanelEntries() {
        // Built from the current mode, which is null until a mode change arrives.
        return StatusPanelCreator.createStatusPanels(mode);
    }

    /*******************
     ** createButtonPanel
     ********************/
    final JPanel createButtonPanel(JButton button) {
        // Places glue on both sides of the button so that it sits centred. A null button gives an
        // empty panel.
        JPanel panel = new TransPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        if (button != null) {
            panel.add(Box.createHorizontalGlue());
            panel.add(button);
            panel.add(Box.createHorizontalGlue());
        }

        return panel;
    }

    /***********************
     ** processModeChange
     ************************/
    @Override
    public void processModeChange(Object source, IMode mode) {

        // Compared by identity, so a repeated event for the same mode object changes nothing and
        // keeps the current flags and panel states.
        if (this.mode == mode) {
            return;
        }

        this.mode = mode;
        topics.clear();
        // A swatch printed for the previous mode does not unlock the read step for the new one.
        recalibrateSwatchPrinted = false;
        // Outside the recalibration workflow, the recalibrate flag and its checkbox are cleared.
        // Inside it, they keep the value set by setRecalibrationWorkflow.
        if (!recalibrateWorkflow) {
            recalibrate = false;
            printSwatchStep.useRecalibrate.setSelected(false);
        }

        int canRecalibrate = 0;//0 means old-style calibrations, 1 means internal printer calibrations, 2 means both.
        // With a null mode the printer is not queried and the value stays 0. A value that matches
        // none of the three constants below leaves panel visibility as it was and the topic list
        // empty.
        if (mode != null) canRecalibrate = SPPrinter.canPrinterRecalibrate(MediaManagerApp.getActivePrinter().getName(), mode.getMedia().getNameWithMediaGroup(), mode.getName());

        // Each mode change resets the internal calibration panel, so a COMPLETED or FAILED result
        // from an earlier mode is not shown.
        internalCalibrationStep.setState(StepState.INCOMPLETE);

        if (canRecalibrate == SPPrinter.SP_PRINTER_RECALIBRATE_NO) {
            //printer supports old-style calibrations. recalibrate only during recalibration workflow.
            printSwatchStep.getUI().setVisible(true);
            readSwatchStep.getUI().setVisible(true);
            internalCalibrationStep.setVisible(false);
            if (recalibrateWorkflow) {
                topics.add(new PrintCalibrationSwatchTopic());
                topics.add(new ReadRecalibrationSwatchTopic());
            } else {
                topics.add(new PrintCalibrationSwatchTopic());
                topics.add(new RecalibrateExistingTopic());
                topics.add(new ReadCalibrationSwatchTopic());
            }
        } else if (canRecalibrate == SPPrinter.SP_PRINTER_RECALIBRATE_YES) {
            //printer supports internal calibrations only.
            printSwatchStep.getUI().setVisible(false);
            readSwatchStep.getUI().setVisible(false);
            internalCalibrationStep.setVisible(true);
            topics.add(new InternalCalibrationTopic());
        } else if (canRecalibrate == SPPrinter.SP_PRINTER_RECALIBRATE_YES_EX) {
            //printer supports both internal and old-style calibrations. Users can either do an old calibration or an internal.
            printSwatchStep.getUI().setVisible(true);
            readSwatchStep.getUI().setVisible(true);
            internalCalibrationStep.setVisible(true);
            if (recalibrateWorkflow) {
                topics.add(new InternalCalibrationTopic());
                topics.add(new PrintCalibrationSwatchTopic());
                topics.add(new ReadRecalibrationSwatchTopic());
            } else {
                topics.add(new InternalCalibrationTopic());
                topics.add(new PrintCalibrationSwatchTopic());
                topics.add(new RecalibrateExistingTopic());
                topics.add(new ReadCalibrationSwatchTopic());
                topics.add(new AdvancedCalibrationTopic());
            }
        }

        // The snapshots are cleared first, so a mode with no default entry of a type leaves that
        // snapshot null, and needsSaving treats that as modified.
        originalCalibrationModeData = null;
        originalMediaModelModeData = null;
        originalLinearizationModeData = null;
        if (mode != null) {
            // The first entry flagged as default wins. Later default entries, if any, are ignored.
            for (IModeData modeData : mode.getModeData(stepType)) {
                if (modeData.isDefault()) {
                    originalCalibrationModeData = modeData;
                    break;
                }
            }

            for (IModeData modeData : mode.getModeData(CMSType.LNMODEL)) {
                if (modeData.isDefault()) {
                    originalMediaModelModeData = modeData;
                    break;
                }
            }

            for (IModeData modeData : mode.getModeData(CMSType.LINEAR)) {
                if (modeData.isDefault()) {
                    originalLinearizationModeData = modeData;
                    break;
                }
            }

        } else {
            // For a null mode the whole page is rebuilt, which resets buttons, panel states and
            // help topics to their initial form.
            instance.initUI();
        }

        // Called last, so the base class sees the new mode and the panel visibility already set.
        super.processModeChange(source, mode);

    }

    /************************
     ** enableComponents
     ***************************/
    @Override
    public void enableComponents(boolean enable) {
        // Each of these getters may create a new entry and make it the mode's default when the
        // mode has none of that type.
        IModeData caldata = defaultModeData();
        IModeData mdmdata = defaultDensitiesModeData();
        IModeData ldata = defaultLinearizationModeData();

        // While recalibrating, the stored data does not decide the states. The read step opens
        // only after a swatch was printed for this mode and the print step reached COMPLETED.
        if (recalibrate) {
            printSwatchStep.enableComponents(enable);
            readSwatchStep.enableComponents(enable && printSwatchStep.getState().equals(StepState.COMPLETED) && recalibrateSwatchPrinted);
        } else {
            // Outside recalibration, the states come from stored data. No valid calibration swatch
            // resets both substeps. A valid swatch completes the print step.
            if (caldata == null || caldata.getSwatch() == null || !caldata.getSwatch().isValid()) {
                printSwatchStep.setState(StepState.INCOMPLETE);
                readSwatchStep.setState(StepState.INCOMPLETE);
            } else {
                printSwatchStep.setState(StepState.COMPLETED);
                // This enabling is overridden at the end of the block, where the read step is
                // enabled from the enable flag and the print state.
                readSwatchStep.enableComponents(true);
                // Readings count as done when either the media-model table or the linearization
                // table is valid. For example, a valid linearization table with an empty model
                // table still gives COMPLETED.
                if ((mdmdata != null && mdmdata.getTable() != null && mdmdata.getTable().isValid()) || (ldata != null && ldata.getTable() != null && ldata.getTable().isValid())) {
                    readSwatchStep.setState(StepState.COMPLETED);
                } else {
                    readSwatchStep.setState(StepState.INCOMPLETE);
                }
            }

            printSwatchStep.enableComponents(enable);
            readSwatchStep.enableComponents(enable && printSwatchStep.getState().equals(StepState.COMPLETED));
            // Both must be COMPLETED. For example, a printed swatch with no valid tables leaves
            // the read step INCOMPLETE, and Advanced stays disabled.
            advancedButton.setEnabled(enable && printSwatchStep.getState().equals(StepState.COMPLETED) && readSwatchStep.getState().equals(StepState.COMPLETED));
            advancedButtonPanel.setEnabled(enable && printSwatchStep.getState().equals(StepState.COMPLETED) && readSwatchStep.getState().equals(StepState.COMPLETED));
        }
        // The test image step is tied to a valid linearization entry, whether or not
        // recalibrating.
        enableTestImageStep(enable && ldata != null && ldata.isValid());
    }

    /*************************
     ** getString
     **************************/
    final String getString(String key) {
        return StepUtils.getString(key);
    }

    /**
     * Returns null for a null mode. If there are no calibration entries, it creates one named
     * "Calibration" and makes it the default. Otherwise it returns the default entry or, failing
     * that, the first in iteration order. For example, two entries with neither flagged default
     * gives the first.
     */
    final IModeData defaultModeData() {
        if (mode == null) {
            return null;
        }

        IModeData modeData = null;
        Collection<IModeData> modeDataCollection = mode.getModeData(CMSType.LNCALB);
        if (modeDataCollection == null || modeDataCollection.size() == 0) {
            modeData = mode.createModeData(CMSType.LNCALB, "Calibration");
            mode.setDefaultModeData(modeData);
            return modeData;
        } else {
            for (IModeData md : modeDataCollection) {
                if (md.isDefault()) {
                    modeData = md;
                    break;
                }
            }
        }

        if (modeData != null) {
            return modeData;
        }

        return modeDataCollection.iterator().next();
    }

    /**
     * Same lookup as defaultModeData, applied to media-model (LNMODEL) entries. When none exist it
     * creates "MediaModel".
     */
    final IModeData defaultDensitiesModeData() {
        if (mode == null) {
            return null;
        }

        IModeData modeData = null;
        Collection<IModeData> modeDataCollection = mode.getModeData(CMSType.LNMODEL);
        if (modeDataCollection == null || modeDataCollection.size() == 0) {
            modeData = mode.createModeData(CMSType.LNMODEL, "MediaModel");
            mode.setDefaultModeData(modeData);
            return modeData;
        } else {
            for (IModeData md : modeDataCollection) {
                if (md.isDefault()) {
                    modeData = md;
                    break;
                }
            }
        }

        if (modeData != null) {
            return modeData;
        }

        return modeDataCollection.iterator().next();

    }

    /**
     * Same lookup again for LINEAR entries. When none exist it creates and registers
     * "Linearization" as default.
     */
    final IModeData defaultLinearizationModeData() {
        if (mode == null) {
            return null;
        }

        IModeData modeData = null;
        Collection<IModeData> modeDataCollection = mode.getModeData(CMSType.LINEAR);
        if (modeDataCollection == null || modeDataCollection.size() == 0) {
            modeData = mode.createModeData(CMSType.LINEAR, "Linearization");
            mode.setDefaultModeData(modeData);
            return modeData;
        } else {
            for (IModeData md : modeDataCollection) {
                if (md.isDefault()) {
                    modeData = md;
                    break;
                }
            }
        }

        if (modeData != null) {
            return modeData;
        }

        return modeDataCollection.iterator().next();

    }

    @Override
    public void prepareForDisplay() {
        // With no mode selected every control is disabled. Otherwise enableComponents derives the
        // states from the mode's stored data.
        if (mode == null) {
            enableComponents(false);
        } else {
            enableComponents(true);
        }
        super.prepareForDisplay();
    }

    @Override
    public boolean saveChanges() {
        // Returns false with no mode, or when there is neither valid calibration data nor a valid
        // swatch to work from.
        if (mode != null) {
            IModeData caldata = defaultModeData();
            IModeData mdmdata = defaultDensitiesModeData();
            IModeData ldata = defaultLinearizationModeData();

            if (caldata == null) return false;

            // A valid swatch alone is enough to save, so the swatch is kept even before any
            // readings exist.
            if (caldata.isValid() || (caldata.getSwatch() != null && caldata.getSwatch().isValid())) {
                Profile linProfile = new Profile(ldata, mode, recalibrate);
                Profile calProfile = new Profile(caldata, mode, recalibrate);
                Profile mdmProfile = new Profile(mdmdata, mode, recalibrate);

                // The snapshots are updated before processing, so after this call needsSaving
                // compares against these entries even when processing later fails.
                originalCalibrationModeData = caldata;
                originalMediaModelModeData = mdmdata;
                originalLinearizationModeData = ldata;

                try {
                    // The media model is built first because createLinearization below needs a
                    // valid media model. Entries that are already valid are not rebuilt.
                    if (!mdmdata.isValid() && caldata.isValid()) {
                        Profiler.processMediaModel(mdmProfile, calProfile, true);
                    }
                    if (!ldata.isValid() && caldata.isValid() && mdmdata.isValid()) {
                        Profiler.createLinearization(linProfile, mdmProfile, calProfile);
                    }
                } catch (ColorProcessException e) {
                    ErrorLog.getInstance().logError("Unable to save changes for calibration");
                    return false;
                } finally {
                    mdmProfile.dispose();
                    calProfile.dispose();
                    linProfile.dispose();
                }

                // The three entries are made the mode's defaults before saving, so the saved mode
                // points at the data just processed.
                mode.setDefaultModeData(caldata);
                mode.setDefaultModeData(mdmdata);
                mode.setDefaultModeData(ldata);

                return mode.save();
            }
        }

        return false;
    }

    @Override
    public boolean needsSaving() {
        IModeData caldata = defaultModeData();
        // Counts as modified when the valid calibration entry is either not the default or not the
        // snapshot. For example, right after processModeChange the same default object gives
        // false. An entry created since then gives true once it is valid.
        boolean caldataModified = caldata != null && (!caldata.isDefault() || caldata != originalCalibrationModeData) && caldata.isValid();
        IModeData mdmdata = defaultDensitiesModeData();
        IModeData ldata = defaultLinearizationModeData();

        // Invalid entries never count as modified, even if they are new.
        boolean mdmdataModified = mdmdata != null && (!mdmdata.isDefault() || originalMediaModelModeData == null || mdmdata != originalMediaModelModeData) && mdmdata.isValid();
        boolean ldataModified = ldata != null && (!ldata.isDefault() || originalLinearizationModeData == null || ldata != originalLinearizationModeData) && ldata.isValid();
        return caldataModified || mdmdataModified || ldataModified;
    }

    /**************************
     ** actionPerformed
     ***************************/
    @Override
    public void actionPerformed(ActionEvent e) { //captures "Advanced..." and calibrate button pushes
        // The dialog is opened from a Worker, and saveChanges runs as that Worker's post-work
        // step.
        if (e.getSource().equals(advancedButton)) {
            new Worker(new IWorkMessage() {
                @Override
                public void performWork(Worker worker) {
                    AdvancedCalibrationDialog dialog = new AdvancedCalibrationDialog(mode);
                    dialog.pack();
                    dialog.setVisible(true);
                }
            }, new IPostWork() {
                @Override
                public void postWorkMessage() {
                    saveChanges();
                }
            });

        } else if (e.getSource().equals(calibrateButton)) {
            // calibrate clicked.

            if (SPPrinter.doInternalCalibration(MediaManagerApp.getActivePrinter().getName(), mode.getMedia().getNameWithMediaGroup(), mode.getName())) {
                //successfully did an internal calibration.
                internalCalibrationStep.setState(StepState.COMPLETED);
                internalCalibrationStep.repaint();
            } else {
                internalCalibrationStep.setState(StepState.FAILED);
                internalCalibrationStep.repaint();
                ErrorLog.getInstance().logError("The printer failed to do an internal recalibration");
            }

        }
    }

    /**
     * The first substep, which prints the calibration swatch. It reports to the outer page as its
     * parent, and its progress callbacks change the panel and button states.
     */
    class PrintSwatchStep extends BasicStep implements IProfileStep {

        protected StepProgressPanel printSwatchPanel;
        private CalibrationPrintSwatchDropdownButton printButton;
        StepProgressPanel.State tempState;
        protected JCheckBox useRecalibrate;

        PrintSwatchStep() {

            // Passing the outer page as parent makes setState forward state changes to it.
            super(CalibrationSwatchStep.this.wizard, CalibrationSwatchStep.this);

            String printInstructionText = getString("calibration_swatch_print_instructions");
            String finishedText = getString("calibration_swatch_printed");
            String failText = getString("calibration_swatch_failure");

            // Panel number 1, with separate texts for instructions, printed and failed states.
            printSwatchPanel = new StepProgressPanel(1, printInstructionText, finishedText, failText);
            printSwatchPanel.setOpaque(false);

            printButton = new CalibrationPrintSwatchDropdownButton(this);
            printButton.setOpaque(false);

            useRecalibrate = new JCheckBox(getString("calibration_do_recalibration"));
            // Hidden until enableComponents finds existing valid table data outside the
            // recalibration workflow.
            useRecalibrate.setVisible(false);
            useRecalibrate.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // The checkbox drives the outer recalibrate flag and shows the read button's
                    // "import readings" item only while checked. This uses readSwatchStep, which
                    // initUI creates right after this substep.
                    recalibrate = useRecalibrate.isSelected();
                    readSwatchStep.readButton.importReadingsMenuItem.setVisible(useRecalibrate.isSelected());
                }
            });
            useRecalibrate.setOpaque(false);

            printSwatchPanel.addTop(createButtonPanel(printButton));
            printSwatchPanel.add(useRecalibrate, "NorthRight");
            focusableComponents.add(printButton);
            focusableComponents.add(useRecalibrate);

            // This panel is the substep's UI, and the outer initUI places it on the page.
            stepUI = printSwatchPanel;
            setVisited(true);

        }

        @Override
        public void enableComponents(boolean enable) {
            IModeData mdmdata = defaultDensitiesModeData();
            IModeData ldata = defaultLinearizationModeData();

            printButton.setEnabled(enable);
            printSwatchPanel.setEnabled(enable);

            // The recalibrate option is offered only outside the workflow and only when the mode
            // already has a valid media-model or linearization table to recalibrate.
            if (!recalibrateWorkflow && ((mdmdata != null && mdmdata.getTable() != null && mdmdata.getTable().isValid()) || (ldata != null && ldata.getTable() != null && ldata.getTable().isValid()))) {
                //user doing a recalibration. give them an opportunity to denote.
                useRecalibrate.setVisible(true);
            } else {
                useRecalibrate.setVisible(false);
            }
        }

        /*****************
         ** getHeadline
         ******************/
        @Override
        public String getHeadline() {
            return getString("print_swatch");
        }

        /*****************
         ** getName
         ******************/
        @Override
        public String getName() {
            return getString("print_swatch");
        }

        @Override
        public void setState(StepState state) {
            // Sets the base state and the panel state, and tells the parent so the outer page can
            // react.
            super.setState(state);
            printSwatchPanel.setState(state);
            if (parentStep != null) {
                parentStep.setSubstepState(this, state);
            }
        }

        @Override
        public boolean isVisited() {
            // Always reports visited, whatever setVisited recorded.
            return true;
        }

        /**************************************
         ** implemented IProfileStep methods
         ***************************************/
        public IPrinter getPrinter() {
            // These getters read the active printer and the outer mode each time they are called.
            // getMedia throws if no mode is set.
            return MediaManagerApp.getActivePrinter();
        }

        public IMedia getMedia() {
            return mode.getMedia();
        }

        public IMode getMode() {
            return mode;
        }

        @Override
        public void profileFailed(final String errorMessage) {
            // The postWorkMessage body re-enables printing and marks the panel and the step
            // FAILED. The error message is not shown.
            new IPostWork() {
                @Override
                public void postWorkMessage() {
                    printButton.setEnabled(true);
                    printSwatchPanel.setState(StepState.FAILED);
                    setState(StepState.FAILED);
                }
            };
        }

        @Override
        public void profileSucceeded() {
            // The postWorkMessage body records that a swatch was printed for this mode, which
            // unlocks reading during recalibration. It resets the read step to INCOMPLETE, because
            // a new swatch needs new readings.
            new IPostWork() {
                @Override
                public void postWorkMessage() {

                    recalibrateSwatchPrinted = true;
                    printButton.setEnabled(true);
                    StepState state = StepState.COMPLETED;
                    readSwatchStep.setState(StepState.INCOMPLETE);
                    readSwatchStep.enableComponents(true);

                    setState(state);

                }
            };

        }

        @Override
        public void profileStarted() {
            // The postWorkMessage body saves the panel state before switching to WORKING, so that
            // profileCanceled can restore it.
            new IPostWork() {
                @Override
                public void postWorkMessage() {
                    tempState = printSwatchPanel.getState();
                    printButton.setEnabled(false);
                    printSwatchPanel.setState(StepState.WORKING);
                }
            };

        }

        @Override
        public void profileCanceled() {
            // The postWorkMessage body restores the state saved by profileStarted, so a cancelled
            // print leaves the panel as it was.
            new IPostWork() {

                @Override
                public void postWorkMessage() {
                    printSwatchPanel.setState(tempState);
                    printButton.setEnabled(true);
                }
            };

        }

        @Override
        public IModeData getModeData() {
            // Both substeps work on the mode's default calibration entry.
            return defaultModeData();
        }
    }

    /**
     * The second substep, which measures or imports swatch readings. On success it reprocesses and
     * saves the mode through saveTableInfo.
     */
    class ReadSwatchStep extends BasicStep implements IProfileStep {

        protected StepProgressPanel readSwatchPanel;
        private CalibrationReadSwatchDropdownButton readButton;
        StepProgressPanel.State tempState;

        ReadSwatchStep() {

            super(CalibrationSwatchStep.this.wizard, CalibrationSwatchStep.this);

            String readInstructionText = getString("calibration_swatch_read_instructions");
            String finishedText = getString("calibration_swatch_read");
            String failText = getString("calibration_swatch_read_failure");

            // Panel number 2, with its own instruction, done and failure texts.
            readSwatchPanel = new StepProgressPanel(2, readInstructionText, finishedText, failText);
            readSwatchPanel.setOpaque(false);

            readButton = new CalibrationReadSwatchDropdownButton(this);
            readButton.setOpaque(false);

            readSwatchPanel.addTop(createButtonPanel(readButton));

            focusableComponents.add(readButton);

            stepUI = readSwatchPanel;
            setVisited(true);

        }

        @Override
        public void enableComponents(boolean enable) {
            // Only the button and the panel are touched. The conditions for enabling come from the
            // outer enableComponents.
            readButton.setEnabled(enable);
            readSwatchPanel.setEnabled(enable);
        }

        /*****************
         ** getHeadline
         ******************/
        @Override
        public String getHeadline() {
            return getString("read_swatch");
        }

        /*****************
         ** getName
         ******************/
        @Override
        public String getName() {
            return getString("read_swatch");
        }

        @Override
        public void setState(StepState state) {
            // The Advanced button follows this step's state, so any state other than COMPLETED
            // disables it again.
            super.setState(state);
            readSwatchPanel.setState(state);
            //disable advanced button until PS is read.
            advancedButton.setEnabled(state == StepState.COMPLETED);
            advancedButtonPanel.setEnabled(state == StepState.COMPLETED);

            if (parentStep != null) {
                parentStep.setSubstepState(this, state);
            }
        }

        @Override
        public boolean isVisited() {
            return true;
        }

        /**************************************
         ** implemented IProfileStep methods
         ***************************************/
        public IPrinter getPrinter() {
            // Same lookups as the print step. getMedia and getMode depend on the outer mode being
            // set.
            return MediaManagerApp.getActivePrinter();
        }

        public IMedia getMedia() {
            return mode.getMedia();
        }

        public IMode getMode() {
            return mode;
        }

        @Override
        public void profileFailed(final String errorMessage) {
            // The postWorkMessage body re-enables the read button and marks the panel and the step
            // FAILED.
            new IPostWork() {
                @Override
                public void postWorkMessage() {
                    readButton.setEnabled(true);
                    readSwatchPanel.setState(StepState.FAILED);
                    setState(StepState.FAILED);
                }
            };
        }

        @Override
        public void profileSucceeded() {
            // The postWorkMessage body marks the step COMPLETED before saving. A failed save is
            // only logged and leaves the state COMPLETED.
            new IPostWork() {
                @Override
                public void postWorkMessage() {
                    readButton.setEnabled(true);
                    setState(StepState.COMPLETED);
                    readSwatchPanel.repaint();
                    if (!saveTableInfo()) {
                        ErrorLog.getInstance().logError("Unable to save table info");
                    }
                    readSwatchPanel.repaint();
                }

            };
        }

        @Override
        public void profileStarted() {
            new IPostWork() {
                @Override
                public void postWorkMessage() {
                    // The postWorkMessage body keeps the panel's prior state so that a cancel can
                    // restore it.
                    tempState = readSwatchPanel.getState();
                    readButton.setEnabled(false);
                    readSwatchPanel.setState(StepState.WORKING);
                }
            };

        }

        @Override
        public void profileCanceled() {
            new IPostWork() {

                @Override
                public void postWorkMessage() {
                    // The postWorkMessage body puts back the state saved by profileStarted and
                    // re-enables reading.
                    readSwatchPanel.setState(tempState);
                    readButton.setEnabled(true);
                }
            };

        }

        @Override
        public IModeData getModeData() {
            return defaultModeData();
        }

        /*******************
         ** save density values and STP.
         ********************/
        final boolean saveTableInfo() {
            // Reloads the current mode from the repository and then runs the outer saveChanges,
            // returning its result.
            ModeRepository.reloadMode(mode);
            return saveChanges();
        }
    }

    /**
     * Print button that starts a swatch print for the calibration entry, and stays disabled while
     * the application has printing disabled.
     */
    @LanguageResourceKey("mediamanager/controls")
    public class CalibrationPrintSwatchDropdownButton extends JButton implements ActionListener {
        /**
         * This button keeps its own mode field, set from the mode data when printing. It does not
         * change the outer page's mode.
         */
        IMode mode;
        final IProfileStep step;

        public CalibrationPrintSwatchDropdownButton(final IProfileStep step) {
            super(CalibrationSwatchStep.this.getString("print_swatch"), null);
            this.step = step;
            setOpaque(false);

            addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The calibration entry is looked up at click time, so it reflects the mode
                    // selected when the button is pressed.
                    processSwatch(CalibrationSwatchStep.this.defaultModeData());
                }
            });
        }

        /**
         * Runs the print on a Worker and reports progress through the step's callbacks. The
         * post-work step is empty.
         */
        public void processSwatch(final IModeData modeData) {
            new Worker(new IWorkMessage() {

                @Override
                public void performWork(Worker worker) {
                    // Started is reported before the null check, so a null entry gives started
                    // followed by failed.
                    step.profileStarted();

                    if (modeData == null) {
                        step.profileFailed("Invalid mode data");
                        return;
                    }

                    mode = modeData.getMode();

                    // The recalibrate flag is read when the Worker runs, so a later change to the
                    // checkbox does not affect a print already started.
                    Profile profile = new Profile(modeData, mode, CalibrationSwatchStep.this.recalibrate);

                    try {
                        Profiler.printSwatch(profile);
                        step.profileSucceeded();
                    } catch (ColorProcessException e) {
                        // A cancel from the color process is reported as canceled, so the panel
                        // returns to its earlier state. Any other status is reported as a failure.
                        if (e.getType().equals(CMSStatus.CANCEL)) {
                            step.profileCanceled();
                        } else {
                            step.profileFailed(e.getMessage());
                        }
                    } finally {
                        profile.dispose();
                    }
                }
            }, new IPostWork() {

                @Override
                public void postWorkMessage() {
                }
            });
        }

        @Override
        public void actionPerformed(ActionEvent e) {
        }

        /*****************************************
         ** override setEnabled to stay disabled while printing is not enabled
         *******************************************/
        @Override
        public void setEnabled(boolean enable) {
            // Ands the request with the application-wide printing switch, so enabling has no
            // effect while printing is off.
            super.setEnabled(enable && MediaManagerApp.isPrintingEnabled());
        }

        @Override
        public boolean isEnabled() {
            // Also checks the switch on every query, so turning printing off disables the button
            // even without a new setEnabled call.
            return super.isEnabled() && MediaManagerApp.isPrintingEnabled();
        }
    }

    /**************************************
     ** CalibrationReadSwatchDropdownButton
     ***************************************/
    public class CalibrationReadSwatchDropdownButton extends DropDownButtonMenu implements ActionListener {

        /**
         * The read substep whose callbacks receive the progress of measuring, and whose
         * getModeData supplies the entry to measure or view.
         */
        IProfileStep step;
        private JMenuItem importReadingsMenuItem;
        private JMenuItem viewMeasurementsMenuItem;

        /**********************************
         ** Constructor - CalibrationReadSwatchDropdownButton
         ***********************************/
        public CalibrationReadSwatchDropdownButton(IProfileStep step) {
            // The main click measures with a connected device. The popup holds "import readings",
            // made visible by the recalibrate checkbox, and "view measurements".
            super(CalibrationSwatchStep.this.getString("read_swatch"), null);
            JPopupMenu popupMenu = new JPopupMenu();

            importReadingsMenuItem = new JMenuItem(CalibrationSwatchStep.this.getString("import_readings"));
            importReadingsMenuItem.addActionListener(this);
            popupMenu.add(importReadingsMenuItem);

            // The icon is loaded through NewInkRestrictionsStep's class for resource lookup, at 16
            // by 16 pixels.
            ImageIcon diamond = ImageUtil.createImageIcon(NewInkRestrictionsStep.class, "images/black_diamond.png", new Dimension(16, 16));
            viewMeasurementsMenuItem = new JMenuItem(CalibrationSwatchStep.this.getString("view_measurements"), diamond);
            viewMeasurementsMenuItem.addActionListener(this);
            popupMenu.add(viewMeasurementsMenuItem);

            setMenu(popupMenu);
            setOpaque(false);
            // The same handler serves the two menu items and the main click. Any source that is
            // not one of the menu items is treated as a measure request.
            addActionListener(this);
            this.step = step;
        }

        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            // Viewing is offered only when the outer page is neither FAILED nor INVALID and its
            // default calibration entry is valid.
            if (CalibrationSwatchStep.this.getState().equals(StepState.FAILED) || CalibrationSwatchStep.this.getState().equals(StepState.INVALID)) {
                viewMeasurementsMenuItem.setEnabled(false);
            } else {
                if (CalibrationSwatchStep.this.defaultModeData().isValid()) {
                    viewMeasurementsMenuItem.setEnabled(true);
                } else {
                    viewMeasurementsMenuItem.setEnabled(false);
                }
            }
        }

        private String getDialogString(String key) {
            // Texts for the file chooser are looked up under ImportReadingsDialog rather than this
            // class.
            return ResourceProvider.Factory.getInstance().getString(ImportReadingsDialog.class, key);
        }

        /*********************
         ** actionPerformed
         **********************/
        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource().equals(viewMeasurementsMenuItem)) {
                viewMeasurements(step.getModeData());
            } else if (e.getSource().equals(importReadingsMenuItem)) {
                // Stays -1 unless the swatch options name a DataType, and is then passed to the
                // import dialog.
                int gamutstateValue = -1;

                Profile profile = new Profile(CalibrationSwatchStep.this.defaultModeData(), CalibrationSwatchStep.this.mode, CalibrationSwatchStep.this.recalibrate);

                try {
                    profile.loadSwatch();
                    String swatchOptions = profile.getSwatchOptions();
                    // With no stored swatch options, no file chooser is shown and nothing is
                    // imported.
                    if (swatchOptions != null && swatchOptions.length() > 0) {
                        Document doc = XMLUtil.loadXML(swatchOptions);
                        // Only the first DataType node is read. Its value attribute is parsed as
                        // an integer.
                        NodeList gamutstate = XMLUtil.getNodes(doc, "Swatch/Data/DataType");
                        if (gamutstate != null && gamutstate.getLength() > 0) {
                            String state = XMLUtil.getAttributeValue(gamutstate.item(0), "@value");
                            if (state != null) {
                                gamutstateValue = Integer.parseInt(state);
                            }
                        }

                        // UIManager.put changes global look-and-feel defaults, so these localized
                        // labels also apply to any file chooser opened later in the application.
                        UIManager.put("FileChooser.lookInLabelText", getDialogString("look_in"));
                        UIManager.put("FileChooser.fileNameLabelText", getDialogString("file_name"));
                        UIManager.put("FileChooser.filesOfTypeLabelText", getDialogString("file_type"));
                        UIManager.put("FileChooser.openButtonText", getDialogString("open"));
                        UIManager.put("FileChooser.cancelButtonText", getDialogString("cancel"));
                        UIManager.put("FileChooser.openDialogTitleText", getDialogString("open"));

                        ImportReadingsDialog fc = new ImportReadingsDialog(gamutstateValue);
                        int returnVal = fc.showOpenDialog(CalibrationSwatchStep.this.stepUI);

                        // Only an approved choice with a selected file starts an import. The
                        // absolute path is passed so that doMeasure imports the file instead of
                        // measuring.
                        if (returnVal == ImportReadingsDialog.APPROVE_OPTION) {
                            File importFile = fc.getSelectedFile();
                            if (importFile != null) {
                                String fileName = importFile.getAbsolutePath();
                                doMeasure(step.getModeData(), fileName);
                            }
                        }

                    }

                } catch (XMLUtil.XMLParsingException e1) {
                    ErrorLog.getInstance().logError("Could not parse the Ink Restriction options");
                    e1.printStackTrace();
                } catch (ColorProcessException e2) {
                    e2.printStackTrace();

                } finally {
                    profile.dispose();
                }
                return;

            } else {
                // Stays 1 unless the user declines the overwrite warning. Errors while checking
                // leave it at 1, so measuring still goes ahead.
                int proceed = 1;

                Profile profile = new Profile(CalibrationSwatchStep.this.defaultModeData(), CalibrationSwatchStep.this.mode, CalibrationSwatchStep.this.recalibrate);
                try {
                    profile.loadSwatch();
                    String swatchOptions = profile.getSwatchOptions();
                    if (swatchOptions != null && swatchOptions.length() > 0) {
                        Document doc = XMLUtil.loadXML(swatchOptions);
                        // Existing readings in the swatch options mean a new measurement would
                        // replace them, which is why the warning below is shown.
                        NodeList readings = XMLUtil.getNodes(doc, "Swatch/Data/Readings");
                        if (readings != null && readings.getLength() > 0) {
                            //readings already exist; warn unless the warning was turned off
                            if (Boolean.parseBoolean(OnyxApp.getProperty("show_read_swatch_warning", "true"))) {
                                ConfirmDialog cd = new ConfirmDialog(true, CalibrationSwatchStep.this.getString("read_swatch"), CalibrationSwatchStep.this.getString("read_swatch_warning"), true, ConfirmDialog.OK_CANCEL_OPTION);
                                cd.setVisible(true);
                                // The property is saved as the opposite of the "don't show"
                                // checkbox, so ticking it suppresses later warnings.
                                OnyxApp.setProperty("show_read_swatch_warning", (cd.dontShowSelected()) ? "false" : "true");
                                if (!cd.yesPressed()) {
                                    proceed = 0;
                                }
                            }
                        }
                    }
                } catch (ColorProcessException ex) {
                    ErrorLog.getInstance().logError("Unable to get the profile for the current mode (" + ex.getMessage() + ")");
                } catch (XMLUtil.XMLParsingException ex) {
                    ErrorLog.getInstance().logError("Unable to parse the profile's swatch options (" + ex.getMessage() + ")");
                } finally {
                    profile.dispose();
                }

                //if they say yes, then we proceed to do the measure.
                //if they clicked no, then we don't do anything.
                if (proceed != 0) {
                    doMeasure(step.getModeData(), null);
                }

            }
        }

        /**
         * Measures from the device when fileName is null, or imports the given file, and then
         * rebuilds the derived data on a Worker.
         */
        private void doMeasure(final IModeData modeData, final String fileName) {
            new Worker(new IWorkMessage() {

                @Override
                public void performWork(Worker worker) {
                    // Started is reported first, as in processSwatch, so a null entry gives
                    // started followed by failed.
                    step.profileStarted();

                    if (modeData == null) {
                        step.profileFailed("Invalid mode data");
                        return;
                    }

                    // The outer mode is switched to the entry's own mode before the defaults are
                    // looked up, so the media-model and linearization entries come from that same
                    // mode.
                    CalibrationSwatchStep.this.mode = modeData.getMode();

                    // modeLinData holds the media-model (LNMODEL) entry and modeAdjData the LINEAR
                    // entry. The profiles below follow those names.
                    IModeData modeLinData = CalibrationSwatchStep.this.defaultDensitiesModeData();
                    IModeData modeAdjData = CalibrationSwatchStep.this.defaultLinearizationModeData();

                    Profile profile = new Profile(modeData, CalibrationSwatchStep.this.mode, CalibrationSwatchStep.this.recalibrate);

                    Profile linProfile = new Profile(modeLinData, CalibrationSwatchStep.this.mode, CalibrationSwatchStep.this.recalibrate);
                    Profile adjProfile = new Profile(modeAdjData, CalibrationSwatchStep.this.mode, CalibrationSwatchStep.this.recalibrate);

                    try {
                        if (fileName != null) {
                            Profiler.importMeasure(profile, fileName);
                        } else {
                            Profiler.doMeasure(profile);
                        }
                        // During recalibration, the readings adjust the existing linearization
                        // through processRelinearization, but only when both the media model and
                        // the new readings are valid.
                        if (CalibrationSwatchStep.this.recalibrate) {
                            if (modeLinData.isValid() && modeData.isValid()) {
                                Profiler.processRelinearization(adjProfile, linProfile, profile);
                                Map<String, String> params = new HashMap<String, String>();
                                //send the printer name to the usage report.
                                IPrinter _printer = MediaManagerApp.getActivePrinter();
                                if (_printer != null) {
                                    // The usage report carries the device name when one exists,
                                    // otherwise the printer name. Nothing is reported without an
                                    // active printer.
                                    params.put("recalbPrinter", ((_printer.getDeviceName() == null) ? _printer.getName() : _printer.getDeviceName()));
                                    UsageReport _ur = new UsageReport(params);
                                    _ur.submit();
                                }
                            }
                        } else {
                            // A full calibration builds the media model from valid readings first.
                            // Linearization is checked afterwards, so a model made valid by that
                            // call is used at once.
                            if (modeData.isValid()) {
                                Profiler.processMediaModel(linProfile, profile, true);
                            }

                            if (modeLinData.isValid()) {
                                Profiler.createLinearization(adjProfile, linProfile, profile);
                            }
                        }
                        step.profileSucceeded();
                    } catch (ColorProcessException e) {
                        // A cancel is reported as canceled, restoring the panel's earlier state.
                        // Any other failure marks the step FAILED.
                        if (e.getType().equals(CMSStatus.CANCEL)) {
                            step.profileCanceled();
                        } else {
                            step.profileFailed(e.getMessage());
                        }
                    } finally {
                        // All three profiles are disposed on success, failure or cancel.
                        linProfile.dispose();
                        profile.dispose();
                        adjProfile.dispose();
                    }

                }
            }, new IPostWork() {

                @Override
                public void postWorkMessage() {
                }
            });
        }

        /**
         * Opens the measurement viewer on a Worker using the ONYX CMM. A null entry returns
         * without any message, and errors are only logged.
         */
        private void viewMeasurements(final IModeData modeData) {
            new Worker(new IWorkMessage() {

                @Override
                public void performWork(Worker worker) {
                    if (modeData == null) {
                        return;
                    }

                    // The outer mode is switched to the viewed entry's mode, as in doMeasure.
                    CalibrationSwatchStep.this.mode = modeData.getMode();
                    Profile profile = new Profile(modeData, CalibrationSwatchStep.this.mode, CalibrationSwatchStep.this.recalibrate);

                    try {
                        profile.setCMM(CMMType.ONYX);
                        Profiler.viewMeasurements(profile);
                    } catch (ColorProcessException e) {
                        ErrorLog.getInstance().logError("Unable to view measurements (" + e.getMessage() + ")");
                    } finally {
                        profile.dispose();
                    }
                }
            }, new IPostWork() {

                @Override
                public void postWorkMessage() {
                }
            });
        }

    }
}
