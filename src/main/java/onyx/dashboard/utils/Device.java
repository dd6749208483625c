/*
 * Holds nine string attributes of a device and writes them out as XML in two ways. toString builds
 * a standalone document whose root is a device element. writeDeviceXML appends a device element to
 * a device list that the caller owns, and adds a uri element built from the printer URL and the
 * device's display name. Both methods emit one child element per field in the same fixed order, so
 * the two outputs differ only by the uri element.
 */
package onyx.dashboard.utils;

import onyx.framework.utils.XMLUtil;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Device 
{
   public String name = null;               // device name
   public String displayName = null;        // display name
   public String media = null;              // media names
   public String status = null;             // status: on line / offline?
   public String placement = null;          // placement
   public String triggerflags = null;       // trigger flags
   public String pagesize = null;           // page size
   public String maxx = null;               // maximun X
   public String maxy = null;               // maximun y

    /**
     * The arguments map to the fields in declaration order (name, displayName, media, status,
     * placement, triggerflags, pagesize, maxx, maxy). None of them is checked or converted.
     */
    public Device(String n, String dn, String m, String s, String p, String tr, String ps, String mx, String my)
    {
        name = n;
        displayName = dn;
        media = m;
        status = s;
        placement = p;
        triggerflags = tr;
        pagesize = ps;
        maxx = mx;
        maxy = my;
    }

    /**
     * Builds a fresh DOM document each time it is called, so repeated calls share no state. The
     * result is the serialized text from XMLUtil.writeXML, not a Java-style field dump.
     */
    public String toString()
    {
        // Build a standalone XML document describing the device
        Document deviceDoc = XMLUtil.createXMLDocument();

        Element root = deviceDoc.createElement("device");

        Element nameElement = deviceDoc.createElement("name");
        nameElement.setTextContent(name);
        root.appendChild(nameElement);

        Element displayNameElement = deviceDoc.createElement("display_name");
        displayNameElement.setTextContent(displayName);
        root.appendChild(displayNameElement);

        Element mediaElement = deviceDoc.createElement("media");
        mediaElement.setTextContent(media);
        root.appendChild(mediaElement);

        Element statusElement = deviceDoc.createElement("status");
        statusElement.setTextContent(status);
        root.appendChild(statusElement);

        Element placementElement = deviceDoc.createElement("placement");
        placementElement.setTextContent(placement);
        root.appendChild(placementElement);

        Element triggerflagsElement = deviceDoc.createElement("triggerflags");
        triggerflagsElement.setTextContent(triggerflags);
        root.appendChild(triggerflagsElement);

        Element pagesizeElement = deviceDoc.createElement("pagesize");
        pagesizeElement.setTextContent(pagesize);
        root.appendChild(pagesizeElement);

        Element maxxElement = deviceDoc.createElement("maxx");
        maxxElement.setTextContent(maxx);
        root.appendChild(maxxElement);

        Element maxyElement = deviceDoc.createElement("maxy");
        maxyElement.setTextContent(maxy);
        root.appendChild(maxyElement);

        // The root is attached only after all its children are added, which gives the document
        // exactly one element.
        deviceDoc.appendChild(root);

        return XMLUtil.writeXML(deviceDoc, true);
    }

    /**
     * Every element is created by deviceListDocument itself, because DOM only allows a node to be
     * appended into the document that created it. The new device element is appended after any
     * children deviceListRoot already has.
     */
    public void writeDeviceXML(Document deviceListDocument, Element deviceListRoot, String printerURL)
    {
        Element device = deviceListDocument.createElement("device");

        Element nameElement = deviceListDocument.createElement("name");
        nameElement.setTextContent(name);
        device.appendChild(nameElement);

        Element displayNameElement = deviceListDocument.createElement("display_name");
        displayNameElement.setTextContent(displayName);
        device.appendChild(displayNameElement);

        Element uriElement = deviceListDocument.createElement("uri");
        // The display name is URL-encoded with UTF-8 through URLEncoder. For example, printerURL
        // "P" and display name "A B" give "P/A+B".
        String deviceURL = printerURL + "/" + EncodingUtils.encode(displayName);
        // Turns XML-special characters in the finished URL, such as '&', into entities. Characters
        // produced by URL encoding, such as '+' and '%', are left as they are.
        deviceURL = StringEscapeUtils.escapeXml11(deviceURL);
        uriElement.setTextContent(deviceURL);
        device.appendChild(uriElement);

        Element mediaElement = deviceListDocument.createElement("media");
        mediaElement.setTextContent(media);
        device.appendChild(mediaElement);

        Element statusElement = deviceListDocument.createElement("status");
        statusElement.setTextContent(status);
        device.appendChild(statusElement);

        Element placementElement = deviceListDocument.createElement("placement");
        placementElement.setTextContent(placement);
        device.appendChild(placementElement);

        Element triggerflagsElement = deviceListDocument.createElement("triggerflags");
        triggerflagsElement.setTextContent(triggerflags);
        device.appendChild(triggerflagsElement);

        Element pagesizeElement = deviceListDocument.createElement("pagesize");
        pagesizeElement.setTextContent(pagesize);
        device.appendChild(pagesizeElement);

        Element maxxElement = deviceListDocument.createElement("maxx");
        maxxElement.setTextContent(maxx);
        device.appendChild(maxxElement);

        Element maxyElement = deviceListDocument.createElement("maxy");
        maxyElement.setTextContent(maxy);
        device.appendChild(maxyElement);

        deviceListRoot.appendChild(device);
    }
}    // close class Device
