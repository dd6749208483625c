/*
 * Models one print record with its jobs and physical prints, loads such records from the print
 * history database, and writes them as XML. GetPrintHistoryRecord_Since first runs a join of
 * records and jobs: it builds one record per id in a map and attaches a job for each joined row.
 * It then runs a second query for the physical prints of exactly those ids and attaches them to
 * the map entries. toXmlString nests each job's and physical print's own XML inside the record
 * element. Text columns pass through PrintHistoryUtil.decrypt, and query failures are printed
 * while the lists built so far are returned.
 */
package onyx.dashboard.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;

public class PrintHistoryRecord
{
	private int id = 0;
	/**
	 * created_time and modified_time hold the column values as stored. print_start_time and
	 * print_end_time are in milliseconds when filled by GetPrintHistoryRecord_Since.
	 */
	private long created_time = 0;
	private long modified_time;
	private long print_start_time = 0;
	private long print_end_time = 0;
	private String printer = "";
	private String media = "";
	private String mode = "";
	private String page_size = "";
	private double width = 0;
	private double height = 0;
	private int page_count = 0;
	/**
	 * Kept as read from the support_physical_print_record column and written unchanged as the
	 * support attribute of PhysicalPrints.
	 */
	private int support_physical_print_record = 0;
	private boolean print_failed = false;

	/**
	 * Both lists start empty, so a record without jobs or physical prints still formats. They are
	 * filled in database row order by addRecordJob and addPhysicalPrint.
	 */
	private List<PrintHistoryRecordJob> jobs = new ArrayList<PrintHistoryRecordJob>();
	private List<PrintHistoryPhysicalPrint> physical_prints = new ArrayList<PrintHistoryPhysicalPrint>();


	public PrintHistoryRecord()
	{
	}


	public PrintHistoryRecord( int id, long created_time, long modified_time, long print_start_time, long print_end_time, String printer, String media, String mode, String page_size, double width, double height, int page_count, int support_physical_print_record, boolean print_failed )
	{
		this();
		this.id = id;
		this.created_time = created_time;
		this.modified_time = modified_time;
		this.print_start_time = print_start_time;
		this.print_end_time = print_end_time;
		this.printer = printer;
		this.media = media;
		this.mode = mode;
		this.page_size = page_size;
		this.width = width;
		this.height = height;
		this.page_count = page_count;
		this.support_physical_print_record = support_physical_print_record;
		this.print_failed = print_failed;
	}


	//================================================================================
	// static functions
	//================================================================================

	/**
	 * Get all printers we have print history records for (inkl. deleted ones)
	 */
	public static List<String> GetPrintHistoryPrinters()
	{
		List<String> ret = new ArrayList<String>();

		Connection PrintHistory_Conn = RipQueueDB.GetPrintHistoryDBConnection();
		// Without a connection the list is empty. On a query error, the names read so far are
		// returned.
		if ( PrintHistory_Conn == null )
			return ret;

		String sql = "SELECT DISTINCT(printer) FROM PrintRecord";
		PreparedStatement stmt = null;
		try
		{
			stmt = PrintHistory_Conn.prepareStatement( "SELECT DISTINCT(printer) FROM PrintRecord" );
			ResultSet rs = stmt.executeQuery();
			while ( rs.next() )
			{
				// Each distinct stored printer value is decrypted before it is added.
				ret.add( PrintHistoryUtil.decrypt( rs.getString( "printer" ) ) );
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

		RipQueueDB.ClosePreparedStatement( stmt );

		RipQueueDB.Close( PrintHistory_Conn );

		return ret;
	}


	/**
	 * Get complete print history records, that means: print records, jobs and physical prints
	 * - a print record includes all jobs which belongs to the record as well as the physical prints
	 */
	public static List<PrintHistoryRecord> GetPrintHistoryRecord_Since( long since, long until )
	{
		List<PrintHistoryRecord> ret = new ArrayList<PrintHistoryRecord>();

		Connection PrintHistory_Conn = RipQueueDB.GetPrintHistoryDBConnection();
		if ( PrintHistory_Conn == null )
			return ret;

		// Maps record id to its record. The join yields one row per job, so the several rows of a
		// record all add jobs to a single object; ret keeps ids in the order they first appear.
		Map<Integer, PrintHistoryRecord> printrecord_map = new HashMap<Integer, PrintHistoryRecord>();
		String sql =
						 "SELECT PrintRecord.id AS print_record_id, created_time, modified_time, strftime('%s',print_start_time) AS print_start_time, strftime('%s',print_end_time) AS print_end_time, printer, media, mode, page_size, width, height, page_count, support_physical_print_record, print_failed, " +
						"PrintRecordJobs.id AS print_record_job_id, jobname, total_area, size_str, copies, ink_use, resolution, pattern, process_time\r\n"
						+ "FROM PrintRecord LEFT JOIN PrintRecordJobs ON PrintRecord.id = PrintRecordJobs.print_record_id\r\n"
						+ "WHERE   PrintRecord.id IN (SELECT id FROM PrintRecord WHERE created_time >= ? AND modified_time >= ?) OR\r\n"
						+ "        PrintRecord.id IN (SELECT DISTINCT(printrecord_id) FROM PhysicalPrintRecord WHERE modified_time >= ?)";
		PreparedStatement stmt = null;
		try
		{
			stmt = PrintHistory_Conn.prepareStatement( sql );
			// The first placeholder is a lower bound on the record's created_time and the second
			// on its modified_time. The third selects records that have any physical print
			// modified at or after that value. strftime('%s', ...) returns the print times as Unix
			// seconds.
			stmt.setLong( 1, since );
			stmt.setLong( 2, until );
			stmt.setLong( 3, until );

			ResultSet rs = stmt.executeQuery();
			while ( rs.next() )
			{
				{
					// get main record information
					int print_record_id = rs.getInt( "print_record_id" );
					long created_time = rs.getLong( "created_time" );
					long modified_time = rs.getLong( "modified_time" );
					// Seconds from strftime are multiplied by 1000 to give milliseconds, e.g. 1500
					// becomes 1500000. A NULL time reads as 0 and stays 0.
					long print_start_time = rs.getLong( "print_start_time" ) * 1000L;
					long print_end_time = rs.getLong( "print_end_time" ) * 1000L;
					String printer = rs.getString( "printer" );
					printer = PrintHistoryUtil.decrypt( printer );
					String media = rs.getString( "media" );
					media = PrintHistoryUtil.decrypt( media );
					String mode = rs.getString( "mode" );
					mode = PrintHistoryUtil.decrypt( mode );
					String page_size = rs.getString( "page_size" );
					page_size = PrintHistoryUtil.decrypt( page_size );
					double width = rs.getDouble( "width" );
					double height = rs.getDouble( "height" );
					int page_count = rs.getInt( "page_count" );
					int support_physical_print_record = rs.getInt( "support_physical_print_record" );
					int print_failed = rs.getInt( "print_failed" );

					int print_record_job_id = rs.getInt( "print_record_job_id" );
					String job_name = rs.getString( "jobname" );
					job_name = PrintHistoryUtil.decrypt( job_name );
					double total_area = rs.getDouble( "total_area" );
					String size_str = rs.getString( "size_str" );
					int copies = rs.getInt( "copies" );
					String ink_use = rs.getString( "ink_use" );
					String resolution = rs.getString( "resolution" );
					String pattern = rs.getString( "pattern" );
					String process_Time = rs.getString( "process_time" );

					// Only the first row of each record id builds the record. Later rows for the
					// same id reuse it and only contribute jobs.
					if ( printrecord_map.get( print_record_id ) == null )
					{
						// print_failed arrives as an int, and any value above 0 counts as failed.
						PrintHistoryRecord record = new PrintHistoryRecord( print_record_id, created_time, modified_time, print_start_time, print_end_time, printer, media, mode, page_size, width, height, page_count, support_physical_print_record, print_failed > 0 );
						printrecord_map.put( print_record_id, record );
						ret.add( record );
					}

					// For a record with no jobs, the LEFT JOIN leaves the job columns NULL, which
					// getInt reads as 0, so no job is added.
					if ( print_record_job_id > 0 )
					{
						printrecord_map.get( print_record_id ).addRecordJob( new PrintHistoryRecordJob( print_record_job_id, print_record_id, job_name, total_area, size_str, copies, ink_use, resolution, pattern, process_Time ) );
					}
				}
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		finally
		{
			RipQueueDB.ClosePreparedStatement( stmt );
		}

		stmt = null;
		sql =
					"SELECT id, created_time, modified_time, printrecord_id, strftime('%s',print_start_time) AS print_start_time, strftime('%s',print_end_time) AS print_end_time, print_status, print_info\r\n"
					+ "FROM PhysicalPrintRecord\r\n"
					+ "WHERE printrecord_id IN (<print_record_id_set>) ORDER BY created_time ASC";
		try
		{
			// Ids come from the map, so physical prints are fetched only for records the first
			// query returned. If that query failed or returned nothing, the set is empty and the
			// second query is skipped.
			Set<Integer> print_record_id_set = printrecord_map.keySet();

			if ( !print_record_id_set.isEmpty() )
			{
				String id_list = "";
				for ( Integer id : print_record_id_set )
				{
					// Example: ids 3 and 7 give ",3,7", and substring(1) drops the leading comma
					// to make "3,7" for the IN list. The order follows the HashMap's key set.
					id_list += "," + id;
				}
				sql = sql.replace( "<print_record_id_set>", id_list.substring( 1 ) );
				stmt = PrintHistory_Conn.prepareStatement( sql );

				ResultSet rs = stmt.executeQuery();
				// ORDER BY created_time ASC makes each record's physical prints attach oldest
				// first.
				while ( rs.next() )
				{
					// get physical print information
					int id = rs.getInt( "id" );

					long created_time = rs.getLong( "created_time" );
					long modified_time = rs.getLong( "modified_time" );
					int printrecord_id = rs.getInt( "printrecord_id" );
					long print_start_time = rs.getLong( "print_start_time" ) * 1000L;
					long print_end_time = rs.getLong( "print_end_time" ) * 1000L;
					int print_status = rs.getInt( "print_status" );
					String print_info = rs.getString( "print_info" );
					print_info = PrintHistoryUtil.decrypt( print_info );

					// Rows whose printrecord_id has no map entry are ignored.
					if ( printrecord_map.get( printrecord_id ) != null )
					{
						printrecord_map.get( printrecord_id ).addPhysicalPrint( new PrintHistoryPhysicalPrint( id, printrecord_id, created_time, modified_time, print_start_time, print_end_time, print_status, print_info ) );
					}
				}
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		finally
		{
			RipQueueDB.ClosePreparedStatement( stmt );
		}

		RipQueueDB.Close( PrintHistory_Conn );

		return ret;
	}


	public static List<PrintHistoryRecord> GetPrintHistoryRecord_Full()
	{
		// Zero for both bounds matches every record whose created_time and modified_time are not
		// negative, plus records with a physical print modified at or after 0.
		return GetPrintHistoryRecord_Since( 0, 0 );
	}


	//================================================================================
	// xml
	//================================================================================
	public String toXmlString()
	{
		// Jobs and physical prints are concatenated from their own toXmlString output and inserted
		// as XML, while the record's own text fields go through escapeXml11.
		String jobsStr = "";
		for ( PrintHistoryRecordJob job : jobs )
			jobsStr += job.toXmlString();

		String physicalPrintsStr = "";
		for ( PrintHistoryPhysicalPrint physicalPrint : physical_prints )
			physicalPrintsStr += physicalPrint.toXmlString();

		// Width and height use %.04f in the default locale, and replacing commas with dots turns a
		// result such as 12,5000 into 12.5000. The four time elements come from
		// DateUtils.getXmlNodeForTimestamp with the stored values.
		return String.format(
							  "<PrintRecord id=\"%d\">\r\n"
							+ "\t%s\r\n"
							+ "\t%s\r\n"
							+ "\t%s\r\n"
							+ "\t%s\r\n"
							+ "\t<Printer>%s</Printer>\r\n"
							+ "\t<Media>%s</Media>\r\n"
							+ "\t<Mode>%s</Mode>\r\n"
							+ "\t<PageSize>%s</PageSize>\r\n"
							+ "\t<Width>%s</Width>\r\n"
							+ "\t<Height>%s</Height>\r\n"
							+ "\t<PageCount>%d</PageCount>\r\n"
							+ "\t<PrintFailed>%d</PrintFailed>\r\n"
							+ "\t<Jobs>%s</Jobs>\r\n"
							+ "\t<PhysicalPrints support=\"%d\">%s</PhysicalPrints>\r\n"
							+ "</PrintRecord>",
				this.id,
				DateUtils.getXmlNodeForTimestamp( "RecordTime", this.created_time ),
				DateUtils.getXmlNodeForTimestamp( "ModifiedTime", this.modified_time ),
				DateUtils.getXmlNodeForTimestamp( "PrintStartTime", this.print_start_time ),
				DateUtils.getXmlNodeForTimestamp( "PrintEndTime", this.print_end_time ),
				StringEscapeUtils.escapeXml11( this.printer ),
				StringEscapeUtils.escapeXml11( this.media ),
				StringEscapeUtils.escapeXml11( this.mode ),
				StringEscapeUtils.escapeXml11( this.page_size ),
				String.format( "%.04f", this.width ).replaceAll( ",", "." ),
				String.format( "%.04f", this.height ).replaceAll( ",", "." ),
				this.page_count,
				this.print_failed ? 1 : 0,
				jobsStr,
				this.support_physical_print_record,
				physicalPrintsStr

					   );
	}


	//================================================================================
	// add functionality
	//================================================================================
	public void addRecordJob( PrintHistoryRecordJob RecordJob )
	{
		// Appends the job as given. GetPrintHistoryRecord_Since keeps jobs matched to their record
		// through its id map.
		jobs.add( RecordJob );
	}


	public void addPhysicalPrint( PrintHistoryPhysicalPrint PhysicalPrint )
	{
		physical_prints.add( PhysicalPrint );
	}


	//================================================================================
	// Getter/Setter
	//================================================================================
	public int getId()
	{
		return id;
	}


	public void setId( int id )
	{
		this.id = id;
	}


	/**
	 * Returns the created_time column as stored; unlike the print times, it is not multiplied by
	 * 1000.
	 */
	public long getCreated_time()
	{
		return created_time;
	}


	public void setCreated_time( long created_time )
	{
		this.created_time = created_time;
	}


	public long getModified_time()
	{
		return modified_time;
	}


	public void setModified_time( long modified_time )
	{
		this.modified_time = modified_time;
	}


	/**
	 * Milliseconds when the record was loaded by GetPrintHistoryRecord_Since.
	 */
	public long getPrint_start_time()
	{
		return print_start_time;
	}


	public void setPrint_start_time( long print_start_time )
	{
		this.print_start_time = print_start_time;
	}


	public long getPrint_end_time()
	{
		return print_end_time;
	}


	public void setPrint_end_time( long print_end_time )
	{
		this.print_end_time = print_end_time;
	}


	public String getPrinter()
	{
		return printer;
	}


	public void setPrinter( String printer )
	{
		this.printer = printer;
	}


	public String getMedia()
	{
		return media;
	}


	public void setMedia( String media )
	{
		this.media = media;
	}


	public String getMode()
	{
		return mode;
	}


	public void setMode( String mode )
	{
		this.mode = mode;
	}


	public String getPage_size()
	{
		return page_size;
	}


	public void setPage_size( String page_size )
	{
		this.page_size = page_size;
	}


	public int getSupport_physical_print_record()
	{
		return support_physical_print_record;
	}


	public void setSupport_physical_print_record( int support_physical_print_record )
	{
		this.support_physical_print_record = support_physical_print_record;
	}


	public double getWidth()
	{
		return width;
	}


	public void setWidth( double width )
	{
		this.width = width;
	}


	public double getHeight()
	{
		return height;
	}


	public void setHeight( double height )
	{
		this.height = height;
	}


	public int getPage_count()
	{
		return page_count;
	}


	public void setPage_count( int page_count )
	{
		this.page_count = page_count;
	}


	/**
	 * Returns the list itself, so adding to it changes what toXmlString writes.
	 */
	public List<PrintHistoryRecordJob> getJobs()
	{
		return jobs;
	}


	/**
	 * Replaces the list that addRecordJob appends to.
	 */
	public void setJobs( List<PrintHistoryRecordJob> jobs )
	{
		this.jobs = jobs;
	}


	/**
	 * Returns the list itself, the same one addPhysicalPrint appends to.
	 */
	public List<PrintHistoryPhysicalPrint> getPhysical_prints()
	{
		return physical_prints;
	}


	public void setPhysical_prints( List<PrintHistoryPhysicalPrint> physical_prints )
	{
		this.physical_prints = physical_prints;
	}
}
