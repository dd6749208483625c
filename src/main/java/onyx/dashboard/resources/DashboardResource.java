/*
 * Answers dashboard GET queries with a body wrapped in a dashboard element. With none of the known
 * query parameters it reports the current settings: language, host name, units, connect state,
 * install version and read-only flag. Otherwise it acts on one recognised parameter, chosen by a
 * fixed order of checks, and replies with short text, status 202 on success and 500 on failure.
 * Starting or stopping the service and changing the port are refused while the application-wide
 * read-only flag is set. CORS headers are added on every path, OPTIONS included.
 */
package onyx.dashboard.resources;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import onyx.dashboard.AutoServ;
import onyx.dashboard.DashBoardServiceApp;
import onyx.dashboard.utils.AliveChecker;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.RipQueueUtils;

import org.restlet.data.MediaType;
import org.restlet.data.Parameter;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;

public class DashboardResource extends ServerResource 
{
	protected Representation options() 
	{
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		return new StringRepresentation("", MediaType.TEXT_PLAIN); 
	}
		
	protected Representation options(Variant variant) 
	{
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());	
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}
	
	/*
	 * This method is to work with a request to this Dashboard Service.
	 * Without parameters it returns the dashboard settings; otherwise the first given command is handled.
	 */
	protected Representation get(Variant variant)
	{
		assert (variant.getMediaType().equals(MediaType.TEXT_XML));
		
		// Starting at false means any branch that does not set it, such as an unrecognised service
		// value, is reported as a failure.
		boolean success = false;
		
		// Only the presence of most of these parameters matters; the values of service and port
		// are the only ones read.
		String serviceParam = getParameter("service");
		String aliveParam = getParameter("alive");
		String langParam = getParameter("lang");
		String portParam = getParameter("port");
		String unitsParam = getParameter("units");
		String connectParam = getParameter("connect");
		String installVersionParam = getParameter("installversion");
		String queueStatusParam = getParameter("queuestatus");
		
		StringBuilder sb = new StringBuilder();
		
		// The XML declaration and root element are written before branching, so settings and
		// command replies share the same wrapper.
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		sb.append("<dashboard>");
	
		// Query parameters with other names are ignored, so a request carrying only those still
		// receives the settings.
		if (serviceParam == null && aliveParam == null && langParam == null && portParam == null && unitsParam == null && connectParam == null && installVersionParam == null && queueStatusParam == null)
		{
			sb.append("\t<language>").append(DashBoardServiceApp.getLanguage()).append("</language>\n");
			sb.append("\t<hostname>").append(DashBoardServiceApp.getHostName()).append("</hostname>\n");
			sb.append("\t<units>").append(AutoServ.getDisplayMode()).append("</units>\n");
			sb.append("\t<connect>").append(DashBoardServiceApp.getIsOnyxConnect()).append("</connect>\n");
			sb.append("\t<version>").append(RipQueueUtils.getNativeInstallVersion()).append("</version>\n");	
			// The read-only flag is rendered as 1 or 0 rather than true or false.
			sb.append("\t<readonly>").append(DashBoardServiceApp.gReadOnly ? "1" : "0").append("</readonly>\n");
		}
		else 
		{
			// The order of this else-if chain decides which parameter wins; for example, with
			// lang=x and alive=1 only the alive branch runs, because alive is checked first.
			if (serviceParam != null) 
			{
				// In read-only mode both start and stop fall through to the 500 reply with
				// "unknown command".
				if (DashBoardServiceApp.gReadOnly)
				{
					success = false;
				}
				else if (serviceParam.equalsIgnoreCase("start")) 
				{
					success = DashBoardServiceApp.startService();
					if (success)
					{
						sb.append("started");
					}
				}
				else if (serviceParam.equalsIgnoreCase("stop")) 
				{
					success = DashBoardServiceApp.stopService();
					if (success)
					{
						sb.append("stopped");
					}
				}
			}
			else if (aliveParam != null)
			{
				success = true;
				sb.append("alive");
			}
			else if (langParam != null)
			{
				success = true;
				sb.append(DashBoardServiceApp.getLanguage());
			}
			else if (portParam != null)
			{
				try {
					// The && short-circuits, so setPort is never called in read-only mode. A
					// non-numeric value such as port=abc throws NumberFormatException and ends as
					// a 500 reply.
					success = !DashBoardServiceApp.gReadOnly && DashBoardServiceApp.setPort(Integer.parseInt(portParam));
					if (success)
					{
						sb.append("port changed");
					}
				} 
				catch (NumberFormatException e) 
				{
					success = false;
					e.printStackTrace();
				}
			}
			else if ( unitsParam != null )
			{
				success = true;
				sb.append(AutoServ.getDisplayMode());
			}
			else if ( connectParam != null )
			{
				success = true;
				sb.append(DashBoardServiceApp.getIsOnyxConnect());
			}
			else if ( installVersionParam != null )
			{
				success = true;
				sb.append(RipQueueUtils.getNativeInstallVersion());
			}
			else if ( queueStatusParam != null )
			{
				success = true;
				sb.append(AliveChecker.getInstance().getIsQueueAlive());
			}
			
			// The branches append text only on success, so a failure reply carries just "unknown
			// command", whether the command was refused, unrecognised or failed.
			if (success) 
			{
				// 202 Accepted is used for every successful command, including plain queries such
				// as alive or lang.
				setStatus(Status.SUCCESS_ACCEPTED);
			}
			else
			{
				setStatus(Status.SERVER_ERROR_INTERNAL);
				sb.append("unknown command");
			}
		}
		
		sb.append("</dashboard>");
				
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		
		StringRepresentation representation = new StringRepresentation(sb.toString(), MediaType.TEXT_XML);
		
		representation.setExpirationDate(new Date());
		
		return representation;
		
	}
	
	public List<Variant> getVariants()
	{
		List<Variant> result = new LinkedList<Variant>();

		result.add(new Variant(MediaType.TEXT_XML));

		return result;
	}
	
	/**
	 * Returns the value of the first query parameter with this name, or null when the query has no
	 * such parameter.
	 */
	private String getParameter(String key)
	{
		String value = null;
		
		Parameter p = getRequest().getResourceRef().getQueryAsForm().getFirst(key);
		if (p != null)
		{
			value = p.getValue();
		}
		
		return value;
	}
}
