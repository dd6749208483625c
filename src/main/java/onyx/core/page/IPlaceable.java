package onyx.core.page;

import java.awt.Dimension;

import onyx.core.cutfile.CutFile;
import onyx.framework.activeobject.IResponse;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.utils.Resolution;

/**
 * Something placed on a page that prints itself scan line by scan line (a mark), with its cut data
 * and an on-screen proxy.
 */
public interface IPlaceable extends IVisualProxyProvider
{
   /** The size in the layout's mm units. */
   public Dimension getSize();

   /** The cut paths and registration marks of the placeable. */
   public CutFile getCutData();

   /** One scan line of the print image; reuseData may be filled and returned. */
   public byte[] getScanLine(int scanLine, Resolution res, byte[] reuseData);

   /**
    * Sets up scan line output for the resolution before getScanLine is called with it.
    */
   public void initScanlines(int scan, Resolution res);

   public void setZoom(double zoomLevel);

   public double getZoom();

   /** Makes the print image ready (e.g. rips it); the response is called when it is. */
   public void prepareToPrint(IResponse response);

   /** Frees what the print needed. */
   public void finishPrint();
}
