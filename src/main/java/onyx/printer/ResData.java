package onyx.printer;

import onyx.framework.utils.Resolution;

/**
 * Contains the resolution information necessary for the OPS resolution object
 * 
 */
public class ResData implements Cloneable
{
    /** The base resolution object from which this object was retrieved */
    private Resolution resolution;
    /** The replication factor */
    private int replicate;
    /** The duplicate count [pixels] */
    private String dupCount;
    /** The number of line bytes for the IPDS interface */
    private long lineBytes;
    /** The density flag for public API usage */
    private int densityFlag;
    /** The full threshold percentage */
    private int fullThresh;
    /** The process options value */
    private int procOptVal;
    /** The process options mask value */
    private int procOptMask;
    /** The alias list for this resolution */
    private String[] aliasList;
    /** Is the entry in the table visible via the API? */
    private boolean visible;
    /** Is this entry custom? */
    private boolean custom;

    /**
     * Creates a new ResData object
     * 
     * @param resolution
     *            the base resolution object
     */
    public ResData(Resolution resolution)
    {
        // Defaults for a new entry: replicate 1, dupCount "1", lineBytes 1474 and fullThresh 300.
        // Visible and custom start false and the alias list starts null.
        replicate = 1;
        dupCount = "1";
        lineBytes = 1474L;
        densityFlag = 0;
        fullThresh = 300;
        procOptVal = 0;
        procOptMask = 0;
        this.resolution = resolution;
    }

    /**
     * Copy constructor
     * 
     * @param rhs
     *            object from which to copy
     */
    protected ResData(ResData rhs)
    {
        // Requires rhs and rhs.resolution to be non-null, since the resolution is cloned here. The
        // copy owns its own Resolution instance.
        this(rhs.resolution.clone());
        replicate = rhs.replicate;
        dupCount = rhs.dupCount;
        lineBytes = rhs.lineBytes;
        densityFlag = rhs.densityFlag;
        fullThresh = rhs.fullThresh;
        procOptVal = rhs.procOptVal;
        procOptMask = rhs.procOptMask;
        visible = rhs.visible;
        custom = rhs.custom;
        aliasList = (rhs.aliasList == null) ? null : rhs.aliasList.clone();
    }

    /**
     * Gets the resolution object
     * 
     * @return the resolution object
     */
    public Resolution getResolution()
    {
        return resolution;
    }

    /**
     * Sets the resolution object
     * 
     * @param resolution
     *            the resolution object
     */
    public void setResolution(Resolution resolution)
    {
        this.resolution = resolution;
    }

    /**
     * Gets the alias list for this resolution
     * 
     * @return the alias list (or <code>null</code> if not provided)
     */
    public String[] getAliasList()
    {
        return aliasList;
    }

    /**
     * Sets the alias list for this resolution
     * 
     * @param aliasList
     *            the alias list
     */
    public void setAliasList(String[] aliasList)
    {
        this.aliasList = aliasList;
    }

    /**
     * Gets the replication factor
     * 
     * @return the replication factor
     */
    public int getReplicate()
    {
        return replicate;
    }

    /**
     * Sets the replication factor
     * 
     * @param replicate
     *            the replication factor
     */
    public void setReplicate(int replicate)
    {
        this.replicate = replicate;
    }

    /**
     * Gets the duplicate count
     * 
     * @return the duplicate count
     */
    public String getDupCount()
    {
        return dupCount;
    }

    /**
     * Sets the duplicate count
     * 
     * @param dupCount
     *            the duplicate count
     */
    public void setDupCount(String dupCount)
    {
        this.dupCount = dupCount;
    }

    /**
     * Gets the number of line bytes for the IPDS printer interface
     * 
     * @return the number of line bytes
     */
    public long getLineBytes()
    {
        return lineBytes;
    }

    /**
     * Sets the number of line bytes for the IPDS printer interface
     * 
     * @param lineBytes
     *            the number of line bytes
     */
    public void setLineBytes(long lineBytes)
    {
        this.lineBytes = lineBytes;
    }

    /**
     * Gets the density flag for the public API
     * 
     * @return the density flag value
     */
    public int getDensityFlag()
    {
        return densityFlag;
    }

    /**
     * Sets the density flag value for the public API
     * 
     * @param densityFlag
     *            the density flag value
     */
    public void setDensityFlag(int densityFlag)
    {
        this.densityFlag = densityFlag;
    }

    /**
     * Gets the full threshold value
     * 
     * @return the full threshold
     */
    public int getFullThreshold()
    {
        return fullThresh;
    }

    /**
     * Sets the full threshold value
     * 
     * @param fullThresh
     *            the full threshold value
     */
    public void setFullThreshold(int fullThresh)
    {
        this.fullThresh = fullThresh;
    }

    /**
     * Gets the process options value
     * 
     * @return the process options value
     */
    public int getProcessOptionsValue()
    {
        return procOptVal;
    }

    /**
     * Sets the process options value
     * 
     * @param procOptVal
     *            the process options value
     */
    public void setProcessOptionsValue(int procOptVal)
    {
        this.procOptVal = procOptVal;
    }

    /**
     * Gets the process options mask value
     * 
     * @return the process options mask value
     */
    public int getProcessOptionsMask()
    {
        return procOptMask;
    }

    /**
     * Sets the process options mask value
     * 
     * @param procOptMask
     *            the process options mask value
     */
    public void setProcessOptionsMask(int procOptMask)
    {
        this.procOptMask = procOptMask;
    }

    /**
     * Gets the name of the base resolution object
     * 
     * @return the name of the base resolution object
     */
    public String getName()
    {
        // A null resolution yields an empty name rather than throwing.
        return ((resolution == null) ? "" : resolution.getName());
    }

    /**
     * Sets whether this entry is visible to the public API
     * 
     * @param visible
     *            <code>true</code> if so, <code>false</code> otherwise
     */
    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    /**
     * Determines whether this entry is visible to the public API
     * 
     * @return <code>true</code> if so, <code>false</code> otherwise
     */
    public boolean isVisible()
    {
        return visible;
    }

    /**
     * Sets whether this entry is custom
     * 
     * @param custom
     *            <code>true</code> if so, <code>false</code> otherwise
     */
    public void setCustom(boolean custom)
    {
        this.custom = custom;
    }

    /**
     * Determines whether this entry is custom
     * 
     * @return <code>true</code> if so, <code>false</code> otherwise
     */
    public boolean isCustom()
    {
        return custom;
    }

    /**
     * {@inheritDoc} Provides the alias if available, or the base resolution object's string form
     */
    @Override
    public String toString()
    {
        String alias = null;

        // With no base resolution there is no alias or string form to report, so the result is
        // empty.
        if (resolution == null)
        {
            return "";
        }

        alias = resolution.getAlias();

        // Both a null and an empty alias fall back to the resolution's own string form.
        return (((alias == null) || (alias.isEmpty())) ? resolution
            .toString() : alias);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object other)
    {
        // Object references
        if (other == this)
        {
            return true;
        }

        // Basic class check
        if (!(other instanceof ResData))
        {
            return false;
        }

        // Primitives
        ResData rhs = (ResData)other;

        // The visible, custom and alias list fields take no part in equality. Two entries that
        // differ only in those are equal.
        if ((replicate != rhs.replicate) || (fullThresh != rhs.fullThresh)
            || (procOptVal != rhs.procOptVal)
            || (procOptMask != rhs.procOptMask) || (densityFlag != rhs.densityFlag)
            || (lineBytes != rhs.lineBytes))
        {
            return false;
        }

        // Objects
        if ((dupCount != null) && (rhs.dupCount != null))
        {
            if (!dupCount.equals(rhs.dupCount))
            {
                return false;
            }
        }
        else if ((dupCount != null) || (rhs.dupCount != null))
        {
            return false;
        }

        // Resolution equality follows the same null rule: both null is a match, one null is not.
        if ((resolution != null) && (rhs.resolution != null))
        {
            if (!resolution.equals(rhs.resolution))
            {
                return false;
            }
        }
        else if ((resolution != null) || (rhs.resolution != null))
        {
            return false;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        // Every field hashed here is also compared in equals. This keeps equal objects at equal
        // hash codes.
        int result = 17;

        // Integral types
        result = 37 * result + replicate;
        result = 37 * result + fullThresh;
        result = 37 * result + procOptVal;
        result = 37 * result + procOptMask;
        result = 37 * result + densityFlag;

        // replicate is mixed in a second time through the bit pattern of its double value. This
        // folds the high and low 32 bits together.
        long replicateBits = Double.doubleToLongBits(replicate);
        
        result = 37 * result + (int)(replicateBits ^ (replicateBits >>> 32));

        // Others
        result = 37 * result + ((dupCount == null) ? 0 : dupCount.hashCode());
        result = 37 * result + ((resolution == null) ? 0 : resolution.hashCode());

        return result;
    }

    /**
     * Copies the values of the specified object into this object
     * 
     * @param rhs
     *            the object from which to copy values
     */
    protected void copyFrom(ResData rhs)
    {
        // A null source leaves this object unchanged.
        if (rhs == null)
        {
            return;
        }

        replicate = rhs.replicate;
        dupCount = rhs.dupCount;
        lineBytes = rhs.lineBytes;
        densityFlag = rhs.densityFlag;
        fullThresh = rhs.fullThresh;
        procOptVal = rhs.procOptVal;
        procOptMask = rhs.procOptMask;
        visible = rhs.visible;
        custom = rhs.custom;

        // When the source has no resolution, this object keeps whatever resolution it already had
        // rather than becoming null.
        if (rhs.resolution != null)
        {
            resolution = rhs.resolution.clone();
        }
    }

    /**
     * Creates an clone of this object
     * 
     * @return the clone (which will be a deep copy of this object)
     */
    @Override
    public ResData clone()
    {
        ResData clone = null;

        try
        {
            // Object.clone gives a shallow copy that still shares the Resolution. The copyFrom
            // call below replaces it with a cloned one.
            clone = (ResData)super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // Cannot happen because the class implements Cloneable.
            throw new InternalError();
        }

        clone.copyFrom(this);

        return clone;
    }
}
