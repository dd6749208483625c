/*
 * Lists the kinds of colour-management data files, each with a name, one or more file extensions,
 * a numeric type id, a default English name and a localized display name. Constants can be found
 * by file extension through a map built on first lookup. The enum can also propose a default name
 * that no existing mode data of that kind in a given mode already uses.
 */
package onyx.printer;

import java.util.Collection;
import java.util.HashMap;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

@LanguageResourceKey("mediamanager/media")
public enum CMSType
{
   //         Enumerated Type                  File Extension                                                Type      Default Name      Display Name
   LINEAR           ("LINEAR",           new String[]{"Lin"},            1, "Linearization Table",            PrintUtils.getString("linearization_table")),
   INKLIMIT         ("INKLIMIT",         new String[]{"InkLmt"},         2, "Ink Limit Table",                PrintUtils.getString("ink_limit_table")),
   GREYBAL          ("GREYBAL",          new String[]{"GBTab"},          3, "Grey Balance Calibration",       PrintUtils.getString("grey_balance_calibration")),
   LNMODEL          ("LNMODEL",          new String[]{"LnMM"},           4, "Linearization Media Model",      PrintUtils.getString("linearization_media_model")),
   GBMODEL          ("GBMODEL",          new String[]{"GBMM"},           5, "Grey Balance Media Model",       PrintUtils.getString("grey_balance_media_model")),
   ICC              ("ICC",              new String[]{"Icc", "Icm"},     6, "ICC Profile Table",              PrintUtils.getString("icc_profile_table")),
   ICCLINK          ("ICCLINK",          new String[]{"IccLnk"},         7, "ICC Link",                       PrintUtils.getString("icc_link")),
   ICCSCANNER       ("ICCSCANNER",       new String[]{"IccScn"},         8, "ICC Scanner",                    PrintUtils.getString("icc_scanner")),
   GCR              ("GCR",              new String[]{"GCRTab"},         9, "Black Generation Table",         PrintUtils.getString("black_generation_table")),
   ASEP             ("ASEP",             new String[]{"ASep"},           10, "Adobe Separation",              PrintUtils.getString("adobe_separation")),
   GBPROFILE        ("GBPROFILE",        new String[]{"GBPro"},          11, "Grey Balance Profile",          PrintUtils.getString("grey_balance_profile")),
   GCRPROFILE       ("GCRPROFILE",       new String[]{"GCRPro"},         12, "Black Generation Profile",      PrintUtils.getString("black_generation_profile")),
   DPCONFIG         ("DPCONFIG",         new String[]{"DPCfg"},          13, "Dot Pattern Config",            PrintUtils.getString("dot_pattern_config")),
   LNCALB           ("LNCALB",           new String[]{"Calb"},           14, "Calibration Data",              PrintUtils.getString("calibration_data")),
   ICCEMU           ("ICCEMU",           new String[]{"IccEmu"},         15, "ICC Device Link Emulation Table", PrintUtils.getString("icc_device_link_emulation_table")),
   SCET             ("SCET",             new String[]{"NmClr"},          16, "Spot Color Extension Table",    PrintUtils.getString("spot_color_extension_table")),
   INKUSE           ("INKUSE",           new String[]{"InkUse"},         17, "Ink Usage Profile",             PrintUtils.getString("ink_usage_profile")),
   ICC2STEP         ("ICC2STEP",         new String[]{"Icc"},            18, "AccuBoost ICC Profile Table",   PrintUtils.getString("icc_two_stage_profile")),
   INKRESTRICTION   ("INKRESTRICTION",   new String[]{"InkRstr"},        19, "Ink Restriction Profile",       PrintUtils.getString("ink_restriction_profile")),
   /**
    * Several constants here and below have an empty display name instead of a localized string.
    */
   WHITEINKLIMIT    ("WHITEINKLIMIT",    new String[]{"WhiteInkLimit"},  20, "White Ink Limit",              ""),
   MODEEVAL         ("MODEEVAL",         new String[]{"Eval"},           21, "Mode Eval",                     ""),
   VARDOTCURVES     ("VARDOTCURVES",     new String[]{"VardotCurves"},   22, "Vardot Curves",                 ""),
   G7               ("G7",               new String[]{"NPDC"},           23, "Neutral Print Density Curve",   PrintUtils.getString("neutral_print_density_curve")),
   G7_UPDATE        ("G7UPDATE",         new String[]{"NPDCUpdt"},       24, "G7 Update",                     ""),
   CCBASELINE       ("CCBASELINE",       new String[]{"Base"},           25, "ColorCheck Baseline",           PrintUtils.getString("colorcheck_baseline")),
   CCSWATCHDEF      ("CCSWATCHDEF",      new String[]{"BaseSwaDef"},     26, "ColorCheck Swatch",             PrintUtils.getString("colorcheck_swatch")),
   /** An ICC profile made for pigment printing; edited like ICC. */
   PIGPRINT         ("PIGPRINT",         new String[]{"PigPrt"},         27, "Pigment Print ICC Profile",     "");

   /**
    * Maps each file extension to its constant; it stays null until the first getType call fills
    * it.
    */
   private static HashMap<String, CMSType> typeMap;
   private final int type;
   private final String name;
   private final String[] extensions;
   private final String defaultName;
   private final String displayName;

   /**
    * The extension array is stored as given, and getExtension returns that same array.
    */
   CMSType(String name, String[] extension, int type, String defaultName, String displayName)
   {
      this.name = name;
      this.type = type;
      extensions = extension;
      this.defaultName = defaultName;
      this.displayName = displayName;
   }

   private String getString(String key)
   {
      return ResourceProvider.Factory.getInstance().getString(getClass(), key);
   }

   public int getType()
   {
      return type;
   }

   public String getName()
   {
      return name;
   }

   public String getDisplayName()
   {
      return displayName;
   }

   public String[] getExtension()
   {
      return extensions;
   }

   public String getDefaultName()
   {
      return defaultName;
   }

   /**
    * Starts from the default name and, while any mode data entry of this kind has exactly that
    * name (case-sensitive compareTo), tries the default name plus 1, 2, 3 and so on. For example,
    * if "Ink Limit Table" and "Ink Limit Table1" exist, it returns "Ink Limit Table2". A null
    * mode, or one with no data of this kind, gets the plain default name.
    */
   public String getDefaultUniqueName(IMode mode)
   {
      String name = getDefaultName();

      if (mode != null)
      {
         // The collection is raw, and each element is cast to IModeData in the loop below.
         Collection modes = mode.getModeData(this);

         if (modes != null && modes.size() > 0)
         {
            boolean unique = false;
            int n = 1;

            while (!unique)
            {
               unique = true;
               for (Object dataMode : modes)
               {
                  IModeData md = (IModeData)dataMode;

                  if (md.getName().compareTo(name) == 0)
                  {
                     unique = false;
                     break;
                  }
               }

               if (!unique)
               {
                  // The counter suffix is always added to the original default name, not to the
                  // previous attempt, so names never grow to "...12" by accumulation.
                  name = getDefaultName() + (new Integer(n++)).toString();
               }
            }
         }
      }

      return name;
   }

   /**
    *  Convert this type into a String of its name followed by its extensions, each separated by '|'.
    * @return new String containing the formatted data.
    */
   public String toString()
   {
      // For example ICC gives "ICC|Icc|Icm|", with a trailing separator after the last extension.
      StringBuffer str = new StringBuffer(getName());

      for (String ext : getExtension())
      {
         str.append("|" + ext);
      }
      str.append("|");
         
      
      return str.toString();
   }

   /**
    * The lookup is by extension, exact and case-sensitive, and returns null for an extension that
    * no constant lists.
    */
   public static CMSType getType(String extension)
   {
      initializeTypeMap();
      return typeMap.get(extension);
   }

   private static void initializeTypeMap()
   {
      if (typeMap == null)
      {
         typeMap = new HashMap<String, CMSType>();

         for (CMSType type : values())
         {
            // values() runs in declaration order and put replaces an earlier entry, so a shared
            // extension goes to the later constant. "Icc" ends up mapped to ICC2STEP, while "Icm"
            // still maps to ICC.
            for (String ext : type.extensions)
            {
               typeMap.put(ext, type);
            }
         }
      }
   }

}
