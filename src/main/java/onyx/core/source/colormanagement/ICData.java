/*
 * Holds the color-correction state of one image and turns it into per-pixel adjustments and slider
 * controls. A raw correction chain records the corrections as applied, and an optimized chain
 * derived from it is the one that colorAdjustPixel runs. Each pixel goes from its color space to
 * 0..255 RGB, through the optimized chain into a five-entry hsv array, and then back through a
 * ColorUtils converter chosen by the color-space type. createProxy builds ColorCorrector controls
 * that are registered with a shared VisualProxyManager, and the reset and refresh methods push
 * chain changes back to those controls through that manager.
 */
package onyx.core.source.colormanagement;

import java.awt.Image;
import java.awt.color.ColorSpace;
import java.awt.image.RGBImageFilter;

import javax.swing.JComponent;

import onyx.core.source.colormanagement.ColorCorrector.CorrectorType;
import onyx.core.source.colormanagement.messages.BrightnessSliderChangedMessage;
import onyx.core.source.colormanagement.messages.ColorSliderChangedMessage;
import onyx.core.source.colormanagement.messages.ContrastSliderChangedMessage;
import onyx.core.source.colormanagement.messages.HueSliderChangedMessage;
import onyx.core.source.colormanagement.messages.SaturationSliderChangedMessage;
import onyx.framework.color.IColorCorrection;
import onyx.framework.color.colorspace.ColorUtils;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;

/**
 * Resource strings for every corrector label are looked up through getString against ICData.class;
 * the class holds both chains, the source image and the proxy registry, and copy gives a new
 * instance with its own empty proxy registry.
 */
@LanguageResourceKey("core/sourcetool/colormanagment")
public final class ICData implements IColorCorrection, IVisualProxyProvider
{
    //---------------------------------------------------------------------------
    //  color corrector data
    //---------------------------------------------------------------------------

    // contains the application descriptions of all correctors applied to the image
    ColorCorrectionChain colorChain= new ColorCorrectionChain();
    // contains an optimized version of colorChain (generated through color chain optimization)
    ColorCorrectionChain optimizedColorChain= new ColorCorrectionChain();

    // ui control selectors
    public static final UIProperty     UI_CYAN            = new UIProperty("CYAN");
    /**
     * Each selector is matched in createProxy by reference with ==, so callers must pass these
     * exact static instances; a newly built UIProperty with the same text matches nothing and
     * yields null.
     */
    public static final UIProperty     UI_GREEN           = new UIProperty("GREEN");
    public static final UIProperty     UI_YELLOW          = new UIProperty("YELLOW");
    public static final UIProperty     UI_RED             = new UIProperty("RED");
    public static final UIProperty     UI_MAGENTA         = new UIProperty("MAGENTA");
    public static final UIProperty     UI_BLUE            = new UIProperty("BLUE");
    public static final UIProperty     UI_LIGHTER         = new UIProperty("LIGHTER");
    public static final UIProperty     UI_DARKER          = new UIProperty("DARKER");
    public static final UIProperty     UI_DESATURATE      = new UIProperty("DESATURATE");
    public static final UIProperty     UI_SATURATE        = new UIProperty("SATURATE");
    public static final UIProperty     UI_LESS_CONTRAST   = new UIProperty("LESS_CONTRAST");
    public static final UIProperty     UI_MORE_CONTRAST   = new UIProperty("MORE_CONTRAST");
    public static final UIProperty     UI_LESS_HUE        = new UIProperty("LESS_HUE");
    public static final UIProperty     UI_MORE_HUE        = new UIProperty("MORE_HUE");
    /**
     * ORIGINAL and CURRENT produce GENERIC_CORRECTOR controls, which refreshTypeCorrectors
     * refreshes whatever type it is asked for.
     */
    public static final UIProperty     UI_ORIGINAL        = new UIProperty("ORIGINAL");
    public static final UIProperty     UI_CURRENT         = new UIProperty("CURRENT");

    // proxy manager
    private transient VisualProxyManager  proxyManager= new VisualProxyManager();

    // original image
    public transient Image  originalImage = null;

    // constants
    public static final int IMAGE_WIDTH  = 120;
    public static final int IMAGE_HEIGHT = 110;



    //---------------------------------------------------------------------------
    //  constructor / initializers
    //---------------------------------------------------------------------------

    /**
     * Creates a new ICData object.
     */
    public ICData()
    {
        // Once construction ends, both chains are empty, so colorAdjustPixel returns pixels
        // unchanged and hasCorrection is false until corrections are added.
        super();

        // create the color chain
        this.colorChain          = new ColorCorrectionChain();
    }

    /**
     * Creates a new ICData object.
     *
     * @param originalImage source image
     */
    public ICData(Image originalImage)
    {
        // Chaining to the no-argument constructor first sets up the chains; only the image
        // reference is added on top.
        this();
        this.originalImage=originalImage;
    }

    /**
     * Resets all correctors to neutral
     */
    public void resetAllCorrectors()
    {
        // Both chains are emptied before proxies are updated, so every control redraws against a
        // chain with no corrections.
        colorChain.clear();
        optimizedColorChain.clear();
        proxyManager.updateProxies();
    }


    /**
     * Asks the proxy manager to update every registered proxy; neither chain is changed.
     */
    public void refreshAllCorrectors()
    {
        proxyManager.updateProxies();
    }

    /**
     * Refreshes all correctors of the given type as well as all generic correctors.
     */
    public void refreshTypeCorrectors(ColorCorrector.CorrectorType type)
    {
        // Only proxies that are ColorCorrector instances are checked; any other IVisualProxy
        // registered with the manager is skipped.
        for (IVisualProxy visualProxy : proxyManager.getProxies())
        {
            if (visualProxy instanceof ColorCorrector)
            {
                ColorCorrector  proxy = (ColorCorrector)visualProxy;
                ColorCorrector.CorrectorType  proxyType = proxy.getType();

                // A proxy is updated when its type equals the requested type or when it is a
                // generic corrector; for example, a BRIGHTNESS_CORRECTOR request updates the
                // LIGHTER, DARKER, ORIGINAL and CURRENT controls but not the hue controls.
                if ( (proxyType==type) || (proxyType==ColorCorrector.CorrectorType.GENERIC_CORRECTOR) )
                {
                    proxy.updateProxy(null);
                }
            }
        }
    }


    /**
     * Sets a new image for the restoration
     *
     * @param originalImage image to be set
     */
    public void setImage(Image originalImage)
    {
        // Only the field is replaced; no proxy update is triggered here, so calling
        // refreshAllCorrectors afterwards is what prompts the controls to update.
        this.originalImage = originalImage;
    }

    /**
     * Gets the localized string for <code>s</code> from the resource provider
     *
     * @param s key of the string to look up
     * @return the localized string
     */
    private static String getString(String s)
    {
        // The resource provider is fetched from its factory on every call, and the key is resolved
        // in the context of ICData.class.
        return ResourceProvider.Factory.getInstance().getString(ICData.class, s);
    }

    /**
     * Initializes the restoration (nothing to be initialized here)
     *
     * @param colorModel color model of the source image
     * @return <code>true</code> if successful, otherwise <code>false</code>
     */
    public boolean initColorAdjust(int colorModel)
    {
        // colorModel is not read and no state is set, so callers never receive false.
        return true;                    // available in all color models
    }

    /**
     * Applies the optimized color correction chain to one pixel.
     *
     * @param pixels pixel components to be processed, overwritten with the result
     * @param cspace color space of the pixel components
     * @return the processed pixel components
     */
    public int[] colorAdjustPixel(int pixels[],ColorSpace cspace)
    {
        // something do to ?
        if (optimizedColorChain.isEmpty())
            return(pixels);

        //-----------------------------------------------------------------------
        // main color adjustment
        //-----------------------------------------------------------------------

        // create source rgb
        float[] tmp= new float[pixels.length];
        // The optimized chain fills these five entries; the converters below read entry 0
        // truncated to long, entries 1 and 2 truncated to short, and entries 3 and 4 as floats.
        float[] hsv= new float[5];

        // convert source pixel to rgb
        for (int i = 0; i < tmp.length; i++)
        {
            // For a non-Onx space a channel value of 200 becomes 200 / 255 = 0.784, which toRGB
            // maps back to RGB, and the loop below scales it up again by 255.
            tmp[i] = cspace instanceof OnxColorSpace ? (float) pixels[i] : (float) pixels[i] / 255.f;
        }

        // toRGB expects components in that color space's own range, so the int channel values
        // are scaled to 0..1 above, except for the Onx color spaces, which take 0..255. The result
        // has one entry per RGB channel.
        float[]rgb= cspace.toRGB(tmp);

        // Only the first three entries are scaled, because ColorSpace.toRGB returns one value each
        // for red, green and blue, and the chain works on 0..255 values.
        for(int i=0;i<3;i++) rgb[i]*=255.f; // scale rgb to 0..255

        // perform rgb correction -> returns hsv
        optimizedColorChain.correct(rgb, hsv);
        // Seven entries cover the widest converter output, used by the cases that write pixels
        // 0..6; tmp is reused here as the converter's output buffer.
        tmp = new float[7];

        // convert back into the pixel's color space; subtractive spaces get inverted
        // values, types above 2000 are custom multi-channel color spaces
        switch(cspace.getType())
            {
             // Plain RGB writes three channels straight from the converter, and any further
             // entries in pixels stay as they came in; casts truncate, so 200.9 is stored as 200.
             case ColorSpace.TYPE_RGB :
                 ColorUtils.HSVtoRGB((long)hsv[0], (short)hsv[1], (short)hsv[2], hsv[3], hsv[4],tmp);
                 pixels[0]=(int)(tmp[0]);
                 pixels[1]=(int)(tmp[1]);
                 pixels[2]=(int)(tmp[2]);
                 break;

             // Subtractive results are stored as 255 minus the converter value; a converter output
             // of 55 for channel 0 becomes 200, and 54.6 becomes 200 after truncating 200.4.
             case ColorSpace.TYPE_CMYK:
                 ColorUtils.HSVtoRGBW((long)hsv[0], (short)hsv[1], (short)hsv[2], hsv[3], hsv[4],tmp);
                 pixels[0]=(int)(255-tmp[0]);
                 pixels[1]=(int)(255-tmp[1]);
                 pixels[2]=(int)(255-tmp[2]);
                 pixels[3]=(int)(255-tmp[3]);
                 break;

             // Same three-channel converter as TYPE_RGB, but each value is inverted before
             // storing.
             case ColorSpace.TYPE_CMY:
                 ColorUtils.HSVtoRGB((long)hsv[0], (short)hsv[1], (short)hsv[2], hsv[3], hsv[4],tmp);
                 pixels[0]=(int)(255-tmp[0]);
                 pixels[1]=(int)(255-tmp[1]);
                 pixels[2]=(int)(255-tmp[2]);
                 break;

             // Writes six inverted channels, so pixels must hold at least six entries or an
             // ArrayIndexOutOfBoundsException is thrown here.
             case 2001:
                 ColorUtils.HSVtoRGBWAM((long)hsv[0], (short)hsv[1], (short)hsv[2], hsv[3], hsv[4],tmp);
                 pixels[0]=(int)(255-tmp[0]);
                 pixels[1]=(int)(255-tmp[1]);
                 pixels[2]=(int)(255-tmp[2]);
                 pixels[3]=(int)(255-tmp[3]);
                 pixels[4]=(int)(255-tmp[4]);
                 pixels[5]=(int)(255-tmp[5]);
                 break;

             case 2002:
                 ColorUtils.HSVtoRGBWMY((long)hsv[0], (short)hsv[1], (short)hsv[2], hsv[3], hsv[4],tmp);
                 pixels[0]=(int)(255-tmp[0]);
                 pixels[1]=(int)(255-tmp[1]);
                 pixels[2]=(int)(255-tmp[2]);
                 pixels[3]=(int)(255-tmp[3]);
                 pixels[4]=(int)(255-tmp[4]);
                 pixels[5]=(int)(255-tmp[5]);
                 break;

             case 2003:
                 ColorUtils.HSVtoRGBWAY((long)hsv[0], (short)hsv[1], (short)hsv[2], hsv[3], hsv[4],tmp);
                 pixels[0]=(int)(255-tmp[0]);
                 pixels[1]=(int)(255-tmp[1]);
                 pixels[2]=(int)(255-tmp[2]);
                 pixels[3]=(int)(255-tmp[3]);
                 pixels[4]=(int)(255-tmp[4]);
                 pixels[5]=(int)(255-tmp[5]);
                 break;

             // Case 2028 and case 2029 use the same converter; 2028 stores inverted values and
             // 2029 stores them directly.
             case 2028:
                 ColorUtils.HSVtoRGBWAC((long)hsv[0], (short)hsv[1], (short)hsv[2], hsv[3], hsv[4],tmp);
                 pixels[0]=(int)(255-tmp[0]);
                 pixels[1]=(int)(255-tmp[1]);
                 pixels[2]=(int)(255-tmp[2]);
                 pixels[3]=(int)(255-tmp[3]);
                 pixels[4]=(int)(255-tmp[4]);
                 pixels[5]=(int)(255-tmp[5]);
                 break;

             case 2004:
                 ColorUtils.HSVtoRGBWCY((long)hsv[0], (short)hsv[1], (short)hsv[2], hsv[3], hsv[4],tmp);
                 pixels[0]=(int)(255-tmp[0]);
                 pixels[1]=(int)(255-tmp[1]);
                 pixels[2]=(int)(255-tmp[2]);
                 pixels[3]=(int)(255-tmp[3]);
                 pixels[4]=(int)(255-tmp[4]);
                 pixels[5]=(int)(255-tmp[5]);
                 break;

             // Seven channels are written, using every entry of tmp; cases 2006 and 2026 also
             // write seven inverted channels.
             case 2005:
                 ColorUtils.HSVtoRGBWCMY((long)hsv[0], (short)hsv[1], (short)hsv[2], hsv[3], hsv[4],tmp);
                 pixels[0]=(int)(255-tmp[0]);
                 pixels[1]=(int)(255-tmp[1]);
                 pixels[2]=(int)(255-tmp[2]);
                 pixels[3]=(int)(255-tmp[3]);
                 pixels[4]=(int)(255-tmp[4]);
                 pixels[5]=(int)(255-tmp[5]);
                 pixels[6]=(int)(255-tmp[6]);
                 break;

             case 2006:
                 ColorUtils.HSVtoRGBWAMY((long)hsv[0], (short)hsv[1], (short)hsv[2], hsv[3], hsv[4],tmp);
                 pixels[0]=(int)(255-tmp[0]);
                 pixels[1]=(int)(255-tmp[1]);
                 pixels[2]=(int)(255-tmp[2]);
                 pixels[3]=(int)(255-tmp[3]);
                 pixels[4]=(int)(255-tmp[4]);
                 pixels[5]=(int)(255-tmp[5]);
                 pixels[6]=(int)(255-tmp[6]);
                 break;

             // From 2007 through 2013 the converters match earlier cases but values are stored
             // without inversion: 2007 pairs with CMYK, 2008 with 2002, 2009 with 2003, 2010 with
             // 2006, 2011 with 2001, 2012 with 2004 and 2013 with 2005.
             case 2007:
                 ColorUtils.HSVtoRGBW((long)hsv[0], (short)hsv[1], (short)hsv[2], hsv[3], hsv[4],tmp);
                 pixels[0]=(int)tmp[0];
                 pixels[1]=(int)tmp[1];
                 pixels[2]=(int)tmp[2];
                 pixels[3]=(int)tmp[3];
                 break;

             case 2008:
                 ColorUtils.HSVtoRGBWMY((long)hsv[0], (short)hsv[1], (short)hsv[2], hsv[3], hsv[4],tmp);
                 pixels[0]=(int)tmp[0];
                 pixels[1]=(int)tmp[1];
                 pixels[2]=(int)tmp[2];
                 pixels[3]=(int)tmp[3];
                 pixels[4]=(int)tmp[4];
                 pixels[5]=(int)tmp[5];
                 break;

             case 2009:
                 ColorUtils.HSVtoRGBWAY((long)hsv[0], (short)hsv[1], (short)hsv[2], hsv[3], hsv[4],tmp);
                 pixels[0]=(int)tmp[0];
                 pixels[1]=(int)tmp[1];
                 pixels[2]=(int)tmp[2];
                 pixels[3]=(int)tmp[3];
                 pixels[4]=(int)tmp[4];
                 pixels[5]=(int)tmp[5];
                 break;

             case 2010:
                 ColorUtils.HSVtoRGBWAMY((long)hsv[0], (short)hsv[1], (short)hsv[2], hsv[3], hsv[4],tmp);
                 pixels[0]=(int)tmp[0];
                 pixels[1]=(int)tmp[1];
                 pixels[2]=(int)tmp[2];
                 pixels[3]=(int)tmp[3];
                 pixels[4]=(int)tmp[4];
                 pixels[5]=(int)tmp[5];
                 pixels[6]=(int)tmp[6];
                 break;

             case 2011:
                 ColorUtils.HSVtoRGBWAM((long)hsv[0], (short)hsv[1], (short)hsv[2], hsv[3], hsv[4],tmp);
                 pixels[0]=(int)tmp[0];
                 pixels[1]=(int)tmp[1];
                 pixels[2]=(int)tmp[2];
                 pixels[3]=(int)tmp[3];
                 pixels[4]=(int)tmp[4];
                 pixels[5]=(int)tmp[5];
                 break;

             case 2012:
                 ColorUtils.HSVtoRGBWCY((long)hsv[0], (short)hsv[1], (short)hsv[2], hsv[3], hsv[4],tmp);
                 pixels[0]=(int)tmp[0];
                 pixels[1]=(int)tmp[1];
                 pixels[2]=(int)tmp[2];
                 pixels[3]=(int)tmp[3];
                 pixels[4]=(int)tmp[4];
                 pixels[5]=(int)tmp[5];
                 break;

             case 2013:
                 ColorUtils.HSVtoRGBWCMY((long)hsv[0], (short)hsv[1], (short)hsv[2], hsv[3], hsv[4],tmp);
                 pixels[0]=(int)tmp[0];
                 pixels[1]=(int)tmp[1];
                 pixels[2]=(int)tmp[2];
                 pixels[3]=(int)tmp[3];
                 pixels[4]=(int)tmp[4];
                 pixels[5]=(int)tmp[5];
                 pixels[6]=(int)tmp[6];
                 break;

             // Cases 2015 and 2016 share HSVtoRGBWC for five channels, inverted for 2015 and
             // direct for 2016; 2017 and 2018 follow the same pattern with HSVtoRGBWA.
             case 2015:
                 ColorUtils.HSVtoRGBWC((long)hsv[0], (short)hsv[1], (short)hsv[2], hsv[3], hsv[4],tmp);
                 pixels[0]=(int)(255-tmp[0]);
                 pixels[1]=(int)(255-tmp[1]);
                 pixels[2]=(int)(255-tmp[2]);
                 pixels[3]=(int)(255-tmp[3]);
                 pixels[4]=(int)(255-tmp[4]);
                 break;

             case 2016:
                 ColorUtils.HSVtoRGBWC((long)hsv[0], (short)hsv[1], (short)hsv[2], hsv[3], hsv[4],tmp);
                 pixels[0]=(int)tmp[0];
                 pixels[1]=(int)tmp[1];
                 pixels[2]=(int)tmp[2];
                 pixels[3]=(int)tmp[3];
                 pixels[4]=(int)tmp[4];
                 break;

             case 2017:
                 ColorUtils.HSVtoRGBWA((long)hsv[0], (short)hsv[1], (short)hsv[2], hsv[3], hsv[4],tmp);
                 pixels[0]=(int)(255-tmp[0]);
                 pixels[1]=(int)(255-tmp[1]);
                 pixels[2]=(int)(255-tmp[2]);
                 pixels[3]=(int)(255-tmp[3]);
                 pixels[4]=(int)(255-tmp[4]);
                 break;

             case 2018:
                 ColorUtils.HSVtoRGBWA((long)hsv[0], (short)hsv[1], (short)hsv[2], hsv[3], hsv[4],tmp);
                 pixels[0]=(int)tmp[0];
                 pixels[1]=(int)tmp[1];
                 pixels[2]=(int)tmp[2];
                 pixels[3]=(int)tmp[3];
                 pixels[4]=(int)tmp[4];
                 break;

             // Cases 2020, 2022, 2024 and 2026 appear only in inverted form; each stores 255 minus
             // every converter output it writes.
             case 2020:
                 ColorUtils.HSVtoRGBWCM((long)hsv[0], (short)hsv[1], (short)hsv[2], hsv[3], hsv[4],tmp);
                 pixels[0]=(int)(255-tmp[0]);
                 pixels[1]=(int)(255-tmp[1]);
                 pixels[2]=(int)(255-tmp[2]);
                 pixels[3]=(int)(255-tmp[3]);
                 pixels[4]=(int)(255-tmp[4]);
                 pixels[5]=(int)(255-tmp[5]);
                 break;

             case 2022:
                 ColorUtils.HSVtoRGBWY((long)hsv[0], (short)hsv[1], (short)hsv[2], hsv[3], hsv[4],tmp);
                 pixels[0]=(int)(255-tmp[0]);
                 pixels[1]=(int)(255-tmp[1]);
                 pixels[2]=(int)(255-tmp[2]);
                 pixels[3]=(int)(255-tmp[3]);
                 pixels[4]=(int)(255-tmp[4]);
                 break;

             case 2024:
                 ColorUtils.HSVtoRGBWM((long)hsv[0], (short)hsv[1], (short)hsv[2], hsv[3], hsv[4],tmp);
                 pixels[0]=(int)(255-tmp[0]);
                 pixels[1]=(int)(255-tmp[1]);
                 pixels[2]=(int)(255-tmp[2]);
                 pixels[3]=(int)(255-tmp[3]);
                 pixels[4]=(int)(255-tmp[4]);
                 break;

             case 2026:
                 ColorUtils.HSVtoRGBWACY((long)hsv[0], (short)hsv[1], (short)hsv[2], hsv[3], hsv[4],tmp);
                 pixels[0]=(int)(255-tmp[0]);
                 pixels[1]=(int)(255-tmp[1]);
                 pixels[2]=(int)(255-tmp[2]);
                 pixels[3]=(int)(255-tmp[3]);
                 pixels[4]=(int)(255-tmp[4]);
                 pixels[5]=(int)(255-tmp[5]);
                 pixels[6]=(int)(255-tmp[6]);
                 break;

             case 2029:
                 ColorUtils.HSVtoRGBWAC((long)hsv[0], (short)hsv[1], (short)hsv[2], hsv[3], hsv[4],tmp);
                 pixels[0]=(int)tmp[0];
                 pixels[1]=(int)tmp[1];
                 pixels[2]=(int)tmp[2];
                 pixels[3]=(int)tmp[3];
                 pixels[4]=(int)tmp[4];
                 pixels[5]=(int)tmp[5];
                 break;

             // Any type not listed, for instance TYPE_GRAY or 2014, leaves pixels with their
             // incoming values even though the chain has run.
             default :
                 break;


            }



        // return
        return(pixels);
    }

    //---------------------------------------------------------------------------
    //  corrector controller interface
    //---------------------------------------------------------------------------

    /**
     * Creates the UI component for the given property.
     *
     * @param property selector of the control to create
     * @param type     ui type
     * @return the created component or null if the property is unknown
     */
    @Override
    public JComponent createProxy(UIProperty property, UIType type)
    {
        // Stays null when property matches none of the selectors, which is what the caller then
        // receives.
        JComponent proxy = null;

     // The integer passed with each corrector runs 0..5 for the six color sliders, 6 and 7 for
     // brightness, 8 and 9 for contrast, 10 and 11 for saturation, 12 and 13 for hue, and 14 and
     // 15 for the two generic views; only ORIGINAL supplies an image filter, an OriginalFilter,
     // while all others pass null.
     if(property==this.UI_CYAN)
            proxy= proxyManager.addProxy(new ColorCorrector(CorrectorType.COLOR_CORRECTOR,3,  originalImage, this,getString("more_cyan"),     ColorSliderChangedMessage.MESSAGE_SLIDER_CHANGED,null));
        else if(property==this.UI_GREEN)
            proxy= proxyManager.addProxy(new ColorCorrector(CorrectorType.COLOR_CORRECTOR,2,  originalImage, this,getString("more_green"),    ColorSliderChangedMessage.MESSAGE_SLIDER_CHANGED,null));
        else if(property==this.UI_YELLOW)
            proxy= proxyManager.addProxy(new ColorCorrector(CorrectorType.COLOR_CORRECTOR,1,  originalImage, this,getString("more_yellow"),   ColorSliderChangedMessage.MESSAGE_SLIDER_CHANGED,null));
        else if(property==this.UI_RED)
            proxy= proxyManager.addProxy(new ColorCorrector(CorrectorType.COLOR_CORRECTOR,0,  originalImage, this,getString("more_red"),      ColorSliderChangedMessage.MESSAGE_SLIDER_CHANGED,null));
        else if(property==this.UI_MAGENTA)
            proxy= proxyManager.addProxy(new ColorCorrector(CorrectorType.COLOR_CORRECTOR,5,  originalImage, this,getString("more_magenta"),  ColorSliderChangedMessage.MESSAGE_SLIDER_CHANGED,null));
        else if(property==this.UI_BLUE)
            proxy= proxyManager.addProxy(new ColorCorrector(CorrectorType.COLOR_CORRECTOR,4,  originalImage, this,getString("more_blue"),     ColorSliderChangedMessage.MESSAGE_SLIDER_CHANGED,null));
        else if(property==this.UI_LIGHTER)
            proxy= proxyManager.addProxy(new ColorCorrector(CorrectorType.BRIGHTNESS_CORRECTOR,7,  originalImage, this,getString("lighten"),BrightnessSliderChangedMessage.MESSAGE_SLIDER_CHANGED,null));
        else if(property==this.UI_DARKER)
            proxy= proxyManager.addProxy(new ColorCorrector(CorrectorType.BRIGHTNESS_CORRECTOR,6, originalImage, this,getString("darken"),BrightnessSliderChangedMessage.MESSAGE_SLIDER_CHANGED,null));
        else if(property==this.UI_DESATURATE)
            proxy= proxyManager.addProxy(new ColorCorrector(CorrectorType.SATURATION_CORRECTOR,10, originalImage, this,getString("desaturate"),SaturationSliderChangedMessage.MESSAGE_SLIDER_CHANGED,null));
        else if(property==this.UI_SATURATE)
            proxy= proxyManager.addProxy(new ColorCorrector(CorrectorType.SATURATION_CORRECTOR,11,    originalImage, this,getString("saturate"),  SaturationSliderChangedMessage.MESSAGE_SLIDER_CHANGED,null));
        else if(property==this.UI_LESS_CONTRAST)
            proxy= proxyManager.addProxy(new ColorCorrector(CorrectorType.CONTRAST_CORRECTOR,8,     originalImage, this,getString("less_con"),  ContrastSliderChangedMessage.MESSAGE_SLIDER_CHANGED,null));
        else if(property==this.UI_MORE_CONTRAST)
            proxy= proxyManager.addProxy(new ColorCorrector(CorrectorType.CONTRAST_CORRECTOR,9,     originalImage, this,getString("more_con"),  ContrastSliderChangedMessage.MESSAGE_SLIDER_CHANGED,null));
        else if(property==this.UI_LESS_HUE)
           proxy= proxyManager.addProxy(new ColorCorrector(CorrectorType.HUE_CORRECTOR,13,     originalImage, this,getString("less_hue"),  HueSliderChangedMessage.MESSAGE_SLIDER_CHANGED,null));
        else if(property==this.UI_MORE_HUE)
            proxy= proxyManager.addProxy(new ColorCorrector(CorrectorType.HUE_CORRECTOR,12,     originalImage, this,getString("more_hue"),  HueSliderChangedMessage.MESSAGE_SLIDER_CHANGED,null));
        else if(property==this.UI_ORIGINAL)
            proxy= proxyManager.addProxy(new ColorCorrector(CorrectorType.GENERIC_CORRECTOR,14, originalImage, this,getString("original"),ColorSliderChangedMessage.MESSAGE_SLIDER_CHANGED,new OriginalFilter()));
        else if(property==this.UI_CURRENT)
            proxy= proxyManager.addProxy(new ColorCorrector(CorrectorType.GENERIC_CORRECTOR,15, originalImage, this,getString("current"), ColorSliderChangedMessage.MESSAGE_SLIDER_CHANGED,null));

        // The value returned is whatever addProxy returned for the new corrector, so the caller
        // gets the component the manager registered.
        return(proxy);
    }

    public IVisualProxy[] getProxies()
    {
        // Delegates to the manager; this is the same collection that refreshTypeCorrectors walks.
        return(proxyManager.getProxies());
    }

    /**
     * Clears all visual proxies.
     */
    public void clearProxies()
    {
        // Only the proxy registry is emptied; both correction chains and the image are kept, so
        // colorAdjustPixel behaves as before.
        proxyManager.clearProxies();
    }

    /**
     * Returns if a color correction step has been performed
     *
     * @return true if a color correction step has been performed else false
     */
    public boolean hasCorrection()
    {
        // Checks the optimized chain, the same test colorAdjustPixel uses for its early return, so
        // a false result means pixels pass through unchanged.
        return(!this.optimizedColorChain.isEmpty());
    }

    /**
     * Returns a copy of this color correction data.
     *
     * @return the copy
     */
    public ICData copy()
    {
        // The copy shares the same Image reference and gets a fresh VisualProxyManager from the
        // field initializer, so none of this instance's controls are carried over.
        ICData cdata = new ICData(this.originalImage);

        // The raw chain is copied exactly, so later edits to either instance's colorChain do not
        // reach the other through this field.
        cdata.colorChain          = colorChain.getExactCopy();
        // The copy's optimized chain is rebuilt from the raw chain through getOptimizedCopy rather
        // than taken from this instance's optimizedColorChain.
        cdata.optimizedColorChain = colorChain.getOptimizedCopy();

        return (cdata);
    }

    // identity filter that leaves every pixel unchanged
    static class OriginalFilter extends RGBImageFilter
    {
        public OriginalFilter()
        {
            // Setting this flag lets RGBImageFilter filter the color map of an indexed image once
            // instead of each pixel; since filterRGB never looks at x or y, the result is the same
            // either way.
            canFilterIndexColorModel = true;
        }

        @Override
        public int filterRGB(int x, int y, int rgb)
        {
            return rgb;
        }
    }
}
