/*
 * The button asks the outer step to open the driver's options for its current media and mode,
 * using the printer active at click time. A successful open marks this substep complete in the
 * outer step.
 */
package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;

import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;

/**
 * Optional sub-step that opens the printer driver's options for the mode being defined.
 */
class DefineBasicModeSettingsStep$PrinterModeOptionsStep extends BasicStep {
    final DefineBasicModeSettingsStep outer;
    final StepProgressPanel stepPanel;
    private final JButton optionsButton;

    DefineBasicModeSettingsStep$PrinterModeOptionsStep(final DefineBasicModeSettingsStep outer) {
        super(outer.wizard, outer);
        this.outer = outer;
        // Panel for the options row; it becomes this step's UI below.
        stepPanel = new StepProgressPanel(4, StepUtils.getString("mode_options_description"));
        // Optional, so the wizard can go on without this step being used.
        stepPanel.setOptional(true, null);

        optionsButton = new JButton(StepUtils.getString("mode_options"));
        optionsButton.setOpaque(false);
        optionsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Nothing changes state when the driver's dialog could not be opened.
                if (outer.openModeSettings(MediaManagerApp.getActivePrinter(), outer.media, outer.mode)) {
                    outer.setSubstepState(DefineBasicModeSettingsStep$PrinterModeOptionsStep.this, StepState.COMPLETED);
                }
            }
        });
        stepPanel.addTop(optionsButton);
        // Spacing after the button inside the panel's top row.
        stepPanel.addTop(Box.createHorizontalStrut(20));
        focusableComponents.add(optionsButton);
        stepUI = stepPanel;
    }

    @Override
    public void enableComponents(boolean enabled) {
        optionsButton.setEnabled(enabled);
    }

    /**
     * Always reports COMPLETED, whether or not the options dialog was ever opened, so this substep
     * never holds the wizard back.
     */
    @Override
    public StepState getState() {
        return StepState.COMPLETED;
    }
}
