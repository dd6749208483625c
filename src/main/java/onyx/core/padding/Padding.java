package onyx.core.padding;

import onyx.framework.utils.Resolution;

public class Padding
{

   /**
    * Values are in millimetres until getPixelPadding converts them; fields are package-visible and
    * mutable, so instances are not strictly immutable.
    */
   int top, bottom, left, right;

   /**
    * Create but don't initialize.
    */
   private Padding(){}

   /**
    * Create padding with given values
    * 
    * @param top
    * @param bottom
    * @param left
    * @param right
    */
   public Padding(int top, int bottom, int left, int right)
   {
      this.top = top;
      this.bottom = bottom;
      this.left = left;
      this.right = right;
   }

   /**
    * Copy constructor
    * 
    * @param padding
    */
   public Padding(Padding padding)
   {
      this.top = padding.top;
      this.bottom = padding.bottom;
      this.left = padding.left;
      this.right = padding.right;
   }

   public int getTopPad()
   {
      return top;
   }

   public int getBottomPad()
   {
      return bottom;
   }

   public int getLeftPad()
   {
      return left;
   }

   public int getRightPad()
   {
      return right;
   }

   public int getXPad()
   {
      return left + right;
   }

   public int getYPad()
   {
      return top + bottom;
   }

   /**
    * @param pad
    * @return new Padding object representing the summation of the two padding.
    */
   public Padding addPadding(Padding pad)
   {
      // Sums with plain int arithmetic, so very large values wrap around without an error.
      return new Padding(top + pad.top, bottom + pad.bottom, left + pad.left,
            right + pad.right);
   }

   /**
    * @param pad
    * @return new Padding object representing the maximum for each padding value.
    */
   public Padding maxPadding(Padding pad)
   {
      return new Padding(Math.max(this.top, pad.top), Math.max(this.bottom, pad.bottom),
            Math.max(this.left, pad.left), Math.max(this.right, pad.right));
   }

   /**
    * @param pad
    * @return new Padding object representing the minimum for each padding value.
    */
   public Padding minPadding(Padding pad)
   {
      return new Padding(Math.min(this.top, pad.top), Math.min(this.bottom, pad.bottom),
            Math.min(this.left, pad.left), Math.min(this.right, pad.right));
   }

   /**
    * Check whether this padding is the same as the passed padding
    * 
    * @param pad
    * @return true if same
    */
   public boolean isSameAs(Padding pad)
   {
      if (top != pad.top) return false;
      if (bottom != pad.bottom) return false;
      if (left != pad.left) return false;
      if (right != pad.right) return false;
      return true;
   }

   public boolean hasPadding()
   {
      // Negative values are allowed but count as no padding, so top=-2 with the rest zero returns
      // false.
      if (top > 0 || bottom > 0 || left > 0 || right > 0) return true;
      return false;
   }

   /**
    * @param resolution
    * @param scale
    * @return new Padding object with this resolution and scale
    */
   public Padding getPixelPadding(Resolution resolution, double scale)
   {
      // Scales a copy of the resolution first so millimetres map straight to zoomed pixels;
      // vertical sides use the Y factor and horizontal sides the X factor.
      resolution = resolution.getScaledInstance(scale, scale);

      return new Padding(resolution.mm2PixelsY(getTopPad()), resolution
            .mm2PixelsY(getBottomPad()), resolution.mm2PixelsX(getLeftPad()), resolution
            .mm2PixelsX(getRightPad()));
   }

   @Override
   public String toString()
   {
      return "[Padding: top=" + top + ", bottom=" + bottom + ", left=" + left + ", right="
            + right + "]";
   }
}
