/*
 * Builds a Swing panel for the layout grid settings: whether the grid is shown, major spacing,
 * minor subdivisions, grid colour and snap-to-grid. The constructor first calls loadOptions to
 * read the settings from application properties into fields, then builds controls from those
 * fields and stacks them as rows. Ticking the show-grid box enables or greys out the other
 * controls. saveOptions copies control values back into the fields and writes only the properties
 * that changed. reloadSettings pushes the field values back into the controls. Colours are stored
 * as "r;g;b;a" strings.
 */
package onyx.preflight.admin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import onyx.core.placement.Grid;
import onyx.framework.controls.comboboxes.ColorSelectionComboBox;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.UnitConvert;

/**
 * The GridOptionsPanel allows the user to control the settings of the grid in the LayoutDisplay.
 */
@LanguageResourceKey("preflight/admin")
public class GridOptionsPanel extends JPanel implements ActionListener
{
    /**
     * Look-and-feel label colours read once at construction; enableGridOptions paints the labels
     * and colour combo with these, since the labels themselves are never disabled.
     */
    private Color enableTextColor = UIManager.getDefaults().getColor("Label.foreground");
    private Color disableTextColor = UIManager.getDefaults().getColor("Label.disabledForeground");

    // Settings
    private boolean showGrid;
    /**
     * Major spacing in whole millimetres, passed to the spacing edit through setmmValue.
     */
    private int majorGridSpacing;
    private int minorSubdivisions;
    private Color gridColor;
    private boolean snapToGrid;
    /**
     * Choices for the colour combo, taken from the display colour of each Grid.GridColor value in
     * enum order.
     */
    private Vector<Color> gridColors;
    
    // Display Elements
    private ColorSelectionComboBox pathColorCombo;
    private JCheckBox showGridCheckBox;
    private InchEdit majorSpacingInchEdit;
    private IntegerEdit subdivisionSpinner;
    private JCheckBox snapToGridCheckBox;

    private JLabel majorLabel;
    private JLabel minorLabel;
    /**
     * Used when the loaded colour is not one of the combo's choices.
     */
    private Color defaultColor = Color.LIGHT_GRAY;

    public GridOptionsPanel()
    {
        super();
        this.setAlignmentX(Component.LEFT_ALIGNMENT);

        // Must run before any control is created, because every control below takes its first
        // value from the fields this fills.
        this.loadOptions();


        showGridCheckBox = new JCheckBox(getString("show_grid"));
        showGridCheckBox.setSelected(showGrid);
        showGridCheckBox.setFocusable(false);
        showGridCheckBox.addActionListener(this);

        majorSpacingInchEdit = new InchEdit();
        // The range 0.25 to 50 inches is held in millimetres, which is the edit's stored unit
        // whatever it displays.
        majorSpacingInchEdit.setmmMinimum(UnitConvert.inches2mm(0.25));
        majorSpacingInchEdit.setmmMaximum(UnitConvert.inches2mm(50.0));
        majorSpacingInchEdit.setmmValue(majorGridSpacing);

        subdivisionSpinner = new IntegerEdit(minorSubdivisions, 1, 100, 1);

        gridColors = new Vector<Color>();
        for(Grid.GridColor gridColorOption : Grid.GridColor.values())
        {
            gridColors.add(gridColorOption.display);
        }
        pathColorCombo = new ColorSelectionComboBox(gridColors);
        pathColorCombo.setFocusable(false);
        Dimension d = pathColorCombo.getPreferredSize();
        pathColorCombo.setMaximumSize(d);
        pathColorCombo.setMinimumSize(d);
        // Vector.contains uses Color.equals, which compares red, green, blue and alpha, so a
        // stored colour differing only in alpha still falls back to light grey.
        if(!gridColors.contains(gridColor))
        {
            gridColor = defaultColor;
        }
        pathColorCombo.setSelectedItem(gridColor);

        snapToGridCheckBox = new JCheckBox(getString("snap_to_grid"));
        snapToGridCheckBox.setSelected(snapToGrid);
        snapToGridCheckBox.setFocusable(false);


        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        JPanel showGridRow = new JPanel();
        showGridRow.setOpaque(false);
        showGridRow.setLayout(new BoxLayout(showGridRow, BoxLayout.X_AXIS));
        showGridRow.add(showGridCheckBox);
        showGridRow.add(Box.createHorizontalGlue());
        this.add(showGridRow);

        majorLabel = new JLabel(getString("grid_spacing_major"));
        minorLabel = new JLabel(getString("grid_spacing_minor"));

        // Fix the sizes of the labels so they line up nicely
        Dimension labelSize = majorLabel.getPreferredSize();
        // Both labels get the wider of the two preferred widths, so the controls after them start
        // at the same x position.
        labelSize.width = Math.max(labelSize.width, minorLabel.getPreferredSize().width);

        majorLabel.setSize(labelSize);
        majorLabel.setMinimumSize(labelSize);
        majorLabel.setMaximumSize(labelSize);
        majorLabel.setPreferredSize(labelSize);

        minorLabel.setSize(labelSize);
        minorLabel.setMinimumSize(labelSize);
        minorLabel.setMaximumSize(labelSize);
        minorLabel.setPreferredSize(labelSize);

        Dimension controlSize = majorSpacingInchEdit.getPreferredSize();
        // Both editors share this size, at least 50 pixels wide, so their right edges line up.
        controlSize.width = Math.max(controlSize.width, 50);

        majorSpacingInchEdit.setSize(controlSize);
        majorSpacingInchEdit.setMinimumSize(controlSize);
        majorSpacingInchEdit.setMaximumSize(controlSize);
        majorSpacingInchEdit.setPreferredSize(controlSize);
        subdivisionSpinner.setSize(controlSize);
        subdivisionSpinner.setMinimumSize(controlSize);
        subdivisionSpinner.setMaximumSize(controlSize);
        subdivisionSpinner.setPreferredSize(controlSize);

        JPanel majorSpacingRow = new JPanel();
        majorSpacingRow.setOpaque(false);
        majorSpacingRow.setLayout(new BoxLayout(majorSpacingRow, BoxLayout.X_AXIS));
        // Indents the row by the width of an unlabelled check box, so its label sits under the
        // show-grid text rather than under the box.
        majorSpacingRow.add(Box.createHorizontalStrut(new JCheckBox("").getPreferredSize().width));
        majorSpacingRow.add(majorLabel);
        majorSpacingRow.add(Box.createHorizontalStrut(40));
        majorSpacingRow.add(majorSpacingInchEdit);
        majorSpacingRow.add(Box.createHorizontalStrut(5));
        majorSpacingRow.add(pathColorCombo);
        majorSpacingRow.add(Box.createHorizontalGlue());

        JPanel minorSpacingRow = new JPanel();
        minorSpacingRow.setOpaque(false);
        minorSpacingRow.setLayout(new BoxLayout(minorSpacingRow, BoxLayout.X_AXIS));
        minorSpacingRow.add(Box.createHorizontalStrut(new JCheckBox("").getPreferredSize().width));
        minorSpacingRow.add(minorLabel);
        minorSpacingRow.add(Box.createHorizontalStrut(40));
        minorSpacingRow.add(subdivisionSpinner);
        minorSpacingRow.add(Box.createHorizontalGlue());


        this.add(majorSpacingRow);
        this.add(minorSpacingRow);
        JPanel snapToGridRow = new JPanel();
        snapToGridRow.setOpaque(false);
        snapToGridRow.setLayout(new BoxLayout(snapToGridRow, BoxLayout.X_AXIS));
        snapToGridRow.add(Box.createHorizontalStrut(new JCheckBox("").getPreferredSize().width));
        snapToGridRow.add(snapToGridCheckBox);
        snapToGridRow.add(Box.createHorizontalGlue());
        this.add(snapToGridRow);
        this.add(Box.createVerticalGlue());

        // Sets the first enabled state to match the loaded showGrid value, as no action event
        // fires for the initial selection.
        enableGridOptions(showGrid);
    }

    /**
     * Only the show-grid check box registers this listener, so other sources are ignored.
     */
    public void actionPerformed(ActionEvent actionEvent)
    {
        Object object = actionEvent.getSource();
        if(object == showGridCheckBox)
        {
            enableGridOptions(showGridCheckBox.isSelected());
        }
    }

    /**
     * The precision reaches only the spacing edit; the subdivision spinner holds plain integers.
     */
    public void setControlPrecision(int precision)
    {
        majorSpacingInchEdit.setPrecision(precision);
    }

    /**
     * Switches only the display unit; the value is still read and written in millimetres.
     */
    public void setMetric(boolean metric)
    {
        if(metric)
        {
            majorSpacingInchEdit.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
        }
        else
        {
            majorSpacingInchEdit.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
        }
    }

    /**
     * The show-grid box itself is left enabled so the options can be switched back on.
     */
    private void enableGridOptions(boolean grid)
    {
        majorSpacingInchEdit.setEnabled(grid);
        subdivisionSpinner.setEnabled(grid);
        pathColorCombo.setEnabled(grid);
        snapToGridCheckBox.setEnabled(grid);

        if(grid)
        {
            majorLabel.setForeground(enableTextColor);
            minorLabel.setForeground(enableTextColor);
            pathColorCombo.setForeground(enableTextColor);
        }
        else
        {
            majorLabel.setForeground(disableTextColor);
            minorLabel.setForeground(disableTextColor);
            pathColorCombo.setForeground(disableTextColor);
        }
    }

    /**
     * Reads the five grid properties, with defaults of 6 inches in mm, 3 subdivisions, hidden
     * grid, grey and no snapping. A malformed stored number makes parseInt throw. The controls are
     * not updated here; call reloadSettings afterwards to show the new values.
     */
    public void loadOptions()
    {
        majorGridSpacing = Integer.parseInt(OnyxApp.getProperty("layout_major_grid_spacing", Integer.valueOf(UnitConvert.inches2mm(6.0)).toString()));
        minorSubdivisions = Integer.parseInt(OnyxApp.getProperty("layout_minor_subdivisions", "3"));
        showGrid = Boolean.parseBoolean(OnyxApp.getProperty("layout_show_grid", Boolean.FALSE.toString()));
        gridColor = decodeColor(OnyxApp.getProperty("layout_grid_color", encodeColor(Color.GRAY)));
        snapToGrid = Boolean.parseBoolean(OnyxApp.getProperty("layout_snap_to_grid", Boolean.FALSE.toString()));
    }

    /**
     * Restores the controls from the fields, discarding any edits not yet saved.
     */
    public void reloadSettings()
    {
        showGridCheckBox.setSelected(showGrid);
        enableGridOptions(showGrid);
        majorSpacingInchEdit.setmmValue(majorGridSpacing);
        subdivisionSpinner.setValue(minorSubdivisions);
        snapToGridCheckBox.setSelected(snapToGrid);
        pathColorCombo.setSelectedItem(gridColor);
    }

    /**
     * Returns true if at least one property was written. Fields and properties change together, so
     * the fields always match what was last saved.
     */
    public boolean saveOptions()
    {
        boolean dirty = false;

        try
        {
            // Commits typed text into the control's value; on a ParseException the last valid
            // value stays and is used below.
            majorSpacingInchEdit.commitEdit();
        }
        catch (ParseException e)
        {
            // Do Nothing
        }
        try
        {
            subdivisionSpinner.commitEdit();
        }
        catch (ParseException e)
        {
            // Do Nothing
        }
        // The cast truncates, so a value of 50.8 mm is compared and stored as 50.
        if(majorGridSpacing != (int)majorSpacingInchEdit.getmmValue())
        {
            majorGridSpacing = (int)majorSpacingInchEdit.getmmValue();
            OnyxApp.setProperty("layout_major_grid_spacing", Integer.toString(majorGridSpacing));
            dirty = true;
        }

        // The comparison unboxes the spinner's Integer with intValue; the assignment below unboxes
        // it automatically.
        if(minorSubdivisions != subdivisionSpinner.getValue().intValue())
        {
            minorSubdivisions = subdivisionSpinner.getValue();
            OnyxApp.setProperty("layout_minor_subdivisions", Integer.toString(minorSubdivisions));
            dirty = true;
        }

        if(showGrid != showGridCheckBox.isSelected())
        {
            showGrid = showGridCheckBox.isSelected();
            OnyxApp.setProperty("layout_show_grid", Boolean.toString(showGrid));
            dirty = true;
        }

        if(snapToGrid != snapToGridCheckBox.isSelected())
        {
            snapToGrid = snapToGridCheckBox.isSelected();
            OnyxApp.setProperty("layout_snap_to_grid", Boolean.toString(snapToGrid));
            dirty = true;
        }

        Color selectedColor = (Color)pathColorCombo.getSelectedItem();
        // getRGB packs alpha with red, green and blue, so a change in alpha alone also counts as a
        // change.
        if(gridColor.getRGB() != selectedColor.getRGB())
        {
            gridColor = selectedColor;
            OnyxApp.setProperty("layout_grid_color", encodeColor(gridColor));
            dirty = true;
        }

        return dirty;
    }

    /**
     * StringTokenizer skips empty tokens, so ";;1;2;3" reads as 1, 2, 3. Fewer than three tokens
     * give grey. Exactly four set alpha, and five or more keep only the first three, giving an
     * opaque colour. A non-numeric token throws NumberFormatException, and a value outside 0 to
     * 255 makes the Color constructor throw IllegalArgumentException.
     */
    private static Color decodeColor(String colorString)
    {
        Color color;
        String sep = ";";

        StringTokenizer tokenizer = new StringTokenizer(colorString, sep);
        int ntokens = tokenizer.countTokens();
        if (ntokens < 3)
        {
            color = Color.GRAY;
        }
        else
        {
            int r = Integer.parseInt(tokenizer.nextToken());
            int g = Integer.parseInt(tokenizer.nextToken());
            int b = Integer.parseInt(tokenizer.nextToken());
            int a = -1;
            if (ntokens == 4)
            {
                a = Integer.parseInt(tokenizer.nextToken());
            }
            if (a != -1)
            {
                color = new Color(r, g, b, a);
            }
            else
            {
                color = new Color(r, g, b);
            }
        }
        return color;
    }
    
    /**
     * Always writes four parts, alpha included, so decodeColor rebuilds the same colour;
     * Color.GRAY becomes "128;128;128;255".
     */
    private static String encodeColor(Color c)
    {
        String sep = ";";
        StringBuilder result = new StringBuilder();
        result.append(c.getRed()).append(sep);
        result.append(c.getGreen()).append(sep);
        result.append(c.getBlue()).append(sep);
        result.append(c.getAlpha());
        return result.toString();
    }

    private static String getString(String name)
    {
        // Looks up localized text keyed by this class and the given name.
        return ResourceProvider.Factory.getInstance().getString(GridOptionsPanel.class, name);
    }


    // Main Method
    public static void main(String[] args)
    {
        // Shows the panel alone in a packed, centred frame; closing the frame exits the JVM.
        JFrame frame = new JFrame();
        frame.add(new GridOptionsPanel());
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }
}
