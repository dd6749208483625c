/*
 * Serves a print request by showing the printable's image in an on-screen window. Once the
 * printable's preparation response arrives, the image is displayed at 500x500 and the request's
 * response is fired.
 */
package onyx.core.printer;

import java.awt.Dimension;

import onyx.core.requests.PrintServiceRequest;
import onyx.framework.activeobject.IResponse;
import onyx.framework.utils.ImageUtil;

public class ScreenPrinter implements IPrintService
{
    @Override
    public void doService(final PrintServiceRequest request)
    {
        request.printable.prepareToSendScanlines(null, new IResponse()
        {
            @Override
            public void respond()
            {
                ImageUtil.displayImage(request.printable.getPrintImage(), "ScreenPrinter", new Dimension(500, 500));
                // May be null, so it is checked before the request's completion is signalled.
                IResponse finalResponse = request.getResponse();

                if(finalResponse != null)
                {
                    finalResponse.respond();
                }
            }
        });
    }

    @Override
    public void cancelService()
    {
        //nothing needed
    }
}
