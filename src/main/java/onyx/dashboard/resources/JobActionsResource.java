/*
 * Runs one action on one job of a printer through GET query parameters. The action is turned into
 * a request through RQXUtils, and the outcome is reported in a small result XML body. The printer
 * comes from the decoded "printerid" attribute and the job name from "jobid"; an unknown printer
 * gives 404 with CORS headers. In read-only mode nothing runs and no entity is returned.
 */
package onyx.dashboard.resources;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import onyx.dashboard.AutoServ;
import onyx.dashboard.DashBoardServiceApp;
import onyx.dashboard.utils.EncodingUtils;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.Printer;
import onyx.dashboard.utils.RQXUtils;

import org.restlet.data.MediaType;
import org.restlet.data.Parameter;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;

public class JobActionsResource extends ServerResource {
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.restlet.resource.Resource#options()
	 */
	@Override
	protected Representation options() {
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.restlet.resource.Resource#options(org.restlet.representation.
	 * Variant)
	 */
	@Override
	protected Representation options(Variant variant) {
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}
	
	/* (non-Javadoc)
	 * @see org.restlet.resource.ServerResource#get(org.restlet.representation.Variant)
	 */
	@Override
	protected Representation get(Variant variant) {
		// This check comes before the media-type assertion and the lookups, so read-only answers
		// carry no CORS headers either.
		if (DashBoardServiceApp.gReadOnly)
			return null;

		assert variant.getMediaType().equals(MediaType.TEXT_XML);
		
		String printerName = EncodingUtils.decode((String) this.getRequest().getAttributes().get("printerid"));
		String jobName = EncodingUtils.decode((String) this.getRequest().getAttributes().get("jobid"));
		
		String move = this.getParameter("move");
		String delete = this.getParameter("delete");
		String state = this.getParameter("state");
		String hold = this.getParameter("hold");
		String overprints = this.getParameter("overprints");
		
		boolean success = false;
		Printer printer = AutoServ.getPrinter(printerName);
		if (printer == null) {
			setStatus(Status.CLIENT_ERROR_NOT_FOUND);
			HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
			return null;
		}

		// At most one action runs per call, chosen in this order: move, delete=true, state, hold,
		// overprints. For example, ?move=X&delete=true only moves the job. A delete value other
		// than "true" in any case falls through to the later checks.
		if (move != null)
		{
			success = RQXUtils.CreateMoveRequest(printer, jobName, move);
		}
		else if (delete != null && delete.equalsIgnoreCase("true"))
		{
			success = RQXUtils.CreateDeleteRequest(printer, jobName);
		}
		else if (state != null)
		{
			success = RQXUtils.CreateJobStateRequest(printer, jobName, state);
		}
		else if (hold != null && (hold.equalsIgnoreCase("true") || hold.equalsIgnoreCase("false")))
		{
			// Only "true" or "false", in any case, get here; any other hold value falls through to
			// the overprints check instead.
			boolean _hold = Boolean.parseBoolean(hold);
			success = RQXUtils.CreateHoldRequest(printer, jobName, _hold);
		}
		else if (overprints != null) {
			success = RQXUtils.CreateOverprintRequest(printer, jobName, overprints);
		}
		
		// When no parameter matches, success stays false and the caller gets 500 with the error
		// text.
		StringBuilder sb = new StringBuilder();
		sb.append("<result>");
		if (success) {
			sb.append("Success!");
			// A created request gives 202 Accepted; every failure, including a call that named no
			// action, gives 500.
			this.setStatus(Status.SUCCESS_ACCEPTED);
		} else {
			this.setStatus(Status.SERVER_ERROR_INTERNAL);
			sb.append("Error Creating Request.");
		}
		sb.append("</result>");
		
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		StringRepresentation rep = new StringRepresentation(sb.toString(), 
				MediaType.TEXT_XML);
		rep.setExpirationDate(new Date());
		return rep;    	
	}
	
	/* (non-Javadoc)
	 * @see org.restlet.resource.Resource#getVariants()
	 */
	@Override
	public List<Variant> getVariants() {
		List<Variant> result = new LinkedList<Variant>();
		result.add(new Variant(MediaType.TEXT_XML));
		return result;
	}
	
	/**
	 * Returns the value of the first query parameter with this name, or null when it is absent;
	 * later repeats are ignored.
	 */
	private String getParameter(String name) {
		String val = null;
		Parameter p = this.getRequest().getResourceRef().getQueryAsForm().getFirst(name);
		if (p != null)
			val = p.getValue();
		return val;
	}
}
