package onyx.keyviewer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import onyx.framework.utils.ErrorLog;

/**
 * Reads a key-info file written by KeyWriter. Each key read stays open (listed after the
 * attached keys) for the rest of the session.
 */
public class KeyReader {

    /** Key trees read so far, in the order they were opened. */
    private static final List<KeyItem> openedKeys = new ArrayList<KeyItem>();

    /**
     * Held only between open and close. The key trees themselves live in openedKeys.
     */
    private Document document;

    /**
     * Reads the file and adds its key to the opened keys.
     * @return false if the file is not a key-info file
     */
    public boolean open(File file) {
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            Element top = document.getDocumentElement();
            // Only the first item child of the top element is read. Later siblings are ignored.
            Element rootElement = firstItem(top);
            // Refused without adding anything unless the top element is keyfile and it holds an
            // item.
            if (!KeyWriter.ROOT.equals(top.getNodeName()) || rootElement == null)
                return false;
            KeyItem root = toItem(rootElement);
            // The list is static and shared by every reader, so each access locks it.
            synchronized (openedKeys) {
                openedKeys.add(root);
            }
            return true;
        }
        catch (Exception e) {
            // Any parse error ends here, including a bad number in integer, date or concurrencies.
            // Nothing is added, and no partial tree is kept.
            ErrorLog.getInstance().logError("Cannot read key file " + file + ": " + e.getMessage());
            return false;
        }
    }

    /** Releases the parsed document. */
    public void close() {
        document = null;
    }

    /**
     * @return the key trees read so far
     */
    public static List<KeyItem> getOpenedKeys() {
        synchronized (openedKeys) {
            // A copy, so callers can iterate while another open adds keys.
            return new ArrayList<KeyItem>(openedKeys);
        }
    }

    private static Element firstItem(Element parent) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && KeyWriter.ITEM.equals(node.getNodeName()))
                return (Element) node;
        }
        return null;
    }

    private static KeyItem toItem(Element element) {
        String type = element.getAttribute("type");
        String text = element.getAttribute("value");
        // An item with no type, or an unknown one, gets a null value.
        Object value = null;
        if (type.equals("boolean"))
            value = Boolean.valueOf(text);
        else if (type.equals("integer"))
            value = Integer.valueOf(text);
        else if (type.equals("date"))
            value = new KeyDate(Integer.parseInt(text));
        else if (type.equals("string"))
            value = text;

        // translate is true only for the text "true" in any case. Anything else, including a
        // missing attribute, reads as false.
        KeyItem item = new KeyItem(element.getAttribute("id"), Boolean.parseBoolean(element.getAttribute("translate")), value);
        if (element.hasAttribute("concurrencies"))
            item.setTotalNumOfConcurrencies(Integer.parseInt(element.getAttribute("concurrencies")));

        // Children are read recursively in document order, so the tree keeps the order KeyWriter
        // wrote.
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && KeyWriter.ITEM.equals(node.getNodeName()))
                item.addKeyItem(toItem((Element) node));
        }
        return item;
    }
}
