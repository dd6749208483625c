/*
 * Holds one job row of a print record and writes it as a Job XML element. Before formatting,
 * toXmlString turns commas into dots in size_str and ink_use and stores the results back in the
 * fields. Later getters and calls therefore see the normalized text.
 */
package onyx.dashboard.utils;

import org.apache.commons.lang3.StringEscapeUtils;

public class PrintHistoryRecordJob
{
	private int id = 0;
	private int print_record_id = 0;
	private String jobname = "";
	private double total_area = 0;
	private String size_str = "";
	private int copies = 0;
	private String ink_use = "";
	private String resolution = "";
	private String pattern = "";
	private String process_time = "";


	public PrintHistoryRecordJob()
	{};


	public PrintHistoryRecordJob( int id, int print_record_id, String jobname, double total_area, String size_str, int copies, String ink_use, String resolution, String pattern, String process_time )
	{
		this.id = id;
		this.print_record_id = print_record_id;
		this.jobname = jobname;
		this.total_area = total_area;
		this.size_str = size_str;
		this.copies = copies;
		this.ink_use = ink_use;
		this.resolution = resolution;
		this.pattern = pattern;
		this.process_time = process_time;
	}


	/**
	 * Only jobname is escaped with escapeXml11; the other text fields are inserted as they are. A
	 * null ink_use, resolution, pattern or process_time is written as empty.
	 */
	public String toXmlString()
	{
		if ( size_str != null && size_str.length() > 0 )
		{
			// size_str is split into ';'-separated key:value parts, and each value's commas become
			// dots. For example, "w:1,5;h:2,0" becomes "w:1.5;h:2.0;". Empty parts and parts that
			// do not split into exactly two pieces are dropped.
			String[] size_str_data = size_str.split( ";" );
			size_str = "";
			if ( size_str_data != null && size_str_data.length > 0 )
			{
				String[] tmp;
				for ( String data : size_str_data )
				{
					if ( data != null && data.length() > 0 )
					{
						tmp = data.split( ":" );
						if ( tmp != null && tmp.length == 2 )
						{
							size_str += tmp[0] + ":" + tmp[1].replaceAll( ",", "." ) + ";";
						}
					}
				}
			}
		}

		// Every comma becomes a dot, e.g. "0,75" becomes "0.75". A null or empty value is left
		// alone.
		if ( ink_use != null && ink_use.length() > 0 )
			ink_use = ink_use.replaceAll( ",", "." );

		// total_area is formatted with four decimals in the default locale, with commas turned
		// into dots, so 3.5 gives 3.5000.
		return String.format(
							  "<Job id=\"%d\">\r\n"
							+ "\t<Fname>%s</Fname>\r\n"
							+ "\t<TotalArea>%s</TotalArea>\r\n"
							+ "\t<Size>%s</Size>\r\n"
							+ "\t<Copies>%d</Copies>\r\n"
							+ "\t<InkUse>%s</InkUse>\r\n"
							+ "\t<Resolution>%s</Resolution>\r\n"
							+ "\t<Pattern>%s</Pattern>\r\n"
							+ "\t<ProcessTime>%s</ProcessTime>\r\n"
							+ "</Job>",

				this.id,
				StringEscapeUtils.escapeXml11( this.jobname ),
				String.format( "%.04f", this.total_area ).replaceAll( ",", "." ),
				this.size_str,
				this.copies,
				this.ink_use == null ? "" : this.ink_use,
				this.resolution == null ? "" : this.resolution,
				this.pattern == null ? "" : this.pattern,
				this.process_time == null ? "" : this.process_time

					   );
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


	public int getPrint_record_id()
	{
		return print_record_id;
	}


	public void setPrint_record_id( int print_record_id )
	{
		this.print_record_id = print_record_id;
	}


	public String getJobname()
	{
		return jobname;
	}


	public void setJobname( String jobname )
	{
		this.jobname = jobname;
	}


	public double getTotal_area()
	{
		return total_area;
	}


	public void setTotal_area( double total_area )
	{
		this.total_area = total_area;
	}


	/**
	 * After toXmlString has run, this returns the normalized form.
	 */
	public String getSize_str()
	{
		return size_str;
	}


	public void setSize_str( String size_str )
	{
		this.size_str = size_str;
	}


	public int getCopies()
	{
		return copies;
	}


	public void setCopies( int copies )
	{
		this.copies = copies;
	}


	/**
	 * After toXmlString has run, this returns the value with dots in place of commas.
	 */
	public String getInk_use()
	{
		return ink_use;
	}


	public void setInk_use( String ink_use )
	{
		this.ink_use = ink_use;
	}


	public String getResolution()
	{
		return resolution;
	}


	public void setResolution( String resolution )
	{
		this.resolution = resolution;
	}


	public String getPattern()
	{
		return pattern;
	}


	public void setPattern( String pattern )
	{
		this.pattern = pattern;
	}


	public String getProcess_time()
	{
		return process_time;
	}


	public void setProcess_time( String process_time )
	{
		this.process_time = process_time;
	}
}
