package onyx.framework.security;

/**
 * One entry of the permission set (permissions.xml): a feature key, such as "allow_print", and
 * whether the licensed package grants it.
 */
public class Permission {

    private final String key;
    private final boolean supported;

    /**
     * The parser passes an empty key when the permission element has no key attribute.
     */
    public Permission(String key, boolean supported) {
        this.key = key;
        this.supported = supported;
    }

    public String key() {
        return key;
    }

    public boolean isSupported() {
        return supported;
    }
}
