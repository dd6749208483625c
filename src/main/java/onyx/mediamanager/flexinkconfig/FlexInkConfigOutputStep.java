package onyx.mediamanager.flexinkconfig;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.mediamanager.helptopics.FlexInkChannelsTopic;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.InkConfig;
import onyx.printer.MLInfo;
import onyx.printer.MLInfo.Channel;
import onyx.repository.MLInfoParser;

/**
 * Output page of the ink config wizard: the process channels of the ink configuration (their
 * alias and opacity can be changed) and the order of the output channels, one per channel and
 * ink level, which can be moved up and down.
 */
@LanguageResourceKey("mediamanager/flexinkconfig")
public class FlexInkConfigOutputStep extends BasicStep implements ActionListener
{
	/**
	 * Both getInstance and the OutputChannel.toString lookup read this one shared instance.
	 */
	@GuardedBy("FlexInkConfigOutputStep")
	private static FlexInkConfigOutputStep instance;

	private FlexInkConfigWizard flexWizard;
	private boolean firstTime = true;

	private final ArrayList<ProcessChannel> processChannels = new ArrayList<ProcessChannel>();
	private final DefaultListModel outputModel = new DefaultListModel();
	private ProcessTableModel processModel;
	private JList outputList;
	private JButton upButton;
	private JButton downButton;

	/**
	 * One shared instance per process; later calls bind it to the new wizard, which must be a
	 * FlexInkConfigWizard.
	 */
	public static synchronized FlexInkConfigOutputStep getInstance(IWizard wiz)
	{
		// The first call builds the step and its UI once; later calls keep the existing channel
		// lists and only rebind the wizard.
		if (instance == null)
		{
			instance = new FlexInkConfigOutputStep(wiz);
			instance.initUI();
		}
		else
			instance.wizard = wiz;

		// Assigned on every call, the first included, because setInkConfigs reads the ink level
		// count from this wizard.
		instance.flexWizard = (FlexInkConfigWizard) wiz;
		return instance;
	}

	private FlexInkConfigOutputStep(IWizard wiz)
	{
		super(wiz, null);
	}

	private void initUI()
	{
		topics.clear();
		topics.add(new FlexInkChannelsTopic());

		stepUI = new TransPanel();
		stepUI.setLayout(new StackedBorderLayout(5, 5));
		stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));

		processModel = new ProcessTableModel();
		JTable processTable = new JTable(processModel);
		JScrollPane processScroll = new JScrollPane(processTable);
		processScroll.setPreferredSize(new Dimension(300, 150));

		outputList = new JList(outputModel);
		JScrollPane outputScroll = new JScrollPane(outputList);
		outputScroll.setPreferredSize(new Dimension(300, 150));
		upButton = new JButton(getString("move_up"));
		upButton.addActionListener(this);
		downButton = new JButton(getString("move_down"));
		downButton.addActionListener(this);

		stepUI.add(new JLabel(getString("process_channels")), "North");
		stepUI.add(processScroll, "North");
		stepUI.add(new JLabel(getString("output_channels")), "North");
		stepUI.add(outputScroll, "North");
		TransPanel buttons = new TransPanel();
		buttons.setLayout(new StackedBorderLayout(5, 5));
		buttons.add(upButton, "West");
		buttons.add(downButton, "West");
		stepUI.add(buttons, "North");

		// Only the output list is registered as focusable.
		focusableComponents.clear();
		focusableComponents.add(outputList);
	}

	/**
	 * Set before the first setInkConfigs of a wizard run, so the lists are built from the ink
	 * configuration then.
	 */
	public void setFirstTime(boolean firstTime)
	{
		this.firstTime = firstTime;
	}

	/**
	 * Rebuilds the channel lists from the first ink configuration, the first time and whenever
	 * refresh is true: one process channel per channel of its multi-level info, and one output
	 * channel per channel and ink level above "no ink".
	 */
	public void setInkConfigs(ArrayList<InkConfig> inkConfigs, boolean refresh)
	{
		// A null or empty list changes nothing and leaves firstTime set, so a later call can still
		// build the lists.
		if (!(firstTime || refresh) || inkConfigs == null || inkConfigs.isEmpty())
			return;
		firstTime = false;

		// Both lists are rebuilt together because every OutputChannel's channelId is an index into
		// processChannels.
		processChannels.clear();
		outputModel.clear();

		// Only the first ink configuration is read; a null MLInfo leaves both lists empty.
		MLInfo mlInfo = MLInfoParser.load(inkConfigs.get(0));
		ArrayList<Channel> channels = (mlInfo == null) ? new ArrayList<Channel>() : mlInfo.getChannelsPresent();
		for (Channel channel : channels)
		{
			String alias = channel.getAlias();
			// A null or empty alias falls back to the channel's localized name.
			if (alias == null || alias.length() == 0)
				alias = channel.getLocalizedName();
			// A channel without an opacity gets 1.0.
			Double opacity = channel.getOpacity();
			processChannels.add(new ProcessChannel(alias, channel.getCIELab(), channel.getRGB(),
					opacity == null ? 1.0 : opacity.doubleValue()));
		}

		// Level 0 gets no output entry. With 3 channels and 4 ink levels there are 3 * 3 = 9
		// entries: channel 0 at levels 1, 2, 3, then channel 1, then channel 2. With one level or
		// fewer there are none.
		int numInkLevels = flexWizard.getNumInkLevels();
		for (int channelId = 0; channelId < processChannels.size(); channelId++)
		{
			for (int level = 1; level < numInkLevels; level++)
				outputModel.addElement(new OutputChannel(channelId, level));
		}
		// The list model sends its own change events on clear and add; the table must be told that
		// its rows changed.
		processModel.fireTableDataChanged();
	}

	/**
	 * @return the process channels, indexed by channel id
	 */
	public ArrayList<ProcessChannel> getProcessChannelList()
	{
		// The list is copied, but the ProcessChannel objects are the ones the table edits in
		// place.
		return new ArrayList<ProcessChannel>(processChannels);
	}

	/**
	 * @return the output channels in output order
	 */
	public ArrayList<OutputChannel> getOutputChannelList()
	{
		// Built fresh on each call, in the current order after any moves.
		ArrayList<OutputChannel> list = new ArrayList<OutputChannel>();
		for (int i = 0; i < outputModel.size(); i++)
			list.add((OutputChannel) outputModel.get(i));
		return list;
	}

	/**
	 * Moves the selected output channel up or down by one place.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// With no selection the index is -1; any source other than upButton moves down.
		int index = outputList.getSelectedIndex();
		int target = (e.getSource() == upButton) ? index - 1 : index + 1;
		// A move past either end of the list is ignored.
		if (index < 0 || target < 0 || target >= outputModel.size())
			return;
		// The target is next to the old place, so inserting after removal swaps the two entries.
		// For example, moving down from 2 removes index 2 and inserts at 3.
		Object moved = outputModel.remove(index);
		outputModel.add(target, moved);
		// Reselecting the entry lets repeated clicks keep moving the same one.
		outputList.setSelectedIndex(target);
	}

	@Override public String getHeadline()	{	return getString("output_step_headline");	}
	@Override public String getName()	{	return getString("output_step_name");	}
	/**
	 * This step never blocks the wizard from going on.
	 */
	@Override public StepState getState() {	return StepState.COMPLETED;	}

	final String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(FlexInkConfigOutputStep.class, key);
	}

	/**
	 * A process channel: its alias, CIE Lab and RGB values (as text) and its opacity.
	 */
	public static class ProcessChannel
	{
		private String alias;
		private final String[] lab;
		private final String[] rgb;
		private double opacity;

		public ProcessChannel(String alias, String[] lab, String[] rgb, double opacity)
		{
			this.alias = alias;
			this.lab = lab;
			this.rgb = rgb;
			this.opacity = opacity;
		}

		public String getAlias()	{	return alias;	}
		public String[] getLab()	{	return lab;	}
		public String[] getRGB()	{	return rgb;	}
		public double getOpacity()	{	return opacity;	}
	}

	/**
	 * One place of the output order: a channel id (-1 / -2 for padding with all bits off / on)
	 * and the ink level it prints.
	 */
	public static class OutputChannel
	{
		private final int channelId;
		private final int inkLevelId;

		public OutputChannel(int channelId, int inkLevelId)
		{
			this.channelId = channelId;
			this.inkLevelId = inkLevelId;
		}

		public int getChannelId()	{	return channelId;	}
		public int getInkLevelId()	{	return inkLevelId;	}

		@Override
		public String toString()
		{
			// The label comes from the shared instance's aliases. An id outside that list, such as
			// a negative one, prints as the number, so channel -1 at level 2 shows "-1 2".
			String name = (instance != null && channelId >= 0 && channelId < instance.processChannels.size())
					? instance.processChannels.get(channelId).getAlias() : String.valueOf(channelId);
			return name + " " + inkLevelId;
		}
	}

	/**
	 * The process channel table: alias and opacity, both editable.
	 */
	private class ProcessTableModel extends AbstractTableModel
	{
		/**
		 * Rows are read live from processChannels, so callers must fire a change after rebuilding
		 * it.
		 */
		public int getRowCount()	{	return processChannels.size();	}
		public int getColumnCount()	{	return 2;	}

		@Override
		public String getColumnName(int col)
		{
			return col == 0 ? getString("alias") : getString("opacity");
		}

		@Override
		public Class<?> getColumnClass(int col)
		{
			// The Double class gives the opacity column the numeric editor and renderer of JTable.
			return col == 0 ? String.class : Double.class;
		}

		@Override
		public boolean isCellEditable(int row, int col)	{	return true;	}

		public Object getValueAt(int row, int col)
		{
			ProcessChannel channel = processChannels.get(row);
			return col == 0 ? channel.alias : Double.valueOf(channel.opacity);
		}

		@Override
		public void setValueAt(Object value, int row, int col)
		{
			ProcessChannel channel = processChannels.get(row);
			// The alias is cast to String; an opacity value that is not a Double is dropped and
			// the old opacity kept.
			if (col == 0)
				channel.alias = (String) value;
			else if (value instanceof Double)
				channel.opacity = ((Double) value).doubleValue();
		}
	}
}
