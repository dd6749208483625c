/*
 * A checked exception with a fixed message, raised when the properties file can't be loaded.
 */
package onyx.framework.utils;

/**
 *  No properties exception.
 *
 */
public class NoPropertiesException extends Exception {
    public NoPropertiesException() {
        super();
    }
    
    public String toString() {
        return "No Properties File Found!  Can't Load Necessary Properties";
    }
}
