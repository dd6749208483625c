package onyx.dashboard.resources;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import onyx.dashboard.AutoServ;
import onyx.dashboard.utils.EncodingUtils;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.Printer;

import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;

/**
 * Returns the printer's info XML. An unknown printer yields the text "Printer Not Found" as
 * text/xml with the status left unchanged.
 */
public class PrinterResource extends ServerResource 
{
	//----- Respond to OPTIONS method (which we do not implement) -----
	@Override
	protected Representation options() 
	{
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}
	
	//----- Another way to respond to options (which we could get depending the RESTlet implementation)-----
	@Override
	protected Representation options(Variant variant) 
	{
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}
	
	@Override
	protected Representation get(Variant variant) 
	{   
		assert variant.getMediaType().equals(MediaType.TEXT_XML);
		
		//Decode the full URI 
		String printerid=EncodingUtils.decode((String) getRequest().getAttributes().get("printerid"));
		String printerListString = "Printer Not Found";
				
		//Use encoded pritnerid (i.e. decode(printerid)) to get printer
		Printer printer = AutoServ.getPrinter(printerid);
		if(printer!=null){
			try {
				if (false) {
					// Unreachable throw that keeps the IOException catch legal, as in PageSizeResource.
					throw (IOException) null;
				}
				printerListString = printer.getPrinterInfoString();
			} catch (IOException e) {
				// On failure the status becomes 500, but the body is still "Printer Not Found".
				this.setStatus(Status.SERVER_ERROR_INTERNAL);
				e.printStackTrace();
			}
		}

		//Add cross-origin access response header
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		
		//Craft and set an HTTP response including the response string
		StringRepresentation resp=new StringRepresentation(printerListString, MediaType.TEXT_XML);
		// Expires immediately, so clients do not cache printer info.
		resp.setExpirationDate(new java.util.Date());
		
		return resp;
	}

	@Override
	public List<Variant> getVariants()
	{
	    List<Variant> variants = new LinkedList<Variant>();
	    variants.add(new Variant(MediaType.TEXT_XML));
	    return variants;
	}
}
