/*
 * Second step of the grey-balance flow: printing the swatch. It shows a print button inside a
 * progress panel numbered 2. Each state change is copied to the panel and reported to the owning
 * GreyBalanceProfileStep. As an IProfileStep it gets the printer from the application and the
 * media, mode and mode data from its owner. The start, success, failure and cancel callbacks each
 * create a handler bound to this step.
 */
package onyx.mediamanager.steps;

import java.util.ArrayList;

import javax.swing.Box;

import onyx.core.colorprocess.IProfileStep;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.controls.PrintSwatchDropdownButton;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.PrintGreyBalanceSwatchTopic;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.IPrinter;

class PrintSwatchStep extends BasicStep implements IProfileStep
{
    protected StepProgressPanel printSwatchPanel;
    private PrintSwatchDropdownButton printButton;
    StepState tempState1;
    StepProgressPanel.State tempState2;

    final GreyBalanceProfileStep owner;

    PrintSwatchStep(GreyBalanceProfileStep owner)
    {
        super(owner.wizard, owner);
        this.owner = owner;

        String incompleteText = owner.getString("greybalanceprofile_print_instructions");
        String completeText = owner.getString("greybalanceprofile_print_success");
        String errorText = owner.getString("greybalanceprofile_print_failure");
        this.printSwatchPanel = new StepProgressPanel(2, incompleteText, completeText, errorText);

        this.printButton = new PrintSwatchDropdownButton(this);
        this.printSwatchPanel.addTop(this.printButton);
        // The strut is as wide as the add/select panel's buttons, which lines this panel up with
        // the chooser.
        this.printSwatchPanel.addTop(Box.createHorizontalStrut(AddSelectModeDataPanel.BUTTON_WIDTH));
        this.stepUI = this.printSwatchPanel;
        this.focusableComponents.add(this.printButton);

        this.topics.add(new PrintGreyBalanceSwatchTopic());

    }

    @Override
    public void enableComponents(boolean enable)
    {
        this.printButton.setEnabled(enable);
        this.printSwatchPanel.setEnabled(enable);
    }

    @Override
    public String getHeadline()
    {
        return this.owner.getString("print_swatch");
    }

    @Override
    public String getName()
    {
        return this.owner.getString("print_swatch");
    }

    @Override
    public ArrayList<ITopic> getTopics()
    {
        // A copy is returned, so callers cannot change this step's topic list.
        return new ArrayList<ITopic>(this.topics);
    }

    @Override
    public void setState(StepState newState)
    {
        super.setState(newState);
        // Unlike the read step, the StepState itself is passed to the panel rather than being
        // mapped to COMPLETE or INCOMPLETE.
        this.printSwatchPanel.setState(newState);

        // If this is a substep, update the state of the parent node
        if (this.parentStep != null)
        {
            // The parent is the owner, which receives every state change including INCOMPLETE.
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
        // Uses the owner's current mode, so it needs a mode to have been set.
        return this.owner.mode.getMedia();
    }

    public IMode getMode()
    {
        return this.owner.mode;
    }

    @Override
    public void profileFailed(String errmsg)
    {

        // Each callback creates a handler for this step and keeps no reference to it. The error
        // message is not passed on.
        new PrintSwatchFailedHandler(this);
    }

    @Override
    public void profileSucceeded()
    {
        new PrintSwatchSucceededHandler(this);
    }

    @Override
    public void profileStarted()
    {
        new PrintSwatchStartedHandler(this);
    }

    @Override
    public void profileCanceled()
    {
        new PrintSwatchCanceledHandler(this);
    }

    @Override
    public IModeData getModeData()
    {
        // Returns the owner chooser's current selection.
        return this.owner.defaultModeData();
    }

}
