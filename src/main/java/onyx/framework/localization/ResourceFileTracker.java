/*
 * Keeps a registry XML file with a "resourcefiles" root and one "file" element per tracked URL,
 * held in its name attribute. One shared instance comes from getInstance; each public call loads
 * the registry into doc and queries it by XPath, and trackFile then saves it, which also clears
 * doc. The default registry is resourcefiles.xml, resolved against the working directory.
 */
package onyx.framework.localization;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import net.jcip.annotations.GuardedBy;

import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ResourceFileTracker {
    private static final String filename = "resourcefiles.xml";

    /**
     * Created lazily under the class lock taken by the synchronized getInstance.
     */
    @GuardedBy("ResourceFileTracker.class") private static ResourceFileTracker ourInstance;

    /**
     * Set by load and reset to null by close after a successful save.
     */
    private Document doc = null;
    private File file;

    public static synchronized ResourceFileTracker getInstance() {
        if (ourInstance == null)
            ourInstance = new ResourceFileTracker();
        return ourInstance;
    }

    private ResourceFileTracker() {
        file = new File(filename);
    }

    private void load() {
        load(file);
    }

    /**
     * A registry that cannot be loaded is replaced by an empty document holding just the
     * resourcefiles root.
     */
    private void load(File inFile) {
        Document temp = null;
        try {
            temp = XMLUtil.loadXML(inFile);
        } catch (XMLUtil.XMLParsingException e) {}

        if (temp == null) {
            temp = XMLUtil.createXMLDocument();
            Element fileElement = temp.createElement("resourcefiles");
            temp.appendChild(fileElement);
        }

        temp.getDocumentElement().normalize();
        doc = temp;
    }

    private boolean save() {
        return save(file);
    }

    /**
     * doc is cleared only when the write succeeds; on failure the loaded document stays.
     */
    private boolean save(File outFile) {
        if (XMLUtil.saveXML(doc, outFile)) {
            close();
            return true;
        }
        return false;
    }

    private void close() {
        doc = null;
    }

    /**
     * Builds a new XPath evaluator per call and returns null, after printing the stack trace, if
     * the expression fails.
     */
    public static NodeList getNodes(Node root, String xpath) {
        final XPathFactory factory = XPathFactory.newInstance();
        final XPath xpathObj = factory.newXPath();
        NodeList nodes = null;

        try {
            nodes = (NodeList) xpathObj.evaluate(xpath, root, XPathConstants.NODESET);
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return nodes;
    }

    // Quotes a value as an XPath string literal, whatever quotes it contains
    private static String toXPathLiteral(String value) {
        if (value.indexOf('\'') == -1) {
            return "'" + value + "'";
        }
        if (value.indexOf('"') == -1) {
            return "\"" + value + "\"";
        }
        return "concat('" + value.replace("'", "', \"'\", '") + "')";
    }

    private boolean hasResourceFile(URL newFile) {
        // Matches on URL.toString(), the same form addResourceFile stores.
        String xpath = "/resourcefiles/file[@name=" + toXPathLiteral(String.valueOf(newFile)) + "]";
        NodeList matches = getNodes(doc, xpath);
        if (matches.getLength() > 0) {
            return true;
        }
        return false;
    }

    private boolean addResourceFile(URL newFile) {
        // A URL already listed is not added again and still reports success; false only when there
        // is not exactly one resourcefiles root.
        if (hasResourceFile(newFile)) {
            return true;
        }
        String parentStr = "/resourcefiles";
        NodeList parents = getNodes(doc, parentStr);
        if (parents.getLength() != 1) {
            return false;
        }
        Node parent = parents.item(0);
        Element element = doc.createElement("file");
        element.setAttribute("name", newFile.toString());
        parent.appendChild(element);
        return true;
    }

    public File[] getResourceFiles(File inFile) {
        load(inFile);

        final String xpath = "/resourcefiles/file";
        NodeList files = getNodes(doc, xpath);
        // A name that is not a valid URI is logged and leaves null at its index, so the array
        // length always equals the number of file elements.
        File[] temp = new File[files.getLength()];

        for (int i=0; i<files.getLength(); i++) {
            try {
                temp[i] = new File(new URI(((Element) files.item(i)).getAttribute("name")));
            } catch (URISyntaxException e) {
                ErrorLog.getInstance().logWarning("Unable to parse URI: " +
                     ((Element) files.item(i)).getAttribute("name"));
            }
        }
        return temp;
    }

    /**
     * load must come before the add and save after it, since save writes doc and then clears it;
     * tracking the same URL twice leaves a single file element.
     */
    public void trackFile(File resourceFile, URL jarFile) {
        load(resourceFile);
        addResourceFile(jarFile);
        save(resourceFile);
    }

    public void trackFile(URL jarFile) {
        trackFile(file, jarFile);
    }
}
