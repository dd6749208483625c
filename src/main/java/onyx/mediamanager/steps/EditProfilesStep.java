/*
 * Shows a main-menu page with four buttons, each of which opens one sub-step: recalibrate, edit
 * media, edit mode or resume profiling. getInstance keeps a single shared step and builds its menu
 * once. Each button carries an action command that actionPerformed matches to its sub-step, and
 * then it asks the wizard to switch to that step. When a sub-step reports that it has completed,
 * setSubstepState makes the wizard manager show this menu again.
 */
package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Icon;

import net.jcip.annotations.GuardedBy;

import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.MainMenuButtonInfo;
import onyx.mediamanager.MainMenuPanel;
import onyx.mediamanager.wizard.AbstractWizard;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;

public class EditProfilesStep extends BasicStep implements ActionListener
{
    private static final String RECALIBRATE = "RECALIBRATE";
    private static final String EDIT_MEDIA = "EDIT_MEDIA";
    private static final String EDIT_MODE = "EDIT_MODE";
    private static final String RESUME_PROFILING = "RESUME_PROFILING";
    private MainMenuButtonInfo recalibrateButton;
    private MainMenuButtonInfo editMediaButton;
    private MainMenuButtonInfo editModeButton;
    private MainMenuButtonInfo resumeProfilingButton;
    private IStep recalibrateStep;
    private IStep editMediaStep;
    private IStep editModeStep;
    private IStep resumeProfilingStep;
    private ArrayList<IStep> substeps;

    @GuardedBy("EditProfilesStep.class")
    private static EditProfilesStep instance;

    /**
     * The first call creates the step and builds its UI. Later calls only replace the wizard
     * reference, so the sub-steps and the menu panel keep what they were built with.
     */
    public static synchronized EditProfilesStep getInstance(IWizard wizard)
    {
        if (instance == null)
        {
            instance = new EditProfilesStep(wizard, null);
            instance.initUI();
        }
        else
        {
            instance.wizard = wizard;
        }

        return instance;
    }

    private EditProfilesStep(IWizard wizard, IStep parentStep)
    {
        super(wizard, parentStep);
    }

    private void initUI()
    {
        // Topics are cleared before the page is built, so this step carries no help topics of its
        // own.
        topics.clear();
        // Each sub-step gets this step as its parent, so this step is the parent that receives
        // their setSubstepState reports.
        this.recalibrateStep = RecalibrateModeStep.getInstance(this.wizard, this);
        this.editMediaStep = EditMediaStep.getInstance(this.wizard, this);
        this.editModeStep = EditModeStep.getInstance(this.wizard, this);
        this.resumeProfilingStep = ResumeProfilingStep.getInstance(this.wizard, this);

        // The list order is the order getSteps reports, and it matches the button order below.
        this.substeps = new ArrayList<IStep>();
        this.substeps.add(this.recalibrateStep);
        this.substeps.add(this.editMediaStep);
        this.substeps.add(this.editModeStep);
        this.substeps.add(this.resumeProfilingStep);

        ArrayList<MainMenuButtonInfo> buttons = new ArrayList<MainMenuButtonInfo>();
        // Each button takes its icon and label from its sub-step and carries the constant that
        // actionPerformed compares against.
        this.recalibrateButton = new MainMenuButtonInfo(this.recalibrateStep.getLargeIcon(),
                this.recalibrateStep.getName(), RECALIBRATE);
        this.editMediaButton = new MainMenuButtonInfo(this.editMediaStep.getLargeIcon(),
                this.editMediaStep.getName(), EDIT_MEDIA);
        this.editModeButton = new MainMenuButtonInfo(this.editModeStep.getLargeIcon(), this.editModeStep
                .getName(), EDIT_MODE);
        this.resumeProfilingButton = new MainMenuButtonInfo(this.resumeProfilingStep.getLargeIcon(),
                this.resumeProfilingStep.getName(), RESUME_PROFILING);

        buttons.add(this.recalibrateButton);
        buttons.add(this.editMediaButton);
        buttons.add(this.editModeButton);
        buttons.add(this.resumeProfilingButton);

        // This step is passed in as the panel's listener, so button clicks arrive in
        // actionPerformed.
        this.stepUI = new MainMenuPanel(buttons, this.getName(), this.getHeadline(), this.getLargeIcon(),
                this);
    }

    @Override
    public String getName()
    {
        return StepUtils.getString("edit_profiles");
    }
    
    @Override
    public String getShortName()
    {
        return StepUtils.getString("edit_profiles_short");	
    }
    
    @Override
    public String getHeadline()
    {
        return StepUtils.getString("edit_profiles_headline");
    }

    @Override
    public ArrayList<IStep> getSteps()
    {
        return this.substeps;
    }

    @Override
    public Icon getLargeIcon()
    {
        // A new icon is loaded from the classpath, relative to this class, on every call.
        return ImageUtil.createImageIcon(this.getClass(), "images/edit_profiles.png");
    }

    @Override
    public void setSubstepState(IStep substep, StepState state)
    {
        // COMPLETED and COMPLETED_HOME both return the wizard to this menu, but only when the
        // wizard is an AbstractWizard. Every other state is ignored.
        if (state == StepState.COMPLETED)
        {
            if (this.wizard != null && this.wizard instanceof AbstractWizard)
            {
                ((AbstractWizard) this.wizard).getWizardManager().setCurrentStep(this, true);
            }
        }
        else if (state == StepState.COMPLETED_HOME && this.wizard != null
                && this.wizard instanceof AbstractWizard)
        {
            ((AbstractWizard) this.wizard).getWizardManager().setCurrentStep(this, true);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        // A command that matches none of the four constants does nothing.
        if (event.getActionCommand().equals(RECALIBRATE))
        {
            ((RecalibrateModeStep) this.recalibrateStep).setReturnStep(true);
            // The return-step flag is set before the click. The cast relies on
            // RecalibrateModeStep.getInstance returning that type.
            this.wizard.stepClicked(this.recalibrateStep);
        }
        else if (event.getActionCommand().equals(EDIT_MEDIA))
        {
            this.wizard.stepClicked(this.editMediaStep);
        }
        else if (event.getActionCommand().equals(EDIT_MODE))
        {
            this.wizard.stepClicked(this.editModeStep);
        }
        else if (event.getActionCommand().equals(RESUME_PROFILING))
        {
            this.wizard.stepClicked(this.resumeProfilingStep);
        }
    }
}
