/*
 * Builds a NamedNode tree with an XmlPullParser. load walks the pull events and sends start and
 * end tags to the two helpers, which share nodeStack and root with it. The parser is created on
 * first use and then reused. Any exception is logged and returns null, discarding a partial tree.
 */
package onyx.repository.strategies;

import java.io.InputStream;
import java.util.Stack;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.ErrorLog;
import onyx.repository.BasicNamedNode;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XPPXMLStrategy extends XMLStrategy {

	private XmlPullParser parser;
	private final Stack<NamedNode> nodeStack = new Stack<NamedNode>();
	private NamedNode root;

	@Override
	public NamedNode load(InputStream inStream) {
		root = null;
		nodeStack.clear();
		try {
			if (parser == null) {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				parser = factory.newPullParser();
			}
			parser.setInput(inStream, ENCODING);
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					processStartElement();
					break;
				case XmlPullParser.END_TAG:
					processEndElement();
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			ErrorLog.getInstance().logError(getSource() + " - " + e.getMessage());
			return null;
		} 
		return root;
	}

	/**
	 * Only node elements create nodes. The first one becomes root, later ones attach to the node
	 * on top of the stack, and every attribute except name is copied.
	 */
	private void processStartElement() {
		if (parser.getName().equals(NODE_TAG)) {
			String theName = parser.getAttributeValue(null, NAME_TAG);
			BasicNamedNode newNode = new BasicNamedNode(theName == null ? "" : theName);
			if (nodeStack.size() > 0) {
				newNode.addTo(nodeStack.peek());
			} else {
				root = newNode; // if the stack is empty we are at the root node
			}
			nodeStack.push(newNode);
			// get attributes
			int length = parser.getAttributeCount();
			for (int i = 0; i < length; i++) {
				String attributeName = parser.getAttributeName(i);
				if (!attributeName.equals(NAME_TAG)) {
					newNode.setAttribute(attributeName, parser.getAttributeValue(i));
				}
			}
		}
	}

	/**
	 * This pops on every closing tag. An empty element such as <node name="b"/> is reported as a
	 * start tag followed by an end tag, so it is pushed and then popped.
	 */
	private void processEndElement() {
		if (nodeStack.size() > 0) {
			nodeStack.pop();
		}
	}

}
