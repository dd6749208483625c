/*
 * Serves the text of a cutter configuration file as an XML response, with CORS headers added to
 * both OPTIONS preflight replies and GET replies. GET reads the file from a path relative to the
 * working directory and answers 404 when the file is missing, cannot be read or is empty.
 */
package onyx.dashboard.resources;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import onyx.dashboard.utils.HTTPUtils;

import org.apache.commons.io.FileUtils;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;

public class CutterListResource extends ServerResource {
	protected Representation options() {
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}
		
	protected Representation options(Variant variant) {
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());	
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}
		
	protected Representation get(Variant variant) {
		
		assert (variant.getMediaType().equals(MediaType.TEXT_XML));
		
		String cutterConfig = null;
		
		// The relative path is resolved against the process working directory, so the file is
		// found only when the server is started from the matching folder.
		File cutterConfigFile = new File("../../Server/Cutters.cfg");
		if (cutterConfigFile.exists())
		{
			try {
				// This overload of readFileToString decodes with the platform default charset.
				cutterConfig = FileUtils.readFileToString(cutterConfigFile);
			} catch (IOException e) {
				// A failed read leaves cutterConfig null, which the next check turns into a 404.
				e.printStackTrace();
			}
		}
		
		// Null covers both a missing file and a failed read; zero length covers an empty file.
		if (cutterConfig == null ||  cutterConfig.length() == 0)
		{
			setStatus(Status.CLIENT_ERROR_NOT_FOUND);
		}
		
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());	
			
		StringRepresentation representation =new StringRepresentation(cutterConfig, MediaType.TEXT_XML);
		
		// Expiring the reply at the moment it is built makes clients and caches treat it as stale
		// and fetch it again.
		representation.setExpirationDate(new Date());
		
		return representation;
	}
	
	public List<Variant> getVariants()
	{
		List<Variant> result = new LinkedList<Variant>();

		// Text/xml is the only advertised variant, which is what the assert in get relies on.
		result.add(new Variant(MediaType.TEXT_XML));
		
		return result;
	}
}
