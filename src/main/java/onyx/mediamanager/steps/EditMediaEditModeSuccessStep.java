/*
 * Shows the closing page after an existing mode has been edited, offering Finish or going on to
 * add or edit another mode. The page is built once on the shared instance that getInstance
 * creates, and that instance listens to ModeUpdateManager. getFinishAction marks the inherited
 * mode complete, saves it and submits a usage report. It then reads the radio buttons to return
 * HOME_ACTION or ADD_EDIT_ACTION, clearing mode updating in both cases and media and media-group
 * updating only for HOME_ACTION.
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
import onyx.mediamanager.helptopics.AddEditAnotherModeTopic;
import onyx.mediamanager.helptopics.FinishTopic;
import onyx.mediamanager.updates.MediaGroupUpdateManager;
import onyx.mediamanager.updates.MediaUpdateManager;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;

public class EditMediaEditModeSuccessStep extends StandardSuccessStep
{
	public static final int HOME_ACTION = 0; // step type to use if returning to home step
	public static final int ADD_EDIT_ACTION = 1; // step type to use if adding/editing another mode

	protected JRadioButton finishButton;
	protected JRadioButton addEditModeButton;
	
	/**
	 * Only the synchronized static getInstance touches this field, so the class lock protects it.
	 */
	@GuardedBy("EditMediaEditModeSuccessStep.class")
	private static EditMediaEditModeSuccessStep instance = null;
	
	/**
	 * Builds and lays out the step on the first call; afterwards only the wizard reference
	 * changes, and the previous panel and button selection stay in place.
	 */
	public static synchronized EditMediaEditModeSuccessStep getInstance(IWizard wizard)
	{
		if(instance == null)
		{
			instance = new EditMediaEditModeSuccessStep(wizard);
			instance.initUI();
		}
		else
		{
			instance.wizard = wizard;
		}

		return instance;
	}

	private EditMediaEditModeSuccessStep(IWizard wizard)
	{
		// The parent step is always null for this step.
		super(wizard, null);

		// Registered once, since getInstance is the sole caller of this private constructor.
		ModeUpdateManager.addListener(this);
	}

	@Override
	protected void initUI() 
	{
		// Cleared so that the inherited lists contain just this page's entries.
		topics.clear();
		focusableComponents.clear();
		
		stepUI = new TransPanel(new StackedBorderLayout(5, 5));
		stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 20, 15));
		stepUI.add(new JLabel(StepUtils.getString("mode_edited_success")), BorderLayout.NORTH);
		
		ButtonGroup buttonGroup = new ButtonGroup();
		finishButton = createRadioButton(StepUtils.getString("finish"), buttonGroup);
		// With Finish selected by default, getFinishAction returns HOME_ACTION unless the second
		// button is chosen.
		finishButton.setSelected(true);
		addEditModeButton = createRadioButton(StepUtils.getString("add_edit_another_mode"), buttonGroup);
		
		JPanel buttonPanel = new TransPanel(new StackedBorderLayout());
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		buttonPanel.add(finishButton, BorderLayout.NORTH);
		buttonPanel.add(addEditModeButton, BorderLayout.NORTH);
		
		stepUI.add(buttonPanel);
		
		focusableComponents.add(finishButton);
		focusableComponents.add(addEditModeButton);

		topics.add(new FinishTopic());
		topics.add(new AddEditAnotherModeTopic());

		// The parent's setup is called last, once stepUI, the topics and the focus list exist.
		super.initUI();
	}

	public String getHeadline()
	{
		return StepDefinition.MEDIA_EDIT_MODE_SUCCESS_STEP.getDescription();
	}

	public String getName()
	{
		return StepDefinition.MEDIA_EDIT_MODE_SUCCESS_STEP.getName();
	}

	@Override
	public String getID()
	{
		return StepDefinition.MEDIA_EDIT_MODE_SUCCESS_STEP.getID();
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
		// The group keeps at most one of the two buttons selected.
		group.add(radioButton);
		return radioButton;
	}

	@Override
	public StepState getState()
	{
		// Visiting the step is enough to mark it completed.
		return isVisited() ? StepState.COMPLETED : StepState.INCOMPLETE;
	}	

	public int getFinishAction()
	{
		int finishAction = HOME_ACTION;
		
		if(mode != null)
		{
			mode.setComplete(true);
			// In this step the mode is saved before its media is fetched.
			mode.save();
			IMedia media = mode.getMedia();
			if(media != null) // re-apply the media's current validity
			{
				media.setValid(media.isValid());
			}

			// A usage report is submitted only when a mode is set.
			new UsageReport(mode).submit();
		}

		// Only this button changes the result; any other state leaves HOME_ACTION.
		if(addEditModeButton.isSelected())
		{
			finishAction = ADD_EDIT_ACTION;
		}
		
		// Mode updating is switched off whichever button is selected.
		ModeUpdateManager.setMode(this, null);
		
		if(finishAction == HOME_ACTION) 
		{
			// Make sure that both media and media group updating are turned off
			MediaUpdateManager.setMedia(this, null);
			MediaGroupUpdateManager.setMediaGroup(this, null);
		}
		
		// Example: with Finish left selected, 0 is returned after clearing mode, media and
		// media-group updating; with the other button, 1 is returned after clearing only mode
		// updating.
		return finishAction;
	}
}
