package onyx.framework.json_xml;

public class HTTPTokener extends JSONTokener {

    public HTTPTokener(String s) {
        super(s);
    }

    /**
     * Get the next token or string. This is used in parsing HTTP headers.
     * @throws JSONException
     * @return A String.
     */
	public String nextToken() throws JSONException {
		StringBuffer sb = new StringBuffer();
		char c;
		char q;
		do {
			c = next();
		} while (Character.isWhitespace(c));
		// A value opened by a single or double quote runs to the same quote and may hold
		// whitespace; the quotes are not returned.
		if (c == '"' || c == '\'') {
			q = c;
			for (;;) {
				c = next();
				if (c < ' ') { throw syntaxError("Unterminated string."); }
				if (c == q) { return sb.toString(); }
				sb.append(c);
			}
		}
		for (;;) {
			// Unquoted tokens end at whitespace or at end of input, where next() returns 0.
			if (c == 0 || Character.isWhitespace(c)) {
				return sb.toString();
			}
			sb.append(c);
			c = next();
		}
	}
}
