/*
 * Migrates settings from an old XML file into an AppPreferences node. Each name/value pair is
 * stored as a system key, the node is committed, and the obsolete file is deleted. The method
 * returns null when the path is null, the file is missing, the XML fails to parse, or the node
 * ends up with no keys.
 */
package onyx.framework.utils;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FileStoreConverter
{
	public static AppPreferences convert(String node, String filePath)
	{
		AppPreferences nPrefs = null;

		if (filePath == null)
			return null;

		File testFile = new File(filePath);
		if (!testFile.exists())
			return null;

		nPrefs = AppPreferences.getAppPreferences(node);

		try
		{
			Document doc = XMLUtil.loadXML(testFile);
			if (doc != null)
			{
				Node root = doc.getFirstChild();
				if (root != null)
				{
					NodeList nodeList = root.getChildNodes();
					int numNodes = nodeList.getLength();

					if (numNodes > 0)
					{
						Node curNode;
						NamedNodeMap attribs;
						Node name; // Use getNodeValue to read (not getValue!)
						Node value; // Use getNodeValue to read (not getValue!)
						for (int i = 0; i < numNodes; i++)
						{
							curNode = nodeList.item(i);
							attribs = curNode.getAttributes();
							// Only direct children of the first document node that carry both a
							// name and a value attribute are copied; text nodes and incomplete
							// entries are skipped.
							if (attribs != null && attribs.getLength() > 0)
							{
								name = attribs.getNamedItem("name");
								value = attribs.getNamedItem("value");
								if (name != null && value != null)
								{
									nPrefs.setSystemKey(name.getNodeValue(),
											value.getNodeValue());
								}
							}
						}
					}
				}

				// If the node reports no keys, null is returned and the file is left in place.
				// Otherwise the node is committed and the file removed, or scheduled for removal
				// at JVM exit if delete fails.
				if (nPrefs.getUserKeys().length == 0
						&& nPrefs.getSystemKeys().length == 0)
					nPrefs = null;
				else
				{
					nPrefs.commit();

					// We want to delete the old file now, it's obsolete
					if (!testFile.delete())
						testFile.deleteOnExit();
				}
			}
		} catch (XMLUtil.XMLParsingException e)
		{
			ErrorLog.getInstance().logError(e.getMessage());
			nPrefs = null;
		}

		return nPrefs;
	}
}
