/*
 * Gives an IPlaceable a pixel position so it can act as a placement tile; its bounds and area join
 * the stored x and y with the size the placeable reports, and sorting compares x alone.
 */
package onyx.core.page;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import onyx.core.placement.IPlacementTile;
import onyx.core.placement.PlacementLocation;

public class PlacedChild implements Comparable<PlacedChild>, IPlacementTile
{
   
   // Note: keeping undefined constructor private.
   //       use constructor that requires 3 params.
   private PlacedChild()
   {
      
   }
   
   public PlacedChild(IPlaceable placeable, int x, int y)
   {
      this.placeable = placeable;
      this.x = x;
      this.y = y;
   }
   
   public IPlaceable placeable;
   public int x, y;
   
   /**
    * A new Rectangle is built from the placeable's size on each call, so a later change in that
    * size shows here without moving the child.
    */
   public Rectangle getBounds()
   {
      Rectangle out = new Rectangle(new Point(x,y), placeable.getSize());
      return out;
   }

   /**
    * Only x is compared, so children at x=5,y=0 and x=5,y=90 rank as equal and keep no set order
    * by y.
    */
   public int compareTo(PlacedChild c)
   {
      if (this.x < c.x) return -1;
      if (this.x == c.x) return 0;
      return 1;
   }

   public void setLocation(Point p)
   {
      x = p.x;
      y = p.y;
   }
   
   public void setPlacement(PlacementLocation pl)
   {
      
   }
   
   public PlacementLocation getPlacement()
   {
      return null;
   }

   public Rectangle getArea()
   {
      return new Rectangle(new Point(x,y), placeable.getSize());
   }

   public Dimension getSize()
   {
      return placeable.getSize();
   }

   public boolean isMoveable()
   {
      return true;
   }

   public boolean isAbleToOverlap()
   {
      return false;
   }
   
   public boolean isSelectable()
   {
      return true;
   }
   
   public boolean isSelected()
   {
      return false;
   }
   
   public void setSelected(boolean selected)
   {
      
   }
}
