/*
 * Stores a named set of HP-GL settings plus a mark-detection flag for Mimaki cutters, and builds
 * the Swing panel that edits them. Callers read the list through getSettings and ask
 * doSoftwareMarkDetect which detection mode to use. Flag changes pass through the active delegate
 * before being stored, after which proxyManager refreshes the panels it tracks; the name field
 * writes straight into settingName on every edit.
 */
package onyx.cutters.mimaki;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.core.cutter.ICutterSetting;
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class MimakiCutterSetting extends AbstractCutterSetting
{
   /**
    * True means the cutter's manual alignment and doSoftwareMarkDetect reports the opposite; it
    * starts true, so software mark detection is off by default.
    */
   private boolean manualMarkDetect;
   
   // HP-GL Settings used
   private LinkedList<HPGLSetting> settings;
            
   // =========================================================================
   // Constructors
   // =========================================================================

   public MimakiCutterSetting()
   {
      super();
      // Runs before settings is assigned, so its loop over settings is skipped here and only the
      // superclass transients are set up.
      initTransients();
      settings = new LinkedList<HPGLSetting>();
      settingName = MimakiCutter.getString("default");
      manualMarkDetect = true;
   }
      
   public MimakiCutterSetting(LinkedList<HPGLSetting> defaultSettings)
   {
      this();
      // Appends the given entries, in order, to the empty list made by this(); a null list makes
      // addAll throw NullPointerException.
      settings.addAll(defaultSettings);
   }

   // =========================================================================
   // Overrides from AbstractCutterSetting
   // =========================================================================

   public void initTransients()
   {
      super.initTransients();

      // The null check is needed because the no-argument constructor calls this before the list
      // exists.
      if (settings != null) {
         for (HPGLSetting curSetting : settings) {
            curSetting.initTransients();
         }
      }
   }

   // =========================================================================
   // Misc. Utility Functions
   // =========================================================================

   private void setManualMarkDetect(final boolean value)
   {
      // When the delegate accepts the message this call returns at once and the queued message
      // repeats the same call later; only the pass where queueActiveMethod returns false stores
      // the value and refreshes the proxies.
      if (activeDelegate.queueActiveMethod(new IActiveMessage() {
         public void performAction()
         {
            setManualMarkDetect(value);
         }
      }))
         return;

      manualMarkDetect = value;
      proxyManager.updateProxies();
   }
   
   public Collection<HPGLSetting> getSettings() {
      // Returns the backing list itself, so callers iterate or change the live settings.
      return settings;
   }

   public boolean doSoftwareMarkDetect() {
      return !manualMarkDetect;
   }

   // =========================================================================
   // IVisualHost Interface
   // =========================================================================

   /**
    * Implements {@link IVisualHost#createProxy(UIProperty, UIType)}
    */
   public JComponent createProxy(UIProperty position, UIType suggestedSize)
   {
      // Compared by reference; only the configuration position gets a panel registered with
      // proxyManager, while any other position gets a fresh empty panel that is never updated.
      if (position == ICutterSetting.CONFIGURATION_UI)
         return proxyManager.addProxy(new ConfigurationProxy());

      return new JPanel();
   }

   // =========================================================================
   // Configuration Proxy
   // =========================================================================

   private class ConfigurationProxy extends JPanel implements ActionListener,
      FocusListener, IVisualProxy
   {
      boolean constructed = false;

      private JCheckBox manualMarkDetectChk;

      JTextField nameField;
      
      boolean firstTime = true;

      private boolean updating = false;
      
      public ConfigurationProxy()
      {
         super();
         updateProxy(new Object());
      }

      public JComponent getComponent()
      {
         return this;
      }

      public void updateProxy(final Object element)
      {
         // updating stays true for the whole refresh so actionPerformed ignores events raised
         // while components are being filled in.
         updating = true;
         // Components are built only on the first call, made from the constructor; later calls
         // only reset the name text, so the checkbox keeps the state set at construction.
         if (!constructed) {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setAlignmentX(Component.CENTER_ALIGNMENT);
						
            JLabel nameLabel = new JLabel(MimakiCutter.getString("name"));
            nameField = new JTextField();
            nameField.getDocument().addDocumentListener(new LabelListener());
            nameField.addFocusListener(this);
			  
            JPanel namePanel = new JPanel();
            namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
            namePanel.add(nameLabel);
            namePanel.add(Box.createHorizontalStrut(5));
            namePanel.add(nameField);
            add(namePanel);
				
            add(Box.createVerticalStrut(10));
				
            // Get Each Argument and draw the user configurable ones.
            JPanel settingPanel = new JPanel();
            settingPanel.setLayout(new SpringLayout());
		
            // Counts grid rows as one per user-configurable setting plus one for the checkbox,
            // e.g. three configurable settings give four rows and eight components for the
            // two-column grid.
            int numRows = 0;
		
            for (HPGLSetting curSetting : settings) {
               if (curSetting.isUserConfigurable()) {
                  JLabel nameLabel1 = new JLabel();
                  JComponent uiElement = null;
                  nameLabel1.setText(curSetting.getName());
                  uiElement = curSetting.createProxy(HPGLSetting.CONFIGURATION_UI, null);
                  // False for null, so setOpaque is only called on a returned component.
                  if (uiElement instanceof JComponent) {
                     uiElement.setOpaque(false);
                  }
                  settingPanel.add(nameLabel1);
                  settingPanel.add(uiElement);
                  numRows++;
               }
            }
			  
            manualMarkDetectChk = new JCheckBox();
            manualMarkDetectChk.addActionListener(this);
            settingPanel.add(new JLabel(MimakiCutter.getString("manual_alignment")));
            settingPanel.add(manualMarkDetectChk);
            
            manualMarkDetectChk.setSelected(manualMarkDetect);
            numRows++;
				
            // Make a clean Grid so all components line up properly
            LayoutUtil.makeCompactGrid(settingPanel, numRows, 2, 5, 5, 3, 3);
			  
            settingPanel.setOpaque(false);
            JPanel centering = new JPanel();
            centering.setOpaque(false);
            centering.setLayout(new BoxLayout(centering, BoxLayout.X_AXIS));
            centering.add(Box.createHorizontalGlue());
            centering.add(settingPanel);
            centering.add(Box.createHorizontalGlue());
				
            // Set all the pieces to the same size
            int maxWidth = Math.max(settingPanel.getPreferredSize().width, nameField
                  .getPreferredSize().width);
            Dimension curDimension = settingPanel.getPreferredSize();
            curDimension.width = maxWidth;
            settingPanel.setSize(curDimension);
            settingPanel.setMaximumSize(curDimension);
            settingPanel.setMinimumSize(curDimension);
            curDimension = nameField.getPreferredSize();
            curDimension.width = maxWidth;
            nameField.setSize(curDimension);
            nameField.setMaximumSize(curDimension);
            nameField.setMinimumSize(curDimension);
				
            add(centering);
            constructed = true;
				
         } // end if construction

         // setText fires LabelListener, which writes the text back into settingName, ending with
         // the same value.
         nameField.setText(settingName);

         updating = false;
      }

      public void actionPerformed(ActionEvent e)
      {
         if (updating)
            return;

         if (e.getSource() == manualMarkDetectChk) {
            setManualMarkDetect(manualMarkDetectChk.isSelected());
         }
      }

      public void focusGained(FocusEvent e)
      {
         // Selects the whole name only on the first focus gain, so later focus leaves the user's
         // caret alone.
         if (firstTime) {
            nameField.selectAll();
            firstTime = false;
         }

      }

      public void focusLost(FocusEvent e)
      {
      }
      
      private class LabelListener implements DocumentListener {
         public void insertUpdate(DocumentEvent e)
         {
            // All three document events copy the full current text, so settingName matches the
            // field after any insert, removal or attribute change.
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

   }

}
