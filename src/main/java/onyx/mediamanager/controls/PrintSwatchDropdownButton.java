package onyx.mediamanager.controls;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import onyx.core.colorprocess.IProfileStep;
import onyx.framework.activeobject.IWorkMessageListener;
import onyx.framework.activeobject.Worker;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.mediamanager.MediaManagerApp;
import onyx.printer.IMode;
import onyx.printer.IModeData;

@SuppressWarnings("serial")
@LanguageResourceKey("mediamanager/controls")
public class PrintSwatchDropdownButton extends JButton implements ActionListener 
{        
	IMode mode;
	
	final IProfileStep step;	
	
    /**
     * A button used to print the swatches for a profile step.
     * 
     * @param step
     *            the profile step that is notified about the print
     */
    public PrintSwatchDropdownButton(IProfileStep step)
    {
        super(getString("print_swatch"), null);
        
        this.step = step;
      
        setOpaque(false);
	    	        	
        // Prints a swatch for every export mode of the device profile that qualifies. It stops
        // early if the step says not to continue.
        addActionListener(new ProfileWorkActionListener(step)
        {
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				//get the matching modeData from the channel of the step.
				ProcessData processData = onyx.colors.Manager
						.getInstance().
							getProcessManager()
								.getProcessData();
								
				// Looks up the process's own channel that matches the step's channel. This fails
				// if that channel is not in the list.
				int index = processData.getChannels().indexOf(step.getChannel());
				Channel channel = processData.getChannels().get(index);
				IModeData modeData = channel.getProfile().getModes().getModeData(step.getMode());
				
				DeviceProfile deviceProfile = Manager.getInstance().getDeviceProfile();			                    	
				
				IModeData[] modeDataList = deviceProfile.getModeData();
				
				for(IModeData md : modeDataList)
				{
					if(md.isExport())
					{
						boolean validTarget = false;
						
						// For a non-calibratable mode, only print-image modes qualify, excluding
						// the two listed modes. Other modes qualify unless they are monochrome.
						if(modeData instanceof NonCalibratableModeData) 
						{
							NonCalibratableModeData ncmd = (NonCalibratableModeData)modeData;					
							
							if(ncmd.getUseOfMode().equals(NonCalibratableMode.MODE_USE_PRINT_IMAGE))
							{
								validTarget = !ncmd.getMode().equals( Device78Profile.UR0_0_3 ) &&
										!ncmd.getMode().equals( Device78Profile.UR1_0_3 );
							}
						} 
						else 
						{
							validTarget = !md.getFormat().equals(PrinterModeFormat.MONOCHROME);
						}
						
						if(validTarget)
						{
							processSwatch(md);
							
							if (!step.shouldContinue())
							{
								break;
							}
						}
					}
				}						
			}
        });
    }
    
	public void processSwatch(IModeData modeData) 
	{  
		// Swatches are printed on a worker so that the event thread is not blocked. The busy
		// cursor is cleared when the work completes.
		new Worker( new PrintSwatchWork(this, modeData), 
				new IWorkMessageListener()
		{
				@Override
				public void workCompleted(Worker worker) 
				{
					MediaManagerApp.getInstance().setBusyCursor(false);
				}
		});
	}
		
	/**
	 * Empty because the real action listener is added in the constructor.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{        
    	
	}
	
	public void setEnabled(boolean value)
	{
		super.setEnabled(value && MediaManagerApp.isPrintingEnabled());
	}
	
	public boolean isEnabled()
	{
		return super.isEnabled() && MediaManagerApp.isPrintingEnabled();
	}
	
    private static String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(PrintSwatchDropdownButton.class, key);
    }
}
