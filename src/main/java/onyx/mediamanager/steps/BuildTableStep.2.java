package onyx.mediamanager.steps;

import java.util.ArrayList;

import javax.swing.Box;

import onyx.core.colorprocess.IProfileStep;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.controls.ReadSwatchDropdownButton;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.ReadSwatchTopic;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.IPrinter;
import onyx.repository.ModeRepository;

/**
 * Third substep: reads the printed swatch and builds the table for the chosen entry.
 */
class BuildTableStep extends BasicStep implements IProfileStep
{
    protected StepProgressPanel readSwatchPanel;
    private ReadSwatchDropdownButton readButton;

    final GreyBalanceProfileStep owner;

    BuildTableStep(GreyBalanceProfileStep owner)
    {
        super(owner.wizard, owner);
        this.owner = owner;

        String incompleteText = owner.getString("greybalanceprofile_read_instructions");
        String completeText = owner.getString("greybalanceprofile_read_success");
        String errorText = owner.getString("greybalanceprofile_read_failure");
        // 3 is the step number shown on the progress panel.
        this.readSwatchPanel = new StepProgressPanel(3, incompleteText, completeText, errorText);

        this.readButton = new ReadSwatchDropdownButton(this);
        this.readSwatchPanel.addTop(this.readButton);
        this.readSwatchPanel.addTop(Box.createHorizontalStrut(AddSelectModeDataPanel.BUTTON_WIDTH));

        // Add readButton to the step UI and as a focusable component.
        this.stepUI = this.readSwatchPanel;
        this.focusableComponents.add(this.readButton);
        this.topics.add(new ReadSwatchTopic());
    }

    @Override
    public void enableComponents(boolean enable)
    {
        this.readButton.setEnabled(enable);
        this.readSwatchPanel.setEnabled(enable);
    }

    @Override
    public String getHeadline()
    {
        return this.owner.getString("read_swatch");
    }

    @Override
    public String getName()
    {
        return this.owner.getString("read_swatch");
    }

    @Override
    public ArrayList<ITopic> getTopics()
    {
        // Returns a copy so callers cannot change this step's topic list.
        return new ArrayList<ITopic>(this.topics);
    }

    @Override
    public void setState(StepState newState)
    {
        super.setState(newState);

        // Every state other than COMPLETED shows as incomplete on the panel.
        if (newState == StepState.COMPLETED)
        {
            this.readSwatchPanel.setState(StepProgressPanel.State.COMPLETE);
        }
        else
        {
            this.readSwatchPanel.setState(StepProgressPanel.State.INCOMPLETE);
        }

        // If this is a substep, update the state of the parent node
        if (this.parentStep != null)
        {
            this.parentStep.setSubstepState(this, newState);
        }
    }

    // //////////////////////////////////////////////////////////////////////////
    //
    // IProfileStep interface
    //
    // //////////////////////////////////////////////////////////////////////////

    public IPrinter getPrinter()
    {
        return MediaManagerApp.getActivePrinter();
    }

    public IMedia getMedia()
    {
        // Needs a mode; with owner.mode null this throws.
        return this.owner.mode.getMedia();
    }

    public IMode getMode()
    {
        return this.owner.mode;
    }

    /**
     * Each callback creates a handler object that receives this step.
     */
    @Override
    public void profileFailed(String errmsg)
    {

        new BuildTableFailedHandler(this);
    }

    @Override
    public void profileSucceeded()
    {
        new BuildTableSucceededHandler(this);
    }

    @Override
    public void profileStarted()
    {
        new BuildTableStartedHandler(this);
    }

    @Override
    public void profileCanceled()
    {
        new BuildTableCanceledHandler(this);
    }

    @Override
    public IModeData getModeData()
    {
        return this.owner.defaultModeData();
    }

    /**
     * The mode is reloaded first so the save starts from its stored form rather than an old
     * in-memory copy.
     */
    final boolean saveTableInfo()
    {
        // Reload the mode before saving it.
        ModeRepository.reloadMode(this.owner.mode);

        return this.owner.mode.save();
    }
}
