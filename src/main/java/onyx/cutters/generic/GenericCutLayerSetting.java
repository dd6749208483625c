/*
 * Holds the per-layer command settings for a generic cutter and turns millimetre coordinates into
 * command bytes. A new setting starts from default init, end, move and line templates, units per
 * inch and feed axis. getMoveTo and getLineTo scale a point through convertToUnits, fill the {1}
 * and {2} placeholders of the template, and swap the coordinates unless the feed runs along X.
 * createProxy registers an inner Swing panel: its first updateProxy call builds the editors, and
 * its later calls and its action events copy the edited values back into the fields the command
 * methods read. The port manager given at construction is used in this code only by the
 * calibration dialog.
 */
package onyx.cutters.generic;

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

public class GenericCutLayerSetting extends AbstractCutterSetting
{
    // *************************************************************
    // CONSTANTS
    // *************************************************************
    
    private static final String DEFAULT_INIT = "IN;PR;";
    private static final String DEFAULT_END = "PU;PA0,0;";
    /**
     * Move and line templates hold {n} placeholders, where {1} takes the first argument passed to
     * String.format and {2} the second, after the command methods have decided the axis order.
     */
    private static final String DEFAULT_LINE_TO = "PD{1},{2};";
    private static final String DEFAULT_MOVE_TO = "PU{1},{2};";
    
    /**
     * The constructor applies this to both axes, so a new setting scales X and Y alike.
     */
    private static final double DEFAULT_UNITS = 1016;
    
    private static final Corner DEFAULT_CORNER = Corner.TOP_LEFT;
    /**
     * False means a new setting feeds along Y, so the command methods swap x and y by default.
     */
    private static final boolean DEFAULT_FEED_DIR_X = false;
    
    // *************************************************************
    // FIELDS
    // *************************************************************
    
    private String init;                    //initialize string
    private String lineTo;                  //line-to command template
    private String moveTo;                  //move-to command template
    private String end;                     //end string
    
    /**
     * Multiplied by the inch value in convertToUnits; the proxy sets it from its text field, so it
     * can be any double the user types.
     */
    private double unitsX;                  //how many units per inch on the x axis
    private double unitsY;                  //how many units per inch on the y axis    
    
    /**
     * Its ordinal picks the first selected combo-box entry, so it must not be null when the proxy
     * is first built.
     */
    private Corner origin;                  //which corner to receive origin position    
    private boolean feedDirX = DEFAULT_FEED_DIR_X;            //which axis to feed with cut job
    
    /**
     * Transient, so default Java serialization skips it.
     */
    private transient PortManager portManager;
    
    // *************************************************************
    // METHODS
    // *************************************************************
    
    /**
     * Default constructor, fills in the default values
     */
    public GenericCutLayerSetting()
    {
        initTransients();
        
        // The default name comes from the localized resource under key "default", not from a
        // constant.
        settingName = GenericCutter.getString("default");
        init = DEFAULT_INIT;
        end = DEFAULT_END;
        moveTo = DEFAULT_MOVE_TO;
        lineTo = DEFAULT_LINE_TO;
        
        unitsX = unitsY = DEFAULT_UNITS;
        
        origin = DEFAULT_CORNER;
        feedDirX = DEFAULT_FEED_DIR_X;
    }
    
    public GenericCutLayerSetting(PortManager portManager)
    {
        // Chains to the default constructor first so every default is in place, then attaches the
        // port manager that the calibration dialog receives.
        this();
        this.portManager = portManager;
    }
    
    public ByteString getInit()
    {
        // Each call wraps the current text in a new ByteString, so edits made through the proxy
        // show up on the next call.
        return new ByteString(init);
    }
    
    /**
     * Scales the point, fills the line-to template and returns the bytes; with template PD{1},{2};
     * and scaled point (150, 501), an X feed gives PD150,501; and the default Y feed gives
     * PD501,150;.
     */
    public ByteString getLineTo(int x, int y)
    {
        Point pScaled = convertToUnits(x, y);
        String sX = String.valueOf(pScaled.x);
        String sY = String.valueOf(pScaled.y);                
        // Turns {n} into the positional specifier %n$s, so PD{1},{2}; becomes PD%1$s,%2$s;; a {3}
        // has no matching argument and a stray percent sign is read as a format specifier, and
        // either can make String.format throw.
        String moveStr = lineTo.replace("{", "%").replace("}", "$s");
        
        //feed along X keeps the x,y order, otherwise the coordinates are swapped
        if(feedDirX)
        {
            return new ByteString(String.format(moveStr, sX, sY));
        }
        else
        {
            return new ByteString(String.format(moveStr, sY, sX));
        }        
    }
    
    /**
     * Converts each axis to inches with UnitConvert.mm2inches, multiplies by that axis's units and
     * truncates toward zero with the int cast; an inch value of 2.5 with 1016 units gives 2540,
     * and 0.0015 inches gives 1 rather than 1.524.
     */
    public Point convertToUnits(int x, int y)
    {
        int unitsXInt = (int)(UnitConvert.mm2inches(x) * unitsX);
        int unitsYInt = (int)(UnitConvert.mm2inches(y) * unitsY);
        
        return new Point(unitsXInt, unitsYInt);
    }
    
    /**
     * Same flow as getLineTo but uses the move-to template; the two must keep the same axis-order
     * rule so moves and cuts land on the same coordinates.
     */
    public ByteString getMoveTo(int x, int y)
    {
        Point pScaled = convertToUnits(x, y);
        String sX = String.valueOf(pScaled.x);
        String sY = String.valueOf(pScaled.y);
        String moveStr = moveTo.replace("{", "%").replace("}", "$s");
                
        //feed along X keeps the x,y order, otherwise the coordinates are swapped
        if(feedDirX)
        {
            return new ByteString(String.format(moveStr, sX, sY));            
        }
        else
        {
            return new ByteString(String.format(moveStr, sY, sX));
        }                
    }
    
    public ByteString getEnd()
    {
        return new ByteString(end);
    }
    
    /**
     * Standalone run of the placeholder rewrite: it prints PD501,150 because the Y-feed order
     * passes y first.
     */
    public static void main(String[] args)
    {
        Point pScaled = new Point(150, 501);
        
        String moveToStr = "PD{1},{2}";
        
        String sX = String.valueOf(pScaled.x);
        String sY = String.valueOf(pScaled.y);                
        
        String moveStr = moveToStr.replace("{", "%").replace("}", "$s");
        
        String outStr = String.format(moveStr, sY, sX);
        
        System.out.println(outStr);
    }
    
    /**
     * Ignores property and type and builds a new panel on every call; the proxy manager registers
     * it and returns the component to show, which stays empty until updateProxy is first called.
     */
    public JComponent createProxy(UIProperty property, UIType type)
    {
        GenericCutterProxy p = new GenericCutterProxy();
        
        return proxyManager.addProxy(p);
    }

    /**
     * Editor panel for this setting; as an inner class it reads and writes the outer setting's
     * fields directly, and it listens to its own buttons, combo box and name-field focus.
     */
    private class GenericCutterProxy extends JPanel implements ActionListener, FocusListener, IVisualProxy
    {
        private GenericCutterTextField initField;
        private GenericCutterTextField lineToField;
        private GenericCutterTextField moveToField;
        private GenericCutterTextField endField;
        
        private GenericCutterNumberField unitsXField;
        private GenericCutterNumberField unitsYField;
        
        private JRadioButton xFeed;
        private JRadioButton yFeed;
        private JComboBox originBox;
        
        private JButton calibrateButton;
        
        /**
         * Set by the first updateProxy call, which builds the widgets; until then every widget
         * field is null, and later calls sync values instead of building.
         */
        private boolean constructed = false;
        
        public JComponent getComponent()
        {
            return this;
        }
        
        /**
         * Copies the name on every insert, removal or attribute change, so settingName follows
         * typing live, while the other fields are read back only on action events or updateProxy.
         */
        private class LabelListener implements DocumentListener 
        {
            public void insertUpdate(DocumentEvent e) {
                settingName = nameField.getText();
            }

            public void removeUpdate(DocumentEvent e) {
                settingName = nameField.getText();
            }

            public void changedUpdate(DocumentEvent e) {
                settingName = nameField.getText();
            }
        }
        
        JTextField nameField;
        /**
         * Limits the select-all in focusGained to the first time the name field gains focus.
         */
        boolean firstTime = true;
        
        /**
         * The first call builds the panel; each later call writes settingName into the name field
         * and reads the other editors back into the setting. The input argument is not used.
         */
        public void updateProxy(Object input)
        {
            if(constructed == false)
            {
                constructed = true;
                
                setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
                setOpaque(false);

                JLabel jlName = new JLabel(GenericCutter.getString("name"));
                // The listener is added after the field is filled, so the initial text does not
                // fire it.
                nameField = new JTextField(settingName);
                nameField.getDocument().addDocumentListener(new LabelListener());
                nameField.addFocusListener(this);

                JPanel nameP = new JPanel();
                nameP.setLayout(new BoxLayout(nameP, BoxLayout.X_AXIS));

                nameP.add(jlName);
                nameP.add(Box.createHorizontalStrut(5));
                nameP.add(nameField);

                add(nameP);
                add(Box.createVerticalStrut(10));
                
                // Each editor starts from the setting's current value and receives this panel as
                // its second argument.
                initField = new GenericCutterTextField(init, this);
                endField = new GenericCutterTextField(end, this);
                lineToField = new GenericCutterTextField(lineTo, this);
                moveToField = new GenericCutterTextField(moveTo, this);
                
                unitsXField = new GenericCutterNumberField(unitsX, this);
                unitsYField = new GenericCutterNumberField(unitsY, this);
                
                xFeed = new JRadioButton(GenericCutter.getString("x_axis_feed"));
                yFeed = new JRadioButton(GenericCutter.getString("y_axis_feed"));
                
                calibrateButton = new JButton(GenericCutter.getString("calibrate_button_label"));                
                
                //items
                Vector<String> items = new Vector<String>();
                
                items.add(GenericCutter.getString("corner_top_left"));
                items.add(GenericCutter.getString("corner_top_right"));
                items.add(GenericCutter.getString("corner_bottom_left"));
                items.add(GenericCutter.getString("corner_bottom_right"));
                                
                // Its item order matches the Corner constants. Selection is resolved later by
                // comparing localized text, not by index. The box starts at the stored origin.
                originBox = new JComboBox(items);
                originBox.setSelectedIndex(origin.ordinal());
                originBox.addActionListener(this);
                
                ButtonGroup feedBG = new ButtonGroup();
                feedBG.add(xFeed);
                feedBG.add(yFeed);
                
                xFeed.addActionListener(this);
                yFeed.addActionListener(this);
                // The feed button matching feedDirX is selected at build time, so an action event
                // keeps the stored feed direction unless another feed is chosen.
                feedBG.setSelected(feedDirX ? xFeed.getModel() : yFeed.getModel(), true);
                
                calibrateButton.addActionListener(this);
                calibrateButton.setAlignmentX(0.5f);
                
                Dimension tfDim = initField.getPreferredSize();
                // Keeps the text field's preferred height but fixes the width at 150; the same
                // size is set as preferred, minimum and maximum on every editor and on the
                // calibrate button, so the layout cannot stretch them.
                tfDim.width = 150;
                
                initField.setPreferredSize(tfDim);
                initField.setMinimumSize(tfDim);
                initField.setMaximumSize(tfDim);
                
                endField.setPreferredSize(tfDim);
                endField.setMinimumSize(tfDim);
                endField.setMaximumSize(tfDim);
                
                lineToField.setPreferredSize(tfDim);
                lineToField.setMinimumSize(tfDim);
                lineToField.setMaximumSize(tfDim);
                
                moveToField.setPreferredSize(tfDim);
                moveToField.setMinimumSize(tfDim);
                moveToField.setMaximumSize(tfDim);
                
                unitsXField.setPreferredSize(tfDim);
                unitsXField.setMinimumSize(tfDim);
                unitsXField.setMaximumSize(tfDim);
                
                unitsYField.setPreferredSize(tfDim);
                unitsYField.setMinimumSize(tfDim);
                unitsYField.setMaximumSize(tfDim);
                
                calibrateButton.setPreferredSize(tfDim);
                calibrateButton.setMinimumSize(tfDim);
                calibrateButton.setMaximumSize(tfDim);
                
                //label dimension
                Dimension chLblDim = new Dimension(100, tfDim.height);        
                
                // Labels and editors are added in pairs, label first, and each label gets a fixed
                // 100-pixel width at the editors' height, so the two grid columns line up.
                JPanel settingsPanel = new JPanel();
                settingsPanel.setOpaque(false);
                settingsPanel.setLayout(new SpringLayout());
                
                JLabel tempLabel = null;
                
                //initialize field label
                tempLabel = new JLabel(GenericCutter.getString("init_lbl"));
                tempLabel.setPreferredSize(chLblDim);
                tempLabel.setMaximumSize(chLblDim);
                tempLabel.setMinimumSize(chLblDim);
                settingsPanel.add(tempLabel);
                
                settingsPanel.add(initField);
                
                //end field label
                tempLabel = new JLabel(GenericCutter.getString("end_lbl"));
                tempLabel.setPreferredSize(chLblDim);
                tempLabel.setMaximumSize(chLblDim);
                tempLabel.setMinimumSize(chLblDim);
                settingsPanel.add(tempLabel);
                
                settingsPanel.add(endField);
                
                //line to field label
                tempLabel = new JLabel(GenericCutter.getString("line_to_lbl"));
                tempLabel.setPreferredSize(chLblDim);
                tempLabel.setMaximumSize(chLblDim);
                tempLabel.setMinimumSize(chLblDim);
                settingsPanel.add(tempLabel);
                
                settingsPanel.add(lineToField);

                //move to field label
                tempLabel = new JLabel(GenericCutter.getString("move_to_lbl"));
                tempLabel.setPreferredSize(chLblDim);
                tempLabel.setMaximumSize(chLblDim);
                tempLabel.setMinimumSize(chLblDim);
                settingsPanel.add(tempLabel);

                settingsPanel.add(moveToField);
                
                //units x label
                tempLabel = new JLabel(GenericCutter.getString("units_x_lbl"));
                tempLabel.setPreferredSize(chLblDim);
                tempLabel.setMaximumSize(chLblDim);
                tempLabel.setMinimumSize(chLblDim);
                settingsPanel.add(tempLabel);
                
                settingsPanel.add(unitsXField);
                
                //units y label
                tempLabel = new JLabel(GenericCutter.getString("units_y_lbl"));
                tempLabel.setPreferredSize(chLblDim);
                tempLabel.setMaximumSize(chLblDim);
                tempLabel.setMinimumSize(chLblDim);
                settingsPanel.add(tempLabel);
                
                // This is the twelfth component; the grid call below expects exactly six
                // label-editor pairs, so adding an editor also needs its label and a larger row
                // count.
                settingsPanel.add(unitsYField);
                
                //make grid for settings panel
                LayoutUtil.makeCompactGrid(settingsPanel, 6, 2, 5, 5, 3, 3);
                                
                //origin panel
                JPanel originPanel = new JPanel();
                // The etched box groups only the two feed radio buttons.
                originPanel.setBorder(BorderFactory.createEtchedBorder());
                originPanel.setOpaque(false);
                originPanel.setLayout(new BoxLayout(originPanel, BoxLayout.Y_AXIS));
                
                xFeed.setAlignmentX(0.5f);
                yFeed.setAlignmentX(0.5f);
                
                originPanel.add(xFeed);
                originPanel.add(yFeed);

                //add components to panel
                add(settingsPanel);
                add(originPanel);                
                add(Box.createVerticalStrut(5));
                add(calibrateButton);
                add(Box.createVerticalStrut(10));
            }
            else //if it is reopening panel
            {
                // Pushes the current settingName into the field; setText fires LabelListener,
                // which writes the same text back.
                nameField.setText(settingName);
                
                // Reads every editor back the same way as the non-calibrate branch of
                // actionPerformed, and the two copies must stay identical.
                init = initField.getText();
                end = endField.getText();
                lineTo = lineToField.getText();
                moveTo = moveToField.getText();
                
                // Double.valueOf throws NumberFormatException on empty or non-numeric text; the
                // four templates are already stored by then, while unitsY, feedDirX and origin
                // stay unchanged.
                unitsX = Double.valueOf(unitsXField.getText());
                unitsY = Double.valueOf(unitsYField.getText());
                
                feedDirX = xFeed.isSelected();
                
                // If the selected text matches none of the four localized labels, origin keeps its
                // previous value.
                String cornerSelection = (String)originBox.getSelectedItem();
                
                //top_left selection
                if(cornerSelection.equals(GenericCutter.getString("corner_top_left")))
                    origin = Corner.TOP_LEFT;
                //top_right selection
                else if(cornerSelection.equals(GenericCutter.getString("corner_top_right")))
                    origin = Corner.TOP_RIGHT;
                //bottom_left selection
                else if(cornerSelection.equals(GenericCutter.getString("corner_bottom_left")))
                    origin = Corner.BOTTOM_LEFT;
                //bottom_right selection
                else if(cornerSelection.equals(GenericCutter.getString("corner_bottom_right")))
                    origin = Corner.BOTTOM_RIGHT;
            }
        }
        
        /**
         * The calibrate button opens the calibrator dialog with this panel, the outer setting and
         * the port manager; any other source re-reads all editors, so picking a feed button or a
         * corner stores every field at once.
         */
        public void actionPerformed(ActionEvent ae)
        {            
            if(ae.getSource() == calibrateButton)
            {
                //create calibration dialog
                GenericCutLayerCalibratorDialog dialog = new GenericCutLayerCalibratorDialog(this, true, GenericCutLayerSetting.this, portManager);
                
                dialog.setVisible(true);
            }
            else
            {
                init = initField.getText();
                end = endField.getText();
                lineTo = lineToField.getText();
                moveTo = moveToField.getText();
                
                // A bad number here throws from inside the event handler, after the four templates
                // have already been stored.
                unitsX = Double.valueOf(unitsXField.getText());
                unitsY = Double.valueOf(unitsYField.getText());

                // Only xFeed is checked; the button group has one of the two selected from build
                // time on, so false means Y feed.
                feedDirX = xFeed.isSelected();

                String cornerSelection = (String)originBox.getSelectedItem();

                //top_left selection
                if(cornerSelection.equals(GenericCutter.getString("corner_top_left")))
                    origin = Corner.TOP_LEFT;
                //top_right selection
                else if(cornerSelection.equals(GenericCutter.getString("corner_top_right")))
                    origin = Corner.TOP_RIGHT;
                //bottom_left selection
                else if(cornerSelection.equals(GenericCutter.getString("corner_bottom_left")))
                    origin = Corner.BOTTOM_LEFT;
                //bottom_right selection
                else if(cornerSelection.equals(GenericCutter.getString("corner_bottom_right")))
                    origin = Corner.BOTTOM_RIGHT;
            }
        }

        /**
         * Selects the whole name only on first focus, so the first typing replaces the default
         * name; later focus leaves the caret alone.
         */
        public void focusGained(FocusEvent fe) 
        {
           if(fe.getSource() == nameField && firstTime)
           {
               nameField.selectAll();
               firstTime = false;
           }
        }

        public void focusLost(FocusEvent fe) 
        {
            
        }
    }    
    
    /**
     * Reordering these constants would preselect the wrong corner label, because origin.ordinal()
     * indexes the combo items.
     */
    private enum Corner
    {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }
}
