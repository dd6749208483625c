/*
 * A single shared wizard step shows a printer-capabilities panel and saves the printer it was last
 * shown for. The constructor subscribes the instance to admin-settings-changed messages and
 * registers it with the printer update manager. Admin changes reach the panel through
 * receiveMessage, and active-printer changes reach it through processPrinterChange.
 * prepareForDisplay must run before saveChanges, because saveChanges saves the printer that
 * prepareForDisplay copied from the panel.
 */
package onyx.mediamanager.steps;

import java.awt.Cursor;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.MainMenuPanel;
import onyx.mediamanager.updates.IPrinterUpdateListener;
import onyx.mediamanager.updates.PrinterUpdateManager;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.printer.IPrinter;

public class ConfigurePrinterCapabilitiesStep extends BasicStep implements ISubscriber, IPrinterUpdateListener
{
	private IPrinter                               printer;

	private ConfigurePrinterCapabilitiesPanel capabilitiesPanel;
	
	@GuardedBy("ConfigurePrinterCapabilitiesStep.class")
	private static ConfigurePrinterCapabilitiesStep instance;

	/**
	 * The first call builds the step and its UI. Later calls only swap in the new wizard, so the
	 * parentStep passed on that first call stays in effect.
	 */
	public static synchronized ConfigurePrinterCapabilitiesStep getInstance(IWizard wizard, IStep parentStep)
	{
		if(instance==null)
		{
			instance = new ConfigurePrinterCapabilitiesStep(wizard, parentStep);
			instance.initUI();
		}
		else
		{
			instance.wizard = wizard;
		}
		
		return instance;
	}
	
	private ConfigurePrinterCapabilitiesStep(IWizard wizard, IStep parentStep)
	{
		super(wizard, parentStep);
		
		// Both registrations happen in the private constructor, which getInstance runs once, so
		// the step is subscribed a single time for the life of the application.
		Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
		PrinterUpdateManager.addListener(this);
	}
	
	private void initUI()
	{
		// The panel starts with no printer; it receives one only when processPrinterChange
		// delivers a new active printer.
		this.capabilitiesPanel = new ConfigurePrinterCapabilitiesPanel(null);
		
		topics.clear();
		
		JPanel uiPanel = new JPanel();
		uiPanel.setOpaque(false);
		uiPanel.setLayout(new StackedBorderLayout(5, 10));
		uiPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		uiPanel.add(capabilitiesPanel);
		
		// The panel is wrapped in a menu-style frame with this step's name, a description and the
		// large icon; stepUI is what the wizard displays.
		stepUI = new MainMenuPanel(uiPanel, getName(), StepUtils.getString("config_printer_capabilities_desc"), getLargeIcon());
	}
	
	public String getName()
	{
		return StepUtils.getString("configure_printer_capabilities");
	}
	
	public Icon getSmallIcon()
	{
		return ImageUtil.createImageIcon(this.getClass(), "images/configure_devices.png");
	}

	public Icon getLargeIcon()
	{
		return ImageUtil.createImageIcon(this.getClass(), "images/configure_devices.png");
	}

	/**
	 * The panel is given the new printer; prepareForDisplay takes it over for saveChanges.
	 */
	@Override public void processPrinterChange(Object source, IPrinter newActivePrinter)
	{
		this.capabilitiesPanel.setPrinter(newActivePrinter);
	}

	@Override public void receiveMessage(Object sender, Message message)
	{
		if(message instanceof AdminSettingsChangedMessage)
			this.capabilitiesPanel.updateAdminSettings();
	}

	@Override public void prepareForDisplay()
	{
		// The printer is read from the panel at display time, so a later printer change saves
		// nothing until the step is displayed again.
		printer = capabilitiesPanel.printer;
		this.capabilitiesPanel.prepareForDisplay();
	}
	
	@Override public boolean saveChanges()
	{
		// A wait cursor is shown for the length of the blocking save and the previous cursor is
		// put back afterwards. The method reports success in every case.
		Cursor originalCursor = this.stepUI.getCursor();
		this.stepUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		printer.save();
		this.stepUI.setCursor(originalCursor);
		return true;
	}
}
