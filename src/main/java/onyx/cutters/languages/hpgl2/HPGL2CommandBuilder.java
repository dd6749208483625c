package onyx.cutters.languages.hpgl2;

import java.awt.Point;

import onyx.core.util.ByteString;

/**
 * This class contains some static methods for building up some HPGL2 commands from java.
 */
public class HPGL2CommandBuilder {

    /** The terminator character for many HPGL2 commands */
    public final static ByteString Terminator = new ByteString(";");

  /****************************

    // Map HPGL commands
   *****************************/
    public static ByteString BeginPlot() {
        // Bare command with no parameters and no terminator; callers append the arguments and the
        // terminator themselves.
        return new ByteString("BP");
    }

    /**
     * Builds a BP command followed by the given point.
     *
     * @param x first parameter of the command
     * @param y second parameter of the command
     * @param terminateCommand whether to append the terminator
     * @return "BP<int>,<int>", optionally terminated
     */
    public static ByteString BeginPlot(int x, int y, boolean terminateCommand) {
        // With startComma true there is no comma between "BP" and the point, so (10, 20, true)
        // gives "BP10,20;".
        return terminateCommand ? BeginPlot().add(PointEntry(x, y, true)).add(Terminator) :
                BeginPlot().add(PointEntry(x, y, true));
    }

    public static ByteString DigitizePoint() {
        return new ByteString("DP").add(Terminator);
    }

    public static ByteString Initialize() {
        return new ByteString("IN").add(Terminator);
    }

    /**
     * The code is joined straight onto "IN", so Initialize(3) gives "IN3;".
     */
    public static ByteString Initialize(int code) {
        return new ByteString("IN" + code).add(Terminator);
    }

    public static ByteString OutputDigitizedPointAndPenStatus() {
        return new ByteString("OD").add(Terminator);
    }

    public static ByteString OutputError() {
        return new ByteString("OE").add(Terminator);
    }

    public static ByteString OutputHardClipLimits() {
        return new ByteString("OH").add(Terminator);
    }

    public static ByteString OutputIdentification() {
        return new ByteString("OI").add(Terminator);
    }

    public static ByteString OutputStatus() {
        return new ByteString("OS").add(Terminator);
    }

    // Map HPGL commands
    /*
     * PointEntry (Point, boolean)
     *
     * Builds an (<int>, <int>) reference from a Point. Leading comma denotes that the point
     * may not be the first argument to a command, so the leading comma can be suppressed
     * by setting the value of the startComma parameter to true.
     *
     * Parameters:
     *      Point p: Point to format
     *      boolean startComma:   Suppress the leading comma if p is the first
     *                           between-parenthesis argument to a command.
     * Returns:
     *      ByteString: a string containing <int>,<int>
     */
    public static ByteString PointEntry(Point p, boolean startComma) {
        return PointEntry(p.x, p.y, startComma);
    }

    /**
     * startComma true means the point is the first argument, so no leading comma is written: (5,
     * -7, true) gives "5,-7" and (5, -7, false) gives ",5,-7". The 10 only sizes the buffer and
     * does not limit the length.
     */
    public static ByteString PointEntry(int x, int y, boolean startComma) {
        ByteString retval = new ByteString(10);
        if (!startComma) retval.add(",");
        retval.add((Integer.valueOf(x)).toString());
        retval.add(",");
        retval.add((Integer.valueOf(y)).toString());
        return retval;
    }

    public static ByteString PageSize(int width, int height, boolean terminateCommand) {
        // Unlike BeginPlot, a space separates "PS" from the size, so (100, 200, true) gives "PS
        // 100,200;".
        return terminateCommand ? new ByteString("PS ").add(PointEntry(width, height, true)).add(Terminator) :
                new ByteString("PS ").add(PointEntry(width, height, true));
    }

    public static ByteString PlotAbsolute() {
        return new ByteString("PA");
    }

    public static ByteString PlotAbsoluteCRLF() {
        // Ends with the bytes 13 and 10 (carriage return, line feed) instead of the ";"
        // terminator.
        return new ByteString("PA").add(13).add(10);
    }

    /**
     * Nothing is appended after the point, so the caller must add the terminator or further
     * points.
     */
    public static ByteString PlotAbsolute(int x, int y) {
        return PlotAbsolute().add(PointEntry(x, y, true));
    }

    public static ByteString PlotRelative(boolean terminateCommand) {
        return terminateCommand ? new ByteString("PR").add(Terminator) : new ByteString("PR");
    }

    /**
     * PenDown()
     *
     * "Bare" PenDown command. Requires trailing parameters to become a valid command.
     * @return "PD" in a ByteString
     */
    public static ByteString PenDown() {
        return new ByteString("PD");
    }

    /**
     * PenDown(int, int)
     *
     * Plots to the position denoted by the parameters given with the pen down.
     * @param x x coordinate to draw to
     * @param y y coordinate to draw to
     * @return  ByteString with "PD <int>,<int>" in it.
     */
    public static ByteString PenDown(int x, int y) {
        // Neither PenDown nor PenUp with coordinates appends a terminator, so the caller must
        // close the command.
        return PenDown().add(" ").add(PointEntry(x, y, true));
    }

    /**
     * PenDownNS(int, int)
     *
     * Same as PenDown(int, int) but without a space between the command and the coordinates.
     *
     * @param x x coordinate to draw to
     * @param y y coordinate to draw to
     * @return  ByteString with "PD<int>,<int>" in it.
     **/
    public static ByteString PenDownNS(int x, int y) {
        return PenDown().add(PointEntry(x, y, true));
    }

    /**
     * PenUp()
     *
     * "Bare" PenUp command. Requires trailing parameters to become a valid command.
     * @return "PU" in a ByteString
     */
    public static ByteString PenUp() {
        return new ByteString("PU");
    }

    /**
     * PenUp(int, int)
     *
     * Plots to the position denoted by the parameters given with the pen up.
     * @param x x coordinate to draw to
     * @param y y coordinate to draw to
     * @return  ByteString with "PU <int>,<int>" in it.
     */
    public static ByteString PenUp(int x, int y) {
        return PenUp().add(" ").add(PointEntry(x, y, true));
    }

    /**
     * PenUpNS(int, int)
     *
     * Same as PenUp(int, int) but without a space between the command and the coordinates.
     * @param x x coordinate to draw to
     * @param y y coordinate to draw to
     * @return  ByteString with "PU<int>,<int>" in it.
     **/
    public static ByteString PenUpNS(int x, int y) {
        return PenUp().add(PointEntry(x, y, true));
    }

    public static ByteString BezierAbsolute(Point p1, Point p2, Point p3) {
        // Only the first point drops its leading comma, so the three points form one list: "BZ
        // x1,y1,x2,y2,x3,y3" with no terminator.
        return new ByteString("BZ ").add(PointEntry(p1, true)).add(PointEntry(p2, false)).add(PointEntry(p3, false));
    }

    public static ByteString BezierRelative(Point p1, Point p2, Point p3) {
        // Same argument layout as BezierAbsolute, with "BR" as the command.
        return new ByteString("BR ").add(PointEntry(p1, true)).add(PointEntry(p2, false)).add(PointEntry(p3, false));
    }

    public static ByteString SelectPen() {
        return new ByteString("SP");
    }

    /**
     * SelectPen(int)
     *
     * Sets the currently selected pen
     * @param pennum pen number to select
     * @return a ByteString "SP<pennum>"
     */
    public static ByteString SelectPen(int pennum) {
        // Unterminated, so SelectPen(2) gives "SP2".
        return SelectPen().add((Integer.valueOf(pennum)).toString());
    }

    public static ByteString VelocitySelect(boolean terminateCommand) {
        ByteString retval = new ByteString("VS");
        return terminateCommand ? retval.add(Terminator) : retval;
    }

    public static ByteString VelocitySelect(int velocity, boolean terminateCommand) {
        // VelocitySelect(false) is called so that the terminator, if requested, comes after the
        // number: (30, true) gives "VS30;".
        ByteString retval = VelocitySelect(false).add((Integer.valueOf(velocity)).toString());
        return terminateCommand ? retval.add(Terminator) : retval;
    }

    public static ByteString ForceSelect(boolean terminateCommand) {
        ByteString retval = new ByteString("FS");
        return terminateCommand ? retval.add(Terminator) : retval;
    }

    public static ByteString ForceSelect(int force, boolean terminateCommand) {
        // Same ordering as VelocitySelect: (120, true) gives "FS120;".
        ByteString retval = ForceSelect(false).add((Integer.valueOf(force)).toString());
        return terminateCommand ? retval.add(Terminator) : retval;
    }

    public static ByteString ToolCheck() {
        return new ByteString("SQ");
    }

    public static ByteString ToolCheck(int caliptile) {
        return ToolCheck().add((Integer.valueOf(caliptile)).toString());
    }

    public static ByteString FoilCut() {
        return new ByteString("FC");
    }

    /**
     * VacuumControl(boolean)
     * @param on whether the vacuum is switched on
     * @return "PB2,1" when on, "PB2,0" otherwise
     */
    public static ByteString VacuumControl(boolean on) {
        // The first parameter picks the function and the second the state; the return value is
        // unterminated.
        return (on ? new ByteString("PB2,1") : new ByteString("PB2,0"));
    }

    public static ByteString VacuumDirection(boolean forward) {
        // forward sends 0 and reverse sends 1, the opposite of VacuumControl's on/off mapping.
        return (forward ? new ByteString("PB1,0") : new ByteString("PB1,1"));
    }

    public static ByteString ParkHeads() {
        return new ByteString("ZT0");
    }

    /**
     * OvercutDistance(distance)
     *
     * Sets the overcut distance
     * @param distance amount to overcut (scaled units)
     * @return  ByteString "OV<distance>;"
     */
    public static ByteString OvercutDistance(int distance) {
        return new ByteString("OV" + distance).add(Terminator);
    }

    /**
     * ArcAbsolute(x, y, z)
     *
     *  Manufactures an arc of angular extent z around point (x,y)
     * @param x x coordinate of center of arc
     * @param y y coordinate of center of arc
     * @param z number of degrees to draw
     * @return ByteString "AA<x>,<y>,<z>;"
     */
    public static ByteString ArcAbsolute(int x, int y, int z) {
        // The terminator is added inside the outer add, so ArcAbsolute(10, 20, 90) gives
        // "AA10,20,90;".
        return new ByteString("AA").add(PointEntry(x, y, true).add("," + z).add(Terminator));
    }
}
