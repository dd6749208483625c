/*
 * Guides the user through creating a grey-balance profile for the current mode in three steps:
 * choose or name the profile, print a swatch, then read the swatch back to build a table, with a
 * test-image step below them. A single instance listens for mode changes and stores the new mode
 * in a field that the nested steps read through their owner. On each change it also records which
 * mode data of this type was the default, and needsSaving later compares the selection against
 * that record. The chooser's selection sets the state of the print and read steps and decides
 * whether they are enabled. saveChanges makes the chosen profile the mode's default and saves the
 * mode.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.TableFile;
import javax.swing.Box;
import onyx.core.colorprocess.IProfileStep;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.ReadSwatchDropdownButton;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.ReadSwatchTopic;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;
import onyx.printer.IPrinter;
import onyx.repository.ModeRepository;
import onyx.mediamanager.controls.ICMSChooserStep;
import onyx.mediamanager.helptopics.SelectGreyBalanceProfileTopic;

public class GreyBalanceProfileStep extends BasicStep implements IModeUpdateListener
{
    /**
     * This type is used to search the new mode's data for the existing default when the mode
     * changes.
     */
    private static final CMSType stepType = CMSType.GBPROFILE;
    /**
     * Set only by processModeChange and null until a mode arrives. The nested steps read it
     * directly, so their media and mode getters need it to be non-null.
     */
    IMode mode;

    private static GreyBalanceProfileStep instance;

    private ChooseProfileChooserStep chooseProfileStep;
    PrintSwatchStep printSwatchStep;
    BuildTableStep buildTableStep;
    /**
     * Holds the default profile found at the last mode change or the last successful save. It
     * stays null when the mode has no default of this type.
     */
    @GuardedBy("GreyBalanceProfileStep.class")
    private IModeData originalModeData = null;

    /**
     * Same single-instance pattern as the other menu steps: the UI is built only on the first
     * call, and later calls only swap the wizard.
     */
    public static synchronized GreyBalanceProfileStep getInstance(IWizard wizard)
    {
        if (instance == null)
        {
            instance = new GreyBalanceProfileStep(wizard);
            instance.initUI();
        }
        else
        {
            instance.wizard = wizard;
        }

        return instance;
    }

    private GreyBalanceProfileStep(IWizard wizard)
    {
        super(wizard, null);
        // The step registers for mode updates here. The constructor runs only from getInstance
        // when no instance exists yet, so registration happens once.
        ModeUpdateManager.addListener(this);
    }

    private void initUI()
    {
        topics.clear();
        focusableComponents.clear();

        // The panel and its sub-steps are rebuilt on every initUI call, including the rebuild
        // after a null mode.
        stepUI = new TransPanel(new StackedBorderLayout(5, 5));
        stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));

        chooseProfileStep = new ChooseProfileChooserStep(this);
        printSwatchStep = new PrintSwatchStep(this);
        // The print and read steps start disabled. CMSSelected enables them once a profile is
        // chosen.
        printSwatchStep.enableComponents(false);
        buildTableStep = new BuildTableStep(this);
        buildTableStep.enableComponents(false);

        // The steps list is cleared first so that a rebuild does not add the sub-steps twice.
        steps.clear();
        steps.add(chooseProfileStep);
        steps.add(printSwatchStep);
        steps.add(buildTableStep);
        // The sub-step panels are added in list order: chooser, print, read.
        for (IStep step : steps)
        {
            stepUI.add(step.getUI(), BorderLayout.NORTH);
            focusableComponents.addAll(step.getFocusableComponents());
        }
        // The width matches the button width plus 5, the same width used by the struts in the
        // sub-step panels.
        stepUI.add(createTestImageStep(false, true, AddSelectModeDataPanel.BUTTON_WIDTH + 5), BorderLayout.SOUTH);
    }

    @Override
    public String getHeadline()
    {
        return StepDefinition.GREY_BALANCE_PROFILE_STEP.getDescription();
    }

    @Override
    public String getName()
    {
        return StepDefinition.GREY_BALANCE_PROFILE_STEP.getName();
    }

    @Override
    public ArrayList<StatusPanelEntry> getStatusPanelEntries()
    {
        return(StatusPanelCreator.createStatusPanels(mode));
    }

    @Override
    public void processModeChange(Object source, IMode newMode)
    {
        // Repeated notifications for the same mode are ignored.
        if (mode == newMode)
        {
            return;
        }

        // originalModeData is reset before the search, so a mode without a default profile of this
        // type leaves it null.
        mode = newMode;
        originalModeData = null;

        if(newMode != null)
        {
            // Remember the default mode data of this type
            for (IModeData cms : newMode.getModeData(stepType))
            {
                // The first default found is kept. Any later ones are ignored.
                if (cms.isDefault())
                {
                    originalModeData = cms;
                    break;
                }
            }
        }
        else
        {
            // With no mode, the whole UI is rebuilt. New chooser, print and read step objects
            // replace the old ones, so any earlier selection is dropped.
            instance.initUI();
        }
        // The base class is notified only after mode and originalModeData have been updated.
        super.processModeChange(source, newMode);
    }

    @Override
    public void enableComponents(boolean enabled)
    {
        // All three sub-steps follow the flag as given, whatever the chooser currently has
        // selected.
        chooseProfileStep.enableComponents(enabled);
        printSwatchStep.enableComponents(enabled);
        buildTableStep.enableComponents(enabled);
        boolean enableTestImage = false;

        // The test image is offered only when the selected profile already has a valid table. For
        // example, a profile with a valid swatch but no table keeps it disabled even when enabled
        // is true.
        IModeData cms = defaultModeData();
        if (cms != null)
        {
            TableFile table = cms.getTable();
            if (table != null && table.isValid())
            {
                enableTestImage = true;
            }
        }

        enableTestImageStep(enabled && enableTestImage);
    }

    /**
     * Returns the chooser's current selection, not the default stored on the mode.
     */
    final IModeData defaultModeData()
    {
        return chooseProfileStep.getDefault();
    }

    final String getString(String key)
    {
        return StepUtils.getString(key);
    }

    @Override
    public void prepareForDisplay()
    {
        // Without a mode, everything is disabled. With one, the chooser is given the mode after
        // the components have been enabled.
        if (mode == null)
        {
            enableComponents(false);
        }
        else
        {
            enableComponents(true);
            chooseProfileStep.setMode(mode);
        }
        super.prepareForDisplay();
    }

    @Override
    public boolean saveChanges()
    {
        // Outcomes: no mode returns false. No selection logs a message and returns true. A
        // selection with a valid table or a valid swatch becomes the mode's default, the mode is
        // saved and the selection is recorded, then true is returned. Any other selection returns
        // false.
        if (mode != null)
        {
            IModeData cms = chooseProfileStep.getCMS();

            // A missing Grey Balance Profile does not keep the workflow from completing.
            if (cms == null)
            {
                ErrorLog.getInstance().logInfo(
                        "Grey Balance Profile not specified, but not needed to complete the workflow.");
                return true;
            }

            TableFile table = cms.getTable();
            if ((table != null && table.isValid()) || (cms.getSwatch() != null && cms.getSwatch().isValid()))
            {
                mode.setDefaultModeData(cms);
                // The result of mode.save() is not checked, so the method still returns true when
                // the save reports a failure.
                mode.save();
                originalModeData = cms;
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean needsSaving()
    {
        IModeData cms = chooseProfileStep.getCMS();
        // Needs saving when there is a valid selection that is either not marked default or not
        // the same object recorded in originalModeData. For example, picking a valid non-default
        // profile gives true.
        return(cms != null && (!cms.isDefault() || cms != originalModeData) && cms.isValid());
    }

    /**
     * Third sub-step: reading the printed swatch. It answers the IProfileStep queries from its
     * owner.
     */
    static class BuildTableStep extends BasicStep implements IProfileStep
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
            // The first argument follows the step's position in the flow: 1 for the chooser, 2 for
            // printing, 3 for reading.
            this.readSwatchPanel = new StepProgressPanel(3, incompleteText, completeText, errorText);

            this.readButton = new ReadSwatchDropdownButton(this);
            this.readSwatchPanel.addTop(this.readButton);
            // The strut is as wide as the add/select panel's buttons.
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
            // A copy is returned, so callers cannot change this step's topic list.
            return new ArrayList<ITopic>(this.topics);
        }

        @Override
        public void setState(StepState newState)
        {
            super.setState(newState);

            // Only COMPLETED shows as COMPLETE in the panel. Every other state, INCOMPLETE
            // included, shows as INCOMPLETE.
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
                // The parent here is the owning GreyBalanceProfileStep.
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

            // Each profile callback builds a handler bound to this step and keeps no reference to
            // it. The error message is not passed on.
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
            // Returns the chooser's current selection, the same value owner.defaultModeData gives.
            return this.owner.defaultModeData();
        }

        /**
         * Reloads the owner's mode through ModeRepository and then returns the result of saving
         * it.
         */
        final boolean saveTableInfo()
        {
            // Reload the mode before saving it.
            ModeRepository.reloadMode(this.owner.mode);

            return this.owner.mode.save();
        }
    }

    /**
     * First sub-step: picking or creating the grey-balance profile. Its selection drives the print
     * and read steps.
     */
    static class ChooseProfileChooserStep extends BasicStep implements ICMSChooserStep
    {
        private StepProgressPanel choosePanel;
        private AddSelectModeDataPanel CMSPanel;

        final GreyBalanceProfileStep owner;

        ChooseProfileChooserStep(GreyBalanceProfileStep owner)
        {
            super(owner.wizard, owner);
            this.owner = owner;

            String choosemsg = owner.getString("select_rename_greybalanceprofile");
            // The same message is shown for the incomplete, complete and error states.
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

            // The panel and the step both begin incomplete until a profile is selected.
            this.choosePanel.setState(StepProgressPanel.State.INCOMPLETE);
            setState(StepState.INCOMPLETE);
        }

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
            // The new mode is only forwarded to the add/select panel.
            this.CMSPanel.setMode(newMode);
        }

        @Override
        public IModeData getCMS()
        {
            return this.CMSPanel.getCMS();
        }

        /**
         * A selection first enables everything, then narrows it down. An invalid swatch disables
         * reading and the test image. An invalid table marks the read step incomplete and disables
         * the test image. For example, a valid swatch with an invalid table leaves printing
         * COMPLETED and reading enabled but INCOMPLETE, with no test image.
         */
        @Override
        public void CMSSelected(IModeData selectedCMS)
        {
            // Without a selection, reset and disable the following steps
            if (selectedCMS == null)
            {
                setState(StepState.INCOMPLETE);
                choosePanel.setState(StepProgressPanel.State.INCOMPLETE);
                // The sub-steps' setState methods also report the new state to the owner through
                // setSubstepState.
                owner.printSwatchStep.setState(StepState.INCOMPLETE);
                owner.buildTableStep.setState(StepState.INCOMPLETE);
                owner.printSwatchStep.enableComponents(false);
                owner.buildTableStep.enableComponents(false);
            }
            else
            {
                setState(StepState.COMPLETED);
                choosePanel.setState(StepProgressPanel.State.COMPLETE);
                owner.printSwatchStep.enableComponents(true);
                owner.buildTableStep.enableComponents(true);
                owner.enableTestImageStep(true);

                if (selectedCMS.getSwatch().isValid())
                {
                    owner.printSwatchStep.setState(StepState.COMPLETED);
                }
                else
                {
                    owner.printSwatchStep.setState(StepState.INCOMPLETE);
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
}
