/*
 * Dialog that asks for a name and adds a new mode data entry of the given CMS type to a mode.
 * Pressing Enter in the text field or the accept button calls accept. accept gathers the mode's
 * existing entries of that type and rejects any name matching one of them without regard to case.
 * A unique name is created and added to the mode, then the dialog closes; a duplicate shows the
 * error message and leaves the dialog open. Callers read okPressed and getModeData after it
 * closes.
 */
package onyx.mediamanager.controls;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Iterator;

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
import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.IModeData;

public class AddModeDataDialog extends BasicDialog
                               implements BasicDialog.DialogListener
{
	//-----------------------------------------------------------------------------
    // Member Data.
	//-----------------------------------------------------------------------------

    private IMode mode;
    private CMSType type;
    private IModeData modeData = null;

    CharLimitTextField textField;
    /**
     * Holds the result of the last uniqueness check; cancel also sets it to false.
     */
    private boolean valid = true;
	/**
	 * Set at the start of every accept call, so it is true even when the name was rejected and no
	 * entry was created.
	 */
	private boolean okPressed = false;
    private String errorMessage;

	//-----------------------------------------------------------------------------
    // Construction.
	//-----------------------------------------------------------------------------

    public AddModeDataDialog(Component parent, IMode mode, CMSType type, String windowTitle, String mainMessage, String errorMsg)
	{
    	super(parent, true);

    	this.mode = mode;
        this.type = type;
        this.errorMessage = errorMsg;

        //
        // Create a text field; Enter in it accepts the dialog.
        //

        textField = new CharLimitTextField(30, 80);
        // With this registered as listener, Enter in the field reaches actionPerformed, which
        // calls accept directly.
        textField.addActionListener(this);
        textField.getDocument().addDocumentListener(new Listener());
        textField.grabFocus();
        textField.selectAll();

        textField.setAlignmentX(Component.LEFT_ALIGNMENT);

        JPanel view = new JPanel();
        view.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        view.setLayout(new StackedBorderLayout(5, 3));

        JLabel label = new JLabel(mainMessage);
        label.setAlignmentX(Component.LEFT_ALIGNMENT);
        view.add(label , BorderLayout.NORTH);
        view.add(textField, BorderLayout.NORTH);

        setTitle(windowTitle);
        setIconsOnButtons(false);
        setAcceptVisible(true);
        setCancelVisible(true);
        setDefaultButton(0);
        // The dialog does not close by itself here: accept disposes only on success, and cancel
        // disposes explicitly.
        setDisposeOnAction(false);

        setListener(this);
        setView(view);
	}

	//-----------------------------------------------------------------------------
    // Public methods.
	//-----------------------------------------------------------------------------

	public boolean okPressed()
	{
		return okPressed;
	}

	public IModeData getModeData()
	{
		return modeData;
	}

	//-----------------------------------------------------------------------------
    // Public methods. (overrides BasicDialog)
	//-----------------------------------------------------------------------------

	@Override
	public void actionPerformed(ActionEvent event)
	{
		// Handle Enter from text field.
		if (event.getSource().equals(textField))
		{
			accept();
		}
		else
		{
			super.actionPerformed(event);
		}
	}

	//-----------------------------------------------------------------------------
    // Public methods. (implements BasicDialog.DialogListener)
	//-----------------------------------------------------------------------------

    public void accept()
	{
    	okPressed = true;
    	String name = textField.getText();


        // Get all modes data
    	valid = true;
        Collection modeList = null;
        // If ICC, add both Type.ICC and Type.ICC2STEP categories to get both ICC and ICC2Step
        if (type.equals(CMSType.ICC) || type.equals(CMSType.ICC2STEP))
        {
            // ICC and ICC2STEP share one set of names: choosing either type checks the names of
            // both. addAll adds the ICC2STEP entries into the collection that was returned for
            // ICC.
            modeList = mode.getModeData(CMSType.ICC);
            modeList.addAll(mode.getModeData(CMSType.ICC2STEP));
        }
        else
        {
        	modeList = mode.getModeData(type);
        }

        // verify the name is unique
        if((modeList != null) && (modeList.size() > 0))
        {
			Iterator it = modeList.iterator();
			while (it.hasNext())
			{
			    IModeData data = (IModeData)it.next();
			    // Example: an existing "Glossy" rejects "glossy" or "GLOSSY", and the first match
			    // ends the loop. Empty text passes unless an existing entry also has an empty
			    // name.
			    if ( data.getName().compareToIgnoreCase(name) == 0 )
			    {
			    	valid = false;
			    	break;
			    }
			}
        }

		if (valid)
		{
			// Add to the mode.
			modeData = mode.createModeData(type, name);
	        // getModeData returns this new entry afterwards. It stays null if the dialog is
	        // cancelled before any accepted name.
	        mode.addModeData(modeData);

	        this.dispose();
		}
        else
        {
        	// alert user to the problem...
        	MessageDialog dlg = new MessageDialog(errorMessage, "", JOptionPane.ERROR_MESSAGE, true, false);
    		// Shows the error message given to the constructor. The dialog stays open, and
    		// selecting the text lets the next keystroke replace the rejected name.
    		dlg.showDialog(true);
            textField.selectAll();
        }
	}

    public void cancel()
	{
    	// Leaves modeData and okPressed as they were, so an earlier rejected attempt still reads
    	// as okPressed true.
    	valid = false;
		dispose();
	}

    public void help()
	{
	}

    //-----------------------------------------------------------------------------
    // Inner classes.
	//-----------------------------------------------------------------------------

	class Listener implements DocumentListener
	{
		public void changedUpdate(DocumentEvent event)
		{
			update();
		}
		public void insertUpdate(DocumentEvent event)
		{
			update();
		}
		public void removeUpdate(DocumentEvent event)
		{
			update();
		}
		public void update()
		{
		}
	}

};
