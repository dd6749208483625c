package onyx.framework.json_xml;

/**
 * Thrown when JSON (or cookie / HTTP header) text cannot be parsed, or a value is missing.
 */
public class JSONException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Checked, so every parse and lookup caller has to handle it.
     */
    public JSONException(String message) {
        super(message);
    }
}
