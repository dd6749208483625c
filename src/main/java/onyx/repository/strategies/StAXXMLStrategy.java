package onyx.repository.strategies;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import onyx.framework.repository.NamedNode;
import onyx.repository.BasicNamedNode;

/**
 * Implementation using the Java StAX parser
 * 
 */
public class StAXXMLStrategy extends XMLStrategy {

	private XMLStreamReader reader;
	/**
	 * Nodes whose closing tag has not been read yet; the top is the parent of the next node.
	 */
	private final Deque<NamedNode> nodeStack = new ArrayDeque<NamedNode>();

	@Override
	public NamedNode load(InputStream inStream) {
		NamedNode root = null;
		nodeStack.clear();
		try {
			XMLInputFactory factory = XMLInputFactory.newInstance();
			// do not resolve external entities
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			// The stream is read with the declared UTF-8 encoding rather than one detected from
			// the document.
			reader = factory.createXMLStreamReader(inStream, ENCODING);
			while (reader.hasNext()) {
				switch (reader.next()) {
				case XMLStreamReader.START_ELEMENT:
					// Only the local part is compared, so a prefixed node tag in any namespace
					// also counts.
					if (!reader.getName().getLocalPart().equals(NODE_TAG)) {
						break;
					}
					String theName = reader.getAttributeValue(null, NAME_TAG);
					BasicNamedNode newNode = new BasicNamedNode(theName == null ? "" : theName);
					if (nodeStack.size() > 0) {
						newNode.addTo(nodeStack.peek());
					} else {
						root = newNode; // if the stack is empty we are at the root node
					}
					nodeStack.push(newNode);
					// get attributes
					int length = reader.getAttributeCount();
					for (int i = 0; i < length; i++) {
						String attributeName = reader.getAttributeName(i).getLocalPart();
						if (!attributeName.equals(NAME_TAG)) {
							newNode.setAttribute(attributeName, reader.getAttributeValue(i));
						}
					}
					break;

				case XMLStreamReader.END_ELEMENT:
					// Only node tags pop, so other elements nested in nodes keep the stack in step.
					if (reader.getName().getLocalPart().equals(NODE_TAG) && nodeStack.size() > 0) {
						nodeStack.pop();
					}
					break;
				}
			}
		} catch (XMLStreamException e) {
			// A parse error discards any partially built tree and returns null.
			System.out.println(getSource() + " - " + e.getLocalizedMessage());
			root = null;
		}

		return root;
	}

}
