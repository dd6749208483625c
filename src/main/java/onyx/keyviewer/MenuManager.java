/*
 * Builds the key viewer's menu bar and toolbar, registers itself as the one ActionListener for
 * every item and button, and routes each click to the owning frame, the help system or licensing
 * dialogs. A single instance is created lazily by getInstance, and the frame passed on that first
 * call stays the parent for good. The frame must fetch getMenuBar and getToolBar to show them. A
 * menu item and a toolbar button that share an action are handled by the same branch of
 * actionPerformed. Key update is refused while any running module outside a fixed list remains.
 */
package onyx.keyviewer;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import onyx.core.utils.NativeUtils;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageUtil;
import onyx.security.provider.haspsrm.HaspSrmProvider;
import onyx.security.registration.ActivationCodeDialog;
import onyx.security.registration.MoveLicenseDialog;

@LanguageResourceKey("keyviewer")
public class MenuManager implements ActionListener 
{
	/**
	 * Set by the first getInstance call and never reset, so later calls get this object whatever
	 * frame they pass.
	 */
	private static MenuManager instance = null;
	private KeyViewerFrame parent = null;
	private JMenu fileMenu, viewMenu, helpMenu;
	private JMenuItem openItem, updateKeyItem, activateItem, printItem, saveAsItem, 
						emailItem, exitItem, 
						generateC2VItem,
						refreshItem, 
			 			keyviewerHelpItem, aboutItem;
	private JButton updateKeyButton, activateButton, saveAsButton, blinkButton, emailButton, 
					printButton, helpButton;
	private JButton autoUpdateButton;
	private JButton viewKeyUpdateHistory;
	private JMenuBar menuBar;
	private JToolBar toolBar;
	
	/**
	 * Every item and button is made through createJMenuItem or createJButton, so each one has this
	 * object as its listener; the add order below is the on-screen order.
	 */
	private MenuManager(KeyViewerFrame parentFrame)
	{
		this.parent = parentFrame;
		this.menuBar = new JMenuBar();
		
		this.fileMenu = new JMenu(getString("file"));
		this.openItem = createJMenuItem(getString("open_key_file"));
		this.updateKeyItem = createJMenuItem(getString("update_key"));
		this.activateItem = createJMenuItem(getString("activate_license"));
		this.printItem = createJMenuItem(getString("print"));
		this.saveAsItem = createJMenuItem(getString("save_as"));
		this.emailItem = createJMenuItem(getString("email_key_info"));
		this.generateC2VItem = createJMenuItem(getString("generate_c2v"));
		this.exitItem = createJMenuItem(getString("exit"));
		
		this.viewMenu = new JMenu(getString("view"));
		this.refreshItem = createJMenuItem(getString("refresh_key"));
		
		this.helpMenu = new JMenu(getString("help"));
		this.keyviewerHelpItem = createJMenuItem(getString("app_help"));
		this.aboutItem = createJMenuItem(getString("about_app_elipses"));
		
		this.fileMenu.add(this.openItem);
		this.fileMenu.addSeparator();
		this.fileMenu.add(this.updateKeyItem);
		this.fileMenu.add(this.generateC2VItem);
		this.fileMenu.add(this.activateItem);
		this.fileMenu.addSeparator();
		this.fileMenu.add(this.printItem);
		this.fileMenu.addSeparator();
		this.fileMenu.add(this.saveAsItem);
		this.fileMenu.add(this.emailItem);
		this.fileMenu.addSeparator();
		this.fileMenu.add(this.exitItem);
		
		this.viewMenu.add(this.refreshItem);
		
		this.helpMenu.add(this.keyviewerHelpItem);
		this.helpMenu.add(this.aboutItem);
		
		this.menuBar.add(this.fileMenu);
		this.menuBar.add(this.viewMenu);
		this.menuBar.add(this.helpMenu);
		
		this.toolBar = new JToolBar();
		this.toolBar.setFloatable(false);
		this.toolBar.setRollover(true);
	
		this.updateKeyButton = createJButton(getString("update_key"), "images/keyUpdate.png");
		this.activateButton = createJButton(getString("activate_license"), "images/activate.png");
		this.saveAsButton = createJButton(getString("save_as"), "images/save.png");
		this.emailButton = createJButton(getString("email_key_info"), "images/email.png");
		this.printButton = createJButton(getString("print"), "images/print.png");
		this.helpButton = createJButton(getString("help"), "images/help.png");
		// The empty icon path makes createJButton build a text button, so this label is visible
		// and setBlinkButtonState can swap it later.
		this.blinkButton = createJButton(getString("blink_key"), "");
		this.blinkButton.updateUI();

		this.toolBar.add(this.updateKeyButton);
		this.toolBar.add(this.activateButton);
		this.toolBar.addSeparator();
		this.toolBar.add(this.saveAsButton);
		this.toolBar.add(this.emailButton);
		this.toolBar.addSeparator();
		this.toolBar.add(this.printButton);
		this.toolBar.addSeparator();
		this.toolBar.add(this.helpButton);
		this.toolBar.addSeparator();
		this.toolBar.add(this.blinkButton);		
	}
	
	/**
	 * Hides both activation controls unconditionally; the refresh action calls it right after the
	 * tree reloads.
	 */
	public void updateActivateButton()
	{
		// Hide the activation controls
		this.activateButton.setVisible(false);
		this.activateItem.setVisible(false);		
	}
	
	
	/**
	 * Lazy creation with a plain null check; parentFrame matters only on the first call.
	 */
	public static MenuManager getInstance(KeyViewerFrame parentFrame)
	{
		if (MenuManager.instance == null)
		{
			MenuManager.instance = new MenuManager(parentFrame);
		}
		
		return MenuManager.instance;
	}
	
	private JMenuItem createJMenuItem(String label)
	{
		JMenuItem item = new JMenuItem(label);
		item.addActionListener(this);
		return item;
	}
	
	private JButton createJButton(String label, String iconLocation)
	{
		JButton b = null;
		// A non-empty path loads an icon and the button shows no text, so the tooltip set below is
		// the only place the label appears.
		if (iconLocation.isEmpty() == false)
		{
			ImageIcon icon = ImageUtil.createImageIcon(getClass(), iconLocation);
			b = new JButton(icon);
		}
		else
			b = new JButton(label);
		b.setFocusPainted(false);
		// Buttons start flat; the mouse listener below fills the content area on hover and clears
		// it on exit, giving a rollover look.
		b.setContentAreaFilled(false);
		b.setToolTipText(label);
		b.addActionListener(this);
		b.setMargin(new Insets(2,2,2,2));
		b.addMouseListener(
				new MouseAdapter()
				{
					@Override
					public void mouseEntered(MouseEvent e)
					{
						((JButton)e.getSource()).setContentAreaFilled(true);
					}
					
					@Override
					public void mouseExited(MouseEvent e)
					{
						((JButton)e.getSource()).setContentAreaFilled(false);
					}
				}
			);
		
		return b;
	}
	
	public JMenuBar getMenuBar()
	{
		return this.menuBar;
	}
	
	public JToolBar getToolBar()
	{
		return this.toolBar;
	}
	
	/**
	 * false shows the blink_key_off text and true restores blink_key; updateUI re-applies the look
	 * after the text change.
	 */
	public void setBlinkButtonState(boolean state)
	{
		if (state == false)
		{
			this.blinkButton.setText(getString("blink_key_off"));
		}
		else
		{
			this.blinkButton.setText(getString("blink_key"));
		}
		this.blinkButton.updateUI();
	}
	
	/**
	 * Dispatches by comparing the event source with each stored component, so a component created
	 * outside this class's factory methods falls through all branches and does nothing.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource().equals(this.openItem))
		{
			parent.openKey();
		}
		else if (e.getSource().equals(this.updateKeyItem) || e.getSource().equals(this.updateKeyButton))
		{
	    	// The native call returns module names separated by newlines.
	    	String modules = NativeUtils.getRunningOnyxModules();
	    	// Arrays.asList gives a fixed-size list, so it is copied into an ArrayList to allow
	    	// the removals below.
	    	List<String> l =  Arrays.asList(modules.split("\n"));
	    	ArrayList<String> alOnyxModules = new ArrayList<String>(l);
	    	// An empty string or a leading newline makes split yield an empty first entry, which
	    	// is dropped; for example "" becomes [""] and then [], so the update goes ahead.
	    	if (alOnyxModules.get(0).length() == 0)
	    		alOnyxModules.remove(0);
	    	
	    	// Modules that may be running while the key is updated
	    	ArrayList<String> alKnownModules = new ArrayList<String>();
	    	// Names are matched ignoring case and collected first, then removed in a second loop,
	    	// so the list is not changed while it is being iterated.
	    	for(String s: alOnyxModules)
	    	{
	    		if(s.compareToIgnoreCase("KeyViewer") == 0)
	    		{
	    			alKnownModules.add(s);
	    		}
	    		else if (s.compareToIgnoreCase("OnxUpdtService") == 0)
	    		{
	    			alKnownModules.add(s);
	    		}
	    		else if (s.compareToIgnoreCase("OnxJNI") == 0 || s.compareToIgnoreCase("OnxJNI_d") == 0)
	    		{
	    			alKnownModules.add(s);
	    		}
	    		else if (s.compareToIgnoreCase("OnxKeyJNI") == 0 || s.compareToIgnoreCase("OnxKeyJNI_d") == 0)
	    		{
	    			alKnownModules.add(s);
	    		}
	    		else if (s.compareToIgnoreCase("libxml2") == 0)
	    		{
	    			alKnownModules.add(s);
	    		}
	    		else if (s.compareToIgnoreCase("iconv") == 0)
	    		{
	    			alKnownModules.add(s);
	    		}
	    		else if (s.compareToIgnoreCase("zlib1") == 0)
	    		{
	    			alKnownModules.add(s);
	    		}
	    	}
	    	
	    	// Remove all known modules from the list of running modules
	    	for(String s: alKnownModules)
	    	{
	    		// Removes one matching entry per collected name; a duplicated known name is
	    		// collected twice, so both copies go. For "KeyViewer\nzlib1\nEditor" only "Editor"
	    		// is left and the dialog below is shown.
	    		alOnyxModules.remove(s);
	    	}
	    	
	    	// If anything is left, another Onyx application is still running
	    	if (!alOnyxModules.isEmpty())
	    	{
	    		MessageDialog msg = new MessageDialog(getString("close_onyx_apps"), "", 1);
	    		msg.showDialog(OnyxApp.getOwningFrame(), true);
	    		return;
	    	}
			
			// Reached only when every running module was on the known list.
			this.parent.updateLicenseSwingWorker();
		}
		else if (e.getSource().equals(this.activateItem) || e.getSource().equals(this.activateButton))
		{
			// If the provider fails to load, the click is ignored with no message.
			if (HaspSrmProvider.load() == false)
				return;
			
			HaspSrmProvider keyProvider = HaspSrmProvider.getInstance();
			// A trial key leads to entering an activation code; any other key leads to moving the
			// license.
			if (keyProvider.isTrial())
			{
				ActivationCodeDialog aDlg = new ActivationCodeDialog(OnyxApp.getOwningFrame());
				aDlg.setPosition(BasicDialog.WindowPosition.CENTERWINDOW);
				aDlg.showDialog(true);
			}
			else
			{
				MoveLicenseDialog mlDlg = new MoveLicenseDialog(OnyxApp.getOwningFrame());
				mlDlg.showDialog(true);
			}
			
			// Runs after showDialog returns, on both the trial and non-trial paths.
			HaspSrmProvider.unload();
		}
		else if (e.getSource().equals(this.printItem) || e.getSource().equals(this.printButton))
		{
			this.parent.printKey();
		}
		else if (e.getSource().equals(this.saveAsItem) || e.getSource().equals(this.saveAsButton))
		{
			this.parent.saveKey();
		}
		else if (e.getSource().equals(this.emailItem) || e.getSource().equals(this.emailButton))
		{
			this.parent.emailKey();
		}
		else if (e.getSource().equals(this.blinkButton))
		{
			this.parent.blinkCurrentKey();
		}
		else if (e.getSource().equals(this.generateC2VItem))
		{
			this.parent.generateC2VFileSwingWorker();
		}
		else if (e.getSource().equals(this.exitItem))
		{
			// Ends the JVM directly with status 0 instead of going through the frame.
			System.exit(0);
		}
		else if (e.getSource().equals(this.refreshItem))
		{
			this.parent.refreshTree();
			// Activation controls are hidden again after each refresh.
			this.updateActivateButton();
		}
		else if (e.getSource().equals(this.keyviewerHelpItem) || e.getSource().equals(this.helpButton))
		{
			OnyxApp.showHelp();
		}
		else if (e.getSource().equals(this.aboutItem))
		{
			KeyViewerAbout about = new KeyViewerAbout(OnyxApp.getOwningFrame());
			about.setVisible(true);
		}
	}
	
	/**
	 * Looks up the text for key through the resource provider, passing this class.
	 */
	private String getString(String key)
    {
    	return ResourceProvider.Factory.getInstance().getString(getClass(), key);    	
    }
}
