/*
 * Modal prompt where the user types or scans a job name, auto-completed from the sorted list of
 * known file names. accept checks the entry against that list and allows one trailing b, B, t or T
 * to be dropped. On a match it records the accepted name, sets the accept flag and closes the
 * dialog. On a miss it shows an error and stays open for another try. Callers read acceptPressed
 * and getAcceptedText once the modal dialog returns.
 */
package onyx.cutserver;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import onyx.framework.controls.autocomplete.AutoCompleteDictionary;
import onyx.framework.controls.autocomplete.AutoCompleteTextField;
import onyx.framework.controls.autocomplete.DefaultDictionary;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;

@LanguageResourceKey("cutserver")
public class ScanDialog extends BasicDialog implements BasicDialog.DialogListener
{

	private AutoCompleteTextField textField;
	private boolean acceptPressed = false;
	private static final String displayIdentifier = "4f4e7978";
	private ArrayList<String> fileNames;
	private String acceptedText = null;

	public ScanDialog(ArrayList<String> fileNames)
	{
		super(OnyxApp.getOwningFrame(), true);

		this.fileNames = fileNames;
		// Sorts the caller's own list in place, since the same reference is kept.
		Collections.sort(this.fileNames);
		setTitle(getString("scan"));
		setAcceptVisible(true);
		setCancelVisible(true);
		setAcceptText(getString("ok"));
		setCancelText(getString("cancel"));
		setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
		setDefaultButton(0);
		// The dialog stays open after accept so an invalid scan can be retried; accept disposes it
		// itself on success.
		setDisposeOnAction(false);
		setListener(this);

		JPanel textPanel = new JPanel();
		textPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
			BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		textPanel.setOpaque(false);
		textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));

		AutoCompleteDictionary fileNamesDictionary = new DefaultDictionary();
		for (String file : fileNames)
		{
			fileNamesDictionary.addEntry(file);
		}

		textField = new AutoCompleteTextField(15, fileNamesDictionary);

		textPanel.add(new JLabel(getString("scan_instructions")));
		textPanel.add(textField);

		setView(textPanel);
	}

	private String getString(String key)
	{
		return Factory.getInstance().getString(getClass(), key);
	}

	@Override
	public void accept()
	{
		String in = getInputText();

		// support job names with a suffix
		String suffixRemoved = null;
		// Example: the input "1042B" gives suffixRemoved "1042", so a file named "1042" can match.
		if (in.endsWith("b") || in.endsWith("B") || in.endsWith("t") || in.endsWith("T"))
		{
			suffixRemoved = in.substring(0, in.length() - 1);
		}

		// If the input itself names a file, the stripped form is dropped so the exact name wins.
		// With files "1042" and "1042B", the input "1042B" is accepted as "1042B".
		for (String fileName : fileNames)
		{
			if (fileName.equalsIgnoreCase(in))
			{
				suffixRemoved = null;
			}
		}

		// loop over fileNames
		for (String fileName : fileNames)
		{
			boolean done = false;
			if (fileName.equalsIgnoreCase(in))
			{
				done = true;
				acceptedText = in;
			}
			else if (suffixRemoved != null && fileName.equalsIgnoreCase(suffixRemoved))
			{
				done = true;
				acceptedText = suffixRemoved;
			}
			
			if (done)
			{
				acceptPressed = true;
				dispose();
				return;
			}
		}

		// check key words
		if (in.compareToIgnoreCase(displayIdentifier) == 0)
		{
			DXFDialog d = new DXFDialog(dialog);
			d.setVisible(true);
		}
		else
		{
			MessageDialog dialog = new MessageDialog(getString("invalid_barcode_msg"), getString("invalid_barcode"),
				JOptionPane.ERROR_MESSAGE);
			dialog.showDialog(true);
			// Selecting the text lets the next scan overwrite the rejected entry.
			textField.selectAll();
		}

	}

	@Override
	public void cancel()
	{
		dispose();
	}

	@Override
	public void help()
	{
	}

	public String getInputText()
	{
		return textField.getText();
	}
	
	public String getAcceptedText()
	{
		assert acceptedText != null;
		// Falls back to the raw input when nothing was accepted, for example after cancel with
		// assertions disabled.
		if (acceptedText != null)
		{
			return acceptedText;
		}		
		else
		{
			return getInputText();
		}
	}

	/**
	 * @return returns true if value entered matched a filename. In other words, a valid scan
	 */
	public boolean acceptPressed()
	{
		return acceptPressed;
	}

}
