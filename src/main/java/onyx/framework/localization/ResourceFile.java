/*
 * Edits a localization XML document whose "resource" root holds one "res" element per entry, with
 * key, type and optional desc attributes and the text as element content. The doc field is built
 * empty, loaded through XMLUtil from a stream or file, or rebuilt by clearContents; getEntry and
 * getKeys query it by XPath through getNodes, addResource appends under the root, and save writes
 * it out.
 */
package onyx.framework.localization;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import onyx.framework.utils.XMLUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class provides convenience methods for accessing localization xml files.
 */
public class ResourceFile {

    /**
     * Stays null if a loading constructor catches a parse exception; save then writes nothing.
     */
    private Document doc;

    /**
     * Constructs the base <code>ResourceFile</code>
     */
    public ResourceFile() {
        // Starts with only the "resource" root, which addResource needs as its single parent.
        doc = XMLUtil.createXMLDocument();
        Element res = doc.createElement("resource");
        doc.appendChild(res);
    }

    /**
     * Constructs the base <code>ResourceFile</code>
     *
     * @param   stream   -- the stream to load an entry
     */
    public ResourceFile(InputStream stream) {
        try {
            doc = XMLUtil.loadXML(stream);
        } catch (XMLUtil.XMLParsingException e) {
        }
    }

    /**
     * Constructs the base <code>ResourceFile</code>
     *
     * @param   file     -- the file while searching an entry
     */
    public ResourceFile(File file) {
        try {
            doc = XMLUtil.loadXML(file, null);
        } catch (XMLUtil.XMLParsingException e) {
        }
    }

    /**
     * Removes all the content in the resource file
     */
    public void clearContents() {
        doc = XMLUtil.createXMLDocument();
        Element res = doc.createElement("resource");
        doc.appendChild(res);
    }

    /**
     * Only the first matching res element is used. A missing type or desc attribute comes back as
     * an empty string under DOM rules, and the entry is built without a locale and with translate
     * set to true. Returns null when no element has this key.
     */
    public ResourceEntry getEntry(String key) {
        NodeList resList = getNodes("//res[@key=" + toXPathLiteral(String.valueOf(key)) + "]");
        if (resList.getLength() == 0) {
            return null;
        }
        Element el = (Element) resList.item(0);
        String type = el.getAttribute("type");
        String content = el.getTextContent();
        String description = el.getAttribute("desc");
        return new ResourceEntry(new ResourceKey(key, type, description), content);
    }

    /**
     * Returns null rather than an empty list when there are no res elements, so callers must check
     * for null.
     */
    public ArrayList<ResourceKey> getKeys() {
        NodeList resList = getNodes("//res");
        if (resList.getLength() == 0) {
            return null;
        }
        ArrayList<ResourceKey> keys = new ArrayList<ResourceKey>();
        for (int i=0; i<resList.getLength(); i++) {
            Element el = (Element) resList.item(i);
            String type = el.getAttribute("type");
            String key = el.getAttribute("key");
            String desc = el.getAttribute("desc");
            keys.add(new ResourceKey(key, type, desc));
        }
        return keys;
    }

    public boolean addResource(ResourceEntry resource) {
        if (resource == null) {
            return false;
        }
        final String xpath = "/resource";

        Element resEl = doc.createElement("res");
        resEl.setAttribute("key", resource.getKey().getKeyValue());
        resEl.setAttribute("type", resource.getKey().getType());
        if (resource.getKey().getDescription() != null) {
            resEl.setAttribute("desc", resource.getKey().getDescription());
        }
        resEl.setTextContent(resource.getContent());

        NodeList parents = getNodes(xpath);
        // The new element is created before this check; when /resource does not match exactly one
        // node it is left unattached and false is returned.
        if (parents.getLength() != 1) {
            return false;
        }
        parents.item(0).appendChild(resEl);

        return true;
    }

    private NodeList getNodes(String xpath) {
        Node root = null;
        // Paths starting with /resource are evaluated from the document node; all others, such as
        // the //res queries, from the document's first child.
        if (!xpath.startsWith("/resource")) {
            root = doc.getFirstChild();
        } else {
            root = doc;
        }
        return XMLUtil.getNodes(root, xpath);
    }

    // Quotes a value as an XPath string literal, whatever quotes it contains
    private static String toXPathLiteral(String value) {
        if (value.indexOf('\'') == -1) {
            return "'" + value + "'";
        }
        if (value.indexOf('"') == -1) {
            return "\"" + value + "\"";
        }
        // With both quote kinds, a'b"c becomes concat('a', "'", 'b"c'), split at each single
        // quote.
        return "concat('" + value.replace("'", "', \"'\", '") + "')";
    }

    public void save(File file) {
        if (doc != null) {
            XMLUtil.saveXML(doc, file);
        }
    }
}
