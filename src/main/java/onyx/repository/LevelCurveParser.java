package onyx.repository;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.printer.Curve;
import onyx.printer.LevelCurve;

/*
 *  Responsible for taking a collection of LevelCurve objects
 *  and serializing them
 *
 */
public abstract class LevelCurveParser
{

   public static final String  TAG_LVLCURVES = "LvlCurves";
   public static final String  TAG_INK       = "Ink";
   public static final String  TAG_CURVE     = "Curve";
   public static final String  TAG_POINT     = "Point";
   public static final String  TAG_X         = "x";
   public static final String  TAG_Y         = "y";

   /**
    *  Loads a collection of LevelCurve objects given a "LvlCurves" node
    *  <BR/>
    *  Keep in mind that the collection contains a LevelCurve object for each
    *  ink, and each LevelCurve contains a Vector of Curve objects which 
    *  represent a curve for each ink level.
    *
    *  @param lvlCurves The "LvlCurves" node
    *  @return LevelCurve collection
    */
   public static Collection<LevelCurve> load(NamedNode lvlCurves)
   {
      if (lvlCurves == null) {
         return null;
      }

      ArrayList vec = new ArrayList();
      Collection coll = lvlCurves.getChildren();
      for (Iterator iter = coll.iterator(); iter.hasNext();) {
         // Ink
         NamedNode ink = (NamedNode)iter.next();
         String name   = ink.getAttribute("value");
         if (name == null || name.length() == 0) {
            continue;
         }

         // An ink with a name but no curve children is skipped entirely, not kept as an empty
         // LevelCurve.
         LevelCurve lCurve = new LevelCurve(name);
         Collection curves = ink.getChildren();
         if (curves == null || curves.size() == 0) {
            continue;
         }

         // Curves are looked up by name up to the child count or one past the highest curve
         // number, since save keeps the level numbers: with children Curve0 and Curve5, both are
         // found.
         int size = curves.size();
         for (Iterator nameIter = curves.iterator(); nameIter.hasNext();) {
            String curveName = ((NamedNode)nameIter.next()).getName();
            if (curveName.startsWith(TAG_CURVE)) {
               size = Math.max(size, DefaultParser.parseIntDefault(curveName.substring(TAG_CURVE.length()), -1) + 1);
            }
         }
         for (int i = 0; i < size; i++) {
            // Curves
            NamedNode curveNode = ink.getChild(TAG_CURVE + i);
            if (curveNode != null) {
               // Curve
               Curve curve = CurveParser.load(curveNode);
               if (curve != null) {
                  // The index from the name is kept, so a missing Curve1 leaves a gap rather than
                  // shifting Curve2 down.
                  lCurve.addCurve(i, curve);
               }
            }
         }

         vec.add(lCurve);
      }

      return vec;
   }

   /**
    *  Saves a collection of LevelCurve objects into a given node
    *
    *  @param lvlCurves LevelCurve collection to serialize
    *  @param node Node in which to serialize the LevelCurve
    */
   public static void save(Collection<LevelCurve> lvlCurves, NamedNode node)
   {
      if (lvlCurves == null || lvlCurves.size() == 0 || node == null) {
         return;
      }

      NamedNode lvlCurveRoot = node.createNamedNode(TAG_LVLCURVES);
      Iterator iter = lvlCurves.iterator();
      int rootCount = 0;
      while (iter.hasNext()) {
         LevelCurve lc = (LevelCurve)iter.next();
         // Ink node names are Ink0, Ink1, and so on. load ignores them and uses the "value"
         // attribute as the ink name.
         NamedNode name = lvlCurveRoot.createNamedNode(TAG_INK + rootCount++);
         name.setAttribute("value", lc.getName());

         Vector curves = lc.getCurves();
         int curveCount = 0;
         for (Iterator curveIter = curves.iterator(); curveIter.hasNext();) {
            Curve c = (Curve)curveIter.next();
            // Null curves still use up an index, so the remaining curves keep their level numbers.
            if (c == null) {
               curveCount++;
               continue;
            }
            NamedNode curveNode = name.createNamedNode(TAG_CURVE + curveCount++);
            Vector pts = c.getPoints();
            int pointCount = pts.size();

            for (int i = 0; i < pointCount; i++) {
               Point2D.Double p = (Point2D.Double)pts.get(i);
               if (p == null) {
                  continue;
               }
               // Point names keep their list index even when null points are skipped.
               NamedNode pNode = curveNode.createNamedNode(TAG_POINT + i);
               pNode.setAttribute(TAG_X, 
                  DefaultParser.standardizeFloat(String.valueOf(p.x)));
               pNode.setAttribute(TAG_Y, 
                  DefaultParser.standardizeFloat(String.valueOf(p.y)));
               pNode.addTo(curveNode);
            }
            curveNode.addTo(name);
         }
         name.addTo(lvlCurveRoot);
      }
      lvlCurveRoot.addTo(node);
   }
   
}
