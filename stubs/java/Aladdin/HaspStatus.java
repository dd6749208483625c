/*
 * Stand-in for the key device's Java API (package Aladdin), which no registry serves. The device
 * is not rebuilt: this stand-in finds no key.
 */
package Aladdin;

/**
 * Status codes of the key API.
 */
public class HaspStatus {

    public static final int HASP_STATUS_OK = 0;
    /** No key with the requested feature was found. */
    public static final int HASP_HASP_NOT_FOUND = 7;
}
