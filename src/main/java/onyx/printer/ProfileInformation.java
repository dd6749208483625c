package onyx.printer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

/**
 * This class contains information about a given profile. This information
 * consists of such things as color difference in L*a*b* space, ratings for the
 * profile in certain categories of printing, and more.
 */
public class ProfileInformation implements Cloneable
{
    /**
     * Every field is set by both constructors and replaced by copyFrom, so instances never share
     * maps or lists.
     */
    private ProfileRating rating;
    private HashMap<DeltaE.Category, DeltaE> deltaMap;
    private ProfileInformation$RoundTrip roundTrip;
    private HashMap<GamutInfo, Double> gamutMap;
    private Collection<ColorMatch> matchData;

    /**
     * Default constructor.
     */
    public ProfileInformation()
    {
        rating = new ProfileRating();
        roundTrip = new ProfileInformation$RoundTrip();
        deltaMap = new HashMap<DeltaE.Category, DeltaE>();
        // Each category starts out with a zeroed entry, so the getters find a value even before
        // any results are stored.
        deltaMap.put(DeltaE.Category.TOTAL, new DeltaE(DeltaE.Category.TOTAL, 0, 0.0, 0.0, 0.0,
                                                      0.0) );
        deltaMap.put(DeltaE.Category.SHADOWS, new DeltaE(DeltaE.Category.SHADOWS, 0, 0.0, 0.0,
                                                        0.0, 0.0) );
        deltaMap.put(DeltaE.Category.MIDTONES, new DeltaE(DeltaE.Category.MIDTONES, 0, 0.0,
                                                         0.0, 0.0, 0.0) );
        deltaMap.put(DeltaE.Category.HIGHLIGHTS, new DeltaE(DeltaE.Category.HIGHLIGHTS, 0,
                                                           0.0, 0.0, 0.0, 0.0) );
        deltaMap.put(DeltaE.Category.COATED, new DeltaE(DeltaE.Category.COATED, 0, 0.0, 0.0,
                                                       0.0, 0.0) );
        deltaMap.put(DeltaE.Category.UNCOATED, new DeltaE(DeltaE.Category.UNCOATED, 0, 0.0,
                                                         0.0, 0.0, 0.0) );
        deltaMap.put(DeltaE.Category.PROCESS_COATED, new DeltaE(DeltaE.Category.PROCESS_COATED, 0,
                                                               0.0, 0.0, 0.0, 0.0) );
        deltaMap.put(DeltaE.Category.OTHER, new DeltaE(DeltaE.Category.OTHER, 0, 0.0, 0.0, 0.0,
                                                      0.0) );
        gamutMap = new HashMap<GamutInfo, Double>();
        matchData = new ArrayList<ColorMatch>();
    }

    /**
     * Copy constructor.
     *
     * @param info The profile information to copy
     */
    protected ProfileInformation(ProfileInformation info)
    {
        // This does nothing when info is null, which leaves every field null and makes later calls
        // throw.
        copyFrom(info);
    }

    /**
     * Determine if another object is alike this ProfileInformation. Profile
     * information is said to be alike if all other members are equal, in terms
     * of their equals() operator.
     *
     * @param obj The object to compare for equality
     *
     * @return True if the parameter is a ProfileInformation object, and all
     *         other members are considered equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;

        if (obj instanceof ProfileInformation)
        {
            ProfileInformation that = (ProfileInformation) obj;
            if (! roundTrip.equals(that.roundTrip) )
                return false;

            if (! rating.equals(that.rating) )
                return false;

            // Comparing sizes first means the containsKey checks below also rule out extra keys on
            // either side.
            if (deltaMap.size() != that.deltaMap.size() )
                return false;

            Set<DeltaE.Category> keys = that.deltaMap.keySet();

            if (keys != null)
            {
                for (DeltaE.Category dec : keys)
                {
                    if (! deltaMap.containsKey(dec) )
                        return false;

                    if (! deltaMap.get(dec).equals(that.deltaMap.get(dec) ) )
                        return false;
                }
            }

            // As with deltaMap, the size check rules out extra keys on either side.
            if (gamutMap.size() != that.gamutMap.size() )
                return false;

            Set<GamutInfo> gamutKeys = that.gamutMap.keySet();
            if (gamutKeys != null)
            {
                for (GamutInfo info : gamutKeys)
                {
                    if (! gamutMap.containsKey(info) )
                        return false;

                    // A key that is present but mapped to null in this gamutMap throws a
                    // NullPointerException here.
                    if (! gamutMap.get(info).equals(that.gamutMap.get(info) ) )
                        return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Calculate the hash code. Each member is combined with the next, starting
     * from a seed of 17.
     *
     * @return The computed hash code
     */
    @Override
    public int hashCode()
    {
        int hash = 17;
        hash = 37 * hash + (roundTrip == null ? 0 : roundTrip.hashCode() );
        hash = 37 * hash + (rating == null ? 0 : rating.hashCode() );
        // Hashes the whole map, matching equals, which compares every key on both sides.
        hash = 37 * hash + (deltaMap == null ? 0 : deltaMap.hashCode() );
        hash = 37 * hash + (gamutMap == null ? 0 : gamutMap.hashCode() );

        return hash;
    }

    /**
     * Store delta E information for the profile on a given data set
     *
     * @param cat The category of the information
     * @param de The delta E information
     */
    public void setDeltaE(DeltaE.Category cat, DeltaE de)
    {
        // HashMap.put already replaces the old value; removing first changes nothing in the
        // result.
        deltaMap.remove(cat);
        // The DeltaE is stored as given, not cloned, so later changes to it show through here.
        deltaMap.put(cat, de);
    }

    /**
     * Add gamut information for a given color space gamut
     *
     * @param gi The GamutInfo category to add
     * @param volume The volume of the gamut
     */
    public void addGamutInfo(GamutInfo gi, double volume)
    {
        gamutMap.remove(gi);
        gamutMap.put(gi, volume);
    }

    /**
     * Get volume information for a given gamut
     *
     * @param gi The GamutInfo category to retrieve a volume for
     *
     * @return The volume in L*a*b* space
     */
    public double getGamutInfo(GamutInfo gi)
    {
        // An unknown gamut and a stored volume of 0 both return 0.0 and cannot be told apart.
        Double d = gamutMap.get(gi);
        if (d != null)
        {
            return d.doubleValue();
        }

        return 0.0;
    }

    /**
     * Get the volume (in percent) which has a ΔΕ of 2 or less
     *
     * @param cat The ΔΕ category to retrieve a value for
     *
     * @return The percentage (in terms of gamut volume percent) which has a ΔΕ
     *         of 2 or less
     */
    public double getLessThan2(DeltaE.Category cat)
    {
        DeltaE de = deltaMap.get(cat);
        if (de != null)
            return de.getLessThan2();

        return 0.0;
    }

    /**
     * Get the volume (in percent) which has a ΔΕ of 5 or less
     *
     * @param cat The ΔΕ category to retrieve a value for
     *
     * @return The percentage (in terms of gamut volume percent) which has a ΔΕ
     *         of 5 or less
     */
    public double getLessThan5(DeltaE.Category cat)
    {
        DeltaE de = deltaMap.get(cat);
        if (de != null)
            return de.getLessThan5();

        return 0.0;
    }

    /**
     * Get the volume (in percent) which has a ΔΕ of 10 or less
     *
     * @param cat The ΔΕ category to retrieve a value for
     *
     * @return The percentage (in terms of gamut volume percent) which has a ΔΕ
     *         of 10 or less
     */
    public double getLessThan10(DeltaE.Category cat)
    {
        DeltaE de = deltaMap.get(cat);
        if (de != null)
            return de.getLessThan10();

        return 0.0;
    }

    /**
     * Get the total count of delta e values which have been computed for a
     * given category
     *
     * @param cat The delta e category to get a count for
     *
     * @return The count, or 0 if the category has no information
     */
    public int getCount(DeltaE.Category cat)
    {
        DeltaE de = deltaMap.get(cat);
        if (de != null)
            return de.getCount();

        return 0;
    }

    /**
     * Get the average ΔΕ for the given color category
     *
     * @param cat The color category to retrieve average for
     *
     * @return The computed average
     */
    public double getAverage(DeltaE.Category cat)
    {
        DeltaE de = deltaMap.get(cat);
        if (de != null)
            return de.getAverage();

        return 0.0;
    }

    /**
     * Get the minimum round trip ΔΕ for a given profile
     *
     * @return The minimum number
     */
    public double getMinRoundTrip()
    {
        return roundTrip.min;
    }

    /**
     * Set the minimum round trip ΔΕ for a given profile
     *
     * @param value The new minimum value
     */
    public void setMinRoundTrip(double value)
    {
        roundTrip.min = value;
    }

    /**
     * Get the maximum round trip ΔΕ for a given profile
     *
     * @return The maximum number
     */
    public double getMaxRoundTrip()
    {
        return roundTrip.max;
    }

    /**
     * Set the maximum round trip ΔΕ for a given profile
     *
     * @param value The new maximum value
     */
    public void setMaxRoundTrip(double value)
    {
        roundTrip.max = value;
    }

    /**
     * Get the average round trip ΔΕ for a given profile
     *
     * @return The average number
     */
    public double getAverageRoundTrip()
    {
        return roundTrip.average;
    }

    /**
     * Set the average round trip ΔΕ for a given profile
     *
     * @param value The new average value
     */
    public void setAverageRoundTrip(double value)
    {
        roundTrip.average = value;
    }

    /**
     * Get a hard copy of the ProfileRating held by this ProfileInformation
     *
     * @return A hard copy clone of the ProfileRating
     */
    public ProfileRating getProfileRatings()
    {
        // A copy is handed out, so callers cannot change the stored ratings through the returned
        // object.
        return rating.clone();
    }

    /**
     * Set the ProfileRating for this ProfileInformation. The ProfileRating
     * passed in is NOT cloned, and is held as is.
     *
     * @param profRating The new ProfileRating object
     */
    public void setProfileRatings(ProfileRating profRating)
    {
        // Unlike the getter this keeps the caller's object, and a null argument makes equals and
        // clone throw later.
        this.rating = profRating;
    }

    /**
     * Get the gamut volume for a given gamut category. If the profile
     * information does not have a magnitude for that category, 0.0 is returned
     * by default.
     *
     * @param info The gamut category to retrieve a volume for
     *
     * @return The volume for the category
     */
    public double getGamutVolume(GamutInfo info)
    {
        Double value = gamutMap.get(info);
        if (value != null)
            return value.doubleValue();

        return 0.0;
    }

    /**
     * Set the collection of ColorMatch data for this ProfileInformation. The
     * parameter collection is not held by this instance, but rather the
     * contents are, in a copied form.
     *
     * @param matches The Collection of ColorMatch objects, or null to clear
     */
    public void setColorMatchData(Collection<ColorMatch> matches)
    {
        this.matchData.clear();
        if (matches != null)
        {
            for (ColorMatch match : matches)
            {
                // A null element in matches throws here, after matchData has already been cleared.
                this.matchData.add(match.clone());
            }
        }
    }

    /**
     * Get the collection of ColorMatch data held by this ProfileInformation.
     * The collection is a new copy, but the ColorMatch objects held by this
     * instance are not cloned.
     *
     * @return The Collection of ColorMatch objects
     */
    public Collection<ColorMatch> getColorMatchData()
    {
        // Only the list is new; callers that change a returned ColorMatch change the stored one
        // too.
        return new ArrayList<ColorMatch>(matchData);
    }

    /**
     * Copy the contents of the profile information object to this instance.
     *
     * @param info The object to copy into this
     */
    protected void copyFrom(ProfileInformation info)
    {
        if (info == null)
            return;

        // Every part is deep-copied except the gamut Double values, which are immutable.
        this.rating = info.rating.clone();
        this.roundTrip = new ProfileInformation$RoundTrip(info.roundTrip);

        this.deltaMap = new HashMap<DeltaE.Category, DeltaE>();
        Set<DeltaE.Category> keys = info.deltaMap.keySet();

        if (keys != null)
        {
            for (DeltaE.Category dec : keys)
            {
                deltaMap.put(dec, info.deltaMap.get(dec).clone() );
            }
        }

        this.gamutMap = new HashMap<GamutInfo, Double>();
        Set<GamutInfo> gamutKeys = info.gamutMap.keySet();

        if (gamutKeys != null)
        {
            for (GamutInfo key : gamutKeys)
            {
                this.gamutMap.put(key, info.gamutMap.get(key) );
            }
        }

        this.matchData = new ArrayList<ColorMatch>();
        if (info.matchData != null)
        {
            for (ColorMatch match : info.matchData)
            {
                this.matchData.add(match.clone() );
            }
        }
    }

    /**
     * Create a hard copy of this ProfileInformation object.
     *
     * @return The newly copied ProfileInformation object
     */
    @Override
    public ProfileInformation clone()
    {
        try
        {
            // super.clone shares all maps with this object; copyFrom replaces each one with a
            // fresh copy so the two never alias.
            ProfileInformation clone = (ProfileInformation) super.clone();
            clone.copyFrom(this);

            return clone;
        }
        catch ( CloneNotSupportedException cnse )
        {
            throw new InternalError();
        }
    }
}
