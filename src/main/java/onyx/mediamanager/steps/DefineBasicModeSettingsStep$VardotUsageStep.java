package onyx.mediamanager.steps;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JComboBox;

import onyx.core.printer.OEMDotPattern;
import onyx.framework.controls.comboboxes.GenericComboBox;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IDotPattern;
import onyx.printer.InkConfig;
import onyx.printer.VarDotFile;

/**
 * Sub-step for choosing a vardot file; hidden and disabled for OEM patterns or when at most one
 * file fits.
 */
class DefineBasicModeSettingsStep$VardotUsageStep extends BasicStep {
        /**
         * Position in steps recorded when hidden, used to put the step back when shown.
         */
        private int stepIndex = -1;
        private boolean drawInTree = false;
        private StepProgressPanel stepPanel;
        final DefineBasicModeSettingsStep outer;

        DefineBasicModeSettingsStep$VardotUsageStep(final DefineBasicModeSettingsStep outer) {
            super(outer.wizard, outer);
            this.outer = outer;
            
            outer.varDotCombo = new GenericComboBox<VarDotFile>();
            outer.varDotCombo.setOpaque(false);

            stepPanel = new StepProgressPanel(4, 
                    StepUtils.getString("vardot_usage_colon"));
            stepPanel.addTop(outer.varDotCombo);
            stepUI = stepPanel;

            populateVarDotCombo();
            focusableComponents.add(outer.varDotCombo);
            
            setEnabled(false);
        }
        
        /**
         * @return the title to display on the tree
         */
        public String getName() {
            return StepUtils.getString("vardot_usage");
        }
        
        /**
         * checks current status of media to determine if we can move onto next step
         */
        public StepState getState() {
            return StepState.COMPLETED;
        }        
        
        /**
         * Shows or hides the step and renumbers the following step.
         * @param show true to show the step; ignored while the step is disabled
         */
        public void show(boolean show) {
            //if the step is disabled, always set to false to prevent showing
            show &= enabled;
            stepPanel.setVisible(show);
            //manual step number adjust
            if (outer.printerModeOptionsStep != null) {
                if (show) {
                    outer.printerModeOptionsStep.stepPanel.setStepNumber(5);
                } else {
                    outer.printerModeOptionsStep.stepPanel.setStepNumber(4);                    
                }
            }
            outer.stepUI.validate();
            outer.stepUI.repaint();
            drawInTree(show);
            
            // Records the index but does not remove the step, so each later show adds another copy
            // to steps.
            if (!show) {
                stepIndex = steps.indexOf(this);
            } else {
                if (stepIndex >= 0) {
                    steps.add(stepIndex, this);
                }
            }
        }

        /**
         * Set whether this step is drawn in the tree.
         */
        public void drawInTree(boolean drawInTree) {
            this.drawInTree = drawInTree;
        }

        /**
         * Use this instead of isShowing to check to see if the use is able to select no vardot value.
         */
        public boolean isDrawnInTree() {
            return drawInTree;
        }
        
        /**
         * Rebuilds the list and selects the mode's custom file, or the first file when none is
         * set.
         */
        public void populateVarDotCombo() {
            boolean isOEM = false;
            boolean disableVarDot = false;
            List<VarDotFile> vardotFileList;

            //need an additional combo for figuring out the size of the UI element
            JComboBox temp = new JComboBox();
            outer.varDotCombo.removeAllItems();
            if (outer.patternCombo != null) {
                IDotPattern dp = outer.patternCombo.getSelectedItem();
                isOEM = dp != null && dp instanceof OEMDotPattern;
            }            
            // Re-enabled first so the disable checks below start from a clean state.
            setEnabled(true);
            vardotFileList = MediaManagerApp.getInstance().getVardotFiles();

            //for OEM patterns, the vardot settings can not be changed
            //the VarDotStep enabled check prevents setting of the custom media varDot setting in saveChanges()
            if (isOEM || vardotFileList.size() <= 1) {
                setEnabled(false);
                show(false);
                disableVarDot = true;
            }

            if (!disableVarDot) {
                if (outer.media != null) {
                    InkConfig ink = outer.media.getInkConfig();
                    for (VarDotFile file : vardotFileList) {
                        if (file.isCompatible(ink)) {
                            outer.varDotCombo.addItem(file);
                            temp.addItem(file);
                        }
                    }
                    // Counts only files compatible with the media's ink.
                    if (outer.varDotCombo.getItemCount() <= 1) {
                        setEnabled(false);
                        show(false);
                        disableVarDot = true;
                    }
                }
            
                if (outer.mode != null) {
                    String custom = outer.mode.getCustomVardotFile();
                    
                    // Index 0 when the mode has no matching custom file.
                    int selIdx = 0;
                    int itemCount = outer.varDotCombo.getItemCount();
                    for (int i = 0; i < itemCount; ++i) {
                        VarDotFile file = outer.varDotCombo.getItemAt(i);
                        if (file.getName().equals(custom)) {
                            selIdx = i;
                            break;
                        }
                    }
                    if (itemCount > 0) {
                        outer.varDotCombo.setSelectedIndex(selIdx);
                    }
                }
            }            

            Dimension comboSize = temp.getPreferredSize();        
            comboSize.width = 300;
            outer.varDotCombo.setPreferredSize(comboSize);

            if (!disableVarDot) {
                //calling show will set variable indicating whether it can be viewed on the tree
                show(true);
            }
        }
    }
