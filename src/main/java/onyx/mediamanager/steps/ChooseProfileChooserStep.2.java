package onyx.mediamanager.steps;

import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.controls.ICMSChooserStep;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.SelectGreyBalanceProfileTopic;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.IModeData;

/**
 * First substep: picks or creates the grey balance profile entry that the other two substeps work
 * on.
 */
class ChooseProfileChooserStep extends BasicStep implements ICMSChooserStep
{
    private StepProgressPanel choosePanel;
    private AddSelectModeDataPanel CMSPanel;

    final GreyBalanceProfileStep owner;

    ChooseProfileChooserStep(GreyBalanceProfileStep owner)
    {
        super(owner.wizard, owner);
        this.owner = owner;

        String choosemsg = owner.getString("select_rename_greybalanceprofile");
        // Step 1; the same message is used for every panel state.
        this.choosePanel = new StepProgressPanel(1, choosemsg, choosemsg, choosemsg);

        // Add CMS panel
        this.CMSPanel = new AddSelectModeDataPanel(this, null, CMSType.GBPROFILE,
                owner.getString("greybalanceprofile_create"), owner.getString("greybalanceprofile_name_exists"));

        this.choosePanel.addTop(this.CMSPanel);

        // Add everything to the step UI

        this.stepUI = this.choosePanel;
        this.focusableComponents.addAll(CMSPanel.getFocusableComponents());

        // Add the help topic
        this.topics.add(new SelectGreyBalanceProfileTopic());

        this.choosePanel.setState(StepProgressPanel.State.INCOMPLETE);
        // Starts incomplete until CMSSelected receives a selection.
        setState(StepState.INCOMPLETE);
    }

    /**
     * The current selection acts as the default entry for the owner and its other substeps.
     */
    public IModeData getDefault()
    {
        return getCMS();
    }

    @Override
    public String getName()
    {
        return this.owner.getString("choose_greybalanceprofile");
    }

    @Override
    public void enableComponents(boolean enable)
    {
        this.CMSPanel.enableComponents(enable);
        this.choosePanel.setEnabled(enable);
    }

    @Override
    public void setMode(IMode newMode)
    {
        this.CMSPanel.setMode(newMode);
    }

    @Override
    public IModeData getCMS()
    {
        return this.CMSPanel.getCMS();
    }

    /**
     * Sets the state and enablement of the print and read steps from what the chosen entry already
     * has.
     */
    @Override
    public void CMSSelected(IModeData selectedCMS)
    {
        // Without a selection, reset and disable the following steps
        if (selectedCMS == null)
        {
            setState(StepState.INCOMPLETE);
            choosePanel.setState(StepProgressPanel.State.INCOMPLETE);
            owner.printSwatchStep.setState(StepState.INCOMPLETE);
            owner.buildTableStep.setState(StepState.INCOMPLETE);
            owner.printSwatchStep.enableComponents(false);
            owner.buildTableStep.enableComponents(false);
        }
        else
        {
            setState(StepState.COMPLETED);
            choosePanel.setState(StepProgressPanel.State.COMPLETE);
            // Everything is enabled first, then disabled again below for any part the entry still
            // lacks.
            owner.printSwatchStep.enableComponents(true);
            owner.buildTableStep.enableComponents(true);
            owner.enableTestImageStep(true);

            // Assumes both getSwatch and getTable return non-null for a selected entry.
            if (selectedCMS.getSwatch().isValid())
            {
                owner.printSwatchStep.setState(StepState.COMPLETED);
            }
            else
            {
                owner.printSwatchStep.setState(StepState.INCOMPLETE);
                // Reading needs a printed swatch, so it stays off until the swatch is valid.
                owner.buildTableStep.enableComponents(false);
                owner.enableTestImageStep(false);
            }

            if (selectedCMS.getTable().isValid())
            {
                owner.buildTableStep.setState(StepState.COMPLETED);
            }
            else
            {
                owner.buildTableStep.setState(StepState.INCOMPLETE);
                owner.enableTestImageStep(false);
            }
        }
    }
}
