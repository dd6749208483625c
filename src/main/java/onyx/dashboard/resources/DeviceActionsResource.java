/*
 * Handles GET requests that act on a printer named in the route: either starting a print for a
 * device or switching the printer online or offline, through the request builders in RQXUtils.
 * Printer and device ids come from route attributes, and the action is chosen from query
 * parameters. An unknown printer gives 404, and the outcome is reported as a small result element
 * with status 202 or 500. In read-only mode the handler does nothing at all and returns no
 * representation.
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

public class DeviceActionsResource extends ServerResource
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

	protected Representation get(Variant variant) 
	{
		// The read-only check wraps the whole handler, so in that mode no status is set and no
		// CORS headers are added here.
		if ( !DashBoardServiceApp.gReadOnly )
		{
		
			assert (variant.getMediaType().equals(MediaType.TEXT_XML));
			// Route attributes arrive URL-encoded and are decoded through EncodingUtils before the
			// printer lookup.
			String strId = EncodingUtils.decode((String)getRequest().getAttributes().get("printerid"));
			String strDeviceId = EncodingUtils.decode((String)getRequest().getAttributes().get("deviceid"));
			String strStartPrint = getParameter("startprint");
			String strOnline = getParameter("online");
			
			Printer printer = AutoServ.getPrinter(strId);
			if (printer == null)
			{
				// CORS headers are still added on this early return so a browser client can read
				// the 404.
				setStatus(Status.CLIENT_ERROR_NOT_FOUND);
				HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
				return null;
			}
			
			// Staying false when neither action parameter is usable makes such a request end as a
			// 500 reply.
			boolean success = false;
			
			// Handle StartPrint Request
			if (strStartPrint != null)
			{
				// Only the presence of startprint matters; its value is never read, and it takes
				// priority over online.
				success = RQXUtils.CreateStartPrintRequest(printer, strDeviceId);
			}
			// Handle Online Request
			else if (strOnline != null && (strOnline.equalsIgnoreCase("true") || strOnline.equalsIgnoreCase("false")))
			{
				// Online is accepted only as true or false in any letter case; a value such as
				// online=yes leaves success false.
				success = RQXUtils.CreateOnlineRequest(printer, strId, Boolean.parseBoolean(strOnline));
			}
			
			StringBuilder sb = new StringBuilder();
			
			sb.append("<result>");
			
			if (success)
			{
				sb.append("Success!");
				setStatus(Status.SUCCESS_ACCEPTED);
			}
			else
			{
				setStatus(Status.SERVER_ERROR_INTERNAL);
				sb.append("Error Creating Request.");
			}
			
			sb.append("</result>");

			HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
			StringRepresentation representation = new StringRepresentation(sb.toString(),MediaType.TEXT_XML);
			representation.setExpirationDate(new Date());
			
			return representation;
		}
		return null;
	}

	public List<Variant> getVariants() 
	{
		List<Variant> result = new LinkedList<Variant>();
		result.add(new Variant(MediaType.TEXT_XML));
		return result;
	}

	/**
	 * Same lookup as in DashboardResource: the first query value for the key, or null when it is
	 * absent.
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
