/*
 * Builds the ICC profile for the parent ICC swatch step. A button hands a Worker the parent's
 * default mode data, and the profiler reports back through the IProfileStep callbacks. Printer,
 * media, mode and mode data are looked up from the active printer and the parent on every call and
 * are never stored here. Each callback changes the step and its panel on the Swing thread: success
 * completes the step and has the parent save its changes, and failure ends the step with an error
 * and shows the message.
 */
package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.Box;
import javax.swing.SwingUtilities;

import onyx.core.colorprocess.IProfileStep;
import onyx.framework.activeobject.Worker;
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
 * Substep of the ICC swatch step that builds the ICC profile from the read swatch.
 */
class ICCRevisedSwatchStep$BuildICCStep extends BasicStep implements IProfileStep {
	/**
	 * Progress row for this substep. It follows the step's state through setState, and the profile
	 * callbacks write to it.
	 */
	StepProgressPanel buildPanel;
	private JButton button;
	final ICCRevisedSwatchStep swatchStep;

	ICCRevisedSwatchStep$BuildICCStep(ICCRevisedSwatchStep swatchStep) {
		super(swatchStep.wizard, swatchStep);
		this.swatchStep = swatchStep;
		buildPanel = new StepProgressPanel(4, swatchStep.getString("build_icc_profile_instructions"),
				swatchStep.getString("build_icc_profile_success"), swatchStep.getString("build_icc_profile_failure"));
		buildPanel.setOpaque(false);
		button = new JButton(swatchStep.getString("build_icc_profile"));
		button.setOpaque(false);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The mode data is read from the parent when the button is clicked, not when the
				// step is built, so a choice made in the parent after construction is the one that
				// gets built.
				new Worker(new ICCRevisedSwatchStep$BuildICCStep$1(ICCRevisedSwatchStep$BuildICCStep.this, ICCRevisedSwatchStep$BuildICCStep.this.swatchStep.defaultModeData()));
			}
		});
		buildPanel.addTop(button);
		// A strut as wide as the add/select panel's button follows the button in the top row, so
		// this row keeps the same gap as rows built with that width.
		buildPanel.addTop(Box.createHorizontalStrut(AddSelectModeDataPanel.BUTTON_WIDTH));
		focusableComponents.add(button);
		stepUI = buildPanel;
	}

	@Override
	public void enableComponents(boolean enabled) {
		button.setEnabled(enabled);
		buildPanel.setEnabled(enabled);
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
		// Read from the parent on every call, so it always matches the parent's current default
		// mode data.
		return swatchStep.defaultModeData();
	}

	@Override
	public String getHeadline() {
		return swatchStep.getString("build_icc_profile");
	}

	@Override
	public String getName() {
		return swatchStep.getString("build_icc_profile");
	}

	@Override
	public void setState(StepState state) {
		// The base state is set first and then the panel's, so after one call the panel shows the
		// state the step holds.
		super.setState(state);
		buildPanel.setState(state);
	}

	/**
	 * The profiler reports from its worker thread; the panel is changed on the Swing thread.
	 */
	private static void onSwing(Runnable r) {
		// On the Swing thread the work runs at once, before the caller returns. From any other
		// thread it is queued and runs later, so a caller cannot count on the panel having changed
		// when this returns.
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	public void profileFailed(final String message) {
		onSwing(new Runnable() {
			public void run() {
				setState(StepState.COMPLETED_WITH_ERROR);
				// This comes after setState, which has already passed the step state to the panel,
				// so the panel ends on its failure display. A null message leaves the panel's
				// failure text as it was.
				buildPanel.setState(StepProgressPanel.State.FAILURE);
				if (message != null) {
					buildPanel.setFailureMessage(message);
				}
			}
		});
	}

	public void profileStarted() {
		onSwing(new Runnable() {
			public void run() {
				buildPanel.profileStarted();
			}
		});
	}

	public void profileCanceled() {
		onSwing(new Runnable() {
			public void run() {
				buildPanel.profileCanceled();
			}
		});
	}

	public void profileSucceeded() {
		onSwing(new Runnable() {
			public void run() {
				setState(StepState.COMPLETED);
				// Changes are saved only after a successful build, and only once the step is
				// marked complete.
				swatchStep.saveChanges();
			}
		});
	}
}
