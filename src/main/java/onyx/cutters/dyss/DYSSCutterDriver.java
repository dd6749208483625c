/*
 * Turns a cut file into an HPGL/2 command stream for the DYSS cutter and writes it to a port.
 * Callers are expected to call open first, which selects a pen, draws each registration mark as a
 * circle and sends any job options. Then cut runs for the file, its layers or single paths. Last,
 * close lifts the pen, returns to the origin and closes the port. Every point passes through
 * pointTransformer and is divided by 2.5, with the y coordinate passed before the x coordinate
 * when commands are built. The port, the open flag and the current layer settings are state shared
 * across these calls.
 */
package onyx.cutters.dyss;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.comm.BufferedPort;
import onyx.core.comm.FolderPort;
import onyx.core.comm.IPort;
import onyx.core.comm.PortType;
import onyx.core.cutfile.CubicToSegment;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutfile.IPathSegment;
import onyx.core.cutfile.LineToSegment;
import onyx.core.cutfile.MoveToSegment;
import onyx.core.cutfile.RollJobInfo;
import onyx.core.cutter.ICutterDriver;
import onyx.core.cutter.ICutterSetting;
import onyx.core.cutter.exceptions.CutterException;
import onyx.core.cutter.exceptions.CutterSettingException;
import onyx.core.util.ByteString;
import onyx.cutters.languages.hpgl2.HPGL2CommandBuilder;
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/* ************************************************************************* */
/* DYSSCutterDriver */
public class DYSSCutterDriver implements ICutterDriver {
    /***************************************************************************
     * DATA
     **************************************************************************/
    // settings
    private DYSSCutterSetting cutterSettings;
    /**
     * Null until loadJobSettings is called; open writes job options only when this is set.
     */
    private DYSSCutJobSetting jobSettings;
    /**
     * Set by loadLayerSettings or by cut(CutLayer) from the matching entry in layerSettingsList;
     * while null, no pen selection is sent for a layer.
     */
    private DYSSCutLayerSetting layerSettings;
    // transient data
    private IPort port;
    /**
     * Created as an identity transform in the constructor and applied to every registration mark
     * and path point before unit conversion.
     */
    private AffineTransform pointTransformer;
    // used by cut(CutLayer) to look up the layer settings.
    Collection<ICutterSetting> layerSettingsList;
    Collection<ICutterSetting> jobSettingsList;
    private Point lastPoint;
    /**
     * bool that indicates if the port is open or not.
     */
    boolean isPortOpen;
    /**
     * bool set when writing to the port fails while opening a job.
     */
    boolean interrupted;

    /***************************************************************************
     * CONSTRUCTION
     **************************************************************************/
    /**
     * Constructs a DYSSCutterDriver. If the port type is <code>PortType.Folder</code> then the
     * port is used unwrapped so the user can view/copy the outputted file.
     *
     * @param port
     * @param settings
     */
    public DYSSCutterDriver(IPort port, ICutterSetting settings, Collection<ICutterSetting> jobSettingsList, Collection<ICutterSetting> layerSettingsList, boolean printerOnly) {
        // The cast requires a DYSSCutterSetting; any other ICutterSetting type throws
        // ClassCastException here, as it does in the load methods below.
        cutterSettings = (DYSSCutterSetting) settings;
        this.jobSettingsList = jobSettingsList;
        this.layerSettingsList = layerSettingsList;
        // Folder output must stay unwrapped because open casts the port to FolderPort to set its
        // file name; every other port type is wrapped in a BufferedPort.
        if (port.type() == PortType.Folder) {
            this.port = port;
        } else {
            this.port = new BufferedPort(port);
        }

        pointTransformer = new AffineTransform();
        isPortOpen = false;
        interrupted = false;
        lastPoint = new Point(0, 0);
    }

    /***************************************************************************
     * LOGIC
     **************************************************************************/

    public void loadCutterSettings(ICutterSetting settings) throws CutterSettingException {
        cutterSettings = (DYSSCutterSetting) settings;
    }
    
    public void loadJobSettings(ICutterSetting settings) throws CutterSettingException {
        jobSettings = (DYSSCutJobSetting) settings;
    }
    
    public void loadLayerSettings(ICutterSetting settings) throws CutterSettingException {
        layerSettings = (DYSSCutLayerSetting) settings;
    }
    
    public void setRotation(Rotate rotation) {
        // No implementation.
    }

    public void open(CutFile cutfile) throws IOException, CutterException, InterruptedException {
        try {
            String filename = cutfile.fileName;
            // For folder output the file name is the cut file name cut at its first dot plus .hgl,
            // so job.v2.svg becomes job.hgl and an empty name becomes .hgl.
            if (port.type() == PortType.Folder) {
                // <thing>.hgl
                if(!filename.isEmpty()) {
                    int ext_pos = filename.indexOf('.');
                    if (ext_pos >= 0)
                        filename = filename.substring(0, ext_pos);
                }
                filename += ".hgl";
                // The port is used unwrapped in this case, so point it at the new file.
                FolderPort file = (FolderPort) port;
                file.setFile(filename);
            }
            port.open();
            // Set only after port.open succeeds, so cleanup never closes a port that failed to
            // open.
            isPortOpen = true;
            
            // Set up pen
            Point point = new Point(0, 0);
            // Pen 100 is selected before any marks are drawn; cut(CutLayer) may later select
            // another pen from the layer settings.
            ByteString outCommand = HPGL2CommandBuilder.SelectPen(100);
            port.write(outCommand.getBytes());
            outCommand = HPGL2CommandBuilder.Terminator;
            port.write(outCommand.getBytes());

            /** Put reg marks here */
            Collection<CutRegMark> regMarks = cutfile.getRegistrationMarks();
            for(CutRegMark mark : regMarks) {
                // Each mark's position is transformed into the reused point, overwriting the
                // previous mark's coordinates.
                pointTransformer.transform(mark, point);
                // move to the start of the reg mark circle
                outCommand = HPGL2CommandBuilder.PenUp(convertToUnits(point.y) - 127, convertToUnits(point.x));
                outCommand = outCommand.add(HPGL2CommandBuilder.Terminator);
                port.write(outCommand.getBytes());
                // pen down
                outCommand = HPGL2CommandBuilder.PenDown();
                outCommand = outCommand.add(HPGL2CommandBuilder.Terminator);
                port.write(outCommand.getBytes());
                // draw the reg mark circle as four quarter arcs around its centre
                outCommand = HPGL2CommandBuilder.ArcAbsolute(convertToUnits(point.y), convertToUnits(point.x), -90);
                port.write(outCommand.getBytes());
                outCommand = HPGL2CommandBuilder.ArcAbsolute(convertToUnits(point.y), convertToUnits(point.x), -90);
                port.write(outCommand.getBytes());
                outCommand = HPGL2CommandBuilder.ArcAbsolute(convertToUnits(point.y), convertToUnits(point.x), -90);
                port.write(outCommand.getBytes());
                outCommand = HPGL2CommandBuilder.ArcAbsolute(convertToUnits(point.y), convertToUnits(point.x), -90);
                port.write(outCommand.getBytes());
            }
            // job options
            if (jobSettings != null) {
                // write the settings
                Collection<HPGLSetting> settings = jobSettings.getSettings();
                // Job options are copied to an array and written in the collection's iteration
                // order.
                HPGLSetting[] set = settings.toArray(new HPGLSetting[settings.size()]);
                for(HPGLSetting setting : set) {
                    port.write(setting.toByteString());
                }
            }
        } catch (IOException ex) {
            // Only an IOException sets this flag, and it is then rethrown unchanged.
            interrupted = true;
            throw ex;
        }
    }
    
    /**
     * Closes the port at most once; the flag makes repeated calls, or a call after a failed open,
     * do nothing.
     */
    private void cleanup() throws IOException {
        if(port != null && isPortOpen) {
            port.close();
            isPortOpen = false;
        }
    }



    /**
     * Just iterates through the layers passing them on one by one.
     *
     * @param cutfile The cutfile to cut.
     * @throws IOException
     */
    @Override
    public void cut(CutFile cutfile) throws IOException, CutterException, InterruptedException {
        for(CutLayer cutlayer : cutfile.getLayers()) {
            cut(cutlayer);
        }
    }

    /**
     * Chooses the layer settings by name, sends a pen selection when settings are in effect and
     * then cuts each path in order.
     */
    public void cut(CutLayer layer) throws IOException, CutterException, InterruptedException {
        // pick the layer setting whose name matches this layer's setting name.
        String name = layer.getCutLayerSettingName();
        // Every entry is checked, so when several names match case-insensitively the last one
        // wins; if none match, or the layer has no setting name, layerSettings keeps its value
        // from loadLayerSettings or the previous layer.
        for(ICutterSetting setting:layerSettingsList){
            if (name != null && name.equalsIgnoreCase(setting.getName())) {
                // The manual setting names are compared case-sensitively and clear layerSettings,
                // so no pen selection is sent for this layer.
                if (name.equals("Manual/Device Settings")) {
                    layerSettings = null;
                    } else if (name.equals(DYSSCutter.getString("manual_setting_name"))) {
                        layerSettings = null;
                    } else {
                        layerSettings = (DYSSCutLayerSetting)setting;
                    }
            }
        }
        
        // Set the select pen
        if (layerSettings != null) {
            ByteString outCommand = HPGL2CommandBuilder.SelectPen(layerSettings.toolSelected);
            port.write(outCommand.getBytes());
            outCommand = HPGL2CommandBuilder.Terminator;
            port.write(outCommand.getBytes());
        }
        
        Collection<CutPath> paths = layer.getPaths();
        for(CutPath path:paths){
            cut(path);
        }
    }
    
    /**
     * Sends each segment as one terminated command: a move becomes pen up, a line becomes pen down
     * to its end point, and a cubic becomes a Bezier; any other segment type is skipped.
     */
    @Override
    public void cut(CutPath cutpath) throws IOException, CutterException {
        // Iterate over all the path segments in the cutpath. Only take the curves if the cutter
        // supports it, otherwise take a flattened path.
        ByteString outCommand;
        Point point = new Point(0, 0);
        // driverSupports returns false for CURVES, so the flattened segment list is taken.
        Collection<IPathSegment> segments = driverSupports(SupportedFeature.CURVES) ? cutpath.getPathSegments() : cutpath.getPathSegmentsFlattened();
        for(IPathSegment segment : segments) {
            if (segment instanceof MoveToSegment) {
                Point p = segment.getEndPoint();
                // Coordinates are sent y first; a transformed point of (100, 250) is sent as 100,
                // 40.
                pointTransformer.transform(p, point);
                outCommand = HPGL2CommandBuilder.PenUp(convertToUnits(point.y), convertToUnits(point.x));
                outCommand = outCommand.add(HPGL2CommandBuilder.Terminator);
                port.write(outCommand.getBytes());
            } else if (segment instanceof LineToSegment) {
                Point p = segment.getEndPoint();
                pointTransformer.transform(p, point);
                outCommand = HPGL2CommandBuilder.PenDown(convertToUnits(point.y), convertToUnits(point.x));
                outCommand = outCommand.add(HPGL2CommandBuilder.Terminator);
                port.write(outCommand.getBytes());
            } else if (segment instanceof CubicToSegment) {
                Point c0 = segment.getFirstControlPoint();
                Point c1 = segment.getSecondControlPoint();
                Point p = segment.getEndPoint();
                pointTransformer.transform(c0, c0);
                pointTransformer.transform(c1, c1);
                pointTransformer.transform(p, p);
                // convertToUnits(Point) swaps the axes, matching the y-first order of the move and
                // line commands.
                outCommand = HPGL2CommandBuilder.BezierAbsolute(
                        convertToUnits(c0),
                        convertToUnits(c1),
                        convertToUnits(p));
                outCommand = outCommand.add(HPGL2CommandBuilder.Terminator);
                port.write(outCommand.getBytes());
            }
        }
    }
    
    @Override
    public void close() throws IOException, CutterException, InterruptedException {
        try {
            // Lifts the pen and plots to the origin before the port closes so the head ends at
            // 0,0.
            port.write(HPGL2CommandBuilder.PenUp().add(HPGL2CommandBuilder.Terminator));
            port.write(HPGL2CommandBuilder.PlotAbsolute(0, 0).add(HPGL2CommandBuilder.Terminator));
            cleanup();
        } catch (IOException ex) {
            // The port is closed even when a write fails, and the original IOException is then
            // rethrown.
            cleanup();
            throw ex;
        }
    }
    
    /**
     * Roll server is not supported: enable and disable report false and readRollServer returns
     * null.
     */
    public boolean enableRollServer() {
        return false;
    }
    
    public RollJobInfo readRollServer() {
        return null;
    }
    
    public boolean disableRollServer() {
        return false;
    }
    
    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public boolean driverSupports(SupportedFeature feature) {
        // Job options, multiple layer settings, per-layer cutting and layer options are reported
        // as supported; curves and any other feature are not.
        if(feature.equals(SupportedFeature.JOBOPTIONS)) {
            return true;
        } else if(feature==SupportedFeature.MULTILAYERSETTINGS) {
            return true;
        } else if(feature == SupportedFeature.CUTLAYER){
            return true;
        } else if (feature.equals(SupportedFeature.LAYEROPTIONS)) {
            // dyss layer settings
            return true;
        } else if (feature.equals(SupportedFeature.CURVES)) {
            // must flatten
            return false;
        } 
        return false;
    }

    @Override
    public JComponent createProxy(UIProperty property, UIType type) {
        return new JPanel();
    }

    private static int convertToUnits(int in) {
        // Divides by 2.5 and truncates toward zero: 100 becomes 40, 7 becomes 2 and -7 becomes -2.
        return (int) (in / 2.5);
    }

    private Point convertToUnits(Point p) {
        // The result swaps the axes: the new x comes from p.y and the new y from p.x, each divided
        // by 2.5.
        return new Point(convertToUnits(p.y), convertToUnits(p.x));
    }
}
