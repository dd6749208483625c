/*
 * Hosts the two-step ICC build as one shared wizard step with six substeps: choose, print, read,
 * options, build and SC table. It listens for mode and mode-data updates, and a mode change
 * records the mode's default ICC2STEP, SCET and ICC data so saving or discarding can restore them.
 * The lazily built Profile is shared by all substeps and released by cleanup. saveChanges makes
 * the chosen data the mode default only when it has a valid table, and otherwise restores the
 * plain ICC default.
 */
package onyx.mediamanager.steps;

import java.awt.Font;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import net.jcip.annotations.GuardedBy;

import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.security.Definitions;
import onyx.framework.security.Definitions.ProfilerFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.updates.IModeDataUpdateListener;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeDataUpdateManager;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.CMMType;
import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.TableFile;
import onyx.printer.modedata.ICCRevisedModeData;

/**
 * The ICCRevisedSwatchStep contains the substeps required to build the ICC profile.
 */
public class ICCRevisedSwatchStep extends BasicStep implements IModeDataUpdateListener, IModeUpdateListener
{
	private final static CMSType stepType = CMSType.ICC2STEP;
	
	IMode mode;
	/**
	 * Starts as CMMType.ONYX; the chooser step overwrites it from the swatch options of a selected
	 * data set.
	 */
	CMMType cmmType = CMMType.ONYX;

	@GuardedBy("ICCRevisedSwatchStep.class")
	private static ICCRevisedSwatchStep instance;
	
	ICCRevisedSwatchStep$ChooseICCChooserStep chooseICCStep;
	ICCRevisedSwatchStep$PrintSwatchStep printSwatchStep;
	ICCRevisedSwatchStep$ReadSwatchStep readSwatchStep;
	ICCRevisedSwatchStep$BuildOptionsStep buildOptionsStep;
	ICCRevisedSwatchStep$BuildICCStep buildICCStep;
	ICCRevisedSwatchStep$CreateSCTableStep createSCTableStep;
	
	/**
	 * Built lazily by getProfile, replaced when a selection is made in the chooser, and released
	 * by cleanup.
	 */
	Profile profile;
	
	/**
	 * Default ICC2STEP data when the mode was loaded or last saved; an ICC2STEP change to any
	 * other data clears the SC tables.
	 */
	private IModeData originalIcc;
	private IModeData originalSct;
	/**
	 * The mode's default plain ICC data, kept current by ICC change events and restored as default
	 * when the chosen data has no valid table.
	 */
	private IModeData defaultIcc;
	
	private JLabel label;
	
	/**
	 * Builds and lays out the step on the first call; later calls only rebind it to the given
	 * wizard, so the substeps keep their state.
	 */
	public synchronized static ICCRevisedSwatchStep getInstance(IWizard wizard)
	{
		if (instance == null)
		{
			instance = new ICCRevisedSwatchStep(wizard);
			instance.initUI();
		}
		else
		{
			instance.wizard = wizard;
		}
		return instance;
	}
	
	private ICCRevisedSwatchStep(IWizard wizard)
	{
		super(wizard, null);
		ModeUpdateManager.addListener(this);
		ModeDataUpdateManager.addListener(this);
		
		// The step is disabled only when the security provider supports neither of the two
		// profiler features.
		if (!OnyxSecurityManager.getProvider().isProfilerFeatureSupported(Definitions.ProfilerFeature.PROFILERFEATURE_ONXBUILDICC) &&
				!OnyxSecurityManager.getProvider().isProfilerFeatureSupported(Definitions.ProfilerFeature.PROFILERFEATURE_BUILDCOLOR))
		{
			this.setEnabled(false);
		}
	}
	
	private void initUI()
	{
		this.stepUI = new TransPanel(new StackedBorderLayout(5,5));
		this.stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));
		
		this.steps.clear();
		this.topics.clear();
		this.focusableComponents.clear();
		
		chooseICCStep = new ICCRevisedSwatchStep$ChooseICCChooserStep(this);
		printSwatchStep = new ICCRevisedSwatchStep$PrintSwatchStep(this);
		readSwatchStep = new ICCRevisedSwatchStep$ReadSwatchStep(this);
		buildOptionsStep = new ICCRevisedSwatchStep$BuildOptionsStep(this);
		buildICCStep = new ICCRevisedSwatchStep$BuildICCStep(this);
		createSCTableStep = new ICCRevisedSwatchStep$CreateSCTableStep(this);
		
		steps.add(chooseICCStep);
		steps.add(printSwatchStep);
		steps.add(readSwatchStep);
		steps.add(this.buildOptionsStep);
		steps.add(this.buildICCStep);
		steps.add(this.createSCTableStep);
		
		label = new JLabel(this.getString("accuboost_optional"));
		int size = label.getFont().getSize();
		label.setFont(label.getFont().deriveFont((float) (size * 1.4)));
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		
		this.stepUI.add(label, "North");
		
		stepUI.add(chooseICCStep.getUI(), "North");
		stepUI.add(printSwatchStep.getUI(), "North");
		stepUI.add(readSwatchStep.getUI(), "North");
		this.stepUI.add(this.buildOptionsStep.getUI(), "North");
		this.stepUI.add(this.buildICCStep.getUI(), "North");
		this.stepUI.add(this.createSCTableStep.getUI(), "North");
		this.stepUI.add(createTestImageStep(false, false, AddSelectModeDataPanel.BUTTON_WIDTH + 5), "South");
	}

	/**
	 * Removes the SC tables of this mode and resets the SC table step
	 */
	final void clearSct()
	{
		// Every SCET data of the mode is removed, not only the default one, so mode must be
		// non-null here.
		for (IModeData modeData : mode.getModeData(CMSType.SCET))
		{
			modeData.remove();
		}
		originalSct = null;
		createSCTableStep.setState(StepState.INCOMPLETE);
		createSCTableStep.createTablePanel.setState(StepState.INCOMPLETE);
	}
	
	@Override
	public String getHeadline()
	{
		return StepDefinition.ICC_REVISED_SWATCH_STEP.getDescription();
	}

	@Override
	public String getName()
	{
		return StepDefinition.ICC_REVISED_SWATCH_STEP.getName();
	}
	
	@Override
	public ArrayList<StatusPanelEntry> getStatusPanelEntries()
	{
		return StatusPanelCreator.createStatusPanels(mode);
	}
	
	@Override
	public void processModeDataChange(Object source, CMSType type, IModeData data)
	{
		if (type == stepType)
		{
			// the changed modedata is not the original one,
			// so clear out the SC table
			if (data == null || !data.equals(originalIcc))
			{
				clearSct();
			}
		}
		else if (type == CMSType.ICC)
		{
			// A null data here clears the remembered ICC default, so later saves and discards will
			// not restore one.
			defaultIcc = data;
		}
	}
	
	@Override
	public void processModeChange(Object source, IMode mode)
	{
		// don't do anything if the mode didn't change
		if (this.mode == mode)
		{
			return;
		}
		
		this.mode = mode;
		
		// All three remembered defaults are reset before the new mode is scanned, and each loop
		// keeps only the first default it finds.
		originalIcc = null;
		originalSct = null;
		defaultIcc = null;

		if(mode != null)
		{
			for(IModeData modeData: mode.getModeData(stepType))
			{
				if(modeData.isDefault())
				{
					originalIcc = modeData;
					break;
				}
			}
			
			for (IModeData modeData : mode.getModeData(CMSType.SCET))
			{
				if (modeData.isDefault())
				{
					originalSct = modeData;
					createSCTableStep.scet = originalSct;
					createSCTableStep.setState(StepState.COMPLETED);
					createSCTableStep.createTablePanel.setState(StepState.COMPLETED);
					break;
				}
			}
			
			for (IModeData d : mode.getModeData(CMSType.ICC))
			{
				if (d.isDefault())
				{
					defaultIcc = d;
					break;
				}
			}
		}
		else
		{
			//no mode selected, wipe out the UI to avoid confusion
			instance.initUI();
		}
		
		createSCTableStep.setMode(mode);
		
		super.processModeChange(source, mode);
	}
	
	final String getString(String id)
	{
		return StepUtils.getString(id);
	}
	
	@Override
	public void cleanup()
	{
		if (profile != null)
		{
			profile.dispose();
			profile = null;
		}
	}

	/**
	 * Reuses the shared profile, or else creates it from the current selection and loads its
	 * swatch; a load failure is printed and the profile is still returned. The chooser must hold a
	 * selection, since its name is read.
	 */
	final Profile getProfile()
	{
		if (profile == null)
		{
			profile = new Profile(this.defaultModeData(), mode, false, this.chooseICCStep.getCMS().getName());
			try
			{
				profile.loadSwatch();
			}
			catch (ColorProcessException ex)
			{
				ex.printStackTrace();
			}
		}
		return profile;
	}
	
	final IModeData defaultModeData()
	{
		return this.chooseICCStep.getDefault();
	}
	
	@Override
	public void enableComponents(boolean enabled)
	{
		this.chooseICCStep.enableComponents(enabled);
		this.printSwatchStep.enableComponents(enabled);
		this.readSwatchStep.enableComponents(enabled);
		this.buildOptionsStep.enableComponents(enabled);
		this.buildICCStep.enableComponents(enabled);
		this.createSCTableStep.enableComponents(enabled);
		// The test image step needs both the enabled flag and valid default data, and the
		// selection must be non-null here.
		this.enableTestImageStep(enabled && this.defaultModeData().isValid()); 
	}
	
	@Override
	public void stepChanging()
	{
		// Leaving the step keeps the chosen data as default only when its table is valid;
		// otherwise the remembered plain ICC default is restored if there is one.
		boolean useDefaultICC = false;
		if (mode != null)
		{
			//make sure if they are taking out the ICC2Step that it is on a valid combo
			IModeData cms = this.chooseICCStep.getCMS();
			if (cms != null)
			{
				TableFile tableFile = cms.getTable();
				if ((tableFile != null && tableFile.isValid()) || (cms.getSwatch() != null && cms.getSwatch().isValid()))
				{
					if (tableFile != null && tableFile.isValid())
					{
						useDefaultICC = true;
					}
				}
			}
			
			if (!useDefaultICC && defaultIcc != null)
			{
				mode.setDefaultModeData(defaultIcc);
			}
		}
	}

	@Override
	public void prepareForDisplay()
	{
		if (this.mode == null )
		{
			this.enableComponents(false);
		}
		else
		{
			this.chooseICCStep.setMode(mode);
		}
		
		super.prepareForDisplay();
	}

	@Override
	public boolean discardChanges()
	{
		// Returns true when there is no selection, or when the remembered ICC default can be
		// restored and saved; a selection with no ICC default to restore, or no mode at all,
		// returns false.
		if (mode != null)
		{
			IModeData modeData = this.chooseICCStep.getCMS();
			if (modeData == null)
			{
				//this means that no ICC was created in this mode
				//and it is okay to leave the mode
				return true;
			}
			
			if (defaultIcc != null)
			{
				mode.setDefaultModeData(defaultIcc);
				mode.save();
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean saveChanges()
	{
		if (mode != null)
		{
			IModeData cms = this.chooseICCStep.getCMS();
			if (cms == null)
			{
				return false;
			}
			
			TableFile tableFile = cms.getTable();
			
			// With neither a valid table nor a valid swatch, the ICC default is restored if there
			// is one and the result is true either way; the remembered originals change only when
			// a default was restored.
			if ((tableFile == null || !tableFile.isValid()) && (cms.getSwatch() == null || !cms.getSwatch().isValid()))
			{
				if (defaultIcc != null)
				{
					mode.setDefaultModeData(defaultIcc);
					mode.save();
					originalIcc = cms;
					originalSct = createSCTableStep.getSCT();
					return true;
				}
				
				return true;
			}
			else if (tableFile != null && tableFile.isValid())
			{	
				// A valid table makes the chosen data the mode default, saves it, and records it
				// and the current SC table as the new originals.
				mode.setDefaultModeData(cms);
				mode.save();
				originalIcc = cms;
				originalSct = createSCTableStep.getSCT();
				return true;
			}
			else if (defaultIcc != null)
			{
				// A valid swatch without a valid table restores the ICC default; with no default
				// to restore, this returns false.
				mode.setDefaultModeData(defaultIcc);
				mode.save();
				originalIcc = cms;
				originalSct = createSCTableStep.getSCT();
				return true;
			}
		}
		
		return false;
	}

	@Override
	public boolean needsSaving()
	{
		// This cast assumes the chooser only yields ICCRevisedModeData, because the panel is
		// created for ICC2STEP. With no mode selected, the mode's own mode data is not checked.
		ICCRevisedModeData cms = (ICCRevisedModeData) this.chooseICCStep.getCMS();
		// The ICC part is dirty only for a selection with readings that is either not default or
		// not the remembered original.
		boolean isICCTableStepDirty =  cms != null && (!cms.isDefault() || cms != originalIcc) && cms.hasReadings();
		
		IModeData sct = createSCTableStep.getSCT();
		// The SC table is dirty when one exists and is either not default or differs from the
		// remembered one.
		boolean isSCTTableStepDirty = sct != null && (!sct.isDefault() ||  sct != originalSct);
		
		// Any default ICC2STEP data on the mode also makes the step report unsaved changes.
		boolean needsICC = false;
		if (mode != null)
		{
			for (IModeData modeData : mode.getModeData(CMSType.ICC2STEP))
			{
				if (modeData.isDefault())
				{
					needsICC = true;
					break;
				}
			}
		}
		return isICCTableStepDirty || isSCTTableStepDirty || needsICC;
	}
}
