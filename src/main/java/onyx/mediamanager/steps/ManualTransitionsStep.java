/*
 * A wizard step, kept as one shared instance, that lets the user tune variable-dot drop adjust
 * values in two substeps: PrintSwatchStep prints a row of swatches at fixed offsets, and
 * SetValuesStep sets one value per channel and prints a check swatch. Mode changes arrive through
 * the mode listener and only mark the step for reset; prepareForDisplay then loads the mode's drop
 * adjusts into originalLevels and hands the mode to both substeps. Each print's images are built
 * on the calling thread and then run as a PrintGeneratedTask on a single-thread executor. That
 * task reports back through setPrintStatus, printCompleted and finishPrint, and it restores
 * originalLevels when it ends. The substeps write the chosen values into newLevels, which
 * saveChanges stores on the mode.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.color.ColorSpace;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.media.jai.PlanarImage;
import javax.swing.BorderFactory;
import javax.swing.JPanel;

import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.color.swatch.InkLimitsSwatchImage;
import onyx.framework.color.swatch.PatchSize;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.repository.NamedNode;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.mediamanager.controls.StatusDisplayPanel;
import onyx.mediamanager.controls.StatusDisplayPanel.DisplayStatus;
import onyx.mediamanager.helptopics.ChooseTransitionsSwatchTopic;
import onyx.mediamanager.helptopics.MeasurementToolTopic;
import onyx.mediamanager.helptopics.PrintTransitionsSwatchTopic;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.updates.PageSizeUpdateListener;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.ColorInfo;
import onyx.printer.DropAdjust;
import onyx.printer.IMode;
import onyx.printer.InkConfig;
import onyx.printer.PageSize;
import onyx.printer.VarDotCurve;
import onyx.printer.VarDotCurves;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.concurrent.ExecutionException;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import onyx.framework.utils.DefaultParser;
import onyx.mediamanager.controls.PrintImageDropdownButton;
import onyx.mediamanager.controls.PrintImageDropdownButton.PrintImageUser;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.controls.StepProgressPanel.State;
import onyx.mediamanager.process.ImageProducer;
import onyx.mediamanager.process.PrintOptions;
import onyx.mediamanager.process.PrintSettings;
import onyx.mediamanager.wizard.ITopic;

public class ManualTransitionsStep extends BasicStep
                                   implements IModeUpdateListener,
                                              PageSizeUpdateListener
{
    /**
     * The mode last received from processModeChange; the substeps see it only once
     * prepareForDisplay finds reset set and calls setMode.
     */
    IMode mode;
    PageSize pageSize;
    /**
     * The mode's drop adjusts as read by setMode. A non-empty list marks both substeps as already
     * done, and every print task writes this list back to the mode when it ends.
     */
    Vector<DropAdjust> originalLevels;
    /**
     * The values the user chose, rebuilt by SetValuesStep from its spinners; saveChanges writes
     * them to the mode only when they differ from what the mode already holds.
     */
    Vector<DropAdjust> newLevels;

    private JPanel statusArea;
    private StatusDisplayPanel statusPanel;

    PrintSwatchStep printSwatchStep;
    SetValuesStep setValuesStep;

    private static ManualTransitionsStep instance = null;

    /**
     * Colour space for the generated swatch images, taken in setMode from the media's colour info
     * or, when that is null, from the ink config; it is null while no mode is set.
     */
    private ColorSpace colorSpace;

    /**
     * Set by processModeChange and cleared by prepareForDisplay after it calls setMode, so a mode
     * change is applied only when the step is next shown.
     */
    private boolean reset = false;

    /**
     * Whether each substep's swatch print last finished with COMPLETED. printCompleted clears the
     * flag after a failed or cancelled print, and a non-empty originalLevels sets both flags.
     */
    boolean stepOnePrinted = false;
    boolean stepTwoPrinted = false;
    boolean loadedFromDisk;  // set by loadStepStatus; suppresses the parent state refresh in the substeps' checkbox handlers
    boolean needsSaving;  // set when the drop adjust values change, reported by needsSaving()

    /**
     * Future of the running print task; cancelPrint reads it and the task sets it back to null
     * when it ends.
     */
    Future<?> printFuture;
    /**
     * One worker thread, so print tasks from either substep run one at a time in the order they
     * were submitted.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    
    /**
     * Bit mask tested against the ink config's var dot options in isEnabled.
     */
    private static int NEW_VARDOT_CANNELS = 4;

    /**
     * Returns the one shared step. The first call builds it and its UI; later calls keep the
     * existing UI and state and only point the step at the given wizard.
     */
    public static ManualTransitionsStep getInstance(IWizard wizard)
    {
        if(instance == null)
        {
            instance = new ManualTransitionsStep(wizard);
            instance.initUI();
        }
        else
        {
            instance.wizard = wizard;
        }

        return instance;
    }

    /**
     * Private so that getInstance is the only way to create the step. The level vectors start
     * empty and the step registers with ModeUpdateManager so that processModeChange receives mode
     * changes.
     */
    private ManualTransitionsStep(IWizard wizard)
    {
        super(wizard, null);

        originalLevels = new Vector<DropAdjust>();
        newLevels = new Vector<DropAdjust>();

        // we need updates for when the mode changes
        ModeUpdateManager.addListener(this);
    }

    /**
     * Rebuilds the panel, both substeps and the help topics from scratch. Topics, focusable
     * components and steps are cleared first, so a second call, as processModeChange makes on a
     * null mode, adds no duplicates. The new substeps start with printing enabled and value
     * setting disabled.
     */
    private void initUI()
    {
        topics.clear();
        focusableComponents.clear();

        stepUI = new TransPanel(new StackedBorderLayout(5, 5));
        stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));

        // Fresh vectors here drop any levels left over from an earlier mode when the UI is
        // rebuilt.
        originalLevels = new Vector<DropAdjust>();
        newLevels = new Vector<DropAdjust>();

        printSwatchStep = new PrintSwatchStep(this);
        printSwatchStep.enableComponents(true);
        // Value setting stays disabled until the swatch step completes or setMode finds existing
        // levels.
        setValuesStep = new SetValuesStep(this);
        setValuesStep.enableComponents(false);

        steps.clear();
        steps.add(printSwatchStep);
        steps.add(setValuesStep);

        // Each substep's panel is stacked at the top in the order added, and its focusable
        // components are collected into this step's list.
        for(IStep step: steps)
        {
            focusableComponents.addAll(step.getFocusableComponents());
            stepUI.add(step.getUI(), BorderLayout.NORTH);
        }

        statusArea = new JPanel(new StackedBorderLayout());
        // Cancel on the status panel goes to cancelPrint, which interrupts the running print task.
        statusPanel = new StatusDisplayPanel(new StatusDisplayPanel.StatusDisplayPanelListener()
        {
            @Override
            public void cancel()
            {
                cancelPrint();
            }
        });
        statusPanel.setStatus(DisplayStatus.EMPTY);
        statusArea.add(statusPanel, BorderLayout.CENTER);

        stepUI.add(statusArea, BorderLayout.SOUTH);
        // add test image step UI
        stepUI.add(this.createTestImageStep(true, true), BorderLayout.SOUTH);
        this.enableTestImageStep(true);

        topics.add(new PrintTransitionsSwatchTopic());
        topics.add(new MeasurementToolTopic());
        topics.add(new ChooseTransitionsSwatchTopic());
    }

    /**
     * True only when the curve's low vector equals both its mid and its high vector, compared
     * element by element under Vector.equals.
     */
    private static boolean curvesAreSame(VarDotCurve curve)
    {
        Vector low = curve.getLow();
        Vector mid = curve.getMid();
        Vector high = curve.getHigh();

        boolean retVal = (low.equals(mid) && low.equals(high));

        return retVal;
    }

    /**
     * With no mode this defers to the base class. With a mode it returns false when there are no
     * ink restrictions, when the newer var dot option bit is set, when the config is not var dot,
     * or when every curve has identical levels. A null ink config or null curves fall through to
     * true. The identical-curves case also clears and saves the mode's drop adjusts, so calling
     * this method can change the mode.
     */
    public boolean isEnabled()
    {
        if(mode != null)
        {
            // without ink restrictions this step does not apply
            if(mode.getInkRestrictions().size() == 0) return false;

            InkConfig config = mode.getInkConfig();

            // skip modes using the newer var dot channel option
            if(config != null && (config.getVarDotOpts() & NEW_VARDOT_CANNELS) != 0) return false;

            if(config != null)
            {
                if(!config.isVarDot())
                {
                    return false;
                }

                VarDotCurves curves = config.getVarDotCurves();

                if(curves != null)
                {
                    VarDotCurve first = curves.getFirstCurve();
                    VarDotCurve next = curves.getNextCurve();
                    VarDotCurve single = curves.getSingleCurve();

                    boolean retVal = true;

                    // All three curves must be flat for the step to drop out; a single curve with
                    // differing levels keeps it enabled.
                    if(curvesAreSame(first) &&
                       curvesAreSame(next) &&
                       curvesAreSame(single))
                    {
                        retVal = false;
                    }

                    if(retVal == false)
                    {
                        // The mode keeps no drop adjusts from this step once the step no longer
                        // applies to it.
                        mode.setDropAdjusts(new Vector<DropAdjust>());

                        mode.save();
                    }

                    return retVal;
                }
            }
        }
        else
        {
            return super.isEnabled();
        }

        // if we made it this far, we are good
        return true;
    }

    /**
     * Pushes one progress update to the status panel; PrintGeneratedTask calls it from the
     * executor thread. currPrint is 1-based, the task passes progress 0 at the start and 1 when
     * done, and it passes -1 for time remaining when there is no estimate. The message is applied
     * only with ERROR status.
     */
    final void setPrintStatus(int currPrint, int numPrints, float progress, DisplayStatus status, String message, int totalTimeRemaining)
    {
        statusPanel.setNumberOfJobs(numPrints);
        statusPanel.setCurrentJobNumber(currPrint);
        statusPanel.setJobPercentageCompleted(progress);
        statusPanel.setTotalTimeRemaining(totalTimeRemaining);
        statusPanel.setStatus(status);

        if(status.equals(DisplayStatus.ERROR))
        {
            statusPanel.setMessage(message);
        }
    }

    /**
     * Records a substep's print result: stepPrinting 1 is the swatch step, 2 is the value step,
     * and any other number is ignored. The printed flag becomes true only for COMPLETED, so a
     * FAILED or INCOMPLETE result clears an earlier success.
     */
    final void printCompleted(int stepPrinting, StepState state)
    {
        if(stepPrinting == 1)
        {
            stepOnePrinted = state.equals(StepState.COMPLETED);
            printSwatchStep.setState(state);
        }
        else if(stepPrinting == 2)
        {
            stepTwoPrinted = state.equals(StepState.COMPLETED);
            setValuesStep.setState(state);
        }
    }

    /**
     * Called from the print task's finally block after every print, whatever its result. Value
     * setting is re-enabled only when step one has printed; otherwise it stays disabled, as
     * startPrint left it.
     */
    final void finishPrint()
    {
        setBusy(false);
        printSwatchStep.enableComponents(true);

        // the second step becomes available once the first swatch has been printed
        if(stepOnePrinted)
        {
            setValuesStep.enableComponents(true);
        }
    }

    /**
     * cancel(true) interrupts the executor thread, so the task's blocking get throws
     * InterruptedException and the task reports INCOMPLETE. When no print is running, printFuture
     * is null and nothing happens.
     */
    final void cancelPrint()
    {
        synchronized(ManualTransitionsStep.this)
        {
            if(printFuture != null)
            {
                printFuture.cancel(true);
            }
        }
    }

    @Override
    public String getHeadline()
    {
        return getString("transition_step_headline");
    }

    @Override
    public String getName()
    {
        return getString("transition_step_title");
    }

    @Override
    public String getID()
    {
        return StepDefinition.VAR_DOT_TRANSITION_STEP.getID();
    }

    @Override
    public ArrayList<StatusPanelEntry> getStatusPanelEntries()
    {
        return StatusPanelCreator.createStatusPanels(mode);
    }

    /**
     * Shared text lookup for this step and both substeps, which all read their strings through
     * StepUtils.
     */
    final String getString(String key)
    {
        return StepUtils.getString(key);
    }

    /**
     * Only records the mode and flags a reset; the substeps are updated on the next
     * prepareForDisplay. The same non-null mode is ignored. A null mode always clears the mode and
     * rebuilds the UI, even when the mode was already null.
     */
    @Override
    public void processModeChange(Object cause, IMode pMode)
    {
        // already set
        if(pMode != null && mode == pMode) return;

        mode = pMode;
        reset = true;

        // a null mode rebuilds the UI
        if(mode == null)
        {
            instance.initUI();
        }
    }

    @Override
    public void processPageSizeChange(Object cause, PageSize size)
    {
        // Stored for the print requests that PrintGeneratedTask builds and for the substeps'
        // getPageSize.
        pageSize = size;
    }

    /**
     * Loads the current mode into the step. It must run before any swatch image is generated,
     * because generateImage reads colorSpace. Both substeps derive their completed state from
     * originalLevels, so that is set first. printSwatchStep.setMode then enables or disables the
     * value step, and setValuesStep.setMode rebuilds its spinners and sets its own state.
     */
    private void setMode()
    {
        if(mode != null)
        {
            originalLevels = mode.getDropAdjusts();

            ColorInfo colorInfo = mode.getMedia().getColorInfo();

            if(colorInfo != null)
            {
                colorSpace = colorInfo.getCompatibleColorSpace();
            }
            else
            {
                colorSpace = mode.getInkConfig().getCompatibleColorSpace();
            }

            printSwatchStep.setMode(mode);
            setValuesStep.setMode(mode);
        }
        else
        {
            // With no mode the levels and colour space are cleared, but the substeps are left as
            // they are.
            originalLevels = new Vector<DropAdjust>();
            colorSpace = null;
        }
    }

    /**
     * Writes newLevels to the mode and saves it only when the two differ; it returns true in both
     * cases. needsSaving is cleared only after a write, so it stays set when the values were
     * already equal.
     */
    @Override
    public boolean saveChanges()
    {
        // NOTE: we use equals instead of == because we do ADD/REMOVE on newLevels
        if(newLevels.equals(mode.getDropAdjusts()))
        {
            return true;
        }

        ErrorLog.getInstance().logVerbose("Setting the Mode's DropAdjusts to " + Arrays.toString(newLevels.toArray()));
        mode.setDropAdjusts(newLevels);
        mode.save();

        needsSaving = false;

        return true;
    }
    
    @Override
    public boolean needsSaving() {
    	return this.needsSaving;     	
    }

    /**
     * Renders an ink limits swatch for several descriptions at MEDIUM patch size and the given
     * resolution. It wraps the result with a dimension taken from the rendered image's width and
     * height, using the colorSpace set by setMode.
     */
    ISourceImage generateImage(Resolution res, String[] swatchDescriptions)
    {
        InkLimitsSwatchImage swatch = new InkLimitsSwatchImage(colorSpace, swatchDescriptions, 10);
        PlanarImage img = swatch.getImage(res, PatchSize.MEDIUM);
        ImageDimension dim = new ImageDimension(res, new Dimension(img.getWidth(), img.getHeight()));
        ISourceImage ts = new JAISourceImage(img, dim);

        return ts;
    }

    /**
     * Single-description form of generateImage, used for each offset swatch in PrintSwatchStep.
     */
    ISourceImage generateImage(Resolution res, String swatchDescription)
    {
        InkLimitsSwatchImage swatch = new InkLimitsSwatchImage(colorSpace, swatchDescription, 10);
        PlanarImage img = swatch.getImage(res, PatchSize.MEDIUM);
        ImageDimension dim = new ImageDimension(res, new Dimension(img.getWidth(), img.getHeight()));
        ISourceImage ts = new JAISourceImage(img, dim);

        return ts;
    }

    @Override
    public void prepareForDisplay()
    {
        // A pending mode change is applied before the checkboxes and the base class are handled.
        if(reset)
        {
            setMode();
            reset = false;
        }

        // only reset the checkboxes on the first visit, so the user's selection survives navigating between steps
        if(!isVisited())
        {
            // setSelected fires no action event, so the substeps' click handlers do not run here
            // and their states stay as setMode left them.
            printSwatchStep.allowSelectionCB.setSelected(false);
            setValuesStep.allowSelectionCB.setSelected(false);
        }

        // call this before resetting loadedFromDisk
        super.prepareForDisplay();

        // From here on, checkbox clicks refresh the owner's state again.
        loadedFromDisk = false;
    }

    @Override
    public boolean loadStepStatus(NamedNode xml)
    {
        // suppresses the parent state refresh while the saved status is applied
        loadedFromDisk = true;

        // loadedFromDisk stays true until the next prepareForDisplay clears it, after the base
        // class has prepared the display.
        return super.loadStepStatus(xml);
    }

    /**
     * First substep: the user picks 3, 5, 7 or 9 swatches, each printed with one drop adjust
     * offset, or ticks a box to move on without printing. Its progress lives in owner flags shared
     * with SetValuesStep, and it is saved to the step's XML status.
     */
    static class PrintSwatchStep extends BasicStep implements ActionListener,
                                                       PrintImageUser
    {
        protected StepProgressPanel printSwatchPanel;
        /**
         * The four counts form one button group. All are created selected, but ButtonGroup.add
         * deselects a selected button once the group already has a selection, so three swatches is
         * the default.
         */
        private JRadioButton threeSwatches;
        private JRadioButton fiveSwatches;
        private JRadioButton sevenSwatches;
        private JRadioButton nineSwatches;
        private PrintImageDropdownButton printButton;
        JCheckBox allowSelectionCB;

        /**
         * The enclosing step whose flags, levels, mode and executor this substep reads and writes.
         */
        final ManualTransitionsStep owner;

        PrintSwatchStep(ManualTransitionsStep owner)
        {
            super(owner.wizard, owner);

            this.owner = owner;

            String selectTitle = owner.getString("advanced_transition_select_swatch");
            String completeStatus = owner.getString("print_swatch_complete");
            String incompleteStatus = owner.getString("print_swatch_failure");

            printSwatchPanel = new StepProgressPanel(1, selectTitle, completeStatus, incompleteStatus);

            String fmt = owner.getString("print_n_swatches_fmt");

            threeSwatches = new JRadioButton(String.format(fmt, 3), true);
            threeSwatches.setOpaque(false);
            fiveSwatches = new JRadioButton(String.format(fmt, 5), true);
            fiveSwatches.setOpaque(false);
            sevenSwatches = new JRadioButton(String.format(fmt, 7), true);
            sevenSwatches.setOpaque(false);
            nineSwatches = new JRadioButton(String.format(fmt, 9), true);
            nineSwatches.setOpaque(false);

            ButtonGroup bg = new ButtonGroup();
            bg.add(threeSwatches);
            bg.add(fiveSwatches);
            bg.add(sevenSwatches);
            bg.add(nineSwatches);

            JPanel swatchPanel = new TransPanel();
            swatchPanel.setLayout(new BoxLayout(swatchPanel, BoxLayout.X_AXIS));
            swatchPanel.add(Box.createHorizontalGlue());

            swatchPanel.add(threeSwatches);
            swatchPanel.add(fiveSwatches);
            swatchPanel.add(sevenSwatches);
            swatchPanel.add(nineSwatches);

            swatchPanel.add(Box.createHorizontalGlue());

            printSwatchPanel.add(swatchPanel, "NorthCenter");

            printButton = new PrintImageDropdownButton(this, owner.getString("print_swatches"));
            printButton.setEnableProfiles(false);
            // The button starts disabled; enableComponents turns it on together with the rest of
            // the substep.
            printButton.setEnabled(false);
            printButton.addActionListener(this);
            focusableComponents.add(printButton);

            JPanel printButtonPanel = new TransPanel();
            printButtonPanel.setLayout(new BoxLayout(printButtonPanel, BoxLayout.X_AXIS));
            printButtonPanel.add(Box.createHorizontalGlue());

            printButtonPanel.add(printButton);
            printButtonPanel.add(Box.createHorizontalGlue());

            printSwatchPanel.add(printButtonPanel, "North");

            allowSelectionCB = new JCheckBox(owner.getString("allow_var_dot_selection"));
            allowSelectionCB.setOpaque(false);
            focusableComponents.add(allowSelectionCB);

            allowSelectionCB.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent ae)
                {
                    handleAllowSelectionClick();
                }
            });

            printSwatchPanel.add(allowSelectionCB, "NorthCenter");

            stepUI = printSwatchPanel;
        }

        /**
         * The mode argument is not read. Completion comes from owner.originalLevels, which the
         * owner's setMode has just loaded; existing levels mark step one as printed and open the
         * value step.
         */
        public void setMode(IMode mode)
        {
            if(owner.originalLevels != null && owner.originalLevels.size() > 0)
            {
                owner.stepOnePrinted = true;
                setState(StepState.COMPLETED);
                printSwatchPanel.setState(State.COMPLETE);
                owner.setValuesStep.enableComponents(true);
            }
            else
            {
                setState(StepState.INCOMPLETE);
                printSwatchPanel.setState(State.INCOMPLETE);
                owner.setValuesStep.enableComponents(false);
            }
        }
    
        /**
         * Runs on a checkbox click, and from loadStepStatus after the box has been restored.
         */
        final void handleAllowSelectionClick()
        {
        	// the step is complete if selection is allowed without printing or the swatch has been printed
        	if(allowSelectionCB.isSelected() || owner.stepOnePrinted)
            {
                setState(StepState.COMPLETED);
                printSwatchPanel.setState(State.COMPLETE);
                owner.setValuesStep.enableComponents(true);
            }
            else
            {
                setState(StepState.INCOMPLETE);
                printSwatchPanel.setState(State.INCOMPLETE);
                // Unticking keeps the value step open only if its own swatch has already printed.
                owner.setValuesStep.enableComponents(owner.stepTwoPrinted);
            }
        
            // skip the parent state refresh while the saved status is being loaded
            if(!owner.loadedFromDisk)
            {
            	owner.setState(owner.getState());
            }
        
            // either way the saved state has changed
            owner.needsSaving = true;
        }

        @Override
        public boolean needsSaving()
        {
            // True while the step is neither waived by the checkbox nor complete.
            return !allowSelectionCB.isSelected() && printSwatchPanel.getState() != State.COMPLETE;
        }

        public boolean allowSelection()
        {
            return allowSelectionCB.isSelected();
        }

        @Override
        public void enableComponents(boolean enable)
        {
            threeSwatches.setEnabled(enable);
            fiveSwatches.setEnabled(enable);
            sevenSwatches.setEnabled(enable);
            nineSwatches.setEnabled(enable);
            allowSelectionCB.setEnabled(enable);
            printButton.setEnabled(enable);
        }

        @Override
        public String getHeadline()
        {
            return getName();
        }

        @Override
        public String getName()
        {
            return owner.getString("print_swatch");
        }

        @Override
        public ArrayList<ITopic> getTopics()
        {
            return new ArrayList<ITopic>(topics);
        }

        @Override
        public void setState(StepState state)
        {
            super.setState(state);

            if(state == StepState.COMPLETED)
            {
                printSwatchPanel.setState(State.COMPLETE);
            }
            else if(state == StepState.FAILED)
            {
                printSwatchPanel.setState(State.FAILURE);
            }
            else
            {
                printSwatchPanel.setState(State.INCOMPLETE);
            }

            if(this.parentStep != null)
            {
                // tell our parent that we changed state
                this.parentStep.setSubstepState(this, state);
            }
        }

        @Override
        public void actionPerformed(ActionEvent ae)
        {
            if(ae.getSource() == printButton)
            {
                // Pressing print clears the waiver tick. Because setSelected fires no action
                // event, the step state is not recomputed here; the print result settles it.
                allowSelectionCB.setSelected(false);
            }
        }

        @Override
        public void startPrint(PrintSettings settings)
        {
            owner.setBusy(true);
            owner.printSwatchStep.enableComponents(false);
            owner.setValuesStep.enableComponents(false);

            Vector<Integer> swatches = new Vector<Integer>();
            // The selected count picks offsets spread symmetrically from -10 to 10. With no button
            // selected the list stays empty, and the task then reports COMPLETED without printing
            // anything.
            if(threeSwatches.isSelected())
            {
                swatches.add(-10);
                swatches.add(0);
                swatches.add(10);
            }
            else if(fiveSwatches.isSelected())
            {
                swatches.add(-10);
                swatches.add(-5);
                swatches.add(0);
                swatches.add(5);
                swatches.add(10);
            }
            else if(sevenSwatches.isSelected())
            {
                swatches.add(-10);
                swatches.add(-7);
                swatches.add(-3);
                swatches.add(0);
                swatches.add(3);
                swatches.add(7);
                swatches.add(10);
            }
            else if(nineSwatches.isSelected())
            {
                swatches.add(-10);
                swatches.add(-7);
                swatches.add(-4);
                swatches.add(-2);
                swatches.add(0);
                swatches.add(2);
                swatches.add(4);
                swatches.add(7);
                swatches.add(10);
            }

            PrintOptions options = new PrintOptions(owner.mode);
            // These options, with linearization off, are used for every swatch and handed to the
            // task.
            options.disableAllLinearization();

            Resolution res = options.getRipResolution();

            Vector<Vector<DropAdjust>> newValues = new Vector<Vector<DropAdjust>>();
            Vector<ISourceImage> previewImages = new Vector<ISourceImage>();
            Vector<ISourceImage> printImages = new Vector<ISourceImage>();

            for(Integer i: swatches)
            {
                // val is the drop adjust value, ten times the offset, and val / 10 gives the
                // offset back exactly. So offset -7 stores -70 and labels its swatch "-7".
                int val = i * 10;
                ISourceImage dnlImage = owner.generateImage(res, "" + val / 10);

                ImageProducer printProducer = new ImageProducer(dnlImage);

                printProducer.setPrintOptions(options, settings);

                try
                {
                    // get blocks until the producer has rendered the print-resolution image.
                    dnlImage = printProducer.getPrintImage().get();
                }
                catch (InterruptedException e)
                {
                }
                catch (ExecutionException e)
                {
                    ErrorLog.getInstance().logError(e.getMessage());
                    dnlImage = null;
                }

                // The preview is rendered from a fresh swatch at preview resolution.
                ISourceImage prevImage = owner.generateImage(options.getPreviewResolution(), "" + val / 10);

                ImageProducer previewProducer = new ImageProducer(prevImage);

                previewProducer.setPrintOptions(options, settings);

                try
                {
                    prevImage = previewProducer.getPreviewImage().get();
                }
                catch (InterruptedException e)
                {
                }
                catch (ExecutionException e)
                {
                    ErrorLog.getInstance().logError(e.getMessage());
                    prevImage = null;
                }

                // Each swatch gets a one-entry list with an empty channel name, one list per print
                // job, kept in the same order as the two image lists.
                Vector<DropAdjust> values = new Vector<DropAdjust>();
                values.add(new DropAdjust("", val));

                newValues.add(values);
                previewImages.add(prevImage);
                printImages.add(dnlImage);
            }

            // The task receives originalLevels so it can restore them after the batch; only the
            // future is kept, for cancelPrint.
            owner.printFuture = owner.executor.submit(new PrintGeneratedTask(owner,
            																 1,
                                                                             options,
                                                                             owner.originalLevels,
                                                                             newValues,
                                                                             previewImages,
                                                                             printImages));
        }

        @Override
        public ISourceImage getImage(Resolution res)
        {
            // Supplies the image requested through PrintImageUser: a swatch described by "**"
            // instead of an offset.
            return owner.generateImage(res, "**");
        }

        @Override
        public File getImageFile()
        {
            // null because the swatch is generated, not read from a file.
            return null;
        }

        @Override
        public IMode getMode()
        {
            return owner.mode;
        }

        @Override
        public PageSize getPageSize()
        {
            return owner.pageSize;
        }

        @Override
        public String getImageName()
        {
            return owner.getString("transition_image_name");
        }

        @Override
        public boolean loadStepStatus(NamedNode xml)
        {
    	
        	if(xml != null)
        	{    		
        		NamedNode sub = xml.getChild(this.getShortName());
    		
        		if(sub != null)
        		{
        			// the printed flag is restored first so the step state can use it
        			String stepOne = sub.getAttribute("stepOnePrinted");
    			
        			if(stepOne != null)
        			{
    	    	    	// the attribute may be missing or empty the first time the wizard runs
    	        		if(stepOne.length() > 0)
    	        		{
    	        			boolean printed = Boolean.parseBoolean(stepOne);
    	    	            owner.stepOnePrinted = printed;	    	            
    	        		}
            		}
        		
        			String allowSelection = sub.getAttribute("allowSelection");
    			
        			if(allowSelection != null)
        			{
        				// the attribute may be missing or empty the first time the wizard runs
        				if(allowSelection.length() > 0)
        				{
        					allowSelectionCB.setSelected(Boolean.parseBoolean(allowSelection));
        					// update the step state to match the restored checkbox
        					this.handleAllowSelectionClick();
        				}
        			}
    			    			
        			String selections = sub.getAttribute("selections");
    			
        			if(selections != null)
        			{
        				// the attribute may be missing or empty the first time the wizard runs
        				if(selections.length() > 0)
        				{
        					// Any count other than 5, 7 or 9 falls to the default case and selects
        					// three; selecting one button in the group deselects the others.
        					int count = DefaultParser.parseIntDefault(selections, 3);
    					
        					switch(count)
        					{
    	    					case 3:
    	    					default:
    	    						threeSwatches.setSelected(true);
    	    						break;
	    					
    	    					case 5:
    	    						fiveSwatches.setSelected(true);
    	    						break;
	    						
    	    					case 7:
    	    						sevenSwatches.setSelected(true);
    	    						break;
	    						
    	    					case 9:
    	    						nineSwatches.setSelected(true);
    	    						break;	    						
        					}
        				}
        			}
        		}
        	}
        
            return super.loadStepStatus(xml);
        }

        @Override
        public NamedNode saveStepStatus(NamedNode xml)
        {
        	NamedNode retVal = super.saveStepStatus(xml);
    	
            if(retVal != null)
            {
            	int selections = 3;
        	
            	if(threeSwatches.isSelected())
            	{
                    selections = 3;
            	}
            	else if(fiveSwatches.isSelected())
            	{
            		selections = 5;
            	}
            	else if(sevenSwatches.isSelected())
            	{
            		selections = 7;
            	}
            	else if(nineSwatches.isSelected())
            	{
            		selections = 9;	
            	}

            	retVal.setAttribute("selections", String.valueOf(selections));
                retVal.setAttribute("allowSelection", String.valueOf(allowSelection()));
                retVal.setAttribute("stepOnePrinted", String.valueOf(owner.stepOnePrinted));
            }

            return retVal;
        }
    }
}
