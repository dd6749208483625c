package onyx.repository;

import java.util.ArrayList;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.printer.ColorMatch;
import onyx.printer.DeltaE;
import onyx.printer.GamutInfo;
import onyx.printer.ProfileInformation;
import onyx.printer.ProfileRating;
import onyx.printer.ProfileRating$Category;

/**
 * Loads the ProfileInformation of a mode from the tree of its profile ratings file:
 * <ul>
 * <li>"DeltaE": one child per category, named by its XML name, with count, average, lessThan2,
 * lessThan5 and lessThan10 attributes;</li>
 * <li>"Gamut": one child per gamut part, named by its tag, with the volume in "value";</li>
 * <li>"RoundTrip": min, max and average attributes;</li>
 * <li>"Ratings": one child per rating category, named by its constant, with "value";</li>
 * <li>"ColorMatch": the colour match entries read by ColorMatchParser.</li>
 * </ul>
 * Every part is optional; what is missing keeps the default of a new ProfileInformation.
 */
public abstract class ProfileInformationParser
{
   public static final String TAG_DELTAE     = "DeltaE";
   public static final String TAG_GAMUT      = "Gamut";
   public static final String TAG_ROUNDTRIP  = "RoundTrip";
   public static final String TAG_RATINGS    = "Ratings";
   public static final String TAG_COLORMATCH = "ColorMatch";

   public static ProfileInformation load(NamedNode root)
   {
      if (root == null)
      {
         return null;
      }
      // Starts from the defaults; each section present overrides only what it holds.
      ProfileInformation info = new ProfileInformation();

      NamedNode node = root.getChild(TAG_DELTAE);
      if (node != null)
      {
         // Children are looked up per known category, so a child with any other name is ignored.
         for (DeltaE.Category cat : DeltaE.Category.values())
         {
            NamedNode child = node.getChild(cat.getXmlName());
            if (child != null)
            {
               // The average and the three rates go through number, so a missing one reads as 0.0.
               info.setDeltaE(cat, new DeltaE(cat, DefaultParser.parseInt(child.getAttribute("count")),
                                              number(child, "average"), number(child, "lessThan2"),
                                              number(child, "lessThan5"), number(child, "lessThan10")));
            }
         }
      }

      node = root.getChild(TAG_GAMUT);
      if (node != null)
      {
         for (GamutInfo gi : GamutInfo.values())
         {
            NamedNode child = node.getChild(gi.getTag());
            if (child != null)
            {
               info.addGamutInfo(gi, number(child, "value"));
            }
         }
      }

      node = root.getChild(TAG_ROUNDTRIP);
      if (node != null)
      {
         info.setMinRoundTrip(number(node, "min"));
         info.setMaxRoundTrip(number(node, "max"));
         info.setAverageRoundTrip(number(node, "average"));
      }

      node = root.getChild(TAG_RATINGS);
      if (node != null)
      {
         // A Ratings node replaces the ratings with a new ProfileRating even when it holds no
         // known category.
         ProfileRating rating = new ProfileRating();
         for (ProfileRating$Category cat : ProfileRating$Category.values())
         {
            NamedNode child = node.getChild(cat.name());
            if (child != null)
            {
               rating.setRating(cat, number(child, "value"));
            }
         }
         info.setProfileRatings(rating);
      }

      node = root.getChild(TAG_COLORMATCH);
      if (node != null)
      {
         ArrayList<ColorMatch> matches = new ArrayList<ColorMatch>();
         for (NamedNode child : node.getChildren())
         {
            // Entries that ColorMatchParser cannot read come back null and are dropped.
            ColorMatch match = ColorMatchParser.load(child);
            if (match != null)
            {
               matches.add(match);
            }
         }
         info.setColorMatchData(matches);
      }
      return info;
   }

   private static double number(NamedNode node, String attribute)
   {
      String str = node.getAttribute(attribute);
      // A missing or empty attribute gives 0.0, the same as a stored zero.
      return (str == null || str.length() == 0) ? 0.0 : DefaultParser.parseDouble(str);
   }
}
