/*
 * Prints a printable's image on a system printer through the Java print API. Each call runs on a
 * new thread, which shows the print dialog and then prints one page through ImagePrintable.
 * ImagePrintable waits for the printable to finish preparing, scales its image to 72 dpi, crops it
 * to the imageable area and draws it at the page's imageable origin. The request's state listener
 * hears of success or failure, and its response fires in both cases once the dialog is accepted.
 */
package onyx.core.printer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.media.jai.InterpolationNearest;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.core.requests.PrintServiceRequest;
import onyx.framework.activeobject.BarrierResponse;
import onyx.framework.activeobject.IResponse;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.operator.AnnotatorDescriptor;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;

public class SystemPrintThread implements IPrintService
{

    /**
     * Runs once when the class loads, before any print request is served.
     */
    static
    {
		AnnotatorDescriptor.initialize();
	}


    @Override
    public void doService(final PrintServiceRequest request)
    {
        // Runs on a new thread each call, so the modal dialog and the print job do not block the
        // caller.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                PrinterJob pjob = PrinterJob.getPrinterJob();
                // Cancelling the dialog ends the thread at once, and neither the state listener
                // nor the response is notified.
                if(pjob.printDialog() == false)
                {
                    return;
                }
                pjob.defaultPage();
                pjob.setPrintable(new ImagePrintable(request.printable));
                try
                {
                    pjob.print();
                  	if (request.stateListener != null)
                	{
                		request.stateListener.finishState(true, "Printing was Successful.");
                	}
                }
                catch(PrinterException pe)
                {
                	if (request.stateListener != null)
                	{
                		request.stateListener.finishState(false, "Printing was not successful.");
                	}
                }
                finally
                {
                    // Runs after success or a PrinterException. The completed percent is set to
                    // 100 only when a response exists, and only after it has responded.
                    if (request.getResponse() != null)
                    {
                        request.getResponse().respond();
                        request.printSettings.setCompletedPercent(100.0);
                    }
                }

            }
        }).start();
    }

    @Override
    public void cancelService()
    {
        //nothing needed
    }

    /**
     * Adapts an IPrintable to the AWT Printable interface as a single page.
     */
    static class ImagePrintable implements Printable
	{
        private final IPrintable printable;

        /**
         * Set to true by the barrier's callback and read by the waiting loop in print.
         */
        boolean prepared = false;

        public ImagePrintable(IPrintable printable)
        {
            this.printable = printable;
        }

        public int print(Graphics g, PageFormat pf, int pageIndex)
        {
            if(printable == null)
            {
                return Printable.NO_SUCH_PAGE;
            }

            // Only page index 0 exists, so the whole image must fit on one page or be cropped.
            if(pageIndex > 0)
            {
                return Printable.NO_SUCH_PAGE;
            }

            // The barrier wraps the callback that sets prepared; print then waits for that flag
            // before it reads the image.
            BarrierResponse response = new BarrierResponse("SystemPrintThread BarrierResponse",new IResponse()
            {
                public void respond()
                {
                    prepared = true;
                }
            }, 1);

            printable.prepareToSendScanlines(null, response);

            // Thread.sleep(0) yields on each pass; an interrupt ends the page as NO_SUCH_PAGE and
            // nothing is drawn.
            while(prepared == false)
            {
                try
                {
                    Thread.sleep(0);
                }
                catch (InterruptedException e)
                {
                    return Printable.NO_SUCH_PAGE;
                }
            }

            // Java print graphics use 72 units per inch, so the image is scaled from its print
            // resolution to 72 dpi. For example, a 720-dpi image 7200 pixels wide becomes 720
            // units, which is 10 inches.
            Resolution dpi72 = new Resolution(72.0,72.0);
            Resolution printRes = printable.getPrintResolution();

            // A 128 MiB cache named PrintCache; its hint is passed to the scale operation.
            CacheManager.createCache("PrintCache", 128L*1024L*1024L);
            PlanarImage toPrint = printable.getPrintImage();
            toPrint = JAICreator.createScaleOp(toPrint, printRes, dpi72, new InterpolationNearest(), CacheManager.getCacheHint("PrintCache"));

            //Trim the image if it's too big for the page
            if(toPrint.getWidth() > pf.getImageableWidth() || toPrint.getHeight() > pf.getImageableHeight())
            {
                // Each side is cropped to the smaller of the image size and the floored imageable
                // size. For example, a 720-wide image on a 540.5-wide area becomes 540 wide.
                toPrint = JAICreator.createCropOp(toPrint, toPrint.getMinX(), toPrint.getMinY(), Math.min(toPrint.getWidth(), (int)Math.floor(pf.getImageableWidth())), Math.min(toPrint.getHeight(), (int)Math.floor(pf.getImageableHeight())), null);
            }

            // The image is converted to RGB before drawing.
            RenderedOp toPrintRGB = JAICreator.convertToRGB(toPrint, null);

            // getImageableX is in 1/72 inch. It is divided by 72 to get inches, converted to
            // millimetres, then converted back to 72-dpi pixels, giving about the starting value:
            // 36 units becomes 0.5 in, then 12.7 mm, then about 36 pixels.
            int tx = dpi72.mm2PixelsX(UnitConvert.inches2mm(pf.getImageableX()/72.0));
            int ty = dpi72.mm2PixelsY(UnitConvert.inches2mm(pf.getImageableY()/72.0));
            ((Graphics2D)g).drawRenderedImage(toPrintRGB, AffineTransform.getTranslateInstance(tx,ty));

            return Printable.PAGE_EXISTS;
        }


	}
}
