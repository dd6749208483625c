/*
 * Drives the cutter over an IPort by writing HPGL-style text commands. open() resets the device,
 * sends the job settings and scan parameters, and builds a translation from the bounds of the
 * registration marks. cut() then walks layers, paths and segments, writing pen-up and pen-down
 * moves through that translation, and close() sends a final command sequence and closes the port.
 * The transform built in open() is shared state, so open() must complete before any cut call.
 * setInstruction() pushes prompt text to every DriverProxy made by createProxy(), which shows it
 * in a centered label.
 */
package onyx.cutters.datagraph;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.core.comm.BufferedPort;
import onyx.core.comm.IPort;
import onyx.core.comm.PortType;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutfile.IPathSegment;
import onyx.core.cutfile.RollJobInfo;
import onyx.core.cutter.ICutterDriver;
import onyx.core.cutter.ICutterSetting;
import onyx.core.cutter.exceptions.CutterException;
import onyx.core.cutter.exceptions.CutterSettingException;
import onyx.core.util.ByteString;
import onyx.cutters.languages.hpgl2.HPGL2CommandBuilder;
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.UnitConvert;

/**
 * Cutter driver for the Allen Datagraph cutter.
 *
 */
public class DatagraphCutterDriver implements ICutterDriver {

    /**
     * The constructor wraps the supplied port in a BufferedPort, and every command goes through
     * that wrapper.
     */
    private IPort port;
    private ICutterSetting cutterSettings;
    private ICutterSetting jobSettings;
    private ICutterSetting layerSettings;
    /**
     * Scale from page units to device units, applied only through convertToUnits.
     */
    private static final double CONVERSION_FACTOR = 0.4;
    private String currentInstruction;
    private VisualProxyManager proxyManager;
    /**
     * Set at the end of open(). cut(CutPath) dereferences it, so it stays null until open()
     * completes.
     */
    private AffineTransform xform;
    /**
     * Set by handleInterrupt whenever an InterruptedException passes through open() or a cut
     * method, and never reset in this class.
     */
    boolean interrupted;
    /**
     * Tracks whether cleanup() still has to close the port, so repeated close calls close it only
     * once.
     */
    private boolean isPortOpen;

    public DatagraphCutterDriver(IPort port, ICutterSetting jobSettings) {
        this.port = new BufferedPort(port);
        this.jobSettings = jobSettings;
        proxyManager = new VisualProxyManager();
        currentInstruction = "";
        interrupted = false;
        isPortOpen = false;
    }

    public void loadCutterSettings(ICutterSetting settings)
            throws CutterSettingException {
        cutterSettings = settings;
    }

    public void loadJobSettings(ICutterSetting settings)
            throws CutterSettingException {
        jobSettings = settings;
    }

    public void loadLayerSettings(ICutterSetting settings)
            throws CutterSettingException {
        layerSettings = settings;
    }

    private void handleInterrupt() throws IOException, CutterException,
            InterruptedException {
        interrupted = true;
    }

    public void setRotation(Rotate rotation) {
        // Nothing to do here
    }

    /**
     * Read the device's registration marks. Based on their location,
     * construct an appropriate transform. Send configuration commands
     * to the Datagraph.
     *
     * @param cutfile
     * @throws IOException
     * @throws CutterException
     */
    public void open(CutFile cutfile)
            throws IOException, CutterException, InterruptedException {
        try {
            port.open();
            // Set only after open() succeeds, so cleanup() never closes a port that failed to
            // open.
            isPortOpen = true;

            //Send initialization string (et al.)
            port.write(HPGL2CommandBuilder.Initialize());

            // Instruct user to find registration marks
            if(port.type() != PortType.FILE) {
                // File ports get no prompt.
                setInstruction(DatagraphCutter.getString("find_mark_instruction"));
            }

            //Translate HPGL commands to an affine transform which can be applied
            //to all data.
            int minY = Integer.MAX_VALUE;
            // The bounds start at extremes so the first mark sets all four. For marks at (100,
            // 200) and (900, 700) they end as minX 100, maxX 900, minY 200 and maxY 700.
            int maxY = -1;
            int minX = Integer.MAX_VALUE;
            int maxX = -1;

            for (CutRegMark mark : cutfile.getRegistrationMarks()) {
                minY = Math.min(minY, mark.y);
                maxY = Math.max(maxY, mark.y);
                minX = Math.min(minX, mark.x);
                maxX = Math.max(maxX, mark.x);
            }

            port.write(new ByteString("BJ1;"));

            // jobSettings must be a DatagraphCutJobSetting, or this cast throws
            // ClassCastException. Its HPGL settings are written in list order.
            for (HPGLSetting setting : ((DatagraphCutJobSetting) jobSettings).getSettings()) {
                port.write(setting.toByteString());
            }

            // Standard offset from the edge for the Datagraph
            int offset = convertToUnits(UnitConvert.inches2mm(0.25));

            // Each scan parameter uses the same framing: a leading byte, then a name and value,
            // then a trailing character.
            port.write(new ByteString((byte) 27).add(".wscanxoffset;" + offset + (char) 58)); //0.25"
            port.write(new ByteString((byte) 27).add(".wscanyoffset;" + offset + (char) 58)); //0.25"
            // The scan length is twice the edge offset.
            port.write(new ByteString((byte) 27).add(".wscanlength;" + (2 * offset) + (char) 58));
            port.write(new ByteString((byte) 27).add(".wscandirection;0" + (char) 58));
            port.write(new ByteString((byte) 27).add(".wscalescandirection;0" + (char) 58));
            port.write(new ByteString((byte) 27).add(".wskewscandirection;0" + (char) 58));

            // FO gets the vertical span between the outermost marks in device units. With the
            // marks above, 700 - 200 = 500 becomes 200.
            int foValue = convertToUnits(maxY - minY);
            port.write(new ByteString("FO" + " 0 " + foValue + ';'));

            port.write(new ByteString("WA;"));

            // Only a port that can read back is queried; on a one-way port nothing is awaited.
            if (port.isBiDirectional()) {
                port.write(new ByteString((byte) 27).add(".v" + "fo" + "output" + (char) 58));

                //Datagraph sends CR+LF as terminator, make sure we've read them
                String result = "";

                // Loops until the reply read so far starts with the expected offset, offset,
                // foValue lines each ending in CR+LF.
                while (!result.startsWith(offset + "\r\n" + offset + "\r\n" + foValue + "\r\n")) {
                    // The reply is appended chunk by chunk. Because the check uses startsWith,
                    // data after the three echoed values does not stop the loop from ending. Those
                    // values are the x offset, the y offset and the FO value written above.
                    result += new ByteString(port.read()).toString();
                }

            }
            // Clears the prompt in every driver proxy once the setup commands are done.
            setInstruction("");

            // Moves the smallest mark corner to the origin. With the marks above, a point at (500,
            // 450) becomes (400, 250).
            xform = AffineTransform.getTranslateInstance(-minX, -minY);
        } catch (InterruptedException e) {
            // Records the interrupt, then rethrows it so the caller still sees it.
            handleInterrupt();
            throw e;
        }
    }

    public void cut(CutFile cutfile)
            throws IOException, CutterException, InterruptedException {
        try {
            Collection<CutLayer> layers = cutfile.getLayers();

            // Layers are cut in collection order, each through cut(CutLayer) and then cut(CutPath)
            // for each of its paths.
            for (CutLayer layer : layers) {
                cut(layer);
            }
        } catch (InterruptedException e) {
            handleInterrupt();
            throw e;
        }
    }

    public void cut(CutLayer layer)
            throws IOException, CutterException, InterruptedException {
        try {
            LinkedList<CutPath> paths = layer.getPaths();

            for (CutPath path : paths) {
                cut(path);
            }
        } catch (InterruptedException e) {
            handleInterrupt();
            throw e;
        }
    }

    public void cut(CutPath path)
            throws IOException, CutterException, InterruptedException {
        try {
            // tmp is reused as the transform destination for every segment instead of allocating a
            // Point per segment.
            Point tmp = new Point(0, 0);

            // driverSupports returns true only for JOBOPTIONS, so CURVES is never supported and
            // the flattened segments are always used.
            Collection<? extends IPathSegment> segments =
                    (driverSupports(SupportedFeature.CURVES) ? path.getPathSegments() : path.getPathSegmentsFlattened());

            for (IPathSegment segment : segments) {

                // MOVE_TO raises the pen and LINE_TO lowers it. Any other segment type writes
                // nothing.
                if (segment.getSegmentType() == IPathSegment.Type.MOVE_TO) {
                    Point p = segment.getEndPoint();
                    xform.transform(p, tmp);

                    // Y is written before X. Continuing the example, the transformed point (400,
                    // 250) is sent as "PU 100 160;".
                    ByteString data = new ByteString("PU " + convertToUnits(tmp.y)
                            + " " + convertToUnits(tmp.x) + ';');
                    port.write(data.getBytes());
                } else if (segment.getSegmentType() == IPathSegment.Type.LINE_TO) {
                    Point p = segment.getEndPoint();
                    xform.transform(p, tmp);

                    ByteString data = new ByteString("PD " + convertToUnits(tmp.y)
                            + " " + convertToUnits(tmp.x) + ';');
                    port.write(data.getBytes());
                }
            }
        } catch (Exception e) {
            // Interrupts are recorded and rethrown. An IOException passes through unchanged, and
            // any other exception is cast to CutterException before it is rethrown.
            if (e instanceof InterruptedException) {
                handleInterrupt();
                throw((InterruptedException)e);
            } else if(e instanceof IOException) {
                throw((IOException)e);
            } else {
                throw((CutterException)e);
            }
        }
    }

    /**
     * Send the Datagraph a command to move back to its starting position.
     * Close the device.
     *
     * @throws IOException
     * @throws CutterException
     * @throws InterruptedException
     */
    public void close() throws IOException, CutterException,
            InterruptedException {
        try {
            // Raises the pen and moves to absolute 0,0, among the other commands sent before the
            // port closes.
            port.write(new ByteString("PG;PU;PA0,0;EJ;"));
            cleanup();
        } catch (IOException e) {
            // The port is still closed when the final write fails, and the original error is
            // rethrown.
            cleanup();
            throw e;
        }
    }

    private void cleanup() throws IOException {
        // Because of this guard, a second close, or a close after a failed open, does nothing.
        if(port != null && isPortOpen) {
            port.close();
            isPortOpen = false;
        }
    }

    /**
     * Convert a unit of measurement on the page to a unit of measurement
     * for the Datagraph
     *
     * @param value Page unit of measurement
     * @return Datagraph unit of measurement
     */
    private int convertToUnits(int value) {
        // Truncates toward zero: 500 becomes 200, and 7 becomes 2 rather than 2.8.
        return (int) (value * CONVERSION_FACTOR);
    }

    /**
     * @return Roll-to-roll functionality is not applicable for this cutter
     * and therefore not supported.
     */
    public boolean enableRollServer() {
        return false;
    }

    /**
     * @return Roll-to-roll functionality is not applicable for this cutter
     * and therefore not supported.
     */
    public RollJobInfo readRollServer() {
        return null;
    }

    /**
     * @return Roll-to-roll functionality is not applicable for this cutter
     * and therefore not supported.
     */
    public boolean disableRollServer() {
        return false;
    }

    public boolean hasUI() {
        return true;
    }

    /**
     * Only JOBOPTIONS returns true. Every other feature, CURVES included, is reported unsupported.
     */
    public boolean driverSupports(SupportedFeature feature) {
        if(feature.equals(SupportedFeature.JOBOPTIONS)) {
            return true;
        } else {
            return false;
        }
    }

    public void setInstruction(String s) {
        // Refreshes every registered proxy so each label shows the new text at once.
        currentInstruction = s;
        proxyManager.updateProxies();
    }

    public JComponent createProxy(UIProperty property, UIType type) {
        // property and type are ignored. Each call registers a new DriverProxy, so every panel
        // created shows the same instruction.
        return proxyManager.addProxy(new DriverProxy());
    }

    private class DriverProxy extends JPanel implements IVisualProxy {

        JLabel label;
        boolean constructed = false;

        public JComponent getComponent() {
            return this;
        }

        public void updateProxy(Object state) {
            // The layout is built on the first update; later updates only change the label text.
            if (!constructed) {
                this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
                label = new JLabel();
                // Glue on both sides centers the label horizontally.
                this.add(Box.createHorizontalGlue());
                this.add(label);
                this.add(Box.createHorizontalGlue());
                constructed = true;
            }
            
            label.setText(currentInstruction);
        }
    }
}
