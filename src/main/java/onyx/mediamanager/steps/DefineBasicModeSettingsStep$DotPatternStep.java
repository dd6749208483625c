/*
 * Builds the dot pattern row of the mode settings page and reacts to its selections. The row has
 * the pattern combo, a button that opens the printer's dot pattern manager, the configure button
 * and a warning label, and all of them are stored on the owning page so other steps can reach
 * them. updatePatterns fills the combo from the active printer's enabled patterns plus its
 * available screens, filtered by whether the media's ink config is contone. A selection reaches
 * actionPerformed, which prepares OEM pattern configuration, rebuilds the page's resolutions,
 * recomputes the step states and then checks the resolution and pattern pair. isCompleted gates
 * the step on a selection and, for OEM patterns, on their configuration. The page builds this step
 * after the resolution step because validation here reads the resolution combo.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import onyx.core.printer.OEMDotPattern;
import onyx.core.printer.OEMDotPattern.DPStat;
import onyx.core.printer.SPPrinter;
import onyx.framework.controls.comboboxes.GenericComboBox;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageUtil;
import onyx.jnit.NativeException;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.MessagePanel;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.printer.WorkflowMode;
import onyx.mediamanager.utils.InkRestrictionUtils;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.ColorInfo;
import onyx.printer.IDotPattern;
import onyx.printer.IPrinter;
import onyx.printer.InkConfig;
import onyx.printer.ResData;

class DefineBasicModeSettingsStep$DotPatternStep extends BasicStep implements ActionListener {

    /**
     * Set by updatePatterns when at least one OEMDotPattern reaches the combo; it decides whether
     * the configure button is shown.
     */
    private boolean oemDotPatternInList = false;
    /**
     * Kept so that updatePatterns can attach the configure button to this panel the first time an
     * OEM pattern is listed.
     */
    private StepProgressPanel stepPanel;
    /**
     * Owning page; the combos, buttons, media and mode that this step reads and changes all live
     * there.
     */
    final DefineBasicModeSettingsStep outer;

    DefineBasicModeSettingsStep$DotPatternStep(final DefineBasicModeSettingsStep outer){
        super(outer.wizard, outer);
        this.outer = outer;
        // Starts disabled. Later code enables it only for an OEMDotPattern that does not handle
        // ink restriction separations automatically for the media's colors.
        outer.patternCFGButton = new JButton(StepUtils.getString("configure"));
        outer.patternCFGButton.setOpaque(false);
        outer.patternCFGButton.setEnabled(false);
        
        outer.patternCFGButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Each click starts a new worker, so the save and the dialog run off the event
                // thread; the worker's done() enables the button again.
                new DefineBasicModeSettingsStep$DotPatternStep$1$1(DefineBasicModeSettingsStep$DotPatternStep.this).execute();
            }
        });
        
        // Made visible by validateResDotPattern when a SepCtrl pattern meets a virtual resolution.
        outer.warningLabel = new MessagePanel(DefineBasicModeSettingsStep.getString("dot_pattern_warning"), 2);
        outer.warningLabel.setVisible(false);
        
        outer.patternCombo = new GenericComboBox<IDotPattern>();
        outer.patternCombo.setOpaque(false);
        // The combo is filled before this step is registered as its action listener just below.
        updatePatterns();

        outer.patternCombo.addActionListener(this);
        // updateResolutions sets showInvalidResListWarning when a pattern has no resolutions while
        // the page is hidden; the deferred warning is shown once the combo is actually on screen.
        outer.patternCombo.addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                if (outer.patternCombo.isShowing() && outer.showInvalidResListWarning) {
                    outer.warnInvalidRes();
                }
            }
        });
        focusableComponents.add(outer.patternCombo);

        // Opens the printer's dot pattern manager and then reloads the list.
        JButton patternCmb = new JButton(ImageUtil.createImageIcon(getClass(), "images/setup.png"));
        patternCmb.setPressedIcon(ImageUtil.createImageIcon(getClass(), "images/setupPressed.png"));
        patternCmb.setContentAreaFilled(false);
        patternCmb.setBorderPainted(false);
        patternCmb.setFocusPainted(false);
        patternCmb.setBorder(BorderFactory.createEmptyBorder());
        patternCmb.setToolTipText(StepUtils.getString("configure_dot_patterns"));
        patternCmb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                try {
                    String activePrinterName = MediaManagerApp.getActivePrinter().getName();
                    SPPrinter.openDotPatternManager(activePrinterName);
                    //refresh list in case user removed a pattern that was selected
                    updatePatterns();
                } catch (NativeException ex) {
                    // Only native error code 24 is reported, with the dot_patterns_used message;
                    // any other native error is dropped without a message.
                    if (ex.getErrorCode() == 24) {
                        String text = DefineBasicModeSettingsStep.getString("dot_patterns_used");
                        new MessageDialog(patternCmb, text, null, MessageDialog.ERROR_MESSAGE, true, false).setVisible(true);
                    }
                }
            }
        });
        focusableComponents.add(patternCmb);
        
        // Step number 3 on the page; the mode name row uses 1 and the resolution row uses 2.
        stepPanel = new StepProgressPanel(3, 
                    DefineBasicModeSettingsStep.getString("dot_pattern_select"));
        stepPanel.addTop(outer.patternCombo);
        stepPanel.addTop(patternCmb);            
        stepPanel.add(outer.warningLabel, "NorthRight");
        stepUI = stepPanel;
        
        // Initial state of the configure button. It needs media, an OEMDotPattern selection, and a
        // pattern that does not support automatic ink restriction separations for the media's
        // color count, spot count and HiFi mode.
        Object selectedPattern = outer.patternCombo.getSelectedItem();
        if (outer.media != null) {
            ColorInfo colorInfo = outer.media.getColorInfo();
            outer.patternCFGButton.setEnabled(selectedPattern instanceof OEMDotPattern && 
                    !((OEMDotPattern) selectedPattern).supportsDpAutoInkRstrSeps(
                            colorInfo.getNumColors(), colorInfo.getNumSpotColors(), colorInfo.getHiFiMode()));
        } else {
            outer.patternCFGButton.setEnabled(false);
        }
        
        focusableComponents.add(outer.patternCFGButton);
    }
    
    /**
     * Rebuilds the pattern combo for the active printer and current media and then tries to
     * reselect the previous pattern. It returns early with an empty combo when the media, printer,
     * media ink config or the printer's ink config list is missing.
     */
    final void updatePatterns() {
        IDotPattern prevSel = outer.patternCombo.getSelectedItem();
        outer.patternCombo.removeAllItems();
        oemDotPatternInList = false;
        IPrinter printer = MediaManagerApp.getActivePrinter();        
        if (outer.media == null || printer == null) {
            return;
        }
        
        // A null list from the printer is replaced by an empty one so that screens can still be
        // appended to it.
        ArrayList<IDotPattern> printerValidDotPatternList = printer.getEnabledDotPatterns();

        if (printerValidDotPatternList == null) {
            printerValidDotPatternList = new ArrayList<IDotPattern>();
        }
        Collection<IDotPattern> printerValidScreensetupPatternList = printer.getScreens();
        
        // The flags start from the media's own ink config and are widened by each printer ink
        // config with the same name. For example, a name that exists once as contone and once not
        // sets both flags, so the Contone pattern and all other patterns are offered.
        boolean hasNonContone = false, hasContone = false;
        InkConfig ink = outer.media.getInkConfig();
        if (ink == null) { 
            return; 
        }
        String inkCfgName = ink.getName();
        
        Collection<InkConfig> inkCfgList = printer.getAllInkConfigurations();
        if (inkCfgList == null) {
            return;
        }
        
        if (ink.isContone()) {
            hasContone = true;
        } else {
            hasNonContone = true;
        }
        
        for (InkConfig tempInkCfg : inkCfgList) {
            if (!tempInkCfg.getName().equals(inkCfgName)) {
                continue;
            }
            if (tempInkCfg.isContone()) {
                hasContone = true;
            } else {
                hasNonContone = true;
            }
            if (hasContone && hasNonContone) {
                break;
            }
        }
        
        // Screens count as patterns only when they report themselves available.
        if (printerValidScreensetupPatternList != null) {
            for (IDotPattern pattern : printerValidScreensetupPatternList) {
                if (pattern.isAvailable()) {
                    printerValidDotPatternList.add(pattern);
                }
            }
        }
        
        // The pattern named exactly "Contone" is kept only if some matching ink config is contone;
        // every other pattern is kept only if one is non-contone.
        ArrayList<IDotPattern> validDotPatternList = new ArrayList<IDotPattern>();
        for (IDotPattern dp : printerValidDotPatternList) {
            if ("Contone".equals(dp.getName())) {
                if (hasContone) {
                    validDotPatternList.add(dp);
                }
                continue;
            }
            if (hasNonContone) {
                validDotPatternList.add(dp);
            }
        }
        //used only to compute the preferred size of the combo
        JComboBox temp = new JComboBox();

        // The step is detached while items are added so that filling the combo fires no
        // actionPerformed; it is attached again after the loop.
        outer.patternCombo.removeActionListener(outer.dotPatternStep);
        
        for (IDotPattern pattern : validDotPatternList) {
            // Enabled patterns were not checked for availability earlier, so the check is repeated
            // here for every candidate.
            if (pattern.isAvailable()) {
                outer.patternCombo.addItem(pattern);
                temp.addItem(pattern);
                if (pattern instanceof OEMDotPattern) {
                    oemDotPatternInList = true;
                }
            }
        }

        outer.patternCombo.addActionListener(outer.dotPatternStep);
        // Only the height comes from the temporary combo; the width is fixed at 300 like the other
        // rows on the page.
        Dimension comboSize = temp.getPreferredSize();
        comboSize.width = 300;
        outer.patternCombo.setPreferredSize(comboSize);
        
        // With an OEM pattern listed, the configure button is shown while a pattern is selected
        // and is added once to the panel's east side together with a spacer strut. Without an OEM
        // pattern, the button is hidden.
        if (oemDotPatternInList) {
            IDotPattern dp  = outer.patternCombo.getSelectedItem();
            if (dp != null) {
                ColorInfo colorInfo = outer.media.getColorInfo();
                outer.patternCFGButton.setEnabled(dp instanceof OEMDotPattern && 
                        !((OEMDotPattern) dp).supportsDpAutoInkRstrSeps(
                                colorInfo.getNumColors(), colorInfo.getNumSpotColors(), colorInfo.getHiFiMode()));
                outer.patternCFGButton.setVisible(true);
            }
            if (outer.patternCFGButton.getParent() == null) {
                stepPanel.add(outer.patternCFGButton, BorderLayout.EAST);
                stepPanel.add(Box.createHorizontalStrut(DefineBasicModeSettingsStep.BUTTON_WIDTH), BorderLayout.EAST);
            }
        } else {
            outer.patternCFGButton.setVisible(false);
        }
        
        // Restores the earlier choice after the list was rebuilt, for example after the dot
        // pattern manager or a media change.
        if (prevSel != null) {
            outer.patternCombo.setSelectedItem(prevSel);
        }
    }

    /**
     * @return the title to display on the tree
     */
    public String getName() {
        return StepUtils.getString("dot_pattern");
    }

    /**
     * checks current status of media to determine if we can move onto next step
     */
    public StepState getState() {
        // Maps isCompleted onto the two wizard states.
        return isCompleted() ? StepState.COMPLETED : StepState.INCOMPLETE; 
    }
    
    /**
     * With no selection it selects the first item and evaluates again, so an empty combo gives
     * false; that selection also fires the combo's action listeners. A non-OEM selection is
     * complete. An OEM selection needs a mode and a resolution; it is then complete if the printer
     * enables ink restrictions for this media and mode, or if the pattern needs no configuration.
     * Otherwise it needs a configuration file for that mode and resolution and must not be a
     * SepCtrl pattern on a virtual resolution.
     */
    public boolean isCompleted() {
        boolean completed = false;
        if (outer.patternCombo.getSelectedItem() != null) {
            if (outer.patternCombo.getSelectedItem() instanceof OEMDotPattern) {
                boolean enableInkRestrictions = false;
                //not completed if an OEM dot pattern is selected, but no resolution
                if (outer.mode != null && outer.resolutionCombo.getSelectedItem() != null) {
                    IPrinter activePrinter = null;
                    try {
                        activePrinter = MediaManagerApp.getActivePrinter();
                        enableInkRestrictions = SPPrinter.enableInkRestrictions(
                                activePrinter.getName(), outer.media.getNameWithMediaGroup(), outer.mode.getName());
                    } catch (NativeException ex) {
                    }
                    if (enableInkRestrictions) {
                        completed = true;
                    } else {
                        OEMDotPattern dp = (OEMDotPattern) outer.patternCombo.getSelectedItem();
                        if (dp.needConfig(activePrinter, outer.mode)) {
                            completed = dp.hasConfigurationFile(outer.mode, outer.resolutionCombo.getSelectedItem());
                            if (outer.resolutionCombo.getSelectedItem().getResolution().isVirtualRes() && dp.getName().contains("SepCtrl")) {   
                                completed = false;
                            }
                        } else {
                            completed = true;
                        }
                    }
                }
            } else {
                completed = true;
            }
        } else {
            if (outer.patternCombo.getItemCount() > 0) {
                outer.patternCombo.setSelectedIndex(0);
                return isCompleted();
            }
        }
        return completed;
    }
    
    /**
     * For a selected OEM pattern without automatic separations, and only when a mode exists, makes
     * sure a configuration is in place. An existing file is kept when its rip queue naming
     * convention matches that of the mode's OEM pattern; otherwise the pattern writes a default
     * configuration. The configure button, the test image step and the vardot combo are refreshed
     * for every selection.
     */
    private void oemPatternSelected(boolean selected, OEMDotPattern oemDP) {
        boolean supportsAutoInkRestrictions = false;
        if (selected) {
            ResData data = outer.resolutionCombo.getSelectedItem();
            boolean configNeeded = false;
            boolean configOK = false;
            boolean differentNamingConvention = false;
            ColorInfo colorInfo = outer.media.getColorInfo();
            supportsAutoInkRestrictions = oemDP.supportsDpAutoInkRstrSeps(
                    colorInfo.getNumColors(), colorInfo.getNumSpotColors(), colorInfo.getHiFiMode());
            // Patterns that handle separations automatically need no configuration file.
            if (!supportsAutoInkRestrictions && outer.mode != null) {
                OEMDotPattern oemMode = null;
                if (outer.mode.getDotPattern() instanceof OEMDotPattern) {
                    oemMode = (OEMDotPattern) outer.mode.getDotPattern();
                    if (oemDP.hasConfigurationFile(outer.mode, data)) {
                        if (!oemDP.getRipQueueNamingConvention().equalsIgnoreCase(oemMode.getRipQueueNamingConvention())) {
                            configNeeded = true;
                            differentNamingConvention = true;
                        } else {
                            configOK = true;
                        }
                    } else if (oemMode.needConfig(MediaManagerApp.getActivePrinter(), outer.mode)) {
                        configNeeded = true;
                    }
                } else {
                    // A mode whose current pattern is not OEM accepts the new pattern's
                    // configuration as it stands.
                    configOK = true;
                }
                if (configNeeded) {
                     configOK = oemDP.defaultConfig(MediaManagerApp.getActivePrinter(), outer.mode, data, differentNamingConvention);
                }
                // On failure the problem is logged and both this step's state and the page's state
                // are recomputed.
                if (!configOK) {
                    ErrorLog.getInstance().logError("OEM dot pattern, " + oemDP.getName() + ", error: NO DEFAULT CONFIG FILE CREATED - " + "CFG.DPCfg");
                    setState(getState());
                    outer.setState(outer.getState());
                }
            }
        }
        // The button is enabled only for a selected OEM pattern without automatic separations;
        // spot colors alone also enable the test image step.
        boolean cfgButtonEnabled = selected && !supportsAutoInkRestrictions;
        outer.patternCFGButton.setEnabled(cfgButtonEnabled);
        outer.enableTestImageStep(cfgButtonEnabled || outer.hasSpots());
        if (outer.varDotStep != null) {
            outer.varDotStep.populateVarDotCombo();
        }
    }
    

    /**
     * Launches the custom dot pattern configuration dialog for OEM dot
     * patterns.
     * @param oemDP the OEMDotPattern for which to configure
     */
    final void launchCFGDialog(OEMDotPattern oemDP) {
        // Without a mode there is nothing to configure against, so the page is saved first with
        // validation skipped; if that save fails, no dialog opens.
        OEMDotPattern.DPStat rtn;
        if (outer.mode == null) {
            boolean savedOK = false;
            outer.skipValidation = true;
            savedOK = outer.saveChanges();
            outer.skipValidation = false;
            if (!savedOK) {
                //can't do it - return
                return;
            }            
        }
        rtn = oemDP.configureDlg(MediaManagerApp.getActivePrinter(), outer.media, outer.mode, outer.resolutionCombo.getSelectedItem());
        // Any result other than OK logs the problem and marks this step FAILED; INVALID_CONFIG
        // also shows an error box.
        if (rtn != OEMDotPattern.DPStat.OK) {
            if (rtn == OEMDotPattern.DPStat.INVALID_CONFIG) {
                JOptionPane.showMessageDialog(null, DefineBasicModeSettingsStep.getString("oemdp_invalid_config"),
                        DefineBasicModeSettingsStep.getString("oemdp_invalid_config_title"), JOptionPane.ERROR_MESSAGE);

            }

            ErrorLog.getInstance().logError("OEM dot pattern, " + oemDP.getName() + ", error: CUSTOM CONFIG FILE NOT CREATED - " + "CFG.DPCfg");
            setState(StepState.FAILED);
            outer.setState(outer.getState());
        }
    }

    /**
     * Runs after each resolution or pattern change and does nothing while no resolution is
     * selected. It chooses between the ink restriction label and the legacy checkbox, and it flags
     * the SepCtrl and virtual resolution pair.
     */
    final void validateResDotPattern() {
        ResData selRes = outer.resolutionCombo.getSelectedItem();
        if (selRes != null) {
            boolean resIsVirtual = selRes.getResolution().isVirtualRes();
            boolean dotPatternIsSepCtrl = false;
            IDotPattern dp = outer.patternCombo.getSelectedItem();
            if (dp != null) {
                if (dp instanceof OEMDotPattern) {
                    dotPatternIsSepCtrl = ((OEMDotPattern)dp).getName().contains("SepCtrl");
                }
            }
            if (outer.media != null) {
                ResData tempRes = selRes;
                InkConfig ink = outer.getTrueInkConfig(tempRes);
                if ((dp != null && dp instanceof OEMDotPattern) || (ink != null && ink.isContone())) {
                    //OEM patterns and contone inks don't use these restrictions
                    outer.inkRestrictionLabel.setVisible(false);
                    outer.useLegacyInkRestrictions.setVisible(false);                        
                } else if (InkRestrictionUtils.supportsNewInkRestrictions(ink) && 
                         InkRestrictionUtils.supportsNewInkRestrictions(selRes.getResolution())) {
                    outer.inkRestrictionLabel.setVisible(false);
                    // For a mode that existed before this visit, the checkbox is shown but locked
                    // to the mode's setting. A mode created by this page's own save lets the user
                    // choose.
                    if (outer.mode != null && !outer.modeCreatedBySave) {
                        InkConfig modeInk = outer.mode.getInkConfig();
                        outer.useLegacyInkRestrictions.setVisible(true);
                        outer.useLegacyInkRestrictions.setEnabled(false);
                        boolean legacyValue;
                        //important - need to see mode's actual ink values, not the saved value!
                        legacyValue = !InkRestrictionUtils.isNewInkRestrictions(modeInk);
                        outer.useLegacyInkRestrictions.setSelected(legacyValue);
                        if (outer.mode instanceof WorkflowMode) {
                            //if the mode has already been saved, always go off of what is in the mode
                            outer.useLegacyInkRestrictions.setSelected(((WorkflowMode) outer.mode).useLegacyInkRestrictions());
                        }
                    } else {
                        //new modes let the user choose
                        outer.useLegacyInkRestrictions.setVisible(true);
                        outer.useLegacyInkRestrictions.setEnabled(true);
                    }
                } else {
                    // Neither condition holds, so the explanatory label takes the place of the
                    // checkbox.
                    outer.inkRestrictionLabel.setVisible(true);
                    outer.useLegacyInkRestrictions.setVisible(false);                        
                }
            }
            
            if (resIsVirtual && dotPatternIsSepCtrl) {
                //SepCtrl is unsupported and should be disabled when virtual res selected
                //to prevent user from effectively completing this step despite error
                outer.warningLabel.setVisible(true);
                outer.patternCFGButton.setEnabled(false);
                setState(StepState.INCOMPLETE);
                outer.setState(outer.getState());
            } else {
                // The pair is allowed, so the configure button follows the same OEM rule that is
                // used elsewhere in this step.
                outer.warningLabel.setVisible(false);
                ColorInfo colorInfo = outer.media.getColorInfo();
                outer.patternCFGButton.setEnabled(dp instanceof OEMDotPattern && 
                        !((OEMDotPattern) dp).supportsDpAutoInkRstrSeps(
                            colorInfo.getNumColors(), colorInfo.getNumSpotColors(), colorInfo.getHiFiMode()));                    
            }
        }
    }
    
    /**
     * Required by ActionListener interface - changes state according to whether
     * the selected pattern supports ink restrictions separation.
     */
    public void actionPerformed(ActionEvent e) {
        // The order matters. OEM configuration comes first. Resolutions are rebuilt next because
        // updateResolutions queries them by the selected pattern's name. The previous resolution
        // is then reselected if it is still offered, and the states and validation run last.
        if (outer.patternCombo.getSelectedItem() instanceof OEMDotPattern) {
            oemPatternSelected(true, (OEMDotPattern) outer.patternCombo.getSelectedItem());
        } else {
            oemPatternSelected(false, null);
        }
        
        ResData prevRes = outer.resolutionCombo.getSelectedItem();
        outer.updateResolutions();
        if (prevRes != null) {
            outer.resolutionCombo.setSelectedItem(prevRes);
        }
        
        setState(getState());
        outer.setState(outer.getState());
        validateResDotPattern();
    }
}
