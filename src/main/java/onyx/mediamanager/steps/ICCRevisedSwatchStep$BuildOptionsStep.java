/*
 * Provides the collapsible, optional advanced-options substep of the ICC build, whose Edit button
 * opens an options dialog. On Edit, the swatch options XML stored in the profile is turned into an
 * options object, and if none comes back nothing opens. The profile's swatch is loaded before the
 * dialog is shown and saved only when the user confirms with OK.
 */
package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JButton;

import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.controls.ICCRevisedOptionsDlg;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.utils.ICCRevisedOptions;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.StepState;
import onyx.mediamanager.wizard.WizardUtils.OptionalSymbol;
import onyx.mediamanager.wizard.WizardUtils;

/**
 * The BuildOptionsStep holds the advanced options for building the ICC profile
 */
class ICCRevisedSwatchStep$BuildOptionsStep extends BasicStep implements ActionListener
{
	/**
	 * Panel returned as this step's UI; it also mirrors the step's state and enabled flag.
	 */
	StepProgressPanel iccOptionsPanel;
	private JButton editBtn;
	
	final ICCRevisedSwatchStep swatchStep;
	
	ICCRevisedSwatchStep$BuildOptionsStep(ICCRevisedSwatchStep swatchStep)
	{
		super(swatchStep.wizard, swatchStep);
		
		this.swatchStep = swatchStep;
		
		this.editBtn = new JButton(swatchStep.getString("edit"));
		this.editBtn.addActionListener(this);
		
		// A missing icc_collapse_advanced property counts as true, so the panel starts collapsed
		// unless the setting says false.
		boolean bIsCollapsed = Boolean.parseBoolean(OnyxApp.getProperty("icc_collapse_advanced", "true"));
		
		this.iccOptionsPanel = new StepProgressPanel(-1, swatchStep.getString("icc_build_advanced_options"));
		iccOptionsPanel.setOptional(true, WizardUtils.OptionalSymbol.BLACK_DIAMOND);
		iccOptionsPanel.setCollapsible(true, bIsCollapsed);
		iccOptionsPanel.setOpaque(false);
		iccOptionsPanel.addTop(this.editBtn);
		iccOptionsPanel.addTop(Box.createHorizontalStrut(AddSelectModeDataPanel.BUTTON_WIDTH));
		this.iccOptionsPanel.addCollapseListener(new ICCRevisedSwatchStep$BuildOptionsStep$1(this, swatchStep));
		
		this.stepUI = iccOptionsPanel;
		this.focusableComponents.add(this.editBtn);
	}

	@Override
	public String getHeadline()
	{
		return swatchStep.getString("build_icc_profile");
	}

	@Override
	public String getName()
	{
		return swatchStep.getString("build_icc_profile");
	}
	
	@Override
	public ArrayList<ITopic> getTopics()
	{
		return new ArrayList<ITopic>(this.topics);
	}

	@Override
	public void setState(StepState newState)
	{
		super.setState(newState);
		iccOptionsPanel.setState(newState);
		// The parent is told this substep is COMPLETED for every newState passed in.
		if (this.parentStep != null)
		{
			this.parentStep.setSubstepState(this, StepState.COMPLETED);
		}
	}

	@Override
	public void enableComponents(boolean enabled)
	{
		this.editBtn.setEnabled(enabled);
		iccOptionsPanel.setEnabled(enabled);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getSource().equals(editBtn))
		{
			// options stays null when the profile has no swatch options or parsing throws; both
			// end the handler below without opening a dialog.
			ICCRevisedOptions options = null;
			try
			{
				String buildICCOptions = swatchStep.profile.getSwatchOptions();
				if (buildICCOptions != null)
				{ 
					options = ICCRevisedOptions.createFromXML(buildICCOptions);
				}
			}
			catch (ColorProcessException ex)
			{
				ErrorLog.getInstance().logError("Couldn't get the ICC Swatch options: " + ex.getMessage());
				ex.printStackTrace();
			}
			
			if (options == null)
			{
				return;
			}
			
			Profile profile = swatchStep.getProfile();
						
			try
			{
				// Loads the swatch before the dialog is built; if loading throws, the dialog is
				// not shown and the exception is only printed.
				profile.loadSwatch();
				
				ICCRevisedOptionsDlg buildICCOptionsDlg = new ICCRevisedOptionsDlg(this.swatchStep.getUI(), profile, options);
				buildICCOptionsDlg.setVisible(true);
				
				// Edits are saved to the swatch only on OK; cancelling leaves what was loaded
				// unsaved.
				if (buildICCOptionsDlg.okPressed() == true)
				{
					profile.saveSwatch();
				}
			}
			catch (ColorProcessException ex)
			{
				ex.printStackTrace();
			}
		}
	}
}
