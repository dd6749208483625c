/*
 * Builds a non-modal dialog that shows one failure message as a label on a padded panel in the
 * desktop colour, with an accept button to close it.
 */
package onyx.core.source.cutting;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;

/**
 * Tells the user that generating the cut path failed, with the given message.
 */
class CutPathGenerator$CutPathGeneratorFailedDialog extends BasicDialog
{
    CutPathGenerator$CutPathGeneratorFailedDialog(String msg)
    {
        super(OnyxApp.getOwningFrame(), false);

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(Customizer.getInstance().getColor("desktop_color"));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(new JLabel(msg), BorderLayout.CENTER);
        setView(panel);

        // Accept is shown and cancel hidden, so the dialog has a single button; no listener is set
        // here, so accepting only closes it.
        setAcceptVisible(true);
        setCancelVisible(false);
        setPosition(WindowPosition.CENTERWINDOW);
        setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
    }
}
