/*
 * Builds the optional print mode row, which stays hidden until the page obtains a print mode list,
 * and handles its selections. Choosing a print mode fills in the mode name and rebuilds the
 * resolutions. It then reads the modeDataList entry at that index: custom2 names a dot pattern to
 * select, custom1 names a resolution matched by alias and then by name, and the id names a
 * configuration that SPPrinter.autoModeOptions applies after the page is saved. The page registers
 * this step as the combo's listener in resetPrintModeCombo, after filling the combo.
 */
package onyx.mediamanager.steps;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;

import onyx.core.printer.SPPrinter;
import onyx.framework.controls.comboboxes.ExpandingComboBox;
import onyx.framework.controls.comboboxes.PromptComboBoxRenderer;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IDotPattern;
import onyx.printer.ResData;

class DefineBasicModeSettingsStep$PrintModeStep extends BasicStep implements ActionListener {
    final DefineBasicModeSettingsStep outer;

    DefineBasicModeSettingsStep$PrintModeStep(final DefineBasicModeSettingsStep outer){
        super(outer.wizard, outer);
        this.outer = outer;
        outer.printModeCombo = new ExpandingComboBox();
        final String titleStr = StepUtils.getString("select_mode_step_title");
        // The renderer is given the row title, the same string the panel shows.
        outer.printModeCombo.setRenderer(new PromptComboBoxRenderer(titleStr));
        Dimension comboSize = outer.printModeCombo.getPreferredSize();        
        comboSize.width = 300;
        outer.printModeCombo.setPreferredSize(comboSize);

        outer.printModePanel = new StepProgressPanel(-1, titleStr);
        // The page shows this row through showPrintModePanel once prepareForDisplay finds print
        // modes.
        outer.printModePanel.setOptional(true, null);
        outer.printModePanel.setVisible(false);
        outer.printModePanel.addTop(outer.printModeCombo);
        outer.printModePanel.addTop(Box.createHorizontalStrut(20));

        stepUI = outer.printModePanel;

        focusableComponents.add(outer.printModeCombo);
    }

    @Override
    public StepState getState() {
        // Always COMPLETED, so choosing a print mode is never required.
        return StepState.COMPLETED;
    }        
    
    public void actionPerformed(ActionEvent e) {
        // Index into modeDataList; it is -1 when nothing is selected, and then the options block
        // below is skipped.
        int modePrintModeIdx = outer.printModeCombo.getSelectedIndex();
        // Dialogs are allowed, so a name clash can show one error before numbered alternatives are
        // tried.
        outer.autoFillName(outer.printModeCombo.getSelectedItemString(), true);
        // Resolutions are rebuilt first because the print mode can restrict them through its
        // filter list.
        outer.updateResolutions();

        if (outer.modeDataList != null) {
            //select the current dotPattern
            String dotPatternName = null;
            dotPatternName = outer.modeDataList.getCustom2(modePrintModeIdx);
            if (dotPatternName != null && !dotPatternName.isEmpty()) {
                IDotPattern dp;
                for (int n = 0; n < outer.patternCombo.getItemCount(); ++n) {
                    dp = outer.patternCombo.getItemAt(n);
                    if (dp.getName().equals(dotPatternName)) {
                        // This selection fires the dot pattern step's listener, which can rebuild
                        // the resolutions again before the resolution match below.
                        outer.patternCombo.setSelectedIndex(n);
                        break;
                    }
                }
            }
            
            //select the current resolution
            String resStr = null;
            String altResStr = null;
            resStr = outer.modeDataList.getCustom1(modePrintModeIdx);
            if (resStr != null && !resStr.isEmpty()) {
                //first step through the list looking for an exact alias 
                boolean foundRes = false;
                // An entry whose alias equals custom1 wins over an entry whose name equals it.
                for (int n = 0; n < outer.resolutionCombo.getItemCount(); ++n) {
                    ResData data = outer.resolutionCombo.getItemAt(n);
                    altResStr = data.getResolution().getAlias();
                    if (altResStr != null && altResStr.equals(resStr)) {
                        outer.resolutionCombo.setSelectedIndex(n);
                        foundRes = true;
                        break;
                    }
                }
                
                if (!foundRes) {
                    //if that didn't work, fall back to matching the resolution name
                    for (int n = 0; !foundRes && n < outer.resolutionCombo.getItemCount(); ++n) {
                        ResData data = outer.resolutionCombo.getItemAt(n);
                        if (data.getName().equals(resStr)) {
                            outer.resolutionCombo.setSelectedIndex(n);
                            break;
                        }
                    }
                }
            }

            String configNameStr = null;
            configNameStr = outer.modeDataList.getId(modePrintModeIdx);
            if (configNameStr != null && modePrintModeIdx > -1) {
                // Keeps the options from being applied twice when the same index fires again;
                // prepareForDisplay sets the marker back to -1.
                if (outer.lastPrintModeProcessed != modePrintModeIdx) {
                    //save the mode and apply the print mode's options to it
                    outer.skipValidation = true;
                    Cursor cur = stepUI.getCursor();
                    stepUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // needsSaving on the page always returns true, so saveChanges always runs, and
                    // the options are applied only if it succeeds.
                    if (!outer.needsSaving() || outer.saveChanges()) {
                        SPPrinter.autoModeOptions(
                                MediaManagerApp.getActivePrinter().getName(), outer.media.getNameWithMediaGroup(), outer.mode.getName(), configNameStr);
                        outer.mode.getRepository().updatePrinterSettings(outer.mode);
                    }
                    outer.skipValidation = false;
                    outer.lastPrintModeProcessed = modePrintModeIdx;
                    // The new options may report a different default vardot file, which
                    // checkSPDefaultVardot applies to the mode's ink.
                    outer.checkSPDefaultVardot();
                    stepUI.setCursor(cur);
                }
            }

        }
    }
}
