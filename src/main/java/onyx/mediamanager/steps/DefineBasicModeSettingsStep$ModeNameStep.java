/*
 * Builds the mode name row: a FileNameTextField stored on the owning page. The step is COMPLETED
 * only while nameIsValid accepts the trimmed text for the current media. Each key release
 * recomputes this step's state and the page's state and, when the options step exists, enables the
 * printer mode options and scale adjust steps only for a valid name.
 */
package onyx.mediamanager.steps;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Box;

import onyx.framework.controls.textfields.FileNameTextField;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;

class DefineBasicModeSettingsStep$ModeNameStep extends BasicStep {
    final DefineBasicModeSettingsStep outer;

    DefineBasicModeSettingsStep$ModeNameStep(final DefineBasicModeSettingsStep outer){
        super(outer.wizard, outer);
        this.outer = outer;

        outer.modeName = new FileNameTextField(80);
        outer.modeName.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // States are recomputed before the options steps are enabled, so the wizard tree
                // matches the name typed so far.
                setState(getState());
                outer.setState(outer.getState());
                if (outer.printerModeOptionsStep != null) {
                    String newModeName = outer.modeName.getText();
                    if (newModeName != null) {
                        newModeName = newModeName.trim();
                        //make sure the name is ok
                        boolean validName = outer.nameIsValid(outer.media, newModeName, false);
                        //allow any additional required setup options
                        outer.printerModeOptionsStep.enableComponents(validName);
                        if (outer.scaleAdjustStep != null) {
                            outer.scaleAdjustStep.enableComponents(validName);
                        }
                    }
                }
            }
        });
        // The height comes from the field's own preferred size; the width is fixed at 300 to line
        // up with the combos.
        Dimension comboSize = outer.modeName.getPreferredSize();        
        comboSize.width = 300;
        outer.modeName.setPreferredSize(comboSize);
        
        StepProgressPanel panel = new StepProgressPanel(1, 
                StepUtils.getString("mode_name_type"));
        panel.addTop(outer.modeName);
        panel.addTop(Box.createHorizontalStrut(20));
        stepUI = panel;
        
        focusableComponents.add(outer.modeName);
    }

    /**
     * @return the title to display on the tree
     */
    public String getName() {
        return StepUtils.getString("mode_name");
    }

    /**
     * checks current status of media to determine if we can move onto next step
     */
    public StepState getState() {
        String newModeName = outer.modeName.getText();
        if (newModeName != null) {
            newModeName = newModeName.trim();
        }
        // Dialogs stay off because this runs on every state query, including each keystroke. Empty
        // names, names ending in a period and duplicate names are all INCOMPLETE.
        return outer.nameIsValid(outer.media, newModeName, false) ? StepState.COMPLETED : StepState.INCOMPLETE; 
    }        
}
