package onyx.cutters.languages.zcc;

/**
 * Which ZCC mode each printer / media group / media uses: the head of the printer list.
 */
public class ZCCMediaMatch
{
	/** Head of the printer list. */
	public ZCCPrinterInfo printer;
	/**
	 * Tail of the printer list, where the next printer is appended.
	 */
	public ZCCPrinterInfo currentPrinter;
}
