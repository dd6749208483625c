/*
 * Describes a border to put around a source image: its kind, fill color, padding and two flags. It
 * turns the kind into a JAI BorderExtender for a given image. The setters keep padding in line
 * with the type and uniform flag, so call order matters. setType zeroes padding for BORDER_NONE,
 * setPadding reads the current type and uniform flag, and turning the uniform flag on copies the
 * top pad to every side.
 */
package onyx.core.source;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.util.ArrayList;

import javax.media.jai.BorderExtender;
import javax.media.jai.BorderExtenderConstant;
import javax.media.jai.PlanarImage;

import onyx.core.padding.Padding;
import onyx.framework.color.colorspace.OnxColor;
import onyx.framework.color.colorspace.OnxColorSpace;

public class SourceBorder
{
   /**
    * Starts as BORDER_NONE; the private constructor leaves color and padding null.
    */
   private BorderType 		type= BorderType.BORDER_NONE;;
   private OnxColor 			color;
   private Padding  			padding;
   private boolean  			uniformPadding;
   private boolean  			overlapMarks;
   
   private SourceBorder() {}
   
   /**
    * Padding is set while the uniform flag is still false, so it is stored as given and then
    * collapsed by setUniformPadding(true). A top pad of 5 with other sides of 2 ends as 5 on every
    * side.
    */
   public SourceBorder(BorderType iType, Padding iPadding, OnxColor iColor)
   {
      setType(iType);
      setPadding(iPadding);
      setColor(iColor);
      setUniformPadding(true);
      setOverlapMarks(false);
   }
   
   /**
    * Uses the same call order as the main constructor, so the copied padding is collapsed only if
    * the other border was uniform.
    */
   public SourceBorder(SourceBorder otherBorder)
   {
      setType(otherBorder.type);
      setPadding(new Padding(otherBorder.padding));
      setColor(otherBorder.color);
      setUniformPadding(otherBorder.uniformPadding);
      setOverlapMarks(otherBorder.overlapMarks);
   }
   
   /**
    * Returns a new list of every border type in declaration order.
    */
   public static ArrayList<BorderType> getAllBorders()
   {
      ArrayList<BorderType> b = new ArrayList<BorderType>();
      
      for (BorderType type : BorderType.values())
      {
         b.add(type);
      }
      
      return b;
   }
   
   public void setType(BorderType type)
   {
      this.type = type;
      if (type == BorderType.BORDER_NONE)
      {
         this.padding = new Padding(0,0,0,0);
      }
   }
   
   /**
    * Null input or a BORDER_NONE type gives all-zero padding. In uniform mode, unequal sides are
    * replaced by the top pad, so top 4 and bottom 2 become 4 everywhere.
    */
   public void setPadding(Padding r)
   {
      if (r == null || type == BorderType.BORDER_NONE)
      {
         this.padding = new Padding(0,0,0,0);
      }
      else
      {
	      if (this.uniformPadding)
	      {
	         if (r.getTopPad()==r.getBottomPad() && r.getTopPad()==r.getLeftPad() && r.getTopPad()==r.getRightPad())
	         {
		      	this.padding = new Padding(r);// okay if old and new are same
		   	}
		   	else
		   	{
		      	this.padding = new Padding(r.getTopPad(),r.getTopPad(),r.getTopPad(),r.getTopPad());
		   	}
	      }
	      else
	      {
	      	// Stores the caller's instance itself, so later changes to it show through getPadding.
	      	this.padding = r;
	      }
      }
   }
   
   public void setColor(OnxColor c)
   {
      // A null color becomes white, so getColor never returns null once this has run.
      this.color = (c == null)? new OnxColor(Color.WHITE.getRGB()) : c;
   }
   
   public void setUniformPadding(boolean b)
   {
      this.uniformPadding = b;
      
      // Turning the flag off leaves the current padding untouched.
      if (b)
      {
      	this.padding = new Padding(padding.getTopPad(), padding.getTopPad(), padding.getTopPad(), padding.getTopPad());
      }
   }
   
   public void setOverlapMarks(boolean b)
   {
      this.overlapMarks = b;
   }
   
   public BorderType getType()
   {
      return type;
   }
   
   public Padding getPadding()
   {
      return padding;
   }
   
   public OnxColor getColor()
   {
      return color;
   }
   
   public boolean getUniformPadding()
   {
      return uniformPadding;
   }
   
   public boolean getOverlapMarks()
   {
      return overlapMarks;
   }
   
   /**
    * BORDER_COLORED builds a constant extender whose per-band values are the border color
    * expressed in the image's color space; it returns null without an image. BORDER_COPY and
    * BORDER_REFLECT use JAI's edge-replicating and mirroring extenders, and BORDER_NONE returns
    * null.
    */
   public BorderExtender getBorderExtender(PlanarImage image)
   {
      BorderExtender extender = null;
      
      switch(type)
      {
         case BORDER_COLORED:
            if (image == null)
               return null;
            
            double[] colorInImageColorSpace = null;
            
            // Taken from the image's color model; the next line reads the border color's space.
            ColorSpace colorColorSpace = image.getColorModel().getColorSpace();
            ColorSpace imageColorSpace = color.getColorSpace();
            
            boolean colorSpaceIsOnx = colorColorSpace instanceof OnxColorSpace;
            boolean imageColorSpaceIsOnx = imageColorSpace instanceof OnxColorSpace;
            
            if (colorColorSpace.equals(imageColorSpace))
            {
               // When the two spaces are equal, the color's components are multiplied by 255, so
               // 0.5 becomes 127.5.
               float[] colorInImageColorSpaceF = color.getComponents(null);
               colorInImageColorSpace = new double[colorInImageColorSpaceF.length];
               
               for (int i=0; i<colorInImageColorSpaceF.length; i++)
               {
                  colorInImageColorSpace[i] = colorInImageColorSpaceF[i] * 255.0;
               }
            }
            else if ((colorSpaceIsOnx && imageColorSpaceIsOnx) || (!colorSpaceIsOnx && !imageColorSpaceIsOnx))
            {
               // When both spaces are Onx spaces or neither is, the color is converted directly
               // into the image's space and scaled the same way.
               float[] colorInImageColorSpaceF = color.getComponents(colorColorSpace, null);
               colorInImageColorSpace = new double[colorInImageColorSpaceF.length];
               
               for (int i=0; i<colorInImageColorSpaceF.length; i++)
               {
                  colorInImageColorSpace[i] = colorInImageColorSpaceF[i] * 255.0;
               }
            }
            else if (colorSpaceIsOnx)
            {
               // Only the image space is an Onx space. The color's red, green and blue values go
               // through an Onx space's HSV form into the image space, and the results are copied
               // without scaling.
               float[] tempColor = new float[3];
               
               tempColor[0] = color.getRed();
               tempColor[1] = color.getGreen();
               tempColor[2] = color.getBlue();
               
               OnxColorSpace sourceColorSpace = (OnxColorSpace)OnxColorSpace.getInstance(3014);
               
               float[] rgbColor = sourceColorSpace.toHSV(tempColor);
               
               float[] colorInImageColorSpaceF = ((OnxColorSpace)colorColorSpace).fromHSV(rgbColor);
               colorInImageColorSpace = new double[colorInImageColorSpaceF.length];
               
               for (int i=0; i<colorInImageColorSpaceF.length; i++)
               {
                  colorInImageColorSpace[i] = colorInImageColorSpaceF[i];
               }
            }
            else
            {
               // Only the border color's space is an Onx space. Its RGB components are converted
               // by the image space's fromRGB and scaled by 255.
               float[] tempColor = color.getRGBComponents(null);
               
               float[] colorInImageColorSpaceF = colorColorSpace.fromRGB(tempColor);
               
               colorInImageColorSpace = new double[colorInImageColorSpaceF.length];
               
               for (int i=0; i<colorInImageColorSpaceF.length; i++)
               {
                  colorInImageColorSpace[i] = colorInImageColorSpaceF[i] * 255.0;
               }
            }
            
            // Fills each band of the padded area with the matching value from this array.
            extender = new BorderExtenderConstant(colorInImageColorSpace);
            
            break;
         case BORDER_COPY:
            extender = BorderExtender.createInstance(BorderExtender.BORDER_COPY);
            break;
         case BORDER_NONE:
            extender = null;
            break;
         case BORDER_REFLECT:
            extender = BorderExtender.createInstance(BorderExtender.BORDER_REFLECT);
            break;
         default: //do nothing
      }
      return extender;
   }
   
   @Override
	public String toString()
	{
		return type.toString();
	}

   /**
    * Each constant carries localized display text, looked up when the enum initializes. toString
    * returns that text, and SourceBorder.toString uses it too.
    */
   public enum BorderType
   {
      BORDER_NONE(Source.getString("type_border_none")),
      BORDER_COLORED(Source.getString("type_border_colored")),
      BORDER_COPY(Source.getString("type_border_duplicate")),
      BORDER_REFLECT(Source.getString("type_border_mirrored"));
      
      String text;
      BorderType(String text)
      {
      	this.text=text;
      }
      
      public String toString()
      {
      	return text;
      }
   }
}
