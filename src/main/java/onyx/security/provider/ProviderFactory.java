/*
 * Picks an IProvider by probing HaspSrmProvider first, then Hasp4Provider, and falling back to
 * NoProvider when neither qualifies. Linkage errors from a provider whose classes or native
 * libraries are missing or mismatched are caught and logged at info level, so the probe moves on
 * to the next candidate instead of failing.
 */
package onyx.security.provider;

import onyx.framework.security.IProvider;
import onyx.framework.utils.ErrorLog;
import onyx.security.provider.empty.NoProvider;
import onyx.security.provider.hasp4.Hasp4Provider;
import onyx.security.provider.haspsrm.HaspSrmProvider;

public class ProviderFactory
{
	/**
	 * Returns the first provider whose load() reports true; a false result or one of the caught
	 * errors passes control to the next candidate, while any other throwable propagates to the
	 * caller.
	 */
	public static IProvider getProvider()
	{
		try
		{
			if(HaspSrmProvider.load())
				return HaspSrmProvider.getInstance();
		}
		catch(NoClassDefFoundError e)
		{
			ErrorLog.getInstance().logInfo("Not loading SRM HW Provider, class not found");
		}
		catch(UnsatisfiedLinkError e)
		{
			ErrorLog.getInstance().logInfo("Not loading SRM HW Provider, native libraries not found");
		}
		catch (NoSuchMethodError e)
		{
			ErrorLog.getInstance().logInfo("Not loading SRM HW Provider, native libraries not in sync");
			
			// The error's message can be null, so the indented detail line is logged only when a
			// message exists.
			if(e.getMessage() != null)
			{
				ErrorLog.getInstance().logInfo("    " + e.getMessage());
			}
		}
		
		try
		{
			if(Hasp4Provider.load())
				return Hasp4Provider.getInstance();
		}
		catch(NoClassDefFoundError e)
		{
			ErrorLog.getInstance().logInfo("Not loading Hasp4 Provider, class not found");
		}
		catch(NoSuchMethodError e)
		{
			ErrorLog.getInstance().logInfo("Not loading Hasp4 Provider, native libraries not in sync");
			
			if(e.getMessage() != null)
			{
				ErrorLog.getInstance().logInfo("    " + e.getMessage());
			}
		}
		catch(UnsatisfiedLinkError e)
		{
			ErrorLog.getInstance().logInfo("Not loading Hasp4 Provider, native libraries not found");
		}
		// Reached when both probes returned false or ended in a caught error.
		return NoProvider.getInstance();
	}
	
	public static IProvider getAnyValidProvider()
	{
		try
		{
			if(HaspSrmProvider.load())
				return HaspSrmProvider.getInstance();
		}
		catch(NoClassDefFoundError e)
		{
			ErrorLog.getInstance().logInfo("Not loading SRM HW Provider, class not found");
		}
		catch(UnsatisfiedLinkError e)
		{
			ErrorLog.getInstance().logInfo("Not loading SRM HW Provider, native libraries not found");
		}
		catch (NoSuchMethodError e)
		{
			ErrorLog.getInstance().logInfo("Not loading SRM HW Provider, native libraries not in sync");
			
			if(e.getMessage() != null)
			{
				ErrorLog.getInstance().logInfo("    " + e.getMessage());
			}
		}
		
		try
		{
			// Unlike getProvider, Hasp4 is accepted here when pluggedIn() is true rather than when
			// load() succeeds.
			if(Hasp4Provider.pluggedIn())
				return Hasp4Provider.getInstance();
		}
		catch(NoClassDefFoundError e)
		{
			ErrorLog.getInstance().logInfo("Not loading Hasp4 Provider, class not found");
		}
		catch(NoSuchMethodError e)
		{
			ErrorLog.getInstance().logInfo("Not loading Hasp4 Provider, native libraries not in sync");
			
			if(e.getMessage() != null)
			{
				ErrorLog.getInstance().logInfo("    " + e.getMessage());
			}
		}
		catch(UnsatisfiedLinkError e)
		{
			ErrorLog.getInstance().logInfo("Not loading Hasp4 Provider, native libraries not found");
		}
		return NoProvider.getInstance();
	}
	
	/**
	 * Goes straight to NoProvider without probing, so neither hardware provider class is touched.
	 */
	public static IProvider getNullProvider()
	{
		return NoProvider.getInstance();
	}
}
