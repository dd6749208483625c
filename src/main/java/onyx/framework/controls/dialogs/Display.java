/*
 * Shows the given message in a ProgressStatusPanel, padded by 10 pixels, inside a modal dialog
 * over the owner, with close operation 0 and a packed size.
 */
package onyx.framework.controls.dialogs;

import java.awt.Component;

import javax.swing.BorderFactory;

import onyx.framework.controls.ProgressStatusPanel;
import onyx.framework.ui.BasicDialog;

class Display extends BasicDialog
{
    Display(Component owner, String message)
    {
        super(owner,true);

        ProgressStatusPanel status = new ProgressStatusPanel(message,true);
        status.setBorder( BorderFactory.createEmptyBorder(10, 10, 10, 10) );
        setView(status);

        super.setCloseOperation(0);
        pack();
    }
}
