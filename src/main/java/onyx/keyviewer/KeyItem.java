package onyx.keyviewer;

import java.util.ArrayList;
import java.util.List;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * One row of the key tree: a name (a resource id, or plain text when not translated), an
 * optional value (a Boolean shows as a check box) and its child rows.
 */
@LanguageResourceKey("keyviewer")
public class KeyItem {

    private final String resourceID;
    private final boolean translate;
    private final Object value;
    /**
     * Kept in insertion order. null entries are accepted here, and KeyWriter skips them.
     */
    private final ArrayList<KeyItem> keyItems = new ArrayList<KeyItem>();
    /** Number of concurrent licences of a group; 0 shows none. */
    private int totalNumOfConcurrencies = 0;

    public KeyItem(String resourceID, boolean translate) {
        this(resourceID, translate, null);
    }

    public KeyItem(String resourceID, boolean translate, Object value) {
        this.resourceID = resourceID;
        this.translate = translate;
        this.value = value;
    }

    public String getResourceID() {
        return resourceID;
    }

    public boolean isTranslate() {
        return translate;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Returns the live list, not a copy, so changes made through it change this item.
     */
    public List<KeyItem> getKeyItems() {
        return keyItems;
    }

    public void addKeyItem(KeyItem item) {
        keyItems.add(item);
    }

    public int getTotalNumOfConcurrencies() {
        return totalNumOfConcurrencies;
    }

    public void setTotalNumOfConcurrencies(int totalNumOfConcurrencies) {
        this.totalNumOfConcurrencies = totalNumOfConcurrencies;
    }

    /**
     * The row text: the name, then the number of concurrent licences in brackets, then the value
     * unless it is a Boolean (shown by the check box).
     */
    @Override
    public String toString() {
        // A translated row looks its id up as a resource key. An untranslated row shows the id
        // itself.
        String text = translate ? ResourceProvider.Factory.getInstance().getString(KeyItem.class, resourceID) : resourceID;
        // Example: a group with 3 licences and a string value shows as "name (3): value". A count
        // of 0 or below adds nothing.
        if (totalNumOfConcurrencies > 0)
            text += " (" + totalNumOfConcurrencies + ")";
        if (value != null && !(value instanceof Boolean))
            text += ": " + value;
        return text;
    }
}
