/*
 * Holds the wizard page that defines a mode's basic settings: print mode, name, resolution, dot
 * pattern, vardot usage, printer mode options and scale adjust. Each row is a sub-step that shares
 * this object's combos and fields. One instance is kept and rebuilt by initUI on every getInstance
 * call; media and mode arrive through the update manager callbacks or are reloaded in
 * prepareForDisplay. saveChanges turns the selections into a new or edited mode, validates the
 * mode set natively and undoes the changes on failure, then announces the mode through
 * ModeUpdateManager. updateResolutions, updatePatterns and updateCombos keep the combos in line
 * with the printer, the media, the mode and the chosen print mode.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

import net.jcip.annotations.GuardedBy;

import onyx.core.colorprocess.EditVarDotCurves;
import onyx.core.printer.OEMDotPattern;
import onyx.core.printer.OEMDotPattern.DPStat;
import onyx.core.printer.SPPrinter;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.comboboxes.ExpandingComboBox;
import onyx.framework.controls.comboboxes.GenericComboBox;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.textfields.FileNameTextField;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.SwingExecutor;
import onyx.jnit.NativeException;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.MessagePanel;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.DotPatternTopic;
import onyx.mediamanager.helptopics.LegacyInkRestrictionsTopic;
import onyx.mediamanager.helptopics.ModeNameTopic;
import onyx.mediamanager.helptopics.ModeOptionsTopic;
import onyx.mediamanager.helptopics.ResolutionTopic;
import onyx.mediamanager.helptopics.ScaleAdjustTopic;
import onyx.mediamanager.printer.WorkflowMode;
import onyx.mediamanager.updates.IMediaUpdateListener;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.MediaUpdateManager;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.utils.InkRestrictionUtils;
import onyx.mediamanager.utils.RichDataList;
import onyx.mediamanager.utils.RichDataList.RichDataItem;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.ColorInfo;
import onyx.printer.IDotPattern;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.InkConfig;
import onyx.printer.ResData;
import onyx.printer.ScreenSetup;
import onyx.printer.VarDotCurves;
import onyx.printer.VarDotFile;
import onyx.printer.VarDotResCurve;
import onyx.repository.SystemRepository;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.NameScope;

/**
 * UI for defining basic mode settings.
 */
public class DefineBasicModeSettingsStep extends BasicStep implements ScaleAdjustStep.ScaleAdjustUser, IMediaUpdateListener, IModeUpdateListener {
    protected FileNameTextField modeName;
    protected ExpandingComboBox printModeCombo;
    protected GenericComboBox<ResData> resolutionCombo;
    protected GenericComboBox<IDotPattern> patternCombo;
    protected JButton patternCFGButton;
    protected GenericComboBox<VarDotFile> varDotCombo;
    /**
     * Width of the spacer strut that the dot pattern step places beside the configure button.
     */
    public static int BUTTON_WIDTH = 14;
    
    protected IMedia media;
    /**
     * Null until saveChanges creates a mode or a mode change supplies one; many paths treat null
     * as defining a new mode.
     */
    IMode mode;
    /**
     * True when saveChanges created the mode during this visit. It keeps the legacy checkbox
     * editable, and nextClickHandled clears it.
     */
    boolean modeCreatedBySave = false;
    
    /**
     * Set when checkSPDefaultVardot applied the printer's default vardot; getTrueInkConfig then
     * copies the mode's vardot into its result.
     */
    private boolean isAutoSPVardotSet = false;
    
    MessagePanel warningLabel; 
    MessagePanel inkRestrictionLabel;
    JCheckBox useLegacyInkRestrictions;
    
    /**
     * savedName, savedResolution and savedPattern are the snapshot taken by backup(); saveChanges
     * restores them when native validation rejects an edit.
     */
    private String savedName;
    private Resolution savedResolution;
    private IDotPattern savedPattern;
    /**
     * Mode pattern forced into the pattern combo by updateCombos; it is taken out of the combo
     * again on next, back, stop or finish.
     */
    private IDotPattern tempPattern;
    
    /**
     * Set when a pattern has no resolutions while the page is hidden; the pattern combo's
     * hierarchy listener shows the deferred warning.
     */
    boolean showInvalidResListWarning = false;
    /**
     * warnInvalidRes shows no dialog when the current pattern equals this one, so the same pattern
     * is not warned about twice in a row; initUI clears it.
     */
    IDotPattern warnedPattern;

    @GuardedBy("DefineBasicModeSettingsStep.class")
    private static DefineBasicModeSettingsStep instance;
    
    /**
     * When true, the next prepareForDisplay does a full reload; processModeChange sets it again.
     */
    private boolean reset = true;
    
    /**
     * When true, saveChanges skips SPPrinter.validateModeSet; internal saves raise it around the
     * call.
     */
    boolean skipValidation = false;

    /**
     * Set by resetPrintModeCombo for an existing named mode that has a print mode name, so that
     * autoFillName keeps a name the user typed.
     */
    private boolean filterAutoFillName = false;
    
    /**
     * Creates the page on the first call. Every call, the first included, binds the given wizard
     * and rebuilds all sub-steps and components through initUI, so components obtained from an
     * earlier call are replaced.
     */
    public static synchronized DefineBasicModeSettingsStep getInstance(IWizard wizard) {
        if (instance == null) {
            instance = new DefineBasicModeSettingsStep(wizard);
            instance.initUI();
        } else {
            instance.wizard = wizard;
            instance.initUI();
        }
        return instance;
    }

    private DefineBasicModeSettingsStep(IWizard wizard) {
        super(wizard, null);
        // The listeners are registered only here, and the constructor runs only for the first
        // instance, so the page is never registered twice.
        MediaUpdateManager.addListener(this);
        ModeUpdateManager.addListener(this);
    }

    /**
     * The order matters: the resolution step is built before the dot pattern step, whose handlers
     * read the resolution combo, and the vardot step comes after both because it reads the pattern
     * combo. The print mode step's UI is added to the page, but its components are not added to
     * the focus list explicitly.
     */
    private void initUI() {
        topics.clear();
        focusableComponents.clear();
        showInvalidResListWarning = false;
        warnedPattern = null;
        skipValidation = false;
        
        stepUI = new TransPanel(new StackedBorderLayout(5, 5));
        stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));
        
        printModeStep = new DefineBasicModeSettingsStep$PrintModeStep(this);
        modeNameStep = new DefineBasicModeSettingsStep$ModeNameStep(this);
        resolutionStep = new DefineBasicModeSettingsStep$ResolutionStep(this);
        dotPatternStep = new DefineBasicModeSettingsStep$DotPatternStep(this);
        varDotStep = new DefineBasicModeSettingsStep$VardotUsageStep(this);
        
        steps.clear();
        steps.add(printModeStep);
        steps.add(modeNameStep);
        steps.add(resolutionStep);
        steps.add(dotPatternStep);
        steps.add(varDotStep);
        
        stepUI.add(printModeStep.getUI(), BorderLayout.NORTH);
        stepUI.add(modeNameStep.getUI(), BorderLayout.NORTH);
        stepUI.add(resolutionStep.getUI(), BorderLayout.NORTH);
        stepUI.add(dotPatternStep.getUI(), BorderLayout.NORTH);
        stepUI.add(varDotStep.getUI(), BorderLayout.NORTH);
        
        focusableComponents.addAll(modeNameStep.getFocusableComponents());
        focusableComponents.addAll(resolutionStep.getFocusableComponents());
        focusableComponents.addAll(dotPatternStep.getFocusableComponents());
        focusableComponents.addAll(varDotStep.getFocusableComponents());
        
        printerModeOptionsStep = new DefineBasicModeSettingsStep$PrinterModeOptionsStep(this);
        steps.add(printerModeOptionsStep);
        modeOptionsPanel = printerModeOptionsStep.getUI();
        stepUI.add(modeOptionsPanel, BorderLayout.NORTH);
        focusableComponents.addAll(printerModeOptionsStep.getFocusableComponents());
        
        if (scaleAdjustStep != null) {
            // The old scale adjust step's listener is cleared before a new step takes its place.
            scaleAdjustStep.clearListener();
        }
        scaleAdjustStep = new ScaleAdjustStep(this, 18);
        steps.add(scaleAdjustStep);
        scaleAdjustPanel = scaleAdjustStep.getUI();
        stepUI.add(scaleAdjustPanel, BorderLayout.NORTH);
        focusableComponents.addAll(scaleAdjustStep.getFocusableComponents());
        
        stepUI.add(createTestImageStep(true, true), BorderLayout.SOUTH);
        
        topics.clear();
        topics.add(new ModeNameTopic());
        topics.add(new ResolutionTopic());
        topics.add(new LegacyInkRestrictionsTopic());
        topics.add(new DotPatternTopic());
        topics.add(new ModeOptionsTopic());
        topics.add(new ScaleAdjustTopic());

        for (IStep step : steps) {
            focusableComponents.addAll(step.getFocusableComponents());
        }
    }
    
    /**
     * Refills the print mode combo from modeDataList with its listener detached, so refilling does
     * not fill in names or apply options. The selection falls back from the previous index to the
     * list's default index and then to the item named initialSelection. For example, with previous
     * -1 and default -1, an item named initialSelection whose index field is 2 gets index 2.
     */
    private void resetPrintModeCombo(IPrinter printer, String initialSelection) {
        
        if (modeDataList == null) {
            showPrintModePanel(false);
            return;
        }
        
        printModeCombo.removeActionListener(printModeStep);
        int prevIndex = printModeCombo.getSelectedIndex();
        int printModeMatchIndex = -1;
        printModeCombo.removeAllItems();
        
        for (RichDataList.RichDataItem item : modeDataList.getDataItems()) {
            printModeCombo.addItem(item.name);
            if (printModeMatchIndex < 0) {
                if (initialSelection != null && initialSelection.equals(item.name)) {
                    // The item's own index field is recorded, not the loop position.
                    printModeMatchIndex = item.index;
                }
            }
        }
        
        printModeCombo.resizePopup();
        
        if (prevIndex < 0) {
            prevIndex = modeDataList.getDefaultIndex();
        }
        
        if (prevIndex < 0) {
            prevIndex = printModeMatchIndex;
        }
        printModeCombo.setSelectedIndex(prevIndex);
        
        // An existing named mode with a print mode name keeps its name here, and autoFillName
        // keeps applying that filter later.
        filterAutoFillName = mode != null && mode.getPrintModeName() != null && !mode.getName().isEmpty();
        
        if (prevIndex > -1 && !filterAutoFillName) {
            autoFillName(printModeCombo.getSelectedItemString(), false);
        }
        printModeCombo.addActionListener(printModeStep);

    }
    
    /**
     * Copies the print mode's name into the mode name field and adds a number when the name is
     * taken. For example, with print mode "Fast" and an existing mode "Fast", it tries "Fast - 2",
     * then "Fast - 3", until nameIsValid passes. Only the first validity check may show a dialog.
     */
    final void autoFillName(String printModeName, boolean allowDialogs) {
        
        if (printModeName == null || modeName == null) {
            return;
        }
        
        String curModeName = modeName.getText();
        
        // With filtering on, a name that starts with none of the print mode names counts as typed
        // by the user and is kept; a name that starts with any of them is replaced.
        if (filterAutoFillName && !curModeName.isEmpty()) {
            
            boolean match = true;
            for (int i = 0; i < printModeCombo.getItemCount(); ++i) {
                if (curModeName.startsWith(printModeCombo.getItemStringAt(i))) {
                    match = false;
                }
            }
            if (match) {
                return;
            }
        }

        // A name that already starts with the chosen print mode name is left as it is, so a
        // numbered suffix survives choosing the same print mode again.
        if (modeName.getText().startsWith(printModeName)) {
            return;
        }
        
        String newModeName = printModeName.trim();
        
        if (media != null) {
            int dupNum = 2;
            String dupName = newModeName;
            while (!nameIsValid(media, newModeName, allowDialogs)) {
                allowDialogs = false;
                newModeName = String.format("%s - %d", dupName, dupNum++);
            }
        }
        modeName.setText(newModeName);
        // A valid name is now present, so the printer mode options become usable.
        printerModeOptionsStep.enableComponents(true);

    }
    
    /**
     * @return the headline for the UI for this step
     */
    public String getHeadline() { return StepDefinition.MODE_SETTINGS_STEP.getDescription(); }
    
    /**
     * @return the name of this step
     */
    public String getName() { return StepDefinition.MODE_SETTINGS_STEP.getName(); }

    /**
     * get status panels to show at bottom of UI
     */
    public ArrayList<StatusPanelEntry> getStatusPanelEntries() {
        // Mode panels take precedence over media panels; the result is null when neither exists.
        if (mode != null)
            return StatusPanelCreator.createStatusPanels(mode);
        if (media != null)
            return StatusPanelCreator.createStatusPanels(media);
        return null;        
    }
    
    /**
     * A test print is offered when the printer adjusts OEM dot patterns, when any enabled pattern
     * is an OEMDotPattern, or when the media has spot colors.
     */
    @Override
    protected boolean isPrintPerformed() {
        boolean oemSelected = false;
        
        Collection<IDotPattern> dotPatternList = MediaManagerApp.getActivePrinter().getEnabledDotPatterns();
        for (IDotPattern dp : dotPatternList) {
            if (dp instanceof OEMDotPattern) {
                oemSelected = true;
                break;
            }
        }

        if (!SPPrinter.adjustOEMDotPattern(
                MediaManagerApp.getActivePrinter().getName()) && !oemSelected && !hasSpots()) {            
            return false;
        }
        
        return true;
    } 

    private void showPrintModePanel(boolean show) {
        if (printModePanel.isVisible() == show) {
            return;
        }
        printModePanel.setVisible(show);
    }
    
    /**
     * Brings the combos in line with the loaded mode, but only while no resolution is selected. It
     * tries an exact resolution match, then equals(modeRes, false), and as a last resort adds the
     * mode's resolution. The pattern part also runs only when the resolution was unselected on
     * entry: it selects the mode's pattern by equals, or forces it into the combo and remembers it
     * in tempPattern.
     */
    final void updateCombos() {
        if (mode == null) {
            return;
        }
        Resolution modeRes = mode.getResolution();
        ResData comboRes = resolutionCombo.getSelectedItem();
        if (modeRes != null && comboRes == null) {
            boolean found = false;
            int itemCount = resolutionCombo.getItemCount();
            for (int i = 0; i < itemCount; i++) {
                ResData res = resolutionCombo.getItemAt(i);
                if (res != null && res.getResolution().equals(modeRes)) {
                    resolutionCombo.setSelectedIndex(i);
                    found = true;
                    break;
                }
            }
            if (!found) {
                for (int i = 0; i < itemCount; i++) {
                    ResData res = resolutionCombo.getItemAt(i);
                    if (res != null && res.getResolution().equals(modeRes, false)) {
                        resolutionCombo.setSelectedIndex(i);
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                ResData data = new ResData(modeRes);
                resolutionCombo.addItem(data);
                resolutionCombo.setSelectedItem(data);
            }
        }
        
        IDotPattern modePattern = mode.getDotPattern();
        if (modePattern != null && comboRes == null) {
            int itemCount = patternCombo.getItemCount();
            for (int i = 0; i < itemCount; i++) {
                IDotPattern pat = patternCombo.getItemAt(i);
                if (pat == null) {
                    continue;
                }
                if (pat.equals(modePattern)) {
                    patternCombo.setSelectedIndex(i);
                    break;
                }
            }
            
            IDotPattern patFromCombo = patternCombo.getSelectedItem();
            
            if (patFromCombo == null || !patFromCombo.equals(modePattern)) {
                //force this value
                patternCombo.addItem(modePattern);
                patternCombo.setSelectedItem(modePattern);
                tempPattern = modePattern;
            }
        }
    }

    
    /**
     * Rejects null media, names that are empty after trimming, names ending in a period, and names
     * equal ignoring case to another editable mode of the media. Matching the current mode object
     * itself is allowed, so renaming "Draft" to "draft" passes. When launchDialog is set, each
     * rejection shows its own error dialog.
     */
    final boolean nameIsValid(IMedia media, String newModeName, boolean launchDialog) {
        if (media == null) {
            return false;
        }
        
        if (newModeName != null) {
            newModeName = newModeName.trim();
        }
        if (newModeName == null || newModeName.length() == 0) {
            if (launchDialog) {
                new MessageDialog(getString("no_name"), null, MessageDialog.ERROR_MESSAGE, true, false).setVisible(true);
            }
            return false;
        }
        if (newModeName.endsWith(".")) {
            if (launchDialog) {
                new MessageDialog(getString("no_end_period"), null, MessageDialog.ERROR_MESSAGE, true, false).setVisible(true);
            }
            return false;
        }
        
        //not valid if the name already exists - case insensitive
        ArrayList<IMode> modes = media.getEditableModes(false);
        for (IMode testMode : modes) {
            if (newModeName.equalsIgnoreCase(testMode.getName())) {
                //it might be the same name as the current mode, which would actually be ok
                if (mode == null || mode != testMode) {
                    if (launchDialog) {
                        new MessageDialog(getString("bad_mode_name"), null, MessageDialog.ERROR_MESSAGE, true, false).setVisible(true);
                    }
                    return false;
                }
            }
        }
        return true;
    }
    
    @Override
    public StepState getState() {
        // Stays INCOMPLETE until a mode exists, so a new mode must be saved before the page counts
        // as done.
        if (mode == null) {
            return StepState.INCOMPLETE;
        }
        return super.getState();
    }
    
    /**
     * Does nothing for patterns that are not OEM and needs a non-null mode. It opens the OEM
     * configuration dialog when the mode's current pattern is not OEM, when the existing file uses
     * a different rip queue naming convention, when there is no file and the mode's OEM pattern
     * needs configuration, or whenever launchDialogs is true. The mode is saved afterwards.
     */
    private void setDefaultOEMDPConfig(IDotPattern dp, ResData res, boolean launchDialogs) {
        if (dp instanceof OEMDotPattern) {
            boolean configOK = false;
            boolean configNeeded = false;
            boolean differentNamingConvention = false;
            OEMDotPattern oemDP = (OEMDotPattern) dp;
            if (mode.getDotPattern() instanceof OEMDotPattern) {
                OEMDotPattern oemModeDP = (OEMDotPattern) mode.getDotPattern();
                if (oemDP.hasConfigurationFile(mode, res)) {
                    if (!oemDP.getRipQueueNamingConvention().equalsIgnoreCase(oemModeDP.getRipQueueNamingConvention())) {
                        configNeeded = true;
                        //with different naming conventions, launch the OEM dialog
                        launchDialogs = true;
                    }
                } else if (oemModeDP.needConfig(MediaManagerApp.getActivePrinter(), mode)) {
                    configNeeded = true;
                }
            } else {
                configNeeded = true;
            }
            if (configNeeded || launchDialogs) {
                OEMDotPattern.DPStat rtn = oemDP.configureDlg(MediaManagerApp.getActivePrinter(), media, mode, resolutionCombo.getSelectedItem());
                if (rtn == OEMDotPattern.DPStat.OK) {
                    configOK = true;
                }
            }
            mode.save();
        }
    }

    /**
     * Saves the settings for the selected items, creating a mode if necessary.
     * Returns false if the save fails; a dialog tells the user why.
     * @return true if the save succeeds, false otherwise
     */
    public boolean saveChanges() {
        if (media == null) {
            return false;
        }
        boolean firstSave = false;
        String newModeName = modeName.getText();
        
        if (newModeName != null) {
            newModeName = newModeName.trim();
        }
        
        // This check may show dialogs, so an invalid name stops the save with a message before
        // anything is created.
        if (!nameIsValid(media, newModeName, true)) {
            return false;
        }

        // Cancel the operation if no dot pattern is selected
        IDotPattern dotPattern = patternCombo.getSelectedItem();
        if (dotPattern == null) {
            new MessageDialog(getString("no_dot_pattern"), null, MessageDialog.ERROR_MESSAGE, true, false).setVisible(true);
            return false;
        }

        ResData res = resolutionCombo.getSelectedItem();
        // Ink config for the chosen resolution. A new mode cannot be created without one, but an
        // existing mode may go on with null.
        InkConfig ink = getTrueInkConfig(res);
        //getTrueInkConfig can return null - check for it
        if (ink == null && mode == null) {
            new MessageDialog(getString("no_inkcfg_for_res"), null, MessageDialog.ERROR_MESSAGE, true, false).setVisible(true);
            return false;
        }

        // oldInk is what an undo restores; for an existing mode it becomes the mode's current ink
        // instead.
        InkConfig oldInk = ink;
        if (mode == null) {
            firstSave = true;
            // First save: the mode is created, attached to the media, filled in and saved before
            // setDefaultOEMDPConfig, which always opens the OEM dialog on this path.
            mode = SystemRepository.getInstance().getPrinterFactory().createMode(newModeName, media);
            modeCreatedBySave = true;            
            media.addMode(mode);
            mode.setDotPattern(dotPattern);
            mode.setResolution(res.getResolution());
            mode.setInkConfig(ink);
            updateModeVarDot();
            if (dotPattern instanceof ScreenSetup) {
                mode.setScreenSetup((ScreenSetup) dotPattern);
            }
            // A vardot option of -1 becomes 1 before saving; the edit path and updateModeVarDot
            // apply the same rule.
            if (ink != null && ink.getVarDotOpts() == -1) {
                mode.getInkConfig().setVarDotOpts(1);
            }
            if (modeDataList != null) {
                mode.setPrintModeName(printModeCombo.getSelectedItemString());
            }

            mode.save();
            setDefaultOEMDPConfig(dotPattern, res, true);
            
            // The mode is saved a second time only when the printer's default vardot was applied.
            if (checkSPDefaultVardot()) {
                mode.save();
            }
        } else {
            //keep track of the old settings
            oldInk = mode.getInkConfig();
            
            // The OEM check runs before the pattern is switched, so the mode still reports its old
            // pattern for the naming convention comparison.
            setDefaultOEMDPConfig(dotPattern, res, false);
            
            mode.setDotPattern(dotPattern);
            if (res != null) {
                mode.setResolution(res.getResolution());
                // The ink config is replaced only when the resolution changed since the last
                // snapshot; otherwise the mode keeps its current ink.
                if (savedResolution == null || !savedResolution.equals(res.getResolution())) {
                    if (ink != null && ink.getVarDotOpts() == -1) {
                        ink.setVarDotOpts(1);
                    }

                    mode.setInkConfig(ink);
                }
            }
            
            updateModeVarDot();
            if (dotPattern instanceof ScreenSetup) {
                mode.setScreenSetup((ScreenSetup) dotPattern);
            }
            if (modeDataList != null) {
                mode.setPrintModeName(printModeCombo.getSelectedItemString());
            }

            mode.save();
            // The rename comes after the save, so the settings are stored under the old name
            // first.
            if (newModeName != null) {
                if (!newModeName.equals(mode.getName())) {
                    mode.rename(newModeName);
                }
            }
        }
        


        // The legacy choice is stored only while its checkbox is visible, that is, when both the
        // ink and the resolution support the new restrictions.
        if (useLegacyInkRestrictions.isVisible() && mode instanceof WorkflowMode) {
            WorkflowMode wfMode = (WorkflowMode) mode;
            wfMode.setLegacyInkRestrictions(useLegacyInkRestrictions.isSelected());
        }
        
        
        // Unless validation is skipped, the mode set is checked natively. On failure the mode
        // options dialog is offered, and the changes are undone only when that dialog cannot be
        // opened.
        if (!skipValidation && !SPPrinter.validateModeSet(MediaManagerApp.getActivePrinter().getName(), media.getNameWithMediaGroup(), mode.getName())) {
            if (!openModeSettings(MediaManagerApp.getActivePrinter(), media, mode)) {
                String text = getString("invalid_mode_set");
                new MessageDialog(stepUI, text, "", MessageDialog.ERROR_MESSAGE, true, false).setVisible(true);
                //reverse any changes made
                if (firstSave) {
                    // A mode created by this call is removed. An edited mode gets back the
                    // pattern, resolution, ink and name from the last snapshot.
                    mode.remove();
                    mode = null;
                } else {
                    mode.setDotPattern(savedPattern);
                    if (savedPattern instanceof ScreenSetup) {
                        mode.setScreenSetup((ScreenSetup) savedPattern);                            
                    }
                    mode.setResolution(savedResolution);
                    mode.setInkConfig(oldInk);
                    mode.save();
                    mode.rename(savedName);
                }                    
                
                return false;
            } else {
                // save settings if dialog operation successful
                mode.getRepository().updatePrinterSettings(mode);
            }
        }
        

        
        // The saved state becomes the snapshot for the next undo. The announcement reaches other
        // listeners, and processModeChange ignores it because the source is this page.
        backup();
        
        ModeUpdateManager.setMode(this, mode);
        setState(getState());
        
        return true;
    }
    
    /**
     * Applies the printer's default vardot file for the mode to the mode's ink. It returns false
     * when there is no mode, the ink is not vardot, no default name is reported or the file is
     * missing. It returns true when the ink already uses that source or when the update succeeds.
     * Before overwriting, the current curves are exported to a backup in the mode's directory.
     */
    final boolean checkSPDefaultVardot() {
        if (mode == null) {
            return false;
        }
        
        InkConfig ink = mode.getInkConfig();
        if (ink == null || !ink.isVarDot()) {
            return false;
        }
        
        IPrinter printer = MediaManagerApp.getActivePrinter();
        FileObject defaultVardotDir = printer.getRepository().getDefaultFile(null, "vardot");
        
        String vardotFileName = SPPrinter.getInfoString(printer.getName(),
                media.getNameWithMediaGroup(), mode.getName(),
                SPPrinter.SP_INFO_STR_DEFAULT_VARDOT);

        if (vardotFileName.isEmpty()) {
            return false;
        }
        
        try {
            FileObject defaultVarDotObj = null;
            if (defaultVardotDir != null)
                defaultVarDotObj = defaultVardotDir.getChild(vardotFileName);
            if (defaultVarDotObj == null || !defaultVarDotObj.exists()) {
                return false;
            }
            
            // Load vardot file
            VarDotFile vardotFile = new VarDotFile(defaultVarDotObj);
            String fileName = ink.getVarDotSource();
            if (fileName != null && fileName.equals(vardotFile.getVarDotSource())) {
                // varDotFile of the mode is the same as default varDot file
                return true;
            }
            
            // backup the current varDotFile
            try {
                String currentVarDotName = fileName == null ? "" : fileName;

                // The backup is written to the mode's directory.
                FileObject modeDir = mode.getRepository().getRoot();
                FileObject objBackup = modeDir.resolveFile(
                        String.format("backup_%s.vds", currentVarDotName), NameScope.CHILD);

                // Backups never overwrite one another: backup_X.vds, then backup_X~0.vds,
                // backup_X~1.vds and so on until a name is free.
                for (int i = 0; objBackup.exists(); i ++) {
                    objBackup = modeDir.resolveFile(String.format("backup_%s~%d.vds", currentVarDotName, i), NameScope.CHILD);
                }
                String backupFullName = objBackup.getName().getPathDecoded();
                EditVarDotCurves.exportVarDotCurves(ink, backupFullName);
            } catch (Exception ex) {
                // just log an warning. This should not be an error
                ErrorLog.getInstance().logWarning("VarDot backup failed");
            }
            
            // Update ink config of current mode
            isAutoSPVardotSet = vardotFile.updateInkConfig(ink);
            // The updated ink is set back on the mode, and the outcome is remembered for
            // getTrueInkConfig.
            mode.setInkConfig(ink);
            return isAutoSPVardotSet;
        } catch (FileSystemException ex) {
            ErrorLog.getInstance().logError(ex.getMessage());
        }

        return false;
    }
    
    /**
     * Acts only while the vardot step is enabled. A non-default file is copied into the mode's
     * ink, with option -1 turned into 1, and recorded as the custom file; nothing happens if that
     * file is already recorded. Choosing the default option clears a custom setting and restores
     * curves from the printer ink config for the selected resolution: its direct curves, or else
     * the per-resolution curve whose name equals the mode resolution's name.
     */
    private void updateModeVarDot() {
        if (!varDotStep.isEnabled()) {
            return;
        }
        VarDotFile file = varDotCombo.getSelectedItem();
        
        if (!file.isDefaultOption()) {
            //set the custom value curves
            //test for actual change first
            String modeFileName = mode.getCustomVardotFile();
            if (modeFileName != null && modeFileName.equals(file.getName())) {
                return;
            }
            
            InkConfig ink = mode.getInkConfig();
            VarDotCurves curves = file.getCurves();
            ink.setVarDotCurves(curves);
            int opts = file.getVarDotOpts();
            if (opts == -1) {
                opts = 1;
            }
            ink.setVarDotOpts(opts);
            
            mode.setCustomVardot(true);
            mode.setCustomVardotFile(file.getName());
        } else if (mode.hasCustomVardot()) {
            //clear out the custom value if there is a custom value set
            //return to the media value
            InkConfig ink = getTrueInkConfig(resolutionCombo.getSelectedItem());
            VarDotCurves modeCurves = ink != null ? ink.getVarDotCurves() : null;
            if (modeCurves == null) {
                //get it from the per-res settings
                Collection<VarDotResCurve> resCrv = ink != null ? ink.getVarDotResCurves() : null;
                if (resCrv != null) {
                    Iterator<VarDotResCurve> crvIt = resCrv.iterator();
                    Resolution res = mode.getResolution();
                    String resStr = res.getName();
                    while (crvIt.hasNext()) {
                        VarDotResCurve crv = crvIt.next();
                        if (crv.getRes().equals(resStr)) {
                            mode.getInkConfig().setVarDotCurves(crv.getVarDotCurves().clone());
                            break;
                        }
                    }
                }
            } else {
                mode.getInkConfig().setVarDotCurves(modeCurves.clone());
            }
            mode.setCustomVardot(false);
            mode.setCustomVardotFile("");
        }
    }

    @Override
    public void processMediaChange(Object source, final IMedia newMedia) {
        // Patterns are refreshed first, then the vardot combo and its visibility (shown only for
        // vardot inks), and the resolutions last because they depend on the selected pattern.
        media = newMedia;
        if (dotPatternStep != null) {
            dotPatternStep.updatePatterns();
        }
        if (newMedia != null && varDotStep != null) {
            varDotStep.populateVarDotCombo();
            InkConfig ink = newMedia.getInkConfig();
            if (ink == null || !ink.isVarDot()) {
                varDotStep.show(false);
            } else {
                varDotStep.show(true);
            }
        }
        updateResolutions();
    }

    @Override
    public void processModeChange(Object source, IMode newMode) {
        // The page ignores its own announcements from saveChanges. A new mode becomes the undo
        // snapshot and refills the name, media, patterns, combos and vardot; reset makes the next
        // display reload everything, also when the mode is null.
        if (source == this) {
            return;
        }
        mode = newMode;
        if (mode != null) {
            backup();
            
            modeName.setText(mode.getName());
            media = mode.getMedia();
            if (dotPatternStep != null) {
                dotPatternStep.updatePatterns();
            }
            updateCombos();
            if (varDotStep != null) {
                varDotStep.populateVarDotCombo();
            }
        }
        reset = true;
    }
    
    /**
     * Print modes for the current media from the native print mode list. While it is null the
     * print mode row stays hidden and the resolutions are not filtered by print mode.
     */
    RichDataList modeDataList = null;
    StepProgressPanel printModePanel;
    
    private DefineBasicModeSettingsStep$PrintModeStep printModeStep;
    private DefineBasicModeSettingsStep$ModeNameStep modeNameStep;
    DefineBasicModeSettingsStep$ResolutionStep resolutionStep;
    DefineBasicModeSettingsStep$DotPatternStep dotPatternStep;
    DefineBasicModeSettingsStep$VardotUsageStep varDotStep;
    
    DefineBasicModeSettingsStep$PrinterModeOptionsStep printerModeOptionsStep;
    ScaleAdjustStep scaleAdjustStep;
    
    private JComponent modeOptionsPanel;
    private JComponent scaleAdjustPanel;
    
    /**
     * Index last applied by PrintModeStep; -1 makes the next selection apply its options.
     */
    int lastPrintModeProcessed = -1;
    
    /**
     * Rebuilds the resolution combo. The candidates come from the printer for the selected
     * pattern, else for the first listed pattern, else all enabled ones. A print mode filter list,
     * or the print mode's custom1 name, keeps only the resolutions whose name or alias is listed.
     * The previous selection, or the mode's resolution when nothing was selected, is kept if it is
     * still offered; otherwise the filter's first name is selected, or else the first item.
     */
    final void updateResolutions() {
        IPrinter printer = MediaManagerApp.getActivePrinter();        
        boolean found = false;
        ResData autoResSelection = resolutionCombo.getSelectedItem();
        
        resolutionCombo.removeAllItems();
        
        if (media == null || printer == null) {
            return;
        }
        
        IDotPattern dotPattern = patternCombo.getSelectedItem();
        if (dotPattern == null && patternCombo.getItemCount() > 0) {
            dotPattern = patternCombo.getItemAt(0);
        }
        Collection<ResData> resCollection;
        if (dotPattern != null) {
            resCollection = printer.getEnabledResData(media.getNameWithMediaGroup(), dotPattern.getName());
        } else {
            resCollection = printer.getEnabledResData();
        }

        List<String> filterList = null;
        String firstFilterName = null;
        if (modeDataList != null && printModeCombo != null) {
            int printModeIdx = printModeCombo.getSelectedIndex();
            filterList = modeDataList.getFilterList(printModeIdx);
            if (filterList == null) {
                firstFilterName = modeDataList.getCustom1(printModeIdx);
                if (firstFilterName != null) {
                    filterList = new ArrayList<String>();
                    filterList.add(firstFilterName);
                }
            }
        }
        
        if (resCollection != null) {
            showInvalidResListWarning = false;            
            Resolution modeRes = null;
            if (mode != null) {
                modeRes = mode.getResolution();
            }
            for (ResData data : resCollection) {
                
                String alias = data.getResolution().getAlias();
                if (!data.isVisible()) {
                    continue;
                }
                if (filterList != null) {
                    if (!filterList.contains(data.getName()) && !filterList.contains(alias)) {
                        continue;
                    }
                }
                resolutionCombo.addItem(data);
                // Without a previous selection the mode's resolution is matched by name; otherwise
                // the previous item is matched by equals and then by name.
                if (autoResSelection == null && mode != null) {
                    if (modeRes.getName().equals(data.getName())) {
                        autoResSelection = data;
                        found = true;
                    }
                } else if (!found && data.equals(autoResSelection)) {
                    found = true;
                } else if (!found && autoResSelection != null && data.getName().equals(autoResSelection.getName())) {
                    found = true;
                }
            }
            // If filtering removed everything, the first filter name is looked up among all of the
            // printer's resolutions, enabled or not, so the print mode still has its resolution.
            if (filterList != null && resolutionCombo.getItemCount() == 0) {
                if (firstFilterName == null) {
                    firstFilterName = filterList.get(0);
                }
                resCollection = printer.getAllResData();
                for (ResData data : resCollection) {
                    if (firstFilterName.equals(data.getName())) {
                        resolutionCombo.addItem(data);
                        break;
                    }
                }
            }
            
        }        
        
        // Warns when the pattern has no resolutions although the printer has enabled ones: at once
        // if the page is showing, otherwise later through showInvalidResListWarning.
        if ((resCollection == null || resCollection.isEmpty()) && dotPattern != null) {
            Collection<ResData> res = printer.getEnabledResData();
            if (res != null && !res.isEmpty()) {
                //no valid resolutions for this pattern
                if (stepUI.isShowing()) {
                    warnInvalidRes();
                } else {
                    showInvalidResListWarning = true;
                }
            }
        }
        if (found && autoResSelection != null) {
            resolutionCombo.setSelectedItem(autoResSelection);
        } else {
            //see if this list needs a default selection
            if (firstFilterName != null) {   
                String defResStr = firstFilterName;
                int numItems = resolutionCombo.getItemCount();
                for (int i = 0; i < numItems; ++i) {
                    ResData resData = resolutionCombo.getItemAt(i);
                    if (defResStr.equals(resData.getName())) {
                        autoResSelection = resData;
                        break;
                    }
                }
                if (autoResSelection == null) {
                    autoResSelection = resolutionCombo.getItemAt(0);
                }
                
                resolutionCombo.setSelectedItem(autoResSelection);
            } else if (resolutionCombo.getItemCount() > 0) {
                resolutionCombo.setSelectedIndex(0);
            }
        }
        // While print modes are active, the combo is locked when it holds one item or none;
        // without print modes it stays enabled.
        resolutionCombo.setEnabled(modeDataList == null || resolutionCombo.getItemCount() > 1);
    }
    
    final void warnInvalidRes() {
        if (stepUI.isShowing()) {
            //use Swing executor to make sure it really is on the EDT
            new SwingExecutor() {
                @Override
                public void performOnSwingThread() {
                    // Shows the no_valid_res dialog once for each newly selected pattern and
                    // clears the deferred flag.
                    IDotPattern currentPattern = patternCombo.getSelectedItem();
                    if (currentPattern == null || currentPattern.equals(warnedPattern)) {
                        return;
                    }
                    new MessageDialog(stepUI, getString("no_valid_res"), null, MessageDialog.ERROR_MESSAGE, true, false).setVisible(true);
                    showInvalidResListWarning = false;
                    warnedPattern = currentPattern;
                }
            };
        }
    }
    
    @Override
    public void prepareForDisplay() {
        // A full reset runs only when reset is set, that is, on the first display or after a mode
        // change. Later displays only bring the combos in line with the mode.
        if (reset) {
            //only reset if entering the UI from outside this step
            if (resolutionCombo != null) {
                //start at top of list
                if (mode == null && resolutionCombo.getItemCount() > 0) {
                    // An empty combo has no index 0, so it is left without a selection.
                    resolutionCombo.setSelectedIndex(0);
                } else {
                    // With a mode, the selection is cleared so that updateCombos below picks the
                    // mode's resolution, because it only acts while nothing is selected.
                    resolutionCombo.setSelectedIndex(-1);
                }
            }
            if (printModeCombo != null) {
                printModeCombo.setSelectedIndex(-1);
            }
            lastPrintModeProcessed = -1;
            updateInkRestrictionsWarning();
            if (mode != null) {
                modeName.setText(mode.getName());
                media = mode.getMedia();
                updateCombos();
                if (printerModeOptionsStep != null) {
                    printerModeOptionsStep.enableComponents(true);
                }
                if (scaleAdjustStep != null) {
                    scaleAdjustStep.enableComponents(true);
                }
            } else {
                modeName.setText("");
                if (printerModeOptionsStep != null) {
                    printerModeOptionsStep.enableComponents(false);
                }
                if (scaleAdjustStep != null) {
                    scaleAdjustStep.enableComponents(false);
                }
                useLegacyInkRestrictions.setSelected(false);
            }
            
            boolean showModeOptions = false;
            try {
                String activePrinterName = MediaManagerApp.getActivePrinter().getName();
                showModeOptions = SPPrinter.hasModeOptions(activePrinterName);
            } catch (NativeException ex) {
            }
            // A native error leaves showModeOptions false, which hides the mode options row.
            modeOptionsPanel.setVisible(showModeOptions);
            
            boolean adjustIsUsed = false;
            try {
                if (media != null) {

                    IPrinter activePrinter = MediaManagerApp.getActivePrinter();
                    if (media.getMediaGroup() != null) {
                        String printerNameStr = activePrinter.getName();
                        String mediaGroupNameStr = media.getNameWithMediaGroup();
                        if (SPPrinter.useScaleAdjust(printerNameStr, mediaGroupNameStr)) {
                            // The scale adjust row shows only when the media group uses scale
                            // adjust and does not apply it after profiling.
                            adjustIsUsed = !SPPrinter.scaleAdjustAfterProfile(printerNameStr, mediaGroupNameStr);
                        }
                    }
                    if (activePrinter != null) {
                        if (media != null) {
                            String printModeName = mode != null ? mode.getPrintModeName() : "";
                            // Get the mode list from SP
                            if (modeDataList == null) {
                                modeDataList = RichDataList.createFromXML(SPPrinter.getPrintModeList(activePrinter.getName(),
                                        media.getNameWithMediaGroup(), printModeName));
                            } else {
                                modeDataList = RichDataList.updateList(SPPrinter.getPrintModeList(activePrinter.getName(),
                                        media.getNameWithMediaGroup(), printModeName), modeDataList);
                            }
                            if (modeDataList != null) {

                                // The print mode combo is refilled before the resolutions because
                                // the resolution filter reads the selected print mode.
                                showPrintModePanel(true);
                                resetPrintModeCombo(null, printModeName);
                                updateResolutions();
                            } else {
                                showPrintModePanel(false);
                            }
                        }
                    }
                }
            } catch (NativeException ex) {
            }
            scaleAdjustPanel.setVisible(adjustIsUsed);

            // Cleared here so later displays skip the reload until the next mode change.
            reset = false;
        } else {
            if (mode != null) {
                updateCombos();
            }
        }
        
        super.prepareForDisplay();
        
        updateTestImage();

    }
    
    /**
     * Uses the resolution-specific text when some enabled resolution's ink supports the new
     * restrictions, and the general text when none does.
     */
    final void updateInkRestrictionsWarning() {
        if (hasValidComboForInkRestrictions()) {
            inkRestrictionLabel.setText(getString("no_new_ink_restrictions_resolution"));
        } else {
            inkRestrictionLabel.setText(getString("no_new_ink_restrictions"));
        }
    }

    
    private boolean hasValidComboForInkRestrictions() {
        //check to see if any of the resolutions work...
        IPrinter printer = MediaManagerApp.getActivePrinter();        
        Collection<ResData> resCollection;
        resCollection = printer.getEnabledResData();
        
        boolean validRes = false;
        for (ResData res : resCollection) {
            ResData tempRes = res;
            InkConfig ink = getTrueInkConfig(tempRes);
            if (InkRestrictionUtils.supportsNewInkRestrictions(ink)) {
                validRes = true;
                break;
            }
        }

        return validRes;
    }

    @Override
    public boolean needsSaving() {
        // Always true, so the configure worker and PrintModeStep always go through saveChanges.
        return true;
    }
    
    static String getString(String key) {
        return StepUtils.getString(key);
    }
    
    @Override
    public boolean nextClickHandled() {
        // Each way out of the page takes out a pattern forced in by updateCombos; going forward
        // also ends the created-by-save state.
        modeCreatedBySave = false;
        if (tempPattern != null) {
            patternCombo.removeItem(tempPattern);
        }
        return super.nextClickHandled();
    }

    @Override
    public boolean backClickHandled() {
        if (tempPattern != null) {
            patternCombo.removeItem(tempPattern);
        }
        return super.backClickHandled();
    }

    @Override
    public boolean stopClickHandled() {
        if (tempPattern != null) {
            patternCombo.removeItem(tempPattern);
        }
        return super.stopClickHandled();
    }

    @Override
    public boolean finishClickHandled() {
        if (tempPattern != null) {
            patternCombo.removeItem(tempPattern);
        }
        return super.finishClickHandled();
    }

    @Override
    public void setValidation(boolean skipValidation) {
        // Stores the inverse of the argument: setValidation(true) clears skipValidation and
        // setValidation(false) sets it.
        this.skipValidation = !skipValidation;
    }

    /**
     * Opens the printer-specific mode options dialog for the given mode.
     * @param printer the printer
     * @param media the media of the mode
     * @param mode the mode
     * @return true if the dialog could be opened
     */
    final boolean openModeSettings(IPrinter printer, IMedia media, IMode mode) {
        boolean success = false;
        
        // Returns false when there is no media group. A native error from the dialog also gives
        // false, and saveChanges then undoes its changes.
        if (printer != null && media != null) {
            if (media.getMediaGroup() == null) {
                return false;
            }
            String mediaGroupStr = media.getNameWithMediaGroup();
            String modeNameStr = mode.getName();
            try {
                SPPrinter.openModeOptions(printer.getName(),
                        mediaGroupStr, modeNameStr);
                success = true;
            } catch (NativeException ex) {
            }
        }

        return success;
    }

    public void updateTestImage() {
        /* see if ink config is contone, if so, need to override */
        boolean modeIsContone = false;
        // A mode counts as contone when its pattern is named "Contone". Without a mode pattern,
        // media ink with 8 or 16 process bits counts as contone.
        if (mode != null && mode.getDotPattern() != null && mode.getDotPattern().getName() != null) {
            modeIsContone = mode.getDotPattern().getName().equals("Contone");
        } else if (media != null && media.getInkConfig() != null
                && (media.getInkConfig().getProcessBits() == 8 || media.getInkConfig().getProcessBits() == 16)) {
            modeIsContone = true;
        }
        
        // The test image is shown for contone or whenever isPrintPerformed holds, and it is
        // enabled for spot colors or contone.
        setTestImageVisible(isPrintPerformed() || modeIsContone);

        if (hasSpots() || modeIsContone) {
            enableTestImageStep(true);
        }
    }

    
    final boolean hasSpots() {
        // True only when the media's color info reports at least one spot color.
        if (media != null) {
            ColorInfo colorInfo = media.getColorInfo();
            if (null != colorInfo) {
                return (colorInfo.getNumSpotColors() > 0);
            }
        }
        
        return false;
    }
    
    
    
    private void backup() {
        // Takes the undo snapshot for saveChanges; with no mode, all three values are cleared.
        if (mode != null) {
            savedName = mode.getName();
            savedPattern = mode.getDotPattern();
            savedResolution = mode.getResolution();
        } else {
            savedName = null;
            savedPattern = null;
            savedResolution = null;
        }
    }
    
    /**
     * Finds the printer's ink config matching the media's ink config and the given resolution.
     */
    final InkConfig getTrueInkConfig(ResData res) {
        if (media == null || media.getInkConfig() == null) {
            return null;
        }
        
        String inkCfgName = media.getInkConfig().getName();
        IPrinter activePrinter = MediaManagerApp.getActivePrinter();
        if (activePrinter == null) {
            return null;
        }
        
        InkConfig foundCfg = null;
        Collection<InkConfig> inkCfgList = activePrinter.getAllInkConfigurations();
        if (res == null) {
            return null;
        }
        // A printer ink config matches when its name equals the media's and its process options
        // masked by the resolution's mask equal the resolution's value. For example, mask 0x3 with
        // value 0x1 accepts options 0x5 (0x5 & 0x3 = 0x1) but not 0x6 (0x6 & 0x3 = 0x2).
        int resMask = res.getProcessOptionsMask();
        int resVal = res.getProcessOptionsValue();
        
        if (inkCfgList != null) {
            for (InkConfig tempInk : inkCfgList) {
                if (inkCfgName.equals(tempInk.getName())) {
                    int inkOptsVal = (tempInk.getProcessOptions() & resMask);
                    if (inkOptsVal == resVal) {
                        foundCfg = tempInk.clone();
                        break;
                    }
                }
            }
        }
        
        if (foundCfg == null && mode != null) {
            //fall back to the current mode value if its process options allow it
            if ((mode.getInkConfig().getProcessOptions() & 0x8000000) != 0) {
                foundCfg = mode.getInkConfig().clone();
            }
        } else {
            if (foundCfg != null && mode != null && isAutoSPVardotSet) {
                // Copy the VarDot setting from current mode (after auto set from SP), otherwise the VarDot
                // setting will be lost
                foundCfg.copyVarDot(mode.getInkConfig());
            }
        }
        
        return foundCfg;
    }
}
