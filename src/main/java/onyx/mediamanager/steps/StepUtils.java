/*
 * Reads localized text and help streams for the steps package from ResourceProvider, passing
 * StepUtils.class and its resource annotation to select the resources.
 */
package onyx.mediamanager.steps;

import java.io.IOException;
import java.io.InputStream;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.StreamUtils;

@LanguageResourceKey("mediamanager/steps")
public class StepUtils {
	public static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(StepUtils.class, key);
	}
	
	public static InputStream getHelp(String key) {
		return ResourceProvider.Factory.getInstance().getStream(StepUtils.class, key);
	}
	
	/**
	 * Returns an empty string, after logging the key, if reading throws IOException or
	 * NullPointerException, such as when no stream is found.
	 */
	public static String getHelpAsString(String key) {
		InputStream helpContent = null;
		String content = "";
		
		helpContent = getHelp(key);
		
		try {
			content = StreamUtils.readInputStream(helpContent);
		} catch (IOException e) {
			ErrorLog.getInstance().logError("Unable to load help content: " + key);
		} catch (NullPointerException npe) {
			ErrorLog.getInstance().logError("Unable to find help content: " + key);
		}
		
		return content;
	}
}
