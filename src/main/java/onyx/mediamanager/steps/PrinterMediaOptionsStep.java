/*
 * Builds the wizard substep with a button that opens the native media options for the active
 * printer and media through the parent's openPrinterSettings. Only a successful open marks this
 * substep COMPLETED on the parent and refreshes both states; a failed open leaves them unchanged.
 * The step's own state follows the parent's page size combo selection, not the button.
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

class PrinterMediaOptionsStep extends BasicStep {

    final PrinterSettingsStep settingsStep;

    PrinterMediaOptionsStep(PrinterSettingsStep parent) {

        super(parent.wizard, parent);
        settingsStep = parent;
        String text = parent.getString("media_options_description");
        StepProgressPanel panel = new StepProgressPanel(1, text);
        panel.setState(StepProgressPanel.State.COMPLETE);

        parent.optionsButton = new JButton(parent.getString("media_options"));
        parent.optionsButton.setOpaque(false);
        focusableComponents.add(parent.optionsButton);

        parent.optionsButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {

                IPrinter activePrinter = MediaManagerApp.getActivePrinter();
                IMedia activeMedia = MediaManagerApp.getActiveMedia();
                // Returns false when the printer or media is null, when the media has no group, or
                // when the native call throws.
                boolean success = settingsStep.openPrinterSettings(activePrinter, activeMedia);
                if (success) {

                    settingsStep.setSubstepState(PrinterMediaOptionsStep.this, StepState.COMPLETED);
                    PrinterMediaOptionsStep.this.setState(PrinterMediaOptionsStep.this.getState());
                    settingsStep.setState(settingsStep.getState());
                }
            }
        });

        panel.add(parent.optionsButton, "NorthCenter");
        stepUI = panel;
    }

    @Override
    public String getHeadline() {

        return StepDefinition.PRINTER_SETTINGS_STEP.getDescription();
    }

    @Override
    public String getName() {

        return StepDefinition.PRINTER_SETTINGS_STEP.getName();
    }

    @Override
    public StepState getState() {

        // Reads the combo created by ActivePageSizeStep, so this step counts as complete once a
        // page size is selected there.
        return settingsStep.pageSizeCombo.getSelectedItem() != null ? StepState.COMPLETED
            : StepState.INCOMPLETE;
    }
}
