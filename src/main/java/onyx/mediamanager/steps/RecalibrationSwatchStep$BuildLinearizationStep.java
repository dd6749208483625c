/*
 * Wizard substep that holds the build button, supplies its three inputs from the outer step, and
 * turns the profile callbacks into step and panel states. Each callback posts its changes with
 * SwingUtilities.invokeLater, so they run on the Swing event thread in the order they were posted.
 * getState is read from the progress panel, not from the stored step state. setState pushes each
 * new state to the panel and, when a parent step is present, to the parent.
 */
package onyx.mediamanager.steps;

import java.util.ArrayList;

import javax.swing.SwingUtilities;

import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.controls.StepProgressPanel.State;
import onyx.mediamanager.helptopics.BuildLinearizationTopic;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.IPrinter;

/**
 * Step that allows the user to build a linearization.
 *
 */
class RecalibrationSwatchStep$BuildLinearizationStep extends BasicStep implements RecalibrationSwatchStep$IRecalibrationProfileStep
{
    /**
     * Its state is the source of truth for getState.
     */
    protected StepProgressPanel readSwatchPanel;
    /**
     * Enabled only through enableComponents; the outer step disables it at start-up, and the
     * choose step enables it once its selections are complete.
     */
    private RecalibrationSwatchStep$BuildLinearizationDropdownButton readButton;
    final RecalibrationSwatchStep outer;
    
    RecalibrationSwatchStep$BuildLinearizationStep(RecalibrationSwatchStep outer)
    {
        super(outer.wizard, outer);
        this.outer = outer;
        
        String success = outer.getString("linearization_build_instructions");
        String complete = outer.getString("linearization_build_success");
        String fail = outer.getString("linearization_build_failure");
        
        // The three strings are the instruction, success and failure texts, in that order.
        readSwatchPanel = new StepProgressPanel(2, success, complete, fail);
        
        // The button gets this step as its profile step, so it reads its inputs from here and
        // reports its results here.
        readButton = new RecalibrationSwatchStep$BuildLinearizationDropdownButton(outer, RecalibrationSwatchStep$BuildLinearizationStep.this);
        
        readSwatchPanel.addTop(readButton);
        
        stepUI = readSwatchPanel;
        
        // Registering the button lets the wizard include it among the step's focusable components.
        focusableComponents.add(readButton);
        
        topics.add(new BuildLinearizationTopic());
    }
    
    /* (non-Javadoc)
     * @see onyx.mediamanager.wizard.IStep#enableComponents(boolean)
     */
    @Override
    public void enableComponents(boolean enabled)
    {
        // Only the button and the panel are toggled; the step state does not change.
        readButton.setEnabled(enabled);
        readSwatchPanel.setEnabled(enabled);
    }
    
    /* (non-Javadoc)
     * @see onyx.mediamanager.wizard.IStep#getHeadline()
     */
    @Override
    public String getHeadline()
    {
        return outer.getString("read_swatch");
    }
    
    /* (non-Javadoc)
     * @see onyx.mediamanager.wizard.IStep#getName()
     */
    @Override
    public String getName()
    {
        return outer.getString("read_swatch");
    }
    
    /* (non-Javadoc)
     * @see onyx.mediamanager.wizard.IStep#getTopics()
     */
    @Override
    public ArrayList<ITopic> getTopics()
    {
        // Returns a copy, so callers cannot change this step's topic list.
        return new ArrayList<ITopic>(topics);
    }
    
    /* (non-Javadoc)
     * @see onyx.mediamanager.wizard.BasicStep#setState(onyx.mediamanager.wizard.StepState)
     */
    @Override
    public void setState(StepState newState)
    {
        // The base class records the state first, and then the panel and the parent are brought in
        // line with it.
        super.setState(newState);
        
        readSwatchPanel.setState(newState);
        
        // The parent may be absent, so it is updated only when it exists.
        if(parentStep != null)
        {
            parentStep.setSubstepState(this, newState);
        }
    }
    
    /* (non-Javadoc)
     * @see onyx.mediamanager.wizard.IStep#getState()
     */
    @Override
    public StepState getState()
    {
        // Maps COMPLETE to COMPLETED, FAILURE to FAILED and every other panel state to INCOMPLETE.
        // The LOCKED state set while profiling is therefore reported here as INCOMPLETE.
        StepProgressPanel.State state = readSwatchPanel.getState();
        
        if(state == StepProgressPanel.State.COMPLETE)
        {
            return StepState.COMPLETED;
        }
        else if(state == StepProgressPanel.State.FAILURE)
        {
            return StepState.FAILED;
        }
        
        return StepState.INCOMPLETE;
    }
    
    public IPrinter getPrinter()
    {
        // Comes from the application's active printer, not from the outer step's mode.
        return MediaManagerApp.getActivePrinter();
    }
    
    public IMedia getMedia()
    {
        // Requires the outer step's mode to be set.
        return outer.mode.getMedia();
    }
    
    public IMode getMode()
    {
        return outer.mode;
    }
    
    /* (non-Javadoc)
     * @see onyx.mediamanager.steps.RecalibrationSwatchStep$IRecalibrationProfileStep#profileFailed(java.lang.String)
     */
    @Override
    public void profileFailed(String message)
    {
        // The worker thread hands the Runnable to the event thread, which changes both states.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run() 
            {
                RecalibrationSwatchStep$BuildLinearizationStep.this.setState(StepState.FAILED);
                // The panel is also set explicitly to its FAILURE state so that getState reports
                // FAILED.
                readSwatchPanel.setState(StepProgressPanel.State.FAILURE);
            }
        });
    }
    
    /* (non-Javadoc)
     * @see onyx.mediamanager.steps.RecalibrationSwatchStep$IRecalibrationProfileStep#profileSucceeded()
     */
    @Override
    public void profileSucceeded()
    {
        // The worker thread hands the Runnable to the event thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run() 
            {
                RecalibrationSwatchStep$BuildLinearizationStep.this.setState(StepState.COMPLETED);
                readSwatchPanel.setState(StepProgressPanel.State.COMPLETE);
                
                // Reports completion to the parent a second time, directly, after setState has
                // already done so.
                RecalibrationSwatchStep$BuildLinearizationStep.this.parentStep.setSubstepState(RecalibrationSwatchStep$BuildLinearizationStep.this, StepState.COMPLETED);
            }
        });
    }
    
    /* (non-Javadoc)
     * @see onyx.mediamanager.steps.RecalibrationSwatchStep$IRecalibrationProfileStep#profileStarted()
     */
    @Override
    public void profileStarted()
    {
        // The worker thread hands the Runnable to the event thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run() 
            {
                // Only the step state changes here; the panel keeps its previous state.
                RecalibrationSwatchStep$BuildLinearizationStep.this.setState(StepState.LOCKED);
            }
        });
    }
    
    /* (non-Javadoc)
     * @see onyx.mediamanager.steps.RecalibrationSwatchStep$IRecalibrationProfileStep#profileCanceled()
     */
    @Override
    public void profileCanceled()
    {
        // The worker thread hands the Runnable to the event thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run() 
            {
                // A cancel returns both the step and the panel to incomplete, so the build can be
                // retried.
                RecalibrationSwatchStep$BuildLinearizationStep.this.setState(StepState.INCOMPLETE);
                readSwatchPanel.setState(StepProgressPanel.State.INCOMPLETE);
            }
        });
    }
    
    /* (non-Javadoc)
     * @see onyx.mediamanager.steps.RecalibrationSwatchStep$IRecalibrationProfileStep#getModeData()
     */
    @Override
    public IModeData getModeData()
    {
        // The CMS selected in the choose step's panel, reached through the outer step's
        // defaultModeData; this is the build target.
        return outer.defaultModeData();
    }
    
    /* (non-Javadoc)
     * @see onyx.mediamanager.steps.RecalibrationSwatchStep$IRecalibrationProfileStep#getCalibrationModeData()
     */
    @Override
    public IModeData getCalibrationModeData()
    {
        // The mode's LNCALB entry marked as default, or null when none is marked, in which case
        // the button ignores the click.
        return outer.defaultCalibrationModeData();
    }
    
    /* (non-Javadoc)
     * @see onyx.mediamanager.steps.RecalibrationSwatchStep$IRecalibrationProfileStep#getMediaModelModeData()
     */
    @Override
    public IModeData getMediaModelModeData()
    {
        // The mode's LNMODEL entry marked as default, or null when none is marked.
        return outer.defaultMediaModelModeData();
    }
}
