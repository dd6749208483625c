package onyx.cutters.languages.mhgl2;

import onyx.core.util.ByteString;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.VisualProxyManager;

/**
 ** A MHGL2Setting serves two purposes: as a runtime device configuration value handle
 ** and as configuration parameter.
 **
 ** The getCommand() method, when implemented, will generate a device command
 ** that can be used to configure a device.
 **
 ** The subclass implementation is also responsible for implementing
 ** the configuration API that manipulates device configuration values.
 **/
public abstract class MHGL2Setting implements IVisualProxyProvider
{

   public static final UIProperty CONFIGURATION_UI = new UIProperty("onyx.cutters.languages.mhgl2.MHGL2Setting.CONFIGURATION_UI"); //$NON-NLS-1$

   public abstract String getName();

   public abstract ByteString getCommand();

   public boolean isUserConfigurable()
   {
      return userConfigurable;
   }

   /**
    * Subclass proxies read this to decide whether they are enabled and whether they may write
    * back.
    */
   protected boolean userConfigurable;

   /**
    * These fields are transient, so after deserialization they are null until initTransients is
    * called again.
    */
   protected transient VisualProxyManager proxyManager;
   protected transient IActiveObjectDelegate activeDelegate;

   protected MHGL2Setting()
   {
      initTransients();
      // With the no-argument constructor a setting is user configurable.
      userConfigurable = true;
   }

   protected MHGL2Setting(boolean userConfigurable)
   {
      // Runs the no-argument constructor first so that the transients exist before the flag is
      // overwritten.
      this();
      this.userConfigurable = userConfigurable;
   }

   public void initTransients()
   {
      proxyManager = new VisualProxyManager();
      activeDelegate = ActiveObjectDelegate.getActiveDelegate();
   }
}
