/*
 * Wizard substep where the user picks a calibration, a density set and the linearization CMS to
 * build. Two combo boxes list the mode's valid LNCALB and LNMODEL entries. Picking an entry passes
 * it to the mode as default mode data, which is where the outer step later looks up the build
 * inputs. An AddSelectModeDataPanel holds the target CMS and calls CMSSelected. After each change,
 * updateUI marks this step complete, and enables the build step, only when the CMS panel is
 * complete and both combos have a selection.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.controls.ICMSChooserStep;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.controls.StepProgressPanel.State;
import onyx.mediamanager.helptopics.SelectLinearizationTopic;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.IModeData;

/**
 * Step that allows the user to select a calibration and density data.
 *
 */
class RecalibrationSwatchStep$ChooseLinearizationStep extends BasicStep implements ActionListener, ICMSChooserStep
{
    /**
     * Unlike the build step, its three messages are identical, so the text stays the same in every
     * state.
     */
    private StepProgressPanel choosePanel;
    private JComboBox calibrationCombo;
    private JComboBox densitiesCombo;
    private AddSelectModeDataPanel CMSPanel;
    final RecalibrationSwatchStep outer;
    
    RecalibrationSwatchStep$ChooseLinearizationStep(RecalibrationSwatchStep outer)
    {
        super(outer.wizard, outer);
        this.outer = outer;
        
        String message = outer.getString("select_rename_linearization");
        
        choosePanel = new StepProgressPanel(1, message, message, message);
        
        JPanel panel = new TransPanel(new GridBagLayout());
        // Indents the combo grid 22 pixels from the left.
        panel.setBorder(BorderFactory.createEmptyBorder(0, 22, 0, 0));
        GridBagConstraints c = new GridBagConstraints();
        
        calibrationCombo = new JComboBox();
        calibrationCombo.setOpaque(false);
        // This step listens to both combos; actionPerformed tells them apart by event source.
        calibrationCombo.addActionListener(RecalibrationSwatchStep$ChooseLinearizationStep.this);
        densitiesCombo = new JComboBox();
        densitiesCombo.setOpaque(false);
        densitiesCombo.addActionListener(RecalibrationSwatchStep$ChooseLinearizationStep.this);
        
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(outer.getString("calibration_colon")), c);
        
        c.gridx = 1;
        // A 5-pixel left inset separates each combo from its label.
        c.insets = new Insets(0, 5, 0, 0);
        panel.add(calibrationCombo, c);
        
        c.gridx = 0;
        c.gridy = 1;
        // A 5-pixel top inset separates the densities row from the calibration row.
        c.insets = new Insets(5, 0, 0, 0);
        panel.add(new JLabel(outer.getString("densities_colon")), c);
        
        c.gridx = 1;
        c.gridy = 1;
        c.insets = new Insets(5, 5, 0, 0);
        panel.add(densitiesCombo, c);
        
        JPanel panelContainer = new JPanel(new StackedBorderLayout());
        panelContainer.setOpaque(false);
        panelContainer.add(panel, BorderLayout.WEST);

        // The panel calls back into this step, through ICMSChooserStep, when a CMS is chosen.
        CMSPanel = new AddSelectModeDataPanel(RecalibrationSwatchStep$ChooseLinearizationStep.this, null, RecalibrationSwatchStep.stepType, 
                outer.getString("linearization_create"), outer.getString("linearization_name_exists"));
        
        choosePanel.add(panelContainer, BorderLayout.NORTH);
        choosePanel.add(CMSPanel, BorderLayout.NORTH);
        choosePanel.setState(StepProgressPanel.State.INCOMPLETE);
        
        // The step starts incomplete until updateUI sees complete selections.
        setState(StepState.INCOMPLETE);
        
        stepUI = choosePanel;
        
        focusableComponents.add(calibrationCombo);
        focusableComponents.add(densitiesCombo);
        // Adds the CMS panel's own focusable controls as well, so all of them are reachable.
        focusableComponents.addAll(CMSPanel.getFocusableComponents());
        
        topics.add(new SelectLinearizationTopic());
    }
    
    public IModeData getDefault()
    {
        // Used as the target mode data for the build.
        return getCMS();
    }
    
    /**
     * Updates the list of IModeDatas for this mode.
     */
    public void updateList()
    {
        // Without a mode the combos keep whatever they held before.
        if(outer.mode == null)
        {
            return;
        }
        
        // Fill in the contents of the combo box containing the available calibrations.
        
        calibrationCombo.removeActionListener(RecalibrationSwatchStep$ChooseLinearizationStep.this);
        // The listener was detached just above, so clearing, refilling and selecting do not fire
        // actionPerformed and write defaults back to the mode while the list is half built.
        calibrationCombo.removeAllItems();
        
        Collection<IModeData> modeDatas = outer.mode.getModeData(CMSType.LNCALB);
        // A null or empty collection leaves the combo empty, which keeps this step incomplete.
        if((modeDatas != null) && (modeDatas.size() > 0))
        {
            for(IModeData md : modeDatas)
            {
                // Invalid entries are never offered.
                if(!md.isValid())
                {
                    continue;
                }
                
                calibrationCombo.addItem(md);
            }
        }
        
        IModeData ccm = outer.defaultCalibrationModeData();
        
        // An existing default is reselected so the user's earlier choice survives a refresh.
        if (ccm != null)
        {
            calibrationCombo.setSelectedItem(ccm);
        }
        else
        {
            // With no default, the item the combo selected after filling is marked default, so
            // defaultCalibrationModeData finds it next time.
            IModeData md = (IModeData)calibrationCombo.getSelectedItem();
            if(md != null)
            {
                md.setDefault(true);
            }
        }
        
        // Reattached only after the selection is settled.
        calibrationCombo.addActionListener(RecalibrationSwatchStep$ChooseLinearizationStep.this);
        
        // Fill in the contents of the combo box containing the available densities.
        
        densitiesCombo.removeActionListener(RecalibrationSwatchStep$ChooseLinearizationStep.this);
        densitiesCombo.removeAllItems();
        
        modeDatas = outer.mode.getModeData(CMSType.LNMODEL);
        if((modeDatas != null) && (modeDatas.size() > 0))
        {
            for(IModeData md : modeDatas)
            {
                if(!md.isValid())
                {
                    continue;
                }
                densitiesCombo.addItem(md);
            }
        }
        
        // Same default handling as for calibrations, applied to the LNMODEL entries.
        IModeData cmm = outer.defaultMediaModelModeData();
        
        if (cmm != null)
        {
            densitiesCombo.setSelectedItem(cmm);
        }
        else
        {
            IModeData md = (IModeData)densitiesCombo.getSelectedItem();
            if(md != null)
            {
                md.setDefault(true);
            }
        }
        
        densitiesCombo.addActionListener(RecalibrationSwatchStep$ChooseLinearizationStep.this);
        
        // Set the combobox size so that it can handle the largest item.
        calibrationCombo.setPreferredSize(null);
        // Clearing both preferred sizes lets each combo report the natural size of its current
        // items.
        densitiesCombo.setPreferredSize(null);
        
        // Select the largest preferred size from either combo box, and use the height value
        // from the returned Dimension; then create a new Dimension (of the same height) using
        // the resultant width, and use it to resize the two combo boxes.
        int width = Math.max(calibrationCombo.getPreferredSize().width, densitiesCombo.getPreferredSize().width);
        // Both combos get the wider of the two widths. For example, natural widths of 180 and 240
        // give both combos a width of 240, with the calibration combo's height.
        Dimension d = new Dimension(width, calibrationCombo.getPreferredSize().height);
        calibrationCombo.setPreferredSize(d);
        densitiesCombo.setPreferredSize(d);
    }
    
    /* (non-Javadoc)
     * @see onyx.mediamanager.wizard.IStep#getName()
     */
    @Override
    public String getName()
    {
        return outer.getString("choose_linearization");
    }
    
    /* (non-Javadoc)
     * @see onyx.mediamanager.wizard.IStep#getState()
     */
    @Override
    public StepState getState()
    {
        // Same test as updateUI, except the step must also have been visited.
        return (this.isVisited() && (CMSPanel.getState() == StepState.COMPLETED) && 
                (calibrationCombo.getSelectedItem() != null) && (densitiesCombo.getSelectedItem() != null)) ? StepState.COMPLETED : StepState.INCOMPLETE;
    }
    
    /**
     * Updates the UI associated with this step based on the state of our child steps.
     */
    public void updateUI()
    {
        if((CMSPanel.getState() == StepState.COMPLETED) && 
                (calibrationCombo.getSelectedItem() != null) && (densitiesCombo.getSelectedItem() != null))
        {
            choosePanel.setState(StepProgressPanel.State.COMPLETE);
            setState(StepState.COMPLETED);

            // The build step can run only once a CMS and both inputs are chosen.
            outer.buildLinearizationStep.enableComponents(true);
        }
        else
        {
            choosePanel.setState(StepProgressPanel.State.INCOMPLETE);
            setState(StepState.INCOMPLETE);
            
            // Disabled again whenever any selection is missing.
            outer.buildLinearizationStep.enableComponents(false);
        }
    }
    
    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        if(e.getSource().equals(calibrationCombo))
        {
            Object obj = calibrationCombo.getSelectedItem();
            if(obj instanceof IModeData)
            {
                // Passes the chosen calibration to the mode as default mode data.
                outer.mode.setDefaultModeData((IModeData)obj);
            }
        }
        else if(e.getSource().equals(densitiesCombo))
        {
            Object obj = densitiesCombo.getSelectedItem();
            if(obj instanceof IModeData)
            {
                // Passes the chosen density set to the mode as default mode data.
                outer.mode.setDefaultModeData((IModeData)obj);
            }
        }
        
        // Runs for every event, so completeness and the build button's state are always
        // recomputed.
        updateUI();
    }
    
    /* (non-Javadoc)
     * @see onyx.mediamanager.wizard.IStep#enableComponents(boolean)
     */
    @Override
    public void enableComponents(boolean enabled)
    {
        calibrationCombo.setEnabled(enabled);
        densitiesCombo.setEnabled(enabled);
        CMSPanel.setEnabled(enabled);
        choosePanel.setEnabled(enabled);
    }
    
    /* (non-Javadoc)
     * @see onyx.mediamanager.controls.ICMSChooserStep#setMode(onyx.printer.IMode)
     */
    @Override
    public void setMode(IMode m)
    {
        // Only the CMS panel receives the mode; the combos are filled by updateList from the outer
        // step's mode.
        CMSPanel.setMode(m);
    }
    
    /* (non-Javadoc)
     * @see onyx.mediamanager.controls.ICMSChooserStep#getCMS()
     */
    @Override
    public IModeData getCMS()
    {
        return CMSPanel.getCMS();
    }
    
    /* (non-Javadoc)
     * @see onyx.mediamanager.controls.ICMSChooserStep#CMSSelected(onyx.printer.IModeData)
     */
    @Override
    public void CMSSelected(IModeData cms)
    {
        // The build step counts as done only if the selected CMS has both a valid swatch and a valid table.
        boolean built = (cms != null)
                && (cms.getSwatch() != null) && cms.getSwatch().isValid()
                && (cms.getTable() != null) && cms.getTable().isValid();
        
        // A CMS whose swatch or table is missing or invalid resets the build step to incomplete.
        outer.buildLinearizationStep.setState(built ? StepState.COMPLETED : StepState.INCOMPLETE);
        
        // Refreshes completeness and the build button for the new CMS.
        updateUI();
    }
}
