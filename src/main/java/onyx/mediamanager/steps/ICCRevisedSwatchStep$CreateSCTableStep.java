/*
 * Provides the optional substep that builds a named colour table from the chosen ICC mode data.
 * The panel holds an engine combo box and a build button whose listener does the work. setMode
 * fills the combo from the printer's named colour engines and hides the whole panel when there are
 * none, and the resulting SCET mode data is kept in scet and read back through getSCT.
 */
package onyx.mediamanager.steps;

import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JButton;

import onyx.core.printer.OEMNamedColorManager;
import onyx.framework.controls.comboboxes.GenericComboBox;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.IPrinter;

/**
 * The CreateSCTableStep builds the SC extension table from the chosen ICC table
 */
class ICCRevisedSwatchStep$CreateSCTableStep extends BasicStep
{
	StepProgressPanel createTablePanel;
	/**
	 * Holds the names of the printer's named colour engines; the build listener passes the
	 * selected one to the manager.
	 */
	GenericComboBox<String> engineCombo;
	private JButton buildButton;
	/**
	 * Created per mode in setMode; the build listener uses whichever manager was made last.
	 */
	OEMNamedColorManager namedColorManager;
	private static final String SCET_NAME = "HP Professional PANTONE Emulation";
	private static final String SCET_EXT =  ".NmClr";
	
	/**
	 * The SC table produced by the build, or the default SCET found when the mode changes; null
	 * until one exists.
	 */
	IModeData scet;
	
	final ICCRevisedSwatchStep swatchStep;
	
	public ICCRevisedSwatchStep$CreateSCTableStep(final ICCRevisedSwatchStep swatchStep)
	{
		super(swatchStep.wizard, swatchStep);
		
		this.swatchStep = swatchStep;
		
		String headline = swatchStep.getString("create_sc_table");
		this.createTablePanel =  new StepProgressPanel(-1, headline, headline, headline);
		this.createTablePanel.setOptional(true, null);
		this.createTablePanel.setOpaque(false);
		this.engineCombo = new GenericComboBox<String>();
		this.focusableComponents.add(this.engineCombo);
		this.buildButton = new JButton(swatchStep.getString("build_table"));
		
		this.buildButton.addActionListener(new ICCRevisedSwatchStep$CreateSCTableStep$1(this, swatchStep));
		
		this.createTablePanel.addTop(engineCombo);
		this.createTablePanel.addTop(buildButton);
		this.createTablePanel.addTop(Box.createHorizontalStrut(AddSelectModeDataPanel.BUTTON_WIDTH));
		this.stepUI = this.createTablePanel;
	}

	public IModeData getSCT()
	{
		return scet;
	}

	@Override
	public String getHeadline()
	{
		return swatchStep.getString("sc_extension_table");
	}

	@Override
	public String getName()
	{
		return swatchStep.getString("sc_extension_table");
	}
	
	@Override
	public ArrayList<ITopic> getTopics()
	{
		return new ArrayList<ITopic>(this.topics);
	}

	/**
	 * Enabled here means only that an ICC selection exists; the controls' enabled flags are set
	 * separately by enableComponents.
	 */
	@Override
	public boolean isEnabled()
	{
		return (swatchStep.chooseICCStep.getCMS() != null);
	}

	@Override
	public void enableComponents(boolean enabled)
	{
		this.engineCombo.setEnabled(enabled);
		this.buildButton.setEnabled(enabled);
		this.createTablePanel.setEnabled(enabled);
	}
	
	public void setMode(IMode mode)
	{
		if(mode != null)
		{
			// The printer is reached through the mode's media and media group, so the mode must
			// have media.
			IPrinter printer = mode.getMedia().getMediaGroup().getPrinter();
			namedColorManager = new OEMNamedColorManager(printer);
			
			this.engineCombo.removeAllItems();
			
			if(namedColorManager.hasNamedColorEngines())
			{
				for(String engine : namedColorManager.getNamedColorEngines())
				{
					this.engineCombo.addItem(engine);
				}
				this.getUI().setVisible(true);
			}
			else
			{
				this.getUI().setVisible(false);
			}
		}
	}
}
