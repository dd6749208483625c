/*
 * Reports, as XML, the latest modification time of up to four data sets, chosen by the showjobs,
 * showdevices, showlog and showmedia query flags. Each requested set adds one element with a long
 * timestamp. For jobs and devices this is the largest value over all printers AutoServ knows, or
 * -1 when there are none. Clients can poll this cheaply and refetch only the sets whose time
 * changed.
 */
package onyx.dashboard.resources;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import onyx.dashboard.AutoServ;
import onyx.dashboard.DashBoardServiceApp;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.JobLog;
import onyx.dashboard.utils.Printer;

import org.restlet.data.MediaType;
import org.restlet.data.Parameter;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;

public class LastModifiedResource extends ServerResource {
	//CORS-related methods
	@Override
	protected Representation options() {
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}
	protected Representation options(Variant variant) {
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}
	//End of CORS-related methods
	
	@Override
	protected Representation get(Variant variant) {
		assert variant.getMediaType().equals(MediaType.TEXT_XML);
	
		Representation sr = null;
		
		boolean inclJobs = false;
		// Boolean.valueOf yields true only for "true" in any case, so an absent flag or any other
		// text leaves that section out.
		String modifiedJobsCheck = getParameter("showjobs");
		if (modifiedJobsCheck != null)
			inclJobs = Boolean.valueOf(modifiedJobsCheck);

		boolean inclDevices = false;
		String modifiedDevicesCheck = getParameter("showdevices");
		if (modifiedDevicesCheck != null)
			inclDevices = Boolean.valueOf(modifiedDevicesCheck);

		boolean inclLog = false;
		String modifiedLogCheck = getParameter("showlog");
		if (modifiedLogCheck != null)
			inclLog = Boolean.valueOf(modifiedLogCheck);

		boolean inclMedia = false;
		String modifiedMediaCheck = getParameter("showmedia");
		if (modifiedMediaCheck != null)
			inclMedia = Boolean.valueOf(modifiedMediaCheck);

		StringBuilder respText = new StringBuilder();
		respText.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		// With no flag set, the reply is just an empty lastmodified element.
		respText.append("<lastmodified>");
				
		if (inclJobs) {
			respText.append("\t<jobs>").append(getLastModifiedJobs()).append("</jobs>\n");
		}
		if (inclDevices) {
			respText.append("\t<devices>").append(getLastModifiedDevices()).append("</devices>\n");
		}
		if (inclLog) {
			respText.append("\t<joblog>").append(getLastModifiedLog()).append("</joblog>\n");
		}
		if (inclMedia) {
			respText.append("\t<media>").append(getLastModifiedMedia()).append("</media>\n");
		}
		
		respText.append("</lastmodified>\n");
		
		//Add CORS headers to the response
        HTTPUtils.addCORSResponseHeaders(this.getRequest(), this.getResponse());
        
		sr = new StringRepresentation(respText.toString(), MediaType.TEXT_XML);
	    // Expiring at once keeps caches from serving an outdated timestamp to pollers.
	    sr.setExpirationDate(new Date());
        
		return sr;
	}
	
	private long getLastModifiedJobs() {
		// Starts at -1, so an empty printer list reports -1 rather than 0.
		long lastModified = -1;
		List<Printer> printerList = AutoServ.getPrinters();
		for (Printer p : printerList) {
			long jobsModified = p.getLastModifiedJobs();
			if (jobsModified > lastModified) {
				lastModified = jobsModified;
			}
		}
		return lastModified;
	}

	private long getLastModifiedMedia() {
		// Media time is kept application-wide, not per printer.
		return DashBoardServiceApp.getLastModifiedMedia();
	}

	private long getLastModifiedDevices() {
		// Same maximum-over-printers scan as for jobs, using each printer's device timestamp.
		long lastModified = -1;
		List<Printer> printerList = AutoServ.getPrinters();
		for (Printer p : printerList) {
			long devicesModified = p.getLastModifiedDevices();
			if (devicesModified > lastModified) {
				lastModified = devicesModified;
			}
		}
		return lastModified;
	}

	private long getLastModifiedLog() {
		// The value comes straight from JobLog.
		return JobLog.getLastModified();
	}
	
	@Override
	public List<Variant> getVariants() {
		List<Variant> variants = new LinkedList<Variant>();
		variants.add(new Variant(MediaType.TEXT_XML));
		return variants;
	}
	
	private String getParameter(String name) {
		// Only the first occurrence of a repeated query parameter counts; an absent one yields
		// null.
		Parameter param = getRequest().getResourceRef().getQueryAsForm().getFirst(name);
		String value = null;
		if (param != null)
			value = param.getValue();
		return value;
	}
}
