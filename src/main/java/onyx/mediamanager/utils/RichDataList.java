package onyx.mediamanager.utils;

import java.io.File;
import java.util.ArrayList;

import onyx.framework.utils.XMLUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class to encapsulate a rich control's data list.
 *
 */
public class RichDataList
{
    // >---------------------------------------------------------------<
    // |   Inner Classes                                               |
    // <---------------------------------------------------------------<
    
    /**
     * A single item of the data list.
     */
    public class RichDataItem
    {
        /**
         * Position in the list comes from the "index" attribute and defaults to the current list
         * size when the attribute is absent; ParseXml inserts each item at this value.
         */
        public int index;
        public String name;
        public String displayName;
        public String id;
        public String custom1;
        public String custom2;
        /**
         * Null when the item had no "filter" children; otherwise one entry per child, which may
         * itself be null when that child lacks an "f" attribute.
         */
        public ArrayList<String> filter;
    }
    
    // >---------------------------------------------------------------<
    // |   Public Methods                                              |
    // <---------------------------------------------------------------<
    
    /**
     * Gets the default index.
     * @return the default index, -1 if none was given
     */
    public int getDefaultIndex()
    {
        // Stays -1 unless the data_list element carries a "default" attribute; a non-numeric value
        // makes parsing throw NumberFormatException instead.
        return defaultIndex;
    }
    
    /**
     * Gets the data items array in this RichDataList.
     * @return ArrayList<RichDataList.RichDataItem> which was populated when the
     * contents of the RichDataList were parsed.
     */
    public ArrayList<RichDataItem> getDataItems()
    {
        // Returns the live list rather than a copy, and null when no "li" items were ever parsed.
        return dataList;
    }

    /**
     * @param index
     * @return null if failed
     */
    public String getId(int index)
    {
        // An empty id is reported as null, just like an absent one, so callers see a single "no
        // value" result.
        String d = null;
        if (dataList != null)
        {
            try
            {
                d = dataList.get(index).id;
                
                if (d == null || d.isEmpty())
                    d = null;
            }
            catch (IndexOutOfBoundsException e)
            {
                d = null;
            }
        }   
        
        return d;
    }
    
    /**
     * Acquire the DataItem's name parameter by index.
     * @param index is the DataItem from which to acquire its data
     * @return null if failed
     */
    public String getName(int index)
    {
        String d = null;
        if (dataList != null)
        {
            try
            {
                // Unlike the other getters this does not guard against null, but ParseXml never
                // leaves name null because it substitutes an "INVALID" marker string.
                d = dataList.get(index).name;
                
                if (d.isEmpty())
                    d = null;
            }
            catch (IndexOutOfBoundsException e)
            {
                d = null;
            }
        }   
        
        return d;
        
    }
    
    /**
     * Acquire the DataItem's custom1 parameter by index.
     * @param index is the DataItem from which to acquire its data.
     * @return null if failed
     */
    public String getCustom1(int index)
    {
        String d = null;
        if (dataList != null)
        {
            try
            {
                d = dataList.get(index).custom1;
                
                if (d == null || d.isEmpty())
                    d = null;
            }
            catch (IndexOutOfBoundsException e)
            {
                d = null;
            }
        }   
        
        return d;
    }
    
    /**
     * Acquire the DataItem's custom2 parameter by index.
     * @param index is the DataItem from which to acquire its data.
     * @return null if failed
     */
    public String getCustom2(int index)
    {
        String d = null;
        if (dataList != null)
        {
            try
            {
                d = dataList.get(index).custom2;
                
                if (d == null || d.isEmpty())
                    d = null;
            }
            catch (IndexOutOfBoundsException e)
            {
                d = null;
            }
        }   
        
        return d;
    }
    
    /**
     * Acquire the DataItem's filter list by index.
     * @param index is the DataItem from which to acquire its data.
     * @return null if failed
     */
    public ArrayList<String> getFilterList(int index)
    {
        if (dataList != null)
        {
            try
            {
                // May return null both for a bad index and for an item that has no filters;
                // callers cannot tell the two apart.
                return dataList.get(index).filter;
            }
            catch (IndexOutOfBoundsException e)
            {
            }
        }   
        
        return null;
    }

    /**
     * Takes an XML string, parses its contents and places the contensts into the RichDataList
     * object.<br>
     * <br>
     * Prior to doing any work, existingList is checked against the listXml's java string.hashCode()
     * to determine if listXml has already been loaded. When the hashCodes match and existingList is
     * NOT null, no operation is performed and existingList is returned. When the hashCodes do not
     * match, the existing contents of the RichDataList object are cleared if any exist, and populated
     * with data from listXML. When hashCode does not match and existingList is null, a new 
     * RichDataList object is created and populated with data from listXml. 
     * 
     * @param listXml - xml content to be loaded, assumed to contain a root element of "data_list".
     * @param existingList - current list to modify or create, this argument can be null.
     * @return a valid RichDataList object, reutrn null if listXml is null or empty.
     */
    public static RichDataList updateList(String listXml, RichDataList existingList)
    {
        RichDataList newList = null;
        
        // sanity check
        if (listXml != null && !listXml.isEmpty())
        {
            // check for redundancy...
            int hashCode = listXml.hashCode();
            
            // check for different items
            if (existingList == null || hashCode != existingList.hash)
            {
                // Reached only when there is no list yet or the string's hashCode differs from the
                // hash stored at the last successful load; equal hashes skip reparsing entirely.
                try
                {
                    Document xmlDoc = XMLUtil.loadXML(listXml);
                    
                    // Both branches clear, parse and then store the hash, so the hash only changes
                    // after ParseXml reports success.
                    if (existingList == null)
                    {
                        // new list
                        
                        // populate it
                        newList = new RichDataList();
                        
                        // clear if newList happened to already have contents
                        if (newList.dataList != null)
                            newList.dataList.clear();                       
                        
                        // populate new list
                        if (newList.ParseXml(xmlDoc) == false)
                            return newList;
                        
                        // update the hash - secondary redundancy
                        newList.hash = hashCode;
                    }
                    else
                    {
                        // update current list
                        newList = existingList;
                        
                        // clear item content
                        if (newList.dataList != null)
                            newList.dataList.clear();
                        
                        // populate list
                        if (newList.ParseXml(xmlDoc) == false)
                            return newList;
                        
                        // update the hash - secondary redundancy
                        newList.hash = hashCode;
                        
                    } // end else..
                    
                } // end try
                catch (XMLUtil.XMLParsingException x)
                {
                    x.printStackTrace();
                    // On a parse error the caller gets back whatever it passed in, which may be
                    // null, and keeps its previous contents.
                    newList = existingList;
                }
                
            } // end main "if"...
            else // ..redundant string
                newList = existingList;
            
        } // end "if"...
        
        return newList;
    }
    
    public static RichDataList createFromFile(File dataListFile)
    {
        if (dataListFile == null || dataListFile.exists() == false)
            return null;
        
        try
        {
            // Unlike updateList, nothing is hashed or compared before loading; the file is parsed
            // on every call.
            Document xmlDoc = XMLUtil.loadXML(dataListFile);
            RichDataList list = createFromDocument(xmlDoc);
            
            // A document with no "li" items is reported as null rather than as an empty list.
            if (list == null || list.dataList == null || list.dataList.isEmpty())
                return null;
            
            // update the hash - secondary redundancy
            list.hash = xmlDoc.hashCode();
            return list;
        }
        catch (XMLUtil.XMLParsingException x)
        {
            x.printStackTrace();
        }
        
        return null;
    }
    
    public static RichDataList createFromXML(String dataListXml)
    {
        // A null or empty string yields null without attempting a parse.
        if (dataListXml != null && !dataListXml.isEmpty())
        {
            try
            {
                Document xmlDoc = XMLUtil.loadXML(dataListXml);
                RichDataList list = createFromDocument(xmlDoc);
                
                if (list == null || list.dataList == null || list.dataList.isEmpty())
                    return null;
                
                // update the hash - secondary redundancy
                list.hash = dataListXml.hashCode();
                
                return list;
            }
            catch (XMLUtil.XMLParsingException x)
            {
                x.printStackTrace();
            }
        }   
        
        return null;
    }

    
    // >---------------------------------------------------------------<
    // |   Private Methods                                             |
    // <---------------------------------------------------------------<
    
    private static RichDataList createFromDocument(Document dataListXmlDoc)
    {
        // The result is always non-null; callers check dataList to detect an empty parse.
        RichDataList newList = new RichDataList();
        
        // populate it
        newList.ParseXml(dataListXmlDoc);
        
        return newList;
    }
    
    private boolean ParseXml(Document dataListXml)
    {
        // sanity check
        if (dataListXml == null)
            return false;
        
        // default value pre-assignment
        String xPath = "data_list";
        
        // Only a single top-level "data_list" match is processed; zero or several matches leave
        // the list untouched and still return true.
        NodeList dataListSet = XMLUtil.getNodes(dataListXml, xPath);
        
        if (dataListSet.getLength() == 1)
        {
            Node dataListNode = dataListSet.item(0);
            
            // default index
            String index = XMLUtil.getAttributeValue(dataListNode, "@default");
            
            // Integer.parseInt throws on non-numeric text, and that exception is not caught here.
            if (index != null)
                defaultIndex = Integer.parseInt(index);  
            
            // gather each list item...
            xPath = "li";
            NodeList dataItems = XMLUtil.getNodes(dataListNode, xPath);
            
            // private intermediate vars
            RichDataItem dlItem = null;
            Node dlItemNode = null;
            NodeList dlChildren = null;
            
            // lazy instantiation of the list data
            if (dataItems.getLength() > 0)
                dataList = new ArrayList<RichDataItem>();
            
            // iterate through all the data items...
            for (int i = 0; i < dataItems.getLength(); i++)
            {
                // new item for this node
                dlItem = new RichDataItem();
                dlItemNode = dataItems.item(i);
                
                // important stuff, can force parse to fail
                index = XMLUtil.getAttributeValue(dlItemNode, "@index");
                // If no index is given the item is appended at the end. ArrayList.add(index, e) requires
                // 0 <= index <= size, so for example an item with index 2 arriving when the list
                // has 1 element throws IndexOutOfBoundsException. Items must therefore appear in
                // index order starting at 0, or omit the index.
                if (index != null)
                    dlItem.index = Integer.parseInt(index);                   
                else
                    dlItem.index = dataList.size();
                
                // parameterize the rest...
                dlItem.name = XMLUtil.getAttributeValue(dlItemNode, "@name");
                if (dlItem.name == null)
                {
                    // can't do anything with name attribute
                    dlItem.name = String.format("INVALID: item[%d], 'name'=null", i);
                }
                
                dlItem.displayName = XMLUtil.getAttributeValue(dlItemNode, "@display_name");
                if (dlItem.displayName == null)
                {
                    // if no display name provided, set display name to raw string value
                    dlItem.displayName = dlItem.name;
                }
                
                //  don't require these...
                dlItem.id = XMLUtil.getAttributeValue(dlItemNode, "@id");
                dlItem.custom1 = XMLUtil.getAttributeValue(dlItemNode, "@custom1");
                dlItem.custom2 = XMLUtil.getAttributeValue(dlItemNode, "@custom2");
                
                
                // get all values for a specific filter set
                dlChildren = XMLUtil.getNodes(dlItemNode, "filter");
                
                // check for any
                if (dlChildren != null && dlChildren.getLength() > 0)
                {
                    // lazy instantiation of the filter list
                    dlItem.filter = new ArrayList<String>();
                    
                    for (int j = 0; j < dlChildren.getLength(); j++)
                    {
                        Node childNode = dlChildren.item(j);
                        String filterValue = XMLUtil.getAttributeValue(childNode, "@f");
                        dlItem.filter.add(filterValue);
                    }
                } // end "if" for filter child nodes...
                
                // modify the data list
                dataList.add(dlItem.index, dlItem);
            }
                
        } // end "if" for data_list
        
        return true;
    }
    
    public int getItemCount()
    {
        // Returns 0 when nothing was parsed, because dataList is null in that case.
        int i = 0;
        if (dataList != null)
            i = dataList.size();
        
        return i;
    }

    // >---------------------------------------------------------------<
    // |   Fields                                                      |
    // <---------------------------------------------------------------<
    private int defaultIndex = -1;
    private ArrayList<RichDataItem> dataList = null;
    /**
     * A value of 0 means nothing has been loaded yet. A string whose hashCode is also 0 would be
     * treated as already loaded only when existingList is non-null.
     */
    private int hash = 0;
}
