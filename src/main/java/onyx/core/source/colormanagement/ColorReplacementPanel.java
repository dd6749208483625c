package onyx.core.source.colormanagement;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Box;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import onyx.core.page.messages.ColorPickedMessage;
import onyx.core.printer.PrinterSettings;
import onyx.core.source.colorreplacement.ReplacementPicker;
import onyx.core.source.colorreplacement.ReplacementPicker.IReplacementPickerUser;
import onyx.framework.color.spotcolor.ColorReplace;
import onyx.framework.color.spotcolor.SpotColor;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.ImageUtil;

/**
 * Tool to set up color replacement, mapping one source color
 * to a replacement spot color.
 */
@LanguageResourceKey("core/sourcetool/colormanagment")
public class ColorReplacementPanel extends JPanel implements ActionListener, IReplacementPickerUser, ISubscriber {

    /** Handles notification of events. */
    IColorReplacementPanelUser user;

    /** The color replacements shown in the table. */
    Vector<ColorReplacement> replacements;

    /** Handles color picking. */
    ReplacementPicker replacementColorPicker;

    /** Indicates whether in pick mode. */
    AtomicBoolean picking = new AtomicBoolean(false);

    /** add button */
    private JButton addBtn;
    /**  delete button */
    private JButton deleteBtn;
    /**  edit button */
    private JButton editBtn;

    /** table */
    JTable table;

    /** renderer */
    ColorReplacementToolCellRenderer rendererComponent = null;
    /** tooltip */
    LabelToolTip tooltip;

    /** Indicates that the pixel has not yet been set. */
    protected final String notSetString = getString("not_set");

    /** Text area in panel telling user to select pixel. */
    private JTextArea instructionArea;

    /** Text displayed in panel telling user to select pixel. */
    protected final String instructions = getString("select_pixel");

    public ColorReplacementPanel(IColorReplacementPanelUser userIn) {
        setAlignmentX(LEFT_ALIGNMENT);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setOpaque(false);

        user = userIn;

        if (user == null) {
            user = new IColorReplacementPanelUser() {
                public PrinterSettings getPrinterSettings() {
                    return null;
                }
                public boolean isSourceStateInterpreted() {
                    return false;
                }
                public ColorSpace getSourceColorSpace() {
                    return null;
                }
                public CCXData getSourceProfileData() {
                    return null;
                }
                public void setSourceReplacementData(Vector<ColorReplacement> replacementsIn, boolean oneSet) {}
                public void setSourcePicking(boolean newPicking) {}
            };
        }

        replacements = new Vector<ColorReplacement>();

        // Control bar
        JPanel optionsPanel = new JPanel();
        optionsPanel.setOpaque(false);
        optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.X_AXIS));
        optionsPanel.setAlignmentX(LEFT_ALIGNMENT);
        addBtn = ToolPanelUI.getButtonIcon(getIcon("images/add.png"),
                                           getIcon("images/add_pressed.png"));
        addBtn.addActionListener(this);
        deleteBtn = ToolPanelUI.getButtonIcon(getIcon("images/delete.png"),
                                              getIcon("images/delete_pressed.png"));
        deleteBtn.addActionListener(this);
        editBtn = ToolPanelUI.getButton(getString("edit"), null);
        editBtn.addActionListener(this);

        optionsPanel.add(addBtn);
        optionsPanel.add(deleteBtn);
        optionsPanel.add(Box.createHorizontalStrut(10));
        optionsPanel.add(editBtn);
        add(optionsPanel);

        initializeTable();

        instructionArea = ToolPanelUI.getTextArea(2, 0, 100);
        instructionArea.setFocusable(false);
        instructionArea.setEditable(false);
        instructionArea.setFont(new JLabel().getFont());
        Font f = instructionArea.getFont();
        instructionArea.setFont(f.deriveFont(f.getStyle() | Font.BOLD, f.getSize()));
        add(instructionArea);
        // Controls start disabled until the table selection first changes.
        enableControls(false);
        // The panel listens for app-wide color picks. receiveMessage acts on them only while
        // picking is on.
        Messenger.subscribe(this, ColorPickedMessage.MESSAGE_COLOR_PICKED);
    }

    public void initializeTable() {
        ToolTipManager tm = ToolTipManager.sharedInstance();
        // Short delay before tooltips appear.
        tm.setInitialDelay(50);

        table = new JTable(new ColorReplacementTableModel()) {
            public String getToolTipText(MouseEvent event) {
                Point p = event.getPoint();
                int hitIndexRow = rowAtPoint (p);
                int hitIndexCol = columnAtPoint(p);
                if(!replacements.isEmpty()) {
                    // If the pointer is below the last row, rowAtPoint gives -1, and get(-1) on a
                    // non-empty Vector throws. This lookup assumes the hit falls inside a row.
                    ColorReplacement replacement = replacements.get(hitIndexRow);
                    if(replacement == null) {
                        return null;
                    }

                    // determine how wide the renderer wants the cell to be
                    // we'll need this to see if we want to display a tooltip or not
                    rendererComponent = 
                            (ColorReplacementToolCellRenderer)table.getCellRenderer(hitIndexRow, hitIndexCol). 
                            getTableCellRendererComponent(table, null, false, false, hitIndexRow, hitIndexCol);
                    int prefWidth = rendererComponent.getPreferredSize().width;
                    // if the render wants to be wider than the current cell, then get the value of this cell to the tooltip
                    if(prefWidth <= (table.getTableHeader().getColumnModel().getColumn(hitIndexCol)).getWidth()) {
                        return null;
                    } else {

                        if (hitIndexCol == 0) {
                            // Source pixel.
                            float[] rgbfloat = replacement.getPixel();
                            if(rgbfloat == null) {
                                return notSetString;
                            } else {
                            	float[] rgbfloat100 = new float[rgbfloat.length];
                            	ColorSpace palette = replacement.getColorSpace();
                            	for (int i=0;i<rgbfloat.length;i++) {
                            		// Stored pixel components are fractions in 0..1
                            		// (receiveMessage divides each picked 0..255 value by 255), so
                            		// this spreads them over the color space's component range
                            		// before handing them to it; for example, a stored 0.5 becomes
                            		// 127.5 in a 0..255 space and stays 0.5 in a 0..1 space. The
                            		// panel renderer does the same scaling, so the tooltip swatch
                            		// matches the cell.
                            		rgbfloat100[i] = palette.getMinValue(i) + rgbfloat[i]*(palette.getMaxValue(i) - palette.getMinValue(i));
                            	}
                            	float[] rgb = palette.toRGB(rgbfloat100);
                                tooltip.setColor(new Color(rgb[0], rgb[1], rgb[2]));
                                return replacement.getPixelDescriptionPercent();
                            }
                        } else if (hitIndexCol == 1) {
                            // Spot color.
                            SpotColor spotColor = replacement.getReplacementColor();
                            if (spotColor == null) {
                                return notSetString;
                            } else {
                                tooltip.setColor(spotColor.getColor());
                                return spotColor.getName();
                            }
                        } else {
                            return super.getToolTipText(event);
                        }
                    }
            		
                } else {
                    return null;
                }
            }
            @Override
            public Point getToolTipLocation(MouseEvent event) {
                int columnIndex = columnAtPoint(event.getPoint());
                int rowIndex = rowAtPoint(event.getPoint());
                Rectangle cellRect = getCellRect(rowIndex, columnIndex, false);
                // The tooltip is placed at the cell's top-left corner, so it overlays the clipped
                // cell with its full contents.
                return new Point(cellRect.x, cellRect.y);

            }

            public JToolTip createToolTip() {
                // No renderer has been measured before the first getToolTipText call, so there is
                // nothing yet to size the tooltip from.
                if (rendererComponent == null) {
                    return null;
                }
                Dimension d = rendererComponent.getPreferredSize();
                // Give the tooltip a gap so the text fits.
                d.width = d.width + 4;
                tooltip.setPreferredSize(d);
                tooltip.setSize(d);
                tooltip.setMaximumSize(d);
                tooltip.setMinimumSize(d);
                return tooltip;
            }
        };
        int fontSize = 0;
        String not_default = OnyxApp.getProperty("use_default_font_size");
        // A custom font size is used only when "use_default_font_size" is present and false. A
        // non-numeric "font_size" value would throw from parseInt.
        if ((not_default != null) && (!Boolean.valueOf(not_default))) {
            String font_sz = OnyxApp.getProperty("font_size");
            if (font_sz != null) {
                fontSize = Integer.parseInt(font_sz);
            }
        }

        // Rows grow only for font sizes above 12. For example, a size of 14 gives 18 px rows, and
        // smaller values keep the default height.
        if (fontSize > 12) {
            table.setRowHeight(fontSize + 4);
        }
        // A non-null tooltip text registers the table with ToolTipManager. Without it,
        // getToolTipText would never be called.
        table.setToolTipText(" ");

        Font f = table.getFont();
        table.setFont(new Font(f.getName(),f.getStyle(),6));

        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setVisible(true);
        // Do not allow user to reorder columns.
        table.getTableHeader().setReorderingAllowed(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setDragEnabled(false);
        table.setAlignmentX(LEFT_ALIGNMENT);
        TableColumnModel columnModel = table.getColumnModel();
        columnModel.getColumn(ColorReplacementTableModel.SRC_PIXEL_COL).setCellRenderer(new PixelLabelRenderer());
        columnModel.getColumn(ColorReplacementTableModel.REPLACEMENT_COL).setCellRenderer(new SpotSelectionRenderer());

        Dimension d = new Dimension(100, 150);
        columnModel.getColumn(ColorReplacementTableModel.SRC_PIXEL_COL).setPreferredWidth((int) (0.5 * d.width));
        columnModel.getColumn(ColorReplacementTableModel.REPLACEMENT_COL).setPreferredWidth((int) (0.5 * d.width));

        JScrollPane pane = new JScrollPane(table);
        pane.setAlignmentX(LEFT_ALIGNMENT);
        pane.setPreferredSize(d);
        add(pane);

        pane.getViewport().addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                // While picking, clicks in the viewport are ignored so that the row being filled
                // stays selected.
                if (picking.get()) {
                    return;
                }
                // Clear selection if user clicks in blank part of
                // scroll pane.
                int row = table.getSelectedRow();
                if ((row >=0) && (row < table.getRowCount())) {
                    table.removeRowSelectionInterval(row,row);
                }
            }
        });
        pane.getViewport().setBackground(Color.LIGHT_GRAY);

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                // Controls update only once the selection has settled, not on every intermediate
                // drag event.
                if (e.getValueIsAdjusting()) return;

                enableControls(true);
            }
        });

        table.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    doEdit();
                }
            }
        });

        tooltip = new LabelToolTip();
    }

    public void setReplacements(Collection<ColorReplacement> replacementsIn) {
        // The list is cleared in place, never replaced, because the table model and the renderers
        // read this same field. For a null argument, the list is just left empty with no refresh.
        replacements.clear();
        if (replacementsIn != null) {
            if (!replacementsIn.isEmpty()) {
                replacements.addAll(replacementsIn);
            } else {
                table.clearSelection();
                refreshTable();
            }
        }
    }

    public Collection<ColorReplacement> getReplacements() {
        // This returns a copy, so callers cannot change the table's backing list.
        return new Vector<ColorReplacement>(replacements);
    }

    public void enableControls(boolean value) {
        boolean enableToolControls = value;

        // Picking overrides the caller's request, so every control stays disabled until picking
        // ends.
        if (picking.get()) {
            enableToolControls = false;
        }

        table.setEnabled(enableToolControls);
        addBtn.setEnabled(enableToolControls);;

        // Disable delete and edit if nothing in table is selected.
        enableToolControls = enableToolControls && (table.getSelectedRow() != -1);
        deleteBtn.setEnabled(enableToolControls);
        editBtn.setEnabled(enableToolControls);
    }

    public void setPicking(boolean isPicking) {
        picking.set(isPicking);
        // The user is notified before the controls are re-enabled, so the source side knows the
        // picking state first.
        user.setSourcePicking(isPicking);
        if (isPicking) {
            instructionArea.setText(instructions);
        } else {
            instructionArea.setText("");
        }
        enableControls(true);

        if (!isPicking) {
            if (replacements == null) {
                return;
            }
            // Clear any entries left blank.
            Vector<ColorReplacement> replacementsCopy = new Vector<ColorReplacement>(replacements);
            for (int i=0;i<replacementsCopy.size();i++) {
                ColorReplacement replacement = replacementsCopy.get(i);
                // Rows with no pixel are removed once picking ends. This includes a row added by
                // doAdd when the pick was abandoned.
                if ((replacement == null) || (replacement.getPixel() == null)) {
                    deleteReplacement(replacement);
                }
            }
        }
    }

    public void refreshTable() {
        table.updateUI();
    }

    public void updateReplacements(boolean completed) {
        user.setSourceReplacementData(replacements, completed);
    }

    public PrinterSettings getPrinterSettings() {
        return user.getPrinterSettings();
    }

    public CCXData getProfileInfo() {
        return user.getSourceProfileData();
    }


    /**
     * Returns true if pixel maps to a color replacement.
     * @param pixel The pixel.
     * @return Indicates if pixel will have its color replaced.
     */
    public boolean isPixelReplaced(float []pixel) {
        if (pixel == null) {
            return false;
        }
        boolean found = false;
        for (ColorReplacement replacement : replacements) {
            // The loop stops at the first exact match. "found" is set to true and then reset to
            // false as soon as a component differs, so it leaves the inner loop true only on a
            // full match.
            if (found) {
                break;
            }
            float []p = replacement.getPixel();
            // Pixels with a different number of components never match. This also covers a source
            // whose color space has a different channel count.
            if ((p != null) && (pixel.length  == p.length)) {
                found = true;
                // Compare pixel.
                for (int n=0;n<pixel.length;n++) {
                    if (pixel[n] != p[n]) {
                        found = false;
                        break;
                    }
                }
            }
        }
        return found;
    }

    /**
     * Handles actions from buttons.
     * @param e The event.
     */
    public void actionPerformed(ActionEvent e) {

        if (e.getSource().equals(addBtn)) {
            doAdd();
        } else if (e.getSource().equals(deleteBtn)) {
            doDelete();
        } else if (e.getSource().equals(editBtn)) {
            doEdit();
        }
    }

    // For ISubscriber(callback)
    /**
     * Called to notify that message is available.
     * @param publisher Posts message.
     * @param message The message.
     */
    public void receiveMessage(Object publisher, Message message) {
        if (message instanceof ColorPickedMessage) {

            // Color picks from elsewhere in the app are ignored unless this panel started the
            // pick.
            if (!picking.get()) {
                // Not currently picking colors for color replacement maps.
                return;
            }

            // Set current replacement pixel.
            final ColorReplacement selectedReplacement = getSelectedReplacement();
            if ( selectedReplacement == null) {
                // Color picked but no current replacement.
                return;
            }

            int []rgb = ((ColorPickedMessage) message).getColor();

            // Never allow the same pixel to be picked more than once.
            float []pixel = new float[rgb.length];
            for (int i=0;i<rgb.length;i++) {
                // Each picked channel is stored as a fraction of 255; for example, 128 becomes
                // about 0.502. isPixelReplaced compares these floats exactly, so the same integer
                // channels always give equal stored values, and a duplicate is detected only when
                // every channel matches.
                pixel[i]=(float)rgb[i]/255f;
            }

            // The duplicate check runs before the pixel is stored on the selected replacement. A
            // new row's pixel is still null, and isPixelReplaced skips null pixels, so the row
            // never matches itself.
            boolean found = isPixelReplaced(pixel);
            if (found) {
                Runnable runner = new Runnable () {
                    public void run() {
                        new MessageDialog(getString("duplicate"), "", MessageDialog.WARNING_MESSAGE).showDialog(true);
                    }
                };
                // The dialog is queued on the event thread, so it appears after this handler has
                // finished updating the table.
                SwingUtilities.invokeLater(runner);
                // Reject this one.
                replacements.remove(selectedReplacement);
                updateReplacements(false);
                refreshTable();

                int rowCount = table.getRowCount();
                if (rowCount > 0) {
                    // All selection is cleared so that no row stays selected once picking ends.
                    // With no rows, the interval call is skipped because 0..-1 is not a valid
                    // range.
                    table.removeRowSelectionInterval(0, rowCount -1);
                }
                this.validate();
                // This comes last because setPicking(false) also deletes any remaining entries
                // whose pixel is still null.
                setPicking(false);
            } else {
                selectedReplacement.setPixel(pixel);
                refreshTable();
                this.validate();

                // If replacement color has been picked then notify.
                if (selectedReplacement.getReplacementColor() != null) {
                    updateReplacements(true);
                }

                setPicking(false);
                // If interpreted mode, show dialog to select replacement.
                if (user.isSourceStateInterpreted()) {
                    showDialog(selectedReplacement, true);
                }
            }
        }
    }

    final String getString(String resourceKey) {
        return Factory.getInstance().getString(this.getClass(), resourceKey);
    }

    /**
     * Returns image icon.
     * @param file The file.
     * @return The icon.
     */
    private ImageIcon getIcon(String file) {
        return ImageUtil.createImageIcon(this.getClass(), file);
    }

    private void doAdd() {
        // Add, delete and edit are all refused while a pick is in progress, so only one operation
        // changes the list at a time.
        if (picking.get()) {
            // Another operation is in progress.
            return;
        }
        Runnable runner = new Runnable () {
            public void run() {
                // Picking is switched on before the row exists. If no color space is available,
                // picking is switched off again and no row is added.
                setPicking(true);

                // Create and add row.
                ColorSpace cs = user.getSourceColorSpace();
                if (cs == null) {
                    setPicking(false);
                    return;
                }
                ColorReplace colorReplace = new ColorReplace(cs,
                                       null,
                                       null);
                ColorReplacement replacement = new ColorReplacement(colorReplace);
                if (replacements == null) {
                    replacements = new Vector<ColorReplacement>();
                }
                replacements.add(replacement);
                refreshTable();
                // The new row is appended last and selected, so getSelectedReplacement finds it
                // when the picked color arrives.
                int row = table.getRowCount() - 1;
                table.setRowSelectionInterval(row, row);
            }
        };
        SwingUtilities.invokeLater(runner);
    }

    private void doDelete() {
        if (picking.get()) {
            // Another operation is in progress.
            return;
        }
        Runnable runner = new Runnable () {
            public void run() {
                ColorReplacement replacement = getSelectedReplacement();
                deleteReplacement(replacement);
            }
        };
        SwingUtilities.invokeLater(runner);
    }

    final void doEdit() {
        if (picking.get()) {
            // Another operation is in progress.
            return;
        }
        Runnable runner = new Runnable () {
            public void run() {
                ColorReplacement replacement = getSelectedReplacement();
                if (replacement == null) {
                    return;
                }
                showDialog(replacement, false);
            }
        };
        SwingUtilities.invokeLater(runner);
    }

    final ColorReplacement getSelectedReplacement() {
        int row = table.getSelectedRow();
        // The bounds check covers a stale selection left after the list shrank, and returns null
        // instead of throwing.
        if ((row < 0) || (row >= replacements.size())) {
            return null;
        }
        return replacements.get(row);
    }

    final void deleteReplacement(ColorReplacement replacement) {
        if (replacement == null) {
            return;
        }
        // Remove this map from the list.
        int index = replacements.indexOf(replacement);
        // Deleting only counts as completed if both the pixel
        // and the replacement color were set.
        boolean completed = (replacement.getPixel() != null) &&
                            (replacement.getReplacementColor() != null);
        // The selection is cleared before removal. If the selection index ran past the end of the
        // shrunken list, getSelectedRow would become invalid.
        table.removeRowSelectionInterval(index, index);
        replacements.removeElement(replacement);
        // Select the replacement now at the same position,
        // or the last one.
        if (index >= replacements.size()) {
            index = replacements.size() - 1;
        }
        if (index >= 0) {
            table.addRowSelectionInterval(index, index);
        }
        refreshTable();

        updateReplacements(completed);

    }

    /**
     * Shows dialog that allows user to pick the color that replaces
     * the picked one.
     * @param replacement Description of mapping to do.
     * @param adding True if a new replacement is being added.
     */
    final void showDialog(final ColorReplacement replacement, final boolean adding) {
        Runnable runner = new Runnable () {
            public void run() {
                if (replacementColorPicker == null) {
                    replacementColorPicker = new ReplacementPicker(OnyxApp.getOwningFrame(), ColorReplacementPanel.this);
                }
                // Show dialog.
                replacementColorPicker.pickReplacement(replacement, user.getSourceColorSpace(), adding);
                // Get current selection.
                int row = table.getSelectedRow();
                ColorReplacement repl = replacements.get(row);
                // A replacement left without a spot color after the dialog is removed, so no row
                // stays with only a pixel.
                if (repl.getReplacementColor() == null) {
                    // Don't allow null replacement color.
                    replacements.remove(repl);
                    refreshTable();
                }
            }
        };
        SwingUtilities.invokeLater(runner);
    }

    /**
     * Handles data for selection of color replacements.
     */
    class ColorReplacementTableModel extends DefaultTableModel {

        /** source pixel column */
        private static final int SRC_PIXEL_COL = 0;
        /** replacement color column */
        private static final int REPLACEMENT_COL = 1;
        /** number of columns */
        private static final int NUM_COLS = 2;

        /**
         * Constructs model.
         */
        ColorReplacementTableModel() {
            super();
        }

        /**
         * Gets the number of rows.
         * @return The number of rows.
         */
        public int getRowCount() {
            // Row count is read live from the shared list, so changes appear only after
            // refreshTable.
            return (replacements == null) ? 0 : replacements.size();
        }

        /**
         * Gets the number of columns.
         * @return The number of columns.
         */
        public int getColumnCount() {
            return NUM_COLS;
        }

        /**
         * Gets the column name.
         * @param column
         */
        public String getColumnName(int column) {
            if (column == SRC_PIXEL_COL) {
                // Column showing color that will be
                // replaced.
                return getString("original_replacement");
            }
            if (column == REPLACEMENT_COL) {
                return getString("replacement");
            }
            return null;
        }

        /**
         * Indicates if row, column is editable.
         * @param row The row index.
         * @param column The column index.
         * @return Indicates if a cell is editable.
         */
        public boolean isCellEditable(int row, int column) {
            // Cells are never edited in place. Changes go through the add, edit and delete actions
            // instead.
            return false;
        }

        public void setValueAt(Object value,
                               int row,
                               int column) {
            // The value is ignored. Data lives in the replacement objects, so this only repaints.
            refreshTable();
        }

        /**
         * Get value at row, column.
         * @param row The row index.
         * @param column The column index.
         * @return The displayed object.
         */
        public Object getValueAt(int row, int column) {
            // Each row hands its whole ColorReplacement to both columns. The renderers read the
            // entry by row index.
            return (replacements == null) ? null : replacements.get(row);
        }

    } // ColorReplacementTableModel

    /**
     * Base renderer for common features.
     */
    abstract class ColorReplacementToolCellRenderer extends JPanel implements TableCellRenderer {

        /** JPanel to show pixel color */
        protected JPanel colorPanel;
        /** The label */
        public JLabel label;

        /** Distance pixels from between color panels and replacement description. */
        protected static final int SEPARATION = 2;

        ColorReplacementToolCellRenderer() {
            super();
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            add(Box.createHorizontalStrut(1));
            colorPanel = new JPanel();

            // Make the panels square, same as font size of row.
            int size = table.getRowHeight() - 4;
            Dimension d = new Dimension(size, size);
            colorPanel.setPreferredSize(d);
            colorPanel.setMinimumSize(d);
            colorPanel.setMaximumSize(d);
            colorPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            add(colorPanel);
            add(Box.createHorizontalStrut(SEPARATION));
            label = new JLabel("");
            add(label);
        }

    } // ColorReplacementToolCellRenderer


    /**
     * Tooltip showing a color swatch next to a label.
     */
    class LabelToolTip extends JToolTip {

        /** The label */
        private JLabel label;
        /**
         * Color swatch.
         */
        private JPanel colorPanel;

        public LabelToolTip() {
            super();
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            // remove border of JToolTip
            setBorder(null);
            colorPanel = new JPanel();

            // Make the panels square, same as font size of row.
            int size = table.getRowHeight() - 4;
            Dimension d = new Dimension(size, size);
            colorPanel.setPreferredSize(d);
            colorPanel.setMinimumSize(d);
            colorPanel.setMaximumSize(d);
            colorPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            add(colorPanel);
            add(Box.createHorizontalStrut(ColorReplacementToolCellRenderer.SEPARATION));
            label = new JLabel("");
            add(label);
        }

        /**
         * Overrides JToolTip's one so the text goes
         * to the label.
         */
        public void setTipText(String tipText) {
            label.setText(tipText);
        }

        public void setColor(Color color) {
            colorPanel.setBackground(color);
        }

        /**
         * Sets the text.
         * @param text The label text.
         */
        protected void setText(String text) {
            label.setText(text);
        }

        /**
         * Paints the tooltip only when the label has text.
         */
        public void paint(Graphics g) {
            // An empty tooltip is not drawn, which avoids showing a bare swatch when there is no
            // text.
            String str = label.getText();
            if (str == null || str.length() == 0) {
                return;
            }
            super.paint(g);
        }
    } // LabelToolTip

    /**
     * Renders pixel in cell.
     */
    class PixelLabelRenderer extends ColorReplacementToolCellRenderer {
        PixelLabelRenderer() {
            super();
        }
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {
            ColorReplacement replacement = replacements.get(row);
            float []rgbfloat = replacement.getPixel();
            if (rgbfloat == null) {
                colorPanel.setVisible(false);
                label.setText(notSetString);
            } else {
                ColorSpace palette = replacement.getColorSpace();
	            float rgb[] = new float[rgbfloat.length];
	            for (int i=0;i<rgbfloat.length;i++) {
	            	// Pixels are kept as fractions of 255, so each component is scaled to the
	            	// color space's component range before conversion; for example, 0.2 becomes
	            	// 51.0 in a 0..255 space and stays 0.2 in a 0..1 space. The tooltip code
	            	// repeats this same step, and the two must stay alike or the tooltip swatch
	            	// and the cell swatch will differ.
	            	rgb[i] = palette.getMinValue(i) + rgbfloat[i]*(palette.getMaxValue(i) - palette.getMinValue(i));
	            }
	            float rgb1[] = palette.toRGB(rgb);
                colorPanel.setVisible(true);
                colorPanel.setBackground(new Color(rgb1[0], rgb1[1], rgb1[2]));
                label.setText(replacement.getPixelDescriptionPercent());
            }
            if (isSelected) {
                setBackground(table.getSelectionBackground());
                label.setForeground(table.getSelectionForeground());
            } else {
                setBackground(table.getBackground());
                label.setForeground(table.getForeground());
            }
            return this;
        }
    } // PixelLabelRenderer

    /**
     * Renderer responsible for rendering a selected spot color replacement in a cell.
     */

    class SpotSelectionRenderer extends  ColorReplacementToolCellRenderer {
        SpotSelectionRenderer() {
            super();
        }

        public  Component  getTableCellRendererComponent(JTable table, Object value, boolean isSelected, 
                                                         boolean hasFocus,
                                                         int row,
                                                         int column) {
            // The renderer is sized to the full cell, including the intercell gap, so the swatch
            // and label lay out across the whole width.
            Rectangle r = table.getCellRect(row, column, true);
            Dimension d = new Dimension(r.width, r.height);
            setSize(d);
            setMaximumSize(d);
            setMinimumSize(d);
            ColorReplacement replacement = replacements.get(row);
            SpotColor spotReplacementColor = replacement.getReplacementColor();
            // White is the default swatch color, so a previously rendered color does not carry
            // over when the spot color is not set.
            Color spotColor = Color.WHITE;
            if (spotReplacementColor == null) {
                colorPanel.setVisible(false);
                label.setText(notSetString);
            } else {
                // Color.
                colorPanel.setVisible(true);
                label.setText(spotReplacementColor.getName());
                spotColor = spotReplacementColor.getColor(); 
            }
            colorPanel.setBackground(spotColor);
            if (isSelected) {
                setBackground(table.getSelectionBackground());
                label.setForeground(table.getSelectionForeground());
            } else {
                setBackground(table.getBackground());
                label.setForeground(table.getForeground());
            }
            return this;
        }
    } // SpotSelectionRenderer

    public interface IColorReplacementPanelUser {
        public PrinterSettings getPrinterSettings();
        public boolean isSourceStateInterpreted();
        public ColorSpace getSourceColorSpace();
        /**
         * Gets color management profile data.
         * @return The data.
         */
        public CCXData getSourceProfileData();
        /**
         * Sets the current set of color replacements.
         * @param replacements List of replacements.
         * @param complete Specifies if replacements should be applied to output data.
         */
        public void setSourceReplacementData(Vector<ColorReplacement> replacements, boolean complete);
        /**
         * Sets whether the source is in picking mode.
         * @param picking Boolean picking flag.
         */
        public void setSourcePicking(boolean picking);
    }

}
