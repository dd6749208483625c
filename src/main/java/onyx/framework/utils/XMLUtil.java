/*
 * Static DOM helpers for loading, saving, querying and escaping XML. Every load path ends in
 * either the InputStream or the String parse method, which build a fresh DocumentBuilderFactory
 * with external entities off, optionally switch on W3C XML Schema validation, and attach the one
 * shared error handler. Saving goes through the JDK-internal XMLSerializer as UTF-8, with file and
 * string variants built on the stream method. XPath helpers compile and evaluate a new expression
 * per call and turn failures into null; parse failures become XMLParsingException, while save
 * failures become a false result.
 */
package onyx.framework.utils;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import lombok.SneakyThrows;

import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 *
 *
 * Generic XML utility functions.
 *
 */
@SuppressWarnings("restriction")
public class XMLUtil {

	// this error handler is used when validating xml
	private static ErrorHandler errorHandler = new OnyxErrorHandler();
	
    private XMLUtil() {
    }

    public static Document loadXML(InputStream input)
    throws XMLParsingException {
        // No schema is passed, so the document is parsed without validation.
        return loadXML(input, null, "");
    }

	public static Document loadXML(File f)
    throws XMLParsingException {
        return loadXML(f, null);
    }

    public static Document loadXML(FileObject f) {
        return loadXML(f, null);
    }

    public static Document loadXML(String inputXMLString)
    throws XMLParsingException {
        return loadXML(inputXMLString, null);
    }

    @SuppressWarnings("unused")
	public static Document loadXML(InputStream xmlInput, InputStream xmlSchemaInput,
            String documentPath)
    throws XMLParsingException {
        // A null stream gives null rather than an exception.
        if (xmlInput == null) {
            return null;
        }
        Document doc = null;
        try {
		    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		    DocumentBuilder docBuilder = null;

		    // do not resolve external entities
		    docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		    // Only with a schema does the factory become namespace aware and validating, with the
		    // JAXP schemaLanguage and schemaSource properties naming W3C XML Schema and the given
		    // stream; without one it keeps the factory defaults, which do neither.
		    if (xmlSchemaInput != null) {
		        String language = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
		        String source = "http://java.sun.com/xml/jaxp/properties/schemaSource";

		        String schemaLang = "http://www.w3.org/2001/XMLSchema";

		        docBuilderFactory.setAttribute(language, schemaLang);

		        docBuilderFactory.setAttribute(source, xmlSchemaInput);

		        docBuilderFactory.setNamespaceAware(true);

		        docBuilderFactory.setValidating(true);
		    }
	        docBuilder = docBuilderFactory.newDocumentBuilder();
	        // The handler is attached to each new builder, so parse warnings and errors,
	        // validation errors included, are reported to the shared OnyxErrorHandler instance.
	        docBuilder.setErrorHandler(errorHandler);
	        doc = docBuilder.parse(xmlInput);
		}
		catch (SAXException e) {
		    // SAX, configuration and I/O failures are wrapped alike, so callers catch one checked
		    // type with the original as its cause.
		    throw new XMLParsingException(e);
		}
		catch (ParserConfigurationException e) {
		    throw new XMLParsingException(e);
		}
		catch (IOException e) {
		    throw new XMLParsingException(e);
		}

        return doc;
    }

    /**
     * Like the stream overload, this path turns on namespace awareness for schema validation;
     * unlike it, it wraps every exception, including a NullPointerException from a null
     * string.
     */
    public static Document loadXML(String inputXMLString, InputStream xmlSchemaInput)
    throws XMLParsingException {
        Document doc = null;
        try {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = null;

            // do not resolve external entities
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            if (xmlSchemaInput != null) {
                String language = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
                String source = "http://java.sun.com/xml/jaxp/properties/schemaSource";

                String schemaLang = "http://www.w3.org/2001/XMLSchema";

                docBuilderFactory.setAttribute(language, schemaLang);

                docBuilderFactory.setAttribute(source, xmlSchemaInput);

                docBuilderFactory.setNamespaceAware(true);

                docBuilderFactory.setValidating(true);
            }
            docBuilder = docBuilderFactory.newDocumentBuilder();
	        docBuilder.setErrorHandler(errorHandler);
            // The parser reads characters from a Reader here, so an encoding named in the XML
            // declaration does not drive decoding.
            InputSource input = new InputSource(new StringReader(inputXMLString));
            doc = docBuilder.parse(input);
        }
        catch (Exception e) {
            throw new XMLParsingException(e);
        }

        return doc;
    }

    public static Document loadXML(File f, InputStream xmlSchemaInput)
    throws XMLParsingException {
        FileInputStream fin = null;

        Document doc = null;
        try {
            // A missing path or a directory gives null rather than an exception; a file that
            // cannot be opened throws FileNotFoundException, which is wrapped below as an
            // IOException.
            if (!f.exists() || f.isDirectory()) {
                return null;
            }
            fin = new FileInputStream(f);
            doc = loadXML(fin, xmlSchemaInput, f.getAbsolutePath());
            fin.close();
        }
        catch (IOException e) {
            throw new XMLParsingException(e);
        }

        return doc;
    }

    @SneakyThrows
    public static Document loadXML(FileObject f, InputStream xmlSchemaInput) {
        if (f == null) {
            return null;
        }
        Document doc = null;
        InputStream xmlIn = null;
        FileContent content = null;

        try {
            // Folders and other non-file types give null, as do a null content or a null stream.
            if (f.getType() != FileType.FILE) {
                return null;
            }
            content = f.getContent();
            if (content == null) {
                return null;
            }
            xmlIn = content.getInputStream();
            if (xmlIn == null) {
                return null;
            }
            doc = loadXML(xmlIn, xmlSchemaInput, f.toString());
            xmlIn.close();
            content.close();
        }
        catch (FileSystemException e) {
            // Wrap exception in XMLParsingException
            throw new XMLParsingException(e);
        }
        catch (IOException e) {
            // Wrap exception in XMLParsingException
            throw new XMLParsingException(e);
        }

        return doc;
    }


    /**
     * Create a new, empty XML Document.
     *
     * @return the new document, or null if no document builder could be created
     */
    public static Document createXMLDocument() {
        Document newDoc = null;

        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();

        DocumentBuilder docBuilder = null;
        try {
            docBuilder = docBuilderFactory.newDocumentBuilder();
        }
        catch (ParserConfigurationException e) {
        }

        if (docBuilder != null) {
            newDoc = docBuilder.newDocument();
        }

        return newDoc;
    }

    public static boolean saveXML(Document doc, OutputStream out) {
    	// Indenting is on by default.
    	return saveXML(doc, out, true);
    }

    public static boolean saveXML(Document doc, File f) {
    	// Open failures print a stack trace and give false; otherwise the result is whether
    	// serialization succeeded.
    	boolean ret = false;
		try {
	    	FileOutputStream out = new FileOutputStream(f);
			ret = XMLUtil.saveXML(doc, out);    	
	    	out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}    	
		return ret;
    }

    public static boolean saveXML(Document doc, OutputStream out, boolean indent) {
        boolean ret = false;
        // The constructor's indenting flag is overridden by setIndenting(indent) below; output is
        // UTF-8 with CRLF line ends, an 80-column width and two-space indents whatever the
        // platform.
        com.sun.org.apache.xml.internal.serialize.OutputFormat format =
            new com.sun.org.apache.xml.internal.serialize.OutputFormat("xml", "UTF-8", true);
        format.setLineSeparator("\r\n");
        format.setLineWidth(80);
        format.setIndenting(indent);
        format.setIndent(2);
        format.setPreserveSpace(false);

        com.sun.org.apache.xml.internal.serialize.XMLSerializer xmlSerializer =
            new com.sun.org.apache.xml.internal.serialize.XMLSerializer(out, format);

        xmlSerializer.setNamespaces(true);

        try {
            xmlSerializer.serialize(doc);
            // Only an IOException from serialize gives false; runtime exceptions reach the caller.
            ret = true;
        }
        catch (IOException e) {
        }

        return ret;
    }

    public static boolean saveXML(Document doc, File f, boolean indent) {
        boolean ret = false;
        // The stream is closed once saving ends, whether or not it succeeded.
        try (FileOutputStream fout = new FileOutputStream(f)) {
			// Failure to open the file or any I/O error gives false with nothing printed, unlike
			// the two-argument File overload.
			ret = saveXML(doc, fout, indent);
		} catch (IOException e) {
		}
        
        return ret;
    }
    
    
    /**
     * Retrieve the XML Document as a string.
     *
     * @param doc
     * @param indent Determine if the output should be indented or not.
     * @return The string representation of the XML Document. Will be null
     *         if an exception occurs.
     */
    public static String writeXML(Document doc, boolean indent) {

        ByteArrayOutputStream memoryStream = new ByteArrayOutputStream();

        // The boolean result is not checked, so the returned text is whatever the serializer
        // wrote, decoded as UTF-8 to match the encoding saveXML writes.
        XMLUtil.saveXML(doc, memoryStream, indent);

        String documentAsString = null;

        try {
            // UTF-8 is a charset every Java platform must support, so the catch below is not
            // expected to leave the result null.
            documentAsString = new String(memoryStream.toByteArray(), "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
        }

        return documentAsString;
    }

    public static Collection<Node> getChildNodes(Node parent) {
        if (parent == null) {
            return null;
        }
        // The live NodeList is copied into a new list, so later changes to the parent's children
        // do not alter the returned collection; the nodes themselves are the same objects.
        Collection<Node> children = new ArrayList<Node>();
        NodeList nodes =  parent.getChildNodes();

        for (int i = 0; i < nodes.getLength(); i++) {
            children.add(nodes.item(i));
        }

        return children;
    }

    public static NodeList getNodes(Document doc, String XPathStatement) {
        return getNodes(doc, XPathStatement, null);
    }
    
    public static NodeList getNodes(Document doc, String XPathStatement,
            NamespaceContext namespaceContext) {
        return getNodes((Node)doc, XPathStatement, namespaceContext);
    }

    public static NodeList getNodes(Node node, String XPathStatement,
            NamespaceContext namespaceContext) {
        // A new factory and XPath are made on every call; nothing is cached between queries.
        XPathFactory factory = XPathFactory.newInstance();
        XPathExpression expr = null;
        XPath xpath = factory.newXPath();
        if (namespaceContext != null) {
            xpath.setNamespaceContext(namespaceContext);
        }

        org.w3c.dom.NodeList nl = null;

        try {
        	// An invalid expression, one whose result is not a node set such as count(//a), or a
        	// null statement all give null instead of an exception.
        	expr = xpath.compile(XPathStatement);

        	nl = (org.w3c.dom.NodeList)expr.evaluate(node, XPathConstants.NODESET);
        }
        catch (XPathExpressionException e) {
        }
        catch (NullPointerException e) {
            // do nothing and return null
        }

        return nl;
    }

    public static NodeList getNodes(Node node, String XPathStatement) {
        return getNodes(node, XPathStatement, null);
    }

    public static String getAttributeValue(Node node, String XPathStatement, NamespaceContext nsc) {
        String attribValue = null;

        NodeList nl = getNodes(node, XPathStatement, nsc);
        // Only the first match is used; getNodeValue returns an attribute's value, so a statement
        // like //item/@id suits this, while an element match gives null.
        if (nl == null || nl.getLength() <= 0) {
            return null;
        }

        attribValue = nl.item(0).getNodeValue();
        
        return attribValue;
    }

    public static String getAttributeValue(Node node, String XPathStatement) {
        return getAttributeValue(node, XPathStatement, null);
    }

    public static String getNodeContent(Node docNode, String XPathStatement, NamespaceContext nsc) {
        String content = null;

        NodeList nl = getNodes(docNode, XPathStatement, nsc);
        if (nl == null || nl.getLength() <= 0) {
            return null;
        }

        // getTextContent joins the text of all descendants of the first match, so <a>x<b>y</b></a>
        // gives xy.
        content = nl.item(0).getTextContent();

        return content;
    }

    public static int getNodeContentArray(Node docNode, String XPathStatement, NamespaceContext nsc, final String[] ret, int maxLen) {
        NodeList nl = getNodes(docNode, XPathStatement, nsc);
        int count=0;
        String content = null;
        if (nl != null) {
        	// At most maxLen matches are copied into ret from index 0; ret must hold at least that
        	// many, later entries are left untouched, and a null result gives 0.
        	int len = Math.min(maxLen, nl.getLength());
        	for(int i=0; i<len; i++) {
                content = nl.item(i).getTextContent();
                ret[i] = content;
        	}
        	count = len;
        }
        return count;
    }

    public static String getNodeContent(Node docNode, String XPathStatement) {
        return getNodeContent(docNode, XPathStatement, null);
    }

    /**
     * Get a sanitized version of a potentially invalid XML String.
     *
     * This is done by replacing certain characters with
     * their XML counterparts (i.e. &lt; is converted to &amp;lt;).
     *
     * @param originalString - a potentially invalid XML String.
     * @return The sanitized XML string.
     */
    public static String sanitizeXMLString(String originalString) {
        // Null is returned unchanged.
        if (originalString == null) {
            return originalString;
        }
        if (originalString.contains("&")     || originalString.contains("'")
                || originalString.contains("\"")) {
            // & is replaced before the quotes so the & of &apos; and &quot; is not escaped again;
            // Tom & "J" becomes Tom &amp; &quot;J&quot;.
            originalString = originalString.replace("&", "&amp;").replace("'",
                    "&apos;").replace("\"", "&quot;");
        }
        // Angle brackets are handled after "&", so the "&" in "&gt;" and "&lt;" stays unescaped.
        if (originalString.contains(">")     || originalString.contains("<")) {
            originalString = originalString.replace(">", "&gt;").replace("<",
                    "&lt;");
        }

        // Characters 161 to 255 become numeric references; e.g. char 233 becomes "&#233;".
        // Characters 128 to 160 and those above 255 are left unchanged.
        for (int i = 161; i < 256; i++) {
            // This loop runs after every & has been escaped, so the & of each new numeric
            // reference is kept; all 95 values are checked on every call.
            String test = "" + ((char)i);
            if (originalString.contains(test)) {
                originalString = originalString.replace(test, "&#" + i + ";");
            }

        }

        return originalString;
    }
    
    /**
     * Prints XML to stdout
     * 
     * @param doc
     */
    public static void printXML(Document doc) {
        try
        {
            // A null encoding leaves the choice to the serializer; output is indented by two
            // spaces, wrapped at 65 columns, then printed in one piece.
            OutputFormat format = new OutputFormat("xml", null, false);
            format.setLineWidth(65);
            format.setIndenting(true);
            format.setIndent(2);
            
            StringWriter out = new StringWriter();
            XMLSerializer serializer = new XMLSerializer(out, format);
            serializer.serialize(doc);
            System.out.println(out.toString());
        }
        catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checked wrapper thrown by the load methods; the parser, I/O or configuration exception is
     * kept as its cause.
     */
    public static class XMLParsingException extends Exception {
    	public XMLParsingException(Throwable throwable) {
    		super(throwable);
    	}
    }
}
