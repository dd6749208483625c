/*
 * Prints the swatch for the parent ICC swatch step and reports the outcome. The print dropdown
 * button is built with the parent and this step, and the parent can set the colour engine the
 * button shows through setCMM. Printer, media, mode and mode data are looked up from the active
 * printer and the parent on each call. The profiler callbacks update the step and panel on the
 * Swing thread, and a successful print completes the step and switches on the controls of the
 * parent's read step.
 */
package onyx.mediamanager.steps;

import javax.swing.Box;
import javax.swing.SwingUtilities;

import onyx.core.colorprocess.IProfileStep;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.IPrinter;
import onyx.printer.CMMType;

/**
 * Second substep of the ICC swatch step: prints the swatch of the chosen ICC.
 */
class ICCSwatchStep$PrintSwatchStep extends BasicStep implements IProfileStep {
	StepProgressPanel printSwatchPanel;
	/**
	 * Receives this step as its IProfileStep, and a click prints the swatch for the mode data that
	 * getModeData returns at that time.
	 */
	private ICCSwatchStep$PrintICCSwatchDropdownButton button;
	final ICCSwatchStep swatchStep;

	ICCSwatchStep$PrintSwatchStep(ICCSwatchStep swatchStep) {
		super(swatchStep.wizard, swatchStep);
		this.swatchStep = swatchStep;
		printSwatchPanel = new StepProgressPanel(2, swatchStep.getString("print_swatch_instructions"),
				swatchStep.getString("print_swatch_success"), swatchStep.getString("print_swatch_failure"));
		printSwatchPanel.setOpaque(false);
		button = new ICCSwatchStep$PrintICCSwatchDropdownButton(swatchStep, this);
		printSwatchPanel.addTop(button);
		// A strut of the add/select panel's button width keeps this row's gap in line with the
		// other substep rows.
		printSwatchPanel.addTop(Box.createHorizontalStrut(AddSelectModeDataPanel.BUTTON_WIDTH));
		focusableComponents.add(button);
		stepUI = printSwatchPanel;
	}

	/** Shows the colour engine the swatch is printed with. */
	void setCMM(CMMType type) {
		// Only forwards the type to the button; the step keeps no copy of it.
		button.setCMM(type);
	}

	@Override
	public void enableComponents(boolean enabled) {
		button.setEnabled(enabled);
		printSwatchPanel.setEnabled(enabled);
	}

	public IPrinter getPrinter() {
		return MediaManagerApp.getActivePrinter();
	}

	public IMedia getMedia() {
		// Requires the parent's mode; a null mode throws a NullPointerException.
		return swatchStep.mode.getMedia();
	}

	public IMode getMode() {
		return swatchStep.mode;
	}

	public IModeData getModeData() {
		// Fetched from the parent on each call, so it tracks the parent's current default mode
		// data.
		return swatchStep.defaultModeData();
	}

	@Override
	public String getHeadline() {
		return swatchStep.getString("print_swatch");
	}

	@Override
	public String getName() {
		return swatchStep.getString("print_swatch");
	}

	@Override
	public void setState(StepState state) {
		super.setState(state);
		// The step's state is set first and the panel is given the same state, so the two match
		// after each call.
		printSwatchPanel.setState(state);
	}

	/**
	 * The profiler reports from its worker thread; the panel is changed on the Swing thread.
	 */
	private static void onSwing(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			// On the Swing thread this runs inline; from any other thread it is queued and runs
			// after this method returns.
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	public void profileFailed(final String message) {
		onSwing(new Runnable() {
			public void run() {
				setState(StepState.COMPLETED_WITH_ERROR);
				// Comes after setState has already passed the step state to the panel, so the
				// failure display is what remains; a null message keeps the panel's previous
				// failure text.
				printSwatchPanel.setState(StepProgressPanel.State.FAILURE);
				if (message != null) {
					printSwatchPanel.setFailureMessage(message);
				}
			}
		});
	}

	public void profileStarted() {
		onSwing(new Runnable() {
			public void run() {
				printSwatchPanel.profileStarted();
			}
		});
	}

	public void profileCanceled() {
		onSwing(new Runnable() {
			public void run() {
				printSwatchPanel.profileCanceled();
			}
		});
	}

	public void profileSucceeded() {
		onSwing(new Runnable() {
			public void run() {
				setState(StepState.COMPLETED);
				// The read step is switched on only once a swatch has printed; this step never
				// disables it again.
				swatchStep.readSwatchStep.enableComponents(true);
			}
		});
	}
}
