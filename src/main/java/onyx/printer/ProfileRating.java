package onyx.printer;

import java.util.Arrays;

import onyx.framework.localization.LanguageResourceKey;

/**
 * This class is used to store ratings for a given profile.
 */
@LanguageResourceKey("repository/printer")
public class ProfileRating implements Cloneable
{
    private double[] ratings;

    /**
     * Default constructor. Sets all ratings to 0.0
     */
    public ProfileRating()
    {
        // The array is indexed by category ordinal, so reordering ProfileRating$Category changes
        // which stored value belongs to which category.
        ratings = new double[ProfileRating$Category.values().length];

        // New Java arrays are already zero-filled; the fill only makes that zero start explicit.
        Arrays.fill(ratings, 0.0);
    }

    /**
     * Copy constructor. This constructor creates a new array and copies the
     * values from the pRating parameter's array of values.
     *
     * @param pRating The ProfileRating to copy
     */
    protected ProfileRating(ProfileRating pRating)
    {
        this();
        copyFrom(pRating);
    }

    /**
     * Set the rating of this ProfileRating object for the given category
     *
     * @param category The category to set the value for
     * @param value The new magnitude value
     */
    public void setRating(ProfileRating$Category category, double value)
    {
        if (category != null)
        {
            // A null category is ignored without error, and getRating returns 0.0 for it.
            ratings[category.ordinal()] = value;
        }
    }

    /**
     * Get the rating of this ProfileRating object for the given category
     *
     * @param category The category to get the value for
     *
     * @return The the magnitude of the rating for the category
     */
    public double getRating(ProfileRating$Category category)
    {
        if (category == null)
            return 0.0;

        return ratings[category.ordinal()];
    }

    /**
     * Determine if another object is alike this ProfileRating. Rating
     * objects are alike if all rating values are the same.
     *
     * @return True if the object is a ProfileRating, and all ratings are the
     *         same.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;

        if (obj instanceof ProfileRating)
        {
            return Arrays.equals(ratings, ( (ProfileRating) obj ).ratings);
        }

        return false;
    }

    /**
     * Copy the contents of pRating to this instance
     *
     * @param pRating The ProfileRating to copy
     *
     * @throws IllegalArgumentException Thrown if the parameter is null
     */
    protected void copyFrom(ProfileRating pRating)
    {
        if (pRating == null)
            throw new IllegalArgumentException();

        // This fresh array is replaced whenever the source array exists, which the constructors
        // always ensure.
        ratings = new double[ProfileRating$Category.values().length];
        Arrays.fill(ratings, 0.0);

        if (pRating.ratings != null)
        {
            // The copy takes the source length, so ratings saved under a different category count
            // keep that size.
            ratings = Arrays.copyOf(pRating.ratings, pRating.ratings.length);
        }
    }

    /**
     * Create a hard copy clone of this ProfileRating object
     *
     * @return The newly cloned object
     */
    @Override
    public ProfileRating clone()
    {
        try
        {
            ProfileRating clone = (ProfileRating) super.clone();
            clone.copyFrom(this);

            return clone;
        }
        catch ( CloneNotSupportedException cnse )
        {
            throw new InternalError();
        }
    }

    /**
     * Get the string representation of this ProfileRating
     *
     * @return The contents of this ProfileRating as a string
     */
    @Override
    public String toString()
    {
        StringBuffer out = new StringBuffer();

        for (int i = 0; i < ratings.length; i++)
        {
            out.append(ratings[i] + " ");
        }

        return out.toString();
    }

    /**
     * Create a hash code from the ProfileRating object members
     *
     * Each member is added to the hash value
     *
     * @return The combined hash value
     */
    @Override
    public int hashCode()
    {
        int hash = 17;

        long lng = 0L;
        for (double member : ratings)
        {
            lng = Double.doubleToLongBits(member);
            // Each rating is folded the same way as a single Double hash and mixed in array order.
            hash = 37 * hash + (int) (lng ^ ( lng >>> 32 ) );
        }

        return hash;
    }
}
