package onyx.mediamanager.steps;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Follows the name field of the new name dialog: OK is enabled only while the name is not blank.
 */
class ViewMediaLibraryStep$NewNameDialog$Listener implements DocumentListener
{
    final ViewMediaLibraryStep$NewNameDialog dialog;

    ViewMediaLibraryStep$NewNameDialog$Listener(ViewMediaLibraryStep$NewNameDialog dialog)
    {
        this.dialog = dialog;
    }

    private void update()
    {
        // trim() makes a name of only spaces count as blank; the check runs on every insert,
        // removal and attribute change.
        dialog.enableAcceptButton(dialog.textField.getText().trim().length() > 0);
    }

    public void insertUpdate(DocumentEvent e)
    {
        update();
    }

    public void removeUpdate(DocumentEvent e)
    {
        update();
    }

    public void changedUpdate(DocumentEvent e)
    {
        update();
    }
}
