/*
 * Lists how a cut file is aligned: none, manual or automatic. Each choice converts to and from a
 * fixed storage text and to a localized label for the UI. Automatic is the fallback whenever a
 * stored value is absent or unknown.
 */
package onyx.core.cutfile;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider.Factory;

/** Cut file alignment method */
@LanguageResourceKey("core/cutfile")
public enum CutAlignmentMethod
{
   NONE, MANUAL, AUTOMATIC;

   /**
    * Labels are looked up once, when the enum class initializes, and toString returns these cached
    * strings.
    */
   private final static String NONE_STRING = getString("cut_alignment_none");
   private final static String MANUAL_STRING = getString("cut_alignment_manual");
   private final static String AUTOMATIC_STRING = getString("cut_alignment_auto");

   /** Get the value to be used to preserve choice */
   public String getStorageValue()
   {
      // The storage text equals the constant name, so fromStorageValue reverses it exactly.
      switch(this)
      {
         case MANUAL: return "MANUAL";
         case NONE: return "NONE";
         case AUTOMATIC:
         default: return "AUTOMATIC";
      }
   }

   /** Parse StorageValue to get enum value */
   public static CutAlignmentMethod fromStorageValue(String id)
   {
      // Matching is exact and case-sensitive, so null, "manual" or "Auto" all come back as
      // AUTOMATIC.
      if(id == null)
         return CutAlignmentMethod.AUTOMATIC;

      if(id.equals("AUTOMATIC"))
         return CutAlignmentMethod.AUTOMATIC;
      else if(id.equals("MANUAL"))
         return CutAlignmentMethod.MANUAL;
      else if(id.equals("NONE"))
         return CutAlignmentMethod.NONE;

      return CutAlignmentMethod.AUTOMATIC;
   }

   /** Get localized string to be used in the UI */
   @Override
   public String toString()
   {
      switch(this)
      {
         case MANUAL: return MANUAL_STRING;
         case NONE: return NONE_STRING;
         case AUTOMATIC:
         default: return AUTOMATIC_STRING;
      }
   }

   private static String getString(String key)
   {
      return Factory.getInstance().getString(CutAlignmentMethod.class, key);
   }
}
