/*
 * Holds three ICC mapping options and writes them as a Swatch/Data XML document tagged with a
 * fixed CMMName. The same options can be read back from such a document. Writing adds 3 to the
 * table size and reading subtracts it, so a round trip keeps the value. saveToProfile hands the
 * generated XML to a Profile as its swatch options.
 */
package onyx.mediamanager.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ICCRevisedOptions {
	public int tableSize = 1;

	public int gamutMapping = 0;

	public boolean improvedInterpolation = false;

	public String createXMLString() {
		// createFromDocument looks each element up by name, so the HashMap's iteration order
		// doesn't affect reading back.
		HashMap configs = new HashMap();
		configs.put("CMMName", "ONYXIcc2Step");

		// stored table size is offset by 3
		configs.put("TableSize", tableSize + 3);
		configs.put("GamutMapping", gamutMapping);
		configs.put("ImprovedInterpolation", improvedInterpolation ? 1 : 0);

		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<Swatch>\n");
		sb.append(" <Data>\n");

		Set keys = configs.keySet();
		for (Iterator i = keys.iterator(); i.hasNext();) {
			String key = (String) i.next();
			Object value = configs.get(key);
			// Each option becomes an empty element carrying its value in an attribute, e.g.
			// <TableSize value="4"/> for tableSize 1.
			sb.append("  <" + key + " value=\"" + value + "\"/>\n");
		}

		sb.append(" </Data>\n");
		sb.append("</Swatch>");

		return sb.toString();
	}

	public static ICCRevisedOptions createFromXML(String xml) {
		ICCRevisedOptions options = null;
		try {
			// Returns null if the XML cannot be parsed.
			options = createFromDocument(XMLUtil.loadXML(xml));
		} catch (XMLParsingException e) {
			e.printStackTrace();
		}
		return options;
	}

	private static ICCRevisedOptions createFromDocument(Document document) {
		ICCRevisedOptions options = new ICCRevisedOptions();

		NodeList dataNodes = XMLUtil.getNodes(document, "Swatch/Data");
		// Without exactly one Swatch/Data node the defaults are returned, not null, unlike the
		// CMMName checks below.
		if (dataNodes.getLength() != 1)
			return options;

		Node dataNode = dataNodes.item(0);

		String mappingName = XMLUtil.getAttributeValue(dataNode, "CMMName/@value");
		if (mappingName == null)
			return null;
		// The name match ignores case.
		if (mappingName.compareToIgnoreCase("ONYXIcc2Step") != 0)
			return null;

		String tableSize = XMLUtil.getAttributeValue(dataNode, "TableSize/@value");
		if (tableSize != null)
			options.tableSize = Integer.valueOf(tableSize).intValue() - 3;

		String gamutMapping = XMLUtil.getAttributeValue(dataNode, "GamutMapping/@value");
		if (gamutMapping != null)
			options.gamutMapping = Integer.valueOf(gamutMapping).intValue();

		String improvedInterpolation = XMLUtil.getAttributeValue(dataNode, "ImprovedInterpolation/@value");
		if (improvedInterpolation != null)
			options.improvedInterpolation = Integer.valueOf(improvedInterpolation).intValue() != 0;

		return options;
	}

	public void saveToProfile(Profile p) {
		try {
			p.setSwatchOptions(createXMLString());
		} catch (ColorProcessException e) {
			e.printStackTrace();
		}
	}
}
