/*
 * Presents a menu with two entries, printer capabilities and color sampling devices, as one shared
 * step instance. initUI fetches both child step instances with this step as parent and lists them
 * as substeps. It builds MainMenuPanel buttons from their icons and names, each tagged with an
 * action command string. actionPerformed maps the clicked command back to its child step and asks
 * the wizard to show it.
 */
package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Icon;

import net.jcip.annotations.GuardedBy;

import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.MainMenuButtonInfo;
import onyx.mediamanager.MainMenuPanel;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;

public class ConfigureDevicesStep extends BasicStep implements ActionListener
{
   /**
    * Action command tags that link each menu button to its child step; they must match the checks
    * in actionPerformed.
    */
   private static final String PRINTER_CAPABILITIES = "PRINTER_CAPABILITIES";
   private static final String COLOR_DEVICES = "COLOR_DEVICES";
   
   private MainMenuButtonInfo printerButton;
   private MainMenuButtonInfo colorDeviceButton;
   private IStep configurePrinterCapabilitiesStep;
   private IStep configureColorDevicesStep;
   private ArrayList<IStep> substeps;
   
   @GuardedBy("ConfigureDevicesStep.class") private static ConfigureDevicesStep instance = null;

   /**
    * Only the first call builds the UI and fetches the child steps; later calls swap in the wizard
    * here but do not fetch the children again.
    */
   public static synchronized ConfigureDevicesStep getInstance(IWizard p_wizard)
   {
      if(instance == null)
      {
         instance = new ConfigureDevicesStep(p_wizard, null);
         instance.initUI();
      }
      else
      {
         instance.wizard = p_wizard;
      }
      
      return instance;
   }
   
   private ConfigureDevicesStep(IWizard p_wizard, IStep p_parent)
   {
      super(p_wizard, p_parent);
   }
   
   private void initUI()
   {
      topics.clear();
      
      configurePrinterCapabilitiesStep = ConfigurePrinterCapabilitiesStep.getInstance(wizard, this);
      // If ConfigureColorDevicesStep already exists, it keeps the parent it was created with,
      // since its getInstance uses the parent only on creation.
      configureColorDevicesStep = ConfigureColorDevicesStep.getInstance(wizard, this);
      
      substeps = new ArrayList<IStep>();
      substeps.add(configurePrinterCapabilitiesStep);
      substeps.add(configureColorDevicesStep);
      
      ArrayList<MainMenuButtonInfo> infos = new ArrayList<MainMenuButtonInfo>();
      
      printerButton = new MainMenuButtonInfo(
            configurePrinterCapabilitiesStep.getLargeIcon(),
            configurePrinterCapabilitiesStep.getName(), PRINTER_CAPABILITIES);
            
      colorDeviceButton = new MainMenuButtonInfo(
            configureColorDevicesStep.getLargeIcon(),
            configureColorDevicesStep.getName(),  COLOR_DEVICES);
      
      infos.add(printerButton);
      infos.add(colorDeviceButton);
      
      stepUI = new MainMenuPanel(infos, this.getName(), 
         this.getHeadline(), this.getLargeIcon(), this);
   }

   @Override
   public String getName()
   {
      return StepUtils.getString("configure_devices");
   }
   
   @Override
   public String getShortName()
   {
      return StepUtils.getString("configure_devices");
   }

   @Override
   public String getHeadline()
   {
      return StepUtils.getString("configure_devices_headline");
   }

   /**
    * Returns the live list built in initUI, holding the two child steps in menu order.
    */
   @Override
   public ArrayList<IStep> getSteps()
   {
      return substeps;
   }

   @Override
   public Icon getLargeIcon()
   {
      return ImageUtil.createImageIcon(ConfigureDevicesStep.class, "images/configure_devices.png");
   }

   @Override
   public void actionPerformed(ActionEvent p_action)
   {
      // The command is compared with each tag in turn; any other command is ignored.
      if(p_action.getActionCommand().equals(PRINTER_CAPABILITIES))
      {
         wizard.stepClicked(configurePrinterCapabilitiesStep);
      }
      else if(p_action.getActionCommand().equals(COLOR_DEVICES))
      {
         wizard.stepClicked(configureColorDevicesStep);
      }
   }
}
