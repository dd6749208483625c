/*
 * The step shares the wizard of its parent settings step and reports completion through the
 * parent's setSubstepState. The button asks the application for the active printer and media at
 * click time, not at construction.
 */
package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;
import onyx.printer.IPrinter;

/**
 * Optional step that opens the printer driver's media options for the active media.
 */
class BasicSettingsStep$PrinterMediaOptionsStep extends BasicStep {

		final BasicSettingsStep settings;
		final JButton optionsButton;

		BasicSettingsStep$PrinterMediaOptionsStep(BasicSettingsStep settings) {
			super(settings.wizard, settings);
			this.settings = settings;
			// Built once here; the panel becomes the step's whole UI at the end of the
			// constructor.
			StepProgressPanel panel = new StepProgressPanel(0, BasicSettingsStep.getString("media_options_description"));
			// Marked optional, so the wizard can go on without this step being done.
			panel.setOptional(true, null);

			optionsButton = new JButton(BasicSettingsStep.getString("media_options"));
			optionsButton.setOpaque(false);
			// Registered as focusable so the wizard can move focus to the button.
			focusableComponents.add(optionsButton);
			optionsButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					IPrinter activePrinter = MediaManagerApp.getActivePrinter();
					IMedia activeMedia = MediaManagerApp.getActiveMedia();
					// Nothing changes state when the driver's dialog could not be opened.
					if (BasicSettingsStep$PrinterMediaOptionsStep.this.settings.openMediaSettings(activePrinter, activeMedia)) {
						BasicSettingsStep$PrinterMediaOptionsStep.this.settings.setSubstepState(
								BasicSettingsStep$PrinterMediaOptionsStep.this, StepState.COMPLETED);
					}
				}
			});
			panel.addTop(optionsButton);
			stepUI = panel;
		}

		@Override
		public void enableComponents(boolean enabled) {
			// Only the button follows the enabled flag; the panel itself keeps its state.
			optionsButton.setEnabled(enabled);
		}
}
