package onyx.keyviewer;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import onyx.framework.utils.ErrorLog;

/**
 * Writes a key tree to a key-info file (*.keyfile), which KeyReader reads back:
 * <pre>
 * &lt;keyfile&gt;
 *   &lt;item id="root" translate="false"&gt;
 *     &lt;item id="serial_number" translate="true" type="string" value="..."/&gt; ...
 * </pre>
 * A value's type is one of string, integer, boolean and date (a KeyDate code).
 */
public class KeyWriter {

    /**
     * These element names are shared with KeyReader. Renaming either one stops existing files from
     * being read.
     */
    static final String ROOT = "keyfile";
    static final String ITEM = "item";

    private final KeyItem root;

    public KeyWriter(KeyItem root) {
        this.root = root;
    }

    /**
     * @return false if the file could not be written
     */
    public boolean write(File file) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element top = doc.createElement(ROOT);
            doc.appendChild(top);
            // There is exactly one root item under the top element, and KeyReader reads only the
            // first.
            top.appendChild(toElement(doc, root));

            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Indentation adds only whitespace text, which KeyReader ignores because it reads
            // element children alone.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(doc), new StreamResult(file));
            return true;
        }
        catch (Exception e) {
            ErrorLog.getInstance().logError("Cannot write key file " + file + ": " + e.getMessage());
            return false;
        }
    }

    private static Element toElement(Document doc, KeyItem item) {
        Element element = doc.createElement(ITEM);
        element.setAttribute("id", item.getResourceID());
        element.setAttribute("translate", String.valueOf(item.isTranslate()));
        // 0 means none, so the attribute is left out, and the reader then leaves the count at 0.
        if (item.getTotalNumOfConcurrencies() != 0)
            element.setAttribute("concurrencies", String.valueOf(item.getTotalNumOfConcurrencies()));

        Object value = item.getValue();
        // Only Boolean, Integer and KeyDate get their own types. Any other non-null value is
        // written by toString and reads back as a String.
        if (value instanceof Boolean) {
            element.setAttribute("type", "boolean");
            element.setAttribute("value", value.toString());
        }
        else if (value instanceof Integer) {
            element.setAttribute("type", "integer");
            element.setAttribute("value", value.toString());
        }
        else if (value instanceof KeyDate) {
            element.setAttribute("type", "date");
            // The raw date code is stored rather than formatted text, so the file does not depend
            // on locale or date format.
            element.setAttribute("value", String.valueOf(((KeyDate) value).getDate()));
        }
        else if (value != null) {
            element.setAttribute("type", "string");
            element.setAttribute("value", value.toString());
        }

        for (KeyItem child : item.getKeyItems()) {
            // A group builder that found nothing leaves a null child: it is not written.
            if (child != null)
                element.appendChild(toElement(doc, child));
        }
        return element;
    }
}
