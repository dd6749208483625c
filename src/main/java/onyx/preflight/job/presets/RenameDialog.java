/*
 * Lets the user edit one preset's name and description in a dialog that the constructor builds and
 * shows. On accept, an empty name is refused. A name that matches another preset of the container,
 * ignoring case, must be confirmed, and the confirmation removes that other preset from the
 * container's list. Only after these checks are the text fields written back to the preset and the
 * okPressed flag set, so callers can use okPressed() to tell an accepted edit from a cancel.
 */
package onyx.preflight.job.presets;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.ui.BasicDialog;

@LanguageResourceKey("preflight/presets")
public class RenameDialog extends BasicDialog implements BasicDialog.DialogListener {

    /**
     * Stays false unless accept() gets all the way past its checks.
     */
    private boolean okPressed = false;
    private PresetContainer parent;
    private JTextField presetEdit;
    private JTextArea descriptionEdit;
    private Preset preset;

    public RenameDialog(Preset presetToEdit, PresetContainer parentContainer) {
        preset = presetToEdit; // edit this preset
        parent = parentContainer;

        setTitle(getString("new_preset"));
        setView(createUI());
        setAcceptVisible(true);
        setCancelVisible(true);
        // The dialog is not disposed automatically on a button press, so accept() can keep it open
        // after a refused name; accept and cancel each call dispose() themselves.
        setDisposeOnAction(false);
        setDefaultButton(0);
        setListener(this);
        // Called last so the view, buttons and listener are all in place before the dialog
        // appears.
        showDialog(true);
    }

    private JComponent createUI() {
        JPanel dialogPanel = new JPanel();
        dialogPanel.setLayout(new StackedBorderLayout());
        dialogPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        presetEdit = new JTextField(preset.getName(), 20);
        dialogPanel.add(new JLabel(getString("preset_name_colon")), BorderLayout.NORTH);
        dialogPanel.add(presetEdit, BorderLayout.NORTH);
        dialogPanel.add(Box.createVerticalStrut(5), BorderLayout.NORTH);

        descriptionEdit = new JTextArea(preset.getDescription(), 2, 20);
        descriptionEdit.setFont(presetEdit.getFont());
        descriptionEdit.setWrapStyleWord(true);
        descriptionEdit.setLineWrap(true);
        dialogPanel.add(new JLabel(getString("description_colon")), BorderLayout.NORTH);
        dialogPanel.add(new JScrollPane(descriptionEdit), BorderLayout.NORTH);
        return dialogPanel;
    }

    public boolean okPressed() {
        return okPressed;
    }

    private String getString(String key) {
        return Factory.getInstance().getString(RenameDialog.class, key);
    }

    @Override
    public void accept() {
        String name = presetEdit.getText();

        // The name is not trimmed, so a name of only spaces passes this check.
        if (name == null || name.isEmpty()) {
            JOptionPane.showMessageDialog(dialog, getString("enter_name"));
            return;
        }

        Preset preExistingPreset = null;
        ArrayList<Preset> existingPresets = parent.getPresets();
        for (Preset ePreset : existingPresets) {
            // The identity test skips the preset being edited, so keeping its own name or only
            // changing its case never prompts; renaming "Draft" to "final" while "Final" exists
            // does prompt.
            if (ePreset != preset && (ePreset.getName().compareToIgnoreCase(name) == 0)) {
                // Cancelling the prompt returns with nothing changed and the dialog still open.
                if (JOptionPane.showConfirmDialog(dialog, getString("preset_exists"), "", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                    preExistingPreset = ePreset;
                    break;
                } else {
                    return;
                }
            }
        }

        // another preset with the same name gets replaced by this one
        if (preExistingPreset != null) {
            existingPresets.remove(preExistingPreset);
        }

        // Name and description are written only once every check has passed.
        preset.setName(name);
        preset.setDescription(descriptionEdit.getText());

        okPressed = true;
        dispose();
    }

    @Override
    public void cancel() {
        dispose();
    }

    @Override
    public void help() {
    }
}
