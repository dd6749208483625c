/*
 * Reads a ZCC cut file with SAX into a ZCCMedia, keeping its version, material, material settings
 * and an ordered chain of cutting methods. parse runs the SAX parser with this object as handler,
 * and startElement and endElement write into fields that last for the life of the instance.
 * Closing a cut-path element wraps the current GeneralPath in a CutPath and records it with its
 * layer name. Both callbacks poll the worker, and a cancel or any other failure makes parse return
 * null.
 */
package onyx.cutters.languages.zcc;

import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutPath;
import onyx.framework.activeobject.Worker;
import onyx.framework.localization.LanguageResourceKey;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * ZCC File Parser implemented using Push Parsing using SAX. Events like
 * ElementStart and ElementEnd are processed when occuring. Attributes of the
 * command, material, material settings and method elements are extracted.
 */
@LanguageResourceKey("core/cutpath")
public class CutFileZCCParser extends DefaultHandler
{
	private Worker worker;

	/**
	 * Kept between calls, so a second parse on the same instance overwrites its fields and adds
	 * further methods to the same chain.
	 */
	ZCCMedia media=new ZCCMedia();

	CutFile cutFile=new CutFile();
	GeneralPath currentPath = null;
	String currentPathLayerName;
	boolean currentPathVisible;
	boolean firstPoint = true;

	// Maps each path to its layer name
	HashMap<CutPath,String> pathNameMap = new HashMap<CutPath,String>();

	boolean bPShopStyle = false;
	LinkedList<CutPath> paths = new LinkedList<CutPath>();
	Map<String,String> layersettings = new HashMap<String,String>();

    Point startPoint;
    Point currentPoint;

    public CutFileZCCParser(Worker worker)
    {
        this.worker = worker;
    }

	/**
	 * Parses a ZCC file, returning the media described in it.
	 * 
	 * @param fileName
	 *            the name of a ZCC file
	 */
	public ZCCMedia parse(String fileName)
	{
		if(media==null)
			media=new ZCCMedia();

		bPShopStyle = true;

		File f = new File(fileName);

		if (!f.exists())
		{
			// A missing file gives a new empty media rather than the shared field.
			return new ZCCMedia();
		}

		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		try
		{
			// keep external entities out of the parse
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = saxParserFactory.newSAXParser();
			saxParser.parse(f, this);
		}
		catch (CutFileParseCancelledException cfpe)
		{
			// Cancellation through the worker and every other parse failure both give null.
			return null;
		}
		catch (Throwable t)
		{
			return null;
		}

		// The shared field, so callers of repeated parses hold the same object.
		return media;
	}

	public void endElement(String namespaceURI, String localName, String rawName) throws SAXException
	{
		if (worker != null && worker.checkTerminate())
			throw new CutFileParseCancelledException();

		super.endElement(namespaceURI, localName, rawName);
		String qName = localName;
		if (qName.equals(""))
			qName = rawName;

		if (qName.equals("cut-path"))
		{
			// check if Path must be closed explicitly.
            if(startPoint!=null&&currentPoint!=null
                &&startPoint.x==currentPoint.x
                &&startPoint.y==currentPoint.y)
            {
                // The path is closed only when the last point has exactly the same coordinates as
                // the start point.
                currentPath.closePath();
            }
			
			// create the path
			CutPath pathBean;
			// The CutPath is built from the current GeneralPath and receives its visibility, then
			// is added both to the ordered list and to the layer-name map.
			pathBean = onyx.core.cutfile.CutPath.createPath(currentPath);
			
			pathBean.setVisible(currentPathVisible);

			pathNameMap.put(pathBean, currentPathLayerName);
			paths.add(pathBean);

			return;
		}
	}

	public void startElement(String namespaceURI, String localName, String rawName, Attributes attrs) throws SAXException
	{
		if (worker != null && worker.checkTerminate())
			throw new CutFileParseCancelledException();

		super.startElement(namespaceURI, localName, rawName, attrs);
		String qName = localName;
		if (qName.equals(""))
			qName = rawName;
			
		// Each recognised element returns after copying its attributes; elements with other names
		// are ignored and parsing continues.
		if (qName.equals("ZCC_cmd"))
		{
			if (attrs != null)
			{
				int index;
				index = attrs.getIndex("Version");
				media.Version = index != -1 ? attrs.getValue(index) : "";
			}
			return;
		}
		if (qName.equals("Material"))
		{
			if (attrs != null)
			{
				int index;
				index = attrs.getIndex("GUID");
				// A Material without a GUID gets "..." where the other attributes fall back to an
				// empty string.
				media.GUID = index != -1 ? attrs.getValue(index) : "...";
				
				index = attrs.getIndex("Description");
				media.Description = index != -1 ? attrs.getValue(index) : "";
				
				index = attrs.getIndex("Type");
				media.Type = index != -1 ? attrs.getValue(index) : "";
				
				index = attrs.getIndex("Name");
				media.Name = index != -1 ? attrs.getValue(index) : "";
			}
			return;
		}

		if (qName.equals("MaterialSettings"))
		{
			if (attrs != null)
			{
				int index;
				index = attrs.getIndex("Thickness");
				media.Thickness = index != -1 ? attrs.getValue(index) : "";
			}
			return;
		}
		
		if (qName.equals("Method"))
		{
			int index;
			// Methods form a singly linked list headed by methodInfo; the first Method starts it
			// and later ones are appended at the tail.
			if(media.methodInfo==null)
			{
				media.methodInfo=new MethodInfo();
				media.currentMethod=media.methodInfo;
			}
			else
			{
				media.currentMethod=media.methodInfo;
				// Walks from the head to the last node on every Method, so currentMethod ends on
				// the new tail, which receives the attributes below.
				while(media.currentMethod.next!=null)
				{
					media.currentMethod=media.currentMethod.next;
				}
				media.currentMethod.next=new MethodInfo();
				media.currentMethod=media.currentMethod.next;
			}
			index = attrs.getIndex("Type");
			media.currentMethod.methodName = index != -1 ? attrs.getValue(index) : "";
			
			index = attrs.getIndex("Color");
			media.currentMethod.methodColor = index != -1 ? attrs.getValue(index) : "";
			return;
		}
		
	}
}
