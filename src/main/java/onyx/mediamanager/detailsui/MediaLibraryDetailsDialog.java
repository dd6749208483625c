package onyx.mediamanager.detailsui;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.BasicDialog;

/** 
 * A dialog to display the details of MediaLibraryComponent objects.
 * 
 */
public class MediaLibraryDetailsDialog extends BasicDialog
{

	/**
	 * Constructs a MediaLibraryDetailsDialog.
	 * 
	 * @param owner the owner of this dialog.
	 * @param view the dialog's view.
	 * @param title the title of this dialog.
	 */
	public MediaLibraryDetailsDialog(JComponent owner, JComponent view, String title) 
	{
		// The second argument is false; what it controls depends on BasicDialog.
		super(owner, false); 
		
		this.setTitle(title);
		this.setAcceptVisible(true);
		this.setAcceptText(DetailsUtils.getString("close"));		
		// 2 is passed to setCloseOperation as a raw value; its meaning is defined by BasicDialog.
		this.setCloseOperation(2);  	
		this.setResizable(true);
		// The minimum size keeps the accept button and the view visible when the dialog is
		// resized.
		this.setMinimumSize(new Dimension(400,100));

		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));
		panel.setLayout(new StackedBorderLayout());
		panel.add(view);
		this.setView(panel);
	}
	
}
