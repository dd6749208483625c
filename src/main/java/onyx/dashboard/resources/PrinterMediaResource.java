/*
 * Serves an XML description of a printer's media over HTTP, in one of four shapes chosen from the
 * request: a refresh acknowledgement, the list of media groups with their media and modes, the
 * active inks of one media in color order, or the printer settings of one media mode. get reads
 * the route attributes and the refreshMedia query flag, stores the selection in the instance
 * fields, and then calls GenerateMediasXML. GenerateMediasXML reads those fields instead of taking
 * arguments. Ink and mode output come from .Settings.xml files under a relative db/Printers path,
 * queried with XPath.
 */
package onyx.dashboard.resources;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import onyx.dashboard.AutoServ;
import onyx.dashboard.utils.EncodingUtils;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.Printer;
import onyx.dashboard.utils.PrinterInfo;
import onyx.dashboard.utils.RQXUtils;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.restlet.data.MediaType;
import org.restlet.data.Parameter;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PrinterMediaResource extends ServerResource 
{
	/**
	 * Selection state written by get and read by GenerateMediasXML, so it must be set before that
	 * method runs. getInks picks the ink listing, a non-null modeStr picks mode settings over the
	 * group listing, and the other three name the printer, media and group to match.
	 */
	boolean getInks=false;
	String printerStr="";
	String mediaStr="";
	String groupStr="";
	String modeStr="";
	//----- Respond to OPTIONS method (which we do not implement) -----
	@Override
	protected Representation options() 
	{
		// Answers the preflight with only the cross-origin headers and an empty plain-text body.
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}
	
	//----- Another way to respond to options (which we could get depending the RESTlet implementation)-----
	@Override
	protected Representation options(Variant variant) 
	{
		// Gives the same reply as the no-argument overload, for when the framework calls this
		// variant form instead.
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}
	
	@Override
	protected Representation get(Variant variant) 
	{   
		assert variant.getMediaType().equals(MediaType.TEXT_XML);
		
		//Decode the full URI 
		String printerid=EncodingUtils.decode((String) getRequest().getAttributes().get("printerid"));
		String mediaid=EncodingUtils.decode((String) getRequest().getAttributes().get("mediaid"));
		String groupid=EncodingUtils.decode((String) getRequest().getAttributes().get("groupid"));
		String modeid=EncodingUtils.decode((String) getRequest().getAttributes().get("modeid"));
		
		// Any value other than a case-insensitive "true", or no parameter at all, leaves
		// refreshMedia false.
		String strRefreshMedia = getParameter("refreshMedia");
		boolean refreshMedia = false;
		
		this.getReference().getBaseRef().toString();
		
		if (strRefreshMedia != null)
			refreshMedia = strRefreshMedia.equalsIgnoreCase("true");
		
		// Stays as this plain text, still sent as text/xml, when the printer is unknown or no XML
		// is built.
		String printerListString = "Printer Not Found";
				
		//Use encoded printerid (i.e. decode(printerid)) to get printer
		Printer printer = AutoServ.getPrinter(printerid);
		
		if (refreshMedia)
		{
			if(printer!=null){
				// A refresh only queues the request and acknowledges it; this branch returns no
				// media data.
				RQXUtils.CreateMediaRefreshRequest(printer, printerid);
				StringBuilder respString=new StringBuilder();
				respString.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
				respString.append("<printer>");
				respString.append("Refresh Requested");
				respString.append("</printer>");

				printerListString = respString.toString();
			}
			
		}
		else
		{
			// Reset on every call because the flag is an instance field; ink mode needs a printer
			// plus both media and group ids.
			getInks=false;
			if (printer!=null && mediaid!=null && groupid!=null){
				getInks=true;
				printerStr=printerid;
				mediaStr=mediaid;
				groupStr=groupid;
			}
			
			// A mode id overrides ink mode. A request with printer, group, media and mode ids
			// therefore yields mode settings, while the media and group stored just above are
			// still used to find the media.
			modeStr=modeid;
			if (modeid!=null){
				getInks=false;
			}
			
			if (printer!=null){
				try {
					if (false) {
						// Unreachable throw that keeps the IOException catch legal, as in PageSizeResource.
						throw (IOException) null;
					}
					PrinterInfo printerInfo=printer.getPrinterInfo();
					printerListString = GenerateMediasXML(printerInfo);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		//Add cross-origin access response header
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		
		//Craft and set an HTTP response including the response string
		StringRepresentation resp=new StringRepresentation(printerListString, MediaType.TEXT_XML);
		// Expiring at the current time marks the response as stale at once, so clients do not
		// reuse it.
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

	/**
	 * Returns null for nodes that carry no attribute map, such as text nodes, and for elements
	 * lacking the attribute; callers skip both cases.
	 */
	private static String getAttributeValue(Node node, String attrName) 
	{
		NamedNodeMap nodeAttr = node.getAttributes();
		if (nodeAttr == null)
			return null;
		
		Node attrValue = nodeAttr.getNamedItem(attrName);
		if (attrValue == null)
			return null;
		
		return attrValue.getNodeValue();
	}

	/**
	 * Builds the response from printerInfo according to getInks and modeStr. In ink mode, nothing
	 * follows the declaration when no media matches or its settings file is missing or empty. In
	 * mode mode, the mode element stays empty in those cases. Read and parse errors are only
	 * printed.
	 */
	public String GenerateMediasXML(PrinterInfo printerInfo){
		String nativeDeviceName="";
		
		StringBuilder mediaString=new StringBuilder();
		mediaString.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		
		if(getInks==true){
			//get all media from media list from printerInfo

			//look for match
			for (PrinterInfo.Media m : printerInfo.mediaList){
				// Name and group must both match exactly, so media with the same name in different
				// groups are told apart by the group.
				if (mediaStr.equals(m.name) && groupStr.equals(m.group))
				{
					//found media, generate printer info xml
					String inkXmlPath = "../../db/Printers/"+printerStr+"/Medias/"+
							m.group.trim()+"/"+m.name.trim()+"/.Settings.xml";
					// The path is relative to the process working directory, with group and name
					// trimmed. For example, printer P1, group G and media M give
					// ../../db/Printers/P1/Medias/G/M/.Settings.xml.
					File file = new File(inkXmlPath);
					
					if (file.exists())
					{
						try {
							// get .Setttings.xml de string
							String setting_xml = FileUtils.readFileToString(file);
							
							if (!setting_xml.isEmpty()) {
								mediaString.append("<inks>\n");
								//find all the active inks, inks that are enabled. Then query color orders for them
								// and write to xml
								Document doc=XMLUtil.loadXML(setting_xml);
								XPath xpath=XPathFactory.newInstance().newXPath();
								//find all active ink
								Set<String> activeInks= new HashSet<String>();
								
								try {
									// An ink counts as active when a grandchild of an MLInfo node
									// names it: each child of MLInfo is a container whose own
									// children carry the name attributes.
									NodeList nodeList=(NodeList)xpath.evaluate("/node"+"[@name=\""+"Media"+"\"]/node[@name=\"InkCfg\"]/node[@name=\"MLInfo\"]", doc.getDocumentElement(), XPathConstants.NODESET);
									for(int i=0; nodeList!=null && i<nodeList.getLength(); i++)
									{
										Node node_MLInfo=nodeList.item(i);
										for(Node node= node_MLInfo.getFirstChild(); node!=null; node=node.getNextSibling())
										{
											for(Node child_node= node.getFirstChild(); child_node!=null; child_node=child_node.getNextSibling())
											{
												String inkname=getAttributeValue(child_node,"name");
												if(inkname!=null && !inkname.isEmpty())
													activeInks.add(inkname);
											}
										}
									}		
									
									
									
								} catch (XPathExpressionException e) {
									e.printStackTrace();
								}
								
								//find color order
								NodeList nodeList;
								try {
									// Colors are written in the order of the ColorOrder children,
									// filtered to the active set. For example, ColorOrder C, M, Y,
									// K with active inks K and C writes C then K. A name listed
									// twice in ColorOrder is written twice.
									nodeList = (NodeList)xpath.evaluate("/node"+"[@name=\""+"Media"+"\"]/node[@name=\"InkCfg\"]/node[@name=\"ColorOrder\"]", doc.getDocumentElement(), XPathConstants.NODESET);
								
									for(int i=0; nodeList!=null && i<nodeList.getLength(); i++)
									{
										Node node_ColorOrder=nodeList.item(i);
										for(Node node= node_ColorOrder.getFirstChild(); node!=null; node=node.getNextSibling())
										{
											String inkName=getAttributeValue(node,"name");
											
											if(inkName != null && activeInks.contains(inkName)){
												mediaString.append( String.format("<color name=\"%s\"/>", inkName));
											}
										}
									}
								} catch (XPathExpressionException e) {
									e.printStackTrace();
								}
								
								mediaString.append("</inks>\n");
							}
						} catch (IOException e) {
							e.printStackTrace();
						} catch (XMLParsingException e) {
							e.printStackTrace();
						}

					}
				}
			}
		}
		else{
			//printer is valid, now media group check.
			if(modeStr==null){
				// Each group in mediaGroupList is written with every media whose group equals it
				// exactly. Media in a group absent from that list are left out, and the media list
				// is scanned once per group.
				mediaString.append("<media_groups>\n");
				if(printerInfo.mediaGroupList!=null)
				{
					for(String mediaGroupName : printerInfo.mediaGroupList)
					{
						mediaString.append("\t<media_group name=\"").append(StringEscapeUtils.escapeXml11(mediaGroupName)).append("\">\n");
						for(PrinterInfo.Media mediaEntry : printerInfo.mediaList)
						{
							if(mediaEntry.group.compareTo(mediaGroupName) == 0)
							{
								mediaString.append("\t\t<media name=\"").append(StringEscapeUtils.escapeXml11(mediaEntry.name)).append("\"");
								mediaString.append(" group=\"").append(StringEscapeUtils.escapeXml11(mediaEntry.group)).append("\"");
								mediaString.append(" display_name=\"").append(StringEscapeUtils.escapeXml11(mediaEntry.display_name)).append("\"");
								// Links are built from the request's original URI with group and
								// name encoded. For example, an original URI ending in /medias
								// with group G and media M gives .../medias/G/M/inks.
								String media_inks_uri = getRequest().getOriginalRef()+"/"+EncodingUtils.encode(mediaEntry.group) + "/" + EncodingUtils.encode(mediaEntry.name) + "/inks";
								mediaString.append(" inks_uri=\"").append(StringEscapeUtils.escapeXml11(media_inks_uri)).append("\">\n");
								
								for(String mode_name : mediaEntry.modeList)
								{
									String media_mode_format = "\t\t\t<mode name=\"%s\" mode_uri=\"%s\" />\n";
									// Mode links extend the same base with /mode/ and the encoded
									// mode name, e.g. .../medias/G/M/mode/Fine.
									String media_mode_uri = getRequest().getOriginalRef()+"/"+EncodingUtils.encode(mediaEntry.group) + "/" + EncodingUtils.encode(mediaEntry.name)+"/mode/" + EncodingUtils.encode(mode_name);
		
									mediaString.append( String.format(media_mode_format, StringEscapeUtils.escapeXml11(mode_name), XMLUtil.sanitizeXMLString(media_mode_uri)));
								}
								
								
								mediaString.append("\t\t</media>\n");
							}
						}
						
						mediaString.append("\t</media_group>\n");
					}
				}
				
				mediaString.append("</media_groups>\n");
			}
			else{
				mediaString.append("<mode>\n");
				//look for match
				for (PrinterInfo.Media m : printerInfo.mediaList)
				{
					if ( mediaStr.equals(m.name) && groupStr.equals(m.group) )
					{
						//found media, generate mode settings xml
						String modesDirPath = "../../db/Printers/"+printerStr+"/Medias/"
								+m.group.trim()+"/"+m.name.trim()+"/Modes/";
						// The mode id comes straight from the URI, so the joined path is checked
						// with isWithinFolder before the file is read.
						String modeXmlPath = modesDirPath+modeStr.trim()+"/.Settings.xml";
						File file = new File(modeXmlPath);
						if (isWithinFolder(new File(modesDirPath), file) && file.exists())
						{
							try {
								// get .Setttings.xml de string
								String setting_xml = FileUtils.readFileToString(file);
								
								if (!setting_xml.isEmpty()) {
									Document doc=XMLUtil.loadXML(setting_xml);
									String exp="/node[@name=\"Mode\"]/node[@name=\"PrinterSettings\"]";
									XPath xpath=XPathFactory.newInstance().newXPath();
									// Each matching PrinterSettings node is serialized with
									// nodeToString and copied into the mode element unchanged.
									NodeList nodeList=(NodeList)xpath.evaluate(exp, doc.getDocumentElement(), XPathConstants.NODESET);
									for(int i=0; i<nodeList.getLength();i++)
									{
										Node n=nodeList.item(i);
										if(n!=null)
											mediaString.append(nodeToString(n));
									}		
								}
							}catch (Exception e) {
								e.printStackTrace();
							} 
						}
					}
				}
				mediaString.append("</mode>\n");
			}
		}
		return mediaString.toString();
	}
	
	/**
	 * Compares canonical paths, which resolve .. segments and links. A separator is appended so
	 * that a sibling such as Modes2 does not pass as inside Modes, and any error resolving the
	 * paths counts as outside.
	 */
	private static boolean isWithinFolder(File folder, File file)
	{
		try {
			String folderPath = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(folderPath);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Serializes a DOM node as indented XML without a declaration, so it can be embedded in a
	 * larger document. On a transform error it prints a message and returns whatever was written
	 * so far, possibly nothing.
	 */
	public static String nodeToString(Node node) {
	    StringWriter sw = new StringWriter();
	    try {
	      Transformer t = TransformerFactory.newInstance().newTransformer();
	      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
	      t.setOutputProperty(OutputKeys.INDENT, "yes");
	      t.transform(new DOMSource(node), new StreamResult(sw));
	    } catch (TransformerException te) {
	      System.out.println("nodeToString Transformer Exception");
	    }
	    return sw.toString();
	  }

	/**
	 * Returns the value of the first query parameter with that name, or null when it is absent.
	 */
	private String getParameter(String name)
	{
		String value = null;
		Parameter parameter = getRequest().getResourceRef().getQueryAsForm().getFirst(name);
		if (parameter != null)
			value = parameter.getValue();
		
		return value;
	}
}
