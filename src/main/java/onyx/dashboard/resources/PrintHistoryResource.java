/*
 * Serves print history as one XML <PrintHistory> document tagged with the server's UTC offset.
 * With history_printers=true it lists only the printer names found in the history tables.
 * Otherwise it emits the records newer than record_since or changed since modified_since. With
 * job_snapshots=true it then appends short job XML for the printer and job name pairs those
 * records mention. The record loop fills a lowercase printer-to-job-names map that feeds the
 * snapshot query, so snapshots are limited to jobs in the returned records.
 */
package onyx.dashboard.resources;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import onyx.dashboard.utils.EncodingUtils;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.Job;
import onyx.dashboard.utils.PrintHistoryJobSnapShot;
import onyx.dashboard.utils.PrintHistoryRecord;
import onyx.dashboard.utils.PrintHistoryRecordJob;

import org.apache.commons.lang3.StringEscapeUtils;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;

public class PrintHistoryResource extends ServerResource {

	@Override
	protected Representation options() {
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}

	@Override
	protected Representation options(Variant variant) {
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}

	@Override
	protected Representation get(Variant variant) {

		// Make sure client requested XML
		assert (variant.getMediaType().equals(MediaType.TEXT_XML));

		// A missing parameter gives null, which the flag checks below and str2Long both handle.
		String recordSinceParam = getQuery().getValues("record_since");
		String modifiedSinceParam = getQuery().getValues("modified_since");
		String jobSnapshotsParam = getQuery().getValues("job_snapshots");
		String historyPrintersParam = getQuery().getValues("history_printers");
		// Absent or non-numeric values become 0; e.g. record_since=abc is passed on as 0.
		long recordSince = str2Long(recordSinceParam, 0);
		long modifiedSince = str2Long(modifiedSinceParam, 0);

		StringBuilder returnString = new StringBuilder();
		returnString.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		// Pattern "Z" gives the server's current offset, such as +0100 or -0500, so clients can
		// place the record times.
		String timezone = new SimpleDateFormat("Z").format(new Date());
		returnString.append("<PrintHistory timezone=\""+timezone+"\">\n");
		
		//
		// Gets just the list of printers that are in the history tables
		// instead of the history records themselves
		//
		if ((historyPrintersParam != null) && (historyPrintersParam.compareToIgnoreCase("true") == 0) ){
			returnString
					.append("<Printers>\n");
			for (String printer : PrintHistoryRecord.GetPrintHistoryPrinters()) {
				returnString.append("<Printer>" + StringEscapeUtils.escapeXml11(printer) + "</Printer>\n");
			}
			returnString.append("</Printers>\n");
		} 
		//
		// Get Job Snapshot and
		// Return Printer History records - since data, or new, or modified since "modified_since"
		//
		else {
			List<PrintHistoryRecord> records = PrintHistoryRecord
					.GetPrintHistoryRecord_Since(recordSince, modifiedSince);
			Map<String, Set<String>> printerJobs = new HashMap<String, Set<String>>();

			for (PrintHistoryRecord record : records) {
				returnString.append(record.toXmlString() + "\n");
				// Lowercasing makes "Printer1" and "printer1" share one job set; job names are
				// lowercased too, so names differing only in case collapse into one entry.
				String printer = record.getPrinter().toLowerCase();
								
				// The set is created before the inner loop, so a record without jobs still puts
				// its printer into the map with an empty set.
				if (printerJobs.get(printer) == null)
					printerJobs.put(printer, new HashSet<String>());
				//get jobs for this record
				for (PrintHistoryRecordJob job : record.getJobs()) {
					printerJobs.get(printer).add(job.getJobname().toLowerCase());
				}
			}

			// Get Job Snapshots for requested Printer/Jobname pairs
			if ((jobSnapshotsParam != null) && (jobSnapshotsParam.compareToIgnoreCase("true") == 0)) {
				returnString.append("<JobSnapShots>");
				// Job URLs are built from the parent of this resource's base reference, followed
				// by printers/<encoded name>/jobs.
				String baseUrl = getReference().getBaseRef().getParentRef()
						.toString();				
				for (Job job : PrintHistoryJobSnapShot.GetJobSnapShots(printerJobs)) {						
					String printer = job.printer;
					// Strip the pooling device suffix from the printer name
					if (job.print_pooling_device.length()>0) {
						String dev = "("+job.print_pooling_device+")";
						// The length check stops a name that is only the suffix, such as "(Dev2)",
						// from becoming empty.
						if ((printer.length() > dev.length()) && (printer.endsWith(dev))) printer = printer.substring(0,printer.length()-dev.length());
					}
					String url = baseUrl + "printers/"
							+ EncodingUtils.encode(printer) + "/jobs";
					// Only write the short job xml
					returnString.append(job.writeShortJobXML(url, false, true, true));
				}
				returnString.append("</JobSnapShots>");
			}
		}

		returnString.append("</PrintHistory>");
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		StringRepresentation result = new StringRepresentation(
				returnString.toString(), MediaType.TEXT_XML);
		return result;

	}

	public List<Variant> getVariants() {
		List<Variant> l = new LinkedList<Variant>();
		l.add(new Variant(MediaType.TEXT_XML));
		return l;
	}
	
	/**
	 * Parses a decimal long, returning def for null, empty or unparsable text such as "12x" or a
	 * number beyond the long range.
	 */
	private long str2Long(String str, long def)
	{
		long val = def;
		if ((str != null) && (str.length() != 0))
		{
			try { val = Long.parseLong(str); } catch (Exception e) {}						
		}
		return val;
	}

}
