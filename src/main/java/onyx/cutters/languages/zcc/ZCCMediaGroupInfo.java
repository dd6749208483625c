package onyx.cutters.languages.zcc;

/**
 * A media group of a printer in the media match list; a singly linked list entry holding its
 * medias.
 */
public class ZCCMediaGroupInfo
{
	public String mediaGroupName;
	/** Head of the media list. */
	public ZCCMediaInfo Media;
	/**
	 * Tail of the media list, where the next media is appended.
	 */
	public ZCCMediaInfo currentMedia;
	public ZCCMediaGroupInfo next;
}
