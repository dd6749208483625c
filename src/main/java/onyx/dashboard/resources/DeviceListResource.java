/*
 * Serves the device list of one printer as XML, with CORS headers added to every answer, including
 * the empty-bodied OPTIONS replies. GET finds the printer by the decoded "printerid" path
 * attribute. With showData=true it builds a DOM in which each device writes its own element.
 * Otherwise it writes one short entry per device, holding the name and a link, straight into a
 * string. Responses carry an expiration date of now, so the list is not reused from a cache.
 */
package onyx.dashboard.resources;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import onyx.dashboard.AutoServ;
import onyx.dashboard.utils.Device;
import onyx.dashboard.utils.EncodingUtils;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.Printer;
import onyx.framework.utils.XMLUtil;

import org.apache.commons.lang3.StringEscapeUtils;
import org.restlet.data.MediaType;
import org.restlet.data.Parameter;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DeviceListResource extends ServerResource {
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.restlet.resource.Resource#options()
	 */
	@Override
	protected Representation options() {
		// A preflight answer needs only the CORS headers, so the body stays empty.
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
		assert variant.getMediaType().equals(MediaType.TEXT_XML);

		String printerName = (String) this.getRequest().getAttributes()
				.get("printerid");
		// Null when the query has no showData; only a case-insensitive "true" selects the detailed
		// DOM form, any other value gives the short list.
		String showData = getParameter("showData");

		Printer printer = AutoServ.getPrinter(EncodingUtils.decode(printerName));
		boolean _showData = false;
		if (showData != null)
			_showData = showData.equalsIgnoreCase("true");

		StringBuilder sb = new StringBuilder();

		// An unknown printer is not a 404: the caller gets an empty text/xml body with the default
		// status.
		if (printer != null) {
			if (_showData) {
				// Passed to every device so each one can build absolute links inside its own
				// element.
				String baseRef = this.getReference().getBaseRef().toString();
				
				Document doc = XMLUtil.createXMLDocument();
				Element eRoot = doc.createElement("devices");
				
				ArrayList<Device> devices = printer.getDevices();
				// Clients can compare this stamp with an earlier fetch to tell whether the device
				// list changed.
				eRoot.setAttribute("lastmodified", String.valueOf(printer.getLastModifiedDevices()));
				
				for (Device device : devices)
					device.writeDeviceXML(doc, eRoot, baseRef);
				
				doc.appendChild(eRoot);
				sb.append(XMLUtil.writeXML(doc, true));
			} else {
				sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
				
				ArrayList<Device> devices = printer.getDevices();
				sb.append("<devices lastmodified=\"" + printer.getLastModifiedDevices() + "\">\n");
				
				for (Device device : devices) {
					String deviceName = device.displayName;
					// The link is the request's original reference, a slash and the URL-encoded
					// device name; escapeXml11 then keeps quotes or ampersands in either value
					// from breaking the attribute.
					String uri = StringEscapeUtils.escapeXml11(this.getRequest().getOriginalRef() + "/"
							+ EncodingUtils.encode(deviceName));
					deviceName = StringEscapeUtils.escapeXml11(deviceName);
		
					sb.append("\t<device name=\"").append(deviceName)
							.append("\"");
					sb.append(" uri=\"").append(uri).append("\"");
					sb.append("/>").append('\n');
				}
				sb.append("</devices>\n");
			}
		}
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
