package onyx.mediamanager.steps;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.textfields.FileNameTextField;
import onyx.framework.ui.BasicDialog;
import onyx.printer.IMedia;

/**
 * Modal editor of a media: lets its name be changed; OK renames and saves
 * the media when the name differs.
 */
class EditMediaDialog extends BasicDialog implements BasicDialog.DialogListener
{
    private final IMedia media;
    private final FileNameTextField nameField;

    /**
     * media may be null: the field then starts empty and OK does nothing.
     */
    EditMediaDialog(Component owner, IMedia media)
    {
        super(owner, true);
        this.media = media;
        setTitle(StepUtils.getString("edit_media"));
        // 57 characters is the media name limit of the rename dialog.
        nameField = new FileNameTextField(media == null ? "" : media.getName(), 30, 57);
        JPanel view = new JPanel(new StackedBorderLayout(5, 3));
        view.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        view.add(new JLabel(StepUtils.getString("enter_new_name")), "North");
        view.add(nameField, "North");
        setListener(this);
        setView(view);
        pack();
    }

    public void accept()
    {
        // Surrounding blanks are dropped. An empty or unchanged name saves nothing.
        String name = nameField.getText().trim();
        if (media != null && name.length() > 0 && !name.equals(media.getName()))
        {
            // The rename comes before the save, so the saved media carries the new name.
            media.rename(name);
            media.save();
        }
    }

    public void cancel()
    {
    }

    public void help()
    {
    }
}
