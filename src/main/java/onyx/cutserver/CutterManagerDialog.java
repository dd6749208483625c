package onyx.cutserver;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;

import onyx.core.cutter.CutProvider;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;

/**
 * Extend the basic dialog to make a cutter manager dialog.
 */

@LanguageResourceKey("cutserver")
public class CutterManagerDialog extends BasicDialog implements BasicDialog.DialogListener {

	/**
	 * Modal dialog owned by the application frame, wrapping the cutter management UI from
	 * CutProvider.
	 */
	public CutterManagerDialog() {

		super(OnyxApp.getOwningFrame(), true);

		setTitle( ResourceProvider.Factory.getInstance().getString(
        CutterManagerDialog.class, "manage_cutters"));

		// set the listener
		setListener(this);

		// show the close button only
		setAcceptVisible(true);
		// Only the accept button is shown; accept and cancel do nothing, so the dialog is purely
		// for managing cutters.
		setCancelVisible(false);
		// Disposing on close releases the dialog, so each click on the toolbar button builds a new
		// one.
		setCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
		
		JPanel panel = new JPanel();
		StackedBorderLayout layout = new StackedBorderLayout();
		panel.setLayout(layout);	
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		// add the cutter management proxy
        panel.add(
    		CutProvider.getInstance().createProxy(CutProvider.MANAGEMENT_UI, null)
        ); 

		setView(panel);
	}

	/**
	 * Called when the user presses 'OK'
	 */
	public void accept() {
	}

	/**
	 * Called when the user presses 'Cancel'
	 */
	public void cancel() {
	}

	/**
	 * Called when the user presses 'Help'
	 */
	public void help() {
	}

}
