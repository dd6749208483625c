/*
 * Holds a print mode with the media, media group and printer reached from it, a preview resolution
 * and three color-correction flags, and writes them into a service request's data tree. The
 * constructor walks mode, media, media group, printer in that order. getRipResolution lowers the
 * mode's resolution on each axis by the application's "performance" setting.
 */
package onyx.mediamanager.process;

import onyx.core.process.RipPerformance;
import onyx.core.requests.RipServiceRequest;
import onyx.framework.persistence.DataTree;
import onyx.framework.serviceprovider.ServiceRequest;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Resolution;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;

/**
 * Container for options an image needs to be properly processed for printing
 */
public class PrintOptions
{
    IMode mode;
    IMedia media;
    IMediaGroup mediaGroup;
    IPrinter printer;
    Resolution previewRes;
    boolean enableLinearization;
    boolean enableInkLimit;
    boolean enableGreyBalance;

    /**
     * The preview resolution starts at the screen resolution, and linearization, ink limit and
     * grey balance all start enabled.
     */
    public PrintOptions(IMode mode)
    {
        this.mode = mode;
        this.media = mode.getMedia();
        this.mediaGroup = media.getMediaGroup();
        this.printer = mediaGroup.getPrinter();
        this.previewRes = Resolution.getScreenResolution();
        enableLinearization = true;
        enableInkLimit = true;
        enableGreyBalance = true;
    }
    
    public Resolution getResolution()
    {
        return mode.getResolution();
    }
    
    /**
     * Each axis is adjusted on its own, so X and Y can fall on different sides of the 600 limit.
     */
    public Resolution getRipResolution()
    {
        Resolution modRes = mode.getResolution();
        return new Resolution(getAdjustedResolution(modRes.getResX()), getAdjustedResolution(modRes.getResY()));
    }
    
    public Resolution getPreviewResolution()
    {
        return previewRes;
    }
    
    public void setPreviewResolution(Resolution previewResolution)
    {
        previewRes = previewResolution;
    }

    public IPrinter getPrinter()
    {
        return printer;
    }

    public IMediaGroup getMediaGroup()
    {
        return mediaGroup;
    }

    public IMedia getMedia()
    {
        return media;
    }

    public IMode getMode()
    {
        return mode;
    }
    
    public void setLinearization(boolean enable)
    {
        enableLinearization = enable;
    }
    
    public boolean linearizationEnabled()
    {
        return enableLinearization;
    }
    
    public void setInkLimit(boolean enable)
    {
        enableInkLimit = enable;
    }
    
    public boolean inkLimitEnabled()
    {
        return enableInkLimit;
    }
    
    /**
     * Sets whether grey balance is applied.
     */
    public void setGreyBalance(boolean enable)
    {
        enableGreyBalance = enable;
    }
    
    /**
     * Gets whether grey balance is applied.
     */
    public boolean greyBalanceEnabled()
    {
        return enableGreyBalance;
    }

    /**
     * Turns off grey balance and ink limit as well as linearization.
     */
    public void disableAllLinearization()
    {
        enableGreyBalance = false;
        enableInkLimit = false;
        enableLinearization = false;
    }

	/**
	 * Flags are written inverted, as *_disable strings: with the defaults all three are "false".
	 * Only a RipServiceRequest also gets the mode set on it directly.
	 */
	public void modifyServiceRequest(ServiceRequest request)
	{
        DataTree tree = request.getTree();
        tree.addNode("printer", getPrinter().getName());
        tree.addNode("media", getMedia().getNameWithMediaGroup());
        tree.addNode("mode", getMode().getName());

    
        tree.addNode("linearization_disable", Boolean.toString(!enableLinearization));
        tree.addNode("ink_limit_disable", Boolean.toString(!enableInkLimit));
        tree.addNode("grey_balance_disable", Boolean.toString(!enableGreyBalance));

        if (request instanceof RipServiceRequest)
        {
            RipServiceRequest ripRequest = (RipServiceRequest) request;
            ripRequest.setMode(getMode());
        }
	}

    /**
     * Reads the "performance" property, default "2", on every call; Integer.parseInt throws
     * NumberFormatException if it is not an integer. Above 600 each level gives a fixed value, at
     * or below it a fraction of the input. Example for mid: 720 gives 400, 360 gives 252.
     */
    private double getAdjustedResolution(double modRes)
    {
        Integer selection = null;
        int chosen = Integer.parseInt(OnyxApp.getProperty("performance", "2"));
        selection = chosen;
        RipPerformance val = RipPerformance.find(chosen);
        
        switch (val)
        {
            case lowest:
                if (modRes > 600.0)
                    return 540.0;
                else
                    return modRes * .9;
            case low:
                if (modRes > 600.0)
                   return 480.0;
                else
                   return modRes * .8;
            case mid:
                if (modRes > 600.0)
                    return 400.0;
                else
                    return modRes * .7;
            case high:
                if (modRes > 600.0)
                    return 300.0;
                else
                    return modRes * .5;
            case highest:
                if (modRes > 600.0)
                    return 150.0;
                else
                    return modRes * .25;
            default: return modRes;
        }
    }
}
