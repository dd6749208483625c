/*
 * Final wizard step after an existing mode is edited: it offers finish, which is preselected, or
 * edit another mode. getFinishAction marks the inherited mode complete, saves it, applies the
 * media's validity again and submits a UsageReport, then clears the mode through
 * ModeUpdateManager. On finish it also clears the media and media group. getInstance builds one
 * instance lazily and registers it with ModeUpdateManager at construction.
 */
package onyx.mediamanager.steps;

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
import onyx.mediamanager.helptopics.EditAnotherModeTopic;
import onyx.mediamanager.helptopics.FinishTopic;
import onyx.mediamanager.updates.MediaGroupUpdateManager;
import onyx.mediamanager.updates.MediaUpdateManager;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;

public class ModeEditedSuccessStep extends StandardSuccessStep
{
	/**
	 * Codes returned by getFinishAction.
	 */
	public static final int HOME_ACTION = 0;
	public static final int EDIT_ACTION = 1;
	
	protected JRadioButton finishButton;
	protected JRadioButton editModeButton;
	
    @GuardedBy("ModeEditedSuccessStep.class") private static ModeEditedSuccessStep instance;
	
	public static synchronized ModeEditedSuccessStep getInstance(IWizard wizard)
    {
        if (instance == null)
        {
        	instance = new ModeEditedSuccessStep(wizard);
            instance.initUI();
        }
        else
        {
            instance.wizard = wizard;
        }
        
        return instance;
    }
	
	private ModeEditedSuccessStep(IWizard wizard)
	{
		super(wizard, null);
		
		ModeUpdateManager.addListener(this);
	}
	
	/**
	 * Sets up this step's components first and calls the base initUI at the end.
	 */
	protected void initUI()
	{
		topics.clear();
		focusableComponents.clear();
		
		stepUI = new TransPanel(new StackedBorderLayout(5, 5));
		stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 20, 15));
		
		JLabel headerLabel = new JLabel(StepUtils.getString("mode_edited_success"));
		stepUI.add(headerLabel, "North");
		
		ButtonGroup bGroup = new ButtonGroup();
		
		finishButton = createRadioButton(StepUtils.getString("finish"), bGroup);
		// Both buttons share one ButtonGroup, so finish stays selected unless edit is chosen.
		finishButton.setSelected(true);
		
		editModeButton = createRadioButton(StepUtils.getString("edit_another_mode"), bGroup);
		
		JPanel bPanel = new TransPanel(new StackedBorderLayout());
		bPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		bPanel.add(finishButton, "North");
		bPanel.add(editModeButton, "North");
		stepUI.add(bPanel);
		
		focusableComponents.add(finishButton);
		focusableComponents.add(editModeButton);
		
		topics.add(new FinishTopic());
		topics.add(new EditAnotherModeTopic());
		
		super.initUI();
	}
	
	public String getHeadline()
	{
		return StepDefinition.MODE_EDIT_FINISHED_STEP.getDescription();
	}
	
	public String getName()
	{
		return StepDefinition.MODE_EDIT_FINISHED_STEP.getName();
	}
	
	public String getID()
	{
        return StepDefinition.MODE_EDIT_FINISHED_STEP.getID();
	}
	
	public ArrayList<StatusPanelEntry> getStatusPanelEntries()
	{
		return StatusPanelCreator.createStatusPanels(mode);
	}
	
	private JRadioButton createRadioButton(String s, ButtonGroup bGroup)
	{
		JRadioButton button = new JRadioButton(s);
		button.setOpaque(false);
		bGroup.add(button);
		return button;
	}
	
	/**
	 * The step needs no input, so being visited makes it COMPLETED.
	 */
	public StepState getState()
	{
		boolean result = false;
		
		if (isVisited())
		{
			result = true;
		}
		
		if (result)
		{
			return StepState.COMPLETED;
		}
		else
		{
			return StepState.INCOMPLETE;
		}
	}
	
	/**
	 * Saves the mode and resets the shared selections while choosing the action, so it should be
	 * called once per finish.
	 */
	public int getFinishAction()
	{
		int action = HOME_ACTION;
		
		if (mode != null)
		{
			mode.setComplete(true);
			mode.save();
			
			// Re-apply the media's current validity
			IMedia media = mode.getMedia();
			if (media != null)
			{
				media.setValid(media.isValid());
			}
			
			new UsageReport(mode).submit();
		}
		
		if (editModeButton.isSelected())
		{
			action = EDIT_ACTION;
		}
		
		// The mode is cleared for both actions. EDIT_ACTION keeps the media and media group for
		// the next edit.
		ModeUpdateManager.setMode(this, null);
		
		if (action == HOME_ACTION)
		{
			MediaUpdateManager.setMedia(this, null);
			MediaGroupUpdateManager.setMediaGroup(this, null);
		}
		
		return action;
	}
}
