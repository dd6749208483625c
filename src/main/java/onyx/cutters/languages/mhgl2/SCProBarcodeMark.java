/*
 * Builds a cut mark that draws a PostNet barcode carrying a 12-digit time-and-date message fixed
 * when the mark is created. The barcode is rendered at screen resolution into a fixed-size buffer,
 * converted to RGB and scaled to a requested resolution; regenerateImage does this at the zoomed
 * screen resolution for display, and getPrintImage does it at the print resolution, optionally
 * limited to a target area.
 */
package onyx.cutters.languages.mhgl2;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.media.jai.Interpolation;
import javax.media.jai.PlanarImage;

import onyx.core.cutter.CustomCutMark;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.barcode.PostnetBarcodeCreator;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

/**
 ** A custom cut mark that draws a barcode.
 **/
public class SCProBarcodeMark extends CustomCutMark
{
	public static final Dimension BARCODE_SIZE = new Dimension(24600, 2000);
   private static final Resolution BARCODE_RES = Resolution.getScreenResolution();

   private PostnetBarcodeCreator creator;
   private double zoom = 1.0;
   private final String message;

   public SCProBarcodeMark(double zoomLevel)
   {
	  // The image starts empty and is set by regenerateImage once the creator holds the message.
	  super((ISourceImage)null);
      creator = new PostnetBarcodeCreator();
      zoom = zoomLevel;
        
      message = generateBarcodeMessage();
      creator.setMessage(message);

      regenerateImage();
   }

   public SCProBarcodeMark(SCProBarcodeMark theOldOne)
   {
      // Keeps the original message and zoom so the copy draws the same mark.
      super((ISourceImage)null);
      creator = new PostnetBarcodeCreator();
      zoom = theOldOne.zoom;
      message = theOldOne.message;
      creator.setMessage(message);

      regenerateImage();
   }

   //IMark
   public ISourceImage getPrintImage(Resolution imageResolution, Rectangle targetImageArea)
   {
      // Null when the barcode buffer could not be created; the target area is applied only to a
      // real image.
      ISourceImage sourceImage = createSourceImage(imageResolution);

      if (targetImageArea != null && sourceImage != null)
      {
         sourceImage = new JAISourceImage(sourceImage, targetImageArea);
      }

      return sourceImage;
   }

   

   //CustomMark
   public void zoomChanged(double zoomLevel)
   {
      // The message is unchanged, so a new zoom only rescales the same barcode.
      this.zoom = zoomLevel;

      regenerateImage();
   }

   /**
    ** @return the PostNet barcode message
    **/
   public String getBarcodeMessage()
   {
      return message;
   }

   private void regenerateImage()
   {
      setISourceImage(createSourceImage(Resolution.getScreenResolution().getScaledInstance(zoom, zoom)));
   }

   private ISourceImage createSourceImage(Resolution imageRes)
   {
      BufferedImage buffer = creator.createBarcodeImage(BARCODE_RES, BARCODE_SIZE, message);
      ISourceImage image = null;

      if (buffer == null)
      {
         ErrorLog.getInstance().logError("Unable to create the buffered image"); //$NON-NLS-1$
         return null;
      }

      RenderedImage rgbImage = JAICreator.convertToRGB(buffer, null);
      // Nearest-neighbour scaling copies source pixels without blending, so bar edges stay sharp
      // at any resolution.
      PlanarImage jaiImage = JAICreator.createScaleOp(rgbImage, BARCODE_RES, imageRes, Interpolation.getInstance(Interpolation.INTERP_NEAREST), null);
      Dimension imageDim = new Dimension(jaiImage.getWidth(), jaiImage.getHeight());
      ImageDimension dim = new ImageDimension(imageRes, imageDim);
      image = new JAISourceImage(jaiImage, dim);
      return image;
   }
   
   private String generateBarcodeMessage()
   {
      //message is 12 digits: 5 are the seconds of the day, next 6 are the date stamp (MMddyy), last is the check digit
      Calendar cal = Calendar.getInstance();
      // Seconds since midnight range 0..86399, at most five digits; for example 01:00:05 gives
      // 3605, padded below to "03605".
      String timestamp = Integer.toString(cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND));
      while (timestamp.length() < 5)
      {
         timestamp = "0" + timestamp;
      }

      SimpleDateFormat format = new SimpleDateFormat("MMddyy"); //$NON-NLS-1$

      String msg = timestamp + format.format(new Date());

      int checkSum = 0;
      //Create the check mod 10.
      for (int index = 0; index < msg.length(); index++)
      {
         // Each character is a decimal digit, so this adds up the digit values.
         checkSum += Integer.parseInt(Character.toString(msg.charAt(index)));
      }

      //This will calculate the check mod 10 so that we have a multiple of 10 for the entire message.
      int checkMod10 = (10 - checkSum % 10) % 10;
      String checkMod10Str = Integer.toString(checkMod10);

      msg = msg + checkMod10Str;
      // Five timestamp digits, six date digits and one check digit make twelve.
      assert msg.length() == 12;
      return msg;
   }
}
