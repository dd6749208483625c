/*
 * Builds a non-modal dialog whose label shows status text pushed by a worker through the
 * IStatusListener interface, while its cancel button calls the generator's cancelWorker. Status
 * can come from any thread, so each label update is handed to the Swing event thread.
 */
package onyx.core.source.cutting;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import onyx.framework.activeobject.IStatusListener;
import onyx.framework.activeobject.IStatusMessage;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;

/**
 * Shows the status of the running stage while the cut path is generated; cancel stops the
 * running worker and marks the generator cancelled.
 */
class CutPathGenerator$CutPathGeneratorStatusDialog extends BasicDialog implements IStatusListener
{
    final CutPathGenerator generator;
    final JLabel statusLabel;

    CutPathGenerator$CutPathGeneratorStatusDialog(CutPathGenerator generator)
    {
        super(OnyxApp.getOwningFrame(), false);
        this.generator = generator;

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(Customizer.getInstance().getColor("desktop_color"));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // The preferred size of 300 by 24 pixels keeps the label's room fixed while status texts
        // of different lengths come in.
        statusLabel = new JLabel(" ");
        statusLabel.setPreferredSize(new Dimension(300, 24));
        panel.add(statusLabel, BorderLayout.CENTER);
        setView(panel);

        setTitle(generator.getString("generate_display_tab_title"));
        setAcceptVisible(false);
        setCancelVisible(true);
        setCancelText(generator.getString("cancel"));
        setPosition(WindowPosition.CENTERWINDOW);
        setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));

        setListener(new BasicDialog.DialogListener()
        {
            // Accept is hidden, so this does nothing; cancel is the only action handled.
            public void accept()
            {
            }

            public void cancel()
            {
                CutPathGenerator$CutPathGeneratorStatusDialog.this.generator.cancelWorker();
            }

            public void help()
            {
            }
        });
    }

    public void receiveStatus(final IStatusMessage message)
    {
        // receiveStatus may be called on the worker's thread, so the text is set through
        // invokeLater, which runs updates on the Swing event thread in the order they arrive.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                statusLabel.setText(message.getStatusMessage());
            }
        });
    }
}
