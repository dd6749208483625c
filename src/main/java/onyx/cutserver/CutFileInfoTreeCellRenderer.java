/*
 * Renders tree leaves that hold a CutFileInfo as an HTML label with a bold job-name caption (only
 * when a job name exists) and the file's name; every other node goes to the default tree renderer.
 */
package onyx.cutserver;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import onyx.core.cutfile.xml.CutFileInfo;
import onyx.framework.utils.Customizer;

class CutFileInfoTreeCellRenderer extends DefaultTreeCellRenderer
{
	/**
	 * Both captions are looked up once per renderer from RecycleDialog's strings, with a colon
	 * appended.
	 */
	private String name = RecycleDialog.getString("name") + ':';
	private String file = RecycleDialog.getString("file") + ':';
	public CutFileInfoTreeCellRenderer(RecycleDialog recycleDialog)
	{
		super();
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
		boolean leaf, int row, boolean hasFocus)
	{
		if (leaf)
		{
			if (value instanceof CutFileInfo)
			{
				String msg = "<html>";

				CutFileInfo cfi = (CutFileInfo) value;

				// A null or empty job name drops the name part, so the label shows only the file
				// caption and file name.
				if (cfi.jobName != null && cfi.jobName.length() > 0)
				{
					msg = String.format("%s<b>%s </b>", msg, name);
					msg = String.format("%s%s     ", msg, cfi.jobName);
				}
				msg = String.format("%s<b>%s </b>", msg, file);
				msg = String.format("%s%s</html>", msg, cfi.file.getName());

				JLabel leaf_label = new JLabel(msg);
				// A new JLabel is transparent, so it must be made opaque for the highlight colour
				// to show.
				if (selected)
				{
					leaf_label.setOpaque(true);
					leaf_label.setBackground(Customizer.getInstance().getColor("highlight_color"));
				}
				return leaf_label;
			}
		}
		return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
	}

}
