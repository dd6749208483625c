/*
 * Shows a dialog with a wrapping text area prefilled with a label comment and records whether the
 * user accepted it. The dialog is its own listener, so accept() sets the flag that okPressed()
 * reports. The caller reads okPressed() and getComment() after setVisible returns.
 */
package onyx.core.source.sourcelabel;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.BasicDialog;

class EditCommentDialog extends BasicDialog implements BasicDialog.DialogListener
{
	private JTextArea textArea;
	private boolean okPressed=false;

	public EditCommentDialog(final SourceLabelTool owner,String comment)
	{
		super(owner.commentEdit,true);

		setAcceptVisible(true);
		setCancelVisible(true);

		setDisposeOnAction(true);
		setTitle(owner.getString("edit_comment"));

		setListener(this);

		JPanel p=new JPanel();
		p.setLayout(new StackedBorderLayout());

		// A null comment, which SourceLabelTool passes when the selected labels disagree, leaves
		// the area empty.
		textArea=new JTextArea(comment,4,50);
		textArea.setWrapStyleWord(true);
		textArea.setLineWrap(true);
		JScrollPane scrollPane=new JScrollPane(textArea,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setPreferredSize(new Dimension(100,50));

		p.add(scrollPane);

		setView(p);
	}

	public String getComment()
	{
		return textArea.getText();
	}

	public boolean okPressed()
	{
		return okPressed;
	}

	public void accept()
	{
		okPressed=true;
	}

	public void cancel()
	{
	}

	public void help()
	{
	}
}
