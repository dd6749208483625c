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
import onyx.dashboard.utils.Quickset;
import onyx.dashboard.utils.RipQueueUtils;
import onyx.framework.utils.ErrorLog;

import org.apache.commons.lang3.StringEscapeUtils;
import org.restlet.data.MediaType;
import org.restlet.data.Parameter;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;

/**
 * Lists a printer's quicksets with their URIs. showData, or a quickset id in the path, returns
 * each quickset's full settings instead.
 */
public class QuicksetsResource extends ServerResource 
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
		String printerid = EncodingUtils.decode((String) getRequest().getAttributes().get("printerid"));
		String quicksetid = EncodingUtils.decode((String)getRequest().getAttributes().get("quicksetid"));

		//Use extracted printerid (i.e. decode(printerid)) to get printer
		Printer printer = AutoServ.getPrinter(printerid);
		
		boolean showData = false;
		String strShowData = this.getParameter("showData");
		
		// Base of every quickset URI in the reply.
		String referenceString = this.getReference().getBaseRef().toString();
		
		if (strShowData != null)
			showData = strShowData.equalsIgnoreCase("true");
		
		// A quickset id forces the data reply, and that single quickset is written without a
		// <quicksets> wrapper.
		if (quicksetid != null)			
			//go directly to data
			showData = true;
				
		ArrayList<String> quicksetList = new ArrayList<String>();
		
		// The given id is used as is, without checking it against the printer's quickset list. An
		// unknown printer gives 404 and an empty list.
		if (quicksetid != null)
		{
			//add only the inputted quicksetid
			if (printer == null)
				this.setStatus(Status.CLIENT_ERROR_NOT_FOUND);
			else
				quicksetList.add(quicksetid);
		}
		else if (printer != null)
		{
			try {
				if (false) {
					// Unreachable throw that keeps the IOException catch legal, as in PageSizeResource.
					throw (IOException) null;
				}
				PrinterInfo printerinfo = printer.getPrinterInfo();
				quicksetList.addAll(printerinfo.quicksetList);
			} catch (IOException e) {
				// Logged with status 500; the reply then lists no quicksets.
				ErrorLog.getInstance().logError(e.getMessage());
				this.setStatus(Status.SERVER_ERROR_INTERNAL);
			}
			
		}
		
		StringBuilder respString = new StringBuilder();
		respString.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		
		if (!showData)
		{
			respString.append("<quicksets>\n");
			
			//loop current quicksets
			for(String quicksetName : quicksetList)
			{
				//Open up the quickset element
				respString.append("\t<quickset name=\"").append(StringEscapeUtils.escapeXml11(quicksetName)).append("\"");
				
				// URI is the base reference, "/", then the encoded quickset name.
				respString.append(" uri=\"").append(referenceString+"/"+EncodingUtils.encode(quicksetName)).append("\"");
				
				respString.append("/>\n");
			}
			
			respString.append("</quicksets>\n");
		}
		else 
		{
			ArrayList<Quickset> quicksetDataList = new ArrayList<Quickset>();
			
			if (quicksetid == null)
				respString.append("<quicksets>\n");
			
			//loop current quicksets
			for(String quicksetName : quicksetList)
			{
				// printer is non-null here because quicksetList is only filled when a printer was
				// found.
				String printerInputFolder = printer.inputFolder;
				String printerDefaultQuicksetFolder = printerInputFolder + quicksetName;
				// inputFolder is joined without a separator. With "/in/", quickset "A" reads
				// "/in/A/Info/Default.set", while the default quickset reads
				// "/in/Info/Default.set".
				if (quicksetName.compareToIgnoreCase("__Default_Quickset__") == 0)
					printerDefaultQuicksetFolder = printerInputFolder + "Info";
				else
					printerDefaultQuicksetFolder = printerDefaultQuicksetFolder + "/Info";
				
				String defaultVSET_path= printerDefaultQuicksetFolder + "/Default.ONT";
				String setFile = printerDefaultQuicksetFolder + "/Default.set";
				Quickset qs = Quickset.fromSetFile(quicksetName, setFile);
				
				// The cut path prefix comes from Default.ONT in the same Info folder as the set
				// file.
				qs.CutPathPrefix = RipQueueUtils.getNativeCutPathPrefix(defaultVSET_path);
				
				quicksetDataList.add(qs);
			}
			
			//we now have a list of quicksets and their detailed settings. 
			//Now we have to create the XML

			//Loop current quicksets

			for(Quickset q : quicksetDataList)
			{
				respString.append(q.writeQuicksetXML(referenceString));
			}
			
			if (quicksetid == null)
				respString.append("</quicksets>\n");
		}
				
		//Add cross-origin access response header
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		
		//Craft and set an HTTP response including the response string
		StringRepresentation resp = new StringRepresentation(respString.toString(), MediaType.TEXT_XML);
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
	
	private String getParameter(String name)
	{
		String value = null;
		Parameter parameter = getRequest().getResourceRef().getQueryAsForm().getFirst(name);
		if (parameter != null)
			value = parameter.getValue();
		
		return value;
	}

}
