/*
 * Holds a mutable name and value pair. Equality and hash code both use the name and the value, so
 * two pairs match only when both fields match.
 */
package onyx.framework.utils;

/**
 *  A simple class for storing the name value pair.
 *
 */
public class NameValuePair {

    private String name;
    private Object value;
 
    public NameValuePair(String name, Object value) {
      this.name = name;
      this.value = value;
    }

    public void setName(String name) {
      this.name = name;
    }

    public String getName() {
      return this.name;
    }

    public void setValue(Object value) {
      this.value = value;
    }

    public Object getValue() {
      return this.value;
    }

    /**
     * A null value prints as empty text, so a pair named a with a null value prints as "a=".
     */
    public String toString() {
        return name + "=" + (value!=null? value.toString():"");
    }

    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof NameValuePair) {
            NameValuePair pair = (NameValuePair) object;
            // A null name equals only another null name, and a non-null name is compared with
            // equals.
            if (this.name != null && pair.name != null) {
                if (!this.name.equals(pair.name)) {
                    return false;
                }
            }
            else {
                if (this.name != null || pair.name != null) {
                    return false;
                }
            }
            // Values follow the same rule as names, so a null value matches only a null value.
            if (this.value != null && pair.value != null) {
                if (!this.value.equals(pair.value)) {
                    return false;
                }
            }
            else {
                if (this.value != null || pair.value != null) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Uses the same two fields that equals compares, so equal pairs give equal hashes.
     */
    public int hashCode() {
        int hash = 17;
        hash = hash * 37 + (this.name == null ? 0 : this.name.hashCode());
        return (hash * 37 + (this.value == null ? 0 : this.value.hashCode()));
    }
}
