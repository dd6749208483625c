/*
 * Answers GET requests for one printer's page sizes as an XML <page_sizes> document, and answers
 * OPTIONS preflight requests with an empty text body plus CORS headers. The printer comes from the
 * "printerid" path attribute and is looked up through AutoServ. Its PrinterInfo supplies either
 * plain size names or ready-made detail fragments, depending on the showData query flag. An
 * unknown printer or a failed lookup still yields a well-formed but empty list.
 */
package onyx.dashboard.resources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import onyx.dashboard.AutoServ;
import onyx.dashboard.utils.EncodingUtils;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.Printer;
import onyx.dashboard.utils.PrinterInfo;
import onyx.framework.utils.ErrorLog;

import org.apache.commons.lang3.StringEscapeUtils;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Parameter;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;

public class PageSizeResource extends ServerResource {

    /**
     * Preflight handler: only the CORS headers matter, so the body is empty plain text.
     */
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
        assert(variant.getMediaType().equals(MediaType.TEXT_XML));

        // Extract relevant parameters from the URI
        final String printerId = EncodingUtils.decode((String) getRequest().getAttributes().get("printerid"));

        // Check whether a query parameter was added
        String errorMessage = "Printer Not Found";
        // Only a case-insensitive "true" turns detail mode on; "?showData=1" or a missing
        // parameter leaves plain names.
        boolean showData = false;
        String showDataParamString = getParameter("showData");
        if (showDataParamString != null) {
            showData = showDataParamString.equalsIgnoreCase("true");
        }

        // Stays empty when the printer is unknown or its info cannot be read, which produces
        // "<page_sizes>\n</page_sizes>".
        ArrayList<String> listOfPageSizes = new ArrayList<String>();
        // A null printer is the not-found case; the request still answers with the default status
        // and an empty list.
        Printer printer = AutoServ.getPrinter(printerId);
        if (printer != null) {
            PrinterInfo printerInfo;
            try {
                // keeps the IOException handler valid
                if (false) {
                    throw (IOException) null;
                }
                printerInfo = printer.getPrinterInfo();
                if (showData) {
                    listOfPageSizes.addAll(printerInfo.pageSizeDetails);
                } else {
                    listOfPageSizes.addAll(printerInfo.pageSizeList);
                }
            } catch (IOException e) {
                // Log Exception
                ErrorLog.getInstance().logError(e.getMessage());
                // The body below is still built, so a failed lookup returns HTTP 500 together with
                // an empty page_sizes element rather than an error text.
                setStatus(Status.SERVER_ERROR_INTERNAL);
            }
        }
        StringBuilder returnString = new StringBuilder();
        returnString.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        returnString.append("<page_sizes>\n");

        // Write one entry per page size
        for (String pageSize : listOfPageSizes) {
            // Plain names go into the name attribute, so quotes and ampersands must be escaped;
            // e.g. A4 "Wide" becomes name="A4 &quot;Wide&quot;".
            if (!showData) {
                String encodedPageSize = StringEscapeUtils.escapeXml11(pageSize);
                returnString
                        .append("\t<page name=\"" + encodedPageSize + "\" />\n");
            } else {
                returnString.append("\t" + pageSize + "\n"); //no escaping needed, already in xml
            }
        }

        returnString.append("</page_sizes>");
        // CORS headers go on GET responses too, not only on preflights, so pages from other
        // origins can read the XML.
        HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
        StringRepresentation result = new StringRepresentation(
                returnString.toString(), MediaType.TEXT_XML);
        // Expiring at the moment of creation tells clients not to reuse a cached size list.
        result.setExpirationDate(new Date());
        return result;

    }

    /**
     * Only text/xml is offered, so negotiation hands get a TEXT_XML variant, which the assert in
     * get relies on.
     */
    public List<Variant> getVariants() {
        List<Variant> l = new LinkedList<Variant>();
        l.add(new Variant(MediaType.TEXT_XML));
        return l;
    }

    /**
     * Returns the first value of the named query parameter, or null when it is absent; for
     * "?showData=true&showData=false" it returns "true".
     */
    private String getParameter(final String param) {
        Form queryForm = this.getRequest().getResourceRef().getQueryAsForm();
        Parameter p = queryForm.getFirst(param);
        String value = null;
        if (p != null) {
            value = p.getValue();
        }
        return value;
    }
}
