package onyx.framework.help;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;

/**
 * Support for the JavaHelp help system.
 * 
 * Note that this HelpManager is static only.  All interaction with Help should be done
 * through this class only.  This will provide one interface for this system.
 * 
 */
public class HelpManager {
	private static HelpBroker helpBroker;
	private static HelpSet helpSet;
	
	/**
	 * Sets the HelpSet for the HelpBroker.  This should be called before any
	 * attempts are made to add components or begin using the help system.
	 * @param helpSetName  The name of the HelpSet (e.g. "HelpSet.hs")
	 * 
	 */
	public static void setHelpSet(String helpSetName){
		try {
			// A null class loader is passed to both HelpSet calls.
			URL url = HelpSet.findHelpSet(null, helpSetName);
			helpSet = new HelpSet(null, url);
			helpBroker = helpSet.createHelpBroker();
		} catch (HelpSetException e) {
			// On failure the broker keeps its earlier value, null if none was ever set, and the
			// other methods then do nothing or return null.
			System.out.println("Unable to create the HelpBroker/HelpSet objects");
		}
	}
	
	/**
	 * Add component to the help system.
	 * @param comp  the component requesting help
	 * @param helpID  the id referring to the key on the help set
	 * 
	 */
	public static void addHelpComponent(Component comp, String helpID){
		if(helpBroker != null){
			helpBroker.enableHelp(comp, helpID, null);
		}
	}
	
	/**
	 * Get helpbroker  (use for loading help from another part of the system)
	 * @return the help broker, or null if no HelpSet was set
	 */
	public static HelpBroker getHelpBroker(){
		return helpBroker;
	}
	
	/**
	 * Simplifies the activation of the help system. This allows easy
	 * conversion to an ActionListener that can be used to track the
	 * display of help. It is constructed with a HelpBroker and then
	 * used as an ActionListener.
	 */
	public static ActionListener getHelpListener(){
		// Null when no HelpSet has been loaded, so callers must check before adding it as a
		// listener.
		ActionListener helpListener = null;
		if(helpBroker != null){
			helpListener = new CSH.DisplayHelpAfterTracking(helpBroker);
		}
		return helpListener;
	}
}
