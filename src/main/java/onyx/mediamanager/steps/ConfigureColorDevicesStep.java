/*
 * Shows the color sampling devices reported by ColorDeviceManager as a single-choice radio list
 * with a manage button. The step is one shared instance, created on first request. Clicking a
 * radio button makes that device active in ColorDeviceManager. The manage button opens the
 * manager's device management and then rebuilds the list. initUI builds the list, and updateList
 * rebuilds it each time the step is displayed, preselecting the device named by the
 * ActiveColorDevice property or else the first device. createRadioButton adds every new button to
 * deviceButtons and to buttonGroup.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import net.jcip.annotations.GuardedBy;

import onyx.core.colorprocess.ColorDeviceManager;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.controls.ButtonPanel;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.MainMenuPanel;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;

public class ConfigureColorDevicesStep extends BasicStep implements ActionListener
{
   private JButton configureButton;
   private ButtonGroup buttonGroup;
   private JPanel devicesPanel;
   private ArrayList<JRadioButton> deviceButtons;
   
   /**
    * Shared single instance; it is created and read only inside the synchronized getInstance.
    */
   @GuardedBy("ConfigureColorDevicesStep.class") private static ConfigureColorDevicesStep instance = null;

   /**
    * The parent is used only when the instance is first created; later calls replace just the
    * wizard.
    */
   public static synchronized ConfigureColorDevicesStep getInstance(IWizard p_wizard, IStep p_parent)
   {
      if(instance == null)
      {
         instance = new ConfigureColorDevicesStep(p_wizard, p_parent);
         instance.initUI();
      }
      else
      {
         instance.wizard = p_wizard;
      }
      
      return instance;
   }
   
   private ConfigureColorDevicesStep(IWizard p_wizard, IStep p_parent)
   {
      super(p_wizard, p_parent);
   }
   
   @SuppressWarnings("boxing")
   private void initUI()
   {
      topics.clear();
      
      stepUI = new TransPanel(new StackedBorderLayout(20, 5));

      ButtonPanel buttonPanel = new ButtonPanel(this, 0, 0, 5);
      buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
      buttonPanel.setAlignmentY(Component.TOP_ALIGNMENT);
      
      configureButton = createButton(StepUtils.getString("manage"));
      buttonPanel.addButton(configureButton);

      devicesPanel = new TransPanel();
      devicesPanel.setLayout(new BoxLayout(devicesPanel, BoxLayout.Y_AXIS));
      
      deviceButtons = new ArrayList<JRadioButton>();
      buttonGroup = new ButtonGroup();
      
      
      // A ColorProcessException leaves panels null, so the list starts empty.
      String[] panels = null;
      try {
         panels = ColorDeviceManager.getInstance().getDevices();
      } catch (ColorProcessException e1) {
      }
      
      if(panels != null) {
         for(String panel : panels) {
            devicesPanel.add(createRadioButton(panel));
         }
      }
      
      // The stored device name picks the initial selection. With no match the first device is
      // selected, but unlike updateList it is not made active here. With no devices, nothing is
      // selected.
      String activeColorDevice = OnyxApp.getProperty("ActiveColorDevice");
      boolean match = false;
      if(activeColorDevice != null) {
         for(JRadioButton button : deviceButtons) {
            if(button.getText().equals(activeColorDevice)) {
               button.setSelected(true);
               match = true;
               break;
            }
         }
      }
      
      if(!match && deviceButtons.size() > 0) {
         deviceButtons.get(0).setSelected(true);
      }
      
      JScrollPane scroller = new JScrollPane(devicesPanel);
      scroller.getViewport().setOpaque(true);
      // A JList is created only to supply the list background color for the viewport, so the
      // transparent device panel looks like a list.
      JList list = new JList();
      scroller.getViewport().setBackground(list.getBackground());
      scroller.setAlignmentX(Component.LEFT_ALIGNMENT);
      scroller.setPreferredSize(new Dimension(400, 300));
      
      JPanel panel = new JPanel();
      panel.setOpaque(false);		
      panel.setLayout(new StackedBorderLayout(5, 10));
      panel.add(configureButton, "WestTop");
      
      panel.add(scroller, BorderLayout.WEST);
      
      // Replaces the earlier stepUI with a MainMenuPanel that wraps the button and scroller with
      // the step's name, description and large icon.
      stepUI = new MainMenuPanel(panel, getName(), StepUtils.getString("color_sampling_devices_description"), getLargeIcon());
   }
   
   private JButton createButton(String p_text)
   {
      JButton button = new JButton(p_text);
      button.setOpaque(false);
      return button;
   }

   /**
    * If the device query fails, panels stays null and the existing buttons are kept; only a
    * successful query replaces them.
    */
   @SuppressWarnings("boxing")
   private void updateList() {
      String[] panels = null;
      try {
         panels = ColorDeviceManager.getInstance().getDevices();
      } catch (ColorProcessException e1) {
      }
      
      if(panels != null) {
         deviceButtons.clear();
         devicesPanel.removeAll();
         
         for(String panel : panels) {
            devicesPanel.add(createRadioButton(panel));
         }
      }
      
      boolean match = false;
      String activeColorDevice = OnyxApp.getProperty("ActiveColorDevice");
      if(activeColorDevice != null) {
         for(JRadioButton button : deviceButtons) {
            if(button.getText().equals(activeColorDevice)) {
               button.setSelected(true);
               match = true;
               break;
            }
         }
      }
      
      // Falling back to the first device also makes it active and commits the properties.
      if(!match && deviceButtons.size() > 0) {
         deviceButtons.get(0).setSelected(true);
         ColorDeviceManager.getInstance().setActiveDevice(deviceButtons.get(0).getText());
         OnyxApp.commitProperties();
         match = true;
      }
      
      // With no devices at all, the stored active device is set to an empty string and committed.
      if(!match) {
         OnyxApp.setProperty("ActiveColorDevice", "");
         OnyxApp.commitProperties();
      }
      
      // Refreshes the panel so that the replaced buttons are shown.
      devicesPanel.updateUI();
   }
   
   @Override
   public JComponent getUI()
   {
      return stepUI;
   }
   
   @Override
   public String getName()
   {
      return StepUtils.getString("configure_color_sampling_devices");
   }
   
   @Override
   public Icon getSmallIcon()
   {
      return ImageUtil.createImageIcon(ConfigureColorDevicesStep.class, "images/configure_color_devices_small.png");
   }
   
   @Override
   public Icon getLargeIcon()
   {
      return ImageUtil.createImageIcon(ConfigureColorDevicesStep.class, "images/configure_color_devices_large.png");
   }


   @Override
   public void actionPerformed(ActionEvent e)
   {
      // Errors from manageDevices are swallowed; the list is rebuilt either way so it reflects any
      // changes made there.
      if(e.getSource() == configureButton) 
      {
         try {
            ColorDeviceManager.getInstance().manageDevices();
         } catch (ColorProcessException e1) {
         }
         
         updateList();
      }
   }
   
   private JRadioButton createRadioButton(String panel) {
      JRadioButton button = new JRadioButton(panel);
      button.setOpaque(false);
      button.setFocusPainted(false);
      // Each button makes its own label the active device when clicked; the label is the device
      // name returned by getDevices.
      button.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            ColorDeviceManager.getInstance().setActiveDevice(button.getText());
         }
      });
      buttonGroup.add(button);
      deviceButtons.add(button);
      
      return button;
   }

   /**
    * The list is rebuilt on every display, after the base class preparation.
    */
   public void prepareForDisplay()
   {
      super.prepareForDisplay();
      
      updateList();
   }
}
