/*
 * Converts between a node tree and lists of Level lookup tables through attributes named L0, L1
 * and so on. load turns each child that has attributes into one Level, and save puts each Level
 * under a new LevelLut node. load ignores the child names that save writes and names the levels
 * Lut0, Lut1 and so on instead.
 */
package onyx.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.printer.Level;

public abstract class LevelLUTParser
{
  public static final String TAG_LEVELLUT = "LevelLut";

  public static ArrayList<Level> load(NamedNode node)
  {
    if (node==null) return null;
    ArrayList<Level> levellist = new ArrayList<Level>();
    int count = 0;
    for (NamedNode child:node.getChildren())
    {
      int colorCount = 0;
      Map<String, String> attributes = child.getAttributes();
      if (attributes != null && attributes.size()>0)
      {
        colorCount = attributes.size();
      }
      else continue;
      // The array length is the attribute count, not the highest L index: {L0=10, L2=30, X=5}
      // gives [10, 0, 30], and the absent L1 stays 0.
      int[] levelData = new int[colorCount];
      for (int i=0; i<levelData.length; i++)
      {
        String levelString = attributes.get("L" + i);
        if (levelString != null && levelString.length() > 0)
        {
          int value = DefaultParser.parseInt(levelString);
          levelData[i] = value;
        }
      }
      // count grows only for children that produced a level, so skipped children leave no gap in
      // the Lut names.
      Level level = new Level("Lut" + String.valueOf(count), levelData);
      levellist.add(level);
      ++count;
    }
    return levellist;
  }

  public static void save(ArrayList<Level> levels, NamedNode node)
  {
    if (node==null || levels==null) return;
    NamedNode levellutNode = node.createNamedNode(TAG_LEVELLUT);
    for (Level level:levels)
    {
      NamedNode levelchild = levellutNode.createNamedNode(level.getName());
      int[] data = level.getValues();
      for (int i=0; i<data.length; i++)
      {
        String key = "L" + i;
        String value = String.valueOf(data[i]);
        levelchild.setAttribute(key, value);
      }
      levelchild.addTo(levellutNode);
    }
    levellutNode.addTo(node);
  }
}
