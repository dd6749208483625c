package onyx.core.cutfile;

import java.awt.Point;

/**
 * Path segment that marks a path as closed. It has no points.
 */
public class CloseSegment implements IPathSegment
{
   /**
    * A close segment carries no geometry. Every point getter returns null, so callers must check
    * the segment type before they use any point.
    */
   @Override
   public Type getSegmentType()
   {
      return Type.CLOSE;
   }

   @Override
   public Point getStartPoint()
   {
      return null;
   }

   @Override
   public Point getEndPoint()
   {
      return null;
   }

   @Override
   public Point getFirstControlPoint()
   {
      return null;
   }

   @Override
   public Point getSecondControlPoint()
   {
      return null;
   }
}
