/*
 * Builds the label-to-value rows shown for a mode data's ink limit. It parses the mode data's
 * table with FParseInkLimitReader and fills an ordered map from localized label to JLabel, laid
 * out according to which ink limit type comes back. Limits held as fractions appear as rounded
 * integer percents. Advanced black and chromatic settings appear as a scaled percent or as
 * "automatic". A missing or invalid table yields an empty map.
 */
package onyx.mediamanager.detailsui;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.JComponent;
import javax.swing.JLabel;

import onyx.mediamanager.cms.inklimit.AdvancedInkLimit;
import onyx.mediamanager.cms.inklimit.BasicInkLimit;
import onyx.mediamanager.cms.inklimit.InkLimit;
import onyx.mediamanager.cms.inklimit.LegacyInkLimit;
import onyx.mediamanager.cms.inklimit.MultiChannelInkLimit;
import onyx.mediamanager.cms.inklimit.fparse.FParseInkLimitReader;
import onyx.printer.IModeData;
import onyx.printer.IPropertyDetail;
import onyx.printer.TableFile;

/**
 * Contains Ink Limit details
 */
public class InkLimitModeDataDetails implements IPropertyDetail
{
    private IModeData modeData;

    /**
     * Constructor
     * 
     * @param modeData the mode data whose ink limit is shown
     */
    public InkLimitModeDataDetails(IModeData modeData)
    {
        this.modeData = modeData;
    }

    /*
     * Gets the ink limit details.
     */
    public LinkedHashMap<String, JComponent> getPropertyDetails()
    {
        // LinkedHashMap keeps the rows in the order they are put.
        LinkedHashMap<String, JComponent> ret = new LinkedHashMap<String, JComponent>();

        //load the ink limit

        TableFile fparse = this.modeData.getTable();
        // The null check comes first so isValid is never called on a missing table.
        if (null == fparse || !fparse.isValid())
        {
            return ret;
        }

        FParseInkLimitReader fpr = new FParseInkLimitReader();
        fpr.parse(fparse);
        InkLimit inkLimit = fpr.getInkLimit();
        //create a basic ink limit if we don't have one
        inkLimit = (inkLimit == null) ? new BasicInkLimit() : inkLimit;
        // The first matching type wins; a limit of none of these four types leaves the map empty.
        if (inkLimit instanceof LegacyInkLimit)
        {
            //its a legacy linear ink limit
            LegacyInkLimit il = (LegacyInkLimit) inkLimit;
            // Locale number format with no minimum fraction digits, so 250.0 shows as "250" and
            // 2.5 as "2.5" (the default maximum is three fraction digits).
            NumberFormat nf = NumberFormat.getNumberInstance();
            nf.setMinimumFractionDigits(0);
            String ilText = nf.format(il.getInkLimit());
            ret.put(DetailsUtils.getString("ink_limit"), new JLabel(ilText));
        }
        else if (inkLimit instanceof BasicInkLimit)
        {
            //its a basic ink limit
            BasicInkLimit il = (BasicInkLimit) inkLimit;
            //convert to integer percent
            int single = (int) Math.round(il.getSingleInk() * 100);
            // Each fraction is scaled to percent and rounded, so 0.75 shows as 75; the next two
            // rows work the same way.
            ret.put(DetailsUtils.getString("single_colors"), new JLabel(""+single));
            int two = (int) Math.round(il.getDoubleInk() * 100);
            ret.put(DetailsUtils.getString("two_colors"), new JLabel(""+two));
            int three = (int) Math.round(il.getPlus3Ink() * 100);
            ret.put(DetailsUtils.getString("neutrals"), new JLabel(""+three));
        }
        else if (inkLimit instanceof MultiChannelInkLimit)
        {
            //its a total ink limit
            MultiChannelInkLimit il = (MultiChannelInkLimit) inkLimit;
            //convert to integer percent
            int total = (int) Math.round(il.getTotalInk() * 100);
            // Same scaling as the basic limit: a total of 2.4 shows as 240.
            ret.put(DetailsUtils.getString("total_ink"), new JLabel(""+total));

        }
        else if (inkLimit instanceof AdvancedInkLimit)
        {
            //advanced inkLimit
            AdvancedInkLimit ail = (AdvancedInkLimit) inkLimit;
            // put single and two color limits
            ArrayList<Integer> pcts = new ArrayList<Integer>();
            double[] ics = ail.getSingleInk();
            for (double d : ics)
            {
                // Each channel's fraction becomes a rounded percent, and the row prints in
                // ArrayList form, so 0.8 and 0.9 give "[80, 90]".
                pcts.add((int) Math.round(d * 100.0));
            }
            ret.put(DetailsUtils.getString("single_colors"), new JLabel(pcts.toString()));
            // The list is reused, so it is cleared before each row to keep earlier values out.
            pcts.clear();
            double[] icd = ail.getDoubleInk();
            for (double d : icd)
            {
                pcts.add((int) Math.round(d * 100));
            }
            ret.put(DetailsUtils.getString("two_colors"), new JLabel(pcts.toString()));
            pcts.clear();
            // put 3+ color limits
            pcts.add((int) Math.round(ail.getPlus3Ink() * 100));
            // The three-plus limit is a single value but still prints in list brackets, for
            // example "[95]".
            ret.put(DetailsUtils.getString("neutrals"), new JLabel(pcts.toString()));
            // put black and chromatic limits
            if (ail.getAutoBlack())
                ret.put(DetailsUtils.getString("black"), new JLabel(DetailsUtils.getString("automatic")));
            else
            {
                // Maps the black setting linearly and truncates toward zero: 1.0 gives 0, 2.0
                // gives 25, 3.0 gives 50 and 5.0 gives 100.
                int b = (int) (((ail.getBlack() - 1.0) / 4.0) * 100);
                ret.put(DetailsUtils.getString("black"), new JLabel(""+b));
            }
            if (ail.getAutoChromatic())
                ret.put(DetailsUtils.getString("chromatic"), new JLabel(DetailsUtils.getString("automatic")));
            else
            {
                // Same mapping as black: a chromatic setting of 4.0 gives (3.0 / 4.0) * 100 = 75.
                int c = (int) (((ail.getChromatic() - 1.0) / 4.0) * 100);
                ret.put(DetailsUtils.getString("chromatic"), new JLabel(""+c));
            }
        }
        // Returns the rows for the matched type, or an empty map when none matched.
        return ret;
    }
}
