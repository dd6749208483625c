package onyx.dashboard.resources;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import onyx.dashboard.AutoServ;
import onyx.dashboard.utils.EncodingUtils;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.Printer;
import onyx.dashboard.utils.ServerInfoDBUtil;

import org.apache.commons.lang3.StringEscapeUtils;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;

/**
 * Lists a printer's ports as XML. An unknown printer gives an empty <ports> element, not an error
 * text.
 */
public class PrinterPortResource extends ServerResource 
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

		String printerPortListString = "Printer Not Found";
		StringBuilder portListString=new StringBuilder();
		portListString.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		
		//Open up root port element
		portListString.append("<ports>");

		//Use encoded pritnerid (i.e. decode(printerid)) to get printer
		Printer printer = AutoServ.getPrinter(printerid);
		// The null check in the loop condition makes an unknown printer produce zero port entries.
		for (int i = 0; printer!=null && i < printer.portDataList.size(); i++)
		{
			//Open up port element
			portListString.append("\n<port name=\"");
			portListString.append(StringEscapeUtils.escapeXml11(printer.portDataList.get(i).deviceName));
			
			//Add XML for port type
			portListString.append("\" type=\"");
			portListString.append(StringEscapeUtils.escapeXml11(printer.portDataList.get(i).type));
			
			//Add XML for port data
			portListString.append("\" data=\"");
			portListString.append(StringEscapeUtils.escapeXml11(printer.portDataList.get(i).portData));
			
			// Lookup name: the printer name alone, or with the device name in brackets, e.g. "P1"
			// with device "D2" gives "P1(D2)".
			String portPrinterName = printer.name;
			if (printer.portDataList.get(i).deviceName.length() > 0)
				portPrinterName = printer.name + "(" + printer.portDataList.get(i).deviceName + ")";
			
			// Key 1 is read as the site-wide format and key 2 as the web interface. Missing values
			// become empty attributes, so every port has both.
			Map<Integer, String> portDataInfo = ServerInfoDBUtil.GetPrinterInfo(portPrinterName);
			String site_wide_fmt = portDataInfo.get(1);
			String web_interface = portDataInfo.get(2);
			if (site_wide_fmt == null)
				site_wide_fmt = "";
			if (web_interface == null)
				web_interface = "";
			
			portListString.append("\" port_data_site_wide_fmt=\"");
			portListString.append(StringEscapeUtils.escapeXml11(site_wide_fmt));

			portListString.append("\" web_interface=\"");
			portListString.append(StringEscapeUtils.escapeXml11(web_interface));

			//Close the port element
			portListString.append("\"/>");
		}
		
		//Close the root xml element for the ports list 
		portListString.append("\n</ports>");

        printerPortListString = portListString.toString();

		//Add cross-origin access response header
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		
		//Craft and set an HTTP response including the response string
		StringRepresentation resp=new StringRepresentation(printerPortListString, MediaType.TEXT_XML);
		// Expires immediately, so port data is fetched fresh on each request.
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
