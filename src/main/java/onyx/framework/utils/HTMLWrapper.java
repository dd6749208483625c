package onyx.framework.utils;

import java.awt.Color;
import java.util.Formatter;

/**
 * Provides convenient wrappers for HTML strings.
 */
public abstract class HTMLWrapper 
{
  private static final String TAG_HTML_OPEN  = "<HTML>"; //$NON-NLS-1$
  private static final String TAG_HTML_CLOSE = "</HTML>"; //$NON-NLS-1$
  
  private static final String TAG_FONT_OPEN  = "<FONT COLOR=\"%s\">"; //$NON-NLS-1$
  private static final String TAG_FONT_CLOSE = "</FONT>"; //$NON-NLS-1$
  
  /**
   * Wraps a given string in HTML tags using the "html" tag.
   *
   * @param string String to wrap.
   * @return The given string wrapped in the HTML tag.
   */
  public static String wrap(final String string)
  {
    return wrap(string, false);
  }
  
  /**
   * Wraps a given string in HTML tags using the "html" tag.
   *
   * @param string String to wrap.
   * @param escapeString <code>true</code> to escape the wrapped result;
   *                     <code>false</code> otherwise.
   * @return The given string wrapped in the HTML tag.
   */
  public static String wrap(final String string, final boolean escapeString)
  {
    String result = string;
    
    if (escapeString) {
      // Escaping runs on the given string before wrapping, so the HTML tags stay markup;
      // the ampersand is not escaped.
      result = result.replaceAll("<", "&lt;").replaceAll(">", "&gt;"); //$NON-NLS-1$
    }
    
    return TAG_HTML_OPEN + result + TAG_HTML_CLOSE;
  }
  
  /**
   * Wraps a given string in HTML tags an assigns it a specific color.
   *
   * @param string String to wrap.
   * @param color  Color in string format to assign the string.
   * @return The given string wrapped in the HTML tag and colored.
   */
  public static String wrapColored(final String string, final String color, final boolean escapeString)
  {
    final StringBuffer buffer = new StringBuffer();
    final Formatter formatter = new Formatter(buffer);
    
    // The color goes inside the attribute as-is, so a value containing a quote breaks the tag.
    formatter.format(TAG_FONT_OPEN, color);
    
    formatter.close();
    
    // Only the given string is escaped; the font tags are added around it afterwards.
    final String text = escapeString ? string.replaceAll("<", "&lt;").replaceAll(">", "&gt;") : string; //$NON-NLS-1$
    return wrap(buffer.toString() + text + TAG_FONT_CLOSE, false);
  }

  /**
   * Wraps a given string in HTML tags an assigns it a specific color.
   *
   * @param string String to wrap.
   * @param color  Color in string format to assign the string.
   * @return The given string wrapped in the HTML tag and colored.
   */
  public static String wrapColored(final String string, final String color)
  {
    return wrapColored(string, color, false);
  }
  
  /**
   * Wraps a given string in HTML tags an assigns it a specific color.
   *
   * @param string String to wrap.
   * @param color  Color in string format to assign the string.
   * @param escape <code>true</code> to escape the wrapped result;
   *               <code>false</code> otherwise.
   * @return The given string wrapped in the HTML tag and colored.
   */
  public static String wrapColored(final String string, final Color color, final boolean escape)
  {
    // Only exact equality with the listed constants gives a named color; alpha counts in equals,
    // so a translucent black falls through to hex.
    if (color.equals(Color.BLACK))
    {
      return wrapColored(string, "black", escape); //$NON-NLS-1$
    }
    else if (color.equals(Color.BLUE))
    {
      return wrapColored(string, "blue", escape); //$NON-NLS-1$
    }
    else if (color.equals(Color.GRAY))
    {
      return wrapColored(string, "gray", escape); //$NON-NLS-1$
    }
    else if (color.equals(Color.GREEN))
    {
      return wrapColored(string, "green", escape); //$NON-NLS-1$
    }
    else if (color.equals(Color.RED))
    {
      return wrapColored(string, "red", escape); //$NON-NLS-1$
    }
    else if (color.equals(Color.WHITE))
    {
      return wrapColored(string, "white", escape); //$NON-NLS-1$
    }
    else if (color.equals(Color.YELLOW))
    {
      return wrapColored(string, "yellow", escape); //$NON-NLS-1$
    }
    
    // Each channel becomes two lowercase hex digits; for example (255, 128, 0) gives "#ff8000".
    // Alpha is dropped.
    final String redValue   = String.format("%02x", color.getRed());
    final String greenValue = String.format("%02x", color.getGreen());
    final String blueValue  = String.format("%02x", color.getBlue());
    
    return wrapColored(string, "#" + redValue + greenValue + blueValue, escape); //$NON-NLS-1$
  }
  
  /**
   * Wraps a given string in HTML tags an assigns it a specific color.
   *
   * @param string String to wrap.
   * @param color  Color in string format to assign the string.
   * @return The given string wrapped in the HTML tag and colored.
   */
  public static String wrapColored(final String string, final Color color)
  {
    return wrapColored(string, color, false);
  }
}
