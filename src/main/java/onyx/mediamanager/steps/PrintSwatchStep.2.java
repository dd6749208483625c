package onyx.mediamanager.steps;

import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.SwingUtilities;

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

/**
 * Second substep: prints the grey balance swatch and reports progress on its panel and to the
 * parent step.
 */
class PrintSwatchStep extends BasicStep implements IProfileStep {
	protected StepProgressPanel printSwatchPanel;
	private PrintSwatchDropdownButton printButton;
	
	/**
	 * These two fields are never read or written in the code shown.
	 */
	StepState tempState1;
	StepProgressPanel.State tempState2;
	
	final GreyBalanceTableStep greyBalanceStep;

	PrintSwatchStep(GreyBalanceTableStep greyBalanceStep) {
		super(greyBalanceStep.wizard, greyBalanceStep);
		
		this.greyBalanceStep = greyBalanceStep;
		
		String instructionText = greyBalanceStep.getString("greybalancetable_print_instructions");
		String successText = greyBalanceStep.getString("greybalancetable_print_success");
		String failureText = greyBalanceStep.getString("greybalancetable_print_failure");
		
		// The 2 is the number shown on the panel, placing this substep between choose (1) and
		// build (3).
		this.printSwatchPanel = new StepProgressPanel(2, instructionText, successText, failureText);
		this.printButton = new PrintSwatchDropdownButton(this);
		
		printSwatchPanel.addTop(printButton);
		printSwatchPanel.addTop(Box.createHorizontalStrut(AddSelectModeDataPanel.BUTTON_WIDTH));
		
		
		stepUI = printSwatchPanel;
		
		focusableComponents.add(printButton);
		
		topics.add(new PrintGreyBalanceSwatchTopic());
	}

	public void enableComponents(boolean enabled) {
		printButton.setEnabled(enabled);
		printSwatchPanel.setEnabled(enabled);
	}

	@Override
	public String getHeadline() {
		return greyBalanceStep.getString("print_swatch");
	}

	@Override
	public String getName() {
		return greyBalanceStep.getString("print_swatch");
	}

	@Override
	public ArrayList<ITopic> getTopics() {
		return new ArrayList<ITopic>(topics);
	}

	/**
	 * The state is passed on to both the panel and the parent step.
	 */
	@Override
	public void setState(StepState state) {
		super.setState(state);
		printSwatchPanel.setState(state);
		if (parentStep != null) {
			parentStep.setSubstepState(this, state);
		}
	}
	

	// IProfileStep
	public IPrinter getPrinter() {
		return MediaManagerApp.getActivePrinter();
	}

	public IMedia getMedia() {
		// Throws if no mode is set; the print button is only enabled while a mode is present.
		return greyBalanceStep.mode.getMedia();
	}

	public IMode getMode() {
		return greyBalanceStep.mode;
	}
	
	/**
	 * Callbacks may come from a printing thread; each one reposts itself to the event thread and
	 * returns at once.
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

		printSwatchPanel.setState(StepProgressPanel.State.FAILURE);
		if (message != null) {
			printSwatchPanel.setFailureMessage("<html>" + greyBalanceStep.getString("print_swatch_failure_detail") + 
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

		printSwatchPanel.setState(StepProgressPanel.State.COMPLETE);
		setState(StepState.COMPLETED);
		if (parentStep != null) {
			parentStep.setSubstepState(this, StepState.COMPLETED);
		}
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

		printSwatchPanel.setState(StepProgressPanel.State.BUSY);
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

		printSwatchPanel.setState(StepProgressPanel.State.INCOMPLETE);
	}

	/**
	 * Prints for whatever table the choose substep has selected, or null when none is selected.
	 */
	public IModeData getModeData() {
		return greyBalanceStep.defaultModeData();
	}
}
