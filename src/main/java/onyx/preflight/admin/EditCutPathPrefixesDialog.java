/*
 * Runs a modal dialog for editing the semicolon-separated list of cut path prefixes. createUI()
 * builds a checkbox for each fixed prefix and a list for custom prefixes, then splits the incoming
 * string so known names tick their boxes and the rest go into the list. The add and delete buttons
 * edit that list through actionPerformed(), which rejects duplicates and names containing the
 * separator. After the dialog closes, the caller checks okPressed() and reads the rebuilt string
 * from getPrefixString().
 */
package onyx.preflight.admin;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey("preflight/admin")

public class EditCutPathPrefixesDialog extends BasicDialog implements BasicDialog.DialogListener {

	/**
	 * Set only by accept(), so closing by cancel leaves it false and the caller ignores the
	 * result.
	 */
	private boolean okPressed = false;

	private JList prefixEditor;
	private JButton addButton;
	JButton deleteButton;

	private ArrayList<JCheckBox> prefixCheckBoxList = new ArrayList<JCheckBox>();

	private DefaultListModel listModel;

	/**
	 * Fixed prefixes offered as checkboxes, laid out two per row in this order; getPrefixString()
	 * also emits checked ones in this order.
	 */
	private String[] prefixList = { "CutContour", "Through", "Pounce", "Kiss", "Pen", "Crease", "Punch", "Drill", "Engrave", "Bevel", "Route", "Draw", "Score" };

	public EditCutPathPrefixesDialog(JComponent gui, String prefixString) {
		super(gui, true);

		setListener(this);

		setTitle(getString("cut_path_prefix_title"));

		JComponent component = createUI(prefixString);

		setView(component);
		setAcceptVisible(true);
		setCancelVisible(true);
		setResizable(true);

		// With automatic disposal off, accept() and cancel() each dispose the dialog themselves.
		setDisposeOnAction(false);
	}

	private JComponent createUI(String prefixString) {
		JPanel bgPanel = new JPanel();
		bgPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		bgPanel.setLayout(new StackedBorderLayout());

		JLabel nullLabel = new JLabel();
		// Read-only, transparent and wrapped, and given a plain label's font and colour so the
		// instructions look like a label that can wrap.
		JTextArea textArea = new JTextArea(getString("cut_path_prefix_instr"));
		textArea.setWrapStyleWord(true);
		textArea.setLineWrap(true);
		textArea.setFont(nullLabel.getFont());
		textArea.setEditable(false);
		textArea.setForeground(nullLabel.getForeground());
		textArea.setOpaque(false);
		bgPanel.add(textArea, BorderLayout.NORTH);

		bgPanel.add(Box.createVerticalStrut(8), BorderLayout.NORTH);

		JPanel prefixCheckListPanel = new JPanel();
		prefixCheckListPanel.setLayout(new GridLayout(0, 2));

		for (String prefix : prefixList) {
			JCheckBox checkBox = new JCheckBox(prefix);
			prefixCheckBoxList.add(checkBox);
			checkBox.addActionListener(this);
			prefixCheckListPanel.add(checkBox);
		}

		bgPanel.add(prefixCheckListPanel, BorderLayout.NORTH);

		bgPanel.add(Box.createVerticalStrut(8), BorderLayout.NORTH);

		bgPanel.add(new JLabel(getString("cut_path_prefix_add_additional")), BorderLayout.NORTH);

		listModel = new DefaultListModel();

		prefixEditor = new JList();
		prefixEditor.setModel(listModel);
		prefixEditor.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		prefixEditor.setLayoutOrientation(JList.VERTICAL);
		JScrollPane listScroller = new JScrollPane(prefixEditor);
		// Delete is enabled only while a custom prefix is selected, so the delete branch normally
		// has a valid index.
		prefixEditor.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent event) {
				if (prefixEditor.getSelectedIndex() >= 0) {
					deleteButton.setEnabled(true);
				} else {
					deleteButton.setEnabled(false);
				}
			}
		});

		addButton = new JButton();
		addButton.setIcon(ImageUtil.createImageIcon(this.getClass(), "images/add_small.png"));
		addButton.addActionListener(this);

		deleteButton = new JButton();
		deleteButton.setEnabled(false);
		deleteButton.setIcon(ImageUtil.createImageIcon(this.getClass(), "images/delete_small.png"));
		deleteButton.addActionListener(this);

		JPanel listButtons = new JPanel(new StackedBorderLayout(5, 5));
		listButtons.add(addButton, BorderLayout.NORTH);
		listButtons.add(deleteButton, BorderLayout.NORTH);

		JPanel listPanel = new JPanel(new StackedBorderLayout(5, 5));
		listPanel.add(listScroller, BorderLayout.CENTER);
		listPanel.add(listButtons, BorderLayout.EAST);

		bgPanel.add(listPanel, BorderLayout.CENTER);

		// Each token is matched exactly and case-sensitively against the checkbox labels; e.g.
		// "CutContour;Kiss;MyCut" ticks two boxes and puts "MyCut" in the custom list. A null or
		// empty string leaves everything unchecked.
		if (prefixString != null && prefixString.length() > 0) {
			String[] split = prefixString.split(";");
			for (String prefix : split) {
				boolean customPrefix = true;

				for (JCheckBox checkBox : prefixCheckBoxList) {
					if (prefix.compareTo(checkBox.getText()) == 0) {
						checkBox.setSelected(true);
						customPrefix = false;
						break;
					}
				}

				if (customPrefix) {
					listModel.addElement(prefix);
				}
			}
		}

		return (bgPanel);
	}

	/**
	 * Joins checked boxes in fixed order, then custom entries in list order, with ";" between;
	 * e.g. Kiss and Pen checked plus custom "MyCut" gives "Kiss;Pen;MyCut", and nothing selected
	 * gives "". The order may therefore differ from the string passed in.
	 */
	public String getPrefixString() {
		String result = "";

		boolean firstValue = true;
		for (JCheckBox checkBox : prefixCheckBoxList) {
			if (checkBox.isSelected()) {
				if (firstValue) {
					firstValue = false;
				} else {
					result += ";";
				}

				result += checkBox.getText();
			}
		}

		for (int i = 0; i < listModel.getSize(); i++) {
			String prefix = (String) listModel.getElementAt(i);

			if (firstValue) {
				firstValue = false;
			} else {
				result += ";";
			}

			result += prefix;
		}

		return (result);
	}

	public boolean okPressed() {
		return (okPressed);
	}

	@Override
	public void accept() {
		okPressed = true;
		dispose();
	}

	@Override
	public void cancel() {
		dispose();
	}

	@Override
	public void help() {
	}

	private String getString(String name) {
		return ResourceProvider.Factory.getInstance().getString(this.getClass(), name);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getSource().equals(addButton)) {

			// Returns null when the user cancels, which the next check treats like an empty entry
			// and ignores.
			String newPrefix = JOptionPane.showInputDialog(getDialog(), getString("cut_path_prefix_new_prefix"));

			if (newPrefix != null && newPrefix.length() > 0) {

				// check if the prefix is already in use, if so put up an error
				// message
				boolean found = false;

				// Duplicates are checked case-sensitively against both the custom list and every
				// fixed prefix, checked or not, so a fixed name cannot also appear as a custom
				// one.
				for (int i = 0; i < listModel.getSize(); i++) {
					String value = (String) listModel.getElementAt(i);
					if (value.compareTo(newPrefix) == 0) {
						found = true;
						break;
					}
				}

				for (String prefix : prefixList) {
					if (prefix.compareTo(newPrefix) == 0) {
						found = true;
						break;
					}
				}

				if (found) {
					new MessageDialog(addButton, getString("cut_path_prefix_used"), null, MessageDialog.WARNING_MESSAGE, true).showDialog(true);
					return;
				}

				// A semicolon would split the name into separate prefixes when the string is
				// parsed again.
				if (newPrefix.contains(";")) {
					new MessageDialog(addButton, getString("cut_path_prefix_invalid"), null, MessageDialog.WARNING_MESSAGE, true).showDialog(true);
					return;
				}

				listModel.addElement(newPrefix);
			}
		} else if (event.getSource().equals(deleteButton)) {

			int index = prefixEditor.getSelectedIndex();
			if (index >= 0) {
				listModel.remove(index);
			}
		} else {
			// Checkbox clicks and any other sources are passed to the base dialog's handling.
			super.actionPerformed(event);
		}
	}

}
