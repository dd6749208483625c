/*
 * Reads and writes per-channel ink data held in MLInfo, choosing the channel order from the type
 * of the ink configuration's compatible colour space. Each get...Channels helper returns that
 * space's process channels followed by spot channels, twelve entries in all. load maps node
 * Color<i> onto entry i of that list for i below getNumColors(), and save writes the channels back
 * as Color0, Color1 and so on in getChannelsPresent order. The one-argument load builds the same
 * channel set with empty data lists and reads no node.
 */
package onyx.repository;

import java.awt.color.ColorSpace;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.NameValuePair;
import onyx.printer.InkConfig;
import onyx.printer.MLInfo;
import onyx.printer.MLInfo.Channel;

public class MLInfoParser 
{
  /**
   * Prefix of the per-channel node names; the channel index is appended, as in Color0 or Color3.
   */
  private static final String TAG_COLOR = "Color";
  
  /**
   * Every table below has exactly twelve entries: process inks first, then spot channels filling
   * the rest, so SPOT_1 always sits right after the last process ink.
   */
  private static Channel[] getSpotChannels(MLInfo mlinfo)
  {
    return new Channel[] {
      mlinfo.SPOT_1,
      mlinfo.SPOT_2,
      mlinfo.SPOT_3,
      mlinfo.SPOT_4,
      mlinfo.SPOT_5,
      mlinfo.SPOT_6,
      mlinfo.SPOT_7,
      mlinfo.SPOT_8,
      mlinfo.SPOT_9,
      mlinfo.SPOT_10,
      mlinfo.SPOT_11,
      mlinfo.SPOT_12
    };
  }
  
  /**
   * BLACK is the only process ink here, so spots 1 to 11 fill indices 1 to 11.
   */
  private static Channel[] getKChannels(MLInfo mlinfo)
  {
    return new Channel[] {
      mlinfo.BLACK,
      mlinfo.SPOT_1,
      mlinfo.SPOT_2,
      mlinfo.SPOT_3,
      mlinfo.SPOT_4,
      mlinfo.SPOT_5,
      mlinfo.SPOT_6,
      mlinfo.SPOT_7,
      mlinfo.SPOT_8,
      mlinfo.SPOT_9,
      mlinfo.SPOT_10,
      mlinfo.SPOT_11
    };
  }
  
  /**
   * Three-ink tables, this one and the CMY one, put spots 1 to 9 at indices 3 to 11.
   */
  private static Channel[] getRGBChannels(MLInfo mlinfo)
  {
    return new Channel[] {
      mlinfo.RED,
      mlinfo.GREEN,
      mlinfo.BLUE,
      mlinfo.SPOT_1,
      mlinfo.SPOT_2,
      mlinfo.SPOT_3,
      mlinfo.SPOT_4,
      mlinfo.SPOT_5,
      mlinfo.SPOT_6,
      mlinfo.SPOT_7,
      mlinfo.SPOT_8,
      mlinfo.SPOT_9
    };
  }
  
  private static Channel[] getCMYChannels(MLInfo mlinfo)
  {
    return new Channel[] {
      mlinfo.CYAN,
      mlinfo.MAGENTA,
      mlinfo.YELLOW,
      mlinfo.SPOT_1,
      mlinfo.SPOT_2,
      mlinfo.SPOT_3,
      mlinfo.SPOT_4,
      mlinfo.SPOT_5,
      mlinfo.SPOT_6,
      mlinfo.SPOT_7,
      mlinfo.SPOT_8,
      mlinfo.SPOT_9
    };
  }
  
  /**
   * Four process inks, with spots 1 to 8 at indices 4 to 11.
   */
  private static Channel[] getCMYKChannels(MLInfo mlinfo)
  {
    return new Channel[] {
      mlinfo.CYAN,
      mlinfo.MAGENTA,
      mlinfo.YELLOW,
      mlinfo.BLACK,
      mlinfo.SPOT_1,
      mlinfo.SPOT_2,
      mlinfo.SPOT_3,
      mlinfo.SPOT_4,
      mlinfo.SPOT_5,
      mlinfo.SPOT_6,
      mlinfo.SPOT_7,
      mlinfo.SPOT_8
    };
  }
  
  /**
   * The five-ink tables all keep CYAN through BLACK at indices 0 to 3 and differ only in the
   * channel at index 4, with spots 1 to 7 after it.
   */
  private static Channel[] getCMYKRChannels(MLInfo mlinfo)
  {
    return new Channel[] {
      mlinfo.CYAN,
      mlinfo.MAGENTA,
      mlinfo.YELLOW,
      mlinfo.BLACK,
      mlinfo.RED,
      mlinfo.SPOT_1,
      mlinfo.SPOT_2,
      mlinfo.SPOT_3,
      mlinfo.SPOT_4,
      mlinfo.SPOT_5,
      mlinfo.SPOT_6,
      mlinfo.SPOT_7
    };
  }
  
  private static Channel[] getCMYKOChannels(MLInfo mlinfo)
  {
    return new Channel[] {
      mlinfo.CYAN,
      mlinfo.MAGENTA,
      mlinfo.YELLOW,
      mlinfo.BLACK,
      mlinfo.ORANGE,
      mlinfo.SPOT_1,
      mlinfo.SPOT_2,
      mlinfo.SPOT_3,
      mlinfo.SPOT_4,
      mlinfo.SPOT_5,
      mlinfo.SPOT_6,
      mlinfo.SPOT_7
    };
  }
  
  private static Channel[] getCMYKGChannels(MLInfo mlinfo)
  {
    return new Channel[] {
      mlinfo.CYAN,
      mlinfo.MAGENTA,
      mlinfo.YELLOW,
      mlinfo.BLACK,
      mlinfo.GREEN,
      mlinfo.SPOT_1,
      mlinfo.SPOT_2,
      mlinfo.SPOT_3,
      mlinfo.SPOT_4,
      mlinfo.SPOT_5,
      mlinfo.SPOT_6,
      mlinfo.SPOT_7
    };
  }
  
  private static Channel[] getCMYKBChannels(MLInfo mlinfo)
  {
    return new Channel[] {
      mlinfo.CYAN,
      mlinfo.MAGENTA,
      mlinfo.YELLOW,
      mlinfo.BLACK,
      mlinfo.BLUE,
      mlinfo.SPOT_1,
      mlinfo.SPOT_2,
      mlinfo.SPOT_3,
      mlinfo.SPOT_4,
      mlinfo.SPOT_5,
      mlinfo.SPOT_6,
      mlinfo.SPOT_7
    };
  }
  
  /**
   * The six-ink tables keep CYAN through BLACK at 0 to 3, two extra inks at 4 and 5, and spots 1
   * to 6 at 6 to 11.
   */
  private static Channel[] getCMYKOGChannels(MLInfo mlinfo)
  {
    return new Channel[] {
      mlinfo.CYAN,
      mlinfo.MAGENTA,
      mlinfo.YELLOW,
      mlinfo.BLACK,
      mlinfo.ORANGE,
      mlinfo.GREEN,
      mlinfo.SPOT_1,
      mlinfo.SPOT_2,
      mlinfo.SPOT_3,
      mlinfo.SPOT_4,
      mlinfo.SPOT_5,
      mlinfo.SPOT_6
    };
  }
  
  private static Channel[] getCMYKOBChannels(MLInfo mlinfo)
  {
    return new Channel[] {
      mlinfo.CYAN,
      mlinfo.MAGENTA,
      mlinfo.YELLOW,
      mlinfo.BLACK,
      mlinfo.ORANGE,
      mlinfo.BLUE,
      mlinfo.SPOT_1,
      mlinfo.SPOT_2,
      mlinfo.SPOT_3,
      mlinfo.SPOT_4,
      mlinfo.SPOT_5,
      mlinfo.SPOT_6
    };
  }
  
  private static Channel[] getCMYKORChannels(MLInfo mlinfo)
  {
    return new Channel[] {
      mlinfo.CYAN,
      mlinfo.MAGENTA,
      mlinfo.YELLOW,
      mlinfo.BLACK,
      mlinfo.ORANGE,
      mlinfo.RED,
      mlinfo.SPOT_1,
      mlinfo.SPOT_2,
      mlinfo.SPOT_3,
      mlinfo.SPOT_4,
      mlinfo.SPOT_5,
      mlinfo.SPOT_6
    };
  }
   
  private static Channel[] getCMYKRBChannels(MLInfo mlinfo)
  {
    return new Channel[] {
      mlinfo.CYAN,
      mlinfo.MAGENTA,
      mlinfo.YELLOW,
      mlinfo.BLACK,
      mlinfo.RED,
      mlinfo.BLUE,
      mlinfo.SPOT_1,
      mlinfo.SPOT_2,
      mlinfo.SPOT_3,
      mlinfo.SPOT_4,
      mlinfo.SPOT_5,
      mlinfo.SPOT_6
    };
  }
  
  private static Channel[] getCMYKRGChannels(MLInfo mlinfo)
  {
    return new Channel[] {
      mlinfo.CYAN,
      mlinfo.MAGENTA,
      mlinfo.YELLOW,
      mlinfo.BLACK,
      mlinfo.RED,
      mlinfo.GREEN,
      mlinfo.SPOT_1,
      mlinfo.SPOT_2,
      mlinfo.SPOT_3,
      mlinfo.SPOT_4,
      mlinfo.SPOT_5,
      mlinfo.SPOT_6
    };
  }
  
  private static Channel[] getCMYKGBChannels(MLInfo mlinfo)
  {
    return new Channel[] {
      mlinfo.CYAN,
      mlinfo.MAGENTA,
      mlinfo.YELLOW,
      mlinfo.BLACK,
      mlinfo.GREEN,
      mlinfo.BLUE,
      mlinfo.SPOT_1,
      mlinfo.SPOT_2,
      mlinfo.SPOT_3,
      mlinfo.SPOT_4,
      mlinfo.SPOT_5,
      mlinfo.SPOT_6
    };
  }
  
  /**
   * The seven-ink tables end their process inks at index 6, leaving five spot slots.
   */
  private static Channel[] getCMYKOGBChannels(MLInfo mlinfo)
  {
    return new Channel[] {
      mlinfo.CYAN,
      mlinfo.MAGENTA,
      mlinfo.YELLOW,
      mlinfo.BLACK,
      mlinfo.ORANGE,
      mlinfo.GREEN,
      mlinfo.BLUE,
      mlinfo.SPOT_1,
      mlinfo.SPOT_2,
      mlinfo.SPOT_3,
      mlinfo.SPOT_4,
      mlinfo.SPOT_5
    };
  }
  
  private static Channel[] getCMYKORBChannels(MLInfo mlinfo)
  {
    return new Channel[] {
      mlinfo.CYAN,
      mlinfo.MAGENTA,
      mlinfo.YELLOW,
      mlinfo.BLACK,
      mlinfo.ORANGE,
      mlinfo.RED,
      mlinfo.BLUE,
      mlinfo.SPOT_1,
      mlinfo.SPOT_2,
      mlinfo.SPOT_3,
      mlinfo.SPOT_4,
      mlinfo.SPOT_5
    };
  }
  
  private static Channel[] getCMYKRGBChannels(MLInfo mlinfo)
  {
    return new Channel[] {
      mlinfo.CYAN,
      mlinfo.MAGENTA,
      mlinfo.YELLOW,
      mlinfo.BLACK,
      mlinfo.RED,
      mlinfo.GREEN,
      mlinfo.BLUE,
      mlinfo.SPOT_1,
      mlinfo.SPOT_2,
      mlinfo.SPOT_3,
      mlinfo.SPOT_4,
      mlinfo.SPOT_5
    };
  }

  /**
   * Returns null for a null node or ink configuration. The node's Color<i> children are read for i
   * below getNumColors(); a missing child leaves that channel without data, and the channel itself
   * comes from the colour-space table chosen below.
   */
  public static MLInfo load(NamedNode node, InkConfig inkconfig)
  {
    if (node==null || inkconfig==null) return null;
    Channel[] colors = new Channel[0];
    MLInfo mlinfo = new MLInfo();
    ColorSpace colorspace = inkconfig.getCompatibleColorSpace();
    // The standard java.awt.color.ColorSpace type constants select the RGB, CMYK and CMY tables;
    // every other accepted type is matched by its number.
    int cs = colorspace.getType();
    // types above 2000 are the program's own multi-ink colour spaces
    switch (cs)
    {
      case ColorSpace.TYPE_RGB:
      {
        colors = getRGBChannels(mlinfo);
        break;
      }
      case ColorSpace.TYPE_CMYK:
      {
        colors = getCMYKChannels(mlinfo);
        break;
      }
      case ColorSpace.TYPE_CMY:
      {
        colors = getCMYChannels(mlinfo);
        break;
      }
      case 2001:
      {
        colors = getCMYKOGChannels(mlinfo);
        break;
      }
      case 2002:
      {
        colors = getCMYKGBChannels(mlinfo);
        break;
      }
      case 2003:
      {
        colors = getCMYKOBChannels(mlinfo);
        break;
      }
      case 2004:
      {
        colors = getCMYKRBChannels(mlinfo);
        break;
      }
      case 2005:
      {
        colors = getCMYKRGBChannels(mlinfo);
        break;
      }
      case 2006:
      {
        colors = getCMYKOGBChannels(mlinfo);
        break;
      }
      case 2014:
      {
        colors = getKChannels(mlinfo);
        break;
      }
      case 2015:
      {
        colors = getCMYKRChannels(mlinfo);
        break;
      }
      case 2017:
      {
        colors = getCMYKOChannels(mlinfo);
        break;
      }
      case 2019:
      {
        colors = getSpotChannels(mlinfo);
        break;
      }
      case 2020:
      {
        colors = getCMYKRGChannels(mlinfo);
        break;
      }
      case 2022:
      {
        colors = getCMYKBChannels(mlinfo);
        break;
      }
      case 2024:
      {
        colors = getCMYKGChannels(mlinfo);
        break;
      }
      case 2026:
      {
        colors = getCMYKORBChannels(mlinfo);
        break;
      }
      case 2028:
      {
        colors = getCMYKORChannels(mlinfo);
        break;
      }
      default:
      {
        // An unrecognised type is only logged, and parsing continues with colors still the empty
        // array set above.
        ErrorLog.getInstance().logError("Parsing MLInfo for unknown colorspace " + cs);
        break;
      }
    }
    // getNumColors() bounds the loop while i indexes the twelve-entry table, so the ink count and
    // the colour-space table have to agree.
    int ncolors = inkconfig.getNumColors();
    for (int i=0; i<ncolors; i++)
    {
      NamedNode child = node.getChild(TAG_COLOR + String.valueOf(i));
      if (child == null) continue;
      // The lookup comes after the null check, so absent Color<i> children never touch the table.
      Channel color = colors[i];
      String alias = child.getAttribute("alias");
      if (alias != null && alias.length() > 0)
      {
        color.setAlias(alias);
      }
      String lstar = child.getAttribute("CIEL");
      String astar = child.getAttribute("CIEa");
      String bstar = child.getAttribute("CIEb");
      // CIELab values are applied only when all three of CIEL, CIEa and CIEb are non-empty; a
      // partial set is ignored, and the values are passed on as strings.
      if (lstar != null && lstar.length() > 0 && 
        astar != null && astar.length() > 0 &&
        bstar != null && bstar.length() > 0)
      {
        color.setCIELab(lstar, astar, bstar);
      }
      String r = child.getAttribute("R");
      String g = child.getAttribute("G");
      String b = child.getAttribute("B");
      // The same all-or-nothing rule applies to R, G and B.
      if (r != null && r.length() > 0 && 
        g != null && g.length() > 0 &&
        b != null && b.length() > 0)
      {
        color.setRGB(r, g, b);
      }
      String opacity = child.getAttribute("opacity");
      if (opacity != null && opacity.length() > 0)
      {
        // Double.parseDouble throws NumberFormatException on text that is not a number, which ends
        // the whole load.
        color.setOpacity(Double.parseDouble(opacity));
      }
      ArrayList<NameValuePair> colorData = new ArrayList<NameValuePair>();
      Collection<NamedNode> children = child.getChildren();
      if (children != null)
      {
        for (NamedNode colordata:children)
        {
          // A missing value attribute gives 0; a missing position gives -1, which means the entry
          // is appended in reading order.
          int parsedvalue = 0;
          int parsedposition = -1;

          String value = colordata.getAttribute("value");
          if (value != null && value.length() > 0)
          {
            parsedvalue = DefaultParser.parseInt(value);
          }
          String position = colordata.getAttribute("position");
          if (position != null && position.length() > 0)
          {
            parsedposition = DefaultParser.parseInt(position);
          }
          NameValuePair pair = new NameValuePair(colordata.getName(), parsedvalue);
          // Positioned entries pad the list with nulls up to their index and then overwrite that
          // slot. With children A (position 2), B (none) and C (position 0): A gives [null, null,
          // A], B is appended to give [null, null, A, B], and C replaces index 0 to give [C, null,
          // A, B].
          if (parsedposition >= 0)
          {
            // some of these will be inserted in middle
            colorData.ensureCapacity(parsedposition + 1);
            int size = colorData.size();
            for (int x = size; x <= parsedposition; x++)
            {
              colorData.add(null);
            }
            colorData.set(parsedposition, pair);
          }
          else
          {
            colorData.add(pair);
          }
        }
        int size = colorData.size();
        // Nulls are removed only when the list is longer than the child count. In the example, 4 >
        // 3, so the result is [C, A, B]; when the list is not longer, any nulls stay in place.
        if (size > children.size())
        {
          // positions beyond the list size left null gaps,
          // so remove all nulls
          Iterator<NameValuePair> iter = colorData.iterator();
          while (iter.hasNext())
          {
            NameValuePair pair = iter.next();
            if (pair == null) iter.remove();
          }
        }
      }
      // Each channel whose Color node exists gets a list, which is empty when that node has no
      // children.
      mlinfo.setChannelData(color, colorData);
    }
    return mlinfo;
  }

  /**
   * Builds an MLInfo in which the first getNumColors() channels of the colour-space table each get
   * an empty data list; nothing is read from a node. The switch repeats the one in load(NamedNode,
   * InkConfig), so a new colour-space case has to be added to both.
   */
  public static MLInfo load(InkConfig inkconfig)
  {
    if (inkconfig == null) return null;
    Channel[] colors = new Channel[0];
    MLInfo mlinfo = new MLInfo();
    ColorSpace colorspace = inkconfig.getCompatibleColorSpace();
    int cs = colorspace.getType();
    // types above 2000 are the program's own multi-ink colour spaces
    switch (cs)
    {
      case ColorSpace.TYPE_RGB:
      {
        colors = getRGBChannels(mlinfo);
        break;
      }
      case ColorSpace.TYPE_CMYK:
      {
        colors = getCMYKChannels(mlinfo);
        break;
      }
      case ColorSpace.TYPE_CMY:
      {
        colors = getCMYChannels(mlinfo);
        break;
      }
      case 2001:
      {
        colors = getCMYKOGChannels(mlinfo);
        break;
      }
      case 2002:
      {
        colors = getCMYKGBChannels(mlinfo);
        break;
      }
      case 2003:
      {
        colors = getCMYKOBChannels(mlinfo);
        break;
      }
      case 2004:
      {
        colors = getCMYKRBChannels(mlinfo);
        break;
      }
      case 2005:
      {
        colors = getCMYKRGBChannels(mlinfo);
        break;
      }
      case 2006:
      {
        colors = getCMYKOGBChannels(mlinfo);
        break;
      }
      case 2014:
      {
        colors = getKChannels(mlinfo);
        break;
      }
      case 2015:
      {
        colors = getCMYKRChannels(mlinfo);
        break;
      }
      case 2017:
      {
        colors = getCMYKOChannels(mlinfo);
        break;
      }
      case 2019:
      {
        colors = getSpotChannels(mlinfo);
        break;
      }
      case 2020:
      {
        colors = getCMYKRGChannels(mlinfo);
        break;
      }
      case 2022:
      {
        colors = getCMYKBChannels(mlinfo);
        break;
      }
      case 2024:
      {
        colors = getCMYKGChannels(mlinfo);
        break;
      }
      case 2026:
      {
        colors = getCMYKORBChannels(mlinfo);
        break;
      }
      case 2028:
      {
        colors = getCMYKORChannels(mlinfo);
        break;
      }
      default:
      {
        ErrorLog.getInstance().logError("Parsing MLInfo for unknown colorspace " + cs);
        break;
      }
    }
    int ncolors = inkconfig.getNumColors();
    for (int i=0; i<ncolors; i++)
    {
      // Every index below getNumColors() is looked up here, since there is no per-child skip as in
      // the node-reading load.
      Channel color = colors[i];
      ArrayList<NameValuePair> colorData = new ArrayList<NameValuePair>();
      mlinfo.setChannelData(color, colorData);
    }
    return mlinfo;
  }

  /**
   * Writes one Color<j> node per channel from getChannelsPresent(), using the list position as j.
   * load(NamedNode, InkConfig) maps Color<j> back to entry j of the colour-space table, so this
   * order is what pairs each node with its channel on reload. Does nothing when either argument is
   * null.
   */
  public static void save(MLInfo mlinfo, NamedNode node)
  {
    if (mlinfo == null || node == null) return;
    ArrayList<Channel> colors = mlinfo.getChannelsPresent();
    int size = colors.size();
    for (int i=0; i<size; i++)
    {
      NamedNode color = node.createNamedNode(TAG_COLOR + String.valueOf(i));
      Channel channel = colors.get(i);
      String alias = channel.getAlias();
      if (alias != null && alias.length() > 0)
      {
        color.setAttribute("alias", alias);
      }
      String[] cielab = channel.getCIELab();
      // CIELab and RGB are written only when the getter returns exactly three values with none of
      // them null, matching the all-three check on load.
      if (cielab.length == 3)
      {
        if (cielab[0] != null && cielab[1] != null && cielab[2] != null)
        {
          color.setAttribute("CIEL", cielab[0]);
          color.setAttribute("CIEa", cielab[1]);
          color.setAttribute("CIEb", cielab[2]);
        }
      }
      String[] rgb = channel.getRGB();
      if (rgb.length == 3)
      {
        if (rgb[0] != null && rgb[1] != null && rgb[2] != null)
        {
          color.setAttribute("R", rgb[0]);
          color.setAttribute("G", rgb[1]);
          color.setAttribute("B", rgb[2]);
        }
      }
      // Opacity is a boxed Double, so null means unset and no attribute is written.
      Double opacity = channel.getOpacity();
      if (opacity != null)
      {
        color.setAttribute("opacity", String.valueOf(opacity));
      }
      ArrayList<NameValuePair> colorData = mlinfo.getChannelData(channel);
      if (colorData != null)
      {
        int csize = colorData.size();
        // Each entry records its list index as position, so load puts the entries back in the same
        // order; value is written as text for load to read with DefaultParser.parseInt.
        for (int j=0; j<csize; j++)
        {
          NameValuePair pair = colorData.get(j);
          NamedNode child = color.createNamedNode(pair.getName());
          child.setAttribute("value", String.valueOf(pair.getValue()));
          child.setAttribute("position", String.valueOf(j));
          child.addTo(color);
        }
      }
      // Each colour node is attached to the given node only after its attributes and data children
      // are in place.
      color.addTo(node);
    }
  }
}
