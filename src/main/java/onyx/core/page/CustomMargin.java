package onyx.core.page;

/**
 * This class defines a custom margin.
 *
 */
public class CustomMargin
{

   /** Offset Mode Type */
   public enum Mode
   {
      /** The mark's offset amount will be added to automatic offset from neighboring marks. */
      ADDITIONAL,
      /** The mark's offset amount becomes the new minimum offset from neighboring marks. */
      ABSOLUTE
   }

   /** Fields that are the values for the top, left, right, bottom margins and the margin mode */
   private int top, left, right, bottom;
   private Mode mode;

   /**
    * Creates a new CustomMargin object
    *
    * @param t the top offset value
    * @param l the left offset value
    * @param r the right offset value
    * @param b the bottom offset value
    * @param m additional or absolute offset
    */
   public CustomMargin(int t, int l, int r, int b, Mode m)
   {
      top = t;
      left = l;
      right = r;
      bottom = b;
      mode = m;
   }

   public CustomMargin(CustomMargin v)
   {
      top = v.top;
      left = v.left;
      right = v.right;
      bottom = v.bottom;
      mode = v.mode;
   }

   public CustomMargin()
   {
      this(0,0,0,0, Mode.ADDITIONAL);
   }

   public CustomMargin(int t, int l)
   {
      this(t,l,0,0, Mode.ADDITIONAL);
   }

   public boolean equals(Object o)
   {
      // Throws NullPointerException on a null argument; any other class falls back to identity
      // comparison.
      if (!o.getClass().equals(this.getClass()))
         return super.equals(o);
      CustomMargin another = (CustomMargin) o;
      return (another.top == top && another.left == left &&
              another.right == right && another.bottom == bottom &&
              another.mode == mode);
   }

   /**
    * Built from the same five fields that equals compares, so equal margins always hash alike.
    */
   public int hashCode()
   {
      int hash = 17;
      hash = 37 * hash + top;
      hash = 37 * hash + left;
      hash = 37 * hash + right;
      hash = 37 * hash + bottom;
      hash = 37 * hash + ((mode == null) ? 0 : mode.hashCode());
      return hash;
   }

   public CustomMargin(int t, int l, Mode m)
   {
      this(t,l,0,0,m);
   }

   /**
    * Creates a new CustomMargin object
    *
    * @param t the top offset value
    * @param l the left offset value
    * @param r the right offset value
    * @param b the bottom offset value
    */
   public CustomMargin(int t, int l, int r, int b)
   {
      this(t,l,r,b,Mode.ADDITIONAL);
   }

   /**
    * Sets the top offset of this margin.
    *
    * @param t the offset value to be set
    */
   public void setTopOffset(int t)
   {
      top = t;
   }

   /**
    * Gets the top offset value of this margin.
    *
    * @return the top offset value of this margin
    */
   public int getTopOffset()
   {
      return top;
   }

   /**
    * Sets the left offset of this margin.
    *
    * @param l the offset value to be set
    */
   public void setLeftOffset(int l)
   {
      left = l;
   }

   /**
    * Gets the left offset value of this margin.
    *
    * @return the left offset value of this margin
    */
   public int getLeftOffset()
   {
      return left;
   }

   /**
    * Sets the right offset of this margin.
    *
    * @param r the offset value to be set
    */
   public void setRightOffset(int r)
   {
      right = r;
   }

   /**
    * Gets the right offset value of this margin.
    *
    * @return the right offset value of this margin
    */
   public int getRightOffset()
   {
      return right;
   }

   /**
    * Sets the bottom offset of this margin.
    *
    * @param b the offset value to be set
    */
   public void setBottomOffset(int b)
   {
      bottom = b;
   }

   /**
    * Gets the bottom offset value of this margin.
    *
    * @return the bottom offset value of this margin
    */
   public int getBottomOffset()
   {
      return bottom;
   }

   /**
    * Gets the margin mode of this custom margin.
    *
    * @return the mode of this custom margin
    */
   public Mode getOffsetMode()
   {
      return mode;
   }

   /**
    * Sets the margin mode of this custom margin.
    *
    * @param m the mode to be set
    */
   public void setOffsetMode(Mode m)
   {
      mode = m;
   }

   /**
    * Calculates a new left margin offset value with this CustomMargin.
    *
    * @param l an old left offset value
    * @return the new left offset value
    */
   public int calculateLeftMargin(int l)
   {
      return calculateMargin(left, l);
   }

   /**
    * Calculates a new top margin offset value with this CustomMargin.
    *
    * @param t an old top offset value
    * @return the new top offset value
    */
   public int calculateTopMargin(int t)
   {
      return calculateMargin(top, t);
   }

   /**
    * Calculates a new right margin offset value with this CustomMargin.
    *
    * @param r an old right offset value
    * @return the new right offset value
    */
   public int calculateRightMargin(int r)
   {
      return calculateMargin(right, r);
   }

   /**
    * Calculates a new bottom margin offset value with this CustomMargin.
    *
    * @param b an old bottom offset value
    * @return the new bottom offset value
    */
   public int calculateBottomMargin(int b)
   {
      return calculateMargin(bottom, b);
   }

   /**
    * Calculates a new margin offset with a specific side's offset value and an old offset value.
    * 
    * @param offset a specific side's (left, right, ect.) offset value
    * @param margin an old offset value
    * @return the new calculated margin offset value
    */
   private int calculateMargin(int offset, int margin)
   {
      // A null mode throws NullPointerException here. Example: offset 5, margin 3 gives 8 when
      // ADDITIONAL and 5 when ABSOLUTE.
      switch (mode)
      {
         case ADDITIONAL:
            return margin + offset;
         case ABSOLUTE:
            return Math.max(offset, margin);
         default:
            return margin;
      }
   }

}
