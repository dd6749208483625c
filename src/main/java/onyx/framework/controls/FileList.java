/*
 * Holds files in its own DefaultListModel and shows them wrapping into columns, like a file
 * chooser's list view, each with its system icon and display name. getModel returns that model
 * with its type, so callers add and remove files through it.
 */
package onyx.framework.controls;

import java.awt.Component;
import java.io.File;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.filechooser.FileSystemView;

/**
 * List of files shown with their system icon and name, in columns that wrap across (as a file
 * chooser's list view).
 */
@SuppressWarnings("serial")
public class FileList extends JList<File>
{
	private final DefaultListModel<File> model;

	public FileList()
	{
		model = new DefaultListModel<File>();
		setModel(model);
		setLayoutOrientation(JList.VERTICAL_WRAP);
		// With vertical wrap, -1 lets the list fit as many rows as its height allows before it
		// starts the next column.
		setVisibleRowCount(-1);
		setCellRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index,
					boolean isSelected, boolean cellHasFocus)
			{
				JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value instanceof File)
				{
					File f = (File) value;
					FileSystemView view = FileSystemView.getFileSystemView();
					// Falls back to the plain file name when the system display name is empty.
					label.setText(view.getSystemDisplayName(f).isEmpty() ? f.getName() : view.getSystemDisplayName(f));
					label.setIcon(view.getSystemIcon(f));
				}
				return label;
			}
		});
	}

	@Override
	public DefaultListModel<File> getModel()
	{
		return model;
	}

	public List<File> getSelectedFiles()
	{
		return getSelectedValuesList();
	}

	public boolean hasSelection()
	{
		return !isSelectionEmpty();
	}
}
