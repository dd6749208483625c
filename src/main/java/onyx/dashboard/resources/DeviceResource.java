/*
 * Exposes one device of one printer. GET returns the device's own text as XML. POST reads a
 * "deviceparams" XML form field and turns a changed media or page size into requests made through
 * RQXUtils. Both methods find the printer by the decoded "printerid" attribute, then the device by
 * the decoded "deviceid". When either is missing they answer 404 with CORS headers. In read-only
 * mode POST returns no entity and does nothing.
 */
package onyx.dashboard.resources;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import onyx.dashboard.AutoServ;
import onyx.dashboard.DashBoardServiceApp;
import onyx.dashboard.utils.Device;
import onyx.dashboard.utils.EncodingUtils;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.Printer;
import onyx.dashboard.utils.RQXUtils;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;

import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Parameter;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class DeviceResource extends ServerResource {
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.restlet.resource.Resource#options()
	 */
	@Override
	protected Representation options() {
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
		
		String printerName = EncodingUtils.decode((String) this.getRequest().getAttributes().get("printerid"));
		String deviceName = EncodingUtils.decode((String) this.getRequest().getAttributes().get("deviceid"));
		
		Printer printer = AutoServ.getPrinter(printerName);
		// A missing printer short-circuits to a null device, so both cases share the same 404
		// path.
		Device device = (printer == null) ? null : printer.getDevice(deviceName);
		if (device == null) {
			getResponse().setStatus(Status.CLIENT_ERROR_NOT_FOUND);
			HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
			return null;
		}
		
		StringBuilder sb = new StringBuilder();
		// The body is whatever Device.toString produces, served unchanged as text/xml with an
		// expiration date of now.
		sb.append(device.toString());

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
	
	/* (non-Javadoc)
	 * @see org.restlet.resource.ServerResource#post(org.restlet.representation.Representation, org.restlet.representation.Variant)
	 */
	@Override
	protected Representation post(Representation entity, Variant variant) {
		// The read-only check comes before any lookup, so the caller gets neither a body nor CORS
		// headers.
		if (DashBoardServiceApp.gReadOnly)
			return null;

		String printerAttr = (String) this.getRequest().getAttributes().get("printerid");
		String deviceAttr = (String) this.getRequest().getAttributes().get("deviceid");
		
		String printerName = EncodingUtils.decode(printerAttr);
		String deviceName = EncodingUtils.decode(deviceAttr);
		
		Form form = new Form(entity);

		String devParams = null;
		// Every field is scanned without stopping, so if "deviceparams" appears more than once the
		// last value is used.
		for (Iterator<Parameter> iter = form.iterator(); iter.hasNext();) {
			Parameter param = iter.next();
			if (param.getName().equals("deviceparams"))
			{
				devParams = param.getValue();
			}
		}
		
		Printer printer = AutoServ.getPrinter(printerName);
		
		Device device = (printer == null) ? null : printer.getDevice(deviceName);
		if (device == null) {
			getResponse().setStatus(Status.CLIENT_ERROR_NOT_FOUND);
			HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
			return null;
		}
		
		// add allowed post method
		this.getAllowedMethods().add(Method.POST);
		
		// parse xml
		Document doc = null;
		try {
			doc = XMLUtil.loadXML(devParams);
		} catch (XMLParsingException e) {
			// A parse failure is only printed: doc stays null, no request is made, and the caller
			// still receives the success body.
			e.printStackTrace();
		}
		
	    if (doc != null) {
	    	NodeList nodeList = XMLUtil.getNodes(doc, "device");
	    	// Only the first device element is read; a missing child gives null, and that setting
	    	// is then skipped below.
	    	String media = XMLUtil.getNodeContent(nodeList.item(0), "media");
	    	String pagesize = XMLUtil.getNodeContent(nodeList.item(0), "pagesize");
	    	
	    	// A request is created only when the posted value differs from the device's current
	    	// one. For example, posting media "A" while the device holds "B" creates one media
	    	// request, and posting "B" creates none.
	    	if (media != null && (media.compareTo(device.media) != 0)) {
	    		// The printer is fetched again by name before the request is written; a null
	    		// result skips that request without any error.
	    		Printer aPrinter = AutoServ.getPrinter(printerName);
	    		if (aPrinter != null)
	    			RQXUtils.CreateMediaRequest(aPrinter, deviceName, media);
	    	}

	    	if (pagesize != null && (pagesize.compareTo(device.pagesize) != 0)) {
	    		Printer aPrinter = AutoServ.getPrinter(printerName);
	    		if (aPrinter != null)
	    			RQXUtils.CreatePagesizeRequest(aPrinter, deviceName, pagesize);
	    	}
	    }

		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		
		// The body looks like XML but is labelled text/plain, and it is the same whether or not
		// any request was created.
		StringRepresentation rep = new StringRepresentation("<status>Success</status>", MediaType.TEXT_PLAIN);
		rep.setExpirationDate(new Date());
		return rep;
	}
}
