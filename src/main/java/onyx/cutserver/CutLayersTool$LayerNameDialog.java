/*
 * Asks the user for a layer name and refuses empty text or a name that matches one of the given
 * layers without regard to case. CutLayersTool builds it with the cut file's current layers and
 * reads getLayerName once the constructor returns. accept disposes the dialog only for a valid
 * name and otherwise shows an error and leaves it open. cancel clears the field first, so the
 * caller reads an empty string and adds or renames nothing.
 */
package onyx.cutserver;

import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import onyx.core.cutfile.CutLayer;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;

class CutLayersTool$LayerNameDialog extends BasicDialog implements BasicDialog.DialogListener
{
	private JTextField nameField;
	/**
	 * Layers whose names the entered text must not match; when null or empty, any non-empty name
	 * is accepted.
	 */
	private Collection<CutLayer> layers;
	final CutLayersTool tool;
	
	
	
	/**
     * Creates a dialog asking for a layer name that is not used by the given layers
     */
    public CutLayersTool$LayerNameDialog(CutLayersTool layersTool, String dialogMessage, Collection layers)
    {
    	this.tool = layersTool;
    	this.layers = layers;
        setAcceptVisible(true);
        setCancelVisible(true);
        setDefaultButton(0);
		// Keeps the dialog open after the accept button so a rejected name can be corrected;
		// accept and cancel dispose it themselves.
		setDisposeOnAction(false);

		JLabel label = new JLabel(dialogMessage);
		JPanel viewPanel = new JPanel();
		viewPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		viewPanel.setLayout(new StackedBorderLayout(3, 3));
		viewPanel.add(label, "NorthLeft");
        nameField = new JTextField(20);
        viewPanel.add(nameField);

        setView(viewPanel);
        setListener(this);
        setVisible(true);
    }
	
	public String getLayerName()
    {
        return nameField.getText();
    }

	@Override
	public void accept() 
	{
		String validate = this.nameField.getText();
		// Only zero-length text is rejected here; a name made only of spaces passes this check.
		if (validate != null && validate.length() != 0)
		{
			if (layers != null && layers.size() != 0)
			{
				for (CutLayer layer : layers)
				{
					// The comparison ignores case, so "Cut" clashes with an existing "cut"; the
					// error message leaves the dialog open for another try.
					if (layer.getName().compareToIgnoreCase(validate) == 0)
					{
						JOptionPane.showMessageDialog(getDialog(), tool.getString("duplicate_name_error"), null, JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
			}
			else
			{
				this.dispose();
			}
			this.dispose();
		}
		else
		{
			JOptionPane.showMessageDialog(getDialog(), tool.getString("empty_name_error"), null, JOptionPane.ERROR_MESSAGE);
			return;
		}
	}
	
	@Override
	public void cancel() 
	{
		// Clearing the field makes getLayerName return an empty string after cancel, which the
		// callers treat as no name given.
		nameField.setText("");
		this.dispose();			
	}
	
	@Override
	public void help() 
	{
	}	
}
