/*
 * Provides the first substep of the two-step ICC flow: a chooser for ICC2STEP mode data whose
 * selection rebuilds the shared profile and sets the state and enabled flag of every sibling
 * substep. Data using a CMM other than CMMType.ONYX or UNKNOWN marks print and read done and
 * disables building. Otherwise swatch, readings and a valid table decide how far the later steps
 * count as complete, and a null selection resets them all.
 */
package onyx.mediamanager.steps;

import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.controls.ICMSChooserStep;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.controls.StepProgressPanel.State;
import onyx.mediamanager.helptopics.SelectICCTopicAccuBoost;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.CMMType;
import onyx.printer.CMSType;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.TableFile;
import onyx.printer.modedata.ICCRevisedModeData;

/**
 * The ChooseICCChooserStep represents the chooser panel for two step ICC creation.
 */
class ICCRevisedSwatchStep$ChooseICCChooserStep extends BasicStep implements ICMSChooserStep
{
	private StepProgressPanel choosePanel;
	/**
	 * Chooser created for CMSType.ICC2STEP with this step as its callback; getCMS reads its
	 * current selection.
	 */
	private AddSelectModeDataPanel CMSPanel;
	
	final ICCRevisedSwatchStep swatchStep;
	
	ICCRevisedSwatchStep$ChooseICCChooserStep(ICCRevisedSwatchStep swatchStep)
	{
		super(swatchStep.wizard, swatchStep);
		
		this.swatchStep = swatchStep;
		
		String headline = swatchStep.getString("select_rename_icc");
		this.choosePanel = new StepProgressPanel(1, headline, headline, headline);
		this.choosePanel.setOpaque(false);
		
		this.CMSPanel = new AddSelectModeDataPanel(this, null, CMSType.ICC2STEP, swatchStep.getString("icc_create"), swatchStep.getString("icc_name_exists"));
		choosePanel.addTop(CMSPanel);
        
		this.stepUI = choosePanel;

		this.focusableComponents.addAll(CMSPanel.getFocusableComponents());
		
		this.choosePanel.setState(StepProgressPanel.State.INCOMPLETE);
		this.setState(StepState.INCOMPLETE);
		
		this.topics.add(new SelectICCTopicAccuBoost());
	}

	public IModeData getDefault()
	{
		return getCMS();
	}

	@Override
	public IModeData getCMS()
	{
		return CMSPanel.getCMS();
	}
	
	@Override
	public void CMSSelected(IModeData cms)
	{
		// The cast assumes the chooser hands back only ICCRevisedModeData; a null selection passes
		// the cast and takes the reset branch at the end.
		ICCRevisedModeData iccData = (ICCRevisedModeData) cms;
		if (iccData != null)
		{
			this.choosePanel.setState(StepProgressPanel.State.COMPLETE);
			this.swatchStep.chooseICCStep.setState(StepState.COMPLETED);

			// Marks the SC table step visited and copies its current state onto its panel.
			this.swatchStep.createSCTableStep.setVisited(true);
			this.swatchStep.createSCTableStep.createTablePanel.setState(this.swatchStep.createSCTableStep.getState());
			
			// Dispose of the current profile so it is freshly loaded at the
			// time of building profile
			if (swatchStep.profile != null)
			{
				swatchStep.profile.dispose();
			}
			
			// The new profile is built from the default mode data, which is the current selection,
			// and the chosen name, replacing the shared profile that getProfile would otherwise
			// reuse.
			IModeData defaultModeData = this.swatchStep.defaultModeData();
			this.swatchStep.profile = new Profile(defaultModeData, this.swatchStep.mode, false, this.swatchStep.chooseICCStep.getCMS().getName());
			
			boolean usePantoneTab = false;
			IMedia media = this.swatchStep.mode.getMedia();
			if (media != null)
			{
				// The flag is true only when the media reports exactly four colours and the SC
				// table step is enabled; no media, or a media with no colour info, leaves it
				// false.
				usePantoneTab = (media.getColorInfo() == null) ? false : media.getColorInfo().getNumColors() == 4 && this.swatchStep.createSCTableStep.isEnabled();
			}

			CMMType cmmType = iccData.getCMM();
			// For any other CMM type, print and read are marked completed and the print, read,
			// options and build controls are disabled; the SC table step is completed only when
			// the flag above is set.
			if (cmmType != CMMType.ONYX && cmmType != CMMType.UNKNOWN)
			{
				this.swatchStep.printSwatchStep.setState(StepState.COMPLETED);
				this.swatchStep.readSwatchStep.setState(StepState.COMPLETED);
				this.swatchStep.createSCTableStep.setState(usePantoneTab ? StepState.COMPLETED : StepState.INCOMPLETE);
				
				this.swatchStep.printSwatchStep.enableComponents(false);
				this.swatchStep.readSwatchStep.enableComponents(false);
				this.swatchStep.buildOptionsStep.enableComponents(false);
				this.swatchStep.buildICCStep.enableComponents(false);
				
				TableFile tableFile = defaultModeData.getTable();
				boolean hasTable = tableFile != null && tableFile.isValid();
				this.swatchStep.enableTestImageStep(hasTable);
			}
			else //ok onyx build then
			{
				if (cmmType.equals(CMMType.UNKNOWN)) 
				{
					cmmType = this.swatchStep.cmmType;
				}
				
				boolean hasSwatch = false;
				// A valid swatch is loaded into the new profile, its options decide the step's
				// cmmType, and print is marked completed with print and read enabled.
				if (iccData.getSwatch() != null && iccData.getSwatch().isValid())
				{
					hasSwatch = true;

					String buildICCOptions = null;
					try
					{
						this.swatchStep.profile.loadSwatch();
						buildICCOptions = this.swatchStep.profile.getSwatchOptions();
						if (buildICCOptions != null)
						{
							// If the swatch options text contains the searched string, cmmType
							// becomes CMMType.ONYX, otherwise CMMType.LOGO; with no options text
							// it keeps its value, and a load failure is only logged.
							if (buildICCOptions.indexOf("ONYX") != -1)
							{
								this.swatchStep.cmmType = CMMType.ONYX;
							}
							else
							{
								this.swatchStep.cmmType = CMMType.LOGO;
							}
						}
						
					}
					catch (ColorProcessException ex)
					{
						ErrorLog.getInstance().logError("Couldn't get the ICC Swatch options: " + ex.getMessage());
					}
					
					this.swatchStep.printSwatchStep.setState(StepState.COMPLETED);
					this.swatchStep.printSwatchStep.enableComponents(true);
					this.swatchStep.readSwatchStep.enableComponents(true);
				}
				else
				{
					this.swatchStep.printSwatchStep.setState(StepState.INCOMPLETE);
					this.swatchStep.printSwatchStep.enableComponents(true);
					this.swatchStep.readSwatchStep.enableComponents(false);
				}

				boolean hasReadings = false;
				// Readings gate the options and build substeps: both are enabled only when the
				// chosen data has readings.
				if (iccData.hasReadings())
				{
					hasReadings = true;
					this.swatchStep.readSwatchStep.setState(StepState.COMPLETED);
					this.swatchStep.buildOptionsStep.enableComponents(true);
					this.swatchStep.buildICCStep.enableComponents(true);
				}
				else
				{
					this.swatchStep.readSwatchStep.setState(StepState.INCOMPLETE);
					this.swatchStep.buildOptionsStep.enableComponents(false);
					this.swatchStep.buildICCStep.enableComponents(false);
				}
				
				boolean hasDefaultTable = false;
				if (cms.getTable() != null && cms.getTable().isValid())
				{
					hasDefaultTable = true;
				}
				
				// With table, readings and swatch all present, every later step is completed and
				// enabled; the SC step follows the flag and the test image is offered.
				if (hasDefaultTable && hasReadings && hasSwatch) //it's all completed
				{
					this.swatchStep.printSwatchStep.setState(StepState.COMPLETED);
					this.swatchStep.readSwatchStep.setState(StepState.COMPLETED);
					this.swatchStep.buildOptionsStep.setState(StepState.COMPLETED);
					this.swatchStep.buildICCStep.setState(StepState.COMPLETED);

					this.swatchStep.printSwatchStep.enableComponents(true);
					this.swatchStep.readSwatchStep.enableComponents(true);
					this.swatchStep.buildOptionsStep.enableComponents(true);
					this.swatchStep.buildICCStep.enableComponents(true);

					this.swatchStep.createSCTableStep.enableComponents(usePantoneTab);
					this.swatchStep.enableTestImageStep(true);

				}
				else if (hasDefaultTable && !hasReadings && !hasSwatch) //nothing else
				{
					// A valid table with neither readings nor swatch marks the build chain
					// incomplete and disabled while still offering the test image.
					this.swatchStep.printSwatchStep.setState(StepState.INCOMPLETE);
					this.swatchStep.readSwatchStep.setState(StepState.INCOMPLETE);
					this.swatchStep.buildOptionsStep.setState(StepState.INCOMPLETE);
					this.swatchStep.buildICCStep.setState(StepState.INCOMPLETE);

					this.swatchStep.printSwatchStep.enableComponents(false);
					this.swatchStep.readSwatchStep.enableComponents(false);
					this.swatchStep.buildOptionsStep.enableComponents(false);
					this.swatchStep.buildICCStep.enableComponents(false);
					this.swatchStep.createSCTableStep.enableComponents(usePantoneTab);
					this.swatchStep.enableTestImageStep(true);
				}
				else //an inconsistent state
				{
					// Any other mix, such as a swatch without readings or readings without a
					// table, keeps print and read as set above but resets options and build to
					// incomplete and withholds the SC step and test image.
					this.swatchStep.buildOptionsStep.setState(StepState.INCOMPLETE);
					this.swatchStep.buildICCStep.setState(StepState.INCOMPLETE);
					this.swatchStep.createSCTableStep.enableComponents(false);
					this.swatchStep.enableTestImageStep(false);
				}
			}
		}
		else
		{
			// A null selection resets every substep to INCOMPLETE and disables print, read,
			// options and build; the SC table step ends enabled and counts as complete only if it
			// already holds a table.
			this.choosePanel.setState(StepProgressPanel.State.INCOMPLETE);
			this.swatchStep.chooseICCStep.setState(StepState.INCOMPLETE);
			this.swatchStep.printSwatchStep.setState(StepState.INCOMPLETE);
			this.swatchStep.readSwatchStep.setState(StepState.INCOMPLETE);
			this.swatchStep.buildOptionsStep.setState(StepState.INCOMPLETE);
			this.swatchStep.buildICCStep.setState(StepState.INCOMPLETE);
			this.swatchStep.createSCTableStep.setState(StepState.INCOMPLETE);

			this.swatchStep.printSwatchStep.enableComponents(false);
			this.swatchStep.readSwatchStep.enableComponents(false);
			this.swatchStep.buildOptionsStep.enableComponents(false);
			this.swatchStep.buildICCStep.enableComponents(false);
			this.swatchStep.createSCTableStep.enableComponents(false);
			this.swatchStep.createSCTableStep.enableComponents(true);
			this.swatchStep.createSCTableStep.setState(this.swatchStep.createSCTableStep.getSCT() == null ? StepState.INCOMPLETE : StepState.COMPLETED);
		}
	}

	@Override
	public String getName()
	{
		return swatchStep.getString("choose_icc");
	}

	@Override
	public void enableComponents(boolean enabled)
	{
		this.CMSPanel.enableComponents(enabled);
		this.choosePanel.setEnabled(enabled);
	}

	@Override
	public void setMode(IMode mode)
	{
		this.CMSPanel.setMode(mode);
	}
}
