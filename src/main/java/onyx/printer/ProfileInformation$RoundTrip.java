package onyx.printer;

/**
 * This is a helper class for ProfileInformation. It stores round trip
 * information for a profile, and provides a neat reuse of statements.
 */
class ProfileInformation$RoundTrip
{
    /**
     * Package-private fields so ProfileInformation can read and write them directly without
     * accessors.
     */
    double min;
    double max;
    double average;

    /**
     * Basic constructor, which sets all values to zero.
     */
    ProfileInformation$RoundTrip()
    {
        min = average = max = 0.0;
    }

    /**
     * Copy constructor.
     *
     * @param rt The round trip object to copy
     */
    ProfileInformation$RoundTrip(ProfileInformation$RoundTrip rt)
    {
        this.min = rt.min;
        this.max = rt.max;
        this.average = rt.average;
    }

    /**
     * Determine if another object is alike this round trip. Round trip
     * information is said to be alike if the minimum, maximum and average
     * values are all the same.
     *
     * @param object The object to compare for equality
     *
     * @return True if the parameter is a round trip object, and all
     *         values are the same.
     */
    @Override
    public boolean equals(Object object)
    {
        if (object == this)
            return true;

        if (object instanceof ProfileInformation$RoundTrip)
        {
            ProfileInformation$RoundTrip that = (ProfileInformation$RoundTrip) object;

            // Uses primitive ==, so a NaN in any field makes an object unequal even to a copy of
            // itself, while 0.0 and -0.0 count as equal.
            return (this.min == that.min) && (this.max == that.max) &&
                    (this.average == that.average);
        }

        return false;
    }

    /**
     * Hash code calculation for the round trip
     *
     * The bits of each double member are folded into an int and combined
     * into the hash value
     *
     * @return The computed hash code
     */
    @Override
    public int hashCode()
    {
        int hash = 17;

        long longValue = Double.doubleToLongBits(min);
        // Folds the 64 bits into an int by XORing the high half into the low half, the same method
        // Double.hashCode uses.
        hash = 37 * hash + (int) (longValue ^ ( longValue >>> 32 ) );

        longValue = Double.doubleToLongBits(max);
        hash = 37 * hash + (int) (longValue ^ ( longValue >>> 32 ) );

        longValue = Double.doubleToLongBits(average);
        hash = 37 * hash + (int) (longValue ^ ( longValue >>> 32 ) );

        return hash;
    }
}
