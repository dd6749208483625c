/*
 * Runs the read-swatch substep of the parent ICC swatch step. A read dropdown button built with
 * the parent and this step starts the work, and the profiler reports back through the IProfileStep
 * callbacks. Unlike its sibling substeps, it marks the step busy from the start of a run until the
 * run fails, is canceled or succeeds. Each callback changes the UI on the Swing thread. Success
 * completes the step, enables the whole parent step and hands the parent's default mode data to
 * the parent's ICC chooser step.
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

/**
 * Third substep of the ICC swatch step: reads the printed swatch or imports readings.
 */
class ICCRevisedSwatchStep$ReadSwatchStep extends BasicStep implements IProfileStep {
	StepProgressPanel readSwatchPanel;
	/**
	 * Receives this step as its IProfileStep, so the readings belong to the mode data that
	 * getModeData returns.
	 */
	private ICCRevisedSwatchStep$ReadICCSwatchDropdownButton button;
	final ICCRevisedSwatchStep swatchStep;

	ICCRevisedSwatchStep$ReadSwatchStep(ICCRevisedSwatchStep swatchStep) {
		super(swatchStep.wizard, swatchStep);
		this.swatchStep = swatchStep;
		readSwatchPanel = new StepProgressPanel(3, swatchStep.getString("read_swatch_instructions"),
				swatchStep.getString("read_swatch_success"), swatchStep.getString("read_swatch_failure"));
		readSwatchPanel.setOpaque(false);
		button = new ICCRevisedSwatchStep$ReadICCSwatchDropdownButton(swatchStep, this);
		readSwatchPanel.addTop(button);
		// A strut of the add/select panel's button width keeps this row's gap in line with rows
		// built with that width.
		readSwatchPanel.addTop(Box.createHorizontalStrut(AddSelectModeDataPanel.BUTTON_WIDTH));
		focusableComponents.add(button);
		stepUI = readSwatchPanel;
	}

	@Override
	public void enableComponents(boolean enabled) {
		button.setEnabled(enabled);
		readSwatchPanel.setEnabled(enabled);
	}

	public IPrinter getPrinter() {
		return MediaManagerApp.getActivePrinter();
	}

	public IMedia getMedia() {
		// Needs the parent's mode to be set; if it is null this throws a NullPointerException.
		return swatchStep.mode.getMedia();
	}

	public IMode getMode() {
		return swatchStep.mode;
	}

	public IModeData getModeData() {
		// Read from the parent on every call, so it follows the parent's current choice.
		return swatchStep.defaultModeData();
	}

	@Override
	public String getHeadline() {
		return swatchStep.getString("read_swatch");
	}

	@Override
	public String getName() {
		return swatchStep.getString("read_swatch");
	}

	@Override
	public void setState(StepState state) {
		super.setState(state);
		// Base state first, then the panel, so both show the same state afterwards.
		readSwatchPanel.setState(state);
	}

	/**
	 * The profiler reports from its worker thread; the panel is changed on the Swing thread.
	 */
	private static void onSwing(Runnable r) {
		// On the Swing thread the work runs before the caller returns; otherwise it is queued and
		// runs later.
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	public void profileFailed(final String message) {
		onSwing(new Runnable() {
			public void run() {
				// Busy is cleared in each of the three ending callbacks, so a failed, canceled or
				// successful run never leaves the step busy.
				setBusy(false);
				setState(StepState.COMPLETED_WITH_ERROR);
				// Follows setState, which has already passed the step state to the panel, so the
				// failure display stays; a null message keeps the old failure text.
				readSwatchPanel.setState(StepProgressPanel.State.FAILURE);
				if (message != null) {
					readSwatchPanel.setFailureMessage(message);
				}
			}
		});
	}

	public void profileStarted() {
		onSwing(new Runnable() {
			public void run() {
				// The step is marked busy before the panel shows that the run has started.
				setBusy(true);
				readSwatchPanel.profileStarted();
			}
		});
	}

	public void profileCanceled() {
		onSwing(new Runnable() {
			public void run() {
				setBusy(false);
				readSwatchPanel.profileCanceled();
			}
		});
	}

	public void profileSucceeded() {
		onSwing(new Runnable() {
			public void run() {
				setState(StepState.COMPLETED);
				setBusy(false);
				// Enables the whole parent step, not just this row, once readings exist.
				swatchStep.enableComponents(true);
				// Refreshes the substeps for the read swatch.
				swatchStep.chooseICCStep.CMSSelected(swatchStep.defaultModeData());
			}
		});
	}
}
