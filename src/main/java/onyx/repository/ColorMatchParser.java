/*
 * Builds a ColorMatch from a node holding two encoded colors in its "x" and "y" attributes and a
 * number in "value", returning null as soon as any is missing, empty or, for a color, not in the
 * expected four-group form.
 */
package onyx.repository;

import java.awt.Color;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.printer.ColorMatch;

public class ColorMatchParser {
    
    /**
     * Four space-separated groups of one or two word characters; load uses only the last three.
     */
    private static final Pattern pattern = Pattern.compile("(\\w{1,2}) (\\w{1,2}) (\\w{1,2}) (\\w{1,2})");

    public static ColorMatch load(NamedNode node) {
        if(node == null)
            return null;

        String valueX = node.getAttribute("x");
        if(valueX==null || valueX.length()==0)
            return null;

        Color cX = null;

        //color components are stored as hex values xor'ed with a fixed key
        Matcher m = pattern.matcher(valueX);
        if(m.matches() && m.groupCount() == 4) {
            // The first group is skipped; groups two to four are read as hex and each is XORed
            // with its own fixed character to give red, green and blue.
            int r = DefaultParser.parseInt(m.group(2), 16) ^ 'P';
            int g = DefaultParser.parseInt(m.group(3), 16) ^ 'I';
            int b = DefaultParser.parseInt(m.group(4), 16) ^ 'G';

            cX = new Color(r, g, b);

        }
        else
            return null;

        String valueY = node.getAttribute("y");
        if(valueY==null || valueY.length()==0)
            return null;

        Color cY = null;

        m = pattern.matcher(valueY);
        if(m.matches() && m.groupCount() == 4) {
            int r = DefaultParser.parseInt(m.group(2), 16) ^ 'P';
            int g = DefaultParser.parseInt(m.group(3), 16) ^ 'I';
            int b = DefaultParser.parseInt(m.group(4), 16) ^ 'G';

            cY = new Color(r, g, b);

        }
        else
            return null;

        double cIEDE2000 = 0;
        
        // The value is required even when both colors parsed, and is read as a double.
        String attr = node.getAttribute("value");
        if (attr==null || attr.length()<=0)
            return null;
        cIEDE2000 = DefaultParser.parseDouble(attr);

        // The node's name becomes the name of the match.
        ColorMatch cm = new ColorMatch(node.getName(), cX, cY, cIEDE2000);

        return cm;

    } //end load

} //end ColorMatchParser
