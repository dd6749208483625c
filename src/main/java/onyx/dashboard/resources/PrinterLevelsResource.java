/*
 * Returns a printer's ink levels wrapped in <printer_levels>, for GET with or without a negotiated
 * variant, with CORS headers on every response including OPTIONS preflights. The level text comes
 * from RipQueueUtils and is inserted unescaped, so it is used as ready XML.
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

public class PrinterLevelsResource extends ServerResource {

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
	protected Representation get() {
		// Both GET forms share one builder, so the response never depends on the variant.
		return getPrinterLevels();
	}

	@Override
	protected Representation get(Variant variant) {
		return getPrinterLevels();
	}

	private Representation getPrinterLevels() {
		final String printerId = EncodingUtils.decode((String) getRequest()
				.getAttributes().get("printerid"));

		StringBuilder returnString = new StringBuilder();
		returnString.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		returnString.append("<printer_levels>");
		// Inserted as is, without escaping; the placeholder text becomes plain element content.
		returnString.append(getPrinterLevelsString(printerId));
		returnString.append("</printer_levels>");
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		StringRepresentation result = new StringRepresentation(
				returnString.toString(), MediaType.TEXT_XML);
		// Expiring at once keeps clients from reusing stale ink levels.
		result.setExpirationDate(new Date());
		return result;
	}

	/**
	 * Returns the native ink level string, or the placeholder message when that string is empty;
	 * e.g. "" yields "Printer Levels Not Available".
	 */
	private String getPrinterLevelsString(final String printerId) {
		String message = "Printer Levels Not Available";

		String printerLevels = RipQueueUtils
				.getNativePrinterInkLevels(printerId);
		if (printerLevels.length() > 0) {
			message = printerLevels;
		}
		return message;
	}

}
