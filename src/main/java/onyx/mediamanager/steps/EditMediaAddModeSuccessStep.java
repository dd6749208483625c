/*
 * Shows the closing page after a mode has been added to a media: a success message plus a Finish
 * and a Create-another-mode radio button, after which getFinishAction commits the mode and tells
 * the wizard where to go next. One shared instance is built lazily by getInstance, and its
 * constructor registers it with ModeUpdateManager. setMode supplies the mode that getFinishAction
 * marks complete, saves and reports. The same call then clears mode updating, and on HOME_ACTION
 * also clears media and media-group updating.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.jcip.annotations.GuardedBy;

import onyx.core.util.UsageReport;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.mediamanager.helptopics.CreateAnotherModeTopic;
import onyx.mediamanager.helptopics.FinishTopic;
import onyx.mediamanager.updates.MediaGroupUpdateManager;
import onyx.mediamanager.updates.MediaUpdateManager;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;
import onyx.printer.IMode;

public class EditMediaAddModeSuccessStep extends StandardSuccessStep
{
	public static final int HOME_ACTION = 0; // step type to use if returning to home step
	public static final int NEW_MODE_ACTION = 1; // step type to use if creating another mode

	protected JRadioButton finishButton;
	protected JRadioButton addModeButton;
	
	/**
	 * Read and written only inside the synchronized static getInstance, so the class lock guards
	 * it.
	 */
	@GuardedBy("EditMediaAddModeSuccessStep.class")
	private static EditMediaAddModeSuccessStep	instance = null;
	
	/**
	 * The first call constructs the step and builds its UI; later calls only swap in the given
	 * wizard, so the panel, topics and the radio-button selection from an earlier run are kept.
	 */
	public static synchronized EditMediaAddModeSuccessStep getInstance(IWizard wizard)
	{
		if(instance == null)
		{
			instance = new EditMediaAddModeSuccessStep(wizard);
			instance.initUI();
		}
		else
		{
			instance.wizard = wizard;
		}

		return instance;
	}

	private EditMediaAddModeSuccessStep(IWizard wizard)
	{
		super(wizard, null);

		// Runs once per process, because the constructor is private and only getInstance calls it.
		ModeUpdateManager.addListener(this);
	}

	@Override
	protected void initUI() 
	{
		// Emptied first so the inherited lists hold only this step's two topics and two buttons.
		topics.clear();
		focusableComponents.clear();
		
		stepUI = new TransPanel(new StackedBorderLayout(5, 5));
		stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 20, 15));
		stepUI.add(new JLabel(StepUtils.getString("mode_creation_success")), BorderLayout.NORTH);
		
		ButtonGroup buttonGroup = new ButtonGroup();
		finishButton = createRadioButton(StepUtils.getString("finish"), buttonGroup);
		// Finish is preselected, so getFinishAction yields HOME_ACTION unless the user picks the
		// other button.
		finishButton.setSelected(true);
		addModeButton = createRadioButton(StepUtils.getString("create_another_mode"), buttonGroup);
		
		JPanel buttonPanel = new TransPanel(new StackedBorderLayout());
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		buttonPanel.add(finishButton, BorderLayout.NORTH);
		buttonPanel.add(addModeButton, BorderLayout.NORTH);
		
		stepUI.add(buttonPanel);
		
		focusableComponents.add(finishButton);
		focusableComponents.add(addModeButton);

		topics.add(new FinishTopic());
		topics.add(new CreateAnotherModeTopic());

		// The inherited setup runs only after stepUI, topics and focusableComponents are filled.
		super.initUI();
	}

	public String getHeadline()
	{
		return StepDefinition.MEDIA_ADD_MODE_SUCCESS_STEP.getDescription();
	}

	public String getName()
	{
		return StepDefinition.MEDIA_ADD_MODE_SUCCESS_STEP.getName();
	}

	@Override
	public String getID()
	{
		return StepDefinition.MEDIA_ADD_MODE_SUCCESS_STEP.getID();
	}

	@Override
	public ArrayList<StatusPanelEntry> getStatusPanelEntries()
	{
		return StatusPanelCreator.createStatusPanels(mode);
	}
	
	private JRadioButton createRadioButton(String text, ButtonGroup group)
	{
		JRadioButton radioButton = new JRadioButton(text);
		radioButton.setOpaque(false);
		// Joining the group makes the two choices mutually exclusive.
		group.add(radioButton);
		return radioButton;
	}

	@Override
	public StepState getState()
	{
		// The step counts as completed as soon as it has been visited, with nothing else checked.
		return isVisited() ? StepState.COMPLETED : StepState.INCOMPLETE;
	}	

	public void setMode(IMode mode)
	{
		this.mode = mode;
	}

	public int getFinishAction()
	{
		// Starts at 0, the same value as HOME_ACTION.
		int finishAction = 0;

		if(mode != null)
		{
			mode.setComplete(true);
			IMedia media = mode.getMedia();
			mode.save();
			if(media != null) // re-apply the media's current validity
			{
				media.setValid(media.isValid());
			}

			// A usage report goes out for every mode finished here; with no mode set, this whole
			// block, report included, is skipped.
			new UsageReport(mode).submit();
		}
		
		if(addModeButton.isSelected())
		{
			finishAction = NEW_MODE_ACTION;
		}
		
		// Mode updating is cleared on both outcomes, while with NEW_MODE_ACTION the media and
		// media-group settings are left as they are. Example: addModeButton selected returns 1,
		// and only this clean-up of the two runs.
		ModeUpdateManager.setMode(this, null);
		
		if(finishAction == HOME_ACTION)
		{
			// Make sure that both media and media group updating are turned off
			MediaUpdateManager.setMedia(this, null);
			MediaGroupUpdateManager.setMediaGroup(this, null);
		}

		return finishAction;
	}
}
