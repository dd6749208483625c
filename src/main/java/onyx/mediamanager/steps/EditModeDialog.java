package onyx.mediamanager.steps;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.textfields.FileNameTextField;
import onyx.framework.ui.BasicDialog;
import onyx.printer.IMode;

/**
 * Modal editor of a mode: lets its name be changed; OK renames and saves
 * the mode when the name differs.
 */
class EditModeDialog extends BasicDialog implements BasicDialog.DialogListener
{
    private final IMode mode;
    private final FileNameTextField nameField;

    /**
     * mode may be null: the field then starts empty and OK does nothing.
     */
    EditModeDialog(Component owner, IMode mode)
    {
        super(owner, true);
        this.mode = mode;
        setTitle(StepUtils.getString("edit_mode"));
        // 80 characters is the mode name limit of the rename dialog.
        nameField = new FileNameTextField(mode == null ? "" : mode.getName(), 30, 80);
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
        if (mode != null && name.length() > 0 && !name.equals(mode.getName()))
        {
            // The rename comes before the save, so the saved mode carries the new name.
            mode.rename(name);
            mode.save();
        }
    }

    public void cancel()
    {
    }

    public void help()
    {
    }
}
