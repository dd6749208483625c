/*
 * Keeps, for each ink channel of a printer, an ordered list of levels where each level pairs a
 * name with an Integer output value. Every MLInfo makes its own twenty Channel objects, one per
 * ChannelType, and keys a HashMap by them; Channel defines no equals or hashCode, so lookups go by
 * object identity and callers must pass this instance's Channel fields or ones shared with it. The
 * level accessors find a channel's list through getChannelData and index into it. copyFrom
 * deep-copies the lists but keeps the same Channel keys, which both the copy constructor and clone
 * rely on.
 */
package onyx.printer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import onyx.framework.utils.NameValuePair;

public class MLInfo implements Cloneable
{
    
    public MLInfo()
    {
        
    }
    /**
     * Takes over the source's Channel objects before copyFrom runs, so the copied map's keys are
     * the very fields this instance exposes; with a null source the fresh channels and the empty
     * map stay.
     */
    protected MLInfo(MLInfo info)
    {
        this();
        if(info != null)
        {
            CYAN = info.CYAN;
            MAGENTA = info.MAGENTA;
            YELLOW = info.YELLOW;
            BLACK = info.BLACK;
            ORANGE = info.ORANGE;
            RED = info.RED;
            GREEN = info.GREEN;
            BLUE = info.BLUE;
            SPOT_1 = info.SPOT_1;
            SPOT_2 = info.SPOT_2;
            SPOT_3 = info.SPOT_3;
            SPOT_4 = info.SPOT_4;
            SPOT_5 = info.SPOT_5;
            SPOT_6 = info.SPOT_6;
            SPOT_7 = info.SPOT_7;
            SPOT_8 = info.SPOT_8;
            SPOT_9 = info.SPOT_9;
            SPOT_10 = info.SPOT_10;
            SPOT_11 = info.SPOT_11;
            SPOT_12 = info.SPOT_12;
        }
        copyFrom(info);
    }
    /**
     * @param c
     * @return The names/aliases associated with a Channel in the proper order.
     */
    public ArrayList<String> getLevelNames(Channel c)
    {
        // Names come back in the list's level order; a channel without data, or a null channel,
        // gives null rather than an empty list.
        ArrayList<NameValuePair> list = getChannelData(c);
        if(list != null)
        {
           ArrayList<String> names = new ArrayList<String>(list.size());
           for(NameValuePair item : list)
           {
               names.add(item.getName());
           }
           return names;
        }
        else
            return null;
    }
    
    /**
     * @param c
     * @param level
     * @return name associated with channel at the given level.
     */
    public String getLevelName(Channel c, int level)
    {
        // A null channel throws, but a channel that merely has no data returns null; the level is
        // checked only once data exists, so level 5 on a three-level list throws
        // IndexOutOfBoundsException.
        if(c == null) throw new IllegalArgumentException("Channel is null");
        ArrayList<NameValuePair> list = getChannelData(c);
        if(list != null)
        {
            if(level < 0 || level >= list.size()) 
                throw new IndexOutOfBoundsException("Invalid level: "+level);
            NameValuePair data = list.get(level);
            if(data != null)
                return data.getName();
            else return null; //uh oh
        }
       return null;
    }
    
    /**
     * @param c
     * @param level
     * @return Output value associated with channel at the given level.
     */
    public int getLevelValue(Channel c, int level)
    {
        if(c == null) throw new IllegalArgumentException("Channel is null");
        // Follows getLevelName, except that no data or a null entry gives 0; the stored value must
        // be an Integer or the cast fails.
        ArrayList<NameValuePair> list = getChannelData(c);
        if(list != null)
        {
            if(level < 0 || level >= list.size()) 
                throw new IndexOutOfBoundsException("Invalid level: "+level);
            NameValuePair data = list.get(level);
            if(data != null)
                return ((Integer)data.getValue()).intValue();
            else return 0; //uh oh
        }
       return 0;
    }
    
    public void setLevelValue(Channel c, int level, int value)
    {
        if(c == null) throw new IllegalArgumentException("Channel is null");
        // A channel without data is silently skipped, so this cannot create levels; setChannelData
        // has to supply the list first.
        ArrayList<NameValuePair> list = getChannelData(c);
        if(list != null)
        {
            if(level < 0 || level >= list.size()) 
                throw new IndexOutOfBoundsException("Invalid level: "+level);
            NameValuePair data = list.get(level);
            if(data != null)
                data.setValue(value);
        }       
    }
    
    /**
     * @param c
     * @return Data in the form of NameValuePair for channel c; null of none exists.
     */
    public ArrayList<NameValuePair> getChannelData(Channel c)
    {
        return (c!= null) ? map.get(c) : null;
    }
    /**
     * Set or reset the data associated with a specific channel.
     * @param c discreet channel
     * @param list ordered list for channel c containing levels and names.
     */
    public void setChannelData(Channel c, ArrayList<NameValuePair> list )
    {
        // The list is stored as given, not copied, so later changes by the caller show through; a
        // null list still adds a key, which counts in toString and equals but not in
        // getChannelsPresent.
        if(c != null) map.put(c,list);
    }
    public void setChannelAlias(Channel c, String alias)
    {
        // The alias lives on the Channel object, so every MLInfo holding that object, such as a
        // clone, sees the change; copyFrom does not copy it.
        if(c != null) c.setAlias(alias);
    }
    public String getChannelAlias(Channel c)
    {
        return (c != null) ? c.getAlias() : null;
    }
    public ArrayList<Channel> getChannelsPresent()
    {
        // Lists channels in a fixed order (cyan, magenta, yellow, black, orange, red, green, blue,
        // then spots 1 to 12), keeping only those whose list is non-null; a key that is not one of
        // this instance's channel fields is never listed.
        ArrayList<Channel> channels = new ArrayList<Channel>();   
        if(map.get(CYAN) != null)
            channels.add(CYAN);
        if(map.get(MAGENTA) != null)
            channels.add(MAGENTA);
        if(map.get(YELLOW) != null)
            channels.add(YELLOW);
        if(map.get(BLACK) != null)
            channels.add(BLACK);
        if(map.get(ORANGE) != null)
            channels.add(ORANGE);
        if(map.get(RED) != null)
            channels.add(RED);
        if(map.get(GREEN) != null)
            channels.add(GREEN);
        if(map.get(BLUE) != null)
            channels.add(BLUE);
        if(map.get(SPOT_1) != null)
            channels.add(SPOT_1);
        if(map.get(SPOT_2) != null)
            channels.add(SPOT_2);
        if(map.get(SPOT_3) != null)
            channels.add(SPOT_3);
        if(map.get(SPOT_4) != null)
            channels.add(SPOT_4);
        if(map.get(SPOT_5) != null)
            channels.add(SPOT_5);
        if(map.get(SPOT_6) != null)
            channels.add(SPOT_6);
        if(map.get(SPOT_7) != null)
            channels.add(SPOT_7);
        if(map.get(SPOT_8) != null)
            channels.add(SPOT_8);
        if(map.get(SPOT_9) != null)
            channels.add(SPOT_9);
        if(map.get(SPOT_10) != null)
            channels.add(SPOT_10);
        if(map.get(SPOT_11) != null)
            channels.add(SPOT_11);
        if(map.get(SPOT_12) != null)
            channels.add(SPOT_12);
        return channels;
    }
    @Override
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }
        else if (o instanceof MLInfo)
        {
            MLInfo oi = (MLInfo) o;
            // Equal means the same number of keys and, for each key here, the same Channel object
            // in the other map with a list of equal length whose NameValuePairs match position by
            // position; a null list matches only a null list. Separately built instances holding
            // data are equal only if their maps use the same Channel objects as keys.
            int sz = this.map.size();
            if(sz == oi.map.size())
            {
                if(sz > 0)
                {
                    Set<Channel> keys = map.keySet();
                    if(keys != null)
                    {
                        for(Channel c : keys)
                        {
                            if(!oi.map.containsKey(c))
                                return false;
                            ArrayList<NameValuePair> list = map.get(c);
                            ArrayList<NameValuePair> oilist = oi.map.get(c);
                            if(list == null || oilist == null)
                            {
                                if(list != oilist)
                                    return false;
                                continue;
                            }
                            if(list.size() != oilist.size())
                                return false;
                            int listsz = list.size();
                            if(listsz != oilist.size())
                                return false;
                            for(int i = 0; i < listsz; i++)
                            {
                                if(!list.get(i).equals(oilist.get(i)))
                                    return false;
                            }
                        }
                    }
                }
                return true;
            }
            else return false;
        }
        else
            return false;
    }
    @Override
    public int hashCode()
    {
        int code = 17;
        // Uses the map's own hash, which combines the Channels' identity hashes with the lists'
        // hashes.
        code = 37*code + ((map == null) ? 0 : map.hashCode());
        return code;        
    }
    protected void copyFrom(MLInfo info)
    {
        if(info == null) return;
        // Replaces rather than merges: the new map keeps the source's Channel keys, each list is
        // rebuilt with new NameValuePairs and Integer values, and a null source list becomes an
        // empty list; a value that is not an Integer makes the cast throw.
        this.map = new HashMap<Channel, ArrayList<NameValuePair>>();
        Set<Channel> keys = info.map.keySet();
        if(keys != null)
        {
            for(Channel c : keys )
            {
                ArrayList<NameValuePair> list = info.map.get(c);
                ArrayList<NameValuePair> newlist = new ArrayList<NameValuePair>();
                if(list != null)
                {
                    for(NameValuePair item : list)
                    {
                        newlist.add(new NameValuePair(item.getName(), new Integer (((Integer)item.getValue()).intValue())));
                    }
                }
                this.map.put(c, newlist);               
            }
        }        
    }
    @Override
    public MLInfo clone()
    {
        try
        {
            // super.clone shares the channel fields and the map with the original; copyFrom then
            // puts in a fresh map, so level values are independent while the Channel objects, with
            // their aliases and colours, stay shared.
            MLInfo info = (MLInfo)super.clone();
            info.copyFrom(this);
            return info;
        }
        catch(CloneNotSupportedException ex)
        {
            throw new InternalError(); //Can never happen.
        }  
    }   
    public String toString()
    {
        // Counts map entries, including channels mapped to a null list.
        return "MLInfo: " + map.size() + " channels";
    }
    
    public Channel getChannelForLevelName(String name)
    {
        // Scans channels in HashMap order, which is unspecified, so when two channels have a level
        // of the same name either may be returned; null when none matches.
        Set<Channel> keys = map.keySet();
        if(keys == null) return null;
        for(Channel c : keys)
        {
            ArrayList<NameValuePair> list = map.get(c);
            if(list != null)
            {
                for(NameValuePair item : list)
                {
                    if(item.getName().equals(name))
                        return c;
                }
            }
        }
        return null;
    }
    
    /**
     * Channel.getName builds display names from these constant names, so renaming a constant
     * changes that name and its lookup key.
     */
    public enum ChannelType
    {
        CYAN,
        MAGENTA,
        YELLOW,
        BLACK,
        ORANGE,
        RED,
        GREEN,
        BLUE,
        SPOT_1,
        SPOT_2,
        SPOT_3,
        SPOT_4,
        SPOT_5,
        SPOT_6,
        SPOT_7,
        SPOT_8,
        SPOT_9,
        SPOT_10,
        SPOT_11,
        SPOT_12       
    }

    /**
     * Inner, non-static class, so each Channel belongs to an MLInfo; its package-private
     * constructors keep creation inside this package.
     */
    public class Channel
    {
        private ChannelType type;
        private String alias;
        /**
         * Both colour arrays start as three nulls until a setter replaces them.
         */
        private String[] cielab = new String[3];
        private String[] rgb = new String[3];
        private Double opacity;
        Channel(ChannelType type)
        {
            this.type = type;
        }
        Channel(ChannelType type, String alias)
        {
            this(type);
            this.alias = alias;
        }
        public ChannelType getType()
        {
            return type;
        }
        public void setAlias(String newAlias)
        {
            alias = newAlias;
        }
        public String getAlias()
        {
            return alias;
        }
        /**
         * @return the channel's fixed name: Cyan, Magenta, Yellow, Black, Orange, Red, Green, Blue
         *         or Spot1 to Spot12
         */
        public String getName()
        {
            // SPOT_10 loses its prefix to become Spot10, while BLACK keeps its first letter and
            // lowercases the rest to Black.
            String n = type.name();
            if (n.startsWith("SPOT_"))
                return "Spot" + n.substring(5);
            return n.charAt(0) + n.substring(1).toLowerCase();
        }
        /** @return the channel's alias when it has one, else its name in the user's language */
        public String getLocalizedName()
        {
            if (alias != null && alias.length() > 0)
                return alias;
            // Without a non-empty alias, the lowercased fixed name, e.g. spot10 or cyan, is the
            // key passed to PrintUtils.getString.
            return PrintUtils.getString(getName().toLowerCase());
        }
        /** @return the L*, a* and b* of the channel's colour, as written; unset entries are null */
        public String[] getCIELab()
        {
            // Returns the internal array itself, so a caller's writes change the channel; the
            // setter replaces the array rather than writing into it.
            return cielab;
        }
        public void setCIELab(String l, String a, String b)
        {
            cielab = new String[] { l, a, b };
        }
        /** @return the R, G and B of the channel's colour, as written; unset entries are null */
        public String[] getRGB()
        {
            return rgb;
        }
        public void setRGB(String r, String g, String b)
        {
            rgb = new String[] { r, g, b };
        }
        /** @return the opacity of the channel's ink, or null when not set */
        public Double getOpacity()
        {
            return opacity;
        }
        public void setOpacity(double opacity)
        {
            // Boxed into the Double field, so once set the getter no longer returns null.
            this.opacity = opacity;
        }
    }
    
    
    /**
     * Instance fields, not constants: each MLInfo makes twenty new Channel objects, and these are
     * the keys getChannelsPresent checks.
     */
    public Channel CYAN = new Channel(ChannelType.CYAN);
    public Channel MAGENTA = new Channel(ChannelType.MAGENTA);
    public Channel YELLOW = new Channel(ChannelType.YELLOW);
    public Channel BLACK = new Channel(ChannelType.BLACK);
    public Channel ORANGE = new Channel(ChannelType.ORANGE);
    public Channel RED = new Channel(ChannelType.RED);
    public Channel GREEN = new Channel(ChannelType.GREEN);
    public Channel BLUE = new Channel(ChannelType.BLUE);
    public Channel SPOT_1 = new Channel(ChannelType.SPOT_1);
    public Channel SPOT_2 = new Channel(ChannelType.SPOT_2);
    public Channel SPOT_3 = new Channel(ChannelType.SPOT_3);
    public Channel SPOT_4 = new Channel(ChannelType.SPOT_4);
    public Channel SPOT_5 = new Channel(ChannelType.SPOT_5);
    public Channel SPOT_6 = new Channel(ChannelType.SPOT_6);
    public Channel SPOT_7 = new Channel(ChannelType.SPOT_7);
    public Channel SPOT_8 = new Channel(ChannelType.SPOT_8);
    public Channel SPOT_9 = new Channel(ChannelType.SPOT_9);
    public Channel SPOT_10 = new Channel(ChannelType.SPOT_10);
    public Channel SPOT_11 = new Channel(ChannelType.SPOT_11);
    public Channel SPOT_12 = new Channel(ChannelType.SPOT_12);
    
    /**
     * Maps a Channel object to its levels in order; an absent key means the channel has no data.
     */
    private HashMap<Channel,ArrayList<NameValuePair>> map = new HashMap<Channel,ArrayList<NameValuePair>>();
}
