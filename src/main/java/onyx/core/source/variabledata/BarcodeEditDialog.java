package onyx.core.source.variabledata;

import java.awt.Dimension;
import java.awt.Rectangle;

import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.BasicDialog.WindowPosition;
import onyx.framework.ui.ImageFit;
import onyx.framework.utils.Customizer;

/**
 * This class is used to change barcode properties.
 */
public class BarcodeEditDialog extends BasicDialog implements BasicDialog.DialogListener {
    /**
     * Main panel used to display the properties.
     */
    private BarcodeEditDialog$BarcodeEditPanel mainPanel;

    /**
     * Properties of calling class.
     */
    private BarcodeAnnotationProperties parentProperties;

    /**
     * Indicator if the Accept button was pressed.
     */
    private boolean acceptPressed;

    /**
     * Create a new dialog for editing barcode properties.
     *
     * @param prop
     *            properties to be changed
     * @param title
     *            Title to set in dialog
     * @param data
     *            Data used to draw sample barcode
     */
    public BarcodeEditDialog(BarcodeAnnotationProperties prop, String title,
            String data) {
        super(true);

        // The dialog writes accepted values back into this object, so the caller sees changes
        // through the same reference it passed in.
        this.parentProperties = prop;

        // The panel edits its own copy, so the caller's properties stay untouched until Accept.
        mainPanel = new BarcodeEditDialog$BarcodeEditPanel(parentProperties, data);
        setView(mainPanel);

        if (title != null) {
            setTitle(title);
        }
        setResizable(false);
        // Packing happens after the title and view are set, so the dialog is sized to the finished
        // panel and then fixed by setResizable(false).
        pack();

        setAcceptVisible(true);
        setCancelVisible(true);
        setDefaultButton(0);
        setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
        setListener(this);
    }

    /**
     * Returns if the Accept button was pressed.
     *
     * @return was the Accept button pressed by the user
     */
    public boolean acceptPressed() {
        return acceptPressed;
    }

    /**
     * Called when Accept button is pressed.
     * {@inheritDoc}
     *
     * @see onyx.framework.ui.BasicDialog.DialogListener#accept()
     */
    @Override
    public void accept() {
        // Only Accept copies the panel's edits back; Cancel discards them by simply dropping the
        // panel.
        parentProperties.setProperties(mainPanel.getProperties());
        // The reference is cleared after use, so a second accept on this dialog would throw a
        // NullPointerException.
        parentProperties = null;
        acceptPressed = true;
        dispose();
    }

    /**
     * Called when Cancel button is pressed.
     * {@inheritDoc}
     *
     * @see onyx.framework.ui.BasicDialog.DialogListener#cancel()
     */
    @Override
    public void cancel() {
        parentProperties = null;
        // Cancel resets the flag, so acceptPressed() reflects the last button used.
        acceptPressed = false;
        dispose();
    }

    /**
     * Called when Help button is pressed.
     * {@inheritDoc}
     *
     * @see onyx.framework.ui.BasicDialog.DialogListener#help()
     */
    @Override
    public void help() {
    }

    /**
     * Testing method, allows visual testing of the dialog.
     *
     * @param args
     *            ignored
     */
    public static void main(String[] args) {
        BarcodeAnnotationProperties test = new BarcodeAnnotationProperties();
        // The placement is 6000 x 2000 mm, so the preview is limited by width at 300 / (6000 /
        // 25.4) pixels per inch.
        test.setPlacement(new Rectangle(new Dimension(6000, 2000)));
        test.setFit(ImageFit.BOTH);
        BarcodeEditDialog rpd = new BarcodeEditDialog(test, "TestDialog",
                "0123456789");
        rpd.setPosition(BasicDialog.WindowPosition.CENTER);
        rpd.showDialog(true);
    }

}
