/*
 * Holds one layer's cutting options for a DMPL tool (the tool index, the knife velocity, the knife
 * pressure and whether to send each) and builds a Swing editor that writes user edits straight
 * into those fields. createProxy registers a ConfigurationProxy with proxyManager. Its first
 * updateProxy call builds a name row and a grid of tool, velocity and pressure controls from the
 * current field values, and later calls only re-apply the visibility rules. Widget listeners copy
 * edits back into the outer object, and an updating flag makes them ignore events fired while the
 * widgets are being filled. The tool list and the pressure ceiling come from the two-argument
 * constructor and must be set before the editor is built.
 */
package onyx.cutters.summa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.core.cutter.ICutterSetting;
import onyx.cutters.languages.dmpl.DMPL;
import onyx.cutters.languages.dmpl.DMPLSetting;
import onyx.cutters.languages.dmpl.DMPLTool;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

@LanguageResourceKey("cutters/summa")
public class HPLatexCutLayerSetting extends AbstractCutterSetting
{

   private LinkedList<DMPLSetting> settings;

   /**
    * Velocities are listed in descending order, and a combo index maps straight back into this
    * array, so reordering it changes which index means which velocity.
    */
   private String[] knifeVelocityValues =
         { "1000", "900", "800", "700", "600", "500", "400", "300", "200",
               "100" };

   /**
    * knifeTool and flexTool are recomputed from toolSelected by enablePressureControls whenever
    * the tool combo changes or the proxy updates.
    */
   public boolean knifeTool;
   public boolean flexTool;
   /**
    * Index into supportedTools, and equally into toolCombo, because the combo items are added in
    * array order.
    */
   public int toolSelected;
   public int knifeVelocity;
   public int knifePressure;
   private DMPLTool[] supportedTools;
   private int maxPressure;
   public boolean sendVelocity;
   public boolean sendPressure;

   public boolean UseCutterDefault;

   /**
    * initTransients runs while settings is still null, so its loop is skipped. The default
    * velocity 400 is one of knifeVelocityValues, so the combo can select it, and the pressure 120
    * lies inside the default ceiling of 400.
    */
   public HPLatexCutLayerSetting()
   {

      initTransients();
      settings = new LinkedList<DMPLSetting>();
      settingName = "Layer Default";
      knifeTool = true;
      flexTool = false;
      toolSelected = 0;
      knifeVelocity = 400;
      knifePressure = 120;
      maxPressure = 400;
      sendVelocity = true;
      sendPressure = true;
   }

   /**
    * this() applies every default first; only the tool list and the pressure ceiling are then
    * replaced.
    */
   public HPLatexCutLayerSetting(final DMPLTool[] mySupportedTools,
         int maxPressure)
   {
      this();
      supportedTools = mySupportedTools;
      this.maxPressure = maxPressure;
      settings.addAll(settings);
   }

   /**
    * Rebuilds the superclass's transient state and then that of each DMPLSetting; the null check
    * covers the call from the no-argument constructor, which runs before the list exists.
    */
   @Override
   public void initTransients()
   {
      super.initTransients();

      if (settings != null)
      {
         for (DMPLSetting setting : settings)
            setting.initTransients();
      }
   }

   /**
    * Returns the field itself, so changes a caller makes to the collection change this setting.
    */
   public Collection<DMPLSetting> getSettings()
   {
      return settings;
   }

   private class ConfigurationProxy extends JPanel implements ActionListener,
         FocusListener, ChangeListener, IVisualProxy
   {

      /**
       * constructed keeps the widgets from being built twice; updating is true only inside
       * updateProxy and makes the listeners and enablePressureControls return at once.
       */
      boolean constructed = false;
      private boolean updating = false;

      /**
       * Each insert, removal or attribute change copies the whole field text into settingName, so
       * the name stays current without a separate commit step.
       */
      private class LabelListener implements DocumentListener
      {
         public void insertUpdate(DocumentEvent e)
         {
            settingName = nameField.getText();
         }

         public void removeUpdate(DocumentEvent e)
         {
            settingName = nameField.getText();
         }

         public void changedUpdate(DocumentEvent e)
         {
            settingName = nameField.getText();
         }
      }

      JTextField nameField;
      /**
       * Only the first focus gain selects the whole name; later focus gains leave the caret where
       * the user puts it.
       */
      boolean firstTime = true;

      private JComboBox toolCombo;
      private JComboBox velocityCombo;
      private JSpinner knifePressureSpinner;

      private JSpinner dragOffsetSpinner;
      private JSpinner penPressureSpinner;
      private JSpinner pouncePressureSpinner;
      private JSpinner pounceGapSpinner;

      private JLabel toolLabel;
      private JLabel velocityLabel;
      private JLabel knifePressureLabel;
      private JLabel dragOffsetLabel;
      private JLabel penPressureLabel;
      private JLabel pouncePressureLabel;
      private JLabel pounceGapLabel;
      private JCheckBox velocityCheckBox;
      private JCheckBox pressureCheckBox;
      private JLabel sendVelocityLabel;
      private JLabel sendKnifePressureLabel;

      private boolean toolSetting = false;

      public JComponent getComponent()
      {
         return this;
      }

      /**
       * The first call builds the whole panel from the outer fields; every call ends by
       * re-applying tool-dependent visibility. The object argument is not read.
       */
      @SuppressWarnings("unchecked")
      public void updateProxy(Object object)
      {
         updating = true;

         if (!constructed)
         {
            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setAlignmentX(0.5f);

            // Name
            JLabel nameTextLabel = new JLabel(getString("name"));
            nameField = new JTextField();
            nameField.getDocument().addDocumentListener(
                  new LabelListener());
            nameField.addFocusListener(this);

            // Name line
            JPanel tempPanel = new JPanel();
            tempPanel.setLayout(new BoxLayout(tempPanel, BoxLayout.X_AXIS));
            tempPanel.add(nameTextLabel);
            tempPanel.add(Box.createHorizontalStrut(5));
            tempPanel.add(nameField);
            this.add(tempPanel);

            this.add(Box.createVerticalStrut(10));

            // DMPL Panel ---------------------
            JPanel dmplPanel = new JPanel();
            dmplPanel.setLayout(new SpringLayout());
            dmplPanel.setBorder(getTitledBorder(DMPL
                  .getString("dmpl_tool_settings")));
            dmplPanel.setOpaque(false);

            int nrows = 0;

            // tool combo option
            toolCombo = new JComboBox();
            toolCombo.setOpaque(false);
            toolCombo.addActionListener(this);
            // Needs supportedTools from the two-argument constructor. setSelectedIndex requires
            // toolSelected to lie between 0 and the tool count minus 1.
            for (int i = 0; i < supportedTools.length; i++)
            {
               toolCombo.addItem(supportedTools[i].getToolName());
            }
            toolCombo.setSelectedIndex(toolSelected);

            toolLabel = new JLabel(DMPL.getString("dmpl_setting_tool_name"));

            dmplPanel.add(toolLabel);
            dmplPanel.add(toolCombo);
            nrows++;

            // Velocity Override
            sendVelocityLabel = new JLabel(DMPL
                  .getString("dmpl_velocity_override"));
            velocityCheckBox = new JCheckBox();
            velocityCheckBox.addActionListener(this);
            velocityCheckBox.setSelected(sendVelocity);

            dmplPanel.add(sendVelocityLabel);
            dmplPanel.add(velocityCheckBox);
            nrows++;

            // knife velocity
            velocityCombo = new JComboBox();
            velocityCombo.setOpaque(false);
            velocityCombo.addActionListener(this);
            for (int i = 0; i < knifeVelocityValues.length; i++)
            {
               velocityCombo.addItem(knifeVelocityValues[i]);
               if (knifeVelocity == Integer.parseInt(knifeVelocityValues[i]))
                  velocityCombo.setSelectedIndex(i);
            }
            velocityLabel = new JLabel(DMPL
                  .getString("dmpl_setting_velocity_name"));

            velocityLabel.setEnabled(sendVelocity);
            velocityCombo.setEnabled(sendVelocity);
            dmplPanel.add(velocityLabel);
            dmplPanel.add(velocityCombo);
            nrows++;

            // Knife Force Override
            sendKnifePressureLabel = new JLabel(DMPL
                  .getString("dmpl_pressure_override"));
            pressureCheckBox = new JCheckBox();
            pressureCheckBox.addActionListener(this);
            pressureCheckBox.setSelected(sendPressure);

            dmplPanel.add(sendKnifePressureLabel);
            dmplPanel.add(pressureCheckBox);
            nrows++;

            // knife force
            SpinnerNumberModel model = new SpinnerNumberModel(120, 0,
                  maxPressure, 1);
            knifePressureSpinner = new JSpinner(model);
            knifePressureSpinner.setOpaque(false);
            knifePressureSpinner.addChangeListener(this);
            knifePressureSpinner.setValue(knifePressure);
            knifePressureLabel = new JLabel(DMPL
                  .getString("dmpl_setting_knife_pressure_name"));

            knifePressureLabel.setEnabled(sendPressure);
            knifePressureSpinner.setEnabled(sendPressure);
            dmplPanel.add(knifePressureLabel);
            dmplPanel.add(knifePressureSpinner);
            nrows++;

            // Reads the values back from the widgets, so the fields hold exactly what is shown,
            // for example after an unmatched velocity has fallen back to the first entry.
            knifePressure = (Integer) knifePressureSpinner.getValue();
            knifeVelocity = Integer
                  .parseInt(knifeVelocityValues[velocityCombo
                        .getSelectedIndex()]);

            // Five rows of label plus control were added, so nrows is 5 and the grid is 5 by 2.
            LayoutUtil.makeCompactGrid(dmplPanel, nrows, 2, 5, 5, 3, 3);

            // Wrap DMPL panel in panel
            JPanel wrapperPanel = new JPanel();
            wrapperPanel.setOpaque(false);
            wrapperPanel.setLayout(new BoxLayout(wrapperPanel,
                  BoxLayout.X_AXIS));
            wrapperPanel.add(Box.createHorizontalGlue());
            wrapperPanel.add(dmplPanel);
            wrapperPanel.add(Box.createHorizontalGlue());

            int wID = nameField.getPreferredSize().width;
            wID = Math.max(wID, nameField.getPreferredSize().width);
            // Setting the text fires LabelListener, which writes the same name back into
            // settingName.
            nameField.setText(settingName);

            this.add(wrapperPanel);
            constructed = true;
         }

         // updating is cleared before enablePressureControls because that method returns early
         // while updating is true.
         updating = false;
         enablePressureControls();
      }

      /**
       * The listener is attached to nameField only, so the first focus it sees is that field's.
       */
      public void focusGained(FocusEvent e)
      {
         if (firstTime)
         {
            nameField.selectAll();
            firstTime = false;
         }
      }

      public void focusLost(FocusEvent e)
      {
      }

      /**
       * Each branch tests the event source on its own. A tool change also re-runs the visibility
       * rules, because the available controls depend on the tool.
       */
      public void actionPerformed(ActionEvent e)
      {
         if (updating) return;

         if (e.getSource() == toolCombo)
         {
            toolSelected = toolCombo.getSelectedIndex();
            enablePressureControls();

         }

         if (e.getSource() == velocityCombo)
         {
            knifeVelocity = Integer
                  .parseInt(knifeVelocityValues[velocityCombo
                        .getSelectedIndex()]);

         }

         // Clearing a send checkbox disables its label and control but keeps them visible;
         // visibility is decided by the tool alone.
         if (e.getSource() == velocityCheckBox)
         {
            sendVelocity = velocityCheckBox.isSelected();
            velocityLabel.setEnabled(sendVelocity);
            velocityCombo.setEnabled(sendVelocity);
         }

         if (e.getSource() == pressureCheckBox)
         {
            sendPressure = pressureCheckBox.isSelected();
            knifePressureLabel.setEnabled(sendPressure);
            knifePressureSpinner.setEnabled(sendPressure);
         }

      }

      /**
       * Only the pressure spinner registers this listener, so the stored pressure follows every
       * spinner step.
       */
      public void stateChanged(ChangeEvent e)
      {
         if (updating) return;

         else if (e.getSource() == knifePressureSpinner)
         {
            knifePressure = (Integer) knifePressureSpinner.getValue();

         }
      }

      private Border getTitledBorder(String title)
      {
         return BorderFactory.createCompoundBorder(new TitledBorder(
               BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
               title), BorderFactory.createEmptyBorder(5, 5, 5, 5));
      }

      /**
       * Tools are classified by their distance from the end of the list. With 6 tools, indices 1
       * and 2 (6−1=5, 6−2=4) are knife tools, and index 5, the last, is the flex tool. Pressure
       * controls show only for a knife tool that is not flex, and velocity controls hide for flex.
       */
      private void enablePressureControls()
      {
         if (updating) return;
         int numTools = toolCombo.getItemCount();
         knifeTool = numTools - toolSelected == 4
               || numTools - toolSelected == 5;
         flexTool = numTools == toolSelected + 1;
         knifePressureSpinner.setVisible(knifeTool && !flexTool);
         knifePressureLabel.setVisible(knifeTool && !flexTool);
         velocityCombo.setVisible(!flexTool);
         velocityLabel.setVisible(!flexTool);

         pressureCheckBox.setVisible(knifeTool && !flexTool);
         sendKnifePressureLabel.setVisible(knifeTool && !flexTool);
         velocityCheckBox.setVisible(!flexTool);
         sendVelocityLabel.setVisible(!flexTool);
      }
   }

   /**
    * Only the configuration property gets the real editor, registered with proxyManager; any other
    * property gets an empty panel.
    */
   public JComponent createProxy(UIProperty property, UIType type)
   {
      if (property == ICutterSetting.CONFIGURATION_UI)
         return proxyManager.addProxy(new ConfigurationProxy());
      else
         return new JPanel();
   }

   /**
    * Looks up localized text through the resource provider, using HPLatexCutterSetting as the
    * lookup class.
    */
   private static String getString(String key)
   {
      return ResourceProvider.Factory.getInstance().getString(
            HPLatexCutterSetting.class, key);
   }
}
