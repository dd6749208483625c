/*
 * Holds the editable command templates, axis scales, origin corner and feed direction for a
 * generic cutter, and turns millimetre coordinates into ByteString commands. getInit and getEnd
 * return their templates as they are. getMoveTo and getLineTo first scale a point with
 * convertToUnits, then fill the {1} and {2} placeholders of their template. A nested Swing panel
 * edits these same outer fields. Its first updateProxy call builds the widgets. Later updateProxy
 * calls and the panel's action events copy widget values back into the fields, so those paths need
 * the panel built first.
 */
package onyx.cutters.generic;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.core.comm.PortManager;
import onyx.core.cutter.AbstractCutterSetting;
import onyx.core.util.ByteString;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;
import onyx.framework.utils.UnitConvert;

public class GenericCutJobSetting extends AbstractCutterSetting {
  /**
   * Default templates. {1} and {2} are positional placeholders that getMoveTo and getLineTo fill
   * with scaled coordinates.
   */
  private static final String DEFAULT_INIT = "IN;PR;"; //$NON-NLS-1$
  private static final String DEFAULT_END = "PU;PA0,0;"; //$NON-NLS-1$
  private static final String DEFAULT_LINE_TO = "PD{1},{2};"; //$NON-NLS-1$
  private static final String DEFAULT_MOVE_TO = "PU{1},{2};"; //$NON-NLS-1$

  /**
   * Units per inch on each axis; the inch value from UnitConvert.mm2inches is multiplied by this,
   * so 0.5 inch becomes 508 units.
   */
  private static final double DEFAULT_UNITS = 1016.0;
  private static final Corner DEFAULT_CORNER = Corner.TOP_LEFT;
  private static final boolean DEFAULT_FEED_DIR_X = false;

  private String init;
  private String lineTo;
  private String moveTo;
  private String end;

  /**
   * The panel's combo box is preselected by ordinal, so this constant order must match the order
   * of the localized corner items.
   */
  private enum Corner {
    TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
  }

  private double unitsX;
  private double unitsY;

  private Corner origin;
  /**
   * When true, {1} receives the scaled x and {2} the scaled y; when false, the two are swapped.
   */
  private boolean feedDirX = DEFAULT_FEED_DIR_X;
  /**
   * Not serialized; it stays null when the no-arg constructor is used, and it is handed to the
   * calibration dialog.
   */
  private transient PortManager portManager;

  /**
   * Runs the no-arg constructor first so every default is in place, then attaches the port
   * manager.
   */
  public GenericCutJobSetting(PortManager theManager) {
    this();
    this.portManager = theManager;
  }

  public GenericCutJobSetting() {
    super();
    initTransients();
    // The name comes from the localized "default" key, and the panel's name field can change it
    // later.
    this.settingName = GenericCutter.getString("default"); //$NON-NLS-1$
    this.init = DEFAULT_INIT;
    this.end = DEFAULT_END;
    this.moveTo = DEFAULT_MOVE_TO;
    this.lineTo = DEFAULT_LINE_TO;
    this.unitsX = DEFAULT_UNITS;
    this.unitsY = DEFAULT_UNITS;
    this.origin = DEFAULT_CORNER;
    this.feedDirX = DEFAULT_FEED_DIR_X;
  }

  public ByteString getInit() {
    return new ByteString(init);
  }

  /**
   * The template is turned into a format string by mapping "{" to "%" and "}" to "$s", so
   * "PD{1},{2};" becomes "PD%1$s,%2$s;". Any other braces or % signs in the template are also read
   * by String.format. With feedDirX false and a scaled point (150, 501), the result is
   * "PD501,150;".
   */
  public ByteString getLineTo(int xPos, int yPos) {
    Point p = convertToUnits(xPos, yPos);
    String x = String.valueOf(p.x);
    String y = String.valueOf(p.y);
    String format = lineTo.replace("{", "%").replace("}", "$s"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    if(feedDirX) {
      return new ByteString(String.format(format, x, y));
    } else {
      return new ByteString(String.format(format, y, x));
    }
  }

  /**
   * Each axis is scaled by its own unitsX or unitsY, and the int cast truncates toward zero, so
   * 1015.9 becomes 1015 and -2.7 becomes -2.
   */
  public Point convertToUnits(int xPos, int yPos) {
    int cUnitsX, cUnitsY;
    cUnitsX = (int) (UnitConvert.mm2inches(xPos) * unitsX);
    cUnitsY = (int) (UnitConvert.mm2inches(yPos) * unitsY);
    return new Point(cUnitsX, cUnitsY);
  }

  /**
   * Same substitution and axis order as getLineTo, but it uses the moveTo template.
   */
  public ByteString getMoveTo(int xPos, int yPos) {
    Point p = convertToUnits(xPos, yPos);
    String x = String.valueOf(p.x);
    String y = String.valueOf(p.y);
    String format = moveTo.replace("{", "%").replace("}", "$s"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    if(feedDirX) {
      return new ByteString(String.format(format, x, y));
    } else {
      return new ByteString(String.format(format, y, x));
    }
  }

  /**
   * No placeholders are filled here; the end template is sent verbatim.
   */
  public ByteString getEnd() {
    return new ByteString(end);
  }

  /**
   * The property and type arguments are ignored; each call registers a new panel with the
   * inherited proxyManager.
   */
  @Override
  public JComponent createProxy(UIProperty prop, UIType refType) {
    return proxyManager.addProxy(new GenericCutterProxy());
  }

  /**
   * The panel is its own listener for the feed buttons, the origin box, the calibrate button and
   * the name field's focus, and its handlers write straight into the outer setting's fields.
   */
  private class GenericCutterProxy extends JPanel implements ActionListener,
      FocusListener, IVisualProxy {
    private GenericCutterTextField initField;
    private GenericCutterTextField endField;
    private GenericCutterTextField lineToField;
    private GenericCutterTextField moveToField;

    private GenericCutterNumberField unitsXField;
    private GenericCutterNumberField unitsYField;

    private JRadioButton xFeed;
    private JRadioButton yFeed;

    private JComboBox originBox;

    private JButton calibrateButton;

    /**
     * False until the first updateProxy call builds the widgets; after that, updateProxy only
     * syncs values.
     */
    private boolean constructed = false;

    JTextField nameField;

    /**
     * Makes the name text get selected on the first focus only, so later clicks can place the
     * caret normally.
     */
    boolean firstTime = true;

    @Override
    public JComponent getComponent() {
      return this;
    }

    /**
     * On the first call it builds the form from the current field values. On later calls it
     * refreshes the name field and copies every other widget back into the setting.
     */
    @Override
    public void updateProxy(Object instance) {
      if(!constructed) {
        constructed = true;

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setOpaque(false);

        JLabel nameLabel = new JLabel(GenericCutter.getString("name"));

        nameField = new JTextField(settingName);
        // The document listener copies every edit into settingName at once, so no explicit commit
        // step is needed for the name.
        nameField.getDocument().addDocumentListener(new LabelListener());
        nameField.addFocusListener(this);

        JPanel nameFieldRow = new JPanel();
        nameFieldRow.setLayout(new BoxLayout(nameFieldRow, BoxLayout.X_AXIS));
        nameFieldRow.add(nameLabel);
        nameFieldRow.add(Box.createHorizontalStrut(5));
        nameFieldRow.add(nameField);
        add(nameFieldRow);
        add(Box.createVerticalStrut(10));

        initField = new GenericCutterTextField(init, this);
        endField = new GenericCutterTextField(end, this);
        lineToField = new GenericCutterTextField(lineTo, this);
        moveToField = new GenericCutterTextField(moveTo, this);

        unitsXField = new GenericCutterNumberField(unitsX, this);
        unitsYField = new GenericCutterNumberField(unitsY, this);

        xFeed = new JRadioButton(GenericCutter.getString("x_axis_feed"));
        yFeed = new JRadioButton(GenericCutter.getString("y_axis_feed"));
        calibrateButton = new JButton(GenericCutter.getString("calibrate_button_label")); //$NON-NLS-1$

        Vector<String> items = new Vector<String>();
        items.add(GenericCutter.getString("corner_top_left"));
        items.add(GenericCutter.getString("corner_top_right"));
        items.add(GenericCutter.getString("corner_bottom_left"));
        items.add(GenericCutter.getString("corner_bottom_right"));
        // Items are added in the same order as the Corner constants, but the selected item is
        // matched by text, not by index. The box starts at the stored origin.
        originBox = new JComboBox(items);
        originBox.setSelectedIndex(origin.ordinal());
        originBox.addActionListener(GenericCutJobSetting.GenericCutterProxy.this);

        ButtonGroup group = new ButtonGroup();
        group.add(xFeed);
        group.add(yFeed);

        xFeed.addActionListener(this);
        yFeed.addActionListener(this);

        // The feed button matching the stored feedDirX is selected when the panel is built.
        group.setSelected(feedDirX ? xFeed.getModel() : yFeed.getModel(), true);

        calibrateButton.addActionListener(this);

        calibrateButton.setAlignmentX(CENTER_ALIGNMENT);

        // The text fields, number fields and calibrate button all get a fixed width of 150 and the
        // text field's natural height, which keeps the grid column uniform.
        Dimension d = initField.getPreferredSize();
        Dimension d2 = new Dimension(150, d.height);
        initField.setPreferredSize(d2);
        initField.setMinimumSize(d2);
        initField.setMaximumSize(d2);

        endField.setPreferredSize(d2);
        endField.setMinimumSize(d2);
        endField.setMaximumSize(d2);

        lineToField.setPreferredSize(d2);
        lineToField.setMinimumSize(d2);
        lineToField.setMaximumSize(d2);

        moveToField.setPreferredSize(d2);
        moveToField.setMinimumSize(d2);
        moveToField.setMaximumSize(d2);

        unitsXField.setPreferredSize(d2);
        unitsXField.setMinimumSize(d2);
        unitsXField.setMaximumSize(d2);

        unitsYField.setPreferredSize(d2);
        unitsYField.setMinimumSize(d2);
        unitsYField.setMaximumSize(d2);

        calibrateButton.setPreferredSize(d2);
        calibrateButton.setMinimumSize(d2);
        calibrateButton.setMaximumSize(d2);

        // Labels get a fixed width of 100 so the field column lines up.
        Dimension d3 = new Dimension(100, d2.height);

        JPanel comSec = new JPanel();
        comSec.setOpaque(false);
        comSec.setLayout(new SpringLayout());

        JLabel initLbl = new JLabel(GenericCutter.getString("init_lbl"));
        initLbl.setPreferredSize(d3);
        initLbl.setMaximumSize(d3);
        initLbl.setMinimumSize(d3);
        comSec.add(initLbl);
        comSec.add(initField);

        JLabel endLbl = new JLabel(GenericCutter.getString("end_lbl"));
        endLbl.setPreferredSize(d3);
        endLbl.setMaximumSize(d3);
        endLbl.setMinimumSize(d3);

        comSec.add(endLbl);
        comSec.add(endField);

        JLabel lineToLbl = new JLabel(GenericCutter.getString("line_to_lbl"));
        lineToLbl.setPreferredSize(d3);
        lineToLbl.setMaximumSize(d3);
        lineToLbl.setMinimumSize(d3);

        comSec.add(lineToLbl);
        comSec.add(lineToField);

        JLabel moveToLbl = new JLabel(GenericCutter.getString("move_to_lbl"));
        moveToLbl.setPreferredSize(d3);
        moveToLbl.setMaximumSize(d3);
        moveToLbl.setMinimumSize(d3);

        comSec.add(moveToLbl);
        comSec.add(moveToField);

        JLabel unitsXLbl = new JLabel(GenericCutter.getString("units_x_lbl"));
        unitsXLbl.setPreferredSize(d3);
        unitsXLbl.setMaximumSize(d3);
        unitsXLbl.setMinimumSize(d3);

        comSec.add(unitsXLbl);
        comSec.add(unitsXField);

        JLabel unitsYLbl = new JLabel(GenericCutter.getString("units_y_lbl"));
        unitsYLbl.setPreferredSize(d3);
        unitsYLbl.setMaximumSize(d3);
        unitsYLbl.setMinimumSize(d3);
        comSec.add(unitsYLbl);
        comSec.add(unitsYField);

        // The grid is 6 rows by 2 columns, matching the six label and field pairs added above in
        // that order. Adding a row means updating the row count here.
        LayoutUtil.makeCompactGrid(comSec, 6, 2, 5, 5, 3, 3);

        JPanel feedPanel = new JPanel();
        feedPanel.setBorder(BorderFactory.createEtchedBorder());

        feedPanel.setOpaque(false);
        feedPanel.setLayout(new BoxLayout(feedPanel, BoxLayout.Y_AXIS));

        xFeed.setAlignmentX(Component.CENTER_ALIGNMENT);
        yFeed.setAlignmentX(Component.CENTER_ALIGNMENT);

        feedPanel.add(xFeed);
        feedPanel.add(yFeed);

        add(comSec);
        add(feedPanel);
        add(Box.createVerticalStrut(5));
        add(calibrateButton);
        add(Box.createVerticalStrut(10));
      } else {
        // Double.valueOf throws on text that is not numeric. The four templates are already
        // assigned by then, while feedDirX and origin keep their old values.
        nameField.setText(settingName);

        init = initField.getText();
        end = endField.getText();
        lineTo = lineToField.getText();
        moveTo = moveToField.getText();
        unitsX = Double.valueOf(unitsXField.getText());
        unitsY = Double.valueOf(unitsYField.getText());
        feedDirX = xFeed.isSelected();
        // The corner is found by comparing localized text. If no string matches, origin stays
        // unchanged.
        String corner = (String) originBox.getSelectedItem();

        if(corner.equals(GenericCutter.getString("corner_top_left"))) {
          origin = Corner.TOP_LEFT;
        } else if(corner.equals(GenericCutter.getString("corner_top_right"))) {
          origin = Corner.TOP_RIGHT;
        } else if(corner.equals(GenericCutter.getString("corner_bottom_left"))) {
          origin = Corner.BOTTOM_LEFT;
        } else if(corner.equals(GenericCutter.getString("corner_bottom_right"))) {
          origin = Corner.BOTTOM_RIGHT;
        }

      }

    }

    @Override
    public void actionPerformed(ActionEvent ev) {
      // The calibrate button opens the calibration dialog with this panel, the outer setting and
      // the port manager. It does not re-read the other widgets.
      if(ev.getSource() == calibrateButton) {
        new GenericCutJobCalibratorDialog(this, true, GenericCutJobSetting.this,
            portManager).setVisible(true);
      } else {
        // Any other source, such as a feed button or the origin box, re-reads every widget. This
        // mirrors the sync branch of updateProxy, including the partial update when a unit field
        // does not parse.
        init = initField.getText();
        end = endField.getText();
        lineTo = lineToField.getText();
        moveTo = moveToField.getText();
        unitsX = Double.valueOf(unitsXField.getText());
        unitsY = Double.valueOf(unitsYField.getText());
        feedDirX = xFeed.isSelected();
        String corner = (String) originBox.getSelectedItem();

        if(corner.equals(GenericCutter.getString("corner_top_left"))) {
          origin = Corner.TOP_LEFT;
        } else if(corner.equals(GenericCutter.getString("corner_top_right"))) {
          origin = Corner.TOP_RIGHT;
        } else if(corner.equals(GenericCutter.getString("corner_bottom_left"))) {
          origin = Corner.BOTTOM_LEFT;
        } else if(corner.equals(GenericCutter.getString("corner_bottom_right"))) {
          origin = Corner.BOTTOM_RIGHT;
        }
      }
    }

    /**
     * All three callbacks copy the whole field text, so inserts, removals and attribute changes
     * all leave settingName equal to what is shown.
     */
    private class LabelListener implements DocumentListener {

      public void changedUpdate(DocumentEvent ev) {
        settingName = nameField.getText();
      }

      public void insertUpdate(DocumentEvent ev) {
        settingName = nameField.getText();
      }

      public void removeUpdate(DocumentEvent ev) {
        settingName = nameField.getText();
      }

    }

    @Override
    public void focusGained(FocusEvent ev) {
      if(ev.getSource() == nameField) {
        if(firstTime) {
          nameField.selectAll();
          firstTime = false;
        }
      }
    }

    @Override
    public void focusLost(FocusEvent arg0) {
    }
  }

  /**
   * Runs the format conversion on a fixed point with the swapped argument order used when feedDirX
   * is false. No unit scaling is applied, so it prints "PD501,150".
   */
  public static void main(String args[]) {
    Point p = new Point(150, 501);
    String format = "PD{1},{2}"; //$NON-NLS-1$
    String x = String.valueOf(p.x);
    String y = String.valueOf(p.y);
    format = format.replace("{", "%").replace("}", "$s"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    System.out.println(String.format(format, y, x));
  }

}
