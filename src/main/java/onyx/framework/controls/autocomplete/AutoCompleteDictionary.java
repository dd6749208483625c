package onyx.framework.controls.autocomplete;

/**
 * Words that text fields complete to.
 */
public interface AutoCompleteDictionary
{
	/**
	 * Adds a word that lookup can then return.
	 */
	void addEntry(String entry);

	boolean removeEntry(String entry);

	/** The first entry that starts with the given text, or null. */
	String lookup(String content);
}
