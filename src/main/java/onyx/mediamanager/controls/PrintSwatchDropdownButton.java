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
	    	        	
        // Prints the swatch of the step's mode data on a worker, the way the calibration step's
        // print button does.
        addActionListener(new ProfileWorkActionListener(step)
        {
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				processSwatch(step.getModeData());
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
