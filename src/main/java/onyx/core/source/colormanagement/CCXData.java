package onyx.core.source.colormanagement;

import java.io.File;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

@LanguageResourceKey("core/sourcetool/colormanagment")
public class CCXData {
   
    private String description;
    
    /**
     * Index mapping for getProfile and setProfile: CMYK image 0, CMYK vector 1, RGB image 2, RGB
     * vector 3, custom image 4.
     */
    private ICCProfile cmykImage;
    private ICCProfile cmykVector;
    private ICCProfile rgbImage;
    private ICCProfile rgbVector;
    private ICCProfile customImage;
    
    private boolean usesEmbeddedProfile;
    
    /**
     * After construction these are never null, but setIntent can store null afterwards.
     */
    private String cmykImageIntent;
    private String cmykVectorIntent;
    private String rgbImageIntent;
    private String rgbVectorIntent;
    private String customImageIntent;
    
    /**
     * These are indexed like the profiles, 0 to 4, through getBPC and setBPC.
     */
    private boolean cmykImageBPC;
    private boolean cmykVectorBPC;
    private boolean rgbImageBPC;
    private boolean rgbVectorBPC;
    private boolean customImageBPC;
    
    private boolean usesEmbeddedRenderIntents;
    
    /**
     * The profile, intent and BPC index families all reuse the values 0 to 4. An index from one
     * family is therefore accepted by the getters and setters of another family and selects the
     * matching slot, e.g. CMYK_IMAGE_BPC (0) passed to getProfile returns cmykImage. Values within
     * a family must stay distinct, or the switch statements below will not compile.
     */
    public static final int CMYK_IMAGE_PROFILE = 0;
    public static final int CMYK_VECTOR_PROFILE = 1;
    public static final int RGB_IMAGE_PROFILE = 2;
    public static final int RGB_VECTOR_PROFILE = 3;
    public static final int CUSTOM_IMAGE_PROFILE = 4;
    
    /**
     * These values match the profile indices one for one, so the same slot number selects the
     * profile, intent and BPC of one object type.
     */
    public static final int CMYK_IMAGE_INTENT = 0;
    public static final int CMYK_VECTOR_INTENT = 1;
    public static final int RGB_IMAGE_INTENT = 2;
    public static final int RGB_VECTOR_INTENT = 3;
    public static final int CUSTOM_IMAGE_INTENT = 4;
    
    /**
     * These values match the profile and intent indices, 0 to 4.
     */
    public static final int CMYK_IMAGE_BPC = 0;
    public static final int CMYK_VECTOR_BPC = 1;
    public static final int RGB_IMAGE_BPC = 2;
    public static final int RGB_VECTOR_BPC = 3;
    public static final int CUSTOM_IMAGE_BPC = 4;
    
    // Standard rendering intents
    public static final String PERCEPTUAL_INTENT = getString("perceptual_intent");
    /**
     * The intent constants are resource lookups, so each value is the text returned for its key,
     * not a fixed code. equals compares these strings, so two instances built with the same
     * constant compare equal. An intent stored as text from a different lookup compares equal only
     * if the text matches.
     */
    public static final String RELATIVE_COLORIMETRIC_INTENT = getString("relative_colorimetric_intent");
    public static final String ABSOLUTE_COLORIMETRIC_INTENT = getString("absolute_colorimetric_intent");
    public static final String SATURATION_INTENT = getString("saturation_intent");

    // Additional rendering intent
    public static final String POSTERCOLOR_INTENT = getString("postercolor_intent");
    
    // Default CCX settings
    public static final CCXData default_3MMatchPrintCMYK, default_16BitRGBWebStandard, 
                                default_AllICCsOn, default_LighterImages, default_TiffWithEmbeddedICC, 
                                default_JapanColor, default_AllICCsOff, 
                                default_EuropeanPerceptual, default_EuropeanColorimetric, 
                                default_RecommendedG7Profiles, default_SaturationBoost,
                                default_SaturationExtreme, default_PremiumCoated;

    static{
        // This static block must stay below the intent constants, because Java runs static
        // initializers in textual order. If the block were moved above them, every preset would
        // receive null intents, and the constructor would replace those nulls with its own
        // defaults.
        PureHues cmykPureHues = new PureHues();
        // All presets share this one PureHues object, both directly and through rgbPureHues. The
        // white flag set here is seen by every preset profile that is handed this instance.
        cmykPureHues.white = true;

        // CMYK and RGB profiles share the same pure hues instance
        PureHues rgbPureHues = cmykPureHues;
        
        // 3M Match Print CMYK
        default_3MMatchPrintCMYK = new CCXData(getString("default_profile_1"),
                        new ICCProfile("cmyk" + File.separator + "3M Match Print.icm", true, cmykPureHues),
                        new ICCProfile("cmyk" + File.separator + "3M Match Print.icm", true, cmykPureHues), 
                        new ICCProfile("rgb" + File.separator + "aRGB(Gamma18).icm", true, rgbPureHues),
                        ICCProfile.NoProfile, 
                        ICCProfile.NoProfile,
                        true, 
                        PERCEPTUAL_INTENT,
                        SATURATION_INTENT,
                        PERCEPTUAL_INTENT,
                        SATURATION_INTENT,
                        PERCEPTUAL_INTENT,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false);
           
        // 16-bit RGB Web Standard - sRGB for RGB, no CMYK profiles
        default_16BitRGBWebStandard = new CCXData(getString("default_profile_2"),
                        ICCProfile.NoProfile,
                        ICCProfile.NoProfile,
                        new ICCProfile("rgb" + File.separator + "sRGB.icc", true, rgbPureHues),
                        new ICCProfile("rgb" + File.separator + "sRGB.icc", true, rgbPureHues),
                        ICCProfile.NoProfile,
                        true,
                        PERCEPTUAL_INTENT,
                        SATURATION_INTENT,
                        PERCEPTUAL_INTENT,
                        SATURATION_INTENT,
                        PERCEPTUAL_INTENT,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false);
           
           
        // all ICCs ON
        default_AllICCsOn = new CCXData(getString("default_profile_3"),
                            new ICCProfile("cmyk" + File.separator + "US Web Coated (SWOP) v2.icc", true, cmykPureHues),
                             new ICCProfile("cmyk" + File.separator + "US Web Coated (SWOP) v2.icc", true, cmykPureHues),
                             new ICCProfile("rgb" + File.separator + "sRGB_IEC61966_21.icm", true, rgbPureHues),
                             new ICCProfile("rgb" + File.separator + "sRGB_IEC61966_21.icm", true, rgbPureHues),
                             ICCProfile.NoProfile,
                             true,
                             PERCEPTUAL_INTENT,
                             PERCEPTUAL_INTENT,
                             PERCEPTUAL_INTENT,
                             PERCEPTUAL_INTENT,
                             PERCEPTUAL_INTENT,
                             false,
                             false,
                             false,
                             false,
                             false,
                             false);
         
        // Lighter Images
         default_LighterImages = new CCXData(getString("default_profile_4"),
                        new ICCProfile("cmyk" + File.separator + "LighterCMYK.icm", true, cmykPureHues),
                        ICCProfile.NoProfile,
                        new ICCProfile("rgb" + File.separator + "LighterRGB.icm", true, rgbPureHues),
                        ICCProfile.NoProfile,
                        ICCProfile.NoProfile,
                        true,
                        PERCEPTUAL_INTENT,
                        SATURATION_INTENT,
                        PERCEPTUAL_INTENT,
                        SATURATION_INTENT,
                        PERCEPTUAL_INTENT,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false);
         
        // Tiff Profiles with Embedded ICCs
        default_TiffWithEmbeddedICC = new CCXData(getString("default_profile_5"),
                        ICCProfile.DefaultCMYKProfile,
                        ICCProfile.NoProfile,
                        ICCProfile.DefaultRGBProfile,
                        ICCProfile.NoProfile,
                        ICCProfile.NoProfile,
                        true,
                        PERCEPTUAL_INTENT,
                        SATURATION_INTENT,
                        PERCEPTUAL_INTENT,
                        SATURATION_INTENT,
                        PERCEPTUAL_INTENT,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false);
        // Japan Color
        default_JapanColor = new CCXData(getString("default_profile_7"),
                        new ICCProfile("cmyk" + File.separator + "JapanColor2001Coated.icc", true, cmykPureHues),
                         ICCProfile.NoProfile,
                         new ICCProfile("rgb" + File.separator + "AdobeRGB1998.icc", true, rgbPureHues),
                         ICCProfile.NoProfile,
                         ICCProfile.NoProfile,
                         false,
                         PERCEPTUAL_INTENT,
                         SATURATION_INTENT,
                         PERCEPTUAL_INTENT,
                         SATURATION_INTENT,
                         PERCEPTUAL_INTENT,
                         false,
                         false,
                         false,
                         false,
                         false,
                         false);
       
        // All ICCs OFF
        default_AllICCsOff = new CCXData(getString("default_profile_6"),
                        ICCProfile.NoProfile,
                        ICCProfile.NoProfile,
                        ICCProfile.NoProfile,
                        ICCProfile.NoProfile,
                        ICCProfile.NoProfile,
                        false,
                        PERCEPTUAL_INTENT,
                        SATURATION_INTENT,
                        SATURATION_INTENT,
                        SATURATION_INTENT,
                        SATURATION_INTENT,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false);
        
        // European Perceptual
        default_EuropeanPerceptual = new CCXData(getString("default_profile_8"),
                        new ICCProfile("cmyk" + File.separator + "ISOcoated_v2_eci.icc", true, cmykPureHues),
                        new ICCProfile("cmyk" + File.separator + "ISOcoated_v2_eci.icc", true, cmykPureHues),
                        new ICCProfile("rgb" + File.separator + "AdobeRGB1998.icc", true, rgbPureHues),
                        new ICCProfile("rgb" + File.separator + "AdobeRGB1998.icc", true, rgbPureHues),
                        ICCProfile.NoProfile,
                        true,
                        PERCEPTUAL_INTENT,
                        PERCEPTUAL_INTENT,
                        PERCEPTUAL_INTENT,
                        PERCEPTUAL_INTENT,
                        PERCEPTUAL_INTENT,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false);
          
        // European Colorimetric
        default_EuropeanColorimetric = new CCXData(getString("default_profile_9"),
                        new ICCProfile("cmyk" + File.separator + "EuropeISOCoatedFOGRA27.icc", true, cmykPureHues),
                        new ICCProfile("cmyk" + File.separator + "EuropeISOCoatedFOGRA27.icc", true, cmykPureHues),
                        new ICCProfile("rgb" + File.separator + "AdobeRGB1998.icc", true, rgbPureHues),
                        new ICCProfile("rgb" + File.separator + "AdobeRGB1998.icc", true, rgbPureHues),
                        ICCProfile.NoProfile,
                        true,
                        RELATIVE_COLORIMETRIC_INTENT,
                        RELATIVE_COLORIMETRIC_INTENT,
                        RELATIVE_COLORIMETRIC_INTENT,
                        RELATIVE_COLORIMETRIC_INTENT,
                        RELATIVE_COLORIMETRIC_INTENT,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false);
          
        // Recommended G7 Profiles
        // GRACoL for CMYK and AdobeRGB for RGB.
        // CMYK uses relative colorimetric with black point compensation ON,
        // RGB uses perceptual.
        default_RecommendedG7Profiles = new CCXData(getString("default_profile_10"),
                        new ICCProfile("cmyk" + File.separator + "GRACoL2013_CRPC6.icc", true, cmykPureHues),
                        new ICCProfile("cmyk" + File.separator + "GRACoL2013_CRPC6.icc", true, cmykPureHues),
                        new ICCProfile("rgb" + File.separator + "AdobeRGB1998.icc", true, rgbPureHues),
                        new ICCProfile("rgb" + File.separator + "AdobeRGB1998.icc", true, rgbPureHues),
                        ICCProfile.NoProfile,
                        true,
                        RELATIVE_COLORIMETRIC_INTENT,
                        RELATIVE_COLORIMETRIC_INTENT,
                        PERCEPTUAL_INTENT,
                        PERCEPTUAL_INTENT,
                        PERCEPTUAL_INTENT,
                        true,
                        true,
                        false,
                        false,
                        false,
                        false);
        
        // SaturationBoost
        default_SaturationBoost = new CCXData(getString("default_profile_11"),
                        new ICCProfile("cmyk" + File.separator + "Expanded CMYK 1.icc", true, cmykPureHues),
                        new ICCProfile("cmyk" + File.separator + "Expanded CMYK 1.icc", true, cmykPureHues),
                        new ICCProfile("rgb" + File.separator + "Expanded RGB 1.icc", true, rgbPureHues),
                        new ICCProfile("rgb" + File.separator + "Expanded RGB 1.icc", true, rgbPureHues),
                        ICCProfile.NoProfile,
                        false,
                        PERCEPTUAL_INTENT,
                        PERCEPTUAL_INTENT,
                        PERCEPTUAL_INTENT,
                        PERCEPTUAL_INTENT,
                        PERCEPTUAL_INTENT,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false);
        
        // SaturationExtreme
        default_SaturationExtreme = new CCXData(getString("default_profile_12"),
                        new ICCProfile("cmyk" + File.separator + "Expanded CMYK 3.icc", true, cmykPureHues),
                        new ICCProfile("cmyk" + File.separator + "Expanded CMYK 3.icc", true, cmykPureHues),
                        new ICCProfile("rgb" + File.separator + "Expanded RGB 3.icc", true, rgbPureHues),
                        new ICCProfile("rgb" + File.separator + "Expanded RGB 3.icc", true, rgbPureHues),
                        ICCProfile.NoProfile,
                        false,
                        PERCEPTUAL_INTENT,
                        PERCEPTUAL_INTENT,
                        PERCEPTUAL_INTENT,
                        PERCEPTUAL_INTENT,
                        PERCEPTUAL_INTENT,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false);
        
        // Premium Coated (RGB tagged with sRGB v4 ICC preference)
        default_PremiumCoated = new CCXData(getString("default_profile_13"),
                        new ICCProfile("cmyk" + File.separator + "GRACoL2013_CRPC6.icc", true, cmykPureHues),
                        new ICCProfile("cmyk" + File.separator + "GRACoL2013_CRPC6.icc", true, cmykPureHues),
                        new ICCProfile("rgb" + File.separator + "sRGB_v4_ICC_preference.icc", true, rgbPureHues),
                        new ICCProfile("rgb" + File.separator + "sRGB_v4_ICC_preference.icc", true, rgbPureHues),
                        ICCProfile.NoProfile,
                        true,
                        PERCEPTUAL_INTENT,
                        PERCEPTUAL_INTENT,
                        PERCEPTUAL_INTENT,
                        PERCEPTUAL_INTENT,
                        PERCEPTUAL_INTENT,
                        false,
                        false,
                        false,
                        false,
                        false,
                        true);
    }
    
    /**
     * Main constructor for CCXData.
     * 
     * Takes an ICCProfile object for each of the available settings:
     * CMYK image, CMYK vector, RGB image, RGB vector, Custom image.
     * 
     * A null profile is replaced by ICCProfile.NoProfile; a null intent
     * is replaced by a default intent.
     * 
     * @param description The name of this instance of CCXData; can be viewed in the UI.
     * @param cmykImageProfile The ICCProfile object for CMYK image files.
     * @param cmykVectorProfile The ICCProfile object for CMYK vector files.
     * @param rgbImageProfile The ICCProfile object for RGB image files.
     * @param rgbVectorProfile The ICCProfile object for RGB vector files.
     * @param customImageProfile The ICCProfile object for custom images.
     * @param usesEmbeddedProfile Whether embedded profile should be used
     * @param cmykImageIntent Rendering intent used for CMYK images
     * @param cmykVectorIntent Rendering intent used for CMYK vectors
     * @param rgbImageIntent Rendering intent used for RGB images
     * @param rgbVectorIntent Rendering intent used for RGB vectors
     * @param customImageIntent Rendering intent used for Custom images
     * @param cmykImageBPC Black point compensation for CMYK images
     * @param cmykVectorBPC Black point compensation for CMYK vectors
     * @param rgbImageBPC Black point compensation for RGB images
     * @param rgbVectorBPC Black point compensation for RGB vectors
     * @param customImageBPC Black point compensation for custom image
     * @param usesEmbeddedRenderIntents Whether embedded render intents should be used
     */
    public CCXData(String description,
            ICCProfile cmykImageProfile,
            ICCProfile cmykVectorProfile,
            ICCProfile rgbImageProfile,
            ICCProfile rgbVectorProfile,
            ICCProfile customImageProfile,
            boolean usesEmbeddedProfile,
            String cmykImageIntent,
            String cmykVectorIntent,
            String rgbImageIntent,
            String rgbVectorIntent,
            String customImageIntent,
            boolean cmykImageBPC,
            boolean cmykVectorBPC,
            boolean rgbImageBPC,
            boolean rgbVectorBPC,
            boolean customImageBPC,
            boolean usesEmbeddedRenderIntents)
    {   
        // The description is stored as given, with no null replacement. toString, equals and
        // hashCode all read it.
        this.description = description;
        
        // copy the given profiles; null profiles become NoProfile
        if(cmykImageProfile == null)
            this.cmykImage = ICCProfile.NoProfile;
        else
             this.cmykImage = new ICCProfile(cmykImageProfile);
        
        // Each non-null profile is wrapped in a new ICCProfile built from the argument, so this
        // object does not hold the caller's instance. A null argument maps to the shared
        // ICCProfile.NoProfile.
        if(cmykVectorProfile == null)
            this.cmykVector = ICCProfile.NoProfile;
        else
            this.cmykVector = new ICCProfile(cmykVectorProfile);
        
        if(rgbImageProfile == null)
            this.rgbImage = ICCProfile.NoProfile;
        else
            this.rgbImage = new ICCProfile(rgbImageProfile);
        
        if(rgbVectorProfile == null)
            this.rgbVector = ICCProfile.NoProfile;
        else
            this.rgbVector = new ICCProfile(rgbVectorProfile);
        
        // The custom image slot follows the same rule: null becomes NoProfile, anything else is
        // passed through the ICCProfile copy constructor.
        if(customImageProfile == null)
            this.customImage = ICCProfile.NoProfile;
        else
            this.customImage = new ICCProfile(customImageProfile);
                   
        this.usesEmbeddedProfile = usesEmbeddedProfile;
        
        // Null intent defaults: image slots (CMYK, RGB, custom) fall back to perceptual, and
        // vector slots fall back to saturation. Most presets list these same values explicitly.
        if(cmykImageIntent == null)
            this.cmykImageIntent = PERCEPTUAL_INTENT;
        else
            this.cmykImageIntent = cmykImageIntent;
        
        // The vector slots default to saturation, not perceptual.
        if(cmykVectorIntent == null)
            this.cmykVectorIntent = SATURATION_INTENT;
        else
            this.cmykVectorIntent = cmykVectorIntent;
        
        if(rgbImageIntent == null)
            this.rgbImageIntent = PERCEPTUAL_INTENT;
        else
            this.rgbImageIntent = rgbImageIntent;
        
        // The RGB vector slot falls back to saturation, like CMYK vector.
        if(rgbVectorIntent == null)
            this.rgbVectorIntent = SATURATION_INTENT;
        else
            this.rgbVectorIntent = rgbVectorIntent;
        
        // The custom image slot falls back to perceptual, like the other image slots.
        if(customImageIntent == null)
            this.customImageIntent = PERCEPTUAL_INTENT;
        else
            this.customImageIntent = customImageIntent;
        
        this.cmykImageBPC = cmykImageBPC;
        this.cmykVectorBPC = cmykVectorBPC;
        this.rgbImageBPC = rgbImageBPC;
        this.rgbVectorBPC = rgbVectorBPC;
        this.customImageBPC = customImageBPC;
        
        this.usesEmbeddedRenderIntents = usesEmbeddedRenderIntents;
        
    }
    
    /**
     * Copy constructor for CCXData.
     * References the same objects as in the original other CCXData.
     * @param other Other CCXData instance to copy values from
     */
    public CCXData(CCXData other)
    {
        // Unlike the main constructor, this copies references only. The copy and the original hold
        // the same ICCProfile objects, so any change made through a profile object is visible
        // through both. No null replacement happens here; the source's field values are taken as
        // they are.
        this.description = other.description;
        this.cmykImage = other.cmykImage;
        this.cmykVector = other.cmykVector;
        this.rgbImage = other.rgbImage;
        this.rgbVector = other.rgbVector;
        this.customImage = other.customImage;
        this.usesEmbeddedProfile = other.usesEmbeddedProfile;
        this.cmykImageIntent = other.cmykImageIntent;
        this.cmykVectorIntent = other.cmykVectorIntent;
        this.rgbImageIntent = other.rgbImageIntent;
        this.rgbVectorIntent = other.rgbVectorIntent;
        this.customImageIntent = other.customImageIntent;
        this.cmykImageBPC = other.cmykImageBPC;
        this.cmykVectorBPC = other.cmykVectorBPC;
        this.rgbImageBPC = other.rgbImageBPC;
        this.rgbVectorBPC = other.rgbVectorBPC;
        this.customImageBPC = other.customImageBPC;
        this.usesEmbeddedRenderIntents = other.usesEmbeddedRenderIntents;
    }

    /**
     * Copy constructor with a brand new description
     * @param newName New description for the copy
     * @param other Other CCXData instance to copy values from
     */
    public CCXData(String newName, CCXData other)
    {
        // Same reference sharing as the plain copy constructor. Only the description differs, so
        // the copy compares unequal to the original whenever newName differs from the old
        // description.
        this.description = newName;
        this.cmykImage = other.cmykImage;
        this.cmykVector = other.cmykVector;
        this.rgbImage = other.rgbImage;
        this.rgbVector = other.rgbVector;
        this.customImage = other.customImage;
        this.usesEmbeddedProfile = other.usesEmbeddedProfile;
        this.cmykImageIntent = other.cmykImageIntent;
        this.cmykVectorIntent = other.cmykVectorIntent;
        this.rgbImageIntent = other.rgbImageIntent;
        this.rgbVectorIntent = other.rgbVectorIntent;
        this.customImageIntent = other.customImageIntent;
        this.cmykImageBPC = other.cmykImageBPC;
        this.cmykVectorBPC = other.cmykVectorBPC;
        this.rgbImageBPC = other.rgbImageBPC;
        this.rgbVectorBPC = other.rgbVectorBPC;
        this.customImageBPC = other.customImageBPC;
        this.usesEmbeddedRenderIntents = other.usesEmbeddedRenderIntents;
    }
    
    /**
     * This lookup runs during class initialization for every intent constant and every preset
     * description. The resource provider must therefore be ready before CCXData is first touched,
     * or those fields get whatever the provider returns at that moment.
     */
    private static String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(CCXData.class, key);
    }
    
    /**
     * Based on the value passed in, this returns the relevant profile.
     * If an unknown value is passed in, it returns null.
     * 
     * @param profile Type of profile desired; valid options: CMYK_IMAGE_PROFILE, 
     * CMYK_VECTOR_PROFILE, RGB_IMAGE_PROFILE, RGB_VECTOR_PROFILE, CUSTOM_IMAGE_PROFILE
     * @return the ICC profile if a valid input is given, else null.
     */
    public ICCProfile getProfile(int profile)
    {
        // Valid indices are 0 to 4, and anything else yields null. A caller using an index outside
        // the constants must check for null before dereferencing.
        switch(profile)
        {
            case CMYK_IMAGE_PROFILE: return cmykImage;
            case CMYK_VECTOR_PROFILE: return cmykVector;
            case RGB_IMAGE_PROFILE: return rgbImage;
            case RGB_VECTOR_PROFILE: return rgbVector;
            case CUSTOM_IMAGE_PROFILE: return customImage;
            default: return null;
        }
    }

    /**
     * Sets the ICC profile for the option passed in.
     * Unknown options are ignored.
     *
     * @param profile Type of profile being set;
     * valid options are CMYK_IMAGE_PROFILE,
     * CMYK_VECTOR_PROFILE, RGB_IMAGE_PROFILE, RGB_VECTOR_PROFILE, CUSTOM_IMAGE_PROFILE
     * @param newProfile ICCProfile of choice.
     */
    public void setProfile(int profile, ICCProfile newProfile)
    {
        // The profile is stored as given, with no copy and no NoProfile substitution for null.
        // This differs from the main constructor. Indices outside 0 to 4 leave the object
        // unchanged.
        switch(profile)
        {
            case CMYK_IMAGE_PROFILE :
                cmykImage =  newProfile; 
                break;
            case CMYK_VECTOR_PROFILE:
                cmykVector = newProfile;
                break;
            case RGB_IMAGE_PROFILE :
                rgbImage = newProfile;
                break;
            case RGB_VECTOR_PROFILE:
               rgbVector = newProfile;
               break;
            case CUSTOM_IMAGE_PROFILE :
                customImage = newProfile;
                break;
        }
    }
    
    /**
     * Returns the rendering intent as a String.
     * 
     * @param desiredIntent 0 for cmykImageIntent, 1 for cmykVectorIntent, 2 for
     * rgbImageIntent, 3 for rgbVectorIntent, 4 for customImageIntent
     * @return the rendering intent, or null for an unknown value
     */
    public String getIntent(int desiredIntent)
    {
        // Indices outside 0 to 4 return null rather than a default intent.
        switch(desiredIntent)
        {
            case CMYK_IMAGE_INTENT:
                return cmykImageIntent;
            case CMYK_VECTOR_INTENT:
                return cmykVectorIntent;
            case RGB_IMAGE_INTENT:
                return rgbImageIntent;
            case RGB_VECTOR_INTENT:
                return rgbVectorIntent;
            case CUSTOM_IMAGE_INTENT:
                return customImageIntent;
            default:
                return null;
        }
    }
    
    /**
     * Sets the rendering intent.
     * 
     * @param whichIntent 0 for cmykImageIntent, 1 for cmykVectorIntent, 2 for
     * rgbImageIntent, 3 for rgbVectorIntent, 4 for customImageIntent
     * @param newIntent New rendering intent
     */
    public void setIntent(int whichIntent, String newIntent)
    {
       // The intent is stored as given; a null is not replaced by a default here as it is in the
       // constructor. An unknown index changes nothing.
       switch(whichIntent)
       {
           case CMYK_IMAGE_INTENT:
               cmykImageIntent = newIntent;
               break;
           case CMYK_VECTOR_INTENT:
               cmykVectorIntent = newIntent;
               break;
           case RGB_IMAGE_INTENT:
               rgbImageIntent = newIntent;
               break;
           case RGB_VECTOR_INTENT:
               rgbVectorIntent = newIntent;
               break;
           case CUSTOM_IMAGE_INTENT:
               customImageIntent = newIntent;
               break;
       }
    }
    
    /**
     * Gets the value of black point compensation.
     * Valid values are 0 thru 4; any other value returns false.
     * 
     * @param bpcType Type of black point compensation desired
     * @return True if black point compensation is on for the given type
     */
    public boolean getBPC(int bpcType)
    {
        // Any index outside 0 to 4 reads as false, which cannot be told apart from BPC being off.
        switch(bpcType)
        {
            case CMYK_IMAGE_BPC:
                return cmykImageBPC;
            case CMYK_VECTOR_BPC:
                return cmykVectorBPC;
            case RGB_IMAGE_BPC:
                return rgbImageBPC;
            case RGB_VECTOR_BPC:
                return rgbVectorBPC;
            case CUSTOM_IMAGE_BPC:
                return customImageBPC;
            default:
                return false;
        }
    }
    
    /**
     * Sets the value of black-point comp.
     * Input in values from 0 to 4 to indicate the type of 
     * ICC profile; other values are ignored.
     * @param bpcType Type of black point compensation
     * @param newBPC True if black point compensation should be on, false otherwise
     */
    public void setBPC(int bpcType, boolean newBPC)
    {
        // An unknown index is silently ignored.
        switch(bpcType)
        {
            case CMYK_IMAGE_BPC:
                cmykImageBPC = newBPC;
                break;
            case CMYK_VECTOR_BPC:
                cmykVectorBPC = newBPC;
                break;
            case RGB_IMAGE_BPC:
                rgbImageBPC = newBPC;
                break;
            case RGB_VECTOR_BPC:
                rgbVectorBPC = newBPC;
                break;
            case CUSTOM_IMAGE_BPC:
                customImageBPC = newBPC;
                break;
        }
    }
    
    /**
     * Options for whether to use an embedded profile.
     * 
     * @param use True to use the embedded profile, false otherwise
     */
    public void useEmbeddedProfile(boolean use)
    {
        // This only records the flag; the profile slots are left unchanged.
        this.usesEmbeddedProfile = use;
    }

    /**
     * Returns whether to use an embedded profile
     * 
     * @return True if the embedded profile is used
     */
    public boolean usesEmbeddedProfile()
    {
        return usesEmbeddedProfile;
    }
    
    /**
     * Options for whether to use embedded render intents.
     * @param use True to use embedded render intents, false otherwise
     */
    public void useEmbeddedRenderIntents(boolean use)
    {
        // Independent of usesEmbeddedProfile: either flag can be set without the other, as the
        // presets show.
        this.usesEmbeddedRenderIntents = use;
    }

    /**
     * Returns whether to use embedded render intents.
     * @return True if embedded render intents are used
     */
    public boolean usesEmbeddedRenderIntents()
    {
        return usesEmbeddedRenderIntents;
    }

    /**
     * The description doubles as the display text, so presets show their localized name.
     */
    @Override
    public String toString()
    {
        return description;
    }
    
    /**
     * Returns whether two CCXData objects are the same.
     * @param other Object to test
     * @return True if both objects have identical values, false otherwise
     */
    @Override
    public boolean equals(Object other)
    {
        // instanceof is false for null, so equals(null) returns false without touching any field.
        if(!(other instanceof CCXData))
            return false;
        
        CCXData o = (CCXData) other;
        
        // Every one of the eighteen fields must match, the description included. Two instances
        // with identical settings but different names are not equal. Profiles and intents are
        // compared with their own equals, and booleans are compared by value.
        if(this.description.equals(o.description) &&
                this.cmykImage.equals(o.cmykImage) && this.cmykVector.equals(o.cmykVector) &&
                this.rgbImage.equals(o.rgbImage) && this.rgbVector.equals(o.rgbVector) &&
                this.customImage.equals(o.customImage) && this.usesEmbeddedProfile == o.usesEmbeddedProfile &&
                this.cmykImageIntent.equals(o.cmykImageIntent) && this.cmykVectorIntent.equals(o.cmykVectorIntent) &&
                this.rgbImageIntent.equals(o.rgbImageIntent) && this.rgbVectorIntent.equals(o.rgbVectorIntent) &&
                this.customImageIntent.equals(o.customImageIntent) &&
                this.cmykImageBPC == o.cmykImageBPC && this.cmykVectorBPC == o.cmykVectorBPC &&
                this.rgbImageBPC == o.rgbImageBPC && this.rgbVectorBPC == o.rgbVectorBPC &&
                this.customImageBPC == o.customImageBPC && this.usesEmbeddedRenderIntents == o.usesEmbeddedRenderIntents)
            return true;
        
        return false;
        
    }
    
    /**
     * Basic hash code
     */
    @Override
    public int hashCode()
    {
       // This sums the hashes of the same fields that equals compares, so equal objects always
       // produce equal hashes. Each boolean adds 0 when true and 1 when false. For example, a
       // preset with all six flags false adds 6, and the Recommended G7 preset, with
       // usesEmbeddedProfile, cmykImageBPC and cmykVectorBPC true, adds 3. Because addition
       // ignores order, swapping two profiles or two intents between slots gives the same hash;
       // equals still tells such objects apart. Integer overflow simply wraps around, which is
       // harmless for hashing.
       return description.hashCode() + cmykImage.hashCode() + cmykVector.hashCode() +
                rgbImage.hashCode() + rgbVector.hashCode() + customImage.hashCode() + 
                (usesEmbeddedProfile ? 0 : 1) +
                cmykImageIntent.hashCode() + cmykVectorIntent.hashCode() +
                rgbImageIntent.hashCode() + rgbVectorIntent.hashCode() +
                customImageIntent.hashCode() + (cmykImageBPC ? 0 : 1) +
                (cmykVectorBPC ? 0 : 1) + (rgbImageBPC ? 0 : 1) + (rgbVectorBPC ? 0 : 1) +
                (customImageBPC ? 0 : 1) + (usesEmbeddedRenderIntents ? 0 : 1);
    }
}
