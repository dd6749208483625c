package onyx.mediamanager.controls;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import onyx.core.colorprocess.CMSStatus;
import onyx.core.colorprocess.ColorDeviceManager;
import onyx.core.colorprocess.IProfileStep;
import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.Profiler;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.DropDownButtonMenu;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.steps.NewInkRestrictionsStep;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.printer.CMMType;
import onyx.printer.IMode;
import onyx.printer.IModeData;

/**
 * A dropdown button with read swatch as its main action,
 * and viewing measurements and color device setup as options on the dropdown
 */
@LanguageResourceKey("mediamanager/controls")
public class ReadSwatchDropdownButton extends DropDownButtonMenu implements ActionListener
{
	/**
	 * The mode from the given step
	 */
	IMode mode;
	
	/**
	 * The step that launched this button
	 */
	IProfileStep step;
	
	/**
	 * Menu item that enables the option to view measurements, if desired
	 */
	private JMenuItem viewMeasurementsMenuItem;
	
    /**
     * Menu item that enables the option to launch color device manager
     */
    private JMenuItem colorDeviceSetupMenuItem;

	
	/**
	 * Creates the read swatch button and its two drop down choices.
	 * @param step the step that launched this button
	 */
	public ReadSwatchDropdownButton(IProfileStep step)
	{
		super(getString("read_swatch"), null);
		
		// The popup is built here and attached to the button once both menu items are in it.
		JPopupMenu contextMenu = new JPopupMenu();
		
		//view measurements menu item
		ImageIcon icon = ImageUtil.createImageIcon(NewInkRestrictionsStep.class, "images/black_diamond.png", new Dimension(16, 16));
		viewMeasurementsMenuItem = new JMenuItem(getString("view_measurements"), icon);
		viewMeasurementsMenuItem.addActionListener(this);
		contextMenu.add(viewMeasurementsMenuItem);

		// color device setup menu item
        colorDeviceSetupMenuItem = new JMenuItem(getString("color_device_setup"));
        colorDeviceSetupMenuItem.addActionListener(this);
        contextMenu.add(colorDeviceSetupMenuItem);

		setMenu(contextMenu);
		setOpaque(false);
		// One listener serves the button and both menu items; actionPerformed tells them apart by
		// event source, and anything that is neither menu item counts as the main read-swatch
		// click.
		addActionListener(this);
		
		this.step = step;
	}
	
	/**
	 * Makes us respond to dropdown menu items.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{		
		if (e.getSource().equals(viewMeasurementsMenuItem))
			viewMeasurements(step.getModeData());
		else if (e.getSource().equals(colorDeviceSetupMenuItem)) {
            try {
                ColorDeviceManager.getInstance().manageDevices();
            } catch (ColorProcessException ex) {
                ErrorLog.getInstance().logError("Unable to launch color device manager (" + ex.getMessage() + ")");
            }
		}
		else
			processTable(step.getModeData());		
	}
	
	/**
	 * Assembles and executes the call to the processTable function on a worker thread
	 * @param data the mode data
	 */
	private void processTable(final IModeData data)
	{
		new Worker(new IWorkMessage() {
		
			public void performWork(Worker worker) {
				// Reported before the null check so the step always sees a start, followed by
				// exactly one of succeeded, canceled or failed.
				step.profileStarted();

				if (data == null) {
					// no mode?	we're outta here!
					step.profileFailed("Invalid mode data");
					return;
				}
				
				mode = data.getMode();
				
				// Only a step that is a BasicStep inside a CustomWorkflow of type RECALIBRATE
				// makes this true; every other step profiles as a normal read.
				boolean isRecalibrate = false;
				if( step instanceof BasicStep ) {
				    IWizard wiz = ((BasicStep)step).getWizard();
				    if( wiz instanceof CustomWorkflow ) {
				        isRecalibrate = ((CustomWorkflow)wiz).getType().equals(CustomWorkflow.WorkflowType.RECALIBRATE);
				    }
				}
				
				// create profile for profiler
				Profile profile = new Profile(data, mode, isRecalibrate);

				try {
					Profiler.processTable(profile);
					step.profileSucceeded();
				}
				catch(ColorProcessException e) {
					// A cancel from the profiler is reported as canceled, not failed, and returns
					// without a failure message; the finally block still disposes the profile.
					if( e.getType().equals(CMSStatus.CANCEL)) {
						step.profileCanceled();
						return;
					}
					
					step.profileFailed(e.getMessage());
				}
				finally {
				    // Runs on success, cancel and failure alike, so the profile is released
				    // whatever the profiler did.
				    profile.dispose();					
				}
			}
		}, new IResponse() 
		{
			// Empty completion callback: results go to the step from the worker itself, not back
			// through this runnable.
			public void respond() {
			}
		});
	}
	
	private void viewMeasurements(final IModeData data) 
	{				
		// use worker to avoid long operation on event dispatching thread
		new Worker(new IWorkMessage() {
		
			public void performWork(Worker worker) {
					
				if (data == null) {
					// no mode?	we're outta here!
					return;
				}
				
				// Written from the worker thread; the field is shared with processTable, so
				// whichever worker ran last sets it.
				mode = data.getMode();
								
				// create profile for profile manager
				Profile profile = new Profile(data, mode, false);

				try {
					
					// Always use onyx cmm
					profile.setCMM(CMMType.ONYX);
					
					Profiler.viewMeasurements(profile);
				}
				catch(ColorProcessException e) {
				    // Viewing errors are only logged; unlike processTable, the step is not told of
				    // the failure.
				    ErrorLog.getInstance().logError("Unable to view measurements (" + e.getMessage() + ")");
				}
				finally {
				    profile.dispose();
				}
			}
		}, new IResponse() 
		{
			public void respond() {
			}
		});				
	}	
	
	/**
	 * Convenience method to fetch a string from the language resources
	 * @param key key within this class
	 * @return value of string
	 */
	private static String getString(String key)
	{
	    return ResourceProvider.Factory.getInstance().getString(ReadSwatchDropdownButton.class, key);
	}
}
