/*
 * Provides the cut server's main toolbar. It builds eight icon buttons with localized labels,
 * routes each click to the shared CutJob or to a published message, and subscribes to three
 * message types. The delete button's enabled state follows job.hasActiveJob(), refreshed through
 * updateProxy and on cut-file selection. A help request is handled the same way whether it comes
 * from the help button or from a ShowHelpMessage.
 */
package onyx.cutserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;

import onyx.cutserver.messages.CutFileSelectedMessage;
import onyx.cutserver.messages.ShowRecycleDialogMessage;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messages.ShowAdminToolMessage;
import onyx.framework.messages.ShowHelpMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.AbstractToolBar;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageUtil;

/**
 * @see AbstractToolBar
 */

@LanguageResourceKey("cutserver")
public class CutToolbarUI extends AbstractToolBar implements ActionListener, ISubscriber, IVisualProxy {
    /**
     * Job shared with the rest of the cut server; every button except recycle, preferences and
     * help acts on it directly.
     */
    private CutJob job = null;
    private JButton helpButton;
    private JButton recycleButton;
    private JButton fileOpenButton;
    private JButton fileSaveButton;
    private JButton scanButton;
    private JButton adminButton;
    private JButton deleteButton;
    private JButton addCutterButton;

    /**
     * Constructor
     * 
     */
    public CutToolbarUI(CutJob job) {
        // The job must be set before any button is created, because clicks and incoming messages
        // use it.
        this.job = job;


        // Each button follows the same pattern: a normal, a disabled and a pressed icon loaded
        // relative to this class, then a label looked up by key and used both as text and as
        // tooltip argument.
        ImageIcon normal = ImageUtil.createImageIcon(this.getClass(), "images/fileOpen.png");
        ImageIcon disabled = ImageUtil.createImageIcon(this.getClass(), "images/fileOpenDisabled.png");
        ImageIcon pressed = ImageUtil.createImageIcon(this.getClass(), "images/fileOpenPressed.png");
        String label = getString("file_open");
        fileOpenButton = createButton(label, normal, disabled, pressed, null, label,
                this, true);
        
        normal = ImageUtil.createImageIcon(this.getClass(), "images/saveJob.png");
        disabled = ImageUtil.createImageIcon(this.getClass(), "images/saveJobDisabled.png");
        pressed = ImageUtil.createImageIcon(this.getClass(), "images/saveJobPressed.png");
        label = getString("file_save");
        fileSaveButton = createButton(label, normal, disabled, pressed, null, label,
                this, true);
        
        normal = ImageUtil.createImageIcon(this.getClass(), "images/scan.png");
        disabled = ImageUtil.createImageIcon(this.getClass(), "images/scanDisabled.png");
        pressed = ImageUtil.createImageIcon(this.getClass(), "images/scanPressed.png");
        label = getString("scan");
        // Scan uses the shorter createButton overload, which takes no disabled icon and no
        // trailing boolean, so the disabled icon loaded just above is not passed on.
        scanButton = createButton(label, normal, pressed, null, label, this);
        
        normal = ImageUtil.createImageIcon(this.getClass(), "images/delete.png");
        disabled = ImageUtil.createImageIcon(this.getClass(), "images/deleteDisabled.png");
        pressed = ImageUtil.createImageIcon(this.getClass(), "images/deletePressed.png");
        label = getString("delete");
        deleteButton = createButton(label, normal, disabled, pressed, null, label,
                this, true);
        // Delete starts disabled and is enabled only once hasActiveJob() reports a job, via
        // updateProxy or a CutFileSelectedMessage.
        deleteButton.setEnabled(false);
        
        normal = ImageUtil.createImageIcon(this.getClass(), "images/recycle.png");
        disabled = ImageUtil.createImageIcon(this.getClass(), "images/recycleDisabled.png");
        pressed = ImageUtil.createImageIcon(this.getClass(), "images/recyclePressed.png");
        label = getString("recycle");
        recycleButton = createButton(label, normal, disabled, pressed, null, label,
                this, true);
        
        normal = ImageUtil.createImageIcon(this.getClass(), "images/addLarge.png");
        disabled = ImageUtil.createImageIcon(this.getClass(), "images/addLargeDisabled.png");
        pressed = ImageUtil.createImageIcon(this.getClass(), "images/addLargePressed.png");
        label = getString("manage_cutters");
        addCutterButton = createButton(label, normal, disabled, pressed, null, label, this,
                true);
        addCutterButton.setEnabled(true);

	    
        normal = ImageUtil.createImageIcon(this.getClass(), "images/appSettings.png");
        disabled = ImageUtil.createImageIcon(this.getClass(), "images/appSettingsDisabled.png");
        pressed = ImageUtil.createImageIcon(this.getClass(), "images/appSettingsPressed.png");
        label = getString("preferences");
        adminButton = createButton(label, normal, disabled, pressed, null, label, this, true);
        
        normal = ImageUtil.createImageIcon(this.getClass(), "images/help.png");
        disabled = ImageUtil.createImageIcon(this.getClass(), "images/helpDisabled.png");
        pressed = ImageUtil.createImageIcon(this.getClass(), "images/helpPressed.png");
        label = getString("help");
        helpButton = createButton(label, normal, disabled, pressed, null, label, this, true);
        
        // After these subscriptions, receiveMessage gets admin-settings changes, help requests and
        // cut-file selections.
        Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
        Messenger.subscribe(this, ShowHelpMessage.MESSAGE_SHOW_HELP);
        Messenger.subscribe(this, CutFileSelectedMessage.MESSAGE_CUT_FILE_SELECTED);
    }
    
    /**
     * @see onyx.framework.ui.IVisualProxy#getComponent
     */
    public JComponent getComponent() {
        return this;
    } 

    /**
     * @see onyx.framework.ui.IVisualProxy#updateProxy
     */
    public void updateProxy(Object obj) {
        // The argument is ignored; only the delete button's enabled state depends on the job.
        deleteButton.setEnabled(job.hasActiveJob());
    }

    /**
     * implements the ActionListener interface
     * 
     * @param event
     *            the fired action event
     */
    public void actionPerformed(ActionEvent event) {
        // This branch has no return, so the checks below also run, but the event source matches
        // none of them.
        if (event.getSource().equals(addCutterButton)) {
        	// The job's checkSave() runs before the cutter manager dialog is built and shown.
        	job.checkSave();
        	
            // Show the cutter manager
            CutterManagerDialog cDlg = new CutterManagerDialog();
            cDlg.setVisible(true);
        }
        
        if( event.getSource().equals(recycleButton) ) {
        	// Recycle is not handled here; the dialog is requested by message and shown by
        	// whichever subscriber handles ShowRecycleDialogMessage.
        	Messenger.publish(this, new ShowRecycleDialogMessage());
        	return;
        }
        
        if (event.getSource().equals(fileOpenButton)) {
            job.showOpenFileDialog();       	
        }
        
        if (event.getSource().equals(fileSaveButton)) {
            // Save acts only when the job holds exactly one document; with zero or several
            // documents the click does nothing.
            if( job.getCutDocuments().size() == 1 )
            	 job.getCutDocuments().get(0).save();

        	return;
        }
        
        if (event.getSource().equals(scanButton)) {
        	job.showScanDialog();
        	return;
        }
        
        if (event.getSource().equals(adminButton)) {
    		// Preferences are also delegated by message, unlike help, which is shown directly.
    		Messenger.publish(this, new ShowAdminToolMessage());
        	return;
        }
        
        if (event.getSource().equals(helpButton)) {
            OnyxApp.showHelp();  
        	return;
        }

        if (event.getSource().equals(deleteButton)) {
        	// Delete passes true to job.delete; this is the only branch that checks the job for
        	// null.
        	if( job != null )
        		job.delete(true);
        	return;
        }
    }

    /**
     * implements the ISubscriber interface
     * 
     * @param sender
     *            the sending object
     * @param message
     *            the fired message
     */
    public void receiveMessage(Object sender, Message message) {
    	if (message instanceof AdminSettingsChangedMessage) {
    		// Admin settings may change what the job holds, so the delete state is recomputed
    		// before the toolbar is laid out and repainted again.
    		updateProxy(null);   
    		validate();
    		repaint();
    		return;
    	}
    	
    	if ( message instanceof ShowHelpMessage) {
    		// Same effect as pressing the help button.
    		OnyxApp.showHelp();
    		return;
    	}
    	
    	
    	if ( message instanceof CutFileSelectedMessage) {
            // Selecting a cut file can start or end an active job, so the delete button follows
            // hasActiveJob().
            deleteButton.setEnabled(job.hasActiveJob());
    		return;
    	}
    }  
    
    /**
     * Looks up a localized string by key in the resource bundle tied to this class.
     */
    private static String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(
                CutToolbarUI.class, key);
    }
}
