package onyx.web.media.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * It implement interface of Data Strategy, read printer data from XML file
 * The XML file as back end data source, has element: printers > printer > mediagroup > media > mode
 *
 *
 */
public class SAXFileStrategy extends XMLFileStrategy
{
  /**
   * Tag names are compared against the local name, or the qualified name when the local name is
   * empty, so they must match the map file's element names exactly.
   */
  private static final String MANUFACTURER_TAG = "manufacturer";

  private static final String MEDIAGROUP_TAG = "mediagroup";

  private static final String MEDIA_TAG = "media";

  private static final String MODE_TAG = "mode";

  private static final String NAME_TAG = "name";

  private static final String PRINTER_TAG = "printer";

  private static final String PRINTERS_TAG = "printers";

  
  /**
   * Built by readXML and guarded by docLock. It stays null when the map file is missing, and then
   * getPrinterList sends nothing because sendXML returns on a null node.
   */
  Document cachedPrinterDoc;

  Element cachedRoot;

  /**
   * Keyed by each printer's "name" attribute and guarded by printersLock. A later printer with the
   * same name replaces the earlier one.
   */
  final HashMap<String, Node> printers = new HashMap<String, Node>();

  final Object printersLock = new Object();
  
  final Object docLock = new Object();


  public SAXFileStrategy(String filePath)
  {
    super(filePath);
    // Parsing happens in the constructor. Parse errors are printed, not thrown, so the object can
    // exist with empty or partial caches.
    readXML();
  }

  public SAXFileStrategy(File file)
  {
    super(file);
    readXML();
  }

  /**
   * Responds to ?printer={args} requests by sending the cached "printer"
   * element with the given name, if there is one.
   *
   * @param printerName
   * @param response
   */
  public void getPrinterInfo(String printerName, HttpServletResponse response)
  {
    synchronized(printersLock)
    {
      Node printer = printers.get(printerName);
      if(printer != null)
      {
        sendXML(response, printer);
      }
    }
  }

  /**
   * Responds to ?printerlist requests.
   * It sends the cached "printers" XML element with each "printer"
   * element as child and whose only attributes are "name" and "manufacturer".
   *
   * @param response
   */
  public void getPrinterList(HttpServletResponse response)
  {
    // Holding docLock keeps a request from serializing the list while readXML is still rebuilding
    // it.
    synchronized(docLock)
    {
      sendXML(response, cachedPrinterDoc);
    }

  }


  /*****************************************************************************
   * Read the xml document, use SAX parse, include printer, media type,
   * resolution, tag, etc.
   * Because the all printers data are read from map file, I create the
   * "printers" map and the cached printer list document to cache the data
   * for the performance of response client request.
   *
   */
  private void readXML()
  {
    synchronized(docLock)
    {
      FileInputStream fileReader = null;
      try 
      {
        if(null == mapFile || !mapFile.exists())
        {
          return;
        }
        fileReader = new FileInputStream(mapFile);

        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

        // The document and root must exist before parsing starts, because the handler appends
        // printer summaries to cachedRoot while parsing.
        cachedPrinterDoc = docBuilder.newDocument();
        cachedRoot = cachedPrinterDoc.createElement(PRINTERS_TAG);
        
        // Get SAXParser Factory instance
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        // do not resolve external entities
        parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        SAXParser saxParser = parserFactory.newSAXParser();

        // parse the map file and create the DOM
        saxParser.parse(fileReader, new SAXHandler(this));
        // The root is attached only after a complete parse. If parsing throws, the cached document
        // stays empty, although printers already finished remain in the printers map.
        cachedPrinterDoc.appendChild(cachedRoot);

      }
      catch(Exception e)
      {
        e.printStackTrace(); 
      }
      finally
      {
        if(fileReader != null)
        {
          try
          {
            fileReader.close();
          } 
          catch (IOException e) {}
        }
      }
    }
  }

  /**
   * This inner class implements SAX parse event handlers
   */
  static class SAXHandler extends DefaultHandler
  {

    /**
     * This is a separate document from cachedPrinterDoc. The full printer subtrees stored in the
     * printers map belong to this document.
     */
    private Document document;

    private Element printerNode;

    private Element groupNode;

    private Element mediaNode;

    private String printerName;

    final SAXFileStrategy owner;

    SAXHandler(SAXFileStrategy owner)
    {
      this.owner = owner;
      try
      {
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
        document = docBuilder.newDocument();
      }
      catch(ParserConfigurationException e)
      {}
    }

    /**
     * Start event for each element. It will construct each element and attributes.
     */
    public void startElement(String namespaceURI, String lname, String qName, Attributes attrs)
        throws SAXException
    {
      super.startElement(namespaceURI, lname, qName, attrs);

      // A parser that is not namespace-aware, which is the factory default, reports an empty local
      // name, so the qualified name is used instead.
      String eName = lname.length() == 0 ? qName : lname; // element name

      if(eName.equals(PRINTER_TAG)) // printer element
      {
        printerNode = document.createElement(PRINTER_TAG);

        printerName = attrs.getValue(NAME_TAG);

        int len = attrs.getLength();
        for(int i = 0; i < len; i++)
        {
          printerNode.setAttribute(attrs.getQName(i), attrs.getValue(i));
        }

        // The parse runs on the thread that already holds docLock in readXML. Java monitors are
        // reentrant, so this nested lock does not block.
        synchronized(owner.docLock)
        {
          Element newNode = owner.cachedPrinterDoc.createElement(PRINTER_TAG);
          String manuf = attrs.getValue(MANUFACTURER_TAG);
          newNode.setAttribute(MANUFACTURER_TAG, manuf);
          newNode.setAttribute(NAME_TAG, printerName);
          owner.cachedRoot.appendChild(newNode);
        }
      }

      else if(eName.equals(MEDIAGROUP_TAG)) // mediagroup element
      {
        groupNode = document.createElement(MEDIAGROUP_TAG);
        int len = attrs.getLength();
        for(int i = 0; i < len; i++)
        {
          groupNode.setAttribute(attrs.getQName(i), attrs.getValue(i));
        }
        
      }

      else if(eName.equals(MEDIA_TAG)) // media element
      {
          mediaNode = document.createElement(MEDIA_TAG);
          int len = attrs.getLength();
          for(int i = 0; i < len; i++)
          {
            mediaNode.setAttribute(attrs.getQName(i), attrs.getValue(i));
          }
          
      }

      else if(eName.equals(MODE_TAG)) // mode element
      {
        Element modeNode = document.createElement(MODE_TAG);
        int len = attrs.getLength();
        for(int i = 0; i < len; i++)
        {
          modeNode.setAttribute(attrs.getQName(i), attrs.getValue(i));
        }

        // A mode element must be nested in a media element. It attaches to the media element most
        // recently started.
        mediaNode.appendChild(modeNode);
      }
    }

    /**
     * End event for each element
     */
    public void endElement(String namespaceURI, String lname, String qName)
        throws SAXException
    {
      super.endElement(namespaceURI, lname, qName);

      String eName = lname.length() == 0 ? qName : lname; // element name

      if(eName.equals(PRINTER_TAG)) // printer element
      {
        synchronized(owner.printersLock)
        {
          // The printer is stored only at its end tag, so the map holds a printer after its whole
          // subtree is built.
          owner.printers.put(printerName, printerNode);
        }
      }

      else if(eName.equals(MEDIAGROUP_TAG)) // mediagroup element
      {
        // Children are attached at their end tags. A media group joins the current printer only
        // after all its media are added.
        printerNode.appendChild(groupNode);
      }

      else if(eName.equals(MEDIA_TAG)) // media element
      {
        groupNode.appendChild(mediaNode);
      }

    }
  }
}
