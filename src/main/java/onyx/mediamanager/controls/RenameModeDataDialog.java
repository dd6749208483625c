package onyx.mediamanager.controls;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.textfields.CharLimitTextField;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.printer.IModeData;

/**
 * A dialog that allows the user to modify the name of an item if it is not
 * a duplicate.
 */
public class RenameModeDataDialog extends BasicDialog implements DialogListener
{
	/**
	 * The mode data 
	 */
	private IModeData modeData = null;
	
	/**
	 * The text field
	 */
	CharLimitTextField textField;
	
	/**
	 * True if the entered name is not a duplicate
	 */
	private boolean valid = true;
	
	/**
	 * True if the ok button was pressed.
	 */
	private boolean okPressed =false;
	
	/** The error message to display for an invalid name */
	private String errorMessage;
	
	/** 
	 * Constructor
	 * 
	 * @param hostComponent the parent component
	 * @param modeData the profile/mediaset
	 * @param title the dialog title
	 * @param labelText the text to display in the dialog above the text edit area
	 * @param errorMessage the message to display if the given name is a duplicate
	 */
	public RenameModeDataDialog(Component hostComponent, IModeData modeData, String title, String labelText, String errorMessage) 
	{
		super(hostComponent, true);

		this.modeData = modeData;
		this.errorMessage = errorMessage;
		
		// text field set up
		int MIN_WIDTH = 30;
		int MAX_WIDTH = 80;
		// The current name seeds the field, with 30 and 80 passed as the minimum and maximum
		// widths.
		textField = new CharLimitTextField(modeData.getName(), MIN_WIDTH, MAX_WIDTH);
		textField.addActionListener(this);
		textField.getDocument().addDocumentListener(new Listener());
		textField.grabFocus();
		textField.selectAll();
		textField.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		// create panel for components in the dialog
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.setLayout(new StackedBorderLayout(5, 3));
		
		// label
		JLabel label = new JLabel(labelText);
		label.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.add(label, "North");
		
		// text field
		panel.add(textField, "North");

		// dialog parameters		
		setTitle(title);
		setIconsOnButtons(false);
		
		// dialog buttons
		setAcceptVisible(true);
		setCancelVisible(true);
		setDefaultButton(0);
		// Keeps the dialog open after accept, so a duplicate name can be rejected and corrected;
		// accept and cancel call dispose themselves.
		setDisposeOnAction(false);
		
		// dialog return value
		setListener(this);
			
		setView(panel);
	}
	
	/**
	 * getter: returns true if ok pressed 
	 * @return true if ok pressed
	 */
	public boolean okPressed()
	{
		return okPressed;
	}	
	
	/**
	 * getter: returns the mode data being renamed
	 * @return the mode data
	 */
	public IModeData getModeData()
	{
		return modeData;
	}
    
    /**
     * Marks the entry as unchecked when the text field content changes
     */
    protected class Listener implements DocumentListener 
	{
		/**
		 * Any edit clears the valid flag; accept recomputes it from scratch.
		 */
		public void changedUpdate(DocumentEvent e) { valid = false; }
		public void insertUpdate(DocumentEvent e) { valid = false; }
		public void removeUpdate(DocumentEvent e) { valid = false; }		
	}
	
	/**
	 * Handles ok keystrokes
	 * @param e Event
	 */
	public void actionPerformed(ActionEvent e) 
	{
		// Enter in the text field acts like the accept button.
		if (e.getSource().equals(textField)) {
			accept();
		}
		else
			super.actionPerformed(e);		
	}	
	
	/** 
	 * Runs when the user clicks accept. If the name entered is not a duplicate,
	 * renames the mode data and closes the dialog.
	 * 
	 * If invalid, displays an error dialog and disallows acceptance.
	 */
	public void accept() 
	{
		// Set even when the name is rejected, so okPressed means accept was attempted, not that a
		// rename happened.
		okPressed = true;
		String newName = textField.getText();

		valid = true;
		Collection<IModeData> items = modeData.getMode().getModeData(modeData.getType());
		if (items != null && items.size() > 0) {
			for (IModeData data : items) {
				// Identity check lets the item keep its own name, or change only its case, without
				// counting as a duplicate.
				if(data == modeData)
					continue;
				// Names that differ only in case are duplicates, e.g. "Gloss" against "GLOSS".
				if (data.getName().compareToIgnoreCase(newName) == 0) {
					valid = false;
					break;
				}
			}
		}
		
		if (valid) {
			modeData.rename(newName);
			dispose();
		}
		else {
			new MessageDialog(errorMessage, "", JOptionPane.ERROR_MESSAGE, true, false).showDialog(true);
			// Selecting the text lets the user type straight over the rejected name.
			textField.selectAll();
		}				
	}
	
	/** Runs when the user clicks cancel. */
	public void cancel() {
		valid = false;
		dispose();
	}
	
	/** Runs when the user clicks the help button. */
	public void help() {
	}
}
