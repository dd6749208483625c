package onyx.cutters.languages.zcc;

/**
 * A printer in the media match list; a singly linked list entry holding its media groups.
 */
public class ZCCPrinterInfo
{
	public String printerName;
	/** Head of the media group list. */
	public ZCCMediaGroupInfo MediaGroup;
	/**
	 * Tail of the media group list, where the next group is appended.
	 */
	public ZCCMediaGroupInfo currentMediaGroup;
	public ZCCPrinterInfo next;
}
