package onyx.preflight.job;

import java.awt.Image;

import javax.swing.JComponent;

import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;

/**
 * Non-modal dialog with no accept or cancel buttons; the tool class identifies which tool it
 * shows.
 */
public class ToolDialog extends BasicDialog implements DialogListener {

	private Class toolClass;
	
	/**
	 * Create a non-modal dialog that shows a tool component
	 * @param toolClass		the class of the tool
	 * @param comp			the component to show
	 * @param title			the dialog title
	 * @param icon			the dialog icon
	 */
	public ToolDialog(Class toolClass, 
			          JComponent comp, 
			          String title,
			          Image icon) {
		super(false);
		this.toolClass = toolClass;
		setView(comp);
		setTitle(title);
		setIconImage(icon);
		init();
	}

	private void init() {
		setAcceptVisible(false);
		setCancelVisible(false);
		setResizable(true);
		// The dialog disposes itself on any action, so the listener callbacks are left empty.
		setDisposeOnAction(true);
		pack();

	}
	
	public Class getToolClass() {
		return toolClass;
	}

	/* (non-Javadoc)
	 * @see onyx.framework.ui.BasicDialog.DialogListener#accept()
	 */
	public void accept() {
	}

	/* (non-Javadoc)
	 * @see onyx.framework.ui.BasicDialog.DialogListener#cancel()
	 */
	public void cancel() {
	}

	/* (non-Javadoc)
	 * @see onyx.framework.ui.BasicDialog.DialogListener#help()
	 */
	public void help() {
	}
}
