/*
 * A modal dialog for editing a media's print passes: reordering, adding, editing and deleting them
 * in a table, and choosing which pass carries the label. It works on its own list of the media's
 * passes. The table model and the combo both read that list, so each list change is followed by
 * updateUI on the table and by updateComboBox. Every button click goes through actionPerformed.
 * Only accept stamps the passes and hands the list to the media to save; cancel just disposes.
 */
package onyx.mediamanager.controls;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.printer.IMedia;
import onyx.printer.PassInfo;

@SuppressWarnings({"unused", "deprecation", "MagicConstant"})
@LanguageResourceKey("mediamanager/controls")
public class ConfigureLayersDialog extends BasicDialog implements BasicDialog.DialogListener
{
    private IMedia media;
    // The passes in print order. Table row i and combo item i both stand for element i, and accept
    // relies on this when it maps the combo index back to a pass.
    ArrayList<PassInfo> passInfoList;
    JTable orderTable;
    private JButton addButton;
    JButton editButton;
    JButton deleteButton;
    private JButton upButton;
    private JButton downButton;
    private JComboBox labelCombo;

    public ConfigureLayersDialog(Component parent, IMedia media)
    {
        super(parent, true);

        setTitle(getString("configure_layers"));
        setIconsOnButtons(false);
        setResizable(true);

        setAcceptVisible(true);
        setCancelVisible(true);
        setDefaultButton(0);
        // accept and cancel each call dispose themselves.
        setDisposeOnAction(false);

        setListener(this);

        this.media = media;
        // The list is copied, so add, delete and move change only this list until accept. The
        // PassInfo objects in it are still the media's own.
        passInfoList = new ArrayList<PassInfo>(media.getPassInfo());

        addButton = createButton(getString("add"));
        editButton = createButton(getString("edit"));
        // Edit and delete read getSelectedRow, so they stay disabled until a row is selected.
        editButton.setEnabled(false);
        deleteButton = createButton(getString("delete"));
        deleteButton.setEnabled(false);
        // The three bottom buttons all get the widest preferred width. For example, widths 50, 44
        // and 62 make all three 62 wide.
        Dimension dimension = addButton.getPreferredSize();
        dimension.width = Math.max(dimension.width, editButton.getPreferredSize().width);
        dimension.width = Math.max(dimension.width, deleteButton.getPreferredSize().width);
        setButtonSize(addButton, dimension);
        setButtonSize(editButton, dimension);
        setButtonSize(deleteButton, dimension);

        upButton = createButton(getString("up"));
        downButton = createButton(getString("down"));
        dimension = upButton.getPreferredSize();
        dimension.width = Math.max(dimension.width, downButton.getPreferredSize().width);
        setButtonSize(upButton, dimension);
        setButtonSize(downButton, dimension);

        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        panel.setLayout(new StackedBorderLayout());

        JLabel inkLabel = new JLabel(media.getInkConfig().getName());
        inkLabel.setAlignmentX(0.0F);

        JLabel orderLabel = new JLabel(getString("print_order_colon"));
        orderLabel.setAlignmentX(0.0F);

        JPanel orderPanel = new JPanel();
        orderPanel.setLayout(new StackedBorderLayout());
        orderPanel.setAlignmentX(0.0F);

        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new StackedBorderLayout());

        orderTable = new JTable();
        orderTable.setFocusable(false);
        orderTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        orderTable.setModel(new OrderTableModel());
        orderTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent listSelectionEvent)
            {
                // Intermediate events during a drag are skipped, and the buttons are updated once
                // the selection settles.
                if (listSelectionEvent.getValueIsAdjusting())
                {
                    return;
                }

                ListSelectionModel listSelectionModel =
                        (ListSelectionModel) listSelectionEvent.getSource();
                if (listSelectionModel.isSelectionEmpty())
                {
                    editButton.setEnabled(false);
                    deleteButton.setEnabled(false);
                }
                else
                {
                    editButton.setEnabled(true);
                    deleteButton.setEnabled(true);
                }
            }
        });
        orderTable.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent mouseEvent)
            {
                if (mouseEvent.getClickCount() == 2)
                {
                    // A double click reuses the edit button's action instead of duplicating it.
                    editButton.doClick();
                }
            }
        });

        JScrollPane scrollPane = new JScrollPane(orderTable);
        scrollPane.setPreferredSize(new Dimension(240, 180));
        centerPanel.add(scrollPane, "Center");

        JPanel buttonPanel = new JPanel();
        // Axis 0 is BoxLayout.X_AXIS. The glue on both ends centres the buttons.
        buttonPanel.setLayout(new BoxLayout(buttonPanel, 0));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(addButton);
        buttonPanel.add(Box.createHorizontalStrut(15));
        buttonPanel.add(editButton);
        buttonPanel.add(Box.createHorizontalStrut(15));
        buttonPanel.add(deleteButton);
        buttonPanel.add(Box.createHorizontalGlue());
        centerPanel.add(buttonPanel, "South");

        JPanel sidePanel = new JPanel();
        // Axis 1 is BoxLayout.Y_AXIS, so up and down stack vertically and are centred by the glue.
        sidePanel.setLayout(new BoxLayout(sidePanel, 1));
        sidePanel.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 0));
        sidePanel.add(Box.createVerticalGlue());
        sidePanel.add(upButton);
        sidePanel.add(Box.createVerticalStrut(10));
        sidePanel.add(downButton);
        sidePanel.add(Box.createVerticalGlue());

        orderPanel.add(centerPanel, "Center");
        orderPanel.add(sidePanel, "East");

        JLabel labelLabel = new JLabel(getString("print_label_layer"));
        labelLabel.setAlignmentX(0.0F);

        labelCombo = new JComboBox();
        // A media with no passes gets one default pass, so the table and the label combo are never
        // empty. updateComboBox below rebuilds the combo from the list, including this pass.
        if (passInfoList.size() == 0)
        {
            PassInfo passInfo = new PassInfo("", 0, getString("default_layer_id"));
            passInfoList.add(passInfo);
            labelCombo.addItem(new PassInfoComboItem(passInfo));
        }
        labelCombo.setAlignmentX(0.0F);
        updateComboBox();

        panel.add(inkLabel, "North");
        panel.add(Box.createVerticalStrut(10), "North");
        panel.add(orderLabel, "North");
        panel.add(orderPanel);
        panel.add(Box.createVerticalStrut(15), "South");
        panel.add(labelLabel, "South");
        panel.add(labelCombo, "South");
        setView(panel);
    }

    // Rebuilds the combo from passInfoList in list order. It selects the last pass whose hasMarks
    // is true, or the first item when none has marks. For passes A, B (marks) and C (marks), C is
    // selected. An empty list leaves the selection at -1.
    private void updateComboBox()
    {
        labelCombo.removeAllItems();
        Iterator iterator = passInfoList.iterator();
        while (iterator.hasNext())
        {
            PassInfo passInfo = (PassInfo) iterator.next();
            labelCombo.addItem(new PassInfoComboItem(passInfo));
            if (passInfo.hasMarks())
            {
                labelCombo.setSelectedIndex(labelCombo.getItemCount() - 1);
            }
        }

        if (labelCombo.getSelectedIndex() < 0 && labelCombo.getItemCount() > 0)
        {
            labelCombo.setSelectedIndex(0);
        }
    }

    @SuppressWarnings({"rawtypes", "UnnecessaryUnicodeEscape"})
    final String getString(String key)
    {
        // Strings are looked up by the runtime class rather than by ConfigureLayersDialog.class.
        return ResourceProvider.Factory.getInstance().getString(getClass(), key);
    }

    private JButton createButton(String text)
    {
        JButton button = new JButton(text);
        button.addActionListener(this);
        return button;
    }

    // All four sizes are set because BoxLayout honours minimum and maximum sizes, and would
    // otherwise stretch or shrink the buttons.
    private void setButtonSize(JButton button, Dimension dimension)
    {
        button.setPreferredSize(dimension);
        button.setSize(dimension);
        button.setMaximumSize(dimension);
        button.setMinimumSize(dimension);
    }

    // Dispatches on the source button. Any other source goes to BasicDialog's own handling.
    public void actionPerformed(ActionEvent actionEvent)
    {
        if (actionEvent.getSource() == addButton)
        {
            // A null pass asks the edit dialog for a new one. Only when okPressed is true is it
            // appended, selected and added to the combo.
            EditLayerDialog editLayerDialog = new EditLayerDialog(getDialog(), null, passInfoList, media);
            if (editLayerDialog.okPressed())
            {
                PassInfo passInfo = editLayerDialog.getPassInfo();
                passInfoList.add(passInfo);
                // OrderTableModel fires no change events, so updateUI is what makes the table
                // re-read the rows.
                orderTable.updateUI();
                int selection = passInfoList.size() - 1;
                // The new pass is last. With 3 passes before the add, row 3 is selected.
                orderTable.getSelectionModel().setSelectionInterval(selection, selection);
                editButton.setEnabled(true);
                deleteButton.setEnabled(true);
                updateComboBox();
            }
        }
        else if (actionEvent.getSource() == editButton)
        {
            int selection = orderTable.getSelectedRow();
            PassInfo passInfo = passInfoList.get(selection);
            // The edit dialog gets the selected PassInfo object itself.
            new EditLayerDialog(getDialog(), passInfo, passInfoList, media);
        }
        else if (actionEvent.getSource() == deleteButton)
        {
            // After the removal the selection model keeps the old index. Deleting the last of 3
            // rows leaves index 2 with a row count of 2, so the selection is cleared and both
            // buttons are disabled. Deleting row 0 of 3 leaves row 0 selected, which is now the
            // former second pass.
            int selection = orderTable.getSelectedRow();
            passInfoList.remove(selection);
            orderTable.updateUI();
            updateComboBox();
            selection = orderTable.getSelectionModel().getMinSelectionIndex();
            selection = orderTable.getSelectedRow();
            int rowCount = orderTable.getRowCount();
            if (selection >= rowCount)
            {
                orderTable.clearSelection();
                selection = -1;
            }
            editButton.setEnabled(selection >= 0 && rowCount > 0);
            deleteButton.setEnabled(selection >= 0 && rowCount > 0);
        }
        else if (actionEvent.getSource() == upButton)
        {
            int selection = orderTable.getSelectedRow();
            // The first row cannot move up. From row 2 the pass moves to index 1, and the
            // selection follows it.
            if (selection > 0)
            {
                PassInfo passInfo = passInfoList.get(selection);
                passInfoList.remove(selection);
                passInfoList.add(selection - 1, passInfo);
                orderTable.updateUI();
                orderTable.getSelectionModel().setSelectionInterval(selection - 1, selection - 1);
                updateComboBox();
            }
        }
        else if (actionEvent.getSource() == downButton)
        {
            int selection = orderTable.getSelectedRow();
            // Only rows above the last can move down, and only when a row is selected.
            if (selection >= 0 && selection < passInfoList.size() - 1)
            {
                PassInfo passInfo = passInfoList.get(selection);
                passInfoList.remove(selection);
                passInfoList.add(selection + 1, passInfo);
                orderTable.updateUI();
                orderTable.getSelectionModel().setSelectionInterval(selection + 1, selection + 1);
                updateComboBox();
            }
        }
        else
        {
            super.actionPerformed(actionEvent);
        }
    }

    // Every pass gets bit 0x8000000 set and a name built from its position: Pass0, Pass1, and so
    // on. Then the pass chosen in the combo has that bit cleared. With 3 passes and the label at
    // index 1, only the second pass ends without the bit.
    public void accept()
    {
        for (Iterator iterator = passInfoList.iterator(); iterator.hasNext(); )
        {
            PassInfo passInfo = (PassInfo) iterator.next();
            passInfo.setValue(passInfo.getValue() | 0x8000000);
            int index = passInfoList.indexOf(passInfo);
            passInfo.setName("Pass" + index);
        }

        int selection = labelCombo.getSelectedIndex();
        if (selection >= 0)
        {
            // The combo index equals the list index because updateComboBox rebuilds the combo in
            // list order after each list change.
            PassInfo passInfo = passInfoList.get(selection);
            passInfo.setValue(passInfo.getValue() & ~0x8000000);
        }

        // The media receives this list object itself, and save is called before the dialog closes.
        media.setPassInfo(passInfoList);
        media.save();
        dispose();
    }

    public void cancel()
    {
        dispose();
    }

    // Help has no action in this dialog.
    public void help()
    {
    }

    // Reads passInfoList live, with 2 columns: a 1-based order number and the pass ID. It never
    // fires change events, so callers refresh the table with updateUI.
    class OrderTableModel extends AbstractTableModel
    {

        public int getRowCount()
        {
            return passInfoList.size();
        }

        public int getColumnCount()
        {
            return colNames.length;
        }

        public String getColumnName(int i)
        {
            return colNames[i];
        }

        public Object getValueAt(int i, int j)
        {
            if (j == 0)
            {
                // Row index i is shown as i + 1, so the first pass reads "1".
                return (new Integer(i + 1)).toString();
            }
            if (j == 1)
            {
                PassInfo passInfo = passInfoList.get(i);
                return passInfo.getID();
            }
            else
            {
                return null;
            }
        }

        public boolean isCellEditable(int i, int j)
        {
            return false;
        }

        /**
         * The column titles are fetched once, when the model is built.
         */
        private String colNames[];

        public OrderTableModel()
        {
            colNames = new String[]{
                    getString("order"), getString("layer")
            };
        }
    }

    // Wraps a pass so that the combo shows its ID through toString while getPassInfo still gives
    // the object.
    class PassInfoComboItem
    {

        public PassInfo getPassInfo()
        {
            return passInfo;
        }

        public String toString()
        {
            return passInfo.getID();
        }

        private PassInfo passInfo;

        public PassInfoComboItem(PassInfo passInfo)
        {
            this.passInfo = passInfo;
        }
    }

}
