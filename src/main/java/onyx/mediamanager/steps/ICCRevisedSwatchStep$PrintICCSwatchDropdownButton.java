package onyx.mediamanager.steps;

import javax.swing.JButton;

import onyx.core.colorprocess.IProfileStep;
import onyx.framework.activeobject.Worker;
import onyx.mediamanager.MediaManagerApp;
import onyx.printer.IMode;
import onyx.printer.IModeData;

/**
 * The PrintICCSwatchDropdownButton handles printing of the ICC swatch
 * as well as the progress update UI
 */
public class ICCRevisedSwatchStep$PrintICCSwatchDropdownButton extends JButton
{
	IMode mode;
	final IProfileStep step;
	final ICCRevisedSwatchStep swatchStep;
	
	public ICCRevisedSwatchStep$PrintICCSwatchDropdownButton(final ICCRevisedSwatchStep swatchStep, final IProfileStep step)
	{
		super(StepUtils.getString("print_swatch"), null);
		
		this.swatchStep = swatchStep;
		this.step = step;
		
		this.addActionListener(new ICCRevisedSwatchStep$PrintICCSwatchDropdownButton$1(this, swatchStep, step));
	}
	
	// Prints the swatch for the given mode data
	public void processSwatch(final IModeData modeData)
	{
		// Run in a separate thread so we don't bog the UI
		new Worker(new ICCRevisedSwatchStep$PrintICCSwatchDropdownButton$2(this, modeData), new ICCRevisedSwatchStep$PrintICCSwatchDropdownButton$3(this));
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		// Printing is disabled whenever the application disables printing, whatever the caller
		// passed.
		super.setEnabled(enabled && MediaManagerApp.isPrintingEnabled());
	}
	
	@Override
	public boolean isEnabled()
	{
		// Checked again on read because printing availability can change after setEnabled.
		return super.isEnabled() && MediaManagerApp.isPrintingEnabled();
	}
}
