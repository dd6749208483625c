package onyx.mediamanager.steps;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.jcip.annotations.GuardedBy;

import onyx.core.colorprocess.CMSStatus;
import onyx.core.colorprocess.IProfileStep;
import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.Profiler;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.core.printer.SPPrinter;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.CompTitledPane;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.sliders.PercentSliderPanel;
import onyx.framework.controls.spinners.OnyxSpinner;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.cms.inklimit.AdvancedInkLimit;
import onyx.mediamanager.cms.inklimit.BasicInkLimit;
import onyx.mediamanager.cms.inklimit.InkLimit;
import onyx.mediamanager.cms.inklimit.LegacyInkLimit;
import onyx.mediamanager.cms.inklimit.MultiChannelInkLimit;
import onyx.mediamanager.cms.inklimit.fparse.FParseInkLimitReader;
import onyx.mediamanager.cms.inklimit.fparse.FParseInkLimitWriter;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.controls.ICMSChooserStep;
import onyx.mediamanager.controls.MessagePanel;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.PrintInkLimitsSwatchTopic;
import onyx.mediamanager.helptopics.SelectInkLimitTopic;
import onyx.mediamanager.helptopics.SettingInkLimitsTopic;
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
import onyx.printer.InkConfig;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;
import onyx.repository.ModeRepository;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Screen for setting or modifying ink limits.
 * 
 */
public class InkLimitsSwatchStep extends BasicStep implements IModeUpdateListener {
    // The type of the CMS file that we're editing
    static final CMSType stepType = CMSType.INKLIMIT;

    IMode mode;

    @GuardedBy("InkLimitsSwatchStep.class")
    private static InkLimitsSwatchStep instance;
    ChooseInkLimitChooserStep chooseCalibrationStep;
    AdjustInkLimitsStep adjustInkLimitsStep;

    // The IModeData and ink limit that were last loaded or saved
    private IModeData originalModeData = null;
    private InkLimit originalInkLimit = null;

    // Limits on the ink limit values
    private static final int DEFAULT_INKLIMIT = 400;
    private static final int MIN_INKLIMIT = 100;
    private static final int MAX_INKLIMIT = 700;

    private static final double DEFAULT_LEGACY_INKLIMIT = 1d;
    private static final double MIN_LEGACY_INKLIMIT = 1d;
    private static final double MAX_LEGACY_INKLIMIT = 7d;

    // Thresholds for the automatic black ink calculation
    private static final double LOW_THRESHOLD_A = 1.9;
    private static final double HIGH_THRESHOLD_A = 3;
    private static final double LOW_THRESHOLD_B = 1.9;
    private static final double HIGH_THRESHOLD_B = 3;
    private static final double LOW_THRESHOLD_C = 2.5;
    private static final double HIGH_THRESHOLD_C = 3.2;

    /**
     * Get the singleton instance of this object.
     * 
     * @param wizard - Wizard the screen is associated with.
     * @return Instance of the Ink Limits screen.
     */
    public static synchronized InkLimitsSwatchStep getInstance(IWizard wizard) {
        if (instance == null) {
            instance = new InkLimitsSwatchStep(wizard);
            instance.initUI();
        } else {
            // Keep bindings up-to-date
            instance.wizard = wizard;
        }

        return instance;
    }

    /**
     * Constructor. Registers as a listener for mode changes.
     * 
     * @param wizard - Wizard the screen is associated with.
     */
    private InkLimitsSwatchStep(IWizard wizard) {
        // Registering from the constructor means the singleton receives every mode change for the
        // life of the application.
        super(wizard, null);
        ModeUpdateManager.addListener(this);
    }

    /**
     * Create the custom UI
     */
    private void initUI() {
        // Clear the list of topics, since initUI may be called more than once
        topics.clear();

        // Clear the list of focusable components so we don't get lots of duplicates
        focusableComponents.clear();

        // Create the UI
        stepUI = new TransPanel(new StackedBorderLayout(5, 5));
        stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));

        // Create subpanels
        chooseCalibrationStep = new ChooseInkLimitChooserStep();
        adjustInkLimitsStep = new AdjustInkLimitsStep();

        // Add the subpanels, and focusable components, to the UI
        steps.clear();
        steps.add(chooseCalibrationStep);
        steps.add(adjustInkLimitsStep);

        for (IStep step : steps) {
            stepUI.add(step.getUI(), "North");
            focusableComponents.addAll(step.getFocusableComponents());
        }

        stepUI.add(createTestImageStep(false, true, AddSelectModeDataPanel.BUTTON_WIDTH + 5), "South");

        // Add the help topics
        topics.add(new SelectInkLimitTopic());
        topics.add(new PrintInkLimitsSwatchTopic());
        topics.add(new SettingInkLimitsTopic());
    }

    /**
     * @see onyx.mediamanager.wizard.IStep#getHeadline()
     */
    @Override
    public String getHeadline() {
        return StepDefinition.INK_LIMITS_SWATCH_STEP.getDescription();
    }

    /**
     * Get the name of the Ink Limit step
     */
    @Override
    public String getName() {
        return StepDefinition.INK_LIMITS_SWATCH_STEP.getName();
    }

    /**
     * @see onyx.mediamanager.wizard.IStep#getStatusPanelEntries()
     */
    @Override
    public ArrayList<StatusPanelEntry> getStatusPanelEntries() {
        return StatusPanelCreator.createStatusPanels(mode);
    }

    /**
     * @see onyx.mediamanager.wizard.BasicStep#setVisited(boolean)
     */
    @Override
    public void setVisited(boolean visited) {
        super.setVisited(visited);
        chooseCalibrationStep.setVisited(visited);
        adjustInkLimitsStep.setVisited(visited);
    }

    /**
     * @see onyx.mediamanager.wizard.BasicStep#processModeChange(java.lang.Object, onyx.printer.IMode)
     */
    @Override
    public void processModeChange(Object source, IMode mode) {
        // Don't do anything if the mode hasn't really changed
        if (this.mode == mode) {
            return;
        }

        // Save the mode
        this.mode = mode;

        // Clear visited state
        setVisited(false);

        // Clear the current data so we don't save changes to that object
        originalModeData = null;

        if (mode != null) {
            InkConfig inkConfig = mode.getInkConfig();
            if (inkConfig != null) {
                int mediaChannels = inkConfig.getNumColors();
                // The channel count sets the spinner ceilings. It is skipped when there is no ink
                // configuration, so the old ceilings stay in place.
                adjustInkLimitsStep.setChannels(mediaChannels);
            }

            // Automatically select the default mode data file, if there is one
            Collection<IModeData> modes = mode.getModeData(stepType);
            for (IModeData objModeData : modes) {
                if (objModeData.isDefault()) {
                    originalModeData = objModeData;
                    setModeData(objModeData);
                    break;
                }
            }
        } else {
            // Re-initialise the UI to avoid stale state
            instance.initUI();
        }

        super.processModeChange(source, mode);
    }

    /**
     * Set limit values based on supplied mode data.
     */
    final void setModeData(final IModeData modeData) {
        TableFile inkLimitFile = modeData.getTable();
        // The return value is ignored here. The reader is given the file whether or not it is
        // valid.
        inkLimitFile.isValid();

        // Get the existing ink limit if possible
        FParseInkLimitReader reader = new FParseInkLimitReader();
        reader.parse(inkLimitFile);
        InkLimit limit = reader.getInkLimit();

        // Check for the possibility that we have no InkLimit to show
        if (limit == null) {
            // Check for default
            InkConfig config = modeData.getMode().getInkConfig();
            if (config != null) {
                int numColors = config.getNumColors();

                // Get the printer's default limits
                int[] inkLimits = SPPrinter.getDefaultInkLimits(MediaManagerApp.getActivePrinter().getName(), modeData.getMode().getMedia().getNameWithMediaGroup(),
                        modeData.getMode().getName());
                if (inkLimits != null) {
                    // Check all values are within valid range
                    ensureLimitsAreWithinRange(inkLimits, numColors);

                    // Create InkLimit from this data
                    switch (inkLimits[0]) {
                    case 1:
                        limit = new AdvancedInkLimit(inkLimits[1] / 100d, inkLimits[2] / 100d, inkLimits[3] / 100d, inkLimits[4] / 100d, inkLimits[5] / 100d, inkLimits[6] / 100d,
                                inkLimits[7] / 100d);
                        break;
                    case 2:
                        limit = new LegacyInkLimit(inkLimits[1] / 100d, inkLimits[8] != 0);
                        break;
                    case 3:
                        limit = new MultiChannelInkLimit(inkLimits[1] / 100d);
                        break;
                    default:
                        // Any unrecognised type falls back to basic, using indices 1, 4 and 7 for
                        // the single, double and plus3 values.
                        limit = new BasicInkLimit(inkLimits[1] / 100d, inkLimits[4] / 100d, inkLimits[7] / 100d);
                        break;
                    }
                } else if (config != null) {
                    // This is the count of process channels, excluding spot colours.
                    int mediaType = config.getNumColors() - config.getNumSpotColors();

                    // When this process-option bit is set, the multi-channel limit is always used,
                    // whatever the channel count. The same test appears in CMSSelected, and the
                    // two must be kept in step.
                    if ((config.getProcessOptions() & 0x8000000) != 0) {
                        limit = new MultiChannelInkLimit();
                    } else {
                        if (mediaType < 3) {
                            limit = new MultiChannelInkLimit();
                        } else if (mediaType == 3) {
                            // Three process channels at below 8 output bits are treated like fewer
                            // than three channels, and use the multi-channel limit.
                            if (config.getOutputBits() < 8) {
                                limit = new MultiChannelInkLimit();
                            } else {
                                limit = new BasicInkLimit();
                            }
                        } else {
                            limit = new BasicInkLimit();
                        }
                    }
                }
            } else {
                // Without an ink configuration there is no channel information, so the basic limit
                // is the fallback.
                limit = new BasicInkLimit();
            }
        }

        // This records the limit that was loaded, as the baseline that needsSaving compares
        // against.
        originalInkLimit = limit;
        adjustInkLimitsStep.setLimit(limit);
    }

    private void ensureLimitsAreWithinRange(int[] inkLimits, int numColors) {
        // Set our max value
        int max = MAX_INKLIMIT;
        switch (inkLimits[0]) {
        case 3:
            // Under type 3 the ceiling is always 100 per channel, whatever the channel count. For
            // example, 2 channels cap at 200.
            max = 100 * numColors;
            break;
        default:
            // For other types the per-channel ceiling applies only for 4 to 7 channels. Any other
            // count keeps MAX_INKLIMIT, which is 700. This matches the 4..7 range that the panels'
            // setChannels methods accept.
            if (numColors >= 4 && numColors <= 7) {
                max = 100 * numColors;
            }
        }

        // Go through each channel
        for (int channel = 1; channel < 8; channel++) {
            if (inkLimits[channel] < MIN_INKLIMIT) {
                inkLimits[channel] = MIN_INKLIMIT;
            } else if (inkLimits[channel] > max) {
                inkLimits[channel] = max;
            }
        }
    }

    /**
     * Get the default selection for the mode data
     * 
     * @return IModeData - Selected mode data, null if no selection made.
     */
    final IModeData defaultModeData() {
        // This is a side effect: asking for the default writes any pending changes to disk first.
        // Because of this, enableComponents and getModeData both save.
        saveChanges();
        return chooseCalibrationStep.getDefault();
    }

    final String getString(String key) {
        return StepUtils.getString(key);
    }

    /**
     * @see onyx.mediamanager.wizard.BasicStep#enableComponents(boolean)
     */
    @Override
    public void enableComponents(boolean enabled) {
        // Enable the calibration selection layer
        chooseCalibrationStep.enableComponents(enabled);

        // Enable the adjust ink limits layer based on whether or not a default CMS is
        // set
        IModeData defaultData = defaultModeData();
        boolean defaultSet = defaultData != null;
        adjustInkLimitsStep.enableComponents(enabled && defaultSet);

        // Enable the test image step if the default CMS set exists and is valid
        boolean isValid = defaultSet && defaultData.getTable().isValid();
        enableTestImageStep(enabled && isValid);
    }

    /**
     * @see onyx.mediamanager.wizard.BasicStep#prepareForDisplay()
     */
    @Override
    public void prepareForDisplay() {
        if (mode == null) {
            enableComponents(false);
        } else {
            chooseCalibrationStep.setMode(mode);
            adjustInkLimitsStep.displayMessagePanel(false);
        }

        super.prepareForDisplay();
    }

    /**
     * @see onyx.mediamanager.wizard.BasicStep#saveChanges()
     */
    @Override
    public boolean saveChanges() {
        if (mode != null) {
            // Get the shared parameters
            IModeData cms = chooseCalibrationStep.getCMS();

            // If nothing is selected the child panels are disabled, but the compound
            // structure of this step doesn't propagate that, so treat it as saved
            if (cms == null) {
                return true;
            }

            TableFile inkLimitFile = cms.getTable();
            SwatchFile swatch = cms.getSwatch();

            // Create a Swatch if we don't have one
            Profile profile = null;
            try {
                // The swatch file is created on demand, using the ONYX CMM, before the limits are
                // written.
                if (!swatch.isValid()) {
                    profile = new Profile(cms, mode, false);

                    // Use the Onyx CMM
                    profile.setCMM(CMMType.ONYX);

                    // Create the swatch
                    Profiler.createSwatch(profile);
                }
            } catch (ColorProcessException e) {
                ErrorLog.getInstance().logError("Unable to create swatchfile for Ink Limit: " + swatch.getFile());
                return false;
            } finally {
                // The profile is disposed on success and on failure alike. It stays null when no
                // swatch had to be created.
                if (profile != null) {
                    profile.dispose();
                }
            }

            // Write the limits to disk
            FParseInkLimitWriter writer = new FParseInkLimitWriter();
            InkLimit inkLimit = adjustInkLimitsStep.getLimit();
            writer.setInkLimit(inkLimit);
            writer.write(inkLimitFile);

            // If we created a valid tablefile, Set the default mode if needed
            if ((inkLimitFile != null && inkLimitFile.isValid()) || (swatch != null && swatch.isValid())) {
                mode.setDefaultModeData(cms);
                mode.save();
                originalModeData = cms;
                originalInkLimit = inkLimit;
                return true;
            }
        }

        return false;
    }

    /**
     * @see onyx.mediamanager.wizard.BasicStep#needsSaving()
     */
    @Override
    public boolean needsSaving() {
        // Don't allow saving unless something has been selected
        IModeData objModeData = chooseCalibrationStep.getCMS();

        if (objModeData != null && objModeData.isValid()) {
            InkLimit inkLimit = adjustInkLimitsStep.getLimit();

            // See if the default is changed
            return (objModeData != null && (!objModeData.isDefault() || objModeData != originalModeData)) || (inkLimit != null && !inkLimit.equals(originalInkLimit));
        } else {
            // Nothing selected, therefore there's nothing to save
            return false;
        }
    }

    @Override
    public StepState getState() {
        StepState choose = chooseCalibrationStep.getState();
        StepState adjust = adjustInkLimitsStep.getState();

        // If anything has failed, the whole step has failed
        if (choose == StepState.FAILED || adjust == StepState.FAILED) {
            return StepState.FAILED;
        }

        // ... otherwise, if anything is incomplete, the whole step is incomplete
        else if (choose == StepState.INCOMPLETE || adjust == StepState.INCOMPLETE) {
            return StepState.INCOMPLETE;
        }

        // ... otherwise, if both are invalid, the whole step is invalid
        else if (choose == StepState.INVALID && adjust == StepState.INVALID) {
            return StepState.INVALID;
        }

        // ... otherwise, the step must be complete
        return StepState.COMPLETED;
    }

    /**
     * Creates the side-by-side panels for a label and a component.
     * 
     * @param labelText - Text to be added to a label, or null if no label is required.
     * @param component - Component to add.
     * @param disableList - Labels are added to this collection as well.
     * @return Generated component.
     */
    public static JComponent createPanel(String labelText, JComponent component, Collection<Component> disableList) {
        JPanel returnedComponent = new TransPanel(new StackedBorderLayout(0, 0));

        // Items are stacked toward the East, so they appear right to left, with the component
        // ending up left of its label. Only the label, not the component, is added to disableList.
        returnedComponent.add(Box.createHorizontalStrut(5), "East");

        if (labelText != null) {
            JLabel label = new JLabel(labelText);
            disableList.add(label);
            returnedComponent.add(label, "East");
            returnedComponent.add(Box.createHorizontalStrut(15), "East");
        }
        returnedComponent.add(component, "East");

        returnedComponent.add(Box.createHorizontalStrut(5), "East");

        return returnedComponent;
    }

    /**
     * Alter the size of the given spinner.
     * 
     * @param spinner - Spinner to modify.
     */
    static void sizeSpinner(OnyxSpinner spinner) {
        sizeSpinner(spinner, 50);
    }

    /**
     * Alter the size of the given spinner.
     * 
     * @param spinner - Spinner to modify.
     * @param width - Spinner sizing.
     */
    private static void sizeSpinner(OnyxSpinner spinner, int width) {
        Dimension size = spinner.getPreferredSize();
        // Only the width is forced. The preferred height is kept, and min, preferred and max are
        // all set so layouts cannot stretch the spinner.
        size.width = width;

        spinner.setPreferredSize(size);
        spinner.setMaximumSize(size);
        spinner.setMinimumSize(size);
    }

    final Color getOptionalColor() {
        return chooseCalibrationStep.choosePanel.getOptionalColor();
    }

    /**
     * Utility function to determine the "optimal" ink limit for the black curve.
     * 
     * @param singleInk - Single-ink limits.
     * @param doubleInk - Double-ink limits.
     * @param plus3Ink - Plus3-ink limits.
     * @return double - Calculated value.
     */
    static double getAutoBlackInk(double[] singleInk, double[] doubleInk, double[] plus3Ink) {
        // The result starts at 1.0, the lowest value getBlackValue can return, so an empty input
        // set yields 1.0. Each ink value can only raise the result: the lowest (tightest) limit
        // across all three groups decides it.
        double b = 1.0;

        for (int i = 0; i < singleInk.length; i++) {
            b = Math.max(b, getBlackValue(singleInk[i], LOW_THRESHOLD_A, HIGH_THRESHOLD_A));
        }

        for (int i = 0; i < doubleInk.length; i++) {
            b = Math.max(b, getBlackValue(doubleInk[i], LOW_THRESHOLD_B, HIGH_THRESHOLD_B));
        }

        for (int i = 0; i < plus3Ink.length; i++) {
            b = Math.max(b, getBlackValue(plus3Ink[i], LOW_THRESHOLD_C, HIGH_THRESHOLD_C));
        }

        return b;
    }

    /**
     * Get black value for the given level of ink.
     * 
     * @param inkLimit - Ink limit specified to get black value for.
     * @param lowK - Value thresholds.
     * @param highK - Value thresholds.
     * @return double - Calculated value.
     */
    private static double getBlackValue(double inkLimit, double lowK, double highK) {
        // The result always lies in [1, 5]. An ink limit at or below lowK gives the top value 5,
        // and one at or above highK gives 1. highK must be greater than lowK, or the division in
        // the middle branch is by zero or negative.
        if (inkLimit <= lowK) {
            return 5.0;
        } else if (inkLimit >= highK) {
            return 1.0;
        } else {
            return 1 + (4.0 - 4.0 * ((inkLimit - lowK) / (highK - lowK)));
        }
    }

    /**
     * Utility function to determine the "optimal" ink limit for the chromatic curves.
     * 
     * @param singleInk - Single-ink limits.
     * @param doubleInk - Double-ink limits.
     * @param plus3Ink - Plus3-ink limits.
     * @return double - Calculated value.
     */
    static double getAutoChromaticInk(double[] singleInk, double[] doubleInk, double[] plus3Ink) {
        // This maps the black value from [1, 5] onto [1, 2]. For example, a black value of 5 gives
        // 1 + 4 / 4 = 2, and a black value of 3 gives 1.5.
        double b = getAutoBlackInk(singleInk, doubleInk, plus3Ink);

        return 1 + (b - 1) / 4.0;
    }

    /**
     * Panel for setting Ink Limits to a single value for the single, double and plus3 curves, and set black and chromatic values.
     *
     */
    private class AdvancedInkLimitPanel extends InkLimitPanel implements ActionListener, ChangeListener {
        private OnyxSpinner[] singleInkLimit;
        private OnyxSpinner[] doubleInkLimit;
        private OnyxSpinner plus3InkLimit;

        protected PercentSliderPanel chromatic;
        protected PercentSliderPanel black;

        protected JCheckBox autoChromatic;
        protected JCheckBox autoBlack;

        StepProgressPanel advancedPanel;

        /**
         * MAX_CHROMATIC and MAX_BLACK are 101 because the DefaultBoundedRangeModel extent is 1.
         * Its reachable value is max - extent, which is 100.
         */
        private static final int STEP_INKLIMIT = 5;
        private static final int DEFAULT_CHROMATIC = 0;
        private static final int MIN_CHROMATIC = 0;
        private static final int MAX_CHROMATIC = 101;
        private static final int STEP_CHROMATIC = 1;
        private static final int DEFAULT_BLACK = 0;
        private static final int MIN_BLACK = 0;
        private static final int MAX_BLACK = 101;
        private static final int STEP_BLACK = 1;

        // Collection of components to disable when enableComponents() is called
        // (the checkbox panels contain several components, so we can't just
        // disable the panels or all of their subcomponents get disabled, and we
        // don't want that to happen.
        private Collection<Component> disableList = new LinkedList<Component>();

        protected CompTitledPane chromaticPanel;
        protected CompTitledPane blackPanel;

        /**
         * Constructor.
         */
        public AdvancedInkLimitPanel() {
            super(new StackedBorderLayout(0, 10));

            singleInkLimit = new OnyxSpinner[3];
            doubleInkLimit = new OnyxSpinner[3];

            for (int i = 0; i < 3; i++) {
                singleInkLimit[i] = new OnyxSpinner();
                doubleInkLimit[i] = new OnyxSpinner();

                sizeSpinner(singleInkLimit[i]);
                sizeSpinner(doubleInkLimit[i]);

                singleInkLimit[i].setModel(new SpinnerNumberModel(DEFAULT_INKLIMIT, MIN_INKLIMIT, MAX_INKLIMIT, STEP_INKLIMIT));
                doubleInkLimit[i].setModel(new SpinnerNumberModel(DEFAULT_INKLIMIT, MIN_INKLIMIT, MAX_INKLIMIT, STEP_INKLIMIT));

                singleInkLimit[i].addChangeListener(this);
                doubleInkLimit[i].addChangeListener(this);
            }

            plus3InkLimit = new OnyxSpinner();
            sizeSpinner(plus3InkLimit);
            plus3InkLimit.setModel(new SpinnerNumberModel(DEFAULT_INKLIMIT, MIN_INKLIMIT, MAX_INKLIMIT, STEP_INKLIMIT));
            plus3InkLimit.addChangeListener(this);

            CompTitledPane[] inkPanels = new CompTitledPane[3];

            for (int i = 0; i < 3; i++) {
                inkPanels[i] = new CompTitledPane();
                disableList.add(inkPanels[i]);
            }

            inkPanels[0].setTitleComponent(new JLabel(getString("inklimit_single_colon")));
            inkPanels[0].getContentPane().add(createPanel(getString("inklimit_spinner_advanced_C"), singleInkLimit[0], disableList), "NorthRight");
            inkPanels[0].getContentPane().add(Box.createVerticalStrut(16), "NorthRight");
            inkPanels[0].getContentPane().add(createPanel(getString("inklimit_spinner_advanced_M"), singleInkLimit[1], disableList), "NorthRight");
            inkPanels[0].getContentPane().add(Box.createVerticalStrut(16), "NorthRight");
            inkPanels[0].getContentPane().add(createPanel(getString("inklimit_spinner_advanced_Y"), singleInkLimit[2], disableList), "NorthRight");

            inkPanels[1].setTitleComponent(new JLabel(getString("inklimit_double_colon")));
            inkPanels[1].getContentPane().add(createPanel(getString("inklimit_spinner_advanced_R"), doubleInkLimit[0], disableList), "NorthRight");
            inkPanels[1].getContentPane().add(Box.createVerticalStrut(16), "NorthRight");
            inkPanels[1].getContentPane().add(createPanel(getString("inklimit_spinner_advanced_G"), doubleInkLimit[1], disableList), "NorthRight");
            inkPanels[1].getContentPane().add(Box.createVerticalStrut(16), "NorthRight");
            inkPanels[1].getContentPane().add(createPanel(getString("inklimit_spinner_advanced_B"), doubleInkLimit[2], disableList), "NorthRight");

            inkPanels[2].setTitleComponent(new JLabel(getString("inklimit_plus3_colon")));
            inkPanels[2].getContentPane().add(createPanel(getString("inklimit_spinner_advanced_Neutral"), plus3InkLimit, disableList), "NorthRight");

            JPanel inks = new TransPanel(new StackedBorderLayout());
            for (int k = 0; k < 3; k++) {
                if (k != 0) {
                    inks.add(Box.createHorizontalStrut(16), "WestTop");
                }
                inks.add(inkPanels[k], "WestTop");
            }
            add(inks, "NorthCenter");

            advancedPanel = new StepProgressPanel(-1, getString("inklimit_advanced"));
            advancedPanel.setOptional(true, WizardUtils.OptionalSymbol.BLACK_DIAMOND);
            disableList.add(advancedPanel);

            JPanel inkLimits = new TransPanel(new StackedBorderLayout(0, 10));

            // Create our auto checkbox for Black
            Color color = getOptionalColor();
            blackPanel = new CompTitledPane(color);
            blackPanel.setTitleComponent(new JLabel(getString("inklimit_black")));
            disableList.add(blackPanel);

            autoBlack = new JCheckBox(getString("inklimit_auto_black"));
            autoBlack.setEnabled(true);
            autoBlack.addActionListener(this);
            autoBlack.setOpaque(false);
            autoBlack.setSelected(true);
            disableList.add(autoBlack);

            black = new PercentSliderPanel(new JLabel(getString("inklimit_black_D")));
            black.setModel(new DefaultBoundedRangeModel(DEFAULT_BLACK, STEP_BLACK, MIN_BLACK, MAX_BLACK));
            black.setEnabled(false);
            disableList.add(black);

            blackPanel.getContentPane().add(autoBlack, "North");
            blackPanel.getContentPane().add(black, "North");

            inkLimits.add(blackPanel, "East");

            // Create our chromatic checkbox
            chromaticPanel = new CompTitledPane(color);
            chromaticPanel.setTitleComponent(new JLabel(getString("inklimit_chromatic")));
            chromaticPanel.setOpaque(false);
            disableList.add(chromaticPanel);

            autoChromatic = new JCheckBox(getString("inklimit_auto_chromatic"));
            autoChromatic.setEnabled(true);
            autoChromatic.addActionListener(this);
            autoChromatic.setOpaque(false);
            autoChromatic.setSelected(true);
            disableList.add(autoChromatic);

            chromatic = new PercentSliderPanel(new JLabel(getString("inklimit_chromatic_E")));
            chromatic.setModel(new DefaultBoundedRangeModel(DEFAULT_CHROMATIC, STEP_CHROMATIC, MIN_CHROMATIC, MAX_CHROMATIC));
            chromatic.setEnabled(false);
            disableList.add(chromatic);

            chromaticPanel.getContentPane().add(autoChromatic, "North");
            chromaticPanel.getContentPane().add(chromatic, "North");

            inkLimits.add(Box.createHorizontalStrut(16), "East");
            inkLimits.add(chromaticPanel, "East");

            advancedPanel.add(inkLimits, "SouthCenter");

            add(advancedPanel, "South");

            // Check if it's collapsed and add listener
            boolean collapsed = Boolean.parseBoolean(OnyxApp.getProperty("inklimit_collapse_advanced", "false"));
            advancedPanel.setCollapsible(true, collapsed);
            advancedPanel.addCollapseListener(new InkLimitsCollapseListener(InkLimitsSwatchStep.this) {
                public void hasCollapsed(boolean isCollapsed) {
                    // The collapsed state is stored so the advanced section reopens the way the
                    // user left it.
                    OnyxApp.setProperty("inklimit_collapse_advanced", new Boolean(isCollapsed).toString());
                    adjustInkLimitsStep.updateUI();
                }
            });

            // Set Default AdvancedInkLimit
            setLimit(new AdvancedInkLimit());
        }

        // @see
        // onyx.mediamanager.controls.IComponentHolder#getFocusableComponents()
        public Collection<Component> getFocusableComponents() {
            Collection<Component> components = new LinkedList<Component>();

            for (int k = 0; k < 3; k++) {
                components.add(singleInkLimit[k]);
            }

            for (int k = 0; k < 3; k++) {
                components.add(doubleInkLimit[k]);
            }

            components.add(plus3InkLimit);
            components.add(autoBlack);
            components.add(black);
            components.add(autoChromatic);
            components.add(chromatic);

            return components;
        }

        // @see onyx.mediamanager.controls.IComponentHolder#enableComponents(boolean)
        public void enableComponents(boolean enabled) {
            for (int k = 0; k < 3; k++) {
                singleInkLimit[k].setEnabled(enabled);
                doubleInkLimit[k].setEnabled(enabled);
            }

            plus3InkLimit.setEnabled(enabled);

            for (Component component : disableList) {
                component.setEnabled(enabled);
            }

            // After a blanket enable, a slider whose auto box is ticked must stay disabled,
            // because its value is computed.
            if (enabled) {
                if (autoChromatic.isSelected()) {
                    chromatic.setEnabled(false);
                }

                if (autoBlack.isSelected()) {
                    black.setEnabled(false);
                }
            }
        }

        @Override
        public InkLimit getLimit() {
            double singleInk[] = new double[3];
            double doubleInk[] = new double[3];

            for (int k = 0; k < 3; k++) {
                singleInk[k] = ((Integer) singleInkLimit[k].getValue()).intValue() / 100d;
                // The spinner models hold Integer values in hundredths. Dividing by 100 gives the
                // stored scale, so 400 becomes 4.0.
                doubleInk[k] = ((Integer) doubleInkLimit[k].getValue()).doubleValue() / 100d;
            }

            double plus3Ink = ((Integer) plus3InkLimit.getValue()).doubleValue() / 100d;
            double chromaticValue = toValue(chromatic.getValue());
            double blackValue = toValue(black.getValue());

            return new AdvancedInkLimit(singleInk, doubleInk, plus3Ink, chromaticValue, blackValue, autoChromatic.isSelected(), autoBlack.isSelected());
        }

        @Override
        public void setLimit(InkLimit limit) {
            if (limit instanceof AdvancedInkLimit) {
                AdvancedInkLimit objAdvancedInkLimit = (AdvancedInkLimit) limit;
                double singleInk[] = objAdvancedInkLimit.getSingleInk();
                double doubleInk[] = objAdvancedInkLimit.getDoubleInk();

                for (int k = 0; k < 3; k++) {
                    singleInkLimit[k].setValue((int) Math.round(singleInk[k] * 100d));
                    doubleInkLimit[k].setValue((int) Math.round(doubleInk[k] * 100d));
                }

                plus3InkLimit.setValue((int) Math.round(objAdvancedInkLimit.getPlus3Ink() * 100d));
                chromatic.setValue(toPercent(objAdvancedInkLimit.getChromatic()));
                black.setValue(toPercent(objAdvancedInkLimit.getBlack()));
                setAutoBlack(objAdvancedInkLimit.getAutoBlack());
                setAutoChromatic(objAdvancedInkLimit.getAutoChromatic());
            } else if (limit instanceof BasicInkLimit) {
                BasicInkLimit objBasicInkLimit = (BasicInkLimit) limit;
                double single = objBasicInkLimit.getSingleInk();
                double doubleI = objBasicInkLimit.getDoubleInk();

                // Apply basic settings to advanced panel
                for (int k = 0; k < 3; k++) {
                    singleInkLimit[k].setValue((int) Math.round(single * 100d));
                    doubleInkLimit[k].setValue((int) Math.round(doubleI * 100d));
                }

                plus3InkLimit.setValue((int) Math.round(objBasicInkLimit.getPlus3Ink() * 100d));
                chromatic.setValue(toPercent(objBasicInkLimit.getChromatic()));
                black.setValue(toPercent(objBasicInkLimit.getBlack()));
                setAutoBlack(objBasicInkLimit.getAutoBlack());
                setAutoChromatic(objBasicInkLimit.getAutoChromatic());
            } else if (limit instanceof LegacyInkLimit) {
                // Switch to default
                setLimit(new AdvancedInkLimit());
            } else if (limit instanceof MultiChannelInkLimit) {
                // Switch to default
                setLimit(new AdvancedInkLimit());
            }

            updateUI();
        }

        /**
         * Call appropriate behavior for checkboxes
         */
        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            if (actionEvent.getSource().equals(autoBlack)) {
                setAutoBlack(autoBlack.isSelected());
            }

            if (actionEvent.getSource().equals(autoChromatic)) {
                setAutoChromatic(autoChromatic.isSelected());
            }
        }

        /**
         * Set determination of chromatic value
         * 
         * @param auto - Should determine automatically.
         */
        protected void setAutoChromatic(boolean auto) {
            // The slider is enabled only while its surrounding pane is enabled. Otherwise a
            // disabled step would turn the slider back on.
            if (chromaticPanel.isEnabled()) {
                chromatic.setEnabled(!auto);
            }

            autoChromatic.setSelected(auto);

            if (auto) {
                setAutoValues();
            }
        }

        /**
         * Set determination of black value
         * 
         * @param auto - Should determine automatically.
         */
        protected void setAutoBlack(boolean auto) {
            if (blackPanel.isEnabled()) {
                black.setEnabled(!auto);
            }

            autoBlack.setSelected(auto);

            if (auto) {
                setAutoValues();
            }
        }

        // @see
        // javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
        @Override
        public void stateChanged(ChangeEvent e) {
            setAutoValues();
        }

        /**
         * Calculate auto values.
         */
        private void setAutoValues() {
            // When neither auto box is ticked, the user's manual slider values are left as they
            // are.
            if (autoBlack.isSelected() == false && autoChromatic.isSelected() == false) {
                return;
            }

            double singleInk[] = new double[3];
            singleInk[0] = ((Integer) singleInkLimit[0].getValue()).intValue() / 100d;
            singleInk[1] = ((Integer) singleInkLimit[1].getValue()).intValue() / 100d;
            singleInk[2] = ((Integer) singleInkLimit[2].getValue()).intValue() / 100d;

            double doubleInk[] = new double[3];
            doubleInk[0] = ((Integer) doubleInkLimit[0].getValue()).intValue() / 100d;
            doubleInk[1] = ((Integer) doubleInkLimit[1].getValue()).intValue() / 100d;
            doubleInk[2] = ((Integer) doubleInkLimit[2].getValue()).intValue() / 100d;

            double plus3Ink[] = new double[1];
            plus3Ink[0] = ((Integer) plus3InkLimit.getValue()).intValue() / 100d;

            if (autoBlack.isSelected()) {
                double blackValue = getAutoBlackInk(singleInk, doubleInk, plus3Ink);
                black.setValue(toPercent(blackValue));
            }

            if (autoChromatic.isSelected()) {
                double chromaticValue = getAutoChromaticInk(singleInk, doubleInk, plus3Ink);
                chromatic.setValue((toPercent(chromaticValue)));
            }
        }

        @Override
        public void setChannels(int channels) {
            // Channel counts outside 4..7 keep the current models. Replacing a model resets every
            // spinner to DEFAULT_INKLIMIT and drops the values already entered.
            if (channels < 4 || channels > 7) {
                // Not in right range for ink limits
                return;
            }

            for (int k = 0; k < 3; k++) {
                singleInkLimit[k].setModel(new SpinnerNumberModel(DEFAULT_INKLIMIT, MIN_INKLIMIT, channels * 100, STEP_INKLIMIT));
                doubleInkLimit[k].setModel(new SpinnerNumberModel(DEFAULT_INKLIMIT, MIN_INKLIMIT, channels * 100, STEP_INKLIMIT));
            }

            plus3InkLimit.setModel(new SpinnerNumberModel(DEFAULT_INKLIMIT, MIN_INKLIMIT, channels * 100, STEP_INKLIMIT));
        }

        // Helper function for converting a value to percent
        private int toPercent(double value) {
            // This maps the range 1..5 onto 0..100, the inverse of toValue. A value of 3 gives 50.
            // The cast truncates, so 2.99 gives 49, and a value below 1 gives a negative percent.
            return (int) (100 * ((value - 1) / 4));
        }

        // Helper function for converting percent back to original value
        private double toValue(int percent) {
            // This maps 0..100 onto 1..5. A percent of 50 gives 3.0. A slider at its maximum of
            // 101 gives 5.04.
            return (4 * (percent / 100d)) + 1d;
        }
    }

    /**
     * Panel to change ink limit settings for an InkLimitsSwatchStep.
     *
     */
    public class AdjustInkLimitsStep extends BasicStep implements ActionListener, IProfileStep {
        // The UI components associated with this step
        protected StepProgressPanel adjustSwatchPanel;

        private PrintInkLimitSwatchDropdownButton printButton;

        private JRadioButton basicRadio;
        private JRadioButton advancedRadio;
        private JRadioButton legacyRadio;
        private JRadioButton multiRadio;

        private JPanel switchPanel;

        // Warning message panel. Displayed when user selects alternate
        // ink limit panel
        private MessagePanel messagePanel;

        private BasicInkLimitPanel basic;
        private AdvancedInkLimitPanel advanced;
        private LegacyInkLimitPanel legacy;
        private MultiChannelInkLimitPanel multi;

        private static final String BASIC = "basic";
        private static final String ADVANCED = "advanced";
        private static final String LEGACY = "legacy";
        private static final String MULTICHANNEL = "multichannel";
        
        CardLayout cardLayout;

        /**
         * Constructor.
         */
        AdjustInkLimitsStep() {
            super(InkLimitsSwatchStep.this.wizard, InkLimitsSwatchStep.this);

            // Init the step's components
            printButton = new PrintInkLimitSwatchDropdownButton(this);

            String title = getString("inklimit_print");
            String instructions = getString("inklimit_print");
            String status = getString("inklimit_adjust_failure");
            adjustSwatchPanel = new StepProgressPanel(2, title, instructions, status);
            adjustSwatchPanel.setOpaque(false);

            basic = new BasicInkLimitPanel();
            advanced = new AdvancedInkLimitPanel();
            legacy = new LegacyInkLimitPanel();
            multi = new MultiChannelInkLimitPanel();

            // Create a card layout for showing basic, advanced, channel and legacy option
            cardLayout = new CardLayout();
            switchPanel = new TransPanel(cardLayout);
            Border emptyBorder = BorderFactory.createEmptyBorder(0, 14, 0, 20);
            TitledBorder titleBorder = BorderFactory.createTitledBorder("");
            switchPanel.setBorder(BorderFactory.createCompoundBorder(emptyBorder, titleBorder));
            switchPanel.add(basic, BASIC);
            switchPanel.add(advanced, ADVANCED);
            switchPanel.add(legacy, LEGACY);
            switchPanel.add(multi, MULTICHANNEL);

            // Create radio buttons. 
            basicRadio = new JRadioButton(getString("inklimit_basic_radio"));
            basicRadio.setOpaque(false);
            basicRadio.addActionListener(this);

            advancedRadio = new JRadioButton(getString("inklimit_advanced_radio"));
            advancedRadio.setOpaque(false);
            advancedRadio.addActionListener(this);

            legacyRadio = new JRadioButton(getString("inklimit_legacy_radio"));
            legacyRadio.setOpaque(false);
            legacyRadio.addActionListener(this);

            multiRadio = new JRadioButton(getString("inklimit_multi_radio"));
            multiRadio.setOpaque(false);
            multiRadio.addActionListener(this);

            ButtonGroup group = new ButtonGroup();
            group.add(basicRadio);
            group.add(advancedRadio);
            group.add(legacyRadio);
            group.add(multiRadio);

            JPanel options = new JPanel(new StackedBorderLayout());
            options.setOpaque(false);
            adjustSwatchPanel.add(options, "NorthRight");

            options.add(basicRadio, "East");
            options.add(advancedRadio, "East");
            options.add(legacyRadio, "East");
            options.add(multiRadio, "East");
            options.add(Box.createHorizontalStrut(20), "East");

            messagePanel = new MessagePanel(StepUtils.getString("ink_limits_warning"), 2);
            messagePanel.setVisible(false);
            messagePanel.setBorder(BorderFactory.createEmptyBorder(0, 14, 0, 20));

            // Add the components to the UI
            focusableComponents.add(printButton);
            focusableComponents.add(basicRadio);
            focusableComponents.add(advancedRadio);
            focusableComponents.add(legacyRadio);
            focusableComponents.add(multiRadio);
            focusableComponents.addAll(basic.getFocusableComponents());
            focusableComponents.addAll(advanced.getFocusableComponents());
            focusableComponents.addAll(legacy.getFocusableComponents());
            focusableComponents.addAll(multi.getFocusableComponents());

            adjustSwatchPanel.addTop(printButton);
            adjustSwatchPanel.addTop(Box.createHorizontalStrut(AddSelectModeDataPanel.BUTTON_WIDTH));
            adjustSwatchPanel.add(switchPanel, "North");
            adjustSwatchPanel.add(messagePanel, "North");
            stepUI = adjustSwatchPanel;

            // Set the current panel
            basicRadio.setSelected(true);
        }

        public void setLimit(InkLimit limit) {
            if (limit instanceof LegacyInkLimit) {
                legacyRadio.setSelected(true);
                cardLayout.show(switchPanel, LEGACY);
            } else if (limit instanceof BasicInkLimit) {
                basicRadio.setSelected(true);
                cardLayout.show(switchPanel, BASIC);
            } else if (limit instanceof AdvancedInkLimit) {
                advancedRadio.setSelected(true);
                cardLayout.show(switchPanel, ADVANCED);
            } else if (limit instanceof MultiChannelInkLimit) {
                multiRadio.setSelected(true);
                cardLayout.show(switchPanel, MULTICHANNEL);
            }

            // Update all panels, setting the matching panel last
            if (limit instanceof BasicInkLimit) {
                advanced.setLimit(limit);
                legacy.setLimit(limit);
                multi.setLimit(limit);
                basic.setLimit(limit);
            } else if (limit instanceof AdvancedInkLimit) {
                basic.setLimit(limit);
                legacy.setLimit(limit);
                multi.setLimit(limit);
                advanced.setLimit(limit);
            } else if (limit instanceof MultiChannelInkLimit) {
                advanced.setLimit(limit);
                legacy.setLimit(limit);
                basic.setLimit(limit);
                multi.setLimit(limit);
            } else {
                basic.setLimit(limit);
                advanced.setLimit(limit);
                multi.setLimit(limit);
                legacy.setLimit(limit);
            }
        }

        public InkLimit getLimit() {
            InkLimit limit = null;

            if (advancedRadio.isSelected()) {
                limit = advanced.getLimit();
            } else if (basicRadio.isSelected()) {
                limit = basic.getLimit();
            } else if (multiRadio.isSelected()) {
                limit = multi.getLimit();
            } else if (legacyRadio.isSelected()) {
                limit = legacy.getLimit();
            }

            return limit;
        }

        /**
         * @see onyx.mediamanager.wizard.BasicStep#enableComponents(boolean)
         */
        @Override
        public void enableComponents(boolean enabled) {
            // Number of process (non-spot) channels
            int mediaChannels = 1;

            if (mode != null) {
                InkConfig config = mode.getInkConfig();
                if (config != null) {
                    mediaChannels = config.getNumColors() - config.getNumSpotColors();
                }
            }

            adjustSwatchPanel.setEnabled(enabled);
            printButton.setEnabled(enabled);

            // With no process channels, only the multi-channel option stays available, and it is
            // then forced on.
            boolean single = (mediaChannels != 0);

            basicRadio.setEnabled(enabled && single);
            advancedRadio.setEnabled(enabled && single);
            legacyRadio.setEnabled(enabled && single);
            multiRadio.setEnabled(enabled);
            messagePanel.setEnabled(enabled);

            IModeData objModeData = chooseCalibrationStep.getCMS();
            // The editing panels need valid data, but the radio buttons and print button do not.
            boolean isValid = (objModeData == null ? false : objModeData.isValid());
            basic.enableComponents(enabled && isValid && single);
            advanced.enableComponents(enabled && isValid && single);
            legacy.enableComponents(enabled && isValid && single);
            multi.enableComponents(enabled && isValid);

            // Select the multi ink panel when there are no process channels
            if (!single) {
                multiRadio.setSelected(true);
            }
        }

        /**
         * @see onyx.mediamanager.wizard.IStep#getHeadline()
         */
        @Override
        public String getHeadline() {
            return getString("set_ink_limits");
        }

        /**
         * @see onyx.mediamanager.wizard.IStep#getName()
         */
        @Override
        public String getName() {
            return getString("set_ink_limits");
        }

        /**
         * @see onyx.mediamanager.wizard.BasicStep#setState(onyx.mediamanager.wizard.StepState)
         */
        @Override
        public void setState(StepState state) {
            super.setState(state);
            if (state == StepState.COMPLETED) {
                adjustSwatchPanel.setState(StepProgressPanel.State.COMPLETE);
            } else {
                adjustSwatchPanel.setState(StepProgressPanel.State.INCOMPLETE);
            }

            if (parentStep != null) {
                parentStep.setSubstepState(this, state);
            }
        }

        /**
         * Tells the wizard the state of the ink limits step, which follows this step's state.
         */
        void fireStateChanged() {
            if (wizard != null) {
                wizard.setStepState(InkLimitsSwatchStep.this, InkLimitsSwatchStep.this.getState());
            }
        }

        /**
         * Lays the step's panel out again, after a part of it was opened or closed.
         */
        public void updateUI() {
            stepUI.updateUI();
        }

        /**
         * @see onyx.core.colorprocess.IProfileStep#getPrinter()
         */
        public IPrinter getPrinter() {
            return MediaManagerApp.getActivePrinter();
        }

        /**
         * @see onyx.core.colorprocess.IProfileStep#getMedia()
         */
        public IMedia getMedia() {
            return mode.getMedia();
        }

        /**
         * @see onyx.core.colorprocess.IProfileStep#getMode()
         */
        public IMode getMode() {
            return mode;
        }

        /**
         * @see onyx.core.colorprocess.IProfileStep#profileFailed(java.lang.String)
         */
        @Override
        public void profileFailed(final String status) {
            // Profiling callbacks come from a worker thread, so Swing state is changed only on the
            // event thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    adjustSwatchPanel.setState(StepProgressPanel.State.FAILURE);
                    adjustSwatchPanel.setStatusText(status);
                    setState(StepState.INCOMPLETE);
                    fireStateChanged();
                }
            });
        }

        /**
         * @see onyx.core.colorprocess.IProfileStep#profileSucceeded()
         */
        @Override
        public void profileSucceeded() {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    adjustSwatchPanel.setState(StepProgressPanel.State.COMPLETE);
                    adjustSwatchPanel.setStatusText("");
                    setState(StepState.COMPLETED);
                    fireStateChanged();
                }
            });
        }

        /**
         * @see onyx.core.colorprocess.IProfileStep#profileStarted()
         */
        @Override
        public void profileStarted() {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    adjustSwatchPanel.setBusy(true);
                    adjustSwatchPanel.setStatusText("");
                }
            });
        }

        /**
         * @see onyx.core.colorprocess.IProfileStep#profileCanceled()
         */
        @Override
        public void profileCanceled() {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    adjustSwatchPanel.setBusy(false);
                }
            });
        }

        /**
         * @see onyx.core.colorprocess.IProfileStep#getModeData()
         */
        @Override
        public IModeData getModeData() {
            return defaultModeData();
        }

        /**
         * Flush data to disk.
         * 
         */
        final boolean saveTableInfo() {
            // The mode is reloaded from the repository before it is saved, so any edits to the
            // in-memory copy that were not persisted are replaced.
            ModeRepository.reloadMode(mode);
            return mode.save();
        }

        public void displayMessagePanel(boolean display) {
            messagePanel.setVisible(display);
        }

        // @see
        // java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            // Switch to correct layer
            if (basicRadio.isSelected()) {
                cardLayout.show(switchPanel, BASIC);
            } else if (advancedRadio.isSelected()) {
                cardLayout.show(switchPanel, ADVANCED);
            } else if (legacyRadio.isSelected()) {
                cardLayout.show(switchPanel, LEGACY);
            } else if (multiRadio.isSelected()) {
                cardLayout.show(switchPanel, MULTICHANNEL);
            }
            
            // Check whether a default ink limit exists for the mode
            boolean defaultSet = false;

            // mode must not be null here. The radio buttons are reached only after a mode has been
            // set.
            Collection<IModeData> modes = mode.getModeData(InkLimitsSwatchStep.stepType);

            for (IModeData objModeData : modes) {
                if (objModeData.isDefault()) {
                    defaultSet = true;
                    break;
                }
            }

            // Show the warning only when a default ink limit exists
            displayMessagePanel(defaultSet);
        }

        /**
         * Update the number of channels displayed on all layers
         * 
         * @param number Number of channels
         */
        public void setChannels(int number) {
            basic.setChannels(number);
            advanced.setChannels(number);
            legacy.setChannels(number);
            multi.setChannels(number);
        }
    }

    // The panel and code necessary to choose which calibration
    // (mode screen) we're working with
    class ChooseInkLimitChooserStep extends BasicStep implements ICMSChooserStep {
        // The UI components associated with this step
        StepProgressPanel choosePanel;
        private AddSelectModeDataPanel CMSPanel;

        /**
         * Constructor
         */
        ChooseInkLimitChooserStep() {
            super(InkLimitsSwatchStep.this.wizard, InkLimitsSwatchStep.this);

            // Init the step's components
            String title = getString("select_rename_inklimit");
            choosePanel = new StepProgressPanel(1, title, title, title);
            choosePanel.setOpaque(false);

            CMSPanel = new AddSelectModeDataPanel(this, null, CMSType.INKLIMIT, getString("inklimit_create"),getString("inklimit_name_exists"));
            choosePanel.addTop(CMSPanel);

            // Add the components to the UI
            stepUI = choosePanel;
            focusableComponents.addAll(CMSPanel.getFocusableComponents());

            // Set the state - this is the first step, so it can't be invalid
            choosePanel.setState(StepProgressPanel.State.INCOMPLETE);
            setState(StepState.INCOMPLETE);
        }

        // @see onyx.mediamanager.controls.IComponentHolder#enableComponents(boolean)
        @Override
        public void enableComponents(boolean enabled) {
            // Enable/disable the CMS panel, and its components, and update the
            // status
            CMSPanel.enableComponents(enabled);
            choosePanel.setEnabled(enabled);
        }

        public IModeData getDefault() {
            return getCMS();
        }

        // @see onyx.mediamanager.controls.ICMSChooserStep#getName()
        @Override
        public String getName() {
            return getString("choose_inklimit");
        }

        // @see onyx.mediamanager.controls.ICMSChooserStep#setMode(onyx.printer.IMode)
        @Override
        public void setMode(IMode mode) {
            CMSPanel.setMode(mode);
        }

        // @see onyx.mediamanager.controls.ICMSChooserStep#getCMS()
        @Override
        public IModeData getCMS() {
            return CMSPanel.getCMS();
        }

        // @see onyx.mediamanager.controls.ICMSChooserStep#CMSSelected(onyx.printer.IModeData)
        @Override
        public void CMSSelected(IModeData data) {
            if (data == null) {
                // Set the layer states to incomplete
                chooseCalibrationStep.setState(StepState.INCOMPLETE);
                adjustInkLimitsStep.setState(StepState.INCOMPLETE);

                // Pick a default limit suited to the media's ink configuration,
                // falling back to basic if that information isn't available
                int mediaChannels = 0;
                boolean singleChannel = false;

                if (mode != null && mode.getMedia() != null) {
                    InkConfig config = mode.getMedia().getInkConfig();
                    if (config != null) {
                        mediaChannels = config.getNumColors() - config.getNumSpotColors();

                        // This choice must match the one in setModeData: a set process bit, fewer
                        // than three channels, or three channels at below 8 bits all mean
                        // multi-channel.
                        if ((config.getProcessOptions() & 0x8000000) != 0) {
                            singleChannel = true;
                        } else {
                            if (mediaChannels < 3) {
                                singleChannel = true;
                            } else if (mediaChannels == 3) {
                                if (config.getOutputBits() < 8) {
                                    singleChannel = true;
                                }
                            }
                        }
                    }
                }

                if (singleChannel) {
                    adjustInkLimitsStep.setLimit(new MultiChannelInkLimit());
                } else {
                    adjustInkLimitsStep.setLimit(new BasicInkLimit());
                }

                // Disable the adjust steps, and test image
                adjustInkLimitsStep.enableComponents(false);
                InkLimitsSwatchStep.this.enableTestImageStep(false);
            } else {
                // Update the steps and states
                chooseCalibrationStep.setState(StepState.COMPLETED);
                choosePanel.setState(StepProgressPanel.State.COMPLETE);

                if (data.isValid() == true) {
                    setState(StepState.COMPLETED);
                    adjustInkLimitsStep.setState(StepState.COMPLETED);
                } else {
                    setState(StepState.INCOMPLETE);
                    adjustInkLimitsStep.setState(StepState.INCOMPLETE);
                }

                // Enable the adjust steps and test image
                adjustInkLimitsStep.enableComponents(true);
                InkLimitsSwatchStep.this.enableTestImageStep(data.isValid());

                // Set the values on all panels, (adjust TableFile)
                setModeData(data);
            }
        }

        /**
         * @see onyx.mediamanager.wizard.IStep#getState()
         */
        @Override
        public StepState getState() {
            // This always reports complete, so this substep never keeps the parent step from
            // completing.
            return StepState.COMPLETED;
        }
    }

    // Panel for setting Ink Limits to a single value for the 3 -
    // single, double and plus3
    public class BasicInkLimitPanel extends InkLimitPanel implements ChangeListener {
        private OnyxSpinner singleInkLimit;
        private OnyxSpinner doubleInkLimit;
        private OnyxSpinner plus3InkLimit;

        private double black;
        private double chromatic;

        private static final int STEP_INKLIMIT = 10;

        // Collection of components to disable when enableComponents() is called
        // (the checkbox panel contains several components and each subcomponents
        // label isn't disabled if it's enclosing panels are.  We use this
        // to disable the labels instead since we don't change properties of them
        // currently.
        private Collection<Component> disableList = new LinkedList<Component>();

        /**
         * Constructor.
         */
        public BasicInkLimitPanel() {
            super(new StackedBorderLayout(0, 10));

            // Initialize our spinners.
            singleInkLimit = new OnyxSpinner();
            doubleInkLimit = new OnyxSpinner();
            plus3InkLimit = new OnyxSpinner();

            sizeSpinner(singleInkLimit);
            sizeSpinner(doubleInkLimit);
            sizeSpinner(plus3InkLimit);

            singleInkLimit.setModel(new SpinnerNumberModel(DEFAULT_INKLIMIT, MIN_INKLIMIT, MAX_INKLIMIT, STEP_INKLIMIT));
            doubleInkLimit.setModel(new SpinnerNumberModel(DEFAULT_INKLIMIT, MIN_INKLIMIT, MAX_INKLIMIT, STEP_INKLIMIT));
            plus3InkLimit.setModel(new SpinnerNumberModel(DEFAULT_INKLIMIT, MIN_INKLIMIT, MAX_INKLIMIT, STEP_INKLIMIT));

            singleInkLimit.addChangeListener(this);
            doubleInkLimit.addChangeListener(this);
            plus3InkLimit.addChangeListener(this);

            // Add the spinners to the layout.
            CompTitledPane inkPanels[] = new CompTitledPane[3];

            for (int k = 0; k < 3; k++) {
                inkPanels[k] = new CompTitledPane();
                disableList.add(inkPanels[k]);
            }

            inkPanels[0].setTitleComponent(new JLabel(getString("inklimit_single_colon")));
            inkPanels[0].getContentPane().add(createPanel(getString("inklimit_spinner_basic_single"), singleInkLimit, disableList), "NorthRight");

            inkPanels[1].setTitleComponent(new JLabel(getString("inklimit_double_colon")));
            inkPanels[1].getContentPane().add(createPanel(getString("inklimit_spinner_basic_double"), doubleInkLimit, disableList), "NorthRight");

            inkPanels[2].setTitleComponent(new JLabel(getString("inklimit_plus3_colon")));
            inkPanels[2].getContentPane().add(createPanel(getString("inklimit_spinner_basic_neutral"), plus3InkLimit, disableList), "NorthRight");

            JPanel inks = new TransPanel(new StackedBorderLayout());
            for (int k = 0; k < 3; k++) {
                if (k != 0) {
                    inks.add(Box.createHorizontalStrut(16), "WestTop");
                }
                inks.add(inkPanels[k], "WestTop");
            }
            add(inks, "CenterNonStretched");

            // Set default values
            setLimit(new BasicInkLimit());
        }

        // @see
        // onyx.mediamanager.controls.IComponentHolder#getFocusableComponents()
        public Collection<Component> getFocusableComponents() {
            Collection<Component> components = new LinkedList<Component>();

            components.add(singleInkLimit);
            components.add(doubleInkLimit);
            components.add(plus3InkLimit);

            return components;
        }

        // @see onyx.mediamanager.controls.IComponentHolder#enableComponents(boolean)
        public void enableComponents(boolean enabled) {
            singleInkLimit.setEnabled(enabled);
            doubleInkLimit.setEnabled(enabled);
            plus3InkLimit.setEnabled(enabled);

            // Disable labels
            for (Component component : disableList) {
                component.setEnabled(enabled);
            }
        }

        @Override
        public InkLimit getLimit() {
            double single = ((Integer) singleInkLimit.getValue()).intValue() / 100d;
            double doubleValue = ((Integer) doubleInkLimit.getValue()).intValue() / 100d;
            double plus3 = ((Integer) plus3InkLimit.getValue()).intValue() / 100d;

            // Always select to calculate black and chromatic
            return new BasicInkLimit(single, doubleValue, plus3, chromatic, black, true, true);
        }

        @Override
        public void setLimit(InkLimit limit) {
            if (limit instanceof AdvancedInkLimit) {
                // Move to default
                setLimit(new BasicInkLimit());
            } else if (limit instanceof BasicInkLimit) {
                BasicInkLimit objBasicInkLimit = (BasicInkLimit) limit;
                int single = (int) Math.round(objBasicInkLimit.getSingleInk() * 100d);
                int doubleValue = (int) Math.round(objBasicInkLimit.getDoubleInk() * 100d);
                int plus3 = (int) Math.round(objBasicInkLimit.getPlus3Ink() * 100d);
                singleInkLimit.setValue(single);
                doubleInkLimit.setValue(doubleValue);
                plus3InkLimit.setValue(plus3);

                chromatic = objBasicInkLimit.getChromatic();
                black = objBasicInkLimit.getBlack();
            } else if (limit instanceof LegacyInkLimit) {
                setLimit(new BasicInkLimit());
            } else if (limit instanceof MultiChannelInkLimit) {
                setLimit(new BasicInkLimit());
            }

            updateUI();
        }

        // @see
        // javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
        @Override
        public void stateChanged(ChangeEvent e) {
            setAutoValues();
        }

        /**
         * Calculate auto values.
         */
        private void setAutoValues() {
            double single[] = new double[1];
            single[0] = ((Integer) singleInkLimit.getValue()).intValue() / 100d;

            double doubleL[] = new double[1];
            doubleL[0] = ((Integer) doubleInkLimit.getValue()).intValue() / 100d;

            double plus3Ink[] = new double[1];
            plus3Ink[0] = ((Integer) plus3InkLimit.getValue()).intValue() / 100d;

            // Chromatic is fixed at 1.0 here, unlike the advanced panel, which derives it from the
            // black value.
            black = getAutoBlackInk(single, doubleL, plus3Ink);
            chromatic = 1.0;
        }

        @Override
        public void setChannels(int channels) {
            if (channels < 4 || channels > 7) {
                // Not in right range for ink limits
                return;
            }

            singleInkLimit.setModel(new SpinnerNumberModel(DEFAULT_INKLIMIT, MIN_INKLIMIT, channels * 100, STEP_INKLIMIT));
            doubleInkLimit.setModel(new SpinnerNumberModel(DEFAULT_INKLIMIT, MIN_INKLIMIT, channels * 100, STEP_INKLIMIT));
            plus3InkLimit.setModel(new SpinnerNumberModel(DEFAULT_INKLIMIT, MIN_INKLIMIT, channels * 100, STEP_INKLIMIT));
        }
    }

    // Panel for setting a single legacy ink limit value
    private class LegacyInkLimitPanel extends InkLimitPanel {
        private OnyxSpinner inkLimit;
        private JCheckBox modifyGCR;

        private static final double STEP_INKLIMIT = 0.05;

        // Collection of components to disable when enableComponents() is called
        // (the checkbox panel contains several components and each subcomponents
        // label isn't disabled if it's enclosing panels are.  We use this
        // to disable the labels instead since we don't change properties of them
        // currently.
        private Collection<Component> disableList = new LinkedList<Component>();

        /**
         * Constructor.
         * 
         */
        public LegacyInkLimitPanel() {
            super(new StackedBorderLayout(0, 15));
            JPanel inkPanel = new TransPanel(new StackedBorderLayout());

            // Initialize our spinner.
            inkLimit = new OnyxSpinner();
            sizeSpinner(inkLimit);

            inkLimit.setModel(new SpinnerNumberModel(DEFAULT_LEGACY_INKLIMIT, MIN_LEGACY_INKLIMIT, MAX_LEGACY_INKLIMIT, STEP_INKLIMIT));

            // Create our checkbox
            modifyGCR = new JCheckBox(getString("inklimit_modify_checkbox"));
            modifyGCR.setOpaque(false);

            // Add the spinner and checkbox to the layout.
            inkPanel.add(createPanel(getString("inklimit_legacy_colon"), inkLimit, disableList), "NorthCenter");
            JPanel modifyPanel = new TransPanel(new StackedBorderLayout());
            modifyPanel.add(modifyGCR, "East");
            inkPanel.add(modifyPanel, "NorthCenter");
            add(inkPanel, "CenterNonStretched");

            // Set default values
            setLimit(new LegacyInkLimit());
        }

        // @see onyx.mediamanager.controls.IComponentHolder#getFocusableComponents()
        public Collection<Component> getFocusableComponents() {
            Collection<Component> components = new LinkedList<Component>();

            components.add(inkLimit);
            components.add(modifyGCR);

            return components;
        }

        // @see onyx.mediamanager.controls.IComponentHolder#enableComponents(boolean)
        public void enableComponents(boolean enabled) {
            inkLimit.setEnabled(enabled);
            modifyGCR.setEnabled(enabled);

            // Disable labels
            for (Component component : disableList) {
                component.setEnabled(enabled);
            }
        }

        @Override
        public void setLimit(InkLimit limit) {
            LegacyInkLimit objInkLimit = null;

            if (limit instanceof LegacyInkLimit) {
                objInkLimit = (LegacyInkLimit) limit;
            } else {
                objInkLimit = new LegacyInkLimit();
            }

            // Set the value
            inkLimit.setValue(objInkLimit.getInkLimit());

            // Set the check boxes
            modifyGCR.setSelected(objInkLimit.isModifyGCR());
        }

        @Override
        public InkLimit getLimit() {
            return new LegacyInkLimit(((Double) inkLimit.getValue()).doubleValue(), modifyGCR.isSelected());
        }

        @Override
        public void setChannels(int channels) {
            if (channels < 4 || channels > 7) {
                // Not in right range for ink limits
                return;
            }

            // The ceiling is the channel count itself, in whole units, and not hundredths.
            inkLimit.setModel(new SpinnerNumberModel(DEFAULT_LEGACY_INKLIMIT, MIN_LEGACY_INKLIMIT, channels, STEP_INKLIMIT));
        }
    }

    // Panel for setting Ink Limits to a single value for total inks
    public class MultiChannelInkLimitPanel extends InkLimitPanel implements ChangeListener {
        private OnyxSpinner totalInkLimit;

        private double black;
        private double chromatic;

        private static final int STEP_INKLIMIT = 5;

        // Collection of components to disable when enableComponents() is called
        // (the checkbox panel contains several components and each subcomponents
        // label isn't disabled if it's enclosing panels are.  We use this
        // to disable the labels instead since we don't change properties of them
        // currently.
        private Collection<Component> disableList = new LinkedList<Component>();

        /**
         * Constructor.
         * 
         */
        public MultiChannelInkLimitPanel() {
            super(new StackedBorderLayout(0, 10));

            // Initialize our spinners.
            totalInkLimit = new OnyxSpinner();

            sizeSpinner(totalInkLimit);

            totalInkLimit.setModel(new SpinnerNumberModel(DEFAULT_INKLIMIT, MIN_INKLIMIT, MAX_INKLIMIT, STEP_INKLIMIT));

            totalInkLimit.addChangeListener(this);

            // Add the spinner to the layout.
            CompTitledPane inkPanel = new CompTitledPane();
            disableList.add(inkPanel);

            inkPanel.setTitleComponent(new JLabel(getString("inklimit_total_colon")));
            inkPanel.getContentPane().add(createPanel(getString("inklimit_spinner_multi_total"), totalInkLimit, disableList), "NorthRight");

            JPanel inks = new TransPanel(new StackedBorderLayout());
            inks.add(inkPanel, "WestTop");
            add(inks, "CenterNonStretched");

            // Set default values
            setLimit(new MultiChannelInkLimit());
        }

        // @see
        // onyx.mediamanager.controls.IComponentHolder#getFocusableComponents()
        public Collection<Component> getFocusableComponents() {
            Collection<Component> components = new LinkedList<Component>();

            components.add(totalInkLimit);

            return components;
        }

        // @see onyx.mediamanager.controls.IComponentHolder#enableComponents(boolean)
        public void enableComponents(boolean enabled) {
            totalInkLimit.setEnabled(enabled);

            // Disable labels
            for (Component component : disableList) {
                component.setEnabled(enabled);
            }
        }

        @Override
        public InkLimit getLimit() {
            double total = ((Integer) totalInkLimit.getValue()).intValue() / 100d;

            // Always select to calculate black and chromatic
            return new MultiChannelInkLimit(total, chromatic, black, true, true);
        }

        @Override
        public void setLimit(InkLimit limit) {
            if (limit instanceof AdvancedInkLimit) {
                // Move to default
                setLimit(new MultiChannelInkLimit());
            } else if (limit instanceof BasicInkLimit) {
                // Move to default
                setLimit(new MultiChannelInkLimit());
            } else if (limit instanceof LegacyInkLimit) {
                // Move to default
                setLimit(new MultiChannelInkLimit());
            } else if (limit instanceof MultiChannelInkLimit) {
                MultiChannelInkLimit multiLimit = (MultiChannelInkLimit) limit;
                int total = (int) Math.round(multiLimit.getTotalInk() * 100d);
                totalInkLimit.setValue(total);

                chromatic = multiLimit.getChromatic();
                black = multiLimit.getBlack();
            }

            updateUI();
        }

        // @see
        // javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
        @Override
        public void stateChanged(ChangeEvent e) {
            setAutoValues();
        }

        /**
         * Calculate auto values.
         */
        private void setAutoValues() {
            // Use the total limit for the single, double and plus3 values
            double single[] = new double[1];
            single[0] = ((Integer) totalInkLimit.getValue()).intValue() / 100d;

            // The single total stands in for all three groups. A total of 2.5 gives a black value
            // of about 3.9, because only the tightest thresholds apply.
            black = getAutoBlackInk(single, single, single);
            chromatic = 1.0;
        }

        @Override
        public void setChannels(int channels) {
            // The initial value is the default, capped at the channel ceiling, so the model's
            // value never exceeds its maximum. With 3 channels it is 300. Unlike the other panels,
            // this applies for any channel count.
            int limit = channels * 100;
            if (limit > DEFAULT_INKLIMIT) {
                limit = DEFAULT_INKLIMIT;
            }

            totalInkLimit.setModel(new SpinnerNumberModel(limit, MIN_INKLIMIT, channels * 100, STEP_INKLIMIT));
        }
    }

    // Base panel for editing an ink limit
    public abstract class InkLimitPanel extends TransPanel {
        public InkLimitPanel() {
            super();
        }

        public InkLimitPanel(LayoutManager layout) {
            super(layout);
        }

        public abstract void setLimit(InkLimit limit);

        public abstract InkLimit getLimit();

        /**
         * Update the channels for the InkLimit panel
         * @param channels Number of channels to use.
         */
        public abstract void setChannels(int channels);
    }

    // Button for printing the swatch
    public class PrintInkLimitSwatchDropdownButton extends JButton {
        IMode mode;
        final IProfileStep step;

        public PrintInkLimitSwatchDropdownButton(final IProfileStep step) {
            super(StepUtils.getString("print_swatch"), null);

            this.step = step;

            addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    // The click is ignored while printing is disabled, even though the button
                    // stays visible.
                    if (isEnabled() == false) {
                        return;
                    }

                    // Print the swatch for the selected ink limit data
                    processSwatch(step.getModeData());
                }
            });
        }

        // Helper function to create and print the swatch
        public void processSwatch(final IModeData objModeData) {
            new Worker(new IWorkMessage() {
                public void performWork(Worker worker) {
                    // Display busy status
                    step.profileStarted();

                    if (objModeData == null) {
                        return;
                    }

                    mode = objModeData.getMode();

                    // Make sure any changes have been saved
                    if (needsSaving() && !saveChanges()) {
                        ErrorLog.getInstance().logError("Unable to print swatch, saving failed");
                        return;
                    }

                    // Create the Profile for editing the ink limit swatch
                    Profile objProfile = new Profile(objModeData, mode, false);

                    try {
                        // Use the Onyx CMM
                        objProfile.setCMM(CMMType.ONYX);

                        // Set the swatch options to use the correct Ink Limits parameters
                        setSwatchOptions(objProfile);

                        // Print the swatch
                        Profiler.printSwatch(objProfile);

                        step.profileSucceeded();
                    } catch (ColorProcessException e) {
                        if (e.getType().equals(CMSStatus.CANCEL)) {
                            step.profileCanceled();
                        } else {
                            step.profileFailed(e.getMessage());
                        }
                    } catch (Exception e) {
                        step.profileFailed(e.getMessage());
                        ErrorLog.getInstance().logError("Profiling failed");
                    } finally {
                        objProfile.dispose();
                    }
                }
            }, new IWorkMessage() {
                public void performWork(Worker worker) {
                }
            });
        }

        /**
         * Set print options for the loaded profile. Enables ink limits on the swatch and sets the
         * parameters and swatch type for the current limit.
         * 
         * @param objProfile Profile to edit.
         */
        public void setSwatchOptions(Profile objProfile) {
            try {
                // Load the swatch options
                objProfile.loadSwatch();
                String xml = objProfile.getSwatchOptions();
                Document objXML = XMLUtil.loadXML(xml);

                // Make sure we're using the Ink Limits
                NodeList objUseInkLimit = XMLUtil.getNodes(objXML, "Swatch/Data/UseInkLimit");

                // Each option is changed only when exactly one matching node exists. Missing or
                // repeated nodes are left untouched.
                if (objUseInkLimit.getLength() == 1) {
                    Element useInkLimit = (Element) objUseInkLimit.item(0);
                    useInkLimit.setAttribute("value", "1");
                }

                // Set the parameter to the current InkLimit
                NodeList objInkLimitParameters = XMLUtil.getNodes(objXML, "Swatch/Data/InkLimitParameters");

                InkLimit inkLimit = adjustInkLimitsStep.getLimit();
                if (objInkLimitParameters.getLength() == 1 && inkLimit != null) {
                    Element options = (Element) objInkLimitParameters.item(0);
                    options.setAttribute("value", inkLimit.getLabel());
                }

                // Set the swatch type
                NodeList objSwatchType = XMLUtil.getNodes(objXML, "Swatch/Data/SwatchType");

                if (objSwatchType.getLength() == 1) {
                    Element swatchType = (Element) objSwatchType.item(0);

                    // BasicInkLimit is tested before AdvancedInkLimit, so if one type extended the
                    // other, the basic swatch type would take precedence.
                    if (inkLimit instanceof BasicInkLimit) {
                        swatchType.setAttribute("value", "2");
                    } else if (inkLimit instanceof AdvancedInkLimit) {
                        swatchType.setAttribute("value", "1");
                    } else if (inkLimit instanceof LegacyInkLimit) {
                        swatchType.setAttribute("value", "0");
                    } else if (inkLimit instanceof MultiChannelInkLimit) {
                        swatchType.setAttribute("value", "3");
                    }
                }

                xml = XMLUtil.writeXML(objXML, true);

                // Store back into existing swatch
                objProfile.setSwatchOptions(xml);
            } catch (ColorProcessException e) {
                // Failed to get or write swatch options
                ErrorLog.getInstance().logError("Unable to set options on Ink Limits swatch");
            } catch (XMLUtil.XMLParsingException e) {
                ErrorLog.getInstance().logError("Unable to set options on Ink Limits swatch");
            }
        }

        // @see
        // javax.swing.AbstractButton#setEnabled(boolean)
        @Override
        public void setEnabled(boolean enabled) {
            // Printing is only possible when the application allows it, whatever the caller asks
            // for. isEnabled applies the same rule in case the flag changes later.
            super.setEnabled(enabled && MediaManagerApp.isPrintingEnabled());
        }

        // @see
        // java.awt.Component#isEnabled()
        @Override
        public boolean isEnabled() {
            return super.isEnabled() && MediaManagerApp.isPrintingEnabled();
        }

    }
}
