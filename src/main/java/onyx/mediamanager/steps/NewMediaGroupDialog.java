/*
 * Modal naming dialog that creates a new media group on the active printer. Accept is disabled
 * until the field holds non-blank text. Accept runs saveChanges, which checks the trimmed name
 * against a series of rules and shows an error message for the first rule it breaks. A valid name
 * creates and saves a WorkflowMediaGroup, publishes it through MediaGroupUpdateManager and closes
 * the dialog; a failed check leaves the dialog open.
 */
package onyx.mediamanager.steps;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.textfields.FileNameTextField;
import onyx.framework.ui.BasicDialog;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.printer.WorkflowMediaGroup;
import onyx.mediamanager.updates.MediaGroupUpdateManager;
import onyx.printer.IMediaGroup;
import onyx.printer.IPrinter;

public class NewMediaGroupDialog extends BasicDialog
{
	protected FileNameTextField nameField;
	protected IMediaGroup newGroup; 
	
	boolean validName = false;
	
	public NewMediaGroupDialog()
	{
		setAcceptVisible(true);
		setCancelVisible(true);
		setHelpVisible(false);
		setDefaultButton(0);
		setTitle(StepUtils.getString("media_group_name"));
		setSize(new Dimension(300, 150));
		
		// The dialog closes itself, so an invalid name leaves it open.
		setDisposeOnAction(false);
		setListener(new BasicDialog.DialogListener() {
            public void accept()
            {
            	// Disposes only when saveChanges returns true, so after any failed check the user
            	// can correct the name in place.
            	if (saveChanges()) //valid name
            	{
            		dispose();
            	}
            }

            public void cancel()
            {
            	dispose();
            }

            public void help()
            {
            }
        });
		
		initUI();
	}
	
	private void initUI()
	{
		JPanel uiPanel = new TransPanel(new StackedBorderLayout(5, 5));
		uiPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		JLabel nameLabel = new JLabel(StepUtils.getString("media_group_name"));
		uiPanel.add(nameLabel, "North");
		
		nameField = new FileNameTextField(20);
		nameField.addKeyListener(new KeyListener() 
		{
			public void keyTyped(KeyEvent e) {
				// Enables accept only when the text is non-blank after trimming.
				enableAcceptButton(nameField.getText().trim().length() > 0);
			}
			
			public void keyPressed(KeyEvent e) {
			}
			
			public void keyReleased(KeyEvent e) {
			}		
		});
		uiPanel.add(nameField, "North");
		
		setView(uiPanel);
		
		// Starts disabled because the field starts empty.
		enableAcceptButton(false);
		nameField.requestFocusInWindow();
	}
	
	/**
	 * Each check returns false right after its message, so only the first broken rule is reported.
	 * Example: "  Proofs. " trims to "Proofs." and fails on the trailing period.
	 */
	public boolean saveChanges()
	{
		String s = nameField.getText();
		
		if (s == null || s.trim().length() == 0)
		{
			new MessageDialog(StepUtils.getString("no_name"), null, MessageDialog.ERROR_MESSAGE, true, false).showDialog(true);
			return false;
		}
		
		s = s.trim();
		
		if (s.endsWith("."))
		{
			new MessageDialog(StepUtils.getString("no_end_period"), null, MessageDialog.ERROR_MESSAGE, true, false).showDialog(true);
			return false;
		}
		
		// The reserved name is rejected regardless of case, so "_UNGROUPED_" fails as well.
		if (s.equalsIgnoreCase("_Ungrouped_"))
		{
			new MessageDialog(StepUtils.getString("invalid_name"), null, MessageDialog.ERROR_MESSAGE, true, false).showDialog(true);
			return false;
		}
		
		IPrinter printer = MediaManagerApp.getActivePrinter();
		
		// Without an active printer it fails without any message, and the dialog stays open.
		if (printer == null)
		{
			return false;
		}
		
		Collection otherGroups = printer.getMediaGroups();
		
		Iterator iter = otherGroups.iterator();
		
		while (iter.hasNext())
		{
			IMediaGroup group = (IMediaGroup) iter.next();
			
			// Duplicates are found against each existing group's getProcessName, ignoring case;
			// for example, "proofs" clashes with "Proofs".
			if (s.compareToIgnoreCase(group.getProcessName()) == 0)
			{
				new MessageDialog(StepUtils.getString("media_group_name_error"), "", MessageDialog.ERROR_MESSAGE, true, false).showDialog(true);
				return false;
			}
		}
		
		WorkflowMediaGroup newGroup = new WorkflowMediaGroup(s, printer);
		printer.addMediaGroup(newGroup);
		newGroup.save();
		
		// Publishes the new group with the dialog as source, after it has been added and saved.
		MediaGroupUpdateManager.setMediaGroup(this, newGroup);
		
		return true;
	}
}
