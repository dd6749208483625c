package onyx.security.provider.haspsrm;

import onyx.security.provider.ItemDefinitions$ItemId;

/**
 * An item of a key feature, known by its id (0 to 63). Subclasses give its encoding.
 */
public abstract class Item implements KeyValue {

    private int id;

    /**
     * The id stays 0 until a subclass calls setId.
     */
    protected Item() {
    }

    protected Item(ItemDefinitions$ItemId id) {
        this.id = id.getId();
    }

    public int getId() {
        return id;
    }

    protected void setId(int id) {
        this.id = id;
    }

    @Override
    public int hashCode() {
        // Equal ids give equal hashes. Changing the id with setId while the item sits in a hash
        // set or map breaks its lookup.
        return 31 + id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Items of different subclasses are never equal, even when their ids match.
        if (obj == null || getClass() != obj.getClass())
            return false;
        return id == ((Item) obj).id;
    }
}
