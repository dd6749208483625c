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

/**
 * Wizard step for adjusting var dot transitions in two substeps: print a range of swatches, then
 * print one swatch with per channel values. Saving writes the chosen drop adjusts to the mode.
 */
public class ManualTransitionsStep extends BasicStep
                                   implements IModeUpdateListener,
                                              PageSizeUpdateListener
{
    IMode mode;
    PageSize pageSize;
    Vector<DropAdjust> originalLevels;
    Vector<DropAdjust> newLevels;

    private JPanel statusArea;
    private StatusDisplayPanel statusPanel;

    PrintSwatchStep printSwatchStep;
    SetValuesStep setValuesStep;

    /**
     * Only one instance exists. getInstance creates it on first use and afterwards just swaps in
     * the wizard it is given.
     */
    private static ManualTransitionsStep instance = null;

    private ColorSpace colorSpace;

    private boolean reset = false;

    boolean stepOnePrinted = false;
    boolean stepTwoPrinted = false;
    boolean loadedFromDisk;  // set by loadStepStatus; suppresses the parent state refresh in the substeps' checkbox handlers
    boolean needsSaving;  // set when the drop adjust values change, reported by needsSaving()

    Future<?> printFuture;
    ExecutorService executor = Executors.newSingleThreadExecutor();
    
    /**
     * Bit in the ink config's var dot options. Modes with this bit set are excluded by isEnabled.
     */
    private static int NEW_VARDOT_CANNELS = 4;

    public static ManualTransitionsStep getInstance(IWizard wizard)
    {
        if(instance == null)
        {
            instance = new ManualTransitionsStep(wizard);
            // initUI runs after construction because the substeps read owner fields such as wizard
            // in their constructors.
            instance.initUI();
        }
        else
        {
            // The UI is kept, so state built for an earlier wizard stays with the step.
            instance.wizard = wizard;
        }

        return instance;
    }

    private ManualTransitionsStep(IWizard wizard)
    {
        super(wizard, null);

        originalLevels = new Vector<DropAdjust>();
        newLevels = new Vector<DropAdjust>();

        // we need updates for when the mode changes
        ModeUpdateManager.addListener(this);
    }

    /**
     * Rebuilds the substeps and the panel from scratch. It is also called when the mode becomes
     * null, so every collection it fills is cleared first to avoid duplicate entries.
     */
    private void initUI()
    {
        topics.clear();
        focusableComponents.clear();

        stepUI = new TransPanel(new StackedBorderLayout(5, 5));
        stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));

        originalLevels = new Vector<DropAdjust>();
        newLevels = new Vector<DropAdjust>();

        // The first substep starts enabled. The second stays disabled until a first swatch has
        // printed, or until setMode finds existing drop adjusts.
        printSwatchStep = new PrintSwatchStep(this);
        printSwatchStep.enableComponents(true);
        setValuesStep = new SetValuesStep(this);
        setValuesStep.enableComponents(false);

        steps.clear();
        steps.add(printSwatchStep);
        steps.add(setValuesStep);

        for(IStep step: steps)
        {
            focusableComponents.addAll(step.getFocusableComponents());
            stepUI.add(step.getUI(), BorderLayout.NORTH);
        }

        statusArea = new JPanel(new StackedBorderLayout());
        // The status panel's cancel action stops the running print task.
        statusPanel = new StatusDisplayPanel(new Runnable()
        {
            @Override
            public void run()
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
     * True only when the low, mid and high vectors are equal. A curve like that has no transition
     * for this step to adjust.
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
     * When no mode is set, the base class decides. A mode with no ink restrictions, the new var
     * dot channel bit, or non var dot inks disables the step. If all three curves are flat, the
     * step is disabled and the mode's drop adjusts are cleared and saved as a side effect. A null
     * ink config or null curves leaves the step enabled.
     */
    public boolean isEnabled()
    {
        if(mode != null)
        {
            // without ink restrictions this step does not apply
            if(mode.getInkRestrictions().size() == 0) return false;

            // skip modes using the newer var dot channel option
            if((mode.getInkConfig().getVarDotOpts() & NEW_VARDOT_CANNELS) != 0) return false;

            InkConfig config = mode.getInkConfig();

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

                    if(curvesAreSame(first) &&
                       curvesAreSame(next) &&
                       curvesAreSame(single))
                    {
                        retVal = false;
                    }

                    if(retVal == false)
                    {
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
     * Called from the print task's background thread as well as the UI. The message is shown only
     * for ERROR status.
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
     * stepPrinting is 1 for the swatch range and 2 for the single value swatch. Other numbers are
     * ignored. The printed flag is true only for COMPLETED, so FAILED and INCOMPLETE both clear
     * it.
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
     * Runs from the print task's finally block, so it runs after success, failure and cancellation
     * alike.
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
     * Interrupting the task lets it cancel the print service job, and its finally block restores
     * the original drop adjusts.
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

    final String getString(String key)
    {
        return StepUtils.getString(key);
    }

    @Override
    public void processModeChange(Object cause, IMode pMode)
    {
        // already set
        if(pMode != null && mode == pMode) return;

        mode = pMode;
        // The mode is applied lazily in prepareForDisplay, so mode changes while the step is
        // hidden cost nothing.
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
        pageSize = size;
    }

    /**
     * Takes the current drop adjusts as the original levels that every print task restores
     * afterwards. The media's color info takes priority over the ink config's color space.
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
            originalLevels = new Vector<DropAdjust>();
            colorSpace = null;
        }
    }

    @Override
    public boolean saveChanges()
    {
        // NOTE: we use equals instead of == because we do ADD/REMOVE on newLevels
        if(newLevels.equals(mode.getDropAdjusts()))
        {
            return true;
        }

        ErrorLog.getInstance().logVerbose("Setting the Mode's DropAdjusts to " + Arrays.toString(newLevels.toArray()));
        // Only newLevels is written. The substeps fill it from the spinners when their checkbox
        // handler or a spinner change fires.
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
     * Builds a swatch image in the current color space. The colorSpace is null until setMode has
     * run with a mode. The image size in pixels follows from the resolution and PatchSize.MEDIUM.
     */
    ISourceImage generateImage(Resolution res, String[] swatchDescriptions)
    {
        InkLimitsSwatchImage swatch = new InkLimitsSwatchImage(colorSpace, swatchDescriptions, 10);
        PlanarImage img = swatch.getImage(res, PatchSize.MEDIUM);
        ImageDimension dim = new ImageDimension(res, new Dimension(img.getWidth(), img.getHeight()));
        ISourceImage ts = new JAISourceImage(img, dim);

        return ts;
    }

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
        if(reset)
        {
            setMode();
            reset = false;
        }

        // only reset the checkboxes on the first visit, so the user's selection survives navigating between steps
        if(!isVisited())
        {
            printSwatchStep.allowSelectionCB.setSelected(false);
            setValuesStep.allowSelectionCB.setSelected(false);
        }

        // call this before resetting loadedFromDisk
        super.prepareForDisplay();

        loadedFromDisk = false;
    }

    @Override
    public boolean loadStepStatus(NamedNode xml)
    {
        // suppresses the parent state refresh while the saved status is applied
        loadedFromDisk = true;

        return super.loadStepStatus(xml);
    }
}
