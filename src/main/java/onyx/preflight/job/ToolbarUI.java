/*
 * Builds the job screen's toolbar and keeps its buttons in step with the job. The constructor
 * creates each button with this object as its listener, hides buttons that the security provider,
 * the help setting or the undo setup rule out, and adds a demo banner when needed. It then
 * subscribes to job and admin messages. Clicks reach actionPerformed, which hands each one to the
 * JobManager or publishes a message, while most incoming messages funnel into updateProxy, which
 * enables buttons from the JobManager's tiles and the active printer mode. Once a license-expired
 * message arrives, the licenseExpired flag sticks and every later update takes the expired path
 * instead of re-enabling buttons.
 */
package onyx.preflight.job;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import onyx.core.printer.PrinterSettings;
import onyx.core.source.messages.CustomCutMarkAddedMessage;
import onyx.core.source.messages.RipLoadedMessage;
import onyx.core.source.messages.SourcesAddedMessage;
import onyx.core.source.messages.SourcesRemovedMessage;
import onyx.framework.controls.ShadowedLabelPanel;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messages.ShowAdminToolMessage;
import onyx.framework.messages.ShowHelpMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.security.Definitions;
import onyx.framework.security.Definitions.LayoutFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.AbstractToolBar;
import onyx.framework.ui.AbstractToolBar.ToolbarButton;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.OnyxApp;
import onyx.framework.undomanager.UndoManager;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ImageUtil;
import onyx.preflight.job.messages.LicenseExpiredMessage;
import onyx.printer.IMode;

/**
 * Acts as its own ActionListener, message subscriber and visual proxy, so one instance both raises
 * and reacts to all of its toolbar events.
 */
@SuppressWarnings({"serial","unchecked","rawtypes"})
public class ToolbarUI extends AbstractToolBar implements ActionListener, ISubscriber, IVisualProxy{

	private JButton openButton;
	private JButton saveButton;
	private JButton helpButton;
	private JButton clearAllButton;
	private JButton addSourceButton;
	private JButton deleteSourceButton;
	private JButton adminButton;
	private JButton recalibrateModeButton;
	// Source of the tile and page state read by updateProxy and the target of every job action; it
	// is set once in the constructor and never replaced.
	private JobManager jobManager;
	// Created lazily by createExpiredPanel; it stays null until the license expires, and once it
	// is non-null the banner cannot be added twice.
	private ShadowedLabelPanel expiredPanel;
	// Starts false and is set only by LicenseExpiredMessage; nothing here clears it, so expiry
	// lasts for the lifetime of this toolbar.
	private boolean licenseExpired;
		
	public ToolbarUI(JobManager jobManager) {
		
		// get handle to job manager object
		this.jobManager = jobManager;
		
		// open job button
		ImageIcon openJobIcon   = ImageUtil.createImageIcon( this.getClass(), "images/openJob.png" );
		ImageIcon openJobPressedIcon   = ImageUtil.createImageIcon( this.getClass(), "images/openJobPressed.png" );
		// Each button gets a normal and a pressed icon and this toolbar as its listener, so its
		// clicks land in actionPerformed, where they are matched by identity against the field.
		openButton = createButton(getString("open_job"), openJobIcon, openJobPressedIcon, null, null, this);
		
		// save job button
		ImageIcon saveJobIcon   = ImageUtil.createImageIcon( this.getClass(), "images/saveJob.png" );
		ImageIcon saveJobPressedIcon   = ImageUtil.createImageIcon( this.getClass(), "images/saveJobPressed.png" );
		saveButton = createButton(getString("save_job"), saveJobIcon, saveJobPressedIcon, null, null, this);
		
		// add source button
		ImageIcon addSourceIcon   = ImageUtil.createImageIcon( this.getClass(), "images/addSource.png" );
		ImageIcon addSourcePressedIcon   = ImageUtil.createImageIcon( this.getClass(), "images/addSourcePressed.png" );
		addSourceButton = createButton(getString("add_source"), addSourceIcon, addSourcePressedIcon, null, null, this);
		
		// delete source button
		ImageIcon deleteSourceIcon   = ImageUtil.createImageIcon( this.getClass(), "images/deleteSource.png" );
		ImageIcon deleteSourcePressedIcon   = ImageUtil.createImageIcon( this.getClass(), "images/deleteSourcePressed.png" );
		deleteSourceButton = createButton(getString("delete_source"), deleteSourceIcon, deleteSourcePressedIcon, null, null, this);
		
		// clear all button
		ImageIcon clearAllIcon   = ImageUtil.createImageIcon( this.getClass(), "images/clearAll.png" );
		ImageIcon clearAllPressedIcon   = ImageUtil.createImageIcon( this.getClass(), "images/clearAllPressed.png" );
		clearAllButton = createButton(getString("clear_all"), clearAllIcon, clearAllPressedIcon, null, null, this);
		
		// undo button
		ToolbarButton undoButton = UndoManager.getInstance().getUndoButton();
		ImageIcon undoIcon   = ImageUtil.createImageIcon( this.getClass(), "images/undo.png" );
		ImageIcon undoPressedIcon   = ImageUtil.createImageIcon( this.getClass(), "images/undoPressed.png" );
		// The undo and redo buttons come from the UndoManager singleton and keep its text. They
		// also report to actionPerformed, but no branch there matches them, so their clicks do
		// nothing in this class.
		ToolbarButton undoToolbarButton = createButton(undoButton, undoButton.getText(), undoIcon, undoPressedIcon, null, null, this); 
	
		// redo button
		ToolbarButton redoButton = UndoManager.getInstance().getRedoButton();
		ImageIcon redoIcon   = ImageUtil.createImageIcon( this.getClass(), "images/redo.png" );
		ImageIcon redoPressedIcon   = ImageUtil.createImageIcon( this.getClass(), "images/redoPressed.png" );
		ToolbarButton redoToolbarButton = createButton(redoButton, redoButton.getText(), redoIcon, redoPressedIcon, null, null, this); 
		
		// preferences button
		ImageIcon appSettingsIcon   = ImageUtil.createImageIcon( this.getClass(), "images/appSettings.png" );
		ImageIcon appSettingsPressedIcon   = ImageUtil.createImageIcon( this.getClass(), "images/appSettingsPressed.png" );
		adminButton = createButton(getString("preferences"), appSettingsIcon, appSettingsPressedIcon, null, null, this);
		
		// recalibrate mode button
		ImageIcon recalibrateModeIcon   = ImageUtil.createImageIcon( this.getClass(), "images/recalibrateMode.png" );
		ImageIcon recalibrateModePressedIcon   = ImageUtil.createImageIcon( this.getClass(), "images/recalibrateModePressed.png" );
		recalibrateModeButton = createButton(getString("recalibrate_mode"), recalibrateModeIcon, recalibrateModePressedIcon, null, null, this);
		
		// help button
		ImageIcon helpIcon   = ImageUtil.createImageIcon( this.getClass(), "images/help.png" );
		ImageIcon helpPressedIcon   = ImageUtil.createImageIcon( this.getClass(), "images/helpPressed.png" );
		helpButton = createButton(getString("help"), helpIcon, helpPressedIcon, null, null, this);
		
		// activate resources are loaded, but no activate button is added
		ImageUtil.createImageIcon( this.getClass(), "images/activate.png" );
		ImageUtil.createImageIcon( this.getClass(), "images/activatePressed.png" );
		getString("activate");
		
		// disable job saving if need to
		if ( OnyxSecurityManager.getProvider().isLayoutFeatureSupported( LayoutFeature.LAYOUTFEATURE_JOB_SAVING ) == false ) {
			openButton.setVisible(false);
			saveButton.setVisible(false);
		}

		// undo functionality disabled
		undoToolbarButton.setVisible( false );
		redoToolbarButton.setVisible( false );
		
		// recalibrate mode feature
		if ( OnyxSecurityManager.getProvider().isLayoutFeatureSupported( LayoutFeature.LAYOUTFEATURE_RECALIBRATE_MODE ) == false ) {
			recalibrateModeButton.setVisible(false);
		}
		
		// if help url is blank then don't display the help button
		URL url = Customizer.getInstance().getURL( "help_url" );
		// A missing URL leaves the button visible; only a configured URL whose path is empty hides
		// it. For example, a URL made of just a scheme and host has an empty path and hides the
		// button.
		if (url != null && url.getPath().length() == 0) {
			helpButton.setVisible(false);
		}
		
		// if the app is running in DEMO mode, then show the DEMO banner
		if ( OnyxApp.getInstance().isDemoKey() ) {
			JLabel demo = new JLabel(getString("demo"));
			Font font = demo.getFont();
			demo.setFont( font.deriveFont(font.getStyle() + Font.BOLD, 36.0f));	
			demo.setForeground(Color.RED);
			
			// The expired banner uses the same colour, shadow and font settings, so the two
			// banners look alike.
			Color shadowColor = new Color( 96, 96, 96, 96 );
			ShadowedLabelPanel demoPanel = new ShadowedLabelPanel( demo, shadowColor, 2, 2 );
			
			add( Box.createHorizontalStrut(20) );
			add(demoPanel, BorderLayout.EAST);
		}
		
		/* The ToolbarUI will listen for the following messages:
		 * 
		 *	- MESSAGE_ADMIN_SETTINGS_CHANGED
		 *  - MESSAGE_SHOW_HELP
		 *  - MESSAGE_SOURCES_ADDED
		 *  - MESSAGE_SOURCES_REMOVED
		 *  - MESSAGE_CUSTOM_CUTMARK_ADDED
		 *  - MESSAGE_RIP_LOADED
		 *  - MESSAGE_LICENSE_EXPIRED
		 */
		Messenger.subscribe( this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED );
		Messenger.subscribe( this, ShowHelpMessage.MESSAGE_SHOW_HELP );
		Messenger.subscribe( this, SourcesAddedMessage.MESSAGE_SOURCES_ADDED );
		Messenger.subscribe( this, SourcesRemovedMessage.MESSAGE_SOURCES_REMOVED );
		Messenger.subscribe( this, CustomCutMarkAddedMessage.MESSAGE_CUSTOM_CUTMARK_ADDED );
		Messenger.subscribe( this, RipLoadedMessage.MESSAGE_RIP_LOADED );
		Messenger.subscribe( this, LicenseExpiredMessage.MESSAGE_LICENSE_EXPIRED );
	}
	
	private void createExpiredPanel() {
		
		// The null check keeps repeat calls harmless: updateProxy calls this on every update after
		// expiry, but the struts, separator and banner are appended only the first time.
		if (expiredPanel == null) {
			
			// vertical separator before the expired banner
			JSeparator sep1 = new JSeparator(SwingConstants.VERTICAL);
			sep1.setMaximumSize(new Dimension(2, 100));
			
			JLabel expired = new JLabel(getString("expired"));
			Font font = expired.getFont();
			expired.setFont( font.deriveFont(font.getStyle() + Font.BOLD, 36.0f) );	
			expired.setForeground(Color.RED);
			
			Color shadowColor = new Color( 96, 96, 96, 96 );
			expiredPanel = new ShadowedLabelPanel(expired, shadowColor, 2, 2);
			
			add( Box.createHorizontalStrut(10) );
			add(sep1);
			add( Box.createHorizontalStrut(10) );
			add(expiredPanel);
			
			updateUI();
		}
	}
	
	private static String getString(String key) {
		// All labels, including the demo and expired banners, are looked up by key through
		// JobUtil.
		return JobUtil.getString(key);
	}
	
	public JComponent getComponent() {
		// The toolbar is itself the component that the IVisualProxy contract hands out.
		return this;
	}

	/** the updateProxy method is called to update the state of the ui based on the state
	 *  of the job being processed.
	 */
	public void updateProxy(Object obj) {
	
		// The argument is ignored, and every caller here passes null; state comes from the
		// JobManager and the printer settings. After expiry the method stops here, so the tile and
		// mode checks below can never re-enable a button.
		if (licenseExpired) {
			createExpiredPanel();
			disableAllButtons();
			return;
		}
		
		// enable/disable the delete source button
		ArrayList activeTiles = jobManager.getActiveTiles();
		// Null and empty lists both disable the button. For example, with tiles loaded but none
		// active, delete is off while clear all stays on.
		deleteSourceButton.setEnabled( activeTiles != null && !activeTiles.isEmpty() );
		
		// enable/disable the clear all button
		Collection allTiles = jobManager.getAllTiles();
		clearAllButton.setEnabled( allTiles != null && !allTiles.isEmpty() );
		
		// enable/disable recalibrate mode button
		IMode mode = getMode();
		// getMode returns null when the active page has no printer settings, which disables the
		// button; canRecalibrate is only ever called with a non-null mode.
		recalibrateModeButton.setEnabled( mode != null && RecalibrateModeDialog.canRecalibrate( mode) );
	}
	
	
	/** the main actionPerformed event handler
	 * 
	 */
	public void actionPerformed( ActionEvent e ) {

		// Sources are compared by reference against the stored buttons; only the first matching
		// branch runs, and an unmatched source is ignored.
		Object source = e.getSource();
		
        // open job button
		if ( source == openButton ) {
			jobManager.openDocument();  
		}
		
		// save job button
		else if ( source == saveButton ) {
			jobManager.saveDocument();
		}
	
		// clear all button
		else if ( source == clearAllButton ) {
			jobManager.deleteAllSources();
		}
		
		// add source button
		else if ( source == addSourceButton ) {
			jobManager.showOpenFileDialog();
		}
		
		// delete source button
		else if ( source == deleteSourceButton ) {
			jobManager.deleteActiveSource();
		}
		
		// Show admin settings dialog box.
		else if ( source == adminButton ) {
			// Preferences are not opened here; a ShowAdminToolMessage is published with this
			// toolbar as sender, for whichever subscriber handles it.
			Messenger.publish( this, new ShowAdminToolMessage() );
		}
		
		// launch online help
		else if ( source == helpButton ) {
			OnyxApp.showHelp();
		}
		
		// Show recalibrate mode dialog box
		else if ( source == recalibrateModeButton ) {
			showRecalibrateDialog();
		}
	}
	
	
	/** the receiveMessage method for the ToolbarUI 
	 *   
	 */
	public void receiveMessage( Object sender,  Message message ) {

		// Source, cut-mark and RIP changes only refresh the button states through updateProxy.
		if (message instanceof SourcesAddedMessage) {
			updateProxy(null);
		}
		
		else if (message instanceof SourcesRemovedMessage) {
			updateProxy(null);
		}
		
		else if (message instanceof CustomCutMarkAddedMessage) {
			updateProxy(null);
		}
		
		else if (message instanceof AdminSettingsChangedMessage) {
			updateProxy(null);
			// Admin changes also call updateUI, so the toolbar picks up the current look-and-feel
			// delegate after its button states are refreshed.
			updateUI();
		}
		
		else if (message instanceof ShowHelpMessage) {
			// Help requests from elsewhere are served the same way as a click on the help button.
			OnyxApp.showHelp();
		}
		
		else if (message instanceof RipLoadedMessage) {
			updateProxy(null);
		}
		
		else if (message instanceof LicenseExpiredMessage) {
			// The flag must be set before updateProxy runs, so that the call takes the expired
			// branch and builds the banner.
			licenseExpired = true;
			updateProxy(null);
		}
	}
	
	private void disableAllButtons() {
		// Calls setEnabled(false) on the toolbar itself; this is the only step updateProxy takes
		// on the controls after expiry.
		setEnabled(false);
	}
	
	private void showRecalibrateDialog() {
		IMode mode = getMode();
		// The check is repeated at click time because the mode may have changed since updateProxy
		// last set the button state.
		if ( mode != null && RecalibrateModeDialog.canRecalibrate( mode ) ) {

			// launch the dialog later on the event dispatch thread
			SwingUtilities.invokeLater( new Runnable() {

				@Override
				public void run() {
					RecalibrateModeDialog dialog = new RecalibrateModeDialog( true, mode );
					dialog.setLocationRelativeTo(null);			       
			       	dialog.setVisible(true);
					// dispose runs as soon as setVisible returns and releases the dialog's window
					// resources.
					dialog.dispose();
			    }
			});
		}       
	}
	
	private IMode getMode() {
		IMode mode = null;
		PrinterSettings ps = jobManager.getActivePageManager().getPrinterSettings();
		// A null mode comes only from missing printer settings, and both callers treat it as
		// nothing to recalibrate.
		if ( ps != null) {
			mode = ps.getMode();
		}
		return mode;
	}
}
