package onyx.framework.localization;

/**
 * Resource file contains a set of resorces.
 * This class provides key for each resourсe, it inludes context and it's type.
 */
public class ResourceKey implements Comparable<ResourceKey> {
    protected String key;
    protected String type;
    protected String context;
    protected String description;
    protected boolean translate;

    /**
     * Constructs a <code>ResourceKey</code> with a specific key value, type
     * and description
     *
     * @param   key     -- key of this resource
     * @param   type    -- type of content for this resource
     * @param   description description of this resource
     */
    public ResourceKey(String key, String type, String description) {
        this(key, type, null, true, description);
    }

    /**
     * Constructs a <code>ResourceKey</code> with a specific key value, type
     * and description
     *
     * @param   key     -- key of this resource
     * @param   type    -- type of content for this resource
     * @param   description description of this resource
     */
    public ResourceKey(String key, String type, boolean translate, String description) {
        this(key, type, null, translate, description);
    }


    /**
     * Constructs a <code>ResourceKey</code> with a specific key value, type
     * and description
     *
     * @param   key     -- key of this resource
     * @param   type    -- type of content for this resource
     * @param   context -- context for this resource
     * @param   description description of this resource
     */
    public ResourceKey(String key, String type, String context, boolean translate, String description) {
        this.key = key;
        this.type = type;
        // A null context is stored as "", so the null branches in compareTo only matter for
        // subclasses that set context directly.
        this.context = context == null ? "" : context;
        this.description = description;
        this.translate = translate;
    }

    /**
     * Constructs a <code>ResourceKey</code> with specific key, type "string" and a description.
     *
     * @param   key     -- key of this resource
     * @param   description -- description of this resource
     */
    public ResourceKey(String key, String description) {
        // This form always uses type "string" and translate true.
        this(key, "string", description);
    }

    /**
     * Returns the key, type and context of this resource key
     *
     * @return  resouce key string
     */
    public String toString() {
        return key + '/'+ type + (context != null && !context.equals("") ? "/" + context : "");
    }

    /**
     * Returns the value of this resource key
     *
     * @return  resouce key value
     */
    public String getKeyValue() {
        return key;
    }

    /**
     * Returns the type of this resource
     *
     * @return  resouce type
     */
    public String getType() {
        return type;
    }

    /**
     * Returns the description of this resource
     *
     * @return  resouce description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns whether the content of this resource should be translated.
     *
     * @return  true if the content should be translated; false otherwise
     */
    public boolean getTranslate() {
        return translate;
    }

    /**
     * Returns the current context for this resource.
     *
     * @return  resouce context
     */
    public String getContext() {
        return context;
    }

    /**
     * Returns a hash code value for the object
     *
     * @return  hash code
     */
    @Override
    public int hashCode() {
        // Hashes the same key/type/context string that equals compares through compareTo, so equal
        // keys hash alike; description and translate play no part in either.
        return toString().hashCode();
    }

    /**
     * Compares this resource key with an object to determine if they equal
     *
     * @return  true if both resource keys are equal; false otherwise
     */
    @Override
    @SuppressWarnings({"EqualsWhichDoesntCheckParameterClass"})
    public boolean equals(Object bk2) {
        // Equality ignores description and translate; two keys differing only in those are the
        // same map key.
        return bk2 instanceof ResourceKey && (compareTo((ResourceKey) bk2) == 0);
    }

    /**
     * Compares this resource key with the specified object for order,
     * by key value, then type, then context.
     *
     * @return  comparison result
     */
    @Override
    public int compareTo(ResourceKey bk) {
        // Orders by key, then type, then context; a null key or type throws here.
        int result = key.compareTo(bk.key);
        if (result == 0) {
            result = type.compareTo(bk.type);
        }
        if (result == 0) {
            if (context != null) {
                if (bk.context == null) {
                    result = -1;
                } else {
                    result = context.compareTo(bk.context);
                }
            } else {
                if (bk.context != null) {
                    result = 1;
                }
            }
        }
        return result;
    }
}
