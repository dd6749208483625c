package onyx.framework.security;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the permission set of one Java package from permissions.xml:
 * <pre>
 * &lt;permissions&gt;
 *   &lt;package id="JAVAPACKAGE_LAYOUT"&gt;
 *     &lt;permission key="allow_print" supported="true"/&gt;
 *   &lt;/package&gt;
 * &lt;/permissions&gt;
 * </pre>
 */
public class SecurityPermissionParser {

    private SecurityPermissionParser() {
    }

    /**
     * @return the permissions listed for the package (empty if it is not listed), or null if the
     *         stream cannot be read or parsed
     */
    public static Collection<Permission> loadPermissionSet(InputStream xml, Definitions.JavaPackage pkg) {
        if (xml == null || pkg == null)
            return null;
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
            Collection<Permission> result = new ArrayList<Permission>();
            // Searches the whole document, so every package with a matching id counts, and its
            // permissions are appended in document order.
            NodeList packages = doc.getElementsByTagName("package");
            for (int i = 0; i < packages.getLength(); i++) {
                Element pkgElement = (Element) packages.item(i);
                // The match on the enum constant name is exact and case-sensitive. A package
                // without an id attribute yields an empty string and never matches.
                if (!pkg.name().equals(pkgElement.getAttribute("id")))
                    continue;
                NodeList entries = pkgElement.getElementsByTagName("permission");
                for (int j = 0; j < entries.getLength(); j++) {
                    Element entry = (Element) entries.item(j);
                    // parseBoolean gives true only for "true" in any case; a missing or misspelled
                    // supported attribute gives false.
                    result.add(new Permission(entry.getAttribute("key"),
                            Boolean.parseBoolean(entry.getAttribute("supported"))));
                }
            }
            return result;
        }
        catch (Exception e) {
            return null;
        }
    }
}
