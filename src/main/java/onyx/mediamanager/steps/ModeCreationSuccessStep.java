/*
 * Final wizard step after a mode is created: it shows a success message and three radio choices,
 * with finish selected by default. getFinishAction marks the inherited mode complete, saves it,
 * applies the media's validity again and submits a UsageReport. It then clears state through the
 * update managers according to the choice and returns one of the action constants. getInstance
 * builds one instance lazily and registers it with ModeUpdateManager at construction.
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
import onyx.mediamanager.helptopics.CreateAnotherMediaTopic;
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

public class ModeCreationSuccessStep extends StandardSuccessStep
{
	/**
	 * Codes returned by getFinishAction to tell the caller where to go next.
	 */
	public static final int HOME_ACTION = 0;
	public static final int NEW_MODE_ACTION = 1;
	public static final int NEW_MEDIA_ACTION = 2;
	
	protected JRadioButton finishButton;
	protected JRadioButton newModeButton;
	protected JRadioButton newMediaButton;
	
    @GuardedBy("ModeCreationSuccessStep.class") private static ModeCreationSuccessStep instance;
	
	public static synchronized ModeCreationSuccessStep getInstance(IWizard wizard)
    {
        if (instance == null)
        {
        	instance = new ModeCreationSuccessStep(wizard);
            instance.initUI();
        }
        else
        {
            instance.wizard = wizard;
        }
        
        return instance;
    }
	
	private ModeCreationSuccessStep(IWizard wizard)
	{
		super(wizard, null);
		
		ModeUpdateManager.addListener(this);
	}
	
	/**
	 * Sets up stepUI, topics and focusable components first, then calls the base initUI at the
	 * end.
	 */
	protected void initUI()
	{
		topics.clear();
		focusableComponents.clear();
		
		stepUI = new TransPanel(new StackedBorderLayout(5, 5));
		stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 20, 15));
		
		JLabel headerLabel = new JLabel(StepUtils.getString("mode_creation_success"));
		stepUI.add(headerLabel, "North");
		
		ButtonGroup bGroup = new ButtonGroup();
		
		finishButton = createRadioButton(StepUtils.getString("finish"), bGroup);
		// With finish preselected and all buttons in one ButtonGroup, getFinishAction returns
		// HOME_ACTION unless the user picks another option.
		finishButton.setSelected(true);
		
		newModeButton = createRadioButton(StepUtils.getString("create_another_mode"), bGroup);
		
		newMediaButton = createRadioButton(StepUtils.getString("create_another_media"), bGroup);
		
		JPanel bPanel = new TransPanel(new StackedBorderLayout());
		bPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		bPanel.add(finishButton, "North");
		bPanel.add(newModeButton, "North");
		bPanel.add(newMediaButton, "North");
		stepUI.add(bPanel);
		
		focusableComponents.add(finishButton);
		focusableComponents.add(newModeButton);
		focusableComponents.add(newMediaButton);
		
		topics.add(new FinishTopic());
		topics.add(new CreateAnotherModeTopic());
		topics.add(new CreateAnotherMediaTopic());
		
		super.initUI();
	}
	
	public String getHeadline()
	{
		return StepDefinition.MODE_CREATED_FINISHED_STEP.getDescription();
	}
	
	public String getName()
	{
		return StepDefinition.MODE_CREATED_FINISHED_STEP.getName();
	}
	
	public String getID()
	{
        return StepDefinition.MODE_CREATED_FINISHED_STEP.getID();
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
	 * Nothing needs to be entered here, so a visit alone makes the step COMPLETED.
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
	 * Call once, when the wizard finishes: it saves the mode and resets the shared selections as a
	 * side effect of choosing the action.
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
		
		// For NEW_MODE_ACTION the media and media group are kept so the next mode can start from
		// them. NEW_MEDIA_ACTION clears only the media.
		if (newModeButton.isSelected())
		{
			action = NEW_MODE_ACTION;
		}
		else if (newMediaButton.isSelected())
		{
			action = NEW_MEDIA_ACTION;
			MediaUpdateManager.setMedia(this, null);
		}
		
		// The mode is cleared for every action.
		ModeUpdateManager.setMode(this, null);
		
		// Example: home clears the mode, media and group; new mode clears only the mode; new media
		// clears the mode and media but keeps the group.
		if (action == HOME_ACTION)
		{
			MediaUpdateManager.setMedia(this, null);
			MediaGroupUpdateManager.setMediaGroup(this, null);
		}
		
		return action;
	}
}
