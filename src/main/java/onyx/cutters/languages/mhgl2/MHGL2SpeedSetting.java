/*
 * Holds an integer cutter speed with its spinner bounds and turns it into a VS command. Every
 * change goes through setValue, which first offers itself to the active-object delegate, then
 * stores the value and refreshes each registered spinner proxy.
 */
package onyx.cutters.languages.mhgl2;

import onyx.framework.activeobject.IActiveMessage;

import javax.swing.JComponent;

import onyx.core.util.ByteString;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
 ** A MHGL2Setting that configures the speed of a Vector Cutter.
 **/
public class MHGL2SpeedSetting extends MHGL2Setting
{
   int value;
   int minimum;
   int maximum;
   int step;

   public MHGL2SpeedSetting()
   {
   }

   public MHGL2SpeedSetting(int value, int minimum, int maximum, int step, boolean userConfigurable)
   {
      super(userConfigurable);
      this.value = value;
      this.minimum = minimum;
      this.maximum = maximum;
      this.step = step;
   }

   // IVisualProxyProvider implementation...
   @Override
   public JComponent createProxy(UIProperty prop, UIType componentDesired)
   {
      return proxyManager.addProxy(new MHGL2SpeedSetting$ConfigurationProxy(this));
   }

   // configuration API...

   final void setValue(final int value)
   {
      // When the delegate queues the call, return at once; the queued message re-enters setValue
      // when performed, and only an unqueued call stores the value and refreshes the proxies.
      if (activeDelegate.queueActiveMethod(new IActiveMessage()
      {

         @Override
         public void performAction()
         {
            setValue(value);
         }
      }))
      {
         return;
      }
      this.value = value;
      proxyManager.updateProxies();
   }

   // MHGL2Setting implementation...
   @Override
   public String getName()
   {
      return MHGL2.getString("mhgl2setting_speed_name"); //$NON-NLS-1$
   }

   @Override
   public ByteString getCommand()
   {
      // No ramp is passed, so a value of 40 yields "VS 40;".
      return MHGL2CommandBuilder.VelocitySelect(value, null);
   }
}
