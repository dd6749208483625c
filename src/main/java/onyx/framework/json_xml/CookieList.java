package onyx.framework.json_xml;

import java.util.Iterator;

public class CookieList {
    /**
     * Convert a cookie list into a JSONObject. A cookie list is a sequence
     * of name/value pairs like: foo=bar;biz=bang; Names and values are unescaped.
     * @param string     A cookie list string
     * @return A JSONObject
     * @throws JSONException
     */
    public static JSONObject toJSONObject (String string) throws JSONException {
    	JSONObject jsonobject = new JSONObject();
    	JSONTokener x = new JSONTokener(string);
    	while (x.more()) {
    		String name = Cookie.unescape(x.nextTo('='));
    		// Consumes the '=' that nextTo stopped at; a pair with no '=' makes next('=') throw
    		// instead of yielding an empty value.
    		x.next('=');
    		jsonobject.put(name, Cookie.unescape(x.nextTo(';')));
    		// Skips the ';' separator, or the end of input after the last pair, so the loop ends
    		// once more() is false.
    		x.next();
    	}
    	return jsonobject;
    }

    /**
     * Convert a JSONObject into a cookie list. A cookie list is a sequence
     * of name/value pairs like: foo=bar;biz=bang; Null values are skipped,
     * names and values are escaped.
     * @param jo
     * @return A cookie list string
     * @throws JSONException
     */
    public static String toString (JSONObject jo) throws JSONException {
    	// Set after the first written pair so ';' goes only between pairs, never leading or
    	// trailing.
    	boolean b = false;
    	final Iterator i = jo.keys();
    	String         k;
    	StringBuffer sb = new StringBuffer();

    	while (i.hasNext()) {
    		k = i.next().toString();
    		// Null-valued keys are left out entirely, so an object holding only nulls yields an
    		// empty string.
    		if (!jo.isNull(k)) {
    			if (b) { sb.append(';'); }
    			sb.append(Cookie.escape(k));
    			sb.append("=");
    			sb.append(Cookie.escape(jo.getString(k)));
    			b = true;
    		}
    	}
    	return sb.toString();
    }
}
