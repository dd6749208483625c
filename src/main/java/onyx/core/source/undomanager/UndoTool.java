/*
 * Shows the undo and redo history for a single active source page, which it reads from the shared
 * UndoManager singleton. setSourcePages picks the page and subscribes to page and source change
 * events. Each of those events, and each page change, calls updateProxy, which rebuilds the list
 * model and refreshes the two labels and buttons. The undo and redo buttons only forward to
 * UndoManager. The display refreshes when one of the change callbacks runs updateProxy again.
 */
package onyx.core.source.undomanager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import onyx.core.source.ISource;
import onyx.core.source.ISourcePage;
import onyx.core.source.ISourcePageAccepter;
import onyx.core.source.SourceChangeListener;
import onyx.core.source.SourcePageChangeListener;
import onyx.core.util.ITool;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.undomanager.ICommand;
import onyx.framework.undomanager.UndoManager;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey("core/sourcetool/undo")
public class UndoTool extends JPanel implements ActionListener, ISourcePageAccepter,
		SourceChangeListener, SourcePageChangeListener, ITool {
	private JList commandList;
	private JLabel lastCommand;
	private JLabel redoCommand;
	private JButton undoButton;
	private JButton redoButton;
	/**
	 * Null when zero or several pages are selected. UndoModel and updateProxy read this field on
	 * every refresh.
	 */
	ISourcePage activeSourcePage;

	/**
	 * Format for numbered undo entries: the 1-based position in the undo stack, then the command
	 * name.
	 */
	String undoCommandLabel = "%d. %s";
	private String redoCommandLabel = "%s";

	public UndoTool() {
		super();
		setLayout(new StackedBorderLayout());
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JLabel commandLabel = new JLabel(getString("change_history_colon"));
		commandList = new JList();

		// setSelectionInterval does nothing, so clicks never select an entry and the list stays
		// read-only.
		commandList.setSelectionModel(new DefaultListSelectionModel() {
			@Override
			public void setSelectionInterval(int index0, int index1) {
				// Do nothing.
			}
		});
		commandList.setModel(new UndoModel());
		JScrollPane scrollPane = new JScrollPane(commandList,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER) {
			// Keeps the scroll pane at least 100 pixels wide so it does not collapse when the list
			// is empty or its entries are short.
			@Override
			public Dimension getPreferredSize() {
				Dimension size = super.getPreferredSize();
				if (size.width < 100) {
					size.width = 100;
				}
				return size;
			}
		};

		JPanel currentPanel = new JPanel();
		currentPanel.setLayout(new StackedBorderLayout(5, 5));

		lastCommand = new JLabel();
		// Reuses the scroll pane's border so the label looks like a one-row continuation of the
		// list.
		lastCommand.setBorder(scrollPane.getBorder());
		lastCommand.setOpaque(true);
		lastCommand.setBackground(Color.WHITE);

		Dimension labelSize = lastCommand.getPreferredSize();
		// Fixes the preferred width at 100 and keeps the natural height, so long command names do
		// not widen the tool.
		labelSize.width = 100;
		lastCommand.setPreferredSize(labelSize);
		undoButton = new JButton(getString("undo"), ImageUtil.createImageIcon(this.getClass(),
				"images/undo.png", new Dimension(14, 14)));
		undoButton.setEnabled(false);
		undoButton.setMargin(new Insets(2, 6, 2, 6));
		undoButton.setFocusable(false);
		undoButton.addActionListener(this);
		currentPanel.add(lastCommand, BorderLayout.CENTER);
		currentPanel.add(undoButton, BorderLayout.EAST);

		JPanel redoPanel = new TransPanel();
		redoPanel.setLayout(new StackedBorderLayout(5, 5));

		redoCommand = new JLabel();
		redoCommand.setBorder(scrollPane.getBorder());
		redoCommand.setOpaque(true);
		redoCommand.setBackground(Color.WHITE);

		labelSize = redoCommand.getPreferredSize();
		labelSize.width = 100;
		redoCommand.setPreferredSize(labelSize);

		redoButton = new JButton(getString("redo"), ImageUtil.createImageIcon(this.getClass(),
				"images/redo.png", new Dimension(14, 14)));
		redoButton.setEnabled(false);
		redoButton.setMargin(new Insets(2, 6, 2, 6));
		redoButton.setFocusable(false);
		redoButton.addActionListener(this);
		redoPanel.add(redoCommand, BorderLayout.CENTER);
		redoPanel.add(redoButton, BorderLayout.EAST);

		add(commandLabel, "NorthLeft");
		add(scrollPane, "North");
		add(Box.createVerticalStrut(5), "North");
		add(currentPanel, "North");
		add(Box.createVerticalStrut(5), "North");
		add(redoPanel, "North");

	}

	@Override
	public void setSourcePages(Collection<ISourcePage> pages) {
		// Stops page events from the previous page before switching. Any listener this tool added
		// to that page's source is not removed here.
		if (activeSourcePage != null) {
			activeSourcePage.removeSourcePageChangeListener(this);
		}
		// Only a selection of exactly one page becomes active. Null, empty or multi-page
		// selections clear the tool.
		if (pages == null || pages.size() != 1) {
			activeSourcePage = null;
		} else {
			activeSourcePage = pages.iterator().next();
			activeSourcePage.addSourcePageChangeListener(this);
			activeSourcePage.getSource().addSourceChangeListener(this);
		}
		// Refreshes right away so the view matches the new selection without waiting for an event.
		updateProxy(null);

	}

	@Override
	public void sourcePageChanged(ISourcePage sourcePage, boolean layoutChanged,
			boolean imageChanged) {
		// Ignores events from pages other than the active one.
		if (activeSourcePage != null && activeSourcePage.equals(sourcePage)) {
			updateProxy(null);
		}

	}

	@Override
	public void sourceChanged(ISource source, boolean invalidatePositioning, boolean retile) {
		// Compares against the active page's source, so changes to that source refresh the view
		// even when they come from another page.
		if (activeSourcePage != null && activeSourcePage.getSource().equals(source)) {
			updateProxy(null);
		}

	}

	@Override
	public String getToolName() {
		return getString("undo_tool_name");
	}

	@Override
	public ImageIcon getToolIcon() {
		return ImageUtil.createImageIcon(UndoTool.class, "images/source_undo_tool.png");
	}

	@Override
	public JMenu getToolMenu() {
		return null;
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	public void updateProxy(Object o) {
		// Setting a new model makes the JList query UndoModel again, because that model holds no
		// data of its own.
		commandList.setModel(new UndoModel());
		Stack<ICommand> undoCommands = UndoManager.getInstance().getUndoCommands(activeSourcePage);
		if (undoCommands != null && undoCommands.size() > 0) {
			// The top of the undo stack goes in the label, not the list. For example, with three
			// commands the label reads "3. " plus the third command's name.
			int lastIndex = undoCommands.size() - 1;
			String command = String.format(undoCommandLabel, lastIndex + 1, undoCommands
					.get(lastIndex).getCommandName());
			lastCommand.setText(command);
			undoButton.setEnabled(true);
		} else {
			lastCommand.setText("");
			undoButton.setEnabled(false);
		}
		Stack<ICommand> redoCommands = UndoManager.getInstance().getRedoCommands(activeSourcePage);
		if (redoCommands != null && redoCommands.size() > 0) {
			// The next redo is the top of the redo stack and is shown without a number.
			int lastIndex = redoCommands.size() - 1;
			String redoText = String.format(redoCommandLabel, redoCommands.get(lastIndex)
					.getCommandName());
			redoCommand.setText(redoText);
			redoButton.setEnabled(true);
		} else {
			redoCommand.setText("");
			redoButton.setEnabled(false);
		}
	}

	/**
	 * Reads the live undo stack on each call instead of storing entries. It lists every command
	 * except the top one, which the lastCommand label shows.
	 */
	class UndoModel extends DefaultListModel {

		@Override
		public int getSize() {
			if (activeSourcePage == null) {
				return 0;
			} else {
				Stack<ICommand> undoCommands = UndoManager.getInstance().getUndoCommands(
						activeSourcePage);
				if (undoCommands == null || undoCommands.size() <= 1) {
					return 0;
				}
				// With three undo commands this returns 2, so the list shows entries 1 and 2, and
				// the label shows entry 3.
				return undoCommands.size() - 1;
			}
		}

		@Override
		public Object getElementAt(int index) {
			Stack<ICommand> undoCommands = UndoManager.getInstance().getUndoCommands(
					activeSourcePage);
			if (undoCommands == null) {
				return null;
			}
			// Guards against an index past the end in case the stack shrank after the list read
			// its size.
			if (index >= undoCommands.size()) {
				return null;
			}
			return String.format(undoCommandLabel, (index + 1), undoCommands.get(index)
					.getCommandName());
		}
	}

	private String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(UndoTool.class, key);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Matches on the event source because the same listener is registered on both buttons.
		if (event.getSource().equals(undoButton)) {
			UndoManager.getInstance().undoCommand(activeSourcePage);
		} else if (event.getSource().equals(redoButton)) {
			UndoManager.getInstance().redoCommand(activeSourcePage);
		}
	}

}
