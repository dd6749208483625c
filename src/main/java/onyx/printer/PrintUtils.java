package onyx.printer;

import java.io.IOException;
import java.io.InputStream;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.StreamUtils;

@LanguageResourceKey("repository/printer")
public class PrintUtils
{
   /**
    * Get internationalized string for the printer subpackage
    *
    * @param key The key for the string
    *
    * @return The internationalized string
    */
   public static String getString(String key)
   {
      // Strings are resolved through the repository/printer key declared on this class.
      return ResourceProvider.Factory.getInstance().getString(PrintUtils.class, key);
   }

   /**
    * Get an inputstream for html documentation help topics
    *
    * @param name The filename for the documentation
    *
    * @return The InputStream for the specified documentation file
    */
   public static InputStream getHelp(String name)
   {
      return ResourceProvider.Factory.getInstance().getStream(PrintUtils.class, name);
   }

   /**
    * Get the string version of a help document
    *
    * @param filename The filename of the html file, NOT a full path
    *
    * @return A string representation of the html file, or an empty string
    */
   public static String getHelpAsString(String filename)
   {
      // A missing resource can reach readInputStream as null; the NullPointerException handler
      // below covers that case.
      InputStream stream = getHelp(filename);

      // Stays empty whenever loading fails, so callers always get a string and never null.
      String retString = "";
      try
      {
         retString = StreamUtils.readInputStream(stream);
      }
      catch ( IOException ioe )
      {
         // Failures are only logged and not rethrown, so callers cannot tell a missing file from
         // an empty one.
         ErrorLog.getInstance().logError("Unable to load help content: " + filename);
      }
      catch ( NullPointerException npe )
      {
         ErrorLog.getInstance().logError("Unable to find help content: " + filename);
      }

      return retString;
   }
}
