/*
 * Parses a printer description XML string into public lists of media, media groups, page sizes and
 * quicksets, which callers read directly after updatePrinterInfo. Each call replaces the previous
 * contents, except that empty input leaves them unchanged. Each media name is split into a base
 * name and a group taken from its bracketed suffix. Each page size keeps both its name and its
 * serialized XML.
 */
package onyx.dashboard.utils;

import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PrinterInfo
{
    /**
     * pageSizeList and pageSizeDetails are parallel: index i of each describes the same page node.
     * mediaGroupList holds each group once, in the order first seen.
     */
    public ArrayList <String> mediaGroupList = new ArrayList <String>(), pageSizeList = new ArrayList <String>(), pageSizeDetails = new ArrayList <String>(), quicksetList = new ArrayList <String>();
    public ArrayList <Media> mediaList = new ArrayList <Media>();

    public void updatePrinterInfo( String printerXMLFileContent )
    {
        // Empty content returns before the clearing below, so the previous data stays.
        if ( printerXMLFileContent.isEmpty() )
            return ;

        // The lists are cleared before parsing, so XML that fails to parse leaves them all empty
        // rather than holding old data.
        mediaGroupList.clear() ;
        mediaList.clear() ;
        pageSizeList.clear() ;
        pageSizeDetails.clear() ;
        quicksetList.clear() ;

        Document doc = null;
        NodeList printerNodeList = null ;
        Node node ;
        try
        {
            // On a parse error the stack trace is printed and doc stays null, which the check
            // below turns into an early return.
            doc = XMLUtil.loadXML( printerXMLFileContent );
        } catch ( XMLUtil.XMLParsingException e ) { e.printStackTrace(); }

        if ( doc == null )
            return ;

        printerNodeList = XMLUtil.getNodes(doc, "printer_info/medias/media");

        Media media = null ;
        NamedNodeMap attrs ;
        String mediaCompleteName ;
        int groupSepIndex ;
        for ( int i = 0 ; i < printerNodeList.getLength() ; i++ )
        {
            node = printerNodeList.item(i);
            attrs = node.getAttributes() ;
            media = new Media() ;
            mediaCompleteName = attrs.getNamedItem("name").getNodeValue() ;
            media.display_name = mediaCompleteName ;

            // Text from the first "[" onward, with every bracket removed, names the group.
            // "Glossy[Photo]" gives name "Glossy" and group "Photo", and a name without a bracket
            // goes into "<Standard>".
            groupSepIndex = mediaCompleteName.indexOf("[") ;
            if ( groupSepIndex > -1 )
            {
                media.name = mediaCompleteName.substring( 0, groupSepIndex ) ;
                media.group = mediaCompleteName.substring( groupSepIndex ).replace("[","").replace("]","") ;
            }
            else
            {
                media.name = mediaCompleteName ;
                media.group = "<Standard>" ;
            }

            if ( !mediaGroupList.contains( media.group ) )
                mediaGroupList.add( media.group ) ;

            // Only direct children named "mode" are collected, in document order. Other child
            // nodes, such as whitespace text, are passed over.
            Node mediaNode = node.getFirstChild() ;
            while ( mediaNode != null )
            {
                if ( mediaNode.getNodeName().equals("mode") )
                {
                    String name = XMLUtil.getAttributeValue(mediaNode, "@name");
                    media.modeList.add( new String(name) ) ;
                }
                mediaNode = mediaNode.getNextSibling();
            }

            mediaList.add(media) ;
        }

        printerNodeList = XMLUtil.getNodes(doc, "printer_info/page_sizes/page");
        if ( printerNodeList != null && printerNodeList.getLength() > 0 )
        {
            for ( int i = 0 ; i < printerNodeList.getLength() ; i++ )
            {
                node = printerNodeList.item(i);
                pageSizeList.add( XMLUtil.getAttributeValue( node, "@name", null ) ) ;

                // Each page node is written out as indented XML without a declaration. If that
                // fails, the error is logged and whatever the writer holds, possibly nothing, is
                // still added, so both page lists get one entry per node.
                StringWriter sw = new StringWriter();
                try {
                    Transformer transformer = TransformerFactory.newInstance().newTransformer();
                    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                    transformer.transform(new DOMSource(node), new StreamResult(sw));
                } catch (TransformerException te) {
                    ErrorLog.getInstance().logError(te.getMessage());
                }
                pageSizeDetails.add( sw.toString() ) ;
            }
        }

        printerNodeList = XMLUtil.getNodes(doc, "printer_info/quicksets/quickset");
        if ( printerNodeList != null && printerNodeList.getLength() > 0 )
        {
            for ( int i = 0 ; i < printerNodeList.getLength() ; i++ )
            {
                node = printerNodeList.item(i);
                // Only the name attribute of each quickset is kept.
                quicksetList.add( XMLUtil.getAttributeValue( node, "@name", null ) ) ;
            }
        }

    }

    /**
     * Media is a non-static inner class, so each instance needs an enclosing PrinterInfo, as when
     * updatePrinterInfo creates one. display_name keeps the full attribute text, including the
     * bracketed group.
     */
    public class Media
    {
        public String name, display_name, group;
        public ArrayList <String> modeList = new ArrayList <String>() ;

    }

}
