/*
 * Turns a CutFile into bytes for a CAMM-1 cutter over an IPort. Callers load the Roland settings
 * and set the rotation first, because open reads the rotation and jobSettings. open then resets
 * the device through PJL, sends a crop-mark command when the file is aligned, switches to
 * CAMM-GL3, and writes HPGL/2 initialisation and job options. The cut overloads walk the file, its
 * layers, paths and segments, mapping each point through the pointTransformer that open built and
 * dividing by 2.5 before writing pen moves. close lifts the pen at the origin and closes the port.
 */
package onyx.cutters.roland.camm1;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.comm.IPort;
import onyx.core.cutfile.CubicToSegment;
import onyx.core.cutfile.CutAlignmentMethod;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutFileUtils;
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
import onyx.core.util.ByteString;
import onyx.cutters.languages.hpgl2.HPGL2CommandBuilder;
import onyx.cutters.roland.RolandCutJobSetting;
import onyx.cutters.roland.RolandCutLayerSetting;
import onyx.cutters.roland.RolandCutterSetting;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

public class CAMM1CutterDriver implements ICutterDriver {

    
    private IPort port;
    Collection<ICutterSetting> jobSettingsList;
    Collection<ICutterSetting> layerSettingsList;
    private RolandCutterSetting cutterSettings;
    private RolandCutJobSetting jobSettings;
    private RolandCutLayerSetting layerSettings;
    /**
     * Stays the identity until open replaces it, so cut calls made before open write points
     * unmoved.
     */
    private AffineTransform pointTransformer;
    private Rotate rotation = Rotate.ROTATE_0;
    private final int numMarks;
    private int widthOffset = 0;

    public CAMM1CutterDriver(IPort port, ICutterSetting cutterSetting, Collection<ICutterSetting> jobSettingsList, Collection<ICutterSetting> layerSettingsList, int numMarks) {
        this.port = port;
        this.cutterSettings =  (RolandCutterSetting)cutterSetting;
        this.jobSettingsList = jobSettingsList;
        this.layerSettingsList = layerSettingsList;
        this.pointTransformer = new AffineTransform();
        this.numMarks = numMarks;
    }

    @Override
    public void loadCutterSettings(ICutterSetting setting) {
        // A setting of any other class, including RolandManualCutterSetting, sets the field to
        // null rather than keeping the previous value.
        if(setting instanceof RolandCutterSetting)
            this.cutterSettings = (RolandCutterSetting) setting;
        else
            this.cutterSettings = null;
    }

    @Override
    public void loadJobSettings(ICutterSetting setting) {
        // For jobs, this means the manual entry leaves jobSettings null, so open sends no speed or
        // force options.
        if(setting instanceof RolandCutJobSetting)
            this.jobSettings = (RolandCutJobSetting) setting;
        else
            this.jobSettings = null;
    }

    @Override
    public void loadLayerSettings(ICutterSetting setting) {
        if(setting instanceof RolandCutLayerSetting)
            this.layerSettings = (RolandCutLayerSetting) setting;
        else
            this.layerSettings = null;
    }
    
    @Override
    public void setRotation(Rotate rotate) {
        rotation = rotate;
    }
    
    
    
    
    @Override
    public void open(CutFile cutFile) throws IOException, CutterException, InterruptedException {
        port.open();


        final CutAlignmentMethod alignment = cutFile.alignment;


        // With alignment, points are rotated for the chosen rotation and then moved by (-500,
        // 500); preConcatenate applies the shift after the rotation, so a point the rotation maps
        // to (0, 0) ends at (-500, 500).
        if (alignment != CutAlignmentMethod.NONE) {
            pointTransformer = CutFileUtils.calculateRotateTransform(rotation, cutFile);
            pointTransformer.preConcatenate(AffineTransform.getTranslateInstance(-500, 500));
        } else {
            // Without alignment, every point is shifted so the bounding box
            // corner lands at (500, 500).
            final Rectangle bounds = cutFile.calculateBoundingBox(true);
            // Example: bounds at (1200, 300) give a shift of (-700, 200), which moves that corner
            // to (500, 500).
            pointTransformer = AffineTransform.getTranslateInstance(-(bounds.x-500), -(bounds.y-500));
        }

        // RLReg and TLReg are dereferenced below even when alignment is NONE, so these lookups
        // must return marks in both cases.
        final CutRegMark TLReg = CutFileUtils.getTopLeftMark(cutFile, rotation);
        final CutRegMark LLReg = CutFileUtils.getBottomLeftMark(cutFile, rotation);
        final CutRegMark RLReg = CutFileUtils.getTopRightMark(cutFile, rotation);
        
        widthOffset = RLReg.x - TLReg.x;

        final ByteString PJLData = new ByteString(256);        
        // Byte 27 is ESC; ESC E and the PJL universal exit language sequence come before the PJL
        // RESET line, and byte 10 ends each PJL line.
        PJLData.add(27).add("E").add(27).add("%-12345X@PJL RESET").add(10);

        port.write(PJLData);
        PJLData.clear();

        if (alignment != CutAlignmentMethod.NONE) {
            // Sends the mark spacing in cutter units: a top-left to top-right distance of 5000
            // becomes 2000, the top-left to bottom-left distance gives the second value, and the
            // last value is numMarks.
            PJLData.add("@PJL DO CROPMARK 200,200,");
            PJLData.add("" + convertToUnits(RLReg.x - TLReg.x)).add(",");
            PJLData.add("" + convertToUnits(LLReg.y - TLReg.y)).add(",");
            PJLData.add("" + numMarks);
            PJLData.add(10);
            port.write(PJLData);
            PJLData.clear();
        }
        
        PJLData.add("@PJL ENTER LANGUAGE=CAMMGL3").add(10);
        port.write(PJLData);
        
        port.write(HPGL2CommandBuilder.Initialize());
       
        // Sent only when a RolandCutJobSetting was loaded; the speed goes through VelocitySelect
        // and the force through a !FS command, ended by the HPGL/2 terminator.
        if(jobSettings != null){
            final ByteString jobOptions = new ByteString(256);
            jobOptions.add("!ST1;");
            jobOptions.add(HPGL2CommandBuilder.VelocitySelect(jobSettings.speedValue,true));
            jobOptions.add("!FS"+jobSettings.forceValue);
            jobOptions.add(HPGL2CommandBuilder.Terminator);
            port.write(jobOptions);
        }        
    }




    @Override
    public void cut(CutPath path) throws IOException, CutterException {
        // Reused as the output of every move and line transform, so no new Point is made for each
        // segment.
        final Point convPoint = new Point(0,0); 
        
        // driverSupports reports false for CURVES, so this loop walks the flattened segments.
        for(final IPathSegment segment : driverSupports(SupportedFeature.CURVES) ? path.getPathSegments() : path.getPathSegmentsFlattened()){
            
            if(segment instanceof  MoveToSegment){
                final Point startPoint = segment.getEndPoint();
                pointTransformer.transform(startPoint, convPoint);
                // The converted y is passed before the converted x; for example, an end point
                // transformed to (1000, 2500) becomes PenUp(1000, 400).
                final ByteString instruction = HPGL2CommandBuilder.PenUp(convertToUnits(convPoint.y), convertToUnits(convPoint.x)).add(HPGL2CommandBuilder.Terminator);
                port.write(instruction.getBytes());
                
            } else if(segment instanceof LineToSegment){
                final Point endPoint = segment.getEndPoint();
                
                pointTransformer.transform(endPoint, convPoint);
                final ByteString instruction = HPGL2CommandBuilder.PenDown(convertToUnits(convPoint.y), convertToUnits(convPoint.x)).add(HPGL2CommandBuilder.Terminator);
                port.write(instruction.getBytes());                
                
            } else if(segment instanceof CubicToSegment){
                final Point controlPt0 = segment.getFirstControlPoint();
                final Point controlPt1 = segment.getSecondControlPoint();
                final Point endPoint = segment.getEndPoint();

                // Each transform writes its result into the same Point object it reads from,
                // replacing that object's values.
                pointTransformer.transform(controlPt0,controlPt0);
                pointTransformer.transform(controlPt1,controlPt1);
                pointTransformer.transform(endPoint,endPoint);                
                
                // convertToUnits(Point) also swaps the axes, matching the y-then-x order used by
                // the pen commands.
                final ByteString instruction = HPGL2CommandBuilder.BezierAbsolute(convertToUnits(controlPt0), convertToUnits(controlPt1), convertToUnits(endPoint)).add(HPGL2CommandBuilder.Terminator);                
                port.write(instruction.getBytes()); 
            }
                        
        }
    }

    @Override    
    public void cut(CutLayer layer) throws IOException, CutterException {
        for(final CutPath path : layer.getPaths()){
            cut(path);
        }
    }

    @Override    
    public void cut(CutFile cutFile) throws IOException, CutterException{       
        for(final CutLayer layer : cutFile.getLayers()){
            cut(layer);
        }        
        
    }

    @Override    
    public void close() throws IOException, CutterException, InterruptedException {
        if(port != null) {
            // Lifts the pen at (0, 0) before closing; nothing is written when no port was given.
            port.write(HPGL2CommandBuilder.PenUp(0, 0).add(HPGL2CommandBuilder.Terminator));
            port.close();
        }
    }

    @Override    
    public boolean enableRollServer() {
        return false;
    }

    @Override    
    public RollJobInfo readRollServer() {
        return null;
    }

    @Override    
    public boolean disableRollServer() {
        return false;
    }

    @Override    
    public boolean hasUI() {
        return false;
    }

    @Override    
    public boolean driverSupports(ICutterDriver.SupportedFeature feature) {
        // Only JOBOPTIONS is reported as supported; every other feature, including CURVES, returns
        // false.
        if(feature.equals(ICutterDriver.SupportedFeature.JOBOPTIONS))
            return true;
        else
            return false;
    }
    
    @Override    
    public JComponent createProxy(UIProperty property, UIType uIType) {
        return new JPanel();
    }

    /**
     * Divides by 2.5 and truncates toward zero: 1000 gives 400 and -3 gives -1.
     */
    private int convertToUnits(int units){
        return (int) (units/2.5);
    }
    /**
     * Returns a new Point whose x holds the converted y and whose y holds the converted x.
     */
    private Point convertToUnits(Point pt){
        return new Point(convertToUnits(pt.y), convertToUnits(pt.x));
    }    
}
