/*
 * Supplies a fixed-name cutter setting whose constructor takes its name from the MimakiCutter
 * string table; createProxy ignores both arguments and returns a new empty JPanel on each call, so
 * this setting never offers or tracks a configuration panel.
 */
package onyx.cutters.mimaki;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

public class MimakiManualCutterSetting extends AbstractCutterSetting
{
   // =========================================================================
   // Constructors
   // =========================================================================

   public MimakiManualCutterSetting()
   {
      super();
      settingName = MimakiCutter.getString("manual_setting_name");
   }
   
   public void setName(String val) { 
      
   }
   
   // =========================================================================
   // IVisualHost Interface
   // =========================================================================

   /**
    * Implements {@link IVisualHost#createProxy(UIProperty, UIType)}
    */
   public JComponent createProxy(UIProperty position, UIType suggestedSize)
   {
      return new JPanel();
   }
}
