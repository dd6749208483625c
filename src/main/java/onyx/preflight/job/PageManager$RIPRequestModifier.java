/*
 * Adds the manager's printer, media and mode names to RIP service requests and sets the request's
 * mode. It also derives the RIP resolution by scaling the print resolution according to the
 * application's performance property. Requests of other types, and all requests while
 * printerSettings is null, are left unchanged.
 */
package onyx.preflight.job;

import onyx.core.process.RipPerformance;
import onyx.core.requests.IServiceRequestModifier;
import onyx.core.requests.RipServiceRequest;
import onyx.framework.persistence.DataTree;
import onyx.framework.serviceprovider.ServiceRequest;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Resolution;
import onyx.printer.IMediaGroup;

public class PageManager$RIPRequestModifier implements IServiceRequestModifier {
    final PageManager manager ;


    public PageManager$RIPRequestModifier(PageManager manager) {
        this.manager = manager;
    }

    public void modifyServiceRequest(ServiceRequest request) {
        if ((request instanceof RipServiceRequest) && (this.manager.printerSettings != null)) {
            DataTree tree = request.getTree();
            tree.addNode("printer", this.manager.printerSettings.getPrinterName());
            // Media in the default group is named plainly; media in any other group gets its group
            // name in brackets, for example media "Gloss" in group "Rolls" gives "Gloss [Rolls]".
            if (this.manager.printerSettings.getMediaGroupName().equalsIgnoreCase(IMediaGroup.DEFAULT_GROUP_DISPLAYNAME))
                tree.addNode("media", this.manager.printerSettings.getMediaName());
            else {
                tree.addNode("media", this.manager.printerSettings.getMediaName() + " ["
                        + this.manager.printerSettings.getMediaGroupName() + ']');
            }
            tree.addNode("mode", this.manager.printerSettings.getModeName());
            ((RipServiceRequest) request).setMode(this.manager.printerSettings.getMode());
        }
    }

    /**
     * Unlike modifyServiceRequest, this method and getRipResolution expect printerSettings to be
     * set.
     */
    public Resolution getPrintResolution() {
        return this.manager.printerSettings.getPrintResolution();
    }

    @Override
    public Resolution getRipResolution() {
        // X and Y are adjusted separately, so an asymmetric print resolution stays asymmetric
        // after scaling.
        return new Resolution(getAdjustedResolution(this.manager.printerSettings.getPrintResolution().getResX()),
                getAdjustedResolution(this.manager.printerSettings.getPrintResolution().getResY()));
    }

    /**
     * Takes into account performance setting when rip resolution is called
     *
     * @param inputResolution the requested resolution
     * @return the output resolution
     */
    public double getAdjustedResolution(double inputResolution) {
        // The property is read again on every call, with "2" as the default; text that is not an
        // integer makes parseInt throw NumberFormatException.
        RipPerformance setting = RipPerformance.find(Integer.parseInt(OnyxApp.getProperty("performance", "2")));
        // Up to 600 the input is scaled; above 600 a fixed value replaces it. For example, under
        // low 300 gives 240 while 720 and 1440 both give 480; under mid, 600 gives 420 but 601
        // gives 400.
        switch (setting) {
            case lowest:
                if (inputResolution > 600)
                    return 540;
                else
                    return inputResolution * .9;
            case low:
                if (inputResolution > 600)
                    return 480;
                else
                    return inputResolution * .8;
            case mid:
                if (inputResolution > 600)
                    return 400;
                else
                    return inputResolution * .7;
            case high:
                if (inputResolution > 600)
                    return 300;
                else
                    return inputResolution * .5;
            case highest:
                if (inputResolution > 600)
                    return 150;
                else
                    return inputResolution * .25;
            // Any other setting leaves the resolution unchanged.
            default:
                return inputResolution;
        }
    }
}
