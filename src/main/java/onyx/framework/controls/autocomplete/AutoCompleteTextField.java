package onyx.framework.controls.autocomplete;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.text.Document;

// Uses an AutoCompleteDictionary to perform automatic text completion
public class AutoCompleteTextField extends JTextField implements AutoComplete 
{
	/**
	 * Holds whether or not text is selected.
	 */
	boolean isTextSelected = false;
	/**
	 * Dictionary to lookup autocomplete suggestions.
	 */
	protected AutoCompleteDictionary dict;
	/**
	 * Whether or not to autocomplete as the user types.
	 */
	protected boolean autoComplete = true;
	/**
	 * 
	 * @param dictionary The dictionary containing suggestions. 
	 */
	public AutoCompleteTextField(AutoCompleteDictionary dictionary) 
	{
		setUp();

		setDictionary(dictionary);
	}

	/**
	 * 
	 * @param text
	 *            Initial text for the textfield.
	 * @param dictionary
	 *            The dictionary containing suggestions.
	 */
	public AutoCompleteTextField(String text, AutoCompleteDictionary dictionary) 
	{
		super(text);

		setUp();

		setDictionary(dictionary);
	}

	/**
	 * 
	 * @param columns
	 *            Initial number of columns for the textfield.
	 * @param dictionary
	 *            The dictionary containing suggestions.
	 */
	public AutoCompleteTextField(int columns, AutoCompleteDictionary dictionary) 
	{
		super(columns);

		setUp();

		setDictionary(dictionary);
	}

	/**
	 * 
	 * @param text
	 *            Initial text for the textfield.
	 * @param columns
	 *            Initial number of columns.
	 * @param dictionary
	 *            The dictionary containing suggestions.
	 */
	public AutoCompleteTextField(String text, int columns,
			AutoCompleteDictionary dictionary) {
		super(text, columns);

		setUp();

		setDictionary(dictionary);
	}

	/**
	 * 
	 * @param doc
	 *            Document model for the textfield.
	 * @param text
	 *            Initial text for the textfield.
	 * @param columns
	 *            Initial number of columns.
	 * @param dictionary
	 *            The dictionary containing suggestions.
	 */
	public AutoCompleteTextField(Document doc, String text, int columns,
			AutoCompleteDictionary dictionary) {
		super(doc, text, columns);

		setUp();

		setDictionary(dictionary);
	}

	/**
	 * 
	 * @param dict
	 *            The dictionary containing suggestions.
	 */
	public void setDictionary(AutoCompleteDictionary dict) {
		this.dict = dict;

	}
	
	/**
	 * 
	 * @return The dictionary used to get suggestions.
	 */

	public AutoCompleteDictionary getDictionary() {
		return dict;
	}
	/**
	 * 
	 * @param autoComplete
	 * Sets the flag indicating whether or not to autocomplete as the user types.
	 */
	public void setAutoComplete(boolean autoComplete) {
		this.autoComplete = autoComplete;
	}
	
	/**
	 * 
	 * @return
	 * Returns whether or not to autocomplete as the user types.
	 */
	public boolean getAutoComplete() {
		return autoComplete;
	}
	
	/**
	 * sets up the key listener
	 */
	protected void setUp() 
	{
		addKeyListener(new KeyAdapter() {
			// remember whether text was selected before the key takes effect
			public void keyPressed(KeyEvent e) {
				// This is recorded on key press, before the key changes the text, so it shows
				// whether a selection existed beforehand.
				isTextSelected = (getSelectionStart() != getSelectionEnd());
			}
			
			public void keyReleased(KeyEvent e) {
				char c = e.getKeyChar();
				int code = e.getKeyCode();

				// if they hit a delete key or undefined key
				if (code == KeyEvent.VK_DELETE || c == KeyEvent.CHAR_UNDEFINED) {
					return;
				}

				// if they have text selected and hit a character key,
				// then strip out the selected text
				if (getSelectionStart() != getSelectionEnd()) {
					// Any selected text, such as an earlier suggestion, is cut so that only the
					// typed prefix is left before the lookup.
					setText(getText().substring(0, getSelectionStart()));
				}

				String content = getText();

				// if there is a match, output suggestion and select the text
				// at the caret
				if (autoComplete && lookup(content) != null) {
					setText(lookup(content));
					// The suggested tail is selected, so the next typed key replaces it. For
					// example, typing "ap" and getting "apple" selects "ple".
					setSelectionStart(content.length());
					setSelectionEnd(getText().length());
					isTextSelected = true;
				} else {
					isTextSelected = false;
				}

				// if backspace was pressed and there is text selected
				// then reset the text to the typed content
				if (code == KeyEvent.VK_BACK_SPACE && isTextSelected
						&& content.length() > 0) {
					// substring(0, length) is the whole of content, so this puts back the typed
					// text and drops the suggestion's selection.
					setText(content.substring(0, content.length()));
				}
			}
		});
	}

	/**
	 * 
	 * @param content
	 *            Used to get a match by querying the dictionary, returns the
	 *            suggestion.
	 * @return A suggestion.
	 */
	protected String lookup(String content) {
		// If no dictionary is set, completion is simply turned off.
		if (this.dict != null) {
			return this.dict.lookup(content);
		} else {
			return null;
		}
	}
}
