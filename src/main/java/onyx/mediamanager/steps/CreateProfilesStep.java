/*
 * A single shared top-level menu step offers three buttons: new media, new mode and clone
 * existing. initUI gets each substep's shared instance with this step as parent, keeps them in
 * substeps for getSteps, and builds one button per substep from its icon and name. Each button
 * carries a command string. actionPerformed maps the string back to its substep and passes that
 * substep to wizard.stepClicked. When a substep reports COMPLETED or COMPLETED_HOME, the wizard
 * returns to this menu.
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

public class CreateProfilesStep extends BasicStep implements ActionListener
{    
	/**
	 * These command strings link each button to its branch in actionPerformed, so each one must be
	 * unique.
	 */
	private static final String CREATE_NEW_MEDIA = "CREATE_NEW_MEDIA";
	private static final String CREATE_NEW_MODE  = "CREATE_NEW_MODE";
	private static final String CLONE_EXISTING   = "CLONE_EXISTING";
	
    private MainMenuButtonInfo createNewMediaButton;
    private MainMenuButtonInfo createnewModeButton;
    private MainMenuButtonInfo cloneExistingButton;

	private IStep                       createNewMediaStep;
	private IStep                       createNewModeStep;
	private IStep                       cloneExistingStep;
	
	private ArrayList<IStep>          substeps;
	
	@GuardedBy("CreateProfileStep.class")
	private static CreateProfilesStep instance;

	/**
	 * No parent is passed, so this step always has a null parentStep.
	 */
	public static synchronized CreateProfilesStep getInstance(IWizard wizard)
	{
		if(instance==null)
		{
			instance = new CreateProfilesStep(wizard, null);
			instance.initUI();
		}
		else
		{
			instance.wizard = wizard;
		}
		
		return instance;
	}
	
	private CreateProfilesStep(IWizard wizard, IStep parentStep)
	{
		super(wizard, parentStep);
	}
	
	
	private void initUI()
	{
		topics.clear();

		//create sub-steps
		createNewMediaStep = CreateNewMediaStep.getInstance(wizard, this);
		createNewModeStep = CreateNewModeStep.getInstance(wizard, this);
		cloneExistingStep = CloneExistingStep.getInstance(wizard, this);

		// The list order matches the button order, and getSteps returns this same list object
		// rather than a copy.
		substeps = new ArrayList<IStep>();
		substeps.add(createNewMediaStep);
		substeps.add(createNewModeStep);
		substeps.add(cloneExistingStep);

		//create button titles and actions
        ArrayList<MainMenuButtonInfo> buttons = new ArrayList<MainMenuButtonInfo>();
		createNewMediaButton = new MainMenuButtonInfo(createNewMediaStep.getLargeIcon(), createNewMediaStep.getName(), CREATE_NEW_MEDIA);
		createnewModeButton = new MainMenuButtonInfo(createNewModeStep.getLargeIcon(), createNewModeStep.getName(), CREATE_NEW_MODE);
		cloneExistingButton = new MainMenuButtonInfo(cloneExistingStep.getLargeIcon(), cloneExistingStep.getName(), CLONE_EXISTING);

		buttons.add(createNewMediaButton);
		buttons.add(createnewModeButton);
		buttons.add(cloneExistingButton);

		// Passing this as the listener is what routes button clicks to actionPerformed.
		stepUI = new MainMenuPanel(buttons, getName(), getHeadline(), getLargeIcon(), this);
	}
	
	public String getName()
	{
		return StepUtils.getString("create_profiles");
	}
	
	public String getShortName()
	{
		return StepUtils.getString("create_profiles_short");
	}

	public String getHeadline()
	{
		return StepUtils.getString("create_profiles_headline");
	}
	
	@Override public ArrayList<IStep> getSteps()
	{
		return substeps;
	}

	public Icon getLargeIcon()
	{
		return ImageUtil.createImageIcon(this.getClass(), "images/create_profiles.png");
	}

	//called when one of the sub-steps is finished with its work
    @Override public void setSubstepState(IStep substep, StepState state)
    {
    	// Both completion states lead to the same call, which makes this menu the current step
    	// again. This happens only when the wizard is an AbstractWizard, and other states do
    	// nothing.
    	if(state == StepState.COMPLETED)
    	{
	    	if(this.wizard!=null && this.wizard instanceof AbstractWizard)
	    		((AbstractWizard)this.wizard).getWizardManager().setCurrentStep(this, true);
    	}
    	else if(state == StepState.COMPLETED_HOME)
    	{
	    	if(this.wizard!=null && this.wizard instanceof AbstractWizard)
	    		((AbstractWizard)this.wizard).getWizardManager().setCurrentStep(this, true);
    	}
    }
    
    @Override public void actionPerformed(ActionEvent e)
	{
		// A command that matches none of the three constants is ignored.
		if(e.getActionCommand().equals(CREATE_NEW_MEDIA))
		{
	        wizard.stepClicked(createNewMediaStep);
		}
		else if(e.getActionCommand().equals(CREATE_NEW_MODE))
		{
			wizard.stepClicked(createNewModeStep);
		}
		else if(e.getActionCommand().equals(CLONE_EXISTING))
		{
			wizard.stepClicked(cloneExistingStep);
		}
	}
}
