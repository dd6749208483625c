package onyx.repository.strategies;

import java.io.InputStream;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.ErrorLog;
import onyx.repository.BasicNamedNode;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Implementation using the Java SAXParser
 * 
 */
public class SAXXMLStrategy extends XMLStrategy {

	/**
	 * Created on the first load and then reused, so one instance must not run two loads at once.
	 */
	private SAXParser parser;
	private final Stack<NamedNode> nodeStack = new Stack<NamedNode>();
	private NamedNode root;

	@Override
	public NamedNode load(InputStream inStream) {
		// Cleared before each parse so a previous or failed document leaves no root or open nodes
		// behind.
		root = null;
		nodeStack.clear();
		try {
			if (parser == null) {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// do not resolve external entities
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				parser = factory.newSAXParser();
			}
			parser.parse(inStream, this);
		} catch (Exception e) {
			ErrorLog.getInstance().logError(getSource() + " - " + "Error loading file");
			return null;
		}
		return root;
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// Without namespace awareness the local name is empty and only the qualified name is
		// filled.
		String elementName = localName.length() == 0 ? name : localName;
		if (!elementName.equals(NODE_TAG)) {
			return;
		}

		String theName = attributes.getValue(NAME_TAG);
		BasicNamedNode newNode = new BasicNamedNode(theName == null ? "" : theName);
		// A node tag nested in a node tag becomes its child; the first one becomes the root.
		if (nodeStack.size() > 0) {
			newNode.addTo(nodeStack.peek());
		} else {
			root = newNode; // if the stack is empty we are at the root node
		}
		nodeStack.push(newNode);
		int length = attributes.getLength();
		for (int i = 0; i < length; i++) {
			String attributeName = attributes.getLocalName(i);
			if (attributeName.length() == 0) {
				attributeName = attributes.getQName(i);
			}
			if (!attributeName.equals(NAME_TAG)) {
				newNode.setAttribute(attributeName, attributes.getValue(i));
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		// Every closing element arrives here, not only node tags, so only node tags pop to stay in
		// step with the pushes when other elements are nested inside nodes.
		String elementName = localName.length() == 0 ? name : localName;
		if (elementName.equals(NODE_TAG) && nodeStack.size() > 0) {
			nodeStack.pop();
		}
	}

}
