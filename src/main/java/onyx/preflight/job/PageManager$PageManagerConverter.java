/*
 * Converts a PageManager to and from XStream child nodes, writing each setting under its own node
 * and reading nodes back into a new PageManager. The savedJob flag fixed at construction decides
 * whether the job contents are written and accepted on read: the job list of tiles, cutter
 * constraints, tile area, overlap and soft-proofing flags and performance. Reading matches node
 * names case-insensitively in any order and ignores nodes it does not recognise. It logs
 * conversion errors instead of throwing them, so a partly damaged job still yields a manager with
 * a print name.
 */
package onyx.preflight.job;

import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.awt.Rectangle;

import onyx.core.cutter.CutProvider;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutterType;
import onyx.core.page.PreviewMode;
import onyx.core.printer.PrinterSettings;
import onyx.core.process.RipPerformance;
import onyx.core.source.ISourceTile;
import onyx.core.source.Watermark;
import onyx.framework.ui.Zoom;
import onyx.framework.utils.ErrorLog;
import onyx.preflight.nest.LayoutSettings;
import onyx.preflight.source.Tile;
import onyx.preflight.xstreamconverters.CutterConstraintsConverter;
import onyx.preflight.xstreamconverters.PrintNameConverter;
import onyx.preflight.xstreamconverters.PrinterSettingsConverter;

public class PageManager$PageManagerConverter implements Converter {
    private static final String TAG_NAME = "Name";
    private static final String TAG_CUTTERTYPE_MODEL_ID = "CutterTypeModelID";
    private static final String TAG_CUTTER_DESCRIPTION = "CutterDescription";
    private static final String TAG_TILEAREA = "TileArea";
    private static final String TAG_ALLOW_OVERLAP = "AllowOverlap";
    private static final String TAG_SOFTPROOF_ENABLED = "SoftproofEnabled";
    /**
     * When false, only the page settings are handled; the saved-job nodes are neither written nor
     * read.
     */
    private boolean savedJob;

    PageManager$PageManagerConverter(boolean savedJob) {
        this.savedJob = savedJob;
    }

    /**
     * An XStreamException stops writing where it happened and is passed on to the caller, so a
     * partly written output is not taken as complete.
     */
    public void marshal(Object o, HierarchicalStreamWriter writer, MarshallingContext context) {
        try {
            PageManager pmanager = (PageManager) o;

            // Write name
            writer.startNode(TAG_NAME);
            writer.setValue(pmanager.name);
            writer.endNode();

            // Write print name object
            writer.startNode(PrintName.class.getSimpleName());
            context.convertAnother(pmanager.printName);
            writer.endNode();

            // Write zoom object
            writer.startNode(Zoom.class.getSimpleName());
            context.convertAnother(pmanager.zoom);
            writer.endNode();

            // Write cutter type ID
            writer.startNode(TAG_CUTTERTYPE_MODEL_ID);
            // A null ID is written as an empty string, so reading gives back "" rather than null.
            // This node comes before CutterConstraints in the output, which matters because
            // unmarshal needs the ID already set when it reaches the constraints.
            writer.setValue(pmanager.cutterTypeModelID == null ? "" : pmanager.cutterTypeModelID);
            writer.endNode();

            // Write cutter description
            writer.startNode(TAG_CUTTER_DESCRIPTION);
            writer.setValue(pmanager.cutterDescription == null ? "" : pmanager.cutterDescription);
            writer.endNode();

            // Write PreviewMode object
            writer.startNode(PreviewMode.class.getSimpleName());
            context.convertAnother(pmanager.previewMode);
            writer.endNode();

            // Write LayoutSettings object
            writer.startNode(LayoutSettings.class.getSimpleName());
            context.convertAnother(pmanager.layoutSettings);
            writer.endNode();

            // Write Watermark object
            writer.startNode(Watermark.class.getSimpleName());
            context.convertAnother(pmanager.watermark);
            writer.endNode();

            // Write PrinterSettings object
            writer.startNode(PrinterSettings.class.getSimpleName());
            // The same explicit PrinterSettingsConverter is used on read, so both directions share
            // one format.
            context.convertAnother(pmanager.printerSettings, new PrinterSettingsConverter());
            writer.endNode();

            // Saved job only
            if (savedJob) {
                // Write JobList object containing the tiles
                writer.startNode(JobList.class.getSimpleName());
                // Everything from here on is written only for saved jobs, matching the savedJob
                // checks in unmarshal.
                context.convertAnother(pmanager.jobList);
                writer.endNode();

                // Write CutterConstraints object
                if (pmanager.cutterConstraints != null) {
                    // Omitted entirely when null, so on read the field keeps whatever the new
                    // PageManager starts with.
                    writer.startNode(CutterConstraints.class.getSimpleName());
                    context.convertAnother(pmanager.cutterConstraints);
                    writer.endNode();
                }

                // Write tileArea
                writer.startNode(TAG_TILEAREA);
                context.convertAnother(pmanager.tileArea);
                writer.endNode();

                // Write allowTileOverlapping
                writer.startNode(TAG_ALLOW_OVERLAP);
                // String.valueOf gives "true" or "false", which Boolean.parseBoolean reads back;
                // any other text would read as false.
                writer.setValue(String.valueOf(pmanager.allowTileOverlapping));
                writer.endNode();

                // Write softproof enabled
                writer.startNode(TAG_SOFTPROOF_ENABLED);
                writer.setValue(String.valueOf(pmanager.softProofingEnabled));
                writer.endNode();

                // Write performance setting
                writer.startNode(RipPerformance.class.getSimpleName());
                context.convertAnother(pmanager.ripPerformance);
                writer.endNode();
            }
        }
        catch (XStreamException e) {
            throw e;
        }
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {

        // Created before reading so nested conversions can receive it as their parent and tiles
        // can be pointed back at it.
        PageManager pmanager = new PageManager();

        try {
            while (reader.hasMoreChildren()) {
                reader.moveDown();

                // Catching ConversionException inside the loop still lets moveUp run and the next
                // child be read, so one bad node is logged and skipped instead of ending the whole
                // read.
                try {
                    // Get element
                    String nodeName = reader.getNodeName();

                    // Name
                    if (nodeName.compareToIgnoreCase(TAG_NAME) == 0) {
                        pmanager.name = reader.getValue();
                    }
                    // Zoom
                    else if (nodeName.compareToIgnoreCase(Zoom.class.getSimpleName()) == 0) {
                        pmanager.zoom = (Zoom) context.convertAnother(pmanager, Zoom.class);
                    }
                    // Print Name
                    else if (nodeName.compareToIgnoreCase(PrintName.class.getSimpleName()) == 0) {
                        // The converter is given the new manager so the restored PrintName belongs
                        // to it, the same way the fallback below builds one.
                        pmanager.printName = (PrintName) context.convertAnother(pmanager, PrintName.class,
                                new PrintNameConverter(pmanager));
                    }
                    // Cutter Type ID
                    else if (nodeName.compareToIgnoreCase(TAG_CUTTERTYPE_MODEL_ID) == 0) {
                        pmanager.cutterTypeModelID = reader.getValue();
                    }
                    // Cutter description
                    else if (nodeName.compareToIgnoreCase(TAG_CUTTER_DESCRIPTION) == 0) {
                        pmanager.cutterDescription = reader.getValue();
                    }
                    // Preview Mode
                    else if (nodeName.compareToIgnoreCase(PreviewMode.class.getSimpleName()) == 0) {
                        pmanager.previewMode = (PreviewMode) context.convertAnother(pmanager, PreviewMode.class);
                    }
                    // Layout Settings
                    else if (nodeName.compareToIgnoreCase(LayoutSettings.class.getSimpleName()) == 0) {
                        pmanager.layoutSettings = (LayoutSettings) context.convertAnother(pmanager, LayoutSettings.class);
                    }
                    // Watermark
                    else if (nodeName.compareToIgnoreCase(Watermark.class.getSimpleName()) == 0) {
                        pmanager.watermark = (Watermark) context.convertAnother(pmanager, Watermark.class);
                    }
                    // Printer Settings
                    else if (nodeName.compareToIgnoreCase(PrinterSettings.class.getSimpleName()) == 0) {
                        pmanager.printerSettings = (PrinterSettings) context.convertAnother(pmanager, PrinterSettings.class, new PrinterSettingsConverter());
                    }
                    // JobList (saved jobs only)
                    else if (savedJob && nodeName.compareToIgnoreCase(JobList.class.getSimpleName()) == 0) {
                        // For a non-saved job this branch is skipped and the node falls through
                        // unmatched, so it is ignored.
                        pmanager.jobList = (JobList) context.convertAnother(pmanager, JobList.class);

                        // Update the page manager associated with tiles within
                        // the open jobList
                        if (pmanager.jobList != null) {
                            // Points the restored list, and each source tile that is a Tile, at
                            // the new manager; other ISourceTile types are left unchanged.
                            pmanager.jobList.pageManager = pmanager;
                            for (ISourceTile t : pmanager.jobList.getAllSourceTiles()) {
                                if (t instanceof Tile) {
                                    ((Tile) t).setPageManager(pmanager);
                                }
                            }
                        }
                    }
                    // CutterConstraints (saved jobs only)
                    else if (savedJob && nodeName.compareToIgnoreCase(CutterConstraints.class.getSimpleName()) == 0) {
                        // The constraints are restored only when a cutter type ID was read earlier
                        // and the provider returns a type with at least one cutter instance;
                        // otherwise the node is skipped and the field is left as it was.
                        if (pmanager.cutterTypeModelID != null) {
                            // Fetch ICutterType and check that it can be used
                            ICutterType cutType = CutProvider.getInstance().getCutterType(pmanager.cutterTypeModelID);
                            if (cutType != null && !cutType.getCutterInstances().isEmpty()) {
                                // This fresh constraints object is used only to learn its concrete
                                // class, which becomes the target type for
                                // CutterConstraintsConverter.
                                CutterConstraints cc = cutType.createCutterConstraints(pmanager.toString());
                                @SuppressWarnings("unchecked")
                                Class<CutterConstraints> type = (Class<CutterConstraints>)cc.getClass();
                                pmanager.cutterConstraints = (CutterConstraints) context.convertAnother(pmanager, type, new CutterConstraintsConverter(type));
                                // Registers the manager so it is told about later changes to the
                                // restored constraints.
                                pmanager.cutterConstraints.addCutterConstraintsChangeListener(pmanager);
                            }
                        }
                    }
                    // Tile Area (saved jobs only)
                    else if (savedJob && nodeName.compareToIgnoreCase(TAG_TILEAREA) == 0) {
                        pmanager.tileArea = (Rectangle) context.convertAnother(pmanager, Rectangle.class);
                    }
                    // Allow Overlap (saved jobs only)
                    else if (savedJob && nodeName.compareToIgnoreCase(TAG_ALLOW_OVERLAP) == 0) {
                        pmanager.allowTileOverlapping = Boolean.parseBoolean(reader.getValue());
                    }
                    // Softproofing enabled (saved jobs only)
                    else if (savedJob && nodeName.compareToIgnoreCase(TAG_SOFTPROOF_ENABLED) == 0) {
                        pmanager.softProofingEnabled = Boolean.parseBoolean(reader.getValue());
                    }
                    else if (savedJob && nodeName.compareToIgnoreCase(RipPerformance.class.getSimpleName()) == 0) {
                        pmanager.ripPerformance = (RipPerformance) context.convertAnother(pmanager, RipPerformance.class);
                    }
                }
                catch (ConversionException e) {

                    ErrorLog.getInstance().logError("Error opening saved job");
                }
                reader.moveUp();
            }

        }
        catch (XStreamException e1) {
            // An XStreamException outside a single child's conversion, for example while moving
            // between nodes, ends the loop; the manager is still returned with whatever was read
            // up to that point.
            ErrorLog.getInstance().logError("Error converting/processing saved job");
        }

        // Ensure a print name exists
        if (pmanager.printName == null) {
            // Covers files with no PrintName node and a PrintName whose conversion failed.
            pmanager.printName = new PrintName(pmanager);
        }

        return pmanager;
    }

    @SuppressWarnings("unchecked")
    public boolean canConvert(Class c) {
        // Only the exact PageManager class matches; subclasses are not claimed by this converter.
        return c != null && c.equals(PageManager.class);
    }
}
