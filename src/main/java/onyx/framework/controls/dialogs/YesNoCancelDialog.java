package onyx.framework.controls.dialogs;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

import onyx.framework.controls.HTMLLabel;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;

/**
 * YesNoCancel Dialog.
 *
 * Data Accessors: yesPressed() and cancelPressed(); both return true or false depend on button pressed
 */
public class YesNoCancelDialog extends BasicDialog implements BasicDialog.DialogListener {
    /*
     * Option
     */
    public final static int YES_NO_CANCEL_OPTION = 1;
    /**
     * Both flags stay false when "No" is pressed or the window is closed another way.
     */
    private boolean yesPressed;
    private boolean cancelPressed;

    public YesNoCancelDialog(boolean modal, String title, String message) {
        super(modal);
        setTitle(title);
        JPanel main = new JPanel();
        main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
        main.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        main.setAlignmentX(JComponent.LEFT_ALIGNMENT);

        HTMLLabel label = new HTMLLabel(message, UIManager.getIcon("OptionPane.questionIcon"), HTMLLabel.LEFT);
        label.setAlignmentX(LEFT_ALIGNMENT);
        main.add(label);

        setView(main);
        // Calls go to super because this class turns its own setters into no-ops.
        super.setAcceptVisible(true);
        super.setCancelVisible(true);
        super.setHelpVisible(true);
        setDefaultButton(0);
        setAcceptText(getString("yes"));
        setCancelText(getString("no"));
        // The help button acts as Cancel, so help() records the cancel.
        setHelpText(getString("cancel"));
        setIconsOnButtons(false);
        setListener(this);
        pack();
    }

    /**
     * The Accept button was pressed
     */
    public void accept() {
        yesPressed = true;
        dispose();
    }

    /**
     * The Cancel button was pressed
     */
    public void cancel() {
        dispose();
    }

    /**
     * The help button was pressed
     */
    public void help() {
        // Cancel is carried by the help button; see the constructor.
        cancelPressed = true;
        dispose();
    }

    /**
     * Returns whether the yes button was pressed
     *
     * @return boolean
     */
    public boolean yesPressed() {
        return yesPressed;
    }

    public boolean cancelPressed() {
        return cancelPressed;
    }

    /**
     * Sets the visibility of the 'Yes' button
     *
     * @param visible boolean
     */
    public void setAcceptVisible(boolean visible) {
        // do nothing, we do not want anyone calling the super class method
    }

    /**
     * Sets the visibility of the 'No' button
     *
     * @param visible boolean
     */
    public void setCancelVisible(boolean visible) {
        // do nothing, we do not want anyone calling the super class method
    }

    /**
     * Sets the visibility of the Cancel button
     *
     * @param visible boolean
     */
    public void setHelpVisible(boolean visible) {
        // do nothing, we do not want anyone calling the super class method
    }

    public static String getString(String key) {
        // Strings come from ConfirmDialog's resources, so the "yes", "no" and "cancel" keys must
        // be defined there.
        return ResourceProvider.Factory.getInstance().getString(ConfirmDialog.class, key);
    }
}
