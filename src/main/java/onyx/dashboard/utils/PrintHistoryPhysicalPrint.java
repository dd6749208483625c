/*
 * Holds one physical print of a print record as plain values and renders it as a PhysicalPrint XML
 * element. The constructor stores its arguments as given, and toXmlString puts the id in an
 * attribute, one child per timestamp built by DateUtils.getXmlNodeForTimestamp, then the status
 * and the info text.
 */
package onyx.dashboard.utils;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * One physical print of a print record (PhysicalPrintRecord table of PrintHistory.db).
 */
public class PrintHistoryPhysicalPrint
{
	private int id = 0;
	private int printrecord_id = 0;
	private long created_time = 0;
	private long modified_time = 0;
	private long print_start_time = 0;
	private long print_end_time = 0;
	private int print_status = 0;
	private String print_info = "";

	public PrintHistoryPhysicalPrint( int id, int printrecord_id, long created_time, long modified_time, long print_start_time, long print_end_time, int print_status, String print_info )
	{
		this.id = id;
		this.printrecord_id = printrecord_id;
		this.created_time = created_time;
		this.modified_time = modified_time;
		this.print_start_time = print_start_time;
		this.print_end_time = print_end_time;
		this.print_status = print_status;
		this.print_info = print_info;
	}

	/**
	 * Lines end with CRLF and children are tab-indented. A null print_info gives an empty
	 * PrintInfo element; other text is XML 1.1-escaped so markup characters in it cannot break the
	 * element.
	 */
	public String toXmlString()
	{
		return String.format(
							  "<PhysicalPrint id=\"%d\">\r\n"
							+ "\t%s\r\n"
							+ "\t%s\r\n"
							+ "\t%s\r\n"
							+ "\t%s\r\n"
							+ "\t<PrintStatus>%d</PrintStatus>\r\n"
							+ "\t<PrintInfo>%s</PrintInfo>\r\n"
							+ "</PhysicalPrint>",
				this.id,
				DateUtils.getXmlNodeForTimestamp( "RecordTime", this.created_time ),
				DateUtils.getXmlNodeForTimestamp( "ModifiedTime", this.modified_time ),
				DateUtils.getXmlNodeForTimestamp( "PrintStartTime", this.print_start_time ),
				DateUtils.getXmlNodeForTimestamp( "PrintEndTime", this.print_end_time ),
				this.print_status,
				this.print_info == null ? "" : StringEscapeUtils.escapeXml11( this.print_info ) );
	}
}
