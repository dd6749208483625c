package onyx.framework.json_xml;

/**
 * Reads a string character by character for the parsers of this package.
 */
public class JSONTokener {
    private final String text;
    private int index;

    public JSONTokener(String s) {
        this.text = s;
        this.index = 0;
    }

    /** @return true while characters remain */
    public boolean more() {
        return index < text.length();
    }

    /** @return the next character, or 0 at the end of the text */
    public char next() {
        if (more()) {
            return text.charAt(index++);
        }
        // 0 marks the end of the text, so a NUL character in the text also reads as the end.
        return 0;
    }

    /**
     * Consume the next character, which must be c.
     * @throws JSONException when it is not
     */
    public char next(char c) throws JSONException {
        char n = next();
        if (n != c) {
            throw syntaxError("Expected '" + c + "' and instead saw '" + n + "'");
        }
        return n;
    }

    /**
     * @return the text up to (not including) the delimiter or the end of a line or of the text,
     *         trimmed
     */
    public String nextTo(char delimiter) {
        StringBuilder sb = new StringBuilder();
        for (;;) {
            char c = next();
            if (c == delimiter || c == 0 || c == '\n' || c == '\r') {
                if (c != 0) {
                    // Steps back so the delimiter or line break is the next character read;
                    // nothing is pushed back at the end.
                    index--;
                }
                return sb.toString().trim();
            }
            sb.append(c);
        }
    }

    /** @return an exception naming the position in the text */
    public JSONException syntaxError(String message) {
        // The index is just past the character that failed.
        return new JSONException(message + " at character " + index);
    }

    @Override
    public String toString() {
        return " at character " + index + " of " + text;
    }
}
