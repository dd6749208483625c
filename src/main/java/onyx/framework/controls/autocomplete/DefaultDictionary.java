package onyx.framework.controls.autocomplete;

import java.util.SortedSet;
import java.util.TreeSet;

// Uses TreeSet for alphabetical like matching of suggestions
@SuppressWarnings("serial")
public class DefaultDictionary extends TreeSet<String> implements AutoCompleteDictionary
{ 
	
	/**
	 * Adds an entry to the dictionary, 
	 * can be called at runtime
	 * @param entry Item to add
	 */
	public void addEntry(String entry)
	{
		super.add(entry);
	}
	
	/**
	 * Removes an entry from the dictionary
	 * @param entry Item to remove
	 * @return -True if the item was removed.
	 * -False if the item not removed.
	 */
	public boolean removeEntry(String entry)
	{
		return super.remove(entry);
	}
	
	/**
	 * This method returns the index entry that completes the word 
	 * as if it is in front of the list the user is typing in.
	 * @param  content The string to be completed
	 * @return The entry that best matches the content, or null.
	 */
	public String lookup(String content)
	{
		
		//quick empty check
		if ("".equals(content)){
			return null;}
		
		SortedSet<String> tail = null;
		String t = null;
		
		try{
			//get tail of this set
		tail = this.tailSet(content);

			//return null if no match
		if (tail == null){
			return null;}
		

		//return null if no match
		t = tail.first();
		if (t == null){
			return null;}
		
		//check match
		if (t.startsWith(content))
		{

			return t;
		}
		}catch(Exception e)
		{
			//no entry at or after the content, or an error
			return null;
		}
		
	return null;

	}

	
	
}
