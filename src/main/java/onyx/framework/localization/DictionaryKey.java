package onyx.framework.localization;

/**
 * DictionaryKey is a class used as the mapping keys within a translation dictionary.
 * While usuall a string will create matches, the context should make a unique reference
 * to the original string in the original document that it came from. 
 * 
 *
 */
public class DictionaryKey implements Comparable<DictionaryKey> {

	/**
	 * The value of the string in the base locale that this key should map to.
	 */
	protected String value;
	
	/**
	 * The context for which this string came.
	 */
	protected String context;
	
	/**
	 * Main constructor.
	 * 
	 * @param value the string in the base locale.
	 * @param context the context of the original document that the string came
	 *        from, if applicable.
	 */
	public DictionaryKey(String value, String context) {
		this.value = value;
		// A null context becomes "", so new DictionaryKey(v) equals new DictionaryKey(v, "").
		this.context = context == null ? "" : context;
	}
	
	/**
	 * Constructor taking only the string value from the base locale that this is supposed
	 * to map to.
	 * @param value the string in the base locale to map to.
	 */
	public DictionaryKey(String value) {
		this(value, null);
	}
	
	/**
	 * Accessor method for the string value of the DictionaryKey.
	 * 
	 * @return the string in the base locale.
	 */
	public String getValue() {
		return value;
	}
	
	/**
	 * Accessor method for the context (if any) that this DictionaryKey was created from.
	 * 
	 * @return the string context of this DictionaryKey.
	 */
	public String getContext() {
		return context;
	}
	
	/**
	 * Overridden to return a string embedded with the context and base locale value.
	 * 
	 */
	public String toString() {
		return "[DictionaryKey - context:(" + context + ") value:(" + value + ")]";
	}
	
	/**
	 * Overridden to use the context and value as the hash code for the key.
	 */
	public int hashCode() {
		// Built from value then context, so ("ab","c") and ("a","bc") share a hash. That is
		// allowed because equals still tells them apart.
		return ("" + getValue() + getContext()).hashCode();
	}

	/**
	 * Overridden to use compareTo to determine equals.
	 */
	public boolean equals(Object obj) {
		boolean equals = false;
		
		if (obj instanceof DictionaryKey) {
			DictionaryKey dkObj = (DictionaryKey) obj;
			
			// equals goes through compareTo, so equality and ordering always agree.
			equals = (this.compareTo(dkObj) == 0);
		}
		
		return equals;
	}
	
	/**
	 * Implementation of Comparable.  Gives a logical way of ordering DictionaryKeys.
	 * @param dkObj the DictionaryKey to compare this DictionaryKey to.
	 */
	public int compareTo(DictionaryKey dkObj) {
		// Orders by value first, then by context. value must be non-null or this throws
		// NullPointerException, and a non-null context sorts before a null one.
		int ret = value.compareTo(dkObj.value);
		
		if (ret == 0) {
			if (context != null) {
				if (dkObj.context == null) {
					ret = -1;
				}
				else {
					ret = context.compareTo(dkObj.context);
				}
			}
			else if (dkObj.context != null){
				ret = 1;
			}
		}
		
		return ret;
	}
}
