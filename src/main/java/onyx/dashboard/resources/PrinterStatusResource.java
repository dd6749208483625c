/*
 * Answers GET requests for a printer's status with a one-element XML document. Its text is the
 * status reported for the printer named in the printerid route attribute, or a fixed message when
 * that status is empty. Both GET overloads share one builder, and every response, OPTIONS
 * included, carries the cross-origin headers.
 */
package onyx.dashboard.resources;

import java.util.Date;

import onyx.dashboard.utils.EncodingUtils;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.RipQueueUtils;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;

public class PrinterStatusResource extends ServerResource 
{
	@Override
	protected Representation options() 
	{
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}
	
	@Override
	protected Representation options(Variant variant) 
	{
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}
	
	@Override
	protected Representation get() 
	{
		// Both overloads return the same XML, so the reply does not depend on whether content
		// negotiation picked a variant.
		return this.getPrinterStatus();
	}
	
	@Override
	protected Representation get(Variant variant) 
	{   
		return this.getPrinterStatus();
	}
	
	/** This function builds the printer status XML:
	 * 	<?xml version="1.0" encoding="utf-8"?>
	 * 	<printer_status>Status text</printer_status>
	 * 	The printer name is taken from the "printerid" request attribute.
	**/
	private Representation getPrinterStatus()
	{
		String printerid = EncodingUtils.decode((String) getRequest().getAttributes().get("printerid"));
		StringBuilder respString = new StringBuilder();
		respString.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		
		//Open up printer status element
		respString.append("<printer_status>");
		
		//Get the printer status string from the printer device driver
		String statusString = getStatusString(printerid);
		respString.append(statusString);		
		
		//Close the printer status element
		respString.append("</printer_status>");
		
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		StringRepresentation resp=new StringRepresentation(respString.toString(), MediaType.TEXT_XML);
		// Expires immediately so that each poll fetches a fresh status.
		resp.setExpirationDate(new Date());
		
		return resp;
	}
	
	private String getStatusString(String printerid)
	{
		String statusString = "Status Not Available";
		
		String strNativeStatus = RipQueueUtils.getNativePrinterDeviceStatus(printerid);
		// Only a non-empty native status replaces the default, so an empty string yields Status
		// Not Available.
		if (strNativeStatus.length() > 0)
			statusString = strNativeStatus;
		
		return statusString;
	}
}
