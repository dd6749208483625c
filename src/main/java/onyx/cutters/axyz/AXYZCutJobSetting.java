/*
 * Holds one AXYZ cut job setting: a name, a list of HPGL settings, the media feed direction and
 * the plotter units for each axis. It turns layer points into plotter coordinates from those
 * values. The configuration proxy from createProxy edits the fields in place as the user types,
 * clicks a radio button or leaves a unit field, so convertPoint sees the new values with no
 * separate save step. The proxy builds its panels once and copies the current values into them on
 * every update.
 */
package onyx.cutters.axyz;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.core.cutter.ICutterSetting;
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.controls.textfields.DoubleTextField;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.UnitConvert;

/**
 * settingName, initTransients and proxyManager come from AbstractCutterSetting; this class adds
 * the HPGL list, the feed direction and the unit factors.
 */
public class AXYZCutJobSetting extends AbstractCutterSetting {

   private LinkedList<HPGLSetting> settings;
   /**
    * False means the media feeds along Y, in which case convertPoint swaps the axes.
    */
   private boolean xFeedDirection;
   /**
    * Per-inch factors that convertPoint multiplies with inch values. Each starts at 1016 and is
    * changed only through the unit fields of the configuration proxy.
    */
   private double pUnitX;
   private double pUnitY;

   public AXYZCutJobSetting() {
      super();
      // Runs while settings is still null, which is why initTransients checks for null before
      // walking the list.
      initTransients();
      settings = new LinkedList<HPGLSetting>();
      settingName = "Default";
      xFeedDirection = false;
      pUnitX = 1016;
      pUnitY = 1016;
   }

   public AXYZCutJobSetting(LinkedList<HPGLSetting> settings) {
      this();
      // The given HPGL settings are copied into this setting's own list, so later changes to the
      // caller's list do not affect it.
      this.settings.addAll(settings);
   }

   @Override
   public void initTransients() {
      super.initTransients();
      // Null only during the call from the no-argument constructor. Otherwise each HPGL setting is
      // initialised as well.
      if (settings != null)
         for (HPGLSetting setting : settings)
            setting.initTransients();
   }

   public Collection<HPGLSetting> getSettings() {
      // Returns a new list, so callers cannot add or remove settings. The HPGLSetting objects
      // themselves are shared, not copied.
      return new LinkedList<HPGLSetting>(settings);
   }

   // Converts millimetres to plotter units; the axes are swapped unless the media feeds along X.
   public Point convertPoint(Point layerPoint) {
      // For example, with xFeedDirection true, pUnitX 1016 and layer x of 254 mm, 254 mm is 10
      // inches and gives x = 10160. With xFeedDirection false, that same 254 becomes the plotter
      // y, still scaled by pUnitX. The cast truncates toward zero, so fractions of a unit are
      // dropped.
      int x;
      int y;

      if (xFeedDirection) {
         x = (int) (UnitConvert.mm2inches(layerPoint.x) * pUnitX);
         y = (int) (UnitConvert.mm2inches(layerPoint.y) * pUnitY);
      } else {
         x = (int) (UnitConvert.mm2inches(layerPoint.y) * pUnitY);
         y = (int) (UnitConvert.mm2inches(layerPoint.x) * pUnitX);
      }

      return new Point(x,y);
   }

   public JComponent createProxy(UIProperty property, UIType uiType) {
      // Only the configuration UI is registered with proxyManager. Any other property gets an
      // empty, unregistered panel.
      if (property == ICutterSetting.CONFIGURATION_UI)
         return proxyManager.addProxy(new ConfigurationProxy());
      else
         return new JPanel();
   }

   /**
    * Edits the outer setting's fields directly. The name changes on every keystroke, the feed
    * direction on each radio click, and each unit factor when its field loses focus.
    */
   private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, IVisualProxy {

      /**
       * Guards updateProxy so the panels and fields are built only once; later calls just refresh
       * the values.
       */
      boolean constructed = false;
      JTextField nameField;
      DoubleTextField plotterUnitXField;
      DoubleTextField plotterUnitYField;
      JRadioButton xFeedButton;
      JRadioButton yFeedButton;
      /**
       * Lets focusGained select the name text only on the first focus.
       */
      boolean firstTime = true;

      public ConfigurationProxy() {
         // The first call builds the UI; the argument is not used.
         updateProxy(new Object());
      }

      public JComponent getComponent() {
         return this;
      }

      public void updateProxy(Object object) {
         if (!constructed) {
            this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            this.setAlignmentX(JPanel.CENTER_ALIGNMENT);

            JPanel namePanel = createNamePanel();
            namePanel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
            JPanel hpglPanel = createHPGLSettingsPanel();
            hpglPanel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
            JPanel feedPanel = createFeedDirSettingPanel();
            feedPanel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
            JPanel unitsPanel = createPlotterUnitsPanel();
            unitsPanel.setAlignmentX(JPanel.CENTER_ALIGNMENT);

            // All four panels get the widest preferred width among them, so they line up in the
            // vertical BoxLayout. For example, widths of 200, 320, 150 and 180 all become 320.
            int width = Math.max(Math.max(Math.max(namePanel.getPreferredSize().width, hpglPanel.getPreferredSize().width), feedPanel.getPreferredSize().width), unitsPanel.getPreferredSize().width);

            setAbsoluteSize(namePanel, new Dimension(width, namePanel.getPreferredSize().height));
            setAbsoluteSize(hpglPanel, new Dimension(width, hpglPanel.getPreferredSize().height));
            setAbsoluteSize(feedPanel, new Dimension(width, feedPanel.getPreferredSize().height));
            setAbsoluteSize(unitsPanel, new Dimension(width, unitsPanel.getPreferredSize().height));

            this.add(namePanel);
            this.add(Box.createVerticalStrut(10));
            this.add(hpglPanel);
            this.add(Box.createVerticalStrut(5));
            this.add(feedPanel);
            this.add(Box.createVerticalStrut(5));
            this.add(unitsPanel);
            this.add(Box.createVerticalGlue());

            constructed = true;
         }

         // Runs on every update, after the fields exist. Setting the text fires LabelListener,
         // which writes back the same name. setSelected on a radio button fires no action event,
         // so refreshing does not go back through actionPerformed.
         nameField.setText(settingName);
         if (xFeedDirection)
            xFeedButton.setSelected(true);
         else
            yFeedButton.setSelected(true);
         plotterUnitXField.setValue(pUnitX);
         plotterUnitYField.setValue(pUnitY);
      }

      private JPanel createNamePanel() {
         JLabel label = new JLabel(AXYZCutter.getString("name"));
         nameField = new JTextField();
         // The name is copied into settingName on every document change rather than when focus
         // leaves the field.
         nameField.getDocument().addDocumentListener(new LabelListener());
         nameField.addFocusListener(this);

         JPanel namePanel = new JPanel();
         namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));

         namePanel.add(label);
         namePanel.add(Box.createHorizontalStrut(5));
         namePanel.add(nameField);

         return namePanel;
      }

      private JPanel createHPGLSettingsPanel() {
         // An empty list yields a plain panel with no border or title.
         if (settings.size() <= 0)
            return new JPanel();

         CompoundBorder border = BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(AXYZCutter.getString("device_settings")), BorderFactory.createEmptyBorder(5, 5, 5, 5));

         JPanel hpglPanel = new JPanel();
         hpglPanel.setBorder(border);
         hpglPanel.setLayout(new BoxLayout(hpglPanel, BoxLayout.Y_AXIS));

         for (HPGLSetting set : settings) {
            // Each HPGL setting supplies its own configuration panel, stacked in list order.
            hpglPanel.add(set.createProxy(HPGLSetting.CONFIGURATION_UI, UIType.UI_NORMAL));
         }

         return hpglPanel;
      }

      private JPanel createPlotterUnitsPanel() {
         CompoundBorder border = BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(AXYZCutter.getString("plotter_units")), BorderFactory.createEmptyBorder(5, 5, 5, 5));

         JPanel unitsPanel = new JPanel();
         unitsPanel.setLayout(new BoxLayout(unitsPanel, BoxLayout.Y_AXIS));
         unitsPanel.setBorder(border);

         plotterUnitXField = new DoubleTextField(15);
         plotterUnitXField.addFocusListener(this);
         plotterUnitYField = new DoubleTextField(15);
         plotterUnitYField.addFocusListener(this);

         JLabel xDirLabel = new JLabel(AXYZCutter.getString("x_dir"));
         JLabel yDirLabel = new JLabel(AXYZCutter.getString("y_dir"));
         // Both labels get the wider of the two preferred widths, so the two unit fields start at
         // the same x position. For example, label widths of 40 and 55 both become 55.
         Dimension maxLabelSize = xDirLabel.getPreferredSize();
         maxLabelSize.width = Math.max(maxLabelSize.width, yDirLabel.getPreferredSize().width);
         setAbsoluteSize(xDirLabel, maxLabelSize);
         setAbsoluteSize(yDirLabel, maxLabelSize);

         JPanel uXPanel = new JPanel();
         uXPanel.setLayout(new BoxLayout(uXPanel, BoxLayout.X_AXIS));

         uXPanel.add(xDirLabel);
         uXPanel.add(Box.createHorizontalStrut(5));
         uXPanel.add(plotterUnitXField);
         unitsPanel.add(uXPanel);

         JPanel uYPanel = new JPanel();
         uYPanel.setLayout(new BoxLayout(uYPanel, BoxLayout.X_AXIS));
         uYPanel.add(yDirLabel);
         uYPanel.add(Box.createHorizontalStrut(5));
         uYPanel.add(plotterUnitYField);
         unitsPanel.add(uYPanel);

         return unitsPanel;
      }

      /**
       * Fixes the size as minimum, maximum and preferred at once, so BoxLayout neither stretches
       * nor shrinks the component.
       */
      private void setAbsoluteSize(Component component, Dimension size) {
         component.setSize(size);
         component.setMinimumSize(size);
         component.setMaximumSize(size);
         component.setPreferredSize(size);
      }

      private JPanel createFeedDirSettingPanel() {
         CompoundBorder border = BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(AXYZCutter.getString("media_feed_dir")), BorderFactory.createEmptyBorder(5, 5, 5, 5));

         JPanel feedPanel = new JPanel();
         feedPanel.setBorder(border);
         feedPanel.setLayout(new BoxLayout(feedPanel, BoxLayout.Y_AXIS));

         ButtonGroup feedDirButtonGroup = new ButtonGroup();
         xFeedButton = new JRadioButton(AXYZCutter.getString("x_dir"));
         xFeedButton.addActionListener(this);
         yFeedButton = new JRadioButton(AXYZCutter.getString("y_dir"));
         yFeedButton.addActionListener(this);

         feedDirButtonGroup.add(xFeedButton);
         feedDirButtonGroup.add(yFeedButton);
         feedPanel.add(xFeedButton);
         feedPanel.add(yFeedButton);

         return feedPanel;
      }

      @Override
      public void focusGained(FocusEvent focusEvent) {
         // This listener is on the name field and both unit fields. Whichever of them gains focus
         // first, the whole name is selected once, and never again afterwards.
         if (firstTime) {
            nameField.selectAll();
            firstTime = false;
         }
      }

      @Override
      public void focusLost(FocusEvent focusEvent) {
         // A unit value reaches pUnitX or pUnitY only when its field loses focus, so a value still
         // being typed is not yet seen by convertPoint.
         if (focusEvent.getSource() == plotterUnitXField)
            pUnitX = plotterUnitXField.getValue();
         else if (focusEvent.getSource() == plotterUnitYField)
            pUnitY = plotterUnitYField.getValue();
      }

      @Override
      public void actionPerformed(ActionEvent actionEvent) {
         // Both buttons share one ButtonGroup, so the X button's state alone gives the direction.
         if (actionEvent.getSource() == xFeedButton || actionEvent.getSource() == yFeedButton)
            xFeedDirection = xFeedButton.isSelected();
      }

      private class LabelListener implements DocumentListener {

         /**
          * Every document callback copies the whole field text, so the name always equals the
          * field content after any change.
          */
         public void insertUpdate(DocumentEvent documentEvent) {
            settingName = nameField.getText();
         }

         public void removeUpdate(DocumentEvent documentEvent) {
            settingName = nameField.getText();
         }

         public void changedUpdate(DocumentEvent documentEvent) {
            settingName = nameField.getText();
         }
      }
   }
}
