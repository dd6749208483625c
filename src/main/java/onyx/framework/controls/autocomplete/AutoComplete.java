package onyx.framework.controls.autocomplete;

/**
 * A text component that completes what is typed from a dictionary.
 */
public interface AutoComplete
{
	/**
	 * The dictionary completions are looked up in.
	 */
	void setDictionary(AutoCompleteDictionary dict);

	AutoCompleteDictionary getDictionary();

	/** Turns completion on or off. */
	void setAutoComplete(boolean autoComplete);

	boolean getAutoComplete();
}
