/*
 * Drives the cutter over an IPort by writing byte sequences. open sends a PJL reset and language
 * switch, a page size derived from the cut file's registration marks and optional speed and force
 * commands, and sets a translation that moves coordinates to an origin near the top-left mark. The
 * cut overloads walk file, layer and path down to single segments; each segment is translated,
 * scaled by convertToUnits and written with x and y exchanged as HPGL2 commands. close ends the
 * page, optionally asks for a sheet cut and closes the port. Calls must run open, then cut, then
 * close, and job settings loaded before open take effect in open and close.
 */
package onyx.cutters.sei;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.comm.IPort;
import onyx.core.comm.LinePrinter;
import onyx.core.comm.PortType;
import onyx.core.cutfile.CubicToSegment;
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
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.UnitConvert;

public class SeiCutterDriver implements ICutterDriver {

    private IPort port;
    Collection<ICutterSetting> jobSettingsList;
    Collection<ICutterSetting> layerSettingsList;
    private SeiCutterSetting cutterSettings;
    private SeiCutJobSetting jobSettings;
    private SeiCutLayerSetting layerSettings;
    /**
     * Built as identity in the constructor and replaced in open, so cut calls made before open
     * send untransformed points.
     */
    private AffineTransform pointTransformer;
    private static final byte ESCAPE = 0x1b, PJL_END = 0x0a;
    private static final String PJL_START = "@PJL ";

    public SeiCutterDriver(IPort port, ICutterSetting cutterSettings,
            Collection<ICutterSetting> jobSettingsList, Collection<ICutterSetting> layerSettingsList) {
        this.port = port;
        this.cutterSettings = (SeiCutterSetting) cutterSettings;
        this.jobSettingsList = jobSettingsList;
        this.layerSettingsList = layerSettingsList;
        pointTransformer = new AffineTransform();
    }

    public void loadCutterSettings(ICutterSetting cutterSettings) {
        if (cutterSettings instanceof SeiCutterSetting)
            this.cutterSettings = (SeiCutterSetting) cutterSettings;
        else
            this.jobSettings = null;
    }

    public void loadJobSettings(ICutterSetting jobSettings) {
        if (jobSettings instanceof SeiCutterSetting)
            this.jobSettings = (SeiCutJobSetting) jobSettings;
        else
            this.jobSettings = null;
    }

    public void loadLayerSettings(ICutterSetting layerSettings) {
        if (layerSettings instanceof SeiCutLayerSetting)
            this.layerSettings = (SeiCutLayerSetting) layerSettings;
        else
            this.layerSettings = null;
    }

    public void setRotation(Rotate position) {

    }

    public void open(CutFile cutfile) throws IOException, CutterException, InterruptedException {
        port.open();
        if (port.type() == PortType.TCPIP)
            LinePrinter.start(port);

        ByteString str = new ByteString(256);

        str.add((byte) 0xBE);
        str.add(ESCAPE).add("%").add("%-12345X");
        str.add(PJL_START).add("RESET").add(PJL_END);
        str.add(PJL_START).add("ENTER LANGUAGE=RDGL3");
        str.add((byte) 0xAB).add("P5,1;");

        // Page size and origin come from these three marks; the bottom-right mark is not
        // consulted.
        CutRegMark top_left = CutFileUtils.getTopLeftMark(cutfile);
        CutRegMark top_right = CutFileUtils.getTopRightMark(cutfile);
        CutRegMark bottom_left = CutFileUtils.getBottomLeftMark(cutfile);

        int distance = UnitConvert.inches2mm(.5); // default distance from white mark to edge of
        // object

        int offset_vert = (distance >> 1);
        // The right shift halves distance rounding down for positive values, so the two offsets
        // together are one less than distance when it is odd (13 gives 6 and 6).
        int offset_horiz = (distance >> 1); // centered under white mark

        // Each span is the mark distance less one offset at each end; e.g. top_left.x 1000,
        // top_right.x 21000 and offset 6 give 20994 - 1006 = 19988, which convertToUnits turns
        // into 7995.
        int page_width = (top_right.x - offset_horiz) - (top_left.x + offset_horiz);
        int page_length = (bottom_left.y - offset_vert) - (top_left.y + offset_vert);

        page_length = convertToUnits(page_length);
        page_width = convertToUnits(page_width);
        // Length is passed before width, matching the exchanged axis order used for every
        // coordinate in cut.
        str.add(HPGL2CommandBuilder.PageSize(page_length, page_width, true));

        // Speed and force are written only if a job setting was loaded before open; with none, no
        // speed or force command is sent.
        if (jobSettings != null) {
            str.add("!ST1,");
            str.add(HPGL2CommandBuilder.VelocitySelect(jobSettings.speedValue, false)).add(",");
            str.add("!FS" + jobSettings.forceValue);
            str.add(HPGL2CommandBuilder.Terminator);
        }

        // The origin depends on the source application: for the checked name it is top_left plus
        // half of distance on each axis, otherwise top_left plus the full distance.
        if (cutfile.applicationName.equalsIgnoreCase("postershop"))
            pointTransformer = AffineTransform.getTranslateInstance(-(top_left.x + offset_horiz),
                    -(top_left.y + offset_vert));
        else
            pointTransformer = AffineTransform.getTranslateInstance(-(top_left.x + distance),
                    -(top_left.y + distance));

        // The whole header goes out in one write, after the transform for the following cut calls
        // is in place.
        port.write(str);
    }

    public void cut(CutPath path) throws IOException, CutterException {
        // pt is reused for every move and line segment; transform writes into it rather than
        // allocating a new point.
        Point pt = new Point(0, 0);
        // driverSupports reports true only for JOBOPTIONS, so the flattened segment list is the
        // one iterated here.
        for (IPathSegment seg : (driverSupports(SupportedFeature.CURVES) ? path.getPathSegments()
                : path.getPathSegmentsFlattened())) {
            if (seg instanceof MoveToSegment) {
                pointTransformer.transform(seg.getEndPoint(), pt);
                // PenUp and PenDown take y before x, and each segment is written on its own
                // followed by the terminator.
                ByteString str = HPGL2CommandBuilder.PenUp(convertToUnits(pt.y),
                        convertToUnits(pt.x)).add(HPGL2CommandBuilder.Terminator);
                port.write(str.getBytes());
            } else if (seg instanceof LineToSegment) {
                pointTransformer.transform(seg.getEndPoint(), pt);
                ByteString str = HPGL2CommandBuilder
                        .PenDown(convertToUnits(pt.y), convertToUnits(pt.x)).add(HPGL2CommandBuilder.Terminator);
                port.write(str.getBytes());
            } else if (seg instanceof CubicToSegment) {
                Point cc1 = seg.getFirstControlPoint();
                Point cc2 = seg.getSecondControlPoint();
                Point end = seg.getEndPoint();
                // Control and end points are transformed in place on the objects the segment
                // returned; convertToUnits(Point) then scales them and exchanges x and y to match
                // the order used for lines.
                pointTransformer.transform(cc1, cc1);
                pointTransformer.transform(cc2, cc2);
                pointTransformer.transform(end, end);
                ByteString str = HPGL2CommandBuilder.BezierAbsolute(convertToUnits(cc1),
                        convertToUnits(cc2), convertToUnits(end)).add(HPGL2CommandBuilder.Terminator);
                port.write(str.getBytes());
            }
        }
    }

    public void cut(CutLayer toCut) throws IOException, CutterException {
        // Output for every layer and path comes from cut(CutPath), in the order the collections
        // yield them.
        for (CutPath path : toCut.getPaths())
            cut(path);
    }

    public void cut(CutFile toCut) throws IOException, CutterException {
        for (CutLayer layer : toCut.getLayers())
            cut(layer);
    }

    public void close() throws IOException, CutterException, InterruptedException {
        // The two branches differ only by the DO SHEETCUT PJL line, sent when the loaded job
        // setting has cutOffPage set; both lift the pen, send PG;, exit through ESC%-12345X and
        // reset the language.
        if (jobSettings != null && jobSettings.cutOffPage) {
            ByteString str = new ByteString(256);
            str.add(HPGL2CommandBuilder.PenUp());
            str.add(HPGL2CommandBuilder.Terminator);
            str.add("PG;");
            str.add(ESCAPE);
            str.add("%-12345X");
            str.add(PJL_START).add("DO SHEETCUT").add(PJL_END);
            str.add(PJL_START).add("RESET").add(PJL_END);
            str.add(PJL_START).add("ENTER LANGUAGE=RESET").add(PJL_END);
            port.write(str);
        } else {
            ByteString str = new ByteString(256);
            str.add(HPGL2CommandBuilder.PenUp());
            str.add(HPGL2CommandBuilder.Terminator);
            str.add("PG;");
            str.add(ESCAPE);
            str.add("%-12345X");
            str.add(PJL_START).add("RESET").add(PJL_END);
            str.add(PJL_START).add("ENTER LANGUAGE=RESET").add(PJL_END);
            port.write(str);
        }
        if (port != null)
            port.close();
    }

    public boolean enableRollServer() {
        return false;
    }

    public RollJobInfo readRollServer() {
        return null;
    }

    public boolean disableRollServer() {
        return false;
    }

    // /////////////////// UI ////////////////////////////////////////////

    public boolean hasUI() {
        return false;
    }

    public boolean driverSupports(SupportedFeature feature) {
        // Only JOBOPTIONS is reported; CURVES being false is what makes cut iterate flattened
        // paths.
        if (feature.equals(SupportedFeature.JOBOPTIONS))
            return true;
        return false;
    }

    public javax.swing.JComponent createProxy(UIProperty group, UIType type) {
        return new javax.swing.JPanel();
    }

    // ////////////////// UI /////////////////////////////////////////////

    // /////////////////// Routine functions //////////////////////////////

    private int convertToUnits(int i) {
        // Divides by 2.5 and truncates toward zero, so 1000 gives 400, 7 gives 2 and -3 gives -1.
        return (int) (i / 2.5);
    }

    private Point convertToUnits(Point p) {
        // Returns a new point with the scaled y in x and the scaled x in y, the same exchange cut
        // applies to pen moves.
        return new Point(convertToUnits(p.y), convertToUnits(p.x));
    }

    // /////////////////// Routine functions //////////////////////////
}
