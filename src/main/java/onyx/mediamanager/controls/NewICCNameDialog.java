/*
 * Modal dialog that asks for the name of a new set of ICC options and refuses one already used by
 * an XML file in ICCOptions.path. Document events keep the Accept button enabled only while the
 * field is non-empty. After the dialog closes, callers check okPressed() and then read
 * getICCName().
 */
package onyx.mediamanager.controls;

import java.awt.Component;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.textfields.FileNameTextField;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.mediamanager.utils.ICCOptions;

@SuppressWarnings("serial")
@LanguageResourceKey("mediamanager/controls")
public class NewICCNameDialog extends BasicDialog implements DocumentListener, DialogListener
{
	private boolean okPressed = false;
	private FileNameTextField nameField;
	
	public NewICCNameDialog(Component parent)
	{
        super(parent, true);
        setTitle(getString("icc_options_name"));
        setIconsOnButtons(false);
        setAcceptVisible(true);
        enableAcceptButton(false);
        setCancelVisible(true);
        setDefaultButton(0);
        // Accept and cancel dispose the dialog themselves, which lets accept keep it open after a
        // duplicate name.
        setDisposeOnAction(false);
        setListener(this);
        setResizable(false);
        
        nameField = new FileNameTextField(25, 0);
        nameField.getDocument().addDocumentListener(this);
        
        // Set up the view
        JPanel view = new JPanel();
        view.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        
        view.setLayout(new StackedBorderLayout(3, 3));
        view.add(new JLabel(getString("icc_name_instructions")), "North");
        view.add(nameField, "North");
        
        setView(view);
	}
	
	static public String getString(String key)
	{
		ResourceProvider resourceProvider = ResourceProvider.Factory.getInstance();
		// Texts come from OnyxICCOptionsDlg's resources, not this class's.
		return resourceProvider.getString(OnyxICCOptionsDlg.class, key);
	}
	
	public String getICCName()
	{
		return nameField.getText();
	}
	
	public boolean okPressed()
	{
		return okPressed;
	}
	
	//  Dialog Listener Methods
	public void accept()
	{
		// The name gets ".xml" added and is compared case-insensitively, so "Proof" clashes with
		// an existing "proof.XML". A missing or unlistable folder yields no clash.
		String name = nameField.getText() + ".xml";
		
		boolean found = false;
		File dir = new File(ICCOptions.path);
		if (dir.exists())
		{
			File[] files = dir.listFiles();
			if (files != null)
			{
				for (int i = 0; i < files.length; i++)
				{
					if (name.compareToIgnoreCase(files[i].getName()) == 0)
					{
						MessageDialog dlg = new MessageDialog(getDialog(), getString("icc_name_duplicate"), "", 0);
						dlg.setVisible(true);
						// Selects the whole name and refocuses the field so it can be retyped at
						// once.
						nameField.setSelectionStart(0);
						nameField.setSelectionEnd(nameField.getText().length());
						nameField.requestFocus();
						found = true;
						break;
					}
				}
			}
		}
		
		if (found)
			return;
		
		// Set only after a name passes the check; cancel leaves it false.
		okPressed = true;
		dispose();
	}
	
	public void cancel()
	{
		dispose();
	}
	
	public void help() { }
	//  End of Dialog Listener Methods

	public void validateName() 
	{
		// Only emptiness is checked here; duplicates are caught in accept.
		enableAcceptButton((nameField.getText().length() > 0));
	}
	
	public void changedUpdate(DocumentEvent e)
	{
		validateName();
	}

	public void insertUpdate(DocumentEvent e)
	{
		validateName();
	}

	public void removeUpdate(DocumentEvent e)
	{
		validateName();
	}
}
