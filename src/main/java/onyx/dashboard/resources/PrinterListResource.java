/*
 * Lists every printer known to AutoServ as XML, each with its escaped name, a URI made by
 * appending the encoded name to the request's original URL, and its ink use unit. Each printer's
 * settings are refreshed before its entry is written. OPTIONS preflights receive CORS headers and
 * an empty body.
 */
package onyx.dashboard.resources;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import onyx.dashboard.AutoServ;
import onyx.dashboard.utils.EncodingUtils;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.Printer;

import org.apache.commons.lang3.StringEscapeUtils;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;

public class PrinterListResource extends ServerResource {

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

		StringBuilder returnString = new StringBuilder();
		returnString.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		returnString.append("<printers>\n");
		for (Printer printer : AutoServ.getPrinters()) {

			try {
				// keeps the IOException handler valid
				if (false) {
					throw (IOException) null;
				}
				// Refreshed before getInkUseUnit is read below; an IOException only prints a stack
				// trace, and the printer is still listed with the settings it already had.
				printer.getUpdatedSettings();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The name is URL-encoded for the path, then the whole URI is XML-escaped for the
			// attribute, so characters like & in it stay valid.
			String uri = getRequest().getOriginalRef() + "/"
					+ EncodingUtils.encode(printer.name);
			returnString.append("\t<printer name=\"")
					.append(StringEscapeUtils.escapeXml11(printer.name))
					.append("\"");
			returnString.append(" uri=\"")
					.append(StringEscapeUtils.escapeXml11(uri)).append("\"");
			returnString.append(">\n");
			// The unit is written as is, without escaping.
			returnString.append("\t\t<InkUseUnit>"
					+ printer.getInkUseUnit() + "</InkUseUnit>\n");
			returnString.append("\t</printer>\n");
		}

		returnString.append("</printers>\n");
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		StringRepresentation result = new StringRepresentation(
				returnString.toString(), MediaType.TEXT_XML);
		// Expiring at once makes clients fetch the current printer list each time.
		result.setExpirationDate(new Date());
		return result;
	}

	/**
	 * Only text/xml is offered, matching the assert in get.
	 */
	public List<Variant> getVariants() {
		List<Variant> l = new LinkedList<Variant>();
		l.add(new Variant(MediaType.TEXT_XML));
		return l;
	}

}
