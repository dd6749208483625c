package onyx.cutters.languages.zcc;

/**
 * A media of a media group in the media match list, with the ZCC mode chosen for it; a singly
 * linked list entry.
 */
public class ZCCMediaInfo
{
	public String mediaName;
	/**
	 * From the Match attribute; null when the element has none.
	 */
	public String ZCCModeName;
	public ZCCMediaInfo next;
}
