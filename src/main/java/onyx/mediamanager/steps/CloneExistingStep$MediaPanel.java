/*
 * Shows a media-group combo and a MediaTable of the modes in the chosen group, and passes the
 * table's selected modes to the step's setSelectedMedias. The combo always begins with a localized
 * "all groups" string and the SEPARATOR marker, followed by one GroupComboEntry for each group of
 * the step's current printer. The panel registers with the media and media-group update managers.
 * On any update it rebuilds the combo and the table through updatePanel, keeping the previous
 * group selected while that group still exists.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import onyx.mediamanager.clone.MediaTable;
import onyx.mediamanager.updates.IMediaGroupUpdateListener;
import onyx.mediamanager.updates.IMediaUpdateListener;
import onyx.mediamanager.updates.MediaGroupUpdateManager;
import onyx.mediamanager.updates.MediaUpdateManager;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;

class CloneExistingStep$MediaPanel extends JPanel implements ActionListener, IMediaGroupUpdateListener,
                  IMediaUpdateListener
{
	/**
	 * Marker item that the renderer draws as a line; because it is a String, getCurrentMedias
	 * treats it like the "all groups" entry.
	 */
	final String SEPARATOR = "SEPARATOR";
	private JComboBox groupCombo;
	MediaTable table;
	final CloneExistingStep step;

	public CloneExistingStep$MediaPanel(CloneExistingStep step)
	{
		super();
		this.step = step;
		JPanel mediaGroupPanel;

		this.setLayout(new BorderLayout(5, 5));

		Collection<IMediaGroup> groups = new LinkedList<IMediaGroup>();

		// No groups are listed yet; inserting both fixed items at index 0 puts the "all groups"
		// string first and the SEPARATOR second, and updatePanel adds the groups later.
		this.groupCombo = new JComboBox(groups.toArray());
		this.groupCombo.insertItemAt(this.SEPARATOR, 0);
		this.groupCombo.insertItemAt(step.getString("select_all_media_groups"), 0);
		this.groupCombo.setRenderer(new CloneExistingStep$MediaPanel$ComboBoxRenderer(this));
		this.groupCombo.addActionListener(this);
		this.groupCombo.setOpaque(false);
		this.groupCombo.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));

		mediaGroupPanel = new JPanel();
		mediaGroupPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		mediaGroupPanel.setOpaque(false);
		mediaGroupPanel.setLayout(new BoxLayout(mediaGroupPanel, BoxLayout.X_AXIS));
		mediaGroupPanel.add(new JLabel(step.getString("media_group_colon")));
		mediaGroupPanel.add(Box.createHorizontalGlue());
		mediaGroupPanel.add(this.groupCombo);

		this.table = new MediaTable(this.getCurrentMedias());
		this.table.getTableHeader().setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		this.table.setGridColor(Color.LIGHT_GRAY);
		this.table.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		this.table.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(50);
		// Any change to the table model sends the new selection to the step, drops the cached
		// preview and rebuilds it.
		this.table.getModel().addTableModelListener(new TableModelListener()
		{
			@Override
			public void tableChanged(TableModelEvent ev)
			{
				step.setSelectedMedias(CloneExistingStep$MediaPanel.this.table.getSelectedMedias());
				step.sourcePreviewImage = null;
				step.updateTestImage();
			}
		});
		// Seeds the step's selection from the table's initial contents.
		step.setSelectedMedias(this.table.getSelectedMedias());

		this.add(mediaGroupPanel, BorderLayout.NORTH);
		this.add(new JScrollPane(this.table), BorderLayout.CENTER);

		MediaGroupUpdateManager.addListener(this);
		MediaUpdateManager.addListener(this);
	}

	final void updatePrinter()
	{
		this.updatePanel(null);
	}

	/**
	 * Update mediagroup combo box with new/deleted groups.
	 *
	 * @param group If non-null, select this mediagroup in the combo box.
	 */
	final void updatePanel(IMediaGroup group)
	{
		// Remembered before clearing, so that the previous group can be restored below.
		Object currentSelected = this.groupCombo.getSelectedItem();
		this.groupCombo.removeAllItems();
		this.groupCombo.insertItemAt(step.getString("select_all_media_groups"), 0);
		this.groupCombo.addItem(SEPARATOR);

		Collection<IMediaGroup> groups = this.getGroups();
		for(IMediaGroup m : groups)
			this.groupCombo.addItem(new CloneExistingStep$MediaPanel$GroupComboEntry(this, m));

		if (group != null)
		{
			// An explicitly given group takes priority; the new entry matches the listed one
			// through equals on the group.
			this.groupCombo.getModel().setSelectedItem(
				new CloneExistingStep$MediaPanel$GroupComboEntry(this, group));
		}
		else if (currentSelected != null &&
			currentSelected instanceof CloneExistingStep$MediaPanel$GroupComboEntry &&
			groups.contains(((CloneExistingStep$MediaPanel$GroupComboEntry)currentSelected).group))
		{
			this.groupCombo.getModel().setSelectedItem(currentSelected);
		}

		// When nothing is selected, the combo falls back to the first entry, the "all groups"
		// string.
		if (this.groupCombo.getSelectedItem() == null &&
			this.groupCombo.getItemCount() > 0)
		{
			this.groupCombo.setSelectedIndex(0);
		}
		this.table.setMedias(this.getCurrentMedias());
		// setSelectedMedias returns early when the selection has not changed.
		step.setSelectedMedias(this.table.getSelectedMedias());
	}

	private Collection<IMediaGroup> getGroups()
	{
		Collection<IMediaGroup> groups =
			step.currentPrinter.getMediaGroups();
		// A printer that reports no groups is treated as having an empty list.
		if(groups == null)
		{
			groups = new LinkedList<IMediaGroup>();
		}
		return groups;
	}


	/**
	 * Flattens group → valid medias → valid modes; for example, two groups of two medias with
	 * three modes each give 12 modes, and a null selection gives an empty list.
	 */
	private Collection<IMode> getCurrentMedias()
	{
		ArrayList<IMode> validModes = new ArrayList<IMode>();
		IMediaGroup currentGroup = null;
		Object select = this.groupCombo.getSelectedItem();
		if (select instanceof CloneExistingStep$MediaPanel$GroupComboEntry)
		{
			currentGroup = ((CloneExistingStep$MediaPanel$GroupComboEntry) select).group;
			if (currentGroup != null)
			{
				ArrayList<IMedia> medias = new ArrayList<IMedia>();
				medias.addAll(currentGroup.getValidMedias());
				for (IMedia m : medias)
				{
					validModes.addAll(m.getValidModes());
				}
			}
		}
		else if (select instanceof String)
		{
			Collection<IMediaGroup> groups = this.getGroups();
			for (IMediaGroup g : groups)
			{
				ArrayList<IMedia> medias = new ArrayList<IMedia>();
				medias.addAll(g.getValidMedias());
				for (IMedia m : medias)
				{
					validModes.addAll(m.getValidModes());
				}
			}
		}
		return validModes;
	}

	final void enableComponents(boolean enable)
	{
		this.groupCombo.setEnabled(enable);
		this.table.setEnabled(enable);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// A different group only refills the table here; the step's selection follows through the
		// table-model listener.
		if(e.getSource()==this.groupCombo)
		{
			this.table.setMedias(this.getCurrentMedias());
		}
	}

	@Override
	public void processMediaGroupChange(Object source, IMediaGroup group)
	{
		// The changed group is passed on so that it becomes selected, whereas a media change keeps
		// the current group.
		this.updatePanel(group);
	}

	@Override
	public void processMediaChange(Object source, IMedia media)
	{
		this.updatePanel(null);
	}
}
