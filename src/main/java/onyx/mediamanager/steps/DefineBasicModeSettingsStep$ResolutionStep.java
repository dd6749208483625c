/*
 * Builds the resolution row: the resolution combo, the ink restriction label and legacy
 * restriction checkbox that the dot pattern step later shows or hides, and a button that opens the
 * printer's resolution options. The combo is filled through the page's updateResolutions, and the
 * existing mode's resolution is appended when the printer no longer offers it. A selection
 * recomputes this step's state and the page's state and then calls the dot pattern step's
 * validateResDotPattern. The page therefore builds the dot pattern step right after this one.
 */
package onyx.mediamanager.steps;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;

import onyx.core.printer.SPPrinter;
import onyx.framework.controls.comboboxes.GenericComboBox;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.Resolution;
import onyx.jnit.NativeException;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.MessagePanel;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IPrinter;
import onyx.printer.ResData;

class DefineBasicModeSettingsStep$ResolutionStep extends BasicStep implements ActionListener {
    final DefineBasicModeSettingsStep outer;

    DefineBasicModeSettingsStep$ResolutionStep(final DefineBasicModeSettingsStep outer){
        super(outer.wizard, outer);
        this.outer = outer;
        outer.resolutionCombo = new GenericComboBox<ResData>();
        outer.resolutionCombo.setOpaque(false);
        
        // Null when a new mode is being defined; then nothing is appended.
        Resolution modeResolution = outer.mode == null ? null : outer.mode.getResolution();
        IPrinter printer = MediaManagerApp.getActivePrinter();
        boolean resAdded = false;
        if (printer != null) {
            outer.updateResolutions();
            //add the mode's resolution if it isn't in the list
            int numItems = outer.resolutionCombo.getItemCount();
            for (int i = 0; i < numItems; ++i) {
                ResData data = outer.resolutionCombo.getItemAt(i);
                // Exact Resolution equality decides whether the mode's resolution is already
                // listed; updateCombos later also tries the looser equals(modeRes, false).
                if (data.getResolution().equals(modeResolution)) {
                    resAdded = true;
                    break;                            
                }
            }
            if (modeResolution != null && !resAdded) {
                // Wrapped in a new ResData so the mode's own resolution stays selectable even when
                // the printer no longer lists it.
                outer.resolutionCombo.addItem(new ResData(modeResolution));
            }
        }
        outer.resolutionCombo.addActionListener(this);

        // updateInkRestrictionsWarning later swaps this text between a resolution-specific message
        // and a general one.
        outer.inkRestrictionLabel = new MessagePanel(DefineBasicModeSettingsStep.getString("no_new_ink_restrictions_resolution"), 1);
        //only takes up space when visible
        outer.inkRestrictionLabel.setVisible(false);
        outer.inkRestrictionLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 24));
        
        // validateResDotPattern shows and enables it; saveChanges writes its value to a
        // WorkflowMode only while it is visible.
        outer.useLegacyInkRestrictions = new JCheckBox(DefineBasicModeSettingsStep.getString("use_legacy_ink_restrictions"));
        outer.useLegacyInkRestrictions.setVisible(false);
        outer.useLegacyInkRestrictions.setOpaque(false);
        outer.useLegacyInkRestrictions.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 24));
        
        JButton resCFGButton = new JButton(ImageUtil.createImageIcon(getClass(), "images/setup.png"));
        resCFGButton.setPressedIcon(ImageUtil.createImageIcon(getClass(), "images/setupPressed.png"));
        resCFGButton.setContentAreaFilled(false);
        resCFGButton.setBorderPainted(false);
        resCFGButton.setFocusPainted(false);
        resCFGButton.setBorder(BorderFactory.createEmptyBorder());
        resCFGButton.setToolTipText(StepUtils.getString("configure_resolutions"));
        resCFGButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    IPrinter activePrinter = MediaManagerApp.getActivePrinter();
                    // The list is rebuilt after the dialog so changes to the enabled resolutions
                    // appear. Native error 24 shows res_ports_used, and other native errors are
                    // dropped without a message.
                    SPPrinter.openResolutionOptions(activePrinter.getName());
                    outer.updateResolutions();
                } catch (NativeException ex) {
                    if (ex.getErrorCode() == 24) {
                        new MessageDialog(DefineBasicModeSettingsStep.getString("res_ports_used"), null, MessageDialog.ERROR_MESSAGE, true, false).setVisible(true);
                    }
                }
            }
        });

        Dimension comboSize = outer.resolutionCombo.getPreferredSize();        
        comboSize.width = 300;
        outer.resolutionCombo.setPreferredSize(comboSize);

        StepProgressPanel panel = new StepProgressPanel(2, 
                StepUtils.getString("resolution_select"));
        panel.addTop(outer.resolutionCombo);
        panel.addTop(resCFGButton);
        panel.add(outer.useLegacyInkRestrictions, "NorthRight");
        panel.add(outer.inkRestrictionLabel, "NorthRight");
        stepUI = panel;

        focusableComponents.add(outer.resolutionCombo);
        focusableComponents.add(resCFGButton);
    }

    /**
     * @return the title to display on the tree
     */
    public String getName() {
        return StepUtils.getString("resolution");
    }

    /**
     * checks current status of media to determine if we can move onto next step
     */
    public StepState getState() {
        // COMPLETED as soon as any resolution is selected.
        return outer.resolutionCombo.getSelectedItem() != null ? StepState.COMPLETED : StepState.INCOMPLETE; 
    }
    
    public void actionPerformed(ActionEvent e) {
        // After the states are updated, validation refreshes the legacy checkbox, the ink
        // restriction label and the SepCtrl warning for the new resolution.
        setState(getState());
        outer.setState(outer.getState());
        outer.dotPatternStep.validateResDotPattern();
    }
}
