/*
 * Builds the tree of KeyItem nodes a key viewer shows for a license key, reading each value from a
 * HaspProvider or IProvider. getBaseKeyOptions and two one-item helpers return lists of summary
 * items. The feature builders each return one parent KeyItem whose children are the licensed
 * features, and most of them return null when their application or feature is absent, so callers
 * must check. Children go through addKeyItem, which drops Boolean false values, and expiring
 * products share one remaining-days decision that picks a perpetual, trial, expired or dated
 * label. The class keeps no fields, so the builders can run in any order.
 */
package onyx.keyviewer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.security.Definitions;
import onyx.framework.security.IProvider;
import onyx.framework.security.PrinterID;
import onyx.framework.utils.fparse.FParse;
import onyx.security.provider.haspEx.HaspProvider;

/**
 * Holds only static builders and helpers, with no fields. getString passes KeyViewerUtil.class to
 * the resource provider, so every label looked up here is resolved against this class.
 */
@LanguageResourceKey("keyviewer")
public class KeyViewerUtil
{
    /** Return the serial number string.  If a serial number wasn't found, return null. */
    public static String getSerialNumber(KeyItem keyItem)
    {
        // Safety

        if (keyItem == null)
        {
            // A null node is simply absent, so an empty branch ends the search without error.
            return null;
        }

        // Serial number key item

        if (keyItem.getResourceID().equalsIgnoreCase("serial_number"))
        {
            // The resource ID is matched without regard to case, so "SERIAL_NUMBER" also matches.
            // The value is cast to String, so a serial item holding any other type throws
            // ClassCastException here.
            return (String)keyItem.getValue();
        }

        // Check children

        if (keyItem.getKeyItems() != null)
        {
            // The search is depth first and visits each parent before its children. It stops at
            // the first hit, so if two nodes carry a serial number, the one reached earlier in
            // child order wins.
            for (KeyItem childItem : keyItem.getKeyItems())
            {
                String serialNum = null;

                // Recurses into the child's own subtree and returns as soon as that subtree yields
                // a non-null serial. A null result only means that branch had no match, so the
                // loop moves on to the next sibling.
                if ((serialNum = getSerialNumber(childItem)) != null)
                {
                    return serialNum;
                }
            }
        }

        // Reached when neither this node nor any descendant matched, including the case of a leaf
        // with no child list.
        return null;
    }

    /**
     * Central helper for building feature rows. It creates a child item and, when a parent is
     * given, attaches it. With a null parent the caller receives a detached item and must add it
     * somewhere itself.
     */
    private static KeyItem addKeyItem(KeyItem parent, String resourceId, boolean translate, Object value) {
        KeyItem keyItem = null;
        // A Boolean value counts as a support flag, and only true produces a row. For example,
        // addKeyItem(item, "raster", true, false) creates nothing, attaches nothing and returns
        // null, which is why unsupported features vanish from the tree instead of showing as "no".
        if (value instanceof Boolean) {
            if (value.equals(Boolean.TRUE)) {
                // The stored value is always TRUE here, because false never reaches this line.
                keyItem = new KeyItem(resourceId, translate, Boolean.valueOf(true));
                if (parent != null) {
                    parent.addKeyItem(keyItem);
                }
            }
        }
        else {
            // Every non-Boolean value takes this branch, including null, since null is not an
            // instanceof Boolean. Integers, strings, KeyDate objects and null therefore always
            // produce a row, whatever their value.
            keyItem = new KeyItem(resourceId, translate, value);
            if (parent != null) {
                parent.addKeyItem(keyItem);
            }
        }
        // Null only for a Boolean false. Callers that attach to a parent usually ignore the return
        // value.
        return(keyItem);
    }

    /**
     * Adds one expiry row under item and reports whether the feature has remaining-day data at
     * all. The label is looked up here with getString and passed with translate set to false. The
     * value is either localized text or a KeyDate.
     */
    private static boolean addExpiringKeyItem(HaspProvider ki, KeyItem item, Definitions.Application app) {
        int days;

        // The remaining-day count is read once, and the same value drives every branch below. When
        // the provider answers Remaining_Not_Supported, nothing is added and false tells the
        // caller to discard its parent item.
        if ((days = ki.getRemainingDaysForFeature(app, false, Definitions.ReadingOptions.READING_OPT_KEYVIEWER)) == KeyDate.Remaining_Not_Supported) {
            return false;
        }
        else {
            // The tests run in this order, so a value equal to Remaining_Perpetual is labelled
            // perpetual even if it would also satisfy a later range test.
            if (days == KeyDate.Remaining_Perpetual) {
                addKeyItem(item, KeyViewerUtil.getString("expires"), false, KeyViewerUtil.getString("perpetual"));
            }
            else {
                // Values at or above Remaining_Trial encode a trial that has not started yet. The
                // offset above that base is the trial length. For example, days equal to
                // Remaining_Trial plus 30 yields the not_started text followed by the days_2 text
                // formatted with 30, in parentheses, under the time_period label.
                if (days >= KeyDate.Remaining_Trial) {
                    String s1 = KeyViewerUtil.getString("not_started");
                    // The days_2 resource must hold a format specifier that accepts an int. A
                    // mismatched specifier makes String.format throw IllegalFormatException.
                    String s2 = String.format(KeyViewerUtil.getString("days_2"), days - KeyDate.Remaining_Trial);
                    String s = s1 + " (" + s2 + ")";
                    addKeyItem(item, KeyViewerUtil.getString("time_period"), false, s);
                }
                else {
                    // Zero or negative remaining days below the trial range means the feature has
                    // run out, so the expired text is shown instead of a date.
                    if (days <= 0) {
                        addKeyItem(item, KeyViewerUtil.getString("expires"), false, KeyViewerUtil.getString("expired"));
                    }
                    else {
                        // Only a positive count below the trial range reaches this line. The
                        // actual expiration date is read only here and wrapped in a KeyDate, so
                        // the row holds a date object rather than text.
                        int date = ki.getExpirationDateForFeature(app, false, Definitions.ReadingOptions.READING_OPT_KEYVIEWER);
                        KeyDate exp = new KeyDate(date);
                        addKeyItem(item, KeyViewerUtil.getString("expires"), false, exp);
                    }
                }
            }
            // True for every supported case, whichever of the four labels was chosen.
            return true;
        }
    }

    /**
     * Detached variant of the method above, used where the expiry row is itself a top-level item.
     * It follows the same four-way decision but passes a null parent, and returns the created row,
     * or null when remaining days are not supported.
     */
    private static KeyItem addExpiringKeyItem(HaspProvider ki, Definitions.Application app) {
        KeyItem item = null;
        int days;

        if ((days = ki.getRemainingDaysForFeature(app, false, Definitions.ReadingOptions.READING_OPT_KEYVIEWER)) == KeyDate.Remaining_Not_Supported) {
            return null;
        }
        else {
            if (days == KeyDate.Remaining_Perpetual) {
                item = addKeyItem(null, KeyViewerUtil.getString("expires"), false, KeyViewerUtil.getString("perpetual"));
            }
            else {
                if (days >= KeyDate.Remaining_Trial) {
                    String s1 = KeyViewerUtil.getString("not_started");
                    String s2 = String.format(KeyViewerUtil.getString("days_2"), days - KeyDate.Remaining_Trial);
                    String s = s1 + " (" + s2 + ")";
                    item = addKeyItem(null, KeyViewerUtil.getString("time_period"), false, s);
                }
                else {
                    if (days <= 0) {
                        item = addKeyItem(null, KeyViewerUtil.getString("expires"), false, KeyViewerUtil.getString("expired"));
                    }
                    else {
                        int date = ki.getExpirationDateForFeature(app, false, Definitions.ReadingOptions.READING_OPT_KEYVIEWER);
                        KeyDate exp = new KeyDate(date);
                        item = addKeyItem(null, KeyViewerUtil.getString("expires"), false, exp);
                    }
                }
            }
            // Never null past the not-supported check, because every branch builds a row from a
            // non-Boolean value.
            return item;
        }
    }

    /**
     *  Create the base key information items.
     *
     *  @param hkm HaspProvider reference for getting key information.
     */
    public static ArrayList<KeyItem> getBaseKeyOptions(HaspProvider hkm)
    {
        // Rows are appended in a fixed display order: identity, version, serial, serial type,
        // product IDs, expiry, update count, printer counts, RIP count, subscription end and key
        // location. Some rows are skipped depending on key type.
        ArrayList<KeyItem> items = new ArrayList<KeyItem>();

        // Part Identity

        String partIdentity = hkm.getKeyProductName();
        // The part identity row is omitted when the product name is null or empty, so the list can
        // start with version instead.
        if ((partIdentity != null) && ((partIdentity.isEmpty() == false)))
        {
            items.add(new KeyItem("part_identity", true, partIdentity));
        }

        // Version

        items.add(new KeyItem("version", true, KeyViewerUtil.getProductVersion(hkm)));

        // Serial number

        String sn = getSerialNumber(hkm);
        // The argument is a HaspProvider, so the compiler picks the private provider overload that
        // formats the serial, not the KeyItem tree search above.
        items.add(new KeyItem("serial_number", true, sn));
        // The serial type is a three-letter code built by getSerialNumberType, for example "OTP".
        items.add(new KeyItem("serial_number_type", true, KeyViewerUtil.getSerialNumberType(hkm)));

        // Product ID's

        String ids = hkm.getProductID(Definitions.ReadingOptions.READING_OPT_KEYVIEWER);
        // Only a non-empty ID list is shown. Semicolon separators are widened for display, so
        // "12;34" becomes "12, 34".
        if (ids.length() > 0)
        {
            String idStr = ids.replaceAll(";", ", ");
            items.add(new KeyItem("product_id", true , idStr));
        }

        // Expires

        if (hkm.getLicenseExpirationDate(Definitions.ReadingOptions.READING_OPT_KEYVIEWER) == 0 && hkm.getLicenseType(Definitions.ReadingOptions.READING_OPT_KEYVIEWER) == Definitions.LicenseType.LICENSETYPE_TRIAL) {
            // A trial license with no stored expiry date gets its row from the remaining-days
            // logic for APPLICATION_LICENSE. It can therefore read not-started, expired or a
            // computed date rather than a raw zero date.
            items.add(KeyViewerUtil.addExpiringKeyItem(hkm, Definitions.Application.APPLICATION_LICENSE));
        }
        else {
            // Every other license shows the stored expiration date, which getExpireDate turns into
            // the perpetual date for HASP4 keys that have none.
            KeyDate exp = KeyViewerUtil.getExpireDate(hkm);
            items.add(new KeyItem("expires", true, exp));
        }

        // Update Count

        if(hkm.getProductType(Definitions.ReadingOptions.READING_OPT_KEYVIEWER) == Definitions.LicenseProvider.LICENSEPROVIDER_HASP4)
        {
            // The update count is read only for the LICENSEPROVIDER_HASP4 product type. Other key
            // types get no update_count row.
            int updateCount = hkm.getUpdateCount();
            items.add(new KeyItem("update_count", true, updateCount));
        }

        // Active Printers

        int maxprt = hkm.getMaxLicensePrinters();
        // The active printer count is always shown, even when it is zero. The per-group printer
        // licenses that follow are read only for the three SRM product types.
        items.add(new KeyItem("active_printers", true, maxprt));
        if (hkm.getProductType() == Definitions.LicenseProvider.LICENSEPROVIDER_SRM_HW || hkm.getProductType() == Definitions.LicenseProvider.LICENSEPROVIDER_SRM_SW || hkm.getProductType() == Definitions.LicenseProvider.LICENSEPROVIDER_SRM_NET) {
            int aLicenses = hkm.getMaxLicense(Definitions.Application.APPLICATION_PRINTCONNGROUPA);
            int bLicenses = hkm.getMaxLicense(Definitions.Application.APPLICATION_PRINTCONNGROUPB);
            hkm.getMaxLicense(Definitions.Application.APPLICATION_PRINTCONNGROUPC);
            // Each group's row appears only with a positive license count. A key with 0 group A
            // and 2 group B licenses shows only grand_format_printers with 2.
            if (aLicenses > 0) {
                items.add(new KeyItem("large_format_printers", true, aLicenses));
            }
            if (bLicenses > 0) {
                items.add(new KeyItem("grand_format_printers", true, bLicenses));
            }
        }

        // Active Rips

        int numRips = hkm.getNumRips();
        // The RIP count is always added, including zero.
        items.add(new KeyItem("active_rips", true, numRips));

        // Subscription expiration date

        int subExpDate = hkm.getSubscriptionExpiration();
        // A subscription date of 0 is taken as "none", so no subscription_end_date row is shown.
        if (subExpDate != 0)
        {
            items.add(new KeyItem("subscription_end_date", true, new KeyDate(subExpDate)));
        }

        // If using a SRM network key
        if (hkm.getProductType() == Definitions.LicenseProvider.LICENSEPROVIDER_SRM_NET)
        {
            // The key location is only read for SRM network keys. An empty location string adds no
            // row.
            String loc = hkm.getLicenseLocation();

            if (loc.isEmpty() == false)
            {
                items.add(new KeyItem("key_location", true, loc));
            }
        }

        // The caller owns the returned list, which holds at least the version, serial, serial
        // type, expiry, active printer and active RIP rows.
        return items;
    }

    /**
     * SerialNumberType Viewer Item
     *
     *  @param hkm HaspProvider reference for getting key information.
     */
    public static ArrayList<KeyItem> getSerialNumType(HaspProvider hkm)
    {
        // Returns a one-element list holding only the serial number type row, built the same way
        // as in getBaseKeyOptions.
        ArrayList<KeyItem> items = new ArrayList<KeyItem>();

        // Serial number

        items.add(new KeyItem("serial_number_type", true, KeyViewerUtil.getSerialNumberType(hkm)));
        return items;
    }

    /**
     * SerialNumber Viewer Item
     *
     *  @param hkm HaspProvider reference for getting key information.
     */
    public static ArrayList<KeyItem> getSerialNum(HaspProvider hkm)
    {
        // Returns a one-element list holding only the formatted serial row, using the provider
        // overload of getSerialNumber.
        ArrayList<KeyItem> items = new ArrayList<KeyItem>();

        // Serial number

        String sn = getSerialNumber(hkm);
        items.add(new KeyItem("serial_number", true, sn));
        return items;
    }

    public static KeyItem getRipQueueOptions(HaspProvider hkm) {

        // Stays null unless the server application is supported, so callers get null rather than
        // an empty parent.
        KeyItem item = null;

        // Supported?
        if (hkm.isApplicationSupported(Definitions.Application.APPLICATION_SERVER, Definitions.ReadingOptions.READING_OPT_KEYVIEWER)) {
            item = new KeyItem("ripqueue", true);
            // Area credits?
            if (hkm.isLicenseLimitSupported(Definitions.LicenseLimits.LICENSELIMITS_EXPIREAREA, Definitions.ReadingOptions.READING_OPT_KEYVIEWER)) {
                // The area credits row is added straight to the child list with the Integer 0 as
                // its value, so it appears whenever the area-expiry limit is supported.
                item.getKeyItems().add(new KeyItem("area_based_credits", true, 0));
            }

            // Records the server's maximum license count on the parent, separately from its child
            // rows.
            item.setTotalNumOfConcurrencies(hkm.getMaxLicense(Definitions.Application.APPLICATION_SERVER));
            // From here on, each flag goes through addKeyItem, so only features answering true
            // become children. A key with no server features licensed yields a ripqueue parent
            // with no Boolean children.
            addKeyItem(item, "hot_folders", true, hkm.isApplicationSupported(Definitions.Application.APPLICATION_SERVER, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

            addKeyItem(item, "processing", true, hkm.isServerFeatureSupported(Definitions.ServerFeature.SERVERFEATURE_PROCESS, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

            addKeyItem(item, "printing_direct", true, hkm.isServerFeatureSupported(Definitions.ServerFeature.SERVERFEATURE_PRINT, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

            addKeyItem(item, "print_forwarding", true, hkm.isPreflightFeatureSupported(Definitions.PreflightFeature.PREFLIGHTFEATURE_CLIENT, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

            addKeyItem(item, "chinese_only", true, hkm.isServerFeatureSupported(Definitions.ServerFeature.SERVERFEATURE_CHINESEONLY, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

            addKeyItem(item, "latinamerica_only", true, hkm.isServerFeatureSupported(Definitions.ServerFeature.SERVERFEATURE_LATAMONLY, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

            addKeyItem(item, "proofing_tools", true, hkm.isServerFeatureSupported(Definitions.ServerFeature.SERVERFEATURE_PROOF, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

            addKeyItem(item, "web_portal", true, hkm.isApplicationSupported(Definitions.Application.APPLICATION_WEBUI, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

            addKeyItem(item, "dashboard_portal", true, hkm.isApplicationSupported(Definitions.Application.APPLICATION_DASHBOARD, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

            addKeyItem(item, "specialty_ink_tools", true, hkm.isServerFeatureSupported(Definitions.ServerFeature.SERVERFEATURE_WHITEINK, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

            addKeyItem(item, "broadcast_printers", true, hkm.isServerFeatureSupported(Definitions.ServerFeature.SERVERFEATURE_BROADCAST_PRINTERS, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));
        }

        return item;
    }

    /** Create the Job Types key viewer tree item.
     *
     *  @param hkm HaspProvider reference for getting key information.
     */
    public static KeyItem getJobTypes(HaspProvider hkm)
    {
        // Unlike most builders, this one always returns a parent, even when no job type is
        // supported and it has no children.
        KeyItem base = null;

        // Postergenie Job Type
        base = new KeyItem("job_type", true);
        // Each job type appears only when supported, because false Boolean values are dropped by
        // addKeyItem.
        addKeyItem(base, "postergenie_job", true, hkm.isJobTypeSupported(Definitions.JobType.JOBTYPE_POSTERGENIEJOB, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

        // PostScript Job Type
        addKeyItem(base, "postscript", true, hkm.isJobTypeSupported(Definitions.JobType.JOBTYPE_POSTSCRIPT, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

        // Raster
        addKeyItem(base, "raster", true, hkm.isJobTypeSupported(Definitions.JobType.JOBTYPE_RASTER, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

        // JDF and WallArt
        addKeyItem(base, "JDF", false, hkm.isJobTypeSupported(Definitions.JobType.JOBTYPE_JDF, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));
        // JDF and WallArt are passed with translate set to false, so they are not looked up as
        // resource keys like the entries above.
        addKeyItem(base, "WallArt", false, hkm.isJobTypeSupported(Definitions.JobType.JOBTYPE_WALLART, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

        return base;
    }

    /**
     * Create the Job Editor key viewer tree item.
     *
     * @param ki   the key manager.
     * @return the new key item.
     */
    public static KeyItem getPreflightOptions(IProvider ki) {
        // Null unless the preflight application is supported. In that case the parent carries the
        // maximum preflight license count and one child per supported preflight feature.
        KeyItem item = null;

        if (ki.isApplicationSupported(Definitions.Application.APPLICATION_PREFLIGHT)) {
            item = new KeyItem("job_editor", true);
            item.setTotalNumOfConcurrencies(ki.getMaxLicense(Definitions.Application.APPLICATION_PREFLIGHT));

            addKeyItem(item, "basic_cc_tools", true, ki.isPreflightFeatureSupported(Definitions.PreflightFeature.PREFLIGHTFEATURE_COLORCORRECT1, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

            addKeyItem(item, "advanced_cc_tools", true, ki.isPreflightFeatureSupported(Definitions.PreflightFeature.PREFLIGHTFEATURE_COLORCORRECT3, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

            addKeyItem(item, "size_crop", true, ki.isPreflightFeatureSupported(Definitions.PreflightFeature.PREFLIGHTFEATURE_PREVIEW, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

            addKeyItem(item, "step_and_repeater", true, ki.isPreflightFeatureSupported(Definitions.PreflightFeature.PREFLIGHTFEATURE_STEPREPEAT, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

            addKeyItem(item, "colorways", true, ki.isPreflightFeatureSupported(Definitions.PreflightFeature.PREFLIGHTFEATURE_COLORWAYS, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

            addKeyItem(item, "swatch_books", true, ki.isPreflightFeatureSupported(Definitions.PreflightFeature.PREFLIGHTFEATURE_SWATCHBOOK, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

            addKeyItem(item, "bleed", true, ki.isPreflightFeatureSupported(Definitions.PreflightFeature.PREFLIGHTFEATURE_BLEED, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

            addKeyItem(item, "grommet", true, ki.isPreflightFeatureSupported(Definitions.PreflightFeature.PREFLIGHTFEATURE_GROMMET, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));
        }
        return item;
    }

    /**
     * Create the MediaManager key viewer tree item.
     *
     *  @param ki   the key manager.
     * @return the new key item.
     */
    public static KeyItem getMediaManagerOptions(IProvider ki) {
        // Null unless the profiler application is supported. Unsupported profiler features are
        // dropped by addKeyItem.
        KeyItem item = null;

        if (ki.isApplicationSupported(Definitions.Application.APPLICATION_PROFILER)) {
            item = new KeyItem("media_manager", true);
            item.setTotalNumOfConcurrencies(ki.getMaxLicense(Definitions.Application.APPLICATION_PROFILER));

            addKeyItem(item, "printer_profiles", true, ki.isProfilerFeatureSupported(Definitions.ProfilerFeature.PROFILERFEATURE_PRINTERPROFILES, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

            addKeyItem(item, "scanner_profiles", true, ki.isProfilerFeatureSupported(Definitions.ProfilerFeature.PROFILERFEATURE_SCANNERPROFILES, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

            addKeyItem(item, "monitor_profiles", true, ki.isProfilerFeatureSupported(Definitions.ProfilerFeature.PROFILERFEATURE_MONITORPROFILES, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

            addKeyItem(item, "tweak_profiles", true, ki.isProfilerFeatureSupported(Definitions.ProfilerFeature.PROFILERFEATURE_TWEAKCOLOR, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

            addKeyItem(item, "build_profiles", true, ki.isProfilerFeatureSupported(Definitions.ProfilerFeature.PROFILERFEATURE_BUILDCOLOR, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

            addKeyItem(item, "no_profile_limit", true, ki.isProfilerFeatureSupported(Definitions.ProfilerFeature.PROFILERFEATURE_NOBUILDLIMIT, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

            addKeyItem(item, "export_profiles", true, ki.isProfilerFeatureSupported(Definitions.ProfilerFeature.PROFILERFEATURE_EXPORTPROFILES, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

            addKeyItem(item, "add_multi_color_profiles", true, ki.isProfilerFeatureSupported(Definitions.ProfilerFeature.PROFILERFEATURE_BUILDMULTICOLOR, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

            // This row is driven by a global feature flag rather than a profiler feature flag,
            // though it is listed under the media manager parent.
            addKeyItem(item, "advanced_ink_configs", true, ki.isGlobalFeatureSupported(Definitions.GlobalFeature.GLOBALFEATURE_MULTILVLBLACK, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

            addKeyItem(item, "build_onyx_profiles", true, ki.isProfilerFeatureSupported(Definitions.ProfilerFeature.PROFILERFEATURE_ONXBUILDICC, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

            addKeyItem(item, "build_onyx_color_profiles", true, ki.isProfilerFeatureSupported(Definitions.ProfilerFeature.PROFILERFEATURE_ONXMULTICOLOR, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

            addKeyItem(item, "custom_ink_cfg", true, ki.isProfilerFeatureSupported(Definitions.ProfilerFeature.PROFILERFEATURE_CUSTOMINKCFG, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

            addKeyItem(item, "generate_g7_curves", true, ki.isProfilerFeatureSupported(Definitions.ProfilerFeature.PROFILERFEATURE_GENERATEG7CURVE, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

            addKeyItem(item, "verify_g7_curves", true, ki.isProfilerFeatureSupported(Definitions.ProfilerFeature.PROFILERFEATURE_VERIFYG7CURVE, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

            addKeyItem(item, "color_base", true, ki.isProfilerFeatureSupported(Definitions.ProfilerFeature.PROFILERFEATURE_COLORBASE, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));
        }

        return item;
    }

    /**
     * Create the Prerelease features key viewer tree item.
     *
     *  @param ki   the key manager.
     * @return the new key item.
     */
    public static KeyItem getPrereleaseOptions(IProvider ki) {
        // Each prerelease flag is read once, and the same values decide both whether the parent
        // exists and which children it gets.
        KeyItem item = null;

        // Look for prerelease features
        boolean PR1 = ki.isPrereleaseFeatureSupported(Definitions.PrereleaseFeature.PRERELEASEFEATURE_PR1, Definitions.ReadingOptions.READING_OPT_KEYVIEWER);
        boolean PR2 = ki.isPrereleaseFeatureSupported(Definitions.PrereleaseFeature.PRERELEASEFEATURE_PR2, Definitions.ReadingOptions.READING_OPT_KEYVIEWER);
        boolean PR3 = ki.isPrereleaseFeatureSupported(Definitions.PrereleaseFeature.PRERELEASEFEATURE_PR3, Definitions.ReadingOptions.READING_OPT_KEYVIEWER);
        boolean PR4 = ki.isPrereleaseFeatureSupported(Definitions.PrereleaseFeature.PRERELEASEFEATURE_PR4, Definitions.ReadingOptions.READING_OPT_KEYVIEWER);

        // The parent is built only if at least one flag is set. With PR1 false and PR3 true, the
        // result holds just prerelease_feature03, because addKeyItem drops the false flags.
        if (PR1 || PR2 || PR3 || PR4) {
            item = new KeyItem("prerelease", true);
            addKeyItem(item, "prerelease_feature01", true, PR1);
            addKeyItem(item, "prerelease_feature02", true, PR2);
            addKeyItem(item, "prerelease_feature03", true, PR3);
            addKeyItem(item, "prerelease_feature04", true, PR4);
        }
        return item;
    }

    /**
     * Create the Profile Optimizer key viewer tree item.
     *
     *  @param ki   the key manager.
     * @return the new key item.
     */
    public static KeyItem getProfileOptimizerOptions(IProvider ki) {

        // The profile optimizer item has no children. Its presence alone marks the application as
        // supported, and null means it is not.
        KeyItem item = null;

        if (ki.isApplicationSupported(Definitions.Application.APPLICATION_PROFILEOPTIMIZER)) {
            item = new KeyItem("profile_optimizer", true);
        }
        return item;
    }

    /**
     * Create the Layout key viewer tree item.
     *
     *  @param ki   the key manager.
     * @return the new key item.
     */
    public static KeyItem getLayoutOptions(HaspProvider ki) {
        // Null unless the layout application is supported. The parent records the layout license
        // count, then adds one child for each layout feature the key reports as supported.
        KeyItem item = null;

        if (ki.isApplicationSupported(Definitions.Application.APPLICATION_LAYOUT, Definitions.ReadingOptions.READING_OPT_KEYVIEWER)) {
            item = new KeyItem("layout", true);
            item.setTotalNumOfConcurrencies(ki.getMaxLicense(Definitions.Application.APPLICATION_LAYOUT));

            // Layout feature checks take no reading option, unlike most other feature queries in
            // this class. Every false answer is dropped by addKeyItem.
            addKeyItem(item, "printing", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_PRINT));

            addKeyItem(item, "print_direct", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_PRINT_TO_RIPQUEUE));

            addKeyItem(item, "cutting", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_CUT));

            addKeyItem(item, "cut_direct", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_CUT_TO_CUTSERVER));

            addKeyItem(item, "flatbed_support", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_FLATBED));

            addKeyItem(item, "icut_support", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_I_CUT));

            addKeyItem(item, "custom_crop_marks", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_CUSTOM_CROP_MARKS));

            addKeyItem(item, "plt_support", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_PLT_IMAGES));

            addKeyItem(item, "postscript_support", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_POSTSCRIPT_IMAGES));

            addKeyItem(item, "multi_page_support", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_MULTI_PAGE_IMAGES));

            addKeyItem(item, "multi_image_copies", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_MULTI_IMAGE_COPY));

            addKeyItem(item, "simple_auto_nesting", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_AUTO_NESTING_SIMPLE));

            addKeyItem(item, "smart_auto_nesting", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_AUTO_NESTING_SMART));

            addKeyItem(item, "disproportionate_scaling", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_DISPROPORTIONAL_SCALING));

            addKeyItem(item, "background_processing", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_BACKGROUND_PROCESSING));

            addKeyItem(item, "job_list_tool", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_JOB_LIST));

            addKeyItem(item, "multiple_printer_support", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_MULTIPLE_PRINTERS));

            addKeyItem(item, "multiple_nest_support", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_MULTIPLE_NESTS));

            addKeyItem(item, "archive_frames", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_ARCHIVE_PRINT_FRAMES));

            addKeyItem(item, "spot_color_matching", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_SPOT_COLOR_MATCHING));

            addKeyItem(item, "recalibrate_mode", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_RECALIBRATE_MODE));

            addKeyItem(item, "basic_tiling", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_TILING_BASIC));

            addKeyItem(item, "advanced_tiling", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_TILING_ADVANCED));

            addKeyItem(item, "basic_cc_tools", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_COLOR_CORRECTION_BASIC));

            addKeyItem(item, "advanced_cc_tools", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_COLOR_CORRECTION_ADVANCED));

            addKeyItem(item, "color_replacement_tool", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_COLOR_REPLACEMENT));

            addKeyItem(item, "cut_path_tool", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_CUT_PATH_CREATION));

            addKeyItem(item, "marks_tool", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_MARKS_BASIC));

            addKeyItem(item, "labels_tool", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_LABELS));

            addKeyItem(item, "size_crop_tool", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_SIZE_CROP));

            addKeyItem(item, "image_bleed_tool", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_IMAGE_BLEEDING));

            addKeyItem(item, "control_strip_tool", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_CONTROL_STRIP));

            addKeyItem(item, "copies_tool", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_COPIES));

            addKeyItem(item, "variable_data_tool", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_VARIABLE_DATA));

            addKeyItem(item, "templates_tool", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_IMAGE_TEMPLATES));

            addKeyItem(item, "presets_support", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_PRESETS));

            addKeyItem(item, "job_archiving_support", true, ki.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_JOB_SAVING));
        }
        return item;
    }

    /**
     * Create the Cutter key viewer tree item.
     *
     *  @param ki   the key manager.
     * @return the new key item.
     */
    public static KeyItem getCutterOptions(HaspProvider ki) {
        KeyItem item = null;

        // Supported?
        if (ki.isCutterSupported(Definitions.CutterSupport.CUTTERSUPPORT_VALID, Definitions.ReadingOptions.READING_OPT_KEYVIEWER)) {
            // The contour_cutting parent exists only when the key reports CUTTERSUPPORT_VALID. The
            // three children then appear only for the cutter capabilities that are also supported.
            item = new KeyItem("contour_cutting", true);
            addKeyItem(item, "print_cut_devices", true, ki.isCutterSupported(Definitions.CutterSupport.CUTTERSUPPORT_PRINT_CUT, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

            addKeyItem(item, "icut_support", true, ki.isCutterSupported(Definitions.CutterSupport.CUTTERSUPPORT_ICUT, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

            addKeyItem(item, "cut_server_support", true, ki.isCutterSupported(Definitions.CutterSupport.CUTTERSUPPORT_CONTOUR_CUTTER, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));
        }
        return item;
    }

    /**
     * Create the Front Ends key viewer tree item.
     *
     *  @param ki   the key manager.
     * @return the new key item.
     */
    public static KeyItem getFrontEnds(IProvider ki) {
        // All seven front-end flags are read up front, so the parent test and the child rows use
        // the same answers.
        KeyItem item = null;

        // Postergenie?
        boolean poster = ki.isApplicationSupported(Definitions.Application.APPLICATION_POSTERGENIE, Definitions.ReadingOptions.READING_OPT_KEYVIEWER);
        boolean cadPrint = ki.isApplicationSupported(Definitions.Application.APPLICATION_CADPRINT, Definitions.ReadingOptions.READING_OPT_KEYVIEWER);
        boolean cadPrintxt = ki.isApplicationSupported(Definitions.Application.APPLICATION_CADPRINTXT, Definitions.ReadingOptions.READING_OPT_KEYVIEWER);
        boolean artful = ki.isServerFeatureSupported(Definitions.ServerFeature.SERVERFEATURE_ARTFUL, Definitions.ReadingOptions.READING_OPT_KEYVIEWER);
        boolean stepRepeat = ki.isApplicationSupported(Definitions.Application.APPLICATION_STEPREPEAT, Definitions.ReadingOptions.READING_OPT_KEYVIEWER);
        boolean medacom = ki.isServerFeatureSupported(Definitions.ServerFeature.SERVERFEATURE_MEDACOM, Definitions.ReadingOptions.READING_OPT_KEYVIEWER);
        boolean onDemand = ki.isApplicationSupported(Definitions.Application.APPLICATION_CUSTOMONDEMAND, Definitions.ReadingOptions.READING_OPT_KEYVIEWER);

        // The parent is built if any one of the seven front ends is supported. Otherwise null is
        // returned.
        if (poster || cadPrint || artful || stepRepeat || medacom || cadPrintxt || onDemand) {
            item = new KeyItem("front_end", true);
            // CADPrint, Step and Repeater and CADPrintXT are built directly rather than through
            // addKeyItem. They therefore appear even when false, each carrying its own license
            // count.
            KeyItem subItem = new KeyItem("CADPrint", false, cadPrint);
            subItem.setTotalNumOfConcurrencies(ki.getMaxLicense(Definitions.Application.APPLICATION_CADPRINT));
            item.addKeyItem(subItem);
            subItem = new KeyItem("Step and Repeater", false, stepRepeat);
            subItem.setTotalNumOfConcurrencies(ki.getMaxLicense(Definitions.Application.APPLICATION_STEPREPEAT));
            item.addKeyItem(subItem);
            // PosterGenie, Artful, medacom and OnDemand go through addKeyItem, so each is listed
            // only when true.
            addKeyItem(item, "PosterGenie", false, poster);
            addKeyItem(item, "Artful", false, artful);
            addKeyItem(item, "medacom", false, medacom);
            subItem = new KeyItem("CADPrintXT", false, cadPrintxt);
            subItem.setTotalNumOfConcurrencies(ki.getMaxLicense(Definitions.Application.APPLICATION_CADPRINTXT));
            item.addKeyItem(subItem);
            addKeyItem(item, "OnDemand", false, onDemand);
        }

        return item;
    }

    public static KeyItem getPrepEdgeOptions(IProvider ki) {
        KeyItem item = null;
        // Look for Prep Edge clients
        int cliCount = 0;
        int liteCliCount = 0;
        // Both client counts are read before the test, so a key with only lite clients still gets
        // a parent.
        cliCount = ki.getNumLFPClients(Definitions.ReadingOptions.READING_OPT_KEYVIEWER);
        liteCliCount = ki.getNumLFPLiteClients(Definitions.ReadingOptions.READING_OPT_KEYVIEWER);
        // The parent appears when the combined count is positive. Each count row is added only if
        // that count alone is positive, so 0 full and 3 lite clients gives a single lite_clients
        // row with 3.
        if (cliCount + liteCliCount > 0) {
            item = new KeyItem("PrepEdge Pro", false);
            if (cliCount > 0) {
                addKeyItem(item, "clients", true, cliCount);
            }
            if (liteCliCount > 0) {
                addKeyItem(item, "lite_clients", true, liteCliCount);
            }
        }
        return item;
    }


    /**
     * Create the General Options key viewer item.
     *
     * @param ki   the key manager.
     * @return the new key item.
     */
    public static KeyItem getGeneralOptions(HaspProvider ki) {
        KeyItem item = null;

        // Always created, so this builder never returns null even when every option is
        // unsupported.
        item = new KeyItem("general_options", true);
        addKeyItem(item, "postscript_rip", true, ki.isApplicationSupported(Definitions.Application.APPLICATION_RIP, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

        // APPE support takes precedence. appe_pdf_rip is shown only when APPE is not supported but
        // APPE_RIP is, so at most one of the two rows appears.
        if (ki.isApplicationSupported(Definitions.Application.APPLICATION_APPE, Definitions.ReadingOptions.READING_OPT_KEYVIEWER)) {
            addKeyItem(item, "appe_pdf_thrive", true, true);
        }
        else {
            if (ki.isApplicationSupported(Definitions.Application.APPLICATION_APPE_RIP)) {
                addKeyItem(item, "appe_pdf_rip", true, true);
            }
        }

        // The remaining options each appear only when true, since addKeyItem drops false flags.
        addKeyItem(item, "lzw_compression", true, ki.isGlobalFeatureSupported(Definitions.GlobalFeature.GLOBALFEATURE_LZW, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

        addKeyItem(item, "tiling", true, ki.isPreflightFeatureSupported(Definitions.PreflightFeature.PREFLIGHTFEATURE_TILE, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

        addKeyItem(item, "advanced_profile_setup", true, ki.isPreflightFeatureSupported(Definitions.PreflightFeature.PREFLIGHTFEATURE_COLORCORRECT2, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

        addKeyItem(item, "encrypt_profiles", true, ki.isGlobalFeatureSupported(Definitions.GlobalFeature.GLOBALFEATURE_ENCRYPTPROFILE, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

        addKeyItem(item, "watermark", true, ki.isGlobalFeatureSupported(Definitions.GlobalFeature.GLOBALFEATURE_WATERMARK, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

        addKeyItem(item, "advanced_spot_support", true, ki.isGlobalFeatureSupported(Definitions.GlobalFeature.GLOBALFEATURE_ADVANCED_SPOT_SUPPORT, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));

        return item;
    }

    public static KeyItem getPrinterGroupPermissions(HaspProvider ki) {
        KeyItem item = null;

        // Builds a fixed list that does not consult the provider. Each of the twelve group names
        // gets the same permission text as its value.
        item = new KeyItem("Printer Permissions", true);
        String perm = "(Process, Local Print, Remote Print)";
        addKeyItem(item, "Desktop Ink Jet", true, perm);
        addKeyItem(item, "Small Ink Jet", true, perm);
        addKeyItem(item, "Mid Size Ink Jet", true, perm);
        addKeyItem(item, "Large Ink Jet", true, perm);
        addKeyItem(item, "Specialized Ink Jet", true, perm);
        addKeyItem(item, "Electrostatic", true, perm);
        addKeyItem(item, "Color Laser", true, perm);
        addKeyItem(item, "File", true, perm);
        addKeyItem(item, "Grand Format", true, perm);
        addKeyItem(item, "Large Film Recorder", true, perm);
        addKeyItem(item, "Small Film Recorder", true, perm);
        addKeyItem(item, "Simulation", true, perm);

        return item;
    }

    public static KeyItem getSupportedPrinters(IProvider ki) {
        KeyItem item = null;

        // Always returns a parent. When no printer number is supported it simply has no children.
        item = new KeyItem("supported_printers", true);
        ArrayList<String> names = new ArrayList<String>();
        String[] printers = null;
        String[] ids = null;
        // Looked up once before the loop, because the fallback label repeats it for every
        // supported printer.
        String printerString = KeyViewerUtil.getString("printer");

        // The path is relative, so it is resolved against the process working directory. If the
        // file is missing, every supported printer gets the fallback label.
        File f = new File("../Common/printer_types.info");
        if (f.exists()) {
            FParse parser = new FParse(f.getAbsolutePath());
            try {
                parser.open();
                parser.createTree();
                printers = parser.getStrings("Name");
                ids = parser.getStrings("ID");
                // Names and IDs are treated as parallel arrays. A missing array or a length
                // mismatch discards both, so the loop falls back to generated labels rather than
                // pairing the wrong entries.
                if (printers == null || ids == null || printers.length != ids.length) {
                    printers = null;
                    ids = null;
                }
            }
            catch (FileNotFoundException ex) {
                // A missing file is only reported. Both arrays stay null, so the fallback labels
                // are used.
                ex.printStackTrace();
            }
        }

        // Printer numbers 0 to 1023 are each checked against the key, and only supported numbers
        // add names.
        for (int i = 0; i < 1024; i++) {
            if (ki.isPrinterSupported(i, Definitions.ReadingOptions.READING_OPT_KEYVIEWER)) {
                if (printers == null || ids == null) {
                    // Without a usable table, the label is "Z" followed by four lowercase hex
                    // digits of 0x1200 plus the number. For example, number 5 gives "Z1205" and
                    // number 32 gives "Z1220", each followed by the localized printer word.
                    names.add(String.format("Z%04x %s", 0x1200 + i, printerString));
                } else {
                    PrinterID printerID = PrinterID.getInstance();
                    long num = printerID.printerNumToID(i);
                    // The ID is formatted as eight lowercase hex digits, zero padded, and compared
                    // without regard to case. A table ID of "0000ABCD" therefore matches a
                    // computed "0000abcd".
                    String strID = String.format("%08x", num);
                    for (int p = 0; p < printers.length; p++) {
                        // Every table entry whose ID matches adds its name, so a shared ID can add
                        // several names. A supported printer with no matching entry adds none.
                        if (ids[p].equalsIgnoreCase(strID)) {
                            names.add(printers[p]);
                        }
                    }
                }
            }
        }

        // Names are sorted with StringSorter before being attached. The order of the tree follows
        // that comparator, not the printer number order.
        Collections.sort(names, new StringSorter());
        for (String name : names) {
            // Printer names are added with translate set to false, as they come from the table or
            // the generated label.
            item.getKeyItems().add(new KeyItem(name, false));
        }

        return item;
    }

    /**
     * Create the Verona key viewer tree item.
     *
     * @param ki   the key manager.
     * @return the new key item.
     */
    public static KeyItem getVeronaPermissions(HaspProvider ki) {
        KeyItem item = null;

        // The parent is built first so addExpiringKeyItem can attach the expiry row to it. When
        // remaining days are not supported, the parent is discarded and null is returned.
        item = new KeyItem("production_tools", true);
        if (addExpiringKeyItem(ki, item, Definitions.Application.APPLICATION_VERONAINTERFACE)) {
            return item;
        }
        else {
            return null;
        }
    }

    public static KeyItem getSwitchConnectPermissions(HaspProvider ki) {
        KeyItem item = null;

        // Same pattern as the Verona builder: a parent with a single expiry row, or null when the
        // application has no remaining-day data.
        item = new KeyItem("SwitchConnect", false);
        if (addExpiringKeyItem(ki, item, Definitions.Application.APPLICATION_SWITCHCONFIGURATOR)) {
            return item;
        }
        else {
            return null;
        }
    }

    public static KeyItem getPrintDataPlatformOptions(HaspProvider ki) {
        KeyItem item = null;

        // The parent exists only long enough to be filled. A false result from addExpiringKeyItem
        // means no expiry data, so the caller receives null.
        item = new KeyItem("site_wide_data_platform", true);
        if (addExpiringKeyItem(ki, item, Definitions.Application.APPLICATION_PRINTDATAPLATFORM)) {
            return item;
        }
        else {
            return null;
        }
    }

    public static KeyItem getOnyxHubPermissions(HaspProvider ki) {
        KeyItem item = null;

        item = new KeyItem("onyx_hub", true);
        if (addExpiringKeyItem(ki, item, Definitions.Application.APPLICATION_ONYXHUB)) {
            // The version is appended after the expiry row, and only when
            // getPrintDataPlatformVersion returned a non-empty string.
            String version = KeyViewerUtil.getPrintDataPlatformVersion(ki);
            if (version.length() > 0) {
                // The label is looked up here and passed with translate set to false, matching how
                // the expiry rows are labelled.
                addKeyItem(item, getString("version"), false, version);
            }
            return item;
        }
        else {
            return null;
        }
    }

    public static KeyItem getColorCheckOptions(HaspProvider ki) {
        KeyItem item = null;

        item = new KeyItem("ColorCheck", false);
        if (addExpiringKeyItem(ki, item, Definitions.Application.APPLICATION_COLORCHECK)) {
            // Features are visited in enum declaration order, so the children follow that order.
            Definitions.ColorCheckFeature[] features = Definitions.ColorCheckFeature.values();
            for (Definitions.ColorCheckFeature feature : features) {
                if (ki.isColorCheckFeatureSupported(feature)) {
                    // Each supported feature becomes a child with a null value. Null takes
                    // addKeyItem's non-Boolean branch, so the row is still created.
                    addKeyItem(item, Definitions.ColorCheckFeature.getString(feature), false, null);
                }
            }
            return item;
        }
        else {
            return null;
        }
    }

    public static KeyItem getAccuBoostPermissions(HaspProvider ki) {
        KeyItem item = null;

        // A parent with a single expiry row for the AccuBoost application, or null when remaining
        // days are not supported.
        item = new KeyItem("AccuBoost", false);
        if (addExpiringKeyItem(ki, item, Definitions.Application.APPLICATION_ACCUBOOST)) {
            return item;
        }
        else {
            return null;
        }
    }

    /**
     * Return the product version string.  A release version of 5.9 is
     * replaced by the beta version, or by 6.0 if the beta version is 5.0 or lower.
     *
     *  @param ki   the key manager.
     */
    private static String getProductVersion(IProvider ki) {
        String productVersion = "";

        int major = ki.getProductVersion(Definitions.ProductVersion.PRODUCTVERSION_RELEASE_MAJOR, Definitions.ReadingOptions.READING_OPT_KEYVIEWER);
        int minor = ki.getProductVersion(Definitions.ProductVersion.PRODUCTVERSION_RELEASE_MINOR, Definitions.ReadingOptions.READING_OPT_KEYVIEWER);

        // Release version 5.9 is replaced by the beta version. Every other release version is
        // shown as major.minor, so 6.1 gives "6.1".
        if (major == 5 && minor == 9) {
            major = ki.getProductVersion(Definitions.ProductVersion.PRODUCTVERSION_BETA_MAJOR, Definitions.ReadingOptions.READING_OPT_KEYVIEWER);
            minor = ki.getProductVersion(Definitions.ProductVersion.PRODUCTVERSION_BETA_MINOR, Definitions.ReadingOptions.READING_OPT_KEYVIEWER);

            // The beta version is shown unless both its major is 5 or less and its minor is 0.
            // Beta 6.2 gives "6.2", beta 4.3 gives "4.3", and beta 5.0 or 4.0 falls through to
            // "6.0".
            if ((major > 5) || (minor > 0)) {
                productVersion = major + "." + minor;
            }
            else {
                productVersion = "6.0";
            }
        }
        else {
            productVersion = major + "." + minor;
        }

        return productVersion;
    }

    private static String getPrintDataPlatformVersion(IProvider ki) {
        String productVersion = "";

        int major = ki.getPrintDataPlatformVersion(Definitions.PrintDataPlatformVersion.PRINTDATAPLATFORMVERSION_RELEASE_MAJOR, Definitions.ReadingOptions.READING_OPT_KEYVIEWER);
        int minor = ki.getPrintDataPlatformVersion(Definitions.PrintDataPlatformVersion.PRINTDATAPLATFORMVERSION_RELEASE_MINOR, Definitions.ReadingOptions.READING_OPT_KEYVIEWER);
        // An empty string is returned unless the major is positive and the minor is not negative.
        // So 2.0 gives "2.0" while 0.5 gives "", which the caller treats as no version.
        if (major > 0 && minor >= 0) {
            productVersion = major + "." + minor;
        }
        return productVersion;
    }

    /**
     * Determine the type of serial number.  The result is the OEM letter
     * followed by the license type letter and P.
     *
     *  @param provider  the key provider.
     * @return the serial number type.
     */
    private static String getSerialNumberType(HaspProvider provider) {
        // Defaults used when the key is expired, so an expired key always reports "M?P".
        String letter = "?";
        String oem = "M";
        if (!provider.isKeyExpired()) {
            // Any of the seven OEM IDs in this first test yields "O". The other OEM letters are
            // tried only when none of these match.
            if (provider.isOEMIDSupported(Definitions.OEMType.OEMTYPE_ONYX) || provider.isOEMIDSupported(Definitions.OEMType.OEMTYPE_AGFA, Definitions.ReadingOptions.READING_OPT_KEYVIEWER) || provider.isOEMIDSupported(Definitions.OEMType.OEMTYPE_MUTOH, Definitions.ReadingOptions.READING_OPT_KEYVIEWER) || provider.isOEMIDSupported(Definitions.OEMType.OEMTYPE_MILLER, Definitions.ReadingOptions.READING_OPT_KEYVIEWER) || provider.isOEMIDSupported(Definitions.OEMType.OEMTYPE_DESKTOP, Definitions.ReadingOptions.READING_OPT_KEYVIEWER) || provider.isOEMIDSupported(Definitions.OEMType.OEMTYPE_DESKTOP_PLUS, Definitions.ReadingOptions.READING_OPT_KEYVIEWER) || provider.isOEMIDSupported(Definitions.OEMType.OEMTYPE_KODAK, Definitions.ReadingOptions.READING_OPT_KEYVIEWER)) {
                oem = "O";
            }
            else {
                if (provider.isOEMIDSupported(Definitions.OEMType.OEMTYPE_RGI, Definitions.ReadingOptions.READING_OPT_KEYVIEWER)) {
                    oem = "R";
                }
                else if (provider.isOEMIDSupported(Definitions.OEMType.OEMTYPE_ILFORD, Definitions.ReadingOptions.READING_OPT_KEYVIEWER)) {
                    oem = "I";
                }
                else if (provider.isOEMIDSupported(Definitions.OEMType.OEMTYPE_INTERNAL, Definitions.ReadingOptions.READING_OPT_KEYVIEWER)) {
                    oem = "A";
                }
            }

            // The license type picks the middle letter. A non-expired trial key with an OEM from
            // the first group therefore yields "OTP".
            Definitions.LicenseType type = provider.getLicenseType(Definitions.ReadingOptions.READING_OPT_KEYVIEWER);
            if (type == Definitions.LicenseType.LICENSETYPE_NORMAL) {
                letter = "N";
            }
            else if (type == Definitions.LicenseType.LICENSETYPE_BETA) {
                letter = "B";
            }
            else if (type == Definitions.LicenseType.LICENSETYPE_DEALER) {
                letter = "D";
            }
            else if (type == Definitions.LicenseType.LICENSETYPE_INTERNAL) {
                letter = "I";
            }
            else if (type == Definitions.LicenseType.LICENSETYPE_TRIAL) {
                letter = "T";
            }
            else {
                // Any other license type
                if (provider.isLicenseLimitSupported(Definitions.LicenseLimits.LICENSELIMITS_EVAL, Definitions.ReadingOptions.READING_OPT_KEYVIEWER)) {
                    // Any unlisted license type reports "E" when the eval limit is supported and
                    // "?" otherwise.
                    letter = "E";
                }
                else {
                    letter = "?";
                }
            }
        }

        // Always three characters: OEM letter, license letter and "P".
        return oem + letter + "P";
    }

    /**
     * Return the formatted serial number of the key, or "Unknown" for
     * unsupported key types.
     *
     *  @param provider  the key provider.
     * @return the serial number.
     */
    private static String getSerialNumber(HaspProvider provider)
    {
        // Get the serial number
        String fullserial = provider.getLicenseSerial(Definitions.ReadingOptions.READING_OPT_KEYVIEWER);
        // Skips every leading non-digit, so "AB01234" leaves "01234". A serial with no digits
        // leaves an empty string.
        int stripto = 0;
        while (stripto < fullserial.length() && !Character.isDigit(fullserial.charAt(stripto)))
        {
            stripto++;
        }
        String serial = fullserial.substring(stripto);

        // Put it in
        String result = "Unknown";
        // Only SRM and HASP4 product types get a formatted serial. Any other type returns
        // "Unknown".
        if (provider.getProductType() == Definitions.LicenseProvider.LICENSEPROVIDER_SRM_HW || provider.getProductType() == Definitions.LicenseProvider.LICENSEPROVIDER_SRM_SW || provider.getProductType() == Definitions.LicenseProvider.LICENSEPROVIDER_SRM_NET) {
            if (provider.getProductType() == Definitions.LicenseProvider.LICENSEPROVIDER_SRM_SW) {
                // Software SRM keys show the digit part as is, so "AB01234" becomes "SRM-01234".
                result = "SRM-" + serial;
            }
            else {
                // Hardware and network SRM keys also show the value in hex. "01234" parses to
                // 1234, which is 4D2 in hex, padded to "000004D2", giving "SRM-01234 (000004D2)".
                // Integer.parseInt throws NumberFormatException on an empty string or non-digits
                // after the first digit.
                int num = Integer.parseInt(serial);
                String hex = Long.toHexString(num).toUpperCase();
                // Left-pads the hex text with zeros up to eight characters. Longer hex text is
                // left unchanged.
                while (hex.length() < 8) {
                    hex = "0" + hex;
                }
                result = "SRM-" + serial + " (" + hex + ")";
            }
        }
        else {
            if (provider.getProductType() == Definitions.LicenseProvider.LICENSEPROVIDER_HASP4) {
                // HASP4 keys use the full serial, including any leading non-digits. It is
                // left-padded with zeros to eight characters, so "1234" becomes "00001234".
                result = new String(fullserial);
                while (result.length() < 8) {
                    result = "0" + result;
                }
            }
        }
        return result;
    }

    /**
     * Determine the serial number for the RIP portion of the key.  Uses the
     * PS font serial if present, otherwise the license serial number.
     *
     *  @param provider  the key provider.
     * @return the RIP serial number.
     */
    private static String getRipSerial(HaspProvider provider) {
        // The font serial is read first, and any non-zero value takes precedence over the license
        // serial number.
        int rev = provider.getPSFontSerial(Definitions.ReadingOptions.READING_OPT_KEYVIEWER);
        int ver = provider.getLicenseVersion(Definitions.ReadingOptions.READING_OPT_KEYVIEWER);
        String serial = null;
        if (rev != 0) {
            // With a font serial of 7 and a license version of 3, the result is "7-3".
            serial = String.format("%d-%d", rev, ver);
        }
        else {
            double serialNum = provider.getLicenseSerialNum(Definitions.ReadingOptions.READING_OPT_KEYVIEWER);
            // The serial number is a double, so String.valueOf keeps the decimal part. For
            // example, 1234 with version 3 gives "1234.0-3".
            serial = String.format("%s-%d", String.valueOf(serialNum), ver);
        }
        return serial;
    }

    /**
     * Determine the expiration date of the key. A HASP4 key without an
     * expiration date is treated as perpetual.
     *
     *  @param provider  the key provider.
     */
    private static KeyDate getExpireDate(HaspProvider provider) {
        int date = provider.getLicenseExpirationDate(Definitions.ReadingOptions.READING_OPT_KEYVIEWER);
        // A zero date is replaced with the perpetual date only for HASP4 and HASP4_SIGNEZ keys.
        // Other key types keep 0 and pass it to KeyDate unchanged.
        if ((provider.getProductType() == Definitions.LicenseProvider.LICENSEPROVIDER_HASP4 || provider.getProductType() == Definitions.LicenseProvider.LICENSEPROVIDER_HASP4_SIGNEZ) && date == 0) {
            date = KeyDate.Perpetual_Date;
        }

        KeyDate exp = new KeyDate(date);
        return exp;
    }

    private static String getString(String name) {
        // Each lookup goes through the resource provider's factory instance, with this class as
        // the context, so every label in the class resolves through the same provider.
        return ResourceProvider.Factory.getInstance().getString(KeyViewerUtil.class, name);
    }
}
