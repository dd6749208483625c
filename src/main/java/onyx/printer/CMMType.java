/*
 * Lists the known colour management modules, each with a vendor, a four-character signature code
 * and a description, and looks a module up by that code through a lookup map that is built on
 * first use.
 */
package onyx.printer;

import java.util.HashMap;

public enum CMMType
{
   ADOBE("Adobe Systems, Inc.", "ADBE", "Adobe CMM"),
   APPLE("Apple Computer", "appl", "Apple CMM"),
   CANON("Canon", "CCMS", "ColorGear CMM"),
   CANON1("Canon", "UCCM", "ColorGear CMM Lite"),
   FUJI("Fuji Film Electronic Imaging", "FF  ", "Fuji Film CMM"),
   GLOBAL("Global Graphics Software Inc", "HCMM", "Harlequin RIP CMM"),
   GRAEME("Graeme Gill", "argl", "Argyll CMS CMM"),
   GRETAG("GretagMacbeth", "LgoS", "LogoSync CMM"),
   HEIDELBERG("Heidelberger Druckmaschinen AG", "HDM ", "Heidelberg CMM"),
   HP("Hewlett Packard", "lcms", "Little CMS CMM"),
   KODAK("Kodak", "KCMS", "Kodak CMM"),
   LOGO("GretagMacbeth", "LOGO", "Logo Build Engine"),
   KONICA("Konica Minolta", "MCML", "Konica Minolta CMM"),
   MUTOH("Mutoh", "SIGN", "Mutoh CMM"),
   ONYX("ONYX Graphics, Inc.", "ONYX", "ONYX Build Engine"),
   SAMPLE("SampleICC", "SICC", "SampleICC CMM"),
   TIFC("the imaging factory", "32BT", "the imaging factory CMM"),
   OTHER("3rd Party", "****", "3rd Party"),
   UNKNOWN("UNKNOWN", "++++", "Unknown");

   private final String vendor;
   private final String ascii;
   private final String description;
   /**
    * Maps each signature code to its constant; it stays null until the first getType call fills
    * it.
    */
   private static HashMap<String, CMMType> asciiMap;

   CMMType(String vendor, String ascii, String description)
   {
      this.vendor = vendor;
      this.ascii = ascii;
      this.description = description;
   }

   public String getVendor()
   {
      return vendor;
   }

   public String getDescription()
   {
      return description;
   }

   public String getAscii()
   {
      return ascii;
   }

   /**
    * Gives the description followed by the vendor in parentheses, for example "Adobe CMM (Adobe
    * Systems, Inc.)".
    */
   public String toString()
   {
      return getDescription() + " (" + getVendor() + ")";
   }

   /**
    * Matching is exact, including case and trailing spaces (for example "FF  " with two spaces); a
    * code with no constant returns null.
    */
   public static CMMType getType(String ascii)
   {
      initializeTypeMap();
      return asciiMap.get(ascii);
   }

   private static void initializeTypeMap()
   {
      if (asciiMap == null)
      {
         asciiMap = new HashMap<String, CMMType>();

         // The codes of all constants are distinct, so no entry overwrites another.
         for (CMMType type : values())
         {
            asciiMap.put(type.ascii, type);
         }
      }
   }
}
