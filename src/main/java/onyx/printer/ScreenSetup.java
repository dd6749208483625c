package onyx.printer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.provider.UriParser;

/**
 * A screen setup (or setting) contains bitmap screens for each channel that makes-up a halftone.
 * 
 */
public class ScreenSetup implements IDotPattern
{
    /** The name of the halftone setup */
    private String name;
    /** The collection of bitmap screen data */
    private Collection<ScreenData> data;
    /** Is this entity available? */
    private boolean available;
    /** Is this entity editable? */
    private boolean editable;

    /**
     * Creates a new ScreenSetup object
     * 
     * @param name
     *            the name
     * @param rhs
     *            the collection of bitmap screen data to add to this screen setup
     */
    public ScreenSetup(String name, Collection<ScreenData> rhs)
    {
        // A new setup starts unavailable but editable.
        available = false;
        editable = true;

        try
        {
            // The name is URI-decoded, so a percent-encoded name such as "A%20B" is stored as "A
            // B". If decoding fails, the raw name is kept.
            this.name = UriParser.decode(name);
        }
        catch (FileSystemException e)
        {
            this.name = name;
        }

        // Each incoming screen is cloned, so later changes to the caller's screens do not reach
        // this setup. A null collection gives an empty setup.
        this.data = new ArrayList<>();

        if (rhs != null)
        {
            for (ScreenData globData : rhs)
            {
                this.data.add(globData.clone());
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEditable()
    {
        return editable;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAvailable()
    {
        return available;
    }

    /**
     * Sets whether this entity is available
     * 
     * @param available
     *            whether this entity is available
     */
    @Override
    public void setAvailable(boolean available)
    {
        this.available = available;
    }

    /**
     * Adds the specified bitmap screen to this setup
     * 
     * @param item
     *            the bitmap screen to add
     */
    public void addScreenData(ScreenData item)
    {
        // A screen equal to one already held is not added a second time. Equality is by value, so
        // this also blocks a distinct but identical instance.
        if (!data.contains(item))
        {
            data.add(item);
        }
    }

    /**
     * Removes all bitmap screens from this setup
     */
    public void removeAllScreenData()
    {
        data.clear();
    }

    /**
     * Removes the specified bitmap screen from this setup
     * 
     * @param item
     *            the bitmap screen to remove
     */
    public void removeScreenData(ScreenData item)
    {
        // Removes the first screen equal to item by value, not by identity.
        data.remove(item);
    }

    /**
     * Sets the name of the halftone setup
     * 
     * @param string
     *            the name of the halftone setup
     */
    public void setName(String string)
    {
        name = string;
    }

    /**
     * Sets whether this entity is editable
     * 
     * @param editable
     *            whether this entity is editable
     */
    @Override
    public void setEditable(boolean editable)
    {
        this.editable = editable;
    }

    /**
     * Gets the name of the halftone setup
     * 
     * @return the name of the halftone setup
     */
    @Override
    public String toString()
    {
        return getName();
    }

    /**
     * Gets the collection of bitmap screens
     * 
     * @return the collection of bitmap screens
     */
    public Collection<ScreenData> getData()
    {
        // Returns a new list, so adding or removing through it leaves this setup unchanged. The
        // ScreenData elements themselves are still shared.
        return new ArrayList<>(data);
    }

    /**
     * Creates a clone of this halftone setup
     * 
     * @return the clone of this halftone setup
     */
    @Override
    public ScreenSetup clone()
    {
        ScreenSetup newSetup = null;

        try
        {
            newSetup = (ScreenSetup)super.clone();

            newSetup.name = name;
            // A fresh list of cloned screens, so the clone and the original share no mutable
            // screen.
            newSetup.data = new ArrayList<>();

            for (ScreenData globData : data)
            {
                newSetup.data.add(globData.clone());
            }

            newSetup.editable = editable;
            newSetup.available = available;
        }
        catch (CloneNotSupportedException e)
        {
            // Cannot happen for this class.
            throw new InternalError();
        }

        return newSetup;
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

        // Class check
        if (!(other instanceof ScreenSetup))
        {
            return false;
        }

        ScreenSetup rhs = (ScreenSetup)other;

        // Two null names compare equal. One null against one non-null compares unequal.
        if ((name != null) && (rhs.name != null))
        {
            if (!name.equals(rhs.name))
            {
                return false;
            }
        }
        else if ((name != null) || (rhs.name != null))
        {
            return false;
        }

        // The screen comparison ignores order: the sizes must match and each screen here must
        // appear in rhs. The available and editable flags are not compared.
        if ((data != null) && (rhs.data != null))
        {
            if (data.size() != rhs.data.size())
            {
                return false;
            }

            for (ScreenData datum : data)
            {
                if (!rhs.data.contains(datum))
                {
                    return false;
                }
            }
        }
        else if ((data != null) || (rhs.data != null))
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
        int result = 17;

        result = 37 * result + ((name == null) ? 0 : name.hashCode());
        result = 37 * result + ((data == null) ? 0 : new HashSet<>(data).hashCode());

        return result;
    }
}
