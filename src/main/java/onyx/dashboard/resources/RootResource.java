/*
 * Restlet resource for the service root: OPTIONS requests get an empty plain-text body, and GET
 * requests get a small HTML page that links to the printer list. CORS headers are added to every
 * response.
 */
package onyx.dashboard.resources;

import java.util.LinkedList;
import java.util.List;

import onyx.dashboard.utils.HTTPUtils;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;

public class RootResource extends ServerResource{

    /**
     * Both OPTIONS overloads do the same thing. HTTPUtils sets the CORS headers on the live
     * response, and the empty body lets a preflight request finish with nothing to parse.
     */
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

    // Returns a simple HTML page linking to the printer list
    protected Representation get(Variant variant)
	{
    //only handling web browser requests to contents        
    assert variant.getMediaType().equals(MediaType.TEXT_HTML);

    //get printerid from attribute in Route
    String printerid = (String)getRequest().getAttributes().get("printerid");
	
	StringBuilder sb = new StringBuilder();
	sb.append("<html><body>");
	// The link is relative, so the browser resolves it against the path of the current request.
	sb.append("Printer List: <a href=\"onyx/printers\">/onyx/printers</a>");
	sb.append("</body></html>");
	
	HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());

	    return new StringRepresentation(sb.toString(), MediaType.TEXT_HTML);
	}

    /**
     * HTML is the only variant offered, so content negotiation can only pass a TEXT_HTML variant
     * to get, which is what its assertion checks.
     */
    @Override
	public List<Variant> getVariants()
	{
		List<Variant> variants = new LinkedList<Variant>();
		variants.add(new Variant(MediaType.TEXT_HTML));
		return variants;
	}    	
}
