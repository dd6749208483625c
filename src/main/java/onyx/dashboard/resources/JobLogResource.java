/*
 * Returns the job log as XML, gated by the licence check in DashBoardServiceApp.getIsOnyxConnect.
 * Both get overloads delegate to getLog, which either returns the text from JobLog.getJobLog
 * unchanged or wraps a short message in a joblog element preceded by an XML declaration.
 */
package onyx.dashboard.resources;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import onyx.dashboard.DashBoardServiceApp;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.JobLog;

import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;

/** Access to log file */
public class JobLogResource extends ServerResource {
	/**
	 * Answers CORS preflight requests with an empty body and the CORS headers; both overloads do
	 * the same.
	 */
	@Override
	protected Representation options() {
		// Give permission for options (cors)
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}

	@Override
	protected Representation options(Variant variant) {
		// Give permission for options (cors)
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}

	@Override
	protected Representation get() {
		return getLog();
	}

	@Override
	protected Representation get(Variant variant) {
		return getLog();
	}

	private Representation getLog() {
		StringBuilder response = new StringBuilder();

		String log = "";
		// Without the licence the message is sent with status 200; only an unreadable log changes
		// the status.
		if (!DashBoardServiceApp.getIsOnyxConnect()) {
			response.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			log = "<joblog>License required for this service</joblog>";
		} else {
			// Read log from file
			log = JobLog.getJobLog();
			// An empty string from getJobLog counts as a read failure and gets 500. A non-empty
			// log is sent as it is, with no XML declaration added in front.
			if (log.length() == 0) {
				response.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
				setStatus(Status.SERVER_ERROR_INTERNAL);
				log = "<joblog>Cannot read log file</joblog>";
			}
		}

		// Give permission for use with ajax (cors)
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		response.append(log);
		Representation ret = new StringRepresentation(response.toString(), MediaType.TEXT_XML);
		// The expiration of now keeps clients from reusing an older copy of the log.
		ret.setExpirationDate(new Date());
		return ret;
	}

	public List<Variant> getVariants() {
		List<Variant> variants = new LinkedList<Variant>();
		variants.add(new Variant(MediaType.TEXT_XML));
		return variants;
	}
}
