package onyx.printer;

import java.awt.color.ColorSpace;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Formatter;

import onyx.framework.color.colorspace.ColorUtils;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.color.colorspace.SpotColorSpace;
import onyx.framework.color.spotcolor.SpotDefinition;

/**
 * Information about a color configuration including number of colors and
 * ordering of spot colors.
 *
 */
public class ColorInfo implements Cloneable
{
   private String name;
   /** Number of colors */
   private int numColors;
   /** Number of spot colors */
   private int numSpotColors;
   /** HiFi mode */
   private int hifiMode;
   /** Photometric */
   private int photometric;
   /** Specifies if a configuration can be used to process a job */
   private boolean enabled;
   /** List of spots, if applicable */
   private ArrayList<SpotDefinition> spots;

   /**
    * Create a new ColorInfo object.
    *
    * @param name Name of the configuration.
    * @param numColors Number of colors.
    * @param numSpotColors Number of spot colors.
    * @param hifiMode HiFi mode.
    * @param photometric Photometric.
    */
   public ColorInfo(String name, int numColors, int numSpotColors, int hifiMode, int photometric)
   {
      this.name = name;
      this.numColors = numColors;
      this.numSpotColors = numSpotColors;
      this.hifiMode = hifiMode;
      this.photometric = photometric;
      enabled = false;
      spots = new ArrayList<SpotDefinition>();
   }

   public ColorInfo(int numColors, int numSpotColors, int hifiMode, int photometric)
   {
      this("Unnamed", numColors, numSpotColors, hifiMode, photometric);
   }

   protected ColorInfo(ColorInfo ci)
   {
      this(ci.name, ci.numColors, ci.numSpotColors, ci.hifiMode, ci.photometric);

      copyFrom(ci);
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public String getName()
   {
      return name;
   }

   /**
    * Set the number of colors.
    *
    * @param numColors Number of colors.
    */
   public void setNumColors(int numColors)
   {
      this.numColors = numColors;
   }

   /**
    * Get the number of colors.
    *
    * @return Number of process colors.
    */
   public int getNumColors()
   {
      return numColors;
   }

   /**
    * Set the number of spot colors.
    *
    * @param numSpotColors Number of spot colors.
    */
   public void setNumSpotColors(int numSpotColors)
   {
      this.numSpotColors = numSpotColors;
   }

   /**
    * Get the number of spot colors.
    *
    * @return Number of spot colors.
    */
   public int getNumSpotColors()
   {
      return numSpotColors;
   }

   /**
    * Set the spot definitions for this color configuration.
    *
    * @param spots New list of spot definitions.
    */
   public void setSpotDefinitions(Collection<SpotDefinition> spots)
   {
      if (spots != null)
      {
         // Takes a copy and sets the spot count to the list size. numColors is left unchanged, and
         // a null argument is ignored.
         this.spots = new ArrayList<SpotDefinition>(spots);
         numSpotColors = this.spots.size();
      }
   }

   /**
    * Get a list of spot definitions for this color configuration.
    *
    * @return List of spot definitions.
    */
   public ArrayList<SpotDefinition> getSpotDefinitions()
   {
      // Returns a copy of the list. The definitions inside it are shared, not cloned.
      return new ArrayList<SpotDefinition>(spots);
   }

   /**
    * Add the given spot definition to the end of the spot list.
    *
    * @param newSpot Definition of the new spot color to be added.
    * @param addColor True to increment the number of colors, false otherwise.
    */
   public void addSpotDefinition(SpotDefinition newSpot, boolean addColor)
   {
      // Duplicates, by equals, and null are ignored, and the counts are then left unchanged too.
      if ((newSpot != null) && !spots.contains(newSpot))
      {
         spots.add(newSpot);

         if (addColor)
         {
            numSpotColors++;
            numColors++;
         }
      }
   }

   /**
    * Remove the given spot color.
    *
    * @param spot Spot color to remove.
    * @param removeColor True to decrement the number of spot colors and the number of colors, false otherwise.
    */
   public void removeSpotDefinition(SpotDefinition spot, boolean removeColor)
   {
      SpotDefinition toRemove = null;

      for (SpotDefinition definition : spots)
      {
         if (definition.equals(spot))
         {
            toRemove = definition;
            break;
         }
      }

      if (toRemove != null)
      {
         // The counts change only when a matching spot was found and removeColor is set. They can
         // go below zero if they were already out of step with the list.
         spots.remove(toRemove);

         if (removeColor)
         {
            numSpotColors--;
            numColors--;
         }
      }
   }

   /**
    * Set the printer's hifi mode.
    *
    * @param mode Hifi mode.
    */
   public void setHiFiMode(int mode)
   {
      hifiMode = mode;
   }

   /**
    * Get the printer's hifi mode.
    *
    * @return Hifi mode.
    */
   public int getHiFiMode()
   {
      return hifiMode;
   }

   /**
    * Set the photometric mode
    *
    * @param mode Printer's photometric mode.
    */
   public void setPhotometric(int mode)
   {
      photometric = mode;
   }

   /**
    * Get the photometric mode
    *
    * @return Printer's photometric mode.
    */
   public int getPhotometric()
   {
      return photometric;
   }

   /**
    * Check if the configuration is enabled for processing.
    *
    * @return True if enabled, false otherwise.
    */
   public boolean isEnabled()
   {
      return enabled;
   }

   /**
    *  Enable this color configuration. (Usually this means this configuration can be chosen
    *  to process a job).
    * @param enable Set <code>true</code> to enable this color configuration; <code>false</code>
    * otherwise.
    */
   public void enable(boolean enable)
   {
      this.enabled = enable;
   }

   public String toString()
   {
      if ((name != null) && (name.length() > 0))
      {
         return name;
      }
      else
      {
         return "colors: " + numColors + ", spots: " + numSpotColors + ", hifi: " + hifiMode + ", photo: " + photometric;
      }
   }

   /**
    * Only the four counts and modes are compared. Name, enabled state and spots are ignored, so
    * "CMY" and an unnamed 3-colour configuration with photometric 0 are equal.
    */
   public boolean equals(Object o)
   {
      if (o == this)
      {
         return true;
      }

      if (o instanceof ColorInfo)
      {
         ColorInfo other = (ColorInfo)o;

         return (numColors == other.numColors) &&
                 (numSpotColors == other.numSpotColors) &&
                 (hifiMode == other.hifiMode) &&
                 (photometric == other.photometric);
      }

      return false;
   }

   public int hashCode()
   {
      // Uses the same fields as equals, so equal objects have equal hashes.
      int result = 17;

      result = 37 * result + numColors;
      result = 37 * result + numSpotColors;
      result = 37 * result + hifiMode;
      result = 37 * result + photometric;

      return result;
   }

   // copies all fields, with a deep copy of the spot list
   protected void copyFrom(ColorInfo other)
   {
      if (other == null)
      {
         return;
      }

      this.name = other.name;
      this.numColors = other.numColors;
      this.numSpotColors = other.numSpotColors;
      this.hifiMode = other.hifiMode;
      this.photometric = other.photometric;
      this.enabled = other.enabled;
      this.spots = new ArrayList<SpotDefinition>();
      for (SpotDefinition spot : other.spots)
      {
         // Each spot is cloned so the copy can be changed without affecting the source.
         this.spots.add(spot.clone());
      }
   }

   public ColorInfo clone()
   {
      try
      {
         // super.clone would share the spot list, so copyFrom replaces it with a deep copy.
         ColorInfo ci = (ColorInfo)super.clone();

         ci.copyFrom(this);

         return ci;
      }
      catch (CloneNotSupportedException e)
      {
         // cannot happen since ColorInfo implements Cloneable
         throw new InternalError();
      }
   }

   /**
    * Check if <i>this</i> ColorInfo object is compatible with an ink configuration.
    *
    *
    * There are 3 compatibility modes:
    * <ul>
    * <li> Color Compatible -- either the ink configuration's color space is a superset of <i>this</i> color
    *      info's colorspace, or the ink configuration and <i>this</i> color info have the same
    *      number of colors and the same photometric.
    * <li> CMYK only compatible (seps) -- only ink configurations that are equivalent to a CMYK or CMYKK
    *      ink configuration are compatible.
    * <li> Incompatible -- the ink configuration's color space is neither a superset of, nor equivalent
    *      to either <i>this</i> color info's colorspace nor a CMYK/CMYKK colorspace.
    * </ul>
    *
    * @param inkConfig InkConfig to check compatibility with.
    *
    * @return ColorInfo.Compatibility.COLOR_COMPATIBLE if the ink configuration and this color info are
    *         fully compatible with each other; ColorInfo.Compatibility.COLOR_SEPS_ONLY if only a CMYK or
    *         CMYKK ink configuration is compatible with this color info; otherwise,
    *         ColorInfo.Compatibility.COLOR_INCOMPATIBLE.
    */
   public Compatibility checkCompatibility(InkConfig inkConfig)
   {
      if (inkConfig == null)
      {
         return Compatibility.COLOR_INCOMPATIBLE;
      }

      int photo = inkConfig.getPhotometric();
      int nc = inkConfig.getNumColors();
      int ns = inkConfig.getNumSpotColors();
      int hm = inkConfig.getHiFiMode();

      // Only the number of colours decides the RGB rule below. For example, numColors 3 with
      // photometric 1 against an ink configuration with photometric 0 is incompatible even when it
      // is a subset.
      boolean isSubset = ColorUtils.isColorSubset(numColors, numSpotColors, hifiMode, photometric, nc, ns, hm, photo);

      if (isSubset)
      {
         // A wide-gamut ink configuration may support an RGB color configuration. So if it's
         // an RGB color configuration, then the photometrics have to match.
         // With CMY or CMYK, though, the wide-gamut ink configuration can support the color
         // configuration regardless of whether it's RGB.
         if (numColors != 3 ||
             photometric == photo)
         {
            return Compatibility.COLOR_COMPATIBLE;
         }
      }
      else  // fully specified colorspace is not a subspace of inkConfig (for example, trying K in CMY)
      {
         // On a CMYK or CMYKK printer we allow the photometric to interpret data as if it were
         // fully specified if cmyk separations are all that are available.
         int seps = nc - ns;
         if (seps == 1 || seps >= 4)
         {
            return Compatibility.COLOR_SEPS_ONLY;
         }
      }

      return Compatibility.COLOR_INCOMPATIBLE;
   }

   /**
    * Get the colorspace for this color info.
    *
    */
   public ColorSpace getCompatibleColorSpace()
   {
      ColorSpace colorSpace = OnxColorSpace.getCompatibleColorSpace(numColors, numSpotColors, photometric, hifiMode);

      if (colorSpace instanceof SpotColorSpace)
      {
         // Spots are assigned in list order, so the order of the list decides the channel order.
         int index = 0;
         for (SpotDefinition spot : spots)
         {
            ((SpotColorSpace)colorSpace).setSpot(index++, spot);
         }
      }

      return colorSpace;
   }

   /**
    * Generate a unique spot name.
    * @return A spot name that is not currently used by the spot definitions.
    */
   public String getNextSpotName()
   {
      ArrayList<String> names = new ArrayList<String>();
      int count = 0;

      for (SpotDefinition spot : spots)
      {
         names.add(spot.getName());
         // Starts searching just past the current spot count. For example, spots "Spot1" and
         // "Spot3" give a first try of "Spot3", which is taken, so the result is "Spot4".
         count++;
      }

      String defaultName = "Spot";

      StringBuilder sb = new StringBuilder();
      Formatter formatter = new Formatter(sb);

      do
      {
         sb.setLength(0);
         count++;

         formatter.format("Spot%d", count);
         defaultName = sb.toString();
      } while (names.contains(defaultName));

      formatter.close();

      return defaultName;
   }

   /**
    * Checks if the color info is compatible with another color info, ignoring the spot color configuration.
    *
    * @param colorInfo Color info to check compatibility with.
    *
    * @return True if compatible; false otherwise.
    */
   public boolean isCompatibleWithoutSpots(ColorInfo colorInfo)
   {
      boolean isCompatible = false;

      // With no spots this is just equals, which also returns false for null.
      if (numSpotColors == 0)
      {
         isCompatible = equals(colorInfo);
      }
      else
      {
         int pho = colorInfo.getPhotometric();
         int nc = colorInfo.getNumColors();
         int ns = colorInfo.getNumSpotColors();
         int hiMode = colorInfo.getHiFiMode();

         // Only the process part of this configuration, numColors minus numSpotColors, is tested.
         // colorInfo must not be null.
         boolean isCMYKBased = ColorUtils.isColorSubset(numColors - numSpotColors, 0, hifiMode, photometric, nc, ns, hiMode, pho);

         if (isCMYKBased)
         {
            // A wide-gamut ink configuration may support an RGB color configuration. So if it's
            // an RGB color configuration, then the photometrics have to match.
            // With CMY or CMYK, though, the wide-gamut ink configuration can support the color
            // configuration regardless of whether it's RGB.
            if (numColors != 3 ||
                photometric == pho)
            {
               isCompatible = true;
            }
         }
         else  // fully specified colorspace is not a subspace of colorInfo (for example, trying K in CMY)
         {
            // On a CMYK or CMYKK printer we allow the photometric to interpret data as if it were
            // fully specified if cmyk separations are all that are available.
            int seps = nc - ns;
            if (seps == 1 || seps >= 4)
            {
               isCompatible = true;
            }
         }
      }

      return isCompatible;
   }

   /**
    * How far an ink configuration and a color info fit each other (see checkCompatibility).
    */
   public enum Compatibility
   {
      COLOR_COMPATIBLE, COLOR_SEPS_ONLY, COLOR_INCOMPATIBLE
   }
}
