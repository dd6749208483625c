package onyx.core.cutfile;

import java.awt.Point;

/**
 * Class representing a cubic curve to segment.
 */
public class CubicToSegment implements IPathSegment
{
   /**
    * All four points are set in every constructor and are never null afterwards.
    */
   private Point startPoint;
   private Point controlPoint1;
   private Point controlPoint2;
   private Point endPoint;

   /**
    * Constructs a <code>CubicToSegment</code> object from coordinates.
    * @param startX - start x position
    * @param startY - start y position
    * @param control1X - first control point x position
    * @param control1Y - first control point y position
    * @param control2X - second control point x position
    * @param control2Y - second control point y position
    * @param endX - end x position
    * @param endY - end y position
    */
   public CubicToSegment(int startX, int startY, int control1X, int control1Y, int control2X, int control2Y, int endX, int endY)
   {
      startPoint = new Point(startX, startY);
      controlPoint1 = new Point(control1X, control1Y);
      controlPoint2 = new Point(control2X, control2Y);
      endPoint = new Point(endX, endY);
   }

   /**
    * Constructs a <code>CubicToSegment</code> object.  Copies the point data.
    * @param start - start point
    * @param control1 - first control point
    * @param control2 - second control point
    * @param end - end point
    */
   public CubicToSegment(Point start, Point control1, Point control2, Point end)
   {
      // Copying means later changes to the caller's points do not reach this segment. A null
      // argument throws NullPointerException here.
      startPoint = new Point(start);
      controlPoint1 = new Point(control1);
      controlPoint2 = new Point(control2);
      endPoint = new Point(end);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Type getSegmentType()
   {
      return Type.CUBIC_TO;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Point getFirstControlPoint()
   {
      // The getters return the stored Point itself, not a copy, so changing the returned object
      // changes this segment.
      return controlPoint1;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Point getSecondControlPoint()
   {
      return controlPoint2;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Point getStartPoint()
   {
      return startPoint;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Point getEndPoint()
   {
      return endPoint;
   }
}
