package onyx.framework.localization;

import java.util.Locale;

/**
 * Resource entry contains translation, including this translation key.
 */
public class ResourceEntry {
    ResourceKey key;
    String content;
    Locale locale;

    /**
     * Constructs a <code>ResourceEntry</code> with a given content for a key.
     * This constructor creates <code>ResourceEntry</code> with a null locale.
     *
     * @param   key      -- key of this resource
     * @param   content  -- content which corresponds to this resource
     */
    public ResourceEntry(ResourceKey key, String content) {
        this.key = key;
        this.content = content;
    }

    /**
     * Constructs a <code>ResourceEntry</code> with a given content for a key
     * and the locale of that content.
     *
     * @param   key      -- key of this resource
     * @param   content  -- content which corresponds to this resource
     * @param   locale   -- locale of content
     */
    public ResourceEntry(ResourceKey key, String content, Locale locale) {
        // Locale is set after delegating, so the two-argument constructor leaves it null.
        this(key, content);
        this.locale = locale;
    }

    /**
     * Returns the key of this resource
     *
     * @return  resource key
     */
    public ResourceKey getKey() {
        return key;
    }

    /**
     * Returns the content for this resource
     *
     * @return  resource content
     */
    public String getContent() {
        return content;
    }

    /**
     * Returns Locale of this resource content
     *
     * @return  resource locale
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * Returns whether the content of this resource needs translation.
     *
     * @return  true if the content should be translated; false otherwise
     */
    public boolean getTranslateNeeded() {
        // Reads the key's translate flag directly; a null key throws here.
        return key.translate;
    }

    /**
     * Appends this resource information to a StringBuffer and returns the resulting string
     *
     * @return  resource information
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("(ResourceEntry) [");
        sb.append("locale: ");
        // Language and country are each left out when empty, so an English locale with no country
        // prints as "en" and a null locale prints nothing.
        sb.append(locale != null && !locale.getLanguage().equals("") ? locale.getLanguage() : "");
        sb.append(locale != null && !locale.getCountry().equals("") ? '_'+locale.getCountry() : "");
        sb.append(", key: " + key.getKeyValue());
        sb.append(", content: " + content);
        sb.append(']');
        sb.append(System.getProperty("line.separator"));
        return sb.toString();
    }

    /**
     * Returns a hash code value for the object
     *
     * @return  hash code
     */
    @Override
    public int hashCode() {
        // Combines content, key and locale with the usual 31 multiplier, matching the fields
        // compared in equals so equal entries hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((content == null) ? 0 : content.hashCode());
        result = prime * result + ((key == null) ? 0 : key.hashCode());
        result = prime * result + ((locale == null) ? 0 : locale.hashCode());
        return result;
    }

    /**
     * Compares this resource with an object to determine if they equal
     *
     * @return  true if both resource are equal; false otherwise
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so a subclass instance never equals a plain ResourceEntry.
        if (getClass() != obj.getClass())
            return false;
        ResourceEntry other = (ResourceEntry) obj;
        if (content == null) {
            if (other.content != null)
                return false;
        } else if (!content.equals(other.content))
            return false;
        if (key == null) {
            if (other.key != null)
                return false;
        } else if (!key.equals(other.key))
            return false;
        if (locale == null) {
            if (other.locale != null)
                return false;
        } else if (!locale.equals(other.locale))
            return false;
        return true;
    }
}
