/*
 * Keeps a printer's jobs, devices, printer info and port/ink settings in memory by parsing XML
 * files read through CachedTextFile. Each public getter compares the file's last modification time
 * with a stored timestamp and reparses only when the file is newer or
 * DashBoardServiceApp.disableCache is set. The private update methods rebuild the lists that the
 * getters return. The settings parser also serves text passed in directly, filling portDataList
 * and inkUseUnit.
 */
package onyx.dashboard.utils;

import java.util.ArrayList;

import onyx.dashboard.DashBoardServiceApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Printer
{
    public String name, inputFolder, workFolder;

    /**
     * Starts at -1 so the first timestamp comparison counts as newer; the same pattern holds for
     * the other lastModified fields.
     */
    private long lastModifiedJobs = -1;
    private CachedTextFile jobsFile;
    private ArrayList<Job> jobs;


    private long lastModifiedDevices = -1;
    private CachedTextFile devicesFile;
    private ArrayList<Device> devices;

    private long lastModifiedPrinter = -1;
    /**
     * Kept apart from lastModifiedPrinter because the settings file is refreshed on its own
     * schedule.
     */
    private long lastModifiedPrinterSettings = -1;
    private CachedTextFile printerInfoFile, printerSettingsFile;
    private PrinterInfo printerInfo;

    /**
     * Rebuilt by updateSettings; callers read it directly, so it shows the most recent parse.
     */
    public ArrayList<PortData> portDataList ;
    private String inkUseUnit = "" ;

    /**
     * The constructor parses the files that exist but leaves the timestamps at -1, so the first
     * getter call usually parses them again.
     */
    public Printer(String name, String inputFolder, String workFolder)
    {
        this.name = name;
        this.inputFolder = inputFolder;
        this.workFolder = workFolder;

        // The path is relative, so it resolves against the process working directory and not
        // against inputFolder.
        String settingsFileName = "../../db/Printers/" + name + "/.Settings.xml" ;

        printerSettingsFile = new CachedTextFile( settingsFileName, true);

        portDataList = new ArrayList <PortData>() ;
        inkUseUnit = "" ;
        if ( printerSettingsFile.exists() )
        {
            updateSettingsInfo();
        }

        jobs = new ArrayList <Job>();
        jobsFile = new CachedTextFile(inputFolder + "/Info/QueueXML.info");
        devices = new ArrayList <Device>();
        // Points at the same QueueXML.info as jobsFile; one file holds both the job list and the
        // printer list, parsed separately.
        devicesFile = new CachedTextFile(inputFolder + "/Info/QueueXML.info");
        printerInfo = new PrinterInfo();
        printerInfoFile = new CachedTextFile(inputFolder + "/Info/PrinterXML.Info");

        // Only the queue file's existence is checked here, yet printer info is loaded under the
        // same condition; updatePrinterInfo rechecks its own file.
        if ( jobsFile.exists() )
        {
            updateJobs();


            updateDevices();

            updatePrinterInfo();
        }
    }

    public ArrayList <Job> getJobs()
    {
        if ( jobsFile.exists() )
        {
            long fileLastModified = jobsFile.getLastActualModified();
            // A reload happens when the stored time is older, for example 1000 stored against 1500
            // on disk, or always when caching is disabled.
            if ( DashBoardServiceApp.disableCache ||  fileLastModified > lastModifiedJobs)
            {
                lastModifiedJobs = fileLastModified;
                updateJobs();
            }
        }

        return jobs;
    }


    private void updateJobs()
    {
        if ( jobsFile.exists() )
        {
            try
            {
                String jobsXMLFileContent = jobsFile.getFileContents();
                // Empty content returns before clearing, so the previously parsed jobs stay
                // visible.
                if ( jobsXMLFileContent.isEmpty() )
                    return;
                // The list is cleared before parsing, so a parse exception leaves it empty rather
                // than stale.
                jobs.clear();

                Document doc = XMLUtil.loadXML(jobsXMLFileContent);

                // The document's first child is the queue root; its children are scanned for every
                // "jobs" element, each of whose "job" children becomes a Job tagged with this
                // printer's name.
                Node queueInfoNode = doc.getFirstChild();
                Node jobsNode = queueInfoNode.getFirstChild();
                Job job;
                Node node;
                String nodeName;
                NodeList children;
                while ( jobsNode != null )
                {
                    nodeName = jobsNode.getNodeName();
                    if ( nodeName.equals("jobs") )
                    {
                        children = jobsNode.getChildNodes();
                        for (int i = 0; i < children.getLength(); i++)
                        {
                            node = children.item(i);
                            if ( node.getNodeName().equals("job") )
                            {
                                job = Job.fromNode(this.name ,node);
                                jobs.add(job);
                            }
                        }
                    }
                    jobsNode = jobsNode.getNextSibling();
                }
            }
            catch ( XMLUtil.XMLParsingException e )
            {
                ErrorLog.getInstance().logError(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public ArrayList <Device> getDevices()
    {
        if ( devicesFile.exists() )
        {
            long fileLastModified = devicesFile.getLastActualModified();
            if ( DashBoardServiceApp.disableCache ||  fileLastModified > lastModifiedDevices)
            {
                lastModifiedDevices = fileLastModified;
                updateDevices();
            }
        }

        return devices;
    }

    /**
     * Searches the list as last loaded without refreshing it; the encoded name is decoded and
     * matched against displayName ignoring case, and null means no match.
     */
    public Device getDevice ( String deviceEncName )
    {
        deviceEncName = EncodingUtils.decode(deviceEncName) ;
        for ( Device curDev : devices )
        {
            if ( curDev.displayName.equalsIgnoreCase(deviceEncName) )
                return curDev ;
        }
        return null ;
    }

    private void updateDevices()
    {
        if ( devicesFile.exists() )
        {
            try
            {
                String devicesFileContent = devicesFile.getFileContents();

                if ( devicesFileContent.isEmpty() )
                    return ;

                // As with jobs, clearing before parsing means a failed parse leaves no devices.
                devices.clear();

                Document doc = XMLUtil.loadXML(devicesFileContent);

                String deviceName = "";
                String displayName, status, placement, media, triggerFlags, pageSize, printMaxX, printMaxY;

                // Only the first queue_info and its first printers element are used; every printer
                // element under it yields one Device from its attributes.
                NodeList queueInfoNodeList = XMLUtil.getNodes(doc, "queue_info");
                Node node = queueInfoNodeList.item(0);
                node = XMLUtil.getNodes(node, "printers").item(0);

                Device device;
                NamedNodeMap attrs;
                queueInfoNodeList = XMLUtil.getNodes(node, "printer");
                for ( int i = 0 ; i < queueInfoNodeList.getLength() ; i++ )
                {
                    node = queueInfoNodeList.item(i);
                    attrs = node.getAttributes();

                    deviceName = attrs.getNamedItem("name").getNodeValue();
                    displayName = attrs.getNamedItem("display_name").getNodeValue();
                    media = attrs.getNamedItem("media").getNodeValue();
                    status = attrs.getNamedItem("status").getNodeValue();
                    placement = attrs.getNamedItem("placement").getNodeValue();
                    triggerFlags = attrs.getNamedItem("trigger_flags").getNodeValue();
                    pageSize = attrs.getNamedItem("pagesize").getNodeValue();
                    printMaxX = attrs.getNamedItem("printmaxx").getNodeValue();
                    printMaxY = attrs.getNamedItem("printmaxy").getNodeValue();

                    device = new Device( deviceName, displayName, media, status, placement, triggerFlags, pageSize, printMaxX, printMaxY );
                    devices.add(device);
                }
            }
            catch ( XMLUtil.XMLParsingException e )
            {
                ErrorLog.getInstance().logError(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the raw file text after refreshing the parsed PrinterInfo, sharing
     * lastModifiedPrinter with getPrinterInfo so either call marks the file as read.
     */
    public String getPrinterInfoString()
    {
        // printerInfoFile is always assigned in the constructor, so this returns the empty string
        // only if that assignment changes.
        if ( printerInfoFile == null )
            return "";

        if ( printerInfoFile.exists() )
        {
            long fileLastModified = printerInfoFile.getLastActualModified();
            if ( DashBoardServiceApp.disableCache ||  fileLastModified > lastModifiedPrinter)
            {
                lastModifiedPrinter = fileLastModified;
                updatePrinterInfo();
            }
        }

        return printerInfoFile.getFileContents();
    }

    public PrinterInfo getPrinterInfo()
    {
        if ( printerInfoFile.exists() )
        {
            long fileLastModified = printerInfoFile.getLastActualModified();
            if ( DashBoardServiceApp.disableCache ||  fileLastModified > lastModifiedPrinter)
            {
                lastModifiedPrinter = fileLastModified;
                updatePrinterInfo();
            }
        }

        return printerInfo;
    }

    /**
     * Hands the whole file text to PrinterInfo, which updates its own state.
     */
    private void updatePrinterInfo()
    {
        if ( printerInfoFile.exists() )
            printerInfo.updatePrinterInfo( printerInfoFile.getFileContents() );
    }

    /**
     * Each of these calls its getter first, so the returned timestamp reflects any reload that has
     * just happened.
     */
    public long getLastModifiedJobs() { getJobs(); return lastModifiedJobs; }
    public long getLastModifiedDevices() { getDevices(); return lastModifiedDevices; }
    public long getLastModifiedPrinter() {
        getPrinterInfo();

        return lastModifiedPrinter;
    }

    /**
     * Refreshes portDataList and inkUseUnit when the settings file changed, then returns its raw
     * contents.
     */
    public String getUpdatedSettings()
    {
        if ( printerSettingsFile == null )
            return "";

        if ( printerSettingsFile.exists() )
        {
            long fileLastModified = printerSettingsFile.getLastActualModified();
            if ( DashBoardServiceApp.disableCache ||  fileLastModified > lastModifiedPrinterSettings)
            {
                lastModifiedPrinterSettings = fileLastModified;
                updateSettingsInfo();
            }
        }

        return printerSettingsFile.getFileContents();
    }

    private void updateSettingsInfo() {
        String settingsContent = printerSettingsFile.getFileContents();

        updateSettings(settingsContent);
    }

    /**
     * Public so settings text from another source can be applied without the file; empty text
     * leaves the current port data and unit unchanged.
     */
    public void updateSettings(String settingsContent) {
        if ( ! settingsContent.isEmpty() )
        {
            // Cleared before parsing, so text that fails to parse leaves the list empty.
            portDataList.clear();

            Document doc = null;
            try
            {
                doc = XMLUtil.loadXML( settingsContent );
            } catch ( XMLUtil.XMLParsingException e ) { e.printStackTrace(); }
            if ( doc != null )
            {
                // Each second-level "node" element is one named setting, identified by its name
                // attribute.
                NodeList printerNodeList = XMLUtil.getNodes(doc, "node/node");
                Node node ;
                // A single entry collects the PortName and PortData settings; it is added only
                // after the loop.
                PortData portData = new PortData() ;
                NamedNodeMap attrs;
                String attrName;
                for ( int i = 0 ; i < printerNodeList.getLength() ; i++ )
                {
                    node = printerNodeList.item(i);
                    attrs = node.getAttributes() ;
                    attrName = attrs.getNamedItem("name").getNodeValue() ;
                    // PortName fills the type of the collected entry, not a device name.
                    if ( attrName.equals("PortName") )
                    {
                        portData.type = attrs.getNamedItem("value").getNodeValue();
                    }
                    if ( attrName.equals("PortData") )
                    {
                        portData.portData = attrs.getNamedItem("value").getNodeValue();
                    }
                    // Each "node" child of PortList becomes its own PortData, taking its name,
                    // type and value attributes as device name, type and port data.
                    if ( attrName.equals("PortList") )
                    {
                        String deviceName, type, assignments;

                        Node portNode = node.getFirstChild() ;
                        while ( portNode != null )
                        {
                            if ( portNode.getNodeName().equals( "node" ) )
                            {

                                deviceName = XMLUtil.getAttributeValue(portNode, "@name");
                                type = XMLUtil.getAttributeValue(portNode, "@type");
                                assignments = XMLUtil.getAttributeValue(portNode, "@value");

                                PortData pData = new PortData() ;
                                pData.deviceName = deviceName ;
                                pData.type = type ;
                                pData.portData = assignments ;

                                portDataList.add(pData) ;
                            }
                            portNode = portNode.getNextSibling() ;
                        }
                    }
                    // Only the first child named Units is used; if none is found, inkUseUnit keeps
                    // its value from an earlier parse.
                    if ( attrName.equals("DotInfo") )
                    {
                        Node inkInfoNode = node.getFirstChild() ;
                        while ( inkInfoNode != null )
                        {
                            if (inkInfoNode.getNodeName().equals("node") && XMLUtil.getAttributeValue(inkInfoNode, "@name").compareTo( "Units" ) == 0 )
                            {
                                inkUseUnit = XMLUtil.getAttributeValue(inkInfoNode, "@value");
                                break ;
                            }
                            inkInfoNode = inkInfoNode.getNextSibling() ;
                        }
                    }
                }

                // Added only when PortData had a value, and always after the PortList entries; for
                // example, two list entries plus PortData "X" give three entries with the
                // collected one last.
                if ( portData.portData.length() > 0 )
                    portDataList.add( portData ) ;
            }
        }
    }

    /**
     * An inner class, so each instance belongs to a Printer; fields start as empty strings, so
     * unset values read as "" rather than null.
     */
    public class PortData
    {
        public String type = "", portData = "", deviceName = "" ;

    }

    /**
     * Holds the last Units value read from DotInfo, or "" if none has been read.
     */
    public String getInkUseUnit() {
        return inkUseUnit;
    }
}
