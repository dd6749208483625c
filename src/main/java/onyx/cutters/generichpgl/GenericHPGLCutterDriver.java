/*
 * Translates a cut file into HPGL/2 commands and writes them to a buffered port. Calls are
 * expected in the order open, cut, close. open initializes the device in relative plotting mode,
 * fixes the origin at the file's top-left mark and sends the device settings. cut walks layers,
 * paths and segments and emits pen-up or pen-down moves as offsets from the previous point. close
 * lifts the pen, returns to absolute 0,0 and closes the port. The loaded cutter setting, if there
 * is one, supplies the unit conversion used by both open and cut.
 */
package onyx.cutters.generichpgl;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.comm.BufferedPort;
import onyx.core.comm.IPort;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutFileUtils;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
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

public class GenericHPGLCutterDriver
    implements ICutterDriver
{
    /**
     * Null until loadCutterSettings is called; while it is null, points are not converted and
     * convertToUnits divides instead.
     */
    private GenericHPGLCutterSetting cutterSettings;
    private GenericHPGLCutJobSetting jobSettings;
    private GenericHPGLCutLayerSetting layerSettings;
    private IPort port;
    /**
     * Shifts converted points so the top-left mark becomes 0,0; it stays the identity transform
     * until open replaces it.
     */
    private AffineTransform pointTransformer;
    /**
     * Last point sent, in transformed coordinates. It carries over across paths and layers, so
     * every relative move is measured from the previous one, starting at 0,0.
     */
    private Point lastPoint;


    /**
     * isPortOpen lets cleanup close only a port this driver opened. interrupted is set when a
     * write in open or cut fails, and nothing here clears it.
     */
    boolean isPortOpen;
    boolean interrupted;

    public GenericHPGLCutterDriver(IPort port) {
        this.cutterSettings = null;
        this.port = new BufferedPort(port);
        this.pointTransformer = new AffineTransform();
        this.isPortOpen = false;
        this.interrupted = false;
        this.lastPoint = new Point(0, 0);
    }

    public void loadCutterSettings(ICutterSetting settings)
    throws CutterSettingException{
        // The cast throws ClassCastException for a setting of any other class, so only settings
        // built by GenericHPGLCutter fit here.
        this.cutterSettings = (GenericHPGLCutterSetting)settings;
    }

    public void loadJobSettings(ICutterSetting settings)
    throws CutterSettingException{
        this.jobSettings = (GenericHPGLCutJobSetting)settings;
    }
    
    public void loadLayerSettings(ICutterSetting settings)
    throws CutterSettingException{
        this.layerSettings = (GenericHPGLCutLayerSetting)settings;
    }

    public boolean driverSupports(SupportedFeature feature){
        // Only job options are reported, so CURVES is false and cut always asks for flattened
        // segments.
        if(feature.equals(ICutterDriver.SupportedFeature.JOBOPTIONS)){
            return true;
        }
        return false;
    }

    public void setRotation(Rotate rotation) {
        // do nothing
    }

    public void open(CutFile cutFile)
        throws IOException, CutterException, InterruptedException {
        try {
            // The port is marked open right after opening, so close can still shut it if a later
            // write fails.
            this.port.open();
            this.isPortOpen = true;

            this.port.write(HPGL2CommandBuilder.Initialize());
            // Relative plotting is needed because cut sends every move as an offset from
            // lastPoint.
            this.port.write(HPGL2CommandBuilder.PlotRelative(true));

            // Get origin
            Point origin = CutFileUtils.getTopLeftMark(cutFile);
            if(this.cutterSettings != null) {
                // The origin goes through the same conversion as the segment points in cut, so the
                // translation works in a single unit system.
                origin = this.cutterSettings.convertPoint(origin);
            }

            // Example: a mark converted to (500, 200) gives a translation of (-500, -200), so a
            // later converted point (600, 250) becomes (100, 50).
            this.pointTransformer =
                AffineTransform.getTranslateInstance(-origin.x, -origin.y);

            // Setup the cutter
            if(this.cutterSettings != null) {
                for(HPGLSetting setting : this.cutterSettings.getSettings()) {
                    this.port.write(setting.toByteString());
                }
            }

        }
        catch(IOException e){
            // Records the failure, then rethrows it so the caller still sees the error.
            this.interrupted = true;
            throw e;
        }
    }

    private void cleanup()
        throws IOException
    {
        if(this.port != null){
            if(this.isPortOpen){
                this.port.close();
                this.isPortOpen = false;
            }
        }
    }


    /**
     * @see onyx.core.cutter.ICutterDriver#cut(onyx.core.cutfile.CutFile)
     */
    @Override
    public void cut(CutFile cutFile)
        throws IOException, CutterException, InterruptedException {
        for(CutLayer layer : cutFile.getLayers()) {
            this.cut(layer);
        }
    }



    /**
     * @see onyx.core.cutter.ICutterDriver#cut(onyx.core.cutfile.CutLayer)
     */
    @Override
    public void cut(CutLayer layer)
        throws IOException, CutterException, InterruptedException {
        for(CutPath path : layer.getPaths()) {
            this.cut(path);
        }
    }


    /**
     * @see onyx.core.cutter.ICutterDriver#cut(onyx.core.cutfile.CutPath)
     */
    @Override
    public void cut(CutPath path)
        throws IOException, CutterException, InterruptedException {
        try {
            ByteString stringBuffer = new ByteString(256);
            Point currentPoint = new Point();

            Collection<IPathSegment> segments;
            if (this.driverSupports(ICutterDriver.SupportedFeature.CURVES)) {
                segments = path.getPathSegments();
            } else {
                segments = path.getPathSegmentsFlattened();
            }

            for(IPathSegment segment : segments) {
                if(segment instanceof MoveToSegment) {
                  Point next = segment.getEndPoint();
                  // The point is converted to plotter units first and shifted by the origin
                  // afterwards, since open converted the origin the same way.
                  if(this.cutterSettings != null) {
                      next = this.cutterSettings.convertPoint(next);
                  }
                  this.pointTransformer.transform(next, currentPoint);

                  // The offset is the difference of converted absolute positions rather than a
                  // converted difference, so truncation never builds up. Without cutter settings,
                  // steps from x=2 to 7 to 12 send 2-0=2 and then 4-2=2, leaving the device at 4,
                  // which equals 12/2.5 truncated.
                  stringBuffer.add(HPGL2CommandBuilder.PenUp(convertToUnits(currentPoint.x) - convertToUnits(this.lastPoint.x),
                          										   convertToUnits(currentPoint.y) - convertToUnits(this.lastPoint.y)));

                  // A new Point is stored because currentPoint is reused for the next segment.
                  this.lastPoint = new Point(currentPoint.x, currentPoint.y);

                } else if(segment instanceof LineToSegment) {
                  Point next = segment.getEndPoint();
                  if(this.cutterSettings != null) {
                      next = this.cutterSettings.convertPoint(next);
                  }

                  this.pointTransformer.transform(next, currentPoint);

                  // Care about making this relative!
                  stringBuffer.add(HPGL2CommandBuilder.PenDown(convertToUnits(currentPoint.x) - convertToUnits(this.lastPoint.x),
                          										   convertToUnits(currentPoint.y) - convertToUnits(this.lastPoint.y)));

                  this.lastPoint = new Point(currentPoint.x, currentPoint.y);
                }

                // A terminator and a write follow every segment. A segment of any other type
                // leaves the buffer empty, so only the terminator is sent for it.
                stringBuffer.add(HPGL2CommandBuilder.Terminator);
                this.port.write(stringBuffer.getBytes());
                // Clearing the buffer keeps each write to the commands of a single segment.
                stringBuffer.clear();

            }
        }
        catch(IOException e){
            this.interrupted = true;
            throw e;
        }
    }


    /**
     * @see onyx.core.cutter.ICutterDriver#close()
     */
    @Override
    public void close()
        throws IOException, CutterException, InterruptedException
    {
        try {
            // Get the cutter back to its origin
            this.port.write(HPGL2CommandBuilder.PenUp().add(HPGL2CommandBuilder.Terminator));
            this.port.write(HPGL2CommandBuilder.PlotAbsolute(0, 0).add(HPGL2CommandBuilder.Terminator));
            this.cleanup();
        }
        catch(IOException e){
            // The port is closed after a failed write as well, and the error still reaches the
            // caller.
            this.cleanup();
            throw e;
        }
    }


    /**
     * @see onyx.core.cutter.ICutterDriver#enableRollServer()
     */
    @Override
    public boolean enableRollServer()
    {
        // There is no roll server: enable and disable report false and readRollServer gives null,
        // so callers must check before using roll data.
        return false;
    }

    /**
     * @see onyx.core.cutter.ICutterDriver#readRollServer()
     */
    @Override
    public RollJobInfo readRollServer()
    {
        return null;
    }

    /**
     * @see onyx.core.cutter.ICutterDriver#disableRollServer()
     */
    @Override
    public boolean disableRollServer()
    {
        return false;
    }

    /**
     * @see onyx.core.cutter.ICutterDriver#hasUI()
     */
    @Override
    public boolean hasUI()
    {
        return false;
    }




    @Override
    public JComponent createProxy(UIProperty propertyName, UIType uiType) {
        // An empty panel answers any UI request, matching hasUI returning false.
        return new JPanel();
    }



    private int convertToUnits(int units){
        // The cutter settings' convertPoint has already put the point into plotter units; without
        // them, divides by 2.5 and truncates toward zero, e.g. 7 becomes 2 and -7 becomes -2.
        return this.cutterSettings != null ? units : (int) (units/2.5);
    }



}
