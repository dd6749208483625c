package onyx.mediamanager.steps;

import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.SwingUtilities;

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
 * Third substep: reads the printed swatch and builds the table, reporting progress on its panel
 * and to the parent step.
 */
class BuildTableStep extends BasicStep implements IProfileStep {
	protected StepProgressPanel buildTablePanel;
	
	private ReadSwatchDropdownButton readButton;
	
	final GreyBalanceTableStep greyBalanceStep;
	
	BuildTableStep(GreyBalanceTableStep greyBalanceStep) {
		super(greyBalanceStep.wizard, greyBalanceStep);
		
		this.greyBalanceStep = greyBalanceStep;
		
		String instructionText = greyBalanceStep.getString("greybalancetable_read_instructions");
		String successText = greyBalanceStep.getString("greybalancetable_read_success");
		String failureText = greyBalanceStep.getString("greybalancetable_read_failure");
		
		// The 3 is the number shown on the panel, matching this substep's place after choose (1)
		// and print (2).
		this.buildTablePanel = new StepProgressPanel(3, instructionText, successText, failureText);
		this.readButton = new ReadSwatchDropdownButton(this);
		
		buildTablePanel.addTop(readButton);
		buildTablePanel.addTop(Box.createHorizontalStrut(AddSelectModeDataPanel.BUTTON_WIDTH));

		stepUI = buildTablePanel;
		
		focusableComponents.add(readButton);
		
		topics.add(new ReadSwatchTopic());
	}

	public void enableComponents(boolean enabled) {
		readButton.setEnabled(enabled);
		buildTablePanel.setEnabled(enabled);
	}
	
	@Override
	public String getHeadline() {
		return greyBalanceStep.getString("read_swatch");
	}
	
	@Override
	public String getName() {
		return greyBalanceStep.getString("read_swatch");
	}
	
	@Override
	public ArrayList<ITopic> getTopics() {
		return new ArrayList<ITopic>(topics);
	}
	
	/**
	 * The state is mirrored to the panel and to the parent so the wizard's overview stays in step
	 * with it.
	 */
	@Override
	public void setState(StepState state) {
		super.setState(state);
		buildTablePanel.setState(state);
		if (parentStep != null) {
			parentStep.setSubstepState(this, state);
		}
	}

// IProfileStep
	public IPrinter getPrinter() {
		return MediaManagerApp.getActivePrinter();
		
	}

	public IMedia getMedia() {
		// Throws if no mode is set; callers are only enabled while a mode is present.
		return greyBalanceStep.mode.getMedia();
	}

	public IMode getMode() {
		return greyBalanceStep.mode;
	}

	/**
	 * The profile callbacks may come from a worker thread, so each one reposts itself to the Swing
	 * event thread before touching the UI.
	 */
	public void profileFailed(final String message) {
		if (SwingUtilities.isEventDispatchThread() == false) {
			SwingUtilities.invokeLater( new Runnable() {
				public void run() {
					profileFailed(message);								
				}
			});
			return;
		}

		buildTablePanel.setState(StepProgressPanel.State.FAILURE);
		if (message != null) {
			// The message is embedded raw in HTML, so markup inside it is rendered rather than
			// shown as text.
			buildTablePanel.setFailureMessage("<html>" + greyBalanceStep.getString("read_swatch_failure_detail") + 
												"<hr><b>" + message + "</b></html>");
		}
		
		setState(StepState.COMPLETED_WITH_ERROR);

		if (parentStep != null) {
			parentStep.setSubstepState(this, StepState.COMPLETED_WITH_ERROR);
		}
	}

	public void profileSucceeded() {
		if (SwingUtilities.isEventDispatchThread() == false) {
			SwingUtilities.invokeLater( new Runnable() {
				public void run() {
					profileSucceeded();								
				}
			});
			return;
		}

		/* 
		 * update status to show what is now available
		 */
		buildTablePanel.setState(StepProgressPanel.State.COMPLETE);
		if (parentStep != null) {
			parentStep.setSubstepState(this, StepState.COMPLETED);
		}

		setState(StepState.COMPLETED);

		/*
		 * reload the mode from the mode repository and save it.
		 */
		saveTableInfo();
	}
	
	public void profileStarted() {
		if (SwingUtilities.isEventDispatchThread() == false) {
			SwingUtilities.invokeLater( new Runnable() {
				public void run() {
					profileStarted();								
				}
			});
			return;
		}

		buildTablePanel.setState(StepProgressPanel.State.BUSY);
	}
	
	public void profileCanceled() {
		if (SwingUtilities.isEventDispatchThread() == false) {
			SwingUtilities.invokeLater( new Runnable() {
				public void run() {
					profileCanceled();								
				}
			});
			return;
		}
		buildTablePanel.setState(StepProgressPanel.State.INCOMPLETE);
	}

	public IModeData getModeData() {
		return greyBalanceStep.defaultModeData();
	}

	final boolean saveTableInfo() {	
		// The mode is reloaded from the repository first so that data written during the build is
		// what gets saved.
		ModeRepository.reloadMode(greyBalanceStep.mode);
				
		return greyBalanceStep.mode.save();
	}
}
