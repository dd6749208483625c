/*
 * Converts colors to and from comma-separated "r,g,b" text; "255, 0, 16" parses to that color and
 * formats back as "255,0,16".
 */
package onyx.framework.utils;

import java.awt.Color;
import java.util.StringTokenizer;

public class ColorStrings
 {
   public static Color getColor(String colorString) {
	   if (colorString == null || colorString.equals("") )
		   return null;
	   
	   //remove spaces
	   String color = colorString.trim().replaceAll(" ", "");

	   // Missing components stay 0, so "10,20" gives (10,20,0).
	   int[] red = {0,0,0};
	   try
	    {
	      StringTokenizer st = new StringTokenizer(color, ",");
	      int pos = 0;
	      while (st.hasMoreTokens()) {
	    	 red[pos++] = new Integer(st.nextToken()).intValue();
	      }
	      return new Color(red[0], red[1], red[2]);
	    }
	   catch (Exception e) {
		    // A non-number, a component outside 0–255, or a fourth token ends here with null.
		    return null;
		}
   }
   	
   public static String getColorString(Color c) {

	   String r = Integer.toString(c.getRed());
	   String g = Integer.toString(c.getGreen());
	   String b = Integer.toString(c.getBlue());
	   
	   return r+ "," + g + "," + b;
   }
}
