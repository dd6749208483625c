/*
 * Serves a print preview for one job, chosen by the printerid and deviceid path attributes. With a
 * non-empty haspreview query parameter it answers "1" or "0" for whether a preview exists;
 * otherwise it sends the preview file as a JPEG image.
 */
package onyx.dashboard.resources;

import java.io.File;

import onyx.dashboard.utils.EncodingUtils;
import onyx.dashboard.utils.PrintPrevUtil;

import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Parameter;
import org.restlet.representation.FileRepresentation;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.ServerResource;

public class PrintPrevResource extends ServerResource {

    @Override
    protected Representation get() {

        // Extract relevant parameters from the URI
        final String printerId = EncodingUtils.decode((String) getRequest().getAttributes().get("printerid"));
        final String jobId = EncodingUtils.decode((String) getRequest().getAttributes().get("deviceid"));

        String hasPreview = getParameter("haspreview");
        
        // Any non-empty value, even "false", selects the check mode; only a missing or empty
        // parameter falls through to the image.
        if ((hasPreview != null) && (hasPreview.length() > 0) )
        {
        	boolean preview = PrintPrevUtil.hasPrintPreview(printerId, jobId);
        	return new StringRepresentation(preview ? "1" : "0");
        }
        else
        {
            File file = PrintPrevUtil.getPrintPreviewFile(printerId, jobId);
            // Without a preview file the method falls through to return null, so no image body is
            // sent.
            if (file != null) {
                return new FileRepresentation(file, MediaType.IMAGE_JPEG);
            }
        }

        return null;
    }

    /**
     * Returns the first value of the named query parameter, or null when it is absent.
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
