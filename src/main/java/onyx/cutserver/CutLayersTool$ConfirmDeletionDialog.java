/*
 * Asks the user to confirm a layer deletion in a modal BasicDialog that listens to its own
 * buttons. okPressed shows the dialog. Because the dialog is modal, setVisible returns only once
 * it has closed, and by then accept or cancel has set ok and disposed it.
 */
package onyx.cutserver;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;

/**
 * Modal dialog asking the user to confirm the deletion of the selected layer.
 */
class CutLayersTool$ConfirmDeletionDialog extends BasicDialog implements BasicDialog.DialogListener
{
    /**
     * Only accept sets this to true, so a dialog closed any other way reports no confirmation.
     */
    private boolean ok = false;
    final CutLayersTool tool;

    public CutLayersTool$ConfirmDeletionDialog(CutLayersTool layersTool)
    {
        super(OnyxApp.getOwningFrame(), true);
        this.tool = layersTool;
        setTitle(tool.getString("delete_layer"));
        setAcceptVisible(true);
        setCancelVisible(true);
        setDefaultButton(0);
        setListener(this);

        JPanel viewPanel = new JPanel();
        viewPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        viewPanel.add(new JLabel(tool.getString("delete_layer_confirm")));
        setView(viewPanel);
    }

    /**
     * Shows the dialog and tells whether the user confirmed.
     */
    public boolean okPressed()
    {
        setVisible(true);
        return ok;
    }

    @Override
    public void accept()
    {
        ok = true;
        dispose();
    }

    @Override
    public void cancel()
    {
        ok = false;
        dispose();
    }

    @Override
    public void help()
    {
    }
}
