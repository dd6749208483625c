package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Icon;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.TableFile;

/**
 * This step guides the user through the process of perfecting the
 * existing calibration for a mode.
 */
public class RecalibrationSwatchStep extends BasicStep implements IModeUpdateListener
{
    /**
     * The CMS type of the mode data handled by this step.
     */
    static final CMSType stepType = CMSType.LINEAR;
    
    /**
     * The mode on which we are operating.
     */
    IMode mode;
    
    /**
     * The singleton instance of the RecalibrationSwatchStep.
     */
    @GuardedBy("RecalibrationSwatchStep.class") private static RecalibrationSwatchStep instance;
    
    /**
     * The steps which this step is comprised of.
     */
    private RecalibrationSwatchStep$ChooseLinearizationStep chooseLinearizationStep;
    RecalibrationSwatchStep$BuildLinearizationStep buildLinearizationStep;

    /**
     * The default mode data of the mode when it was set or last saved;
     * used to decide whether the selection needs saving.
     */
    private IModeData originalModeData = null;
    
    /**
     * Returns the singleton instance of the RecalibrationSwatchStep.  The
     * instance is retained between uses.
     *
     * @return the singleton instance of the RecalibrationSwatchStep.
     */
    public static synchronized RecalibrationSwatchStep getInstance(IWizard wizard)
    {
        // The instance is created once and its UI built only then; later calls just rebind it to
        // the current wizard, keeping the mode and selections of the earlier use.
        if (instance == null)
        {
            instance = new RecalibrationSwatchStep(wizard);
            instance.initUI();
        }
        else
        {
            instance.wizard = wizard;
        }
        
        return instance;
    }
    
    /**
     * Constructor.
     *
     * @param w The Wizard containing this RecalibrationSwatchStep.
     * @see RecalibrationSwatchStep#getInstance
     */
    private RecalibrationSwatchStep(IWizard w)
    {
        super(w, null);

        // The listener is registered once per instance and never removed, which is fine only
        // because the instance is never replaced.
        ModeUpdateManager.addListener(this);
    }
    
    /**
     * Initialize the UI.
     */
    private void initUI()
    {
        // The sub-steps are rebuilt from scratch, so the lists filled by an earlier build are
        // emptied first to avoid duplicate steps, topics and focus entries.
        topics.clear();
        focusableComponents.clear();
        
        stepUI = new TransPanel(new StackedBorderLayout(5, 5));
        stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));
        
        steps.clear();
        topics.clear();
        
        chooseLinearizationStep = new RecalibrationSwatchStep$ChooseLinearizationStep(this);
        buildLinearizationStep = new RecalibrationSwatchStep$BuildLinearizationStep(this);
        
        // Building stays disabled until the choose step reports a complete selection through its
        // updateUI.
        buildLinearizationStep.enableComponents(false);
        
        steps.add(chooseLinearizationStep);
        steps.add(buildLinearizationStep);
        
        for(IStep aStep : steps)
        {
            // StackedBorderLayout lets several components share NORTH, so the sub-step panels are
            // stacked in the order they were added.
            stepUI.add(aStep.getUI(), BorderLayout.NORTH);
            
            focusableComponents.addAll(aStep.getFocusableComponents());
        }
    }
    
    /* (non-Javadoc)
     * @see onyx.mediamanager.wizard.IStep#getHeadline()
     */
    @Override
    public String getHeadline()
    {
        return StepDefinition.RECALIBRATION_SWATCH_STEP.getDescription();
    }
    
    /* (non-Javadoc)
     * @see onyx.mediamanager.wizard.IStep#getName()
     */
    @Override
    public String getName()
    {
        return StepDefinition.RECALIBRATION_SWATCH_STEP.getName();
    }

    /* (non-Javadoc)
     * @see onyx.mediamanager.wizard.IStep#getLargeIcon()
     */
    @Override
    public Icon getLargeIcon()
    {
        return ImageUtil.createImageIcon(getClass(), "images/recalibrate_mode_large.png");
    }
    
    @Override
    public ArrayList<StatusPanelEntry> getStatusPanelEntries()
    {
        return StatusPanelCreator.createStatusPanels(mode);
    }
    
    /* (non-Javadoc)
     * @see onyx.mediamanager.wizard.IStep#prepareForDisplay()
     */
    @Override
    public void prepareForDisplay()
    {
        // With no mode the sub-steps cannot read mode data, so they are only disabled.
        if(mode == null)
        {
            enableComponents(false);
        }
        else
        {
            enableComponents(true);
            chooseLinearizationStep.setMode(mode);
            chooseLinearizationStep.updateList();
            chooseLinearizationStep.updateUI();
        }
        
        super.prepareForDisplay();
    }
    
    /* (non-Javadoc)
     * @see onyx.mediamanager.updates.IModeUpdateListener#processModeChange(java.lang.Object, onyx.printer.IMode)
     */
    @Override
    public void processModeChange(Object source, IMode newMode)
    {
        // Repeating the current mode keeps the recorded original data, so needsSaving still
        // compares against it.
        if(mode == newMode)
        {
            return;
        }
        
        mode = newMode;
        originalModeData = null;
        
        if(newMode != null)
        {
            // The default linear mode data at the time of the change becomes the baseline for
            // needsSaving; if none is default, the baseline stays null.
            for(IModeData md : newMode.getModeData(stepType))
            {
                if(md.isDefault())
                {
                    originalModeData = md;
                    break;
                }
            }   
        }
        else
        {
            // Clearing the mode rebuilds the UI so no sub-step keeps state from the previous mode.
            instance.initUI();
        }
    }
    
    /**
     * Get a String from the related properties file.
     */
    final String getString(String key)
    {
        return StepUtils.getString(key);
    }
    
    /* (non-Javadoc)
     * @see onyx.mediamanager.wizard.IStep#enableComponents(boolean)
     */
    @Override
    public void enableComponents(boolean enabled)
    {
        chooseLinearizationStep.enableComponents(enabled);
        buildLinearizationStep.enableComponents(enabled);
    }
    
    /**
     * Returns the IModeData that is the default for chooseLinearizationStep.
     *
     * @return the IModeData that is the default for chooseLinearizationStep.
     * @see RecalibrationSwatchStep$ChooseLinearizationStep#getDefault
     */
    final IModeData defaultModeData()
    {
        return chooseLinearizationStep.getDefault();
    }
    
    /**
     * Returns the default calibration IModeData for the mode.
     *
     * @return the default calibration IModeData for the mode.
     */
    final IModeData defaultCalibrationModeData()
    {
        // Needs a non-null mode; returns the first default calibration found, or null when none is
        // default.
        Collection<IModeData> mds = mode.getModeData(CMSType.LNCALB);
        for(IModeData md : mds)
        {
            if(md.isDefault())
            {
                return md;
            }
        }
        
        return null;
    }
    
    /**
     * Returns the default media model IModeData for the mode.
     *
     * @return the default media model IModeData for the mode.
     */
    final IModeData defaultMediaModelModeData()
    {
        // Needs a non-null mode; returns the first default media model found, or null when none is
        // default.
        Collection<IModeData> mds = mode.getModeData(CMSType.LNMODEL);
        for(IModeData md : mds)
        {
            if(md.isDefault())
            {
                return md;
            }
        }
        
        return null;
    }
    
    /* (non-Javadoc)
     * @see onyx.mediamanager.wizard.IStep#saveChanges()
     */
    @Override
    public boolean saveChanges()
    {
        if(mode != null)
        {
            IModeData cms = chooseLinearizationStep.getCMS();
            
            if (cms == null)
                return false;
            
            TableFile table = cms.getTable();
            
            // Either a valid table or a valid swatch is enough to save the CMS.
            if((table != null && table.isValid()) || (cms.getSwatch() != null && cms.getSwatch().isValid()))
            {
                // The selection is made default and saved before it becomes the new baseline, so
                // needsSaving reports false afterwards.
                mode.setDefaultModeData(cms);
                mode.save();
                
                originalModeData = cms;
                
                return true;
            }
        }
        
        return false;
    }
    
    /* (non-Javadoc)
     * @see onyx.mediamanager.wizard.IStep#needsSaving()
     */
    @Override
    public boolean needsSaving()
    {
        IModeData selectedMeasurementsForCMS = chooseLinearizationStep.getCMS();
        if (selectedMeasurementsForCMS == null)
        {
            return false;
        }
        else
        {
            // Saving is needed when the selection is not the default, or is a different object
            // from the recorded baseline; identity, not equality, is compared.
            return (!selectedMeasurementsForCMS.isDefault() || 
                    selectedMeasurementsForCMS != originalModeData);
        }
    }
}
