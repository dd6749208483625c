/*
 * Defines the predefined colour configurations as shared ColorInfo constants and hands out fresh
 * copies of them in a fixed order.
 */
package onyx.printer;

import java.util.ArrayList;

public abstract class ColorOptions
{
   /**
    * Arguments are name, number of colours, number of spot colours, hifi mode and photometric.
    * None have spots.
    */
   public static final ColorInfo SpotOnly = new ColorInfo("SpotOnly", 0, 0, 0, 0);
   public static final ColorInfo K = new ColorInfo("K", 1, 0, 0, 0);
   /**
    * RGB and CMY differ only in photometric (1 against 0), which is all that makes them unequal
    * under ColorInfo.equals.
    */
   public static final ColorInfo RGB = new ColorInfo("RGB", 3, 0, 0, 1);
   public static final ColorInfo CMY = new ColorInfo("CMY", 3, 0, 0, 0);
   public static final ColorInfo CMYK = new ColorInfo("CMYK", 4, 0, 0, 0);
   public static final ColorInfo CMYKR = new ColorInfo("CMYKR", 5, 0, 0, 0);
   /**
    * Five- and six-colour sets of the same size are told apart only by the hifi mode value,
    * because equals ignores the name.
    */
   public static final ColorInfo CMYKO = new ColorInfo("CMYKO", 5, 0, 1, 0);
   public static final ColorInfo CMYKG = new ColorInfo("CMYKG", 5, 0, 2, 0);
   public static final ColorInfo CMYKB = new ColorInfo("CMYKB", 5, 0, 3, 0);
   public static final ColorInfo CMYKOG = new ColorInfo("CMYKOG", 6, 0, 0, 0);
   public static final ColorInfo CMYKGB = new ColorInfo("CMYKGB", 6, 0, 1, 0);
   public static final ColorInfo CMYKOB = new ColorInfo("CMYKOB", 6, 0, 2, 0);
   public static final ColorInfo CMYKOR = new ColorInfo("CMYKOR", 6, 0, 5, 0);
   public static final ColorInfo CMYKRB = new ColorInfo("CMYKRB", 6, 0, 3, 0);
   public static final ColorInfo CMYKRG = new ColorInfo("CMYKRG", 6, 0, 4, 0);
   public static final ColorInfo CMYKRGB = new ColorInfo("CMYKRGB", 7, 0, 0, 0);
   public static final ColorInfo CMYKOGB = new ColorInfo("CMYKOGB", 7, 0, 1, 0);
   public static final ColorInfo CMYKORB = new ColorInfo("CMYKORB", 7, 0, 2, 0);

   private static ArrayList<ColorInfo> options = new ArrayList<ColorInfo>();

   static
   {
      options.add(SpotOnly);
      options.add(K);
      options.add(RGB);
      options.add(CMY);
      options.add(CMYK);
      options.add(CMYKR);
      options.add(CMYKO);
      options.add(CMYKG);
      options.add(CMYKB);
      options.add(CMYKOG);
      options.add(CMYKGB);
      options.add(CMYKOB);
      options.add(CMYKOR);
      options.add(CMYKRB);
      options.add(CMYKRG);
      options.add(CMYKRGB);
      options.add(CMYKOGB);
      options.add(CMYKORB);
   }

   /**
    * Each constant is cloned, and the clone also copies its spot list, so callers can change the
    * returned configurations without altering the shared constants or this list.
    */
   public static ArrayList<ColorInfo> getOptions()
   {
      ArrayList<ColorInfo> options = new ArrayList<ColorInfo>();

      for (ColorInfo colorInfo: ColorOptions.options)
      {
         options.add(colorInfo.clone());
      }

      return options;
   }
}
