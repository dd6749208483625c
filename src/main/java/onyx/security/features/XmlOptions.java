/*
 * Reads the XML feature description with DOM and feeds it into a SoftwareKeyFeaturesBuilder.
 * buildFeatures first calls read to parse the file into doc. It then walks only the direct
 * children of the root element. Each option element adds one option from its name, value and
 * optional expires attributes. Each non-text child of a printers element adds a printer named by
 * its tag and valued by its text content, with an optional expires attribute.
 */
package onyx.security.features;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class is used to parse an XML file with the Software Key features that
 * an encrypted key is going to be generated for. The parsed information is set
 * into a SoftwareKeyFeaturesBuilder.
 */
class XmlOptions {

	/**
	 * Set by read; if parsing fails on the first call it stays null and buildFeatures throws at
	 * getDocumentElement.
	 */
	private Document doc;
	private String path;


	public XmlOptions(String xmlPath) {
		this.path = xmlPath;
	}


	public void buildFeatures(SoftwareKeyFeaturesBuilder builder) {
		
		read();
		Element root = doc.getDocumentElement();
		NodeList list = root.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
      Node node = (Node) list.item(i);
      NamedNodeMap attrs = node.getAttributes();
			// getAttributes returns null for non-element nodes such as whitespace text, so only
			// elements reach the checks below.
			if(attrs != null) {
		    if(node.getNodeName().equals("printers")) {
		      NodeList printers = node.getChildNodes();
		      for (int j = 0; j < printers.getLength(); j++) {
	          Node printer = (Node) printers.item(j);
            // Whitespace between printer elements arrives as #text nodes, which are skipped here.
            if(printer.getNodeName().equals("#text")) {
              continue;
            }
	          NamedNodeMap printerAtts = printer.getAttributes();
            Node expires = printerAtts == null ? null : printerAtts.getNamedItem("expires");
	          if(expires == null) {
	            builder.addPrinter(printer.getNodeName(), printer.getTextContent(), null);
	          } else {
              builder.addPrinter(printer.getNodeName(), printer.getTextContent(), expires.getNodeValue());
	          }
		      }
		    }
	
        // Here name and value must both be present; a missing one makes getNamedItem return null
        // and the call below throw.
        if (node.getNodeName().equals("option")) {
					Node name = attrs.getNamedItem("name");
					Node value = attrs.getNamedItem("value");
          Node expHours = attrs.getNamedItem("expires");
          String expires = null;
          if(expHours != null) {
            expires = expHours.getNodeValue();
          }
          // A repeated name replaces the earlier entry, since the builder keys options by name in
          // a map.
          builder.addOption(name.getNodeValue(), value.getNodeValue(), expires);
				}
			}
		}
	}

	
	private void read() {

		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder;
		try {
			// do not resolve external entities or external DTDs
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			docBuilder = docBuilderFactory.newDocumentBuilder();
			BufferedInputStream br = new BufferedInputStream(new FileInputStream(path));
			doc = docBuilder.parse(br);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

}
