package onyx.cutters.languages.dmpl;

import java.awt.Point;
import java.io.IOException;
import java.util.Collection;

import onyx.core.comm.IPort;
import onyx.core.util.ByteString;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * Writes the DMPL language of the Summa cutters to a port.
 * <p>
 * Two modes: the command interpreter (";@:" ... "END.") takes "SET name=value." statements and
 * commands such as "LOAD_MARKERS."; the cut data (";:" ... "@") takes DMPL plotting commands.
 * Coordinates come in hundredths of a millimetre and are sent in DMPL's 0.001 inch units (EC1).
 */
@LanguageResourceKey("cutters/languages/dmpl")
public class DMPL
{
    /** Hundredths of a millimetre per 0.001 inch. */
    private static final double UNITS_PER_MIL = 2.54;

    /** Line segments a Bezier curve is cut in. */
    private static final int BEZIER_STEPS = 16;

    private IPort port;

    /** Last point sent, in the caller's units. */
    private Point current = new Point(0, 0);

    public static String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(DMPL.class, key);
    }

    public void setPort(IPort port)
    {
        this.port = port;
    }

    private void send(String text) throws IOException
    {
        port.write(new ByteString(text));
    }

    // ---- command interpreter ----

    public void startCommandInterpreter() throws IOException
    {
        send(";@:");
    }

    public void stopCommandInterpreter() throws IOException
    {
        send("END.");
    }

    /** Sends every setting's "SET" statement; settings with nothing to send are skipped. */
    public void loadSettings(Collection<DMPLSetting> settings) throws IOException
    {
        for (DMPLSetting setting : settings)
        {
            ByteString statement = setting.toByteString();
            if (statement.length() > 0)
                port.write(statement);
        }
    }

    /**
     * Describes the registration marks to look for: the OPOS mode, the size of a mark, the
     * distances between the marks and the number of marks along each side.
     */
    public void setRegistrationMarks(String oposMode, int markWidth, int markHeight, double height, double width,
                                     int marksPerSide) throws IOException
    {
        send("SET OPOS_MODE=" + oposMode + ".");
        send("SET MARKER_X_SIZE=" + markWidth + ".");
        send("SET MARKER_Y_SIZE=" + markHeight + ".");
        // Distances are rounded to whole numbers. Width sets the X distance and height the Y
        // distance, even though height comes first in the parameters.
        send("SET MARKER_X_DIS=" + Math.round(width) + ".");
        send("SET MARKER_Y_DIS=" + Math.round(height) + ".");
        // The X marker count is fixed at two; only the Y count follows marksPerSide.
        send("SET MARKER_X_N=2.");
        send("SET MARKER_Y_N=" + marksPerSide + ".");
    }

    /** Has the cutter find the marks described by setRegistrationMarks. */
    public void loadRegistrationMarks() throws IOException
    {
        send("LOAD_MARKERS.");
    }

    /** Switches flex cutting on with its lengths and pressures. */
    public void setFlexValues(int cutLength, int flexLength, int fullPressure, int flexPressure) throws IOException
    {
        send("SET FLEX_CUT=ON.");
        send("SET CUT_LENGTH=" + cutLength + ".");
        send("SET FLEX_LENGTH=" + flexLength + ".");
        send("SET FULL_PRESSURE=" + fullPressure + ".");
        send("SET FLEX_PRESSURE=" + flexPressure + ".");
    }

    public void disablePanelling() throws IOException
    {
        send("SET PANELLING=OFF.");
    }

    /** Cuts the media off behind the job; sent after endOfPlot. */
    public void cutOffMedia() throws IOException
    {
        startCommandInterpreter();
        // CUT_OFF is an interpreter command, so it gets its own ";@:" ... "END." block.
        send("CUT_OFF.");
        stopCommandInterpreter();
    }

    // ---- cut data ----

    /** Enters DMPL: home, absolute coordinates, 0.001 inch units. */
    public void startCutData() throws IOException
    {
        // The tool goes home here, so current restarts at the origin for relative moves.
        current = new Point(0, 0);
        send(";:HAEC1 ");
    }

    /** Lifts the tool, returns home and leaves DMPL. */
    public void stopCutData() throws IOException
    {
        send("U H @");
    }

    /** Ends the plot and leaves DMPL without returning home. */
    public void endOfPlot() throws IOException
    {
        send("U @");
    }

    /** Selects the tool (pen) number. */
    public void setCut(int tool) throws IOException
    {
        send("P" + tool + " ");
    }

    /** Velocity in cm/s. */
    public void setVelocity(int velocity) throws IOException
    {
        send("V" + velocity + " ");
    }

    /** Knife pressure in grams. */
    public void setForce(int force) throws IOException
    {
        send("BP" + force + " ");
    }

    public void penUp() throws IOException
    {
        send("U ");
    }

    /** Moves with the tool up; relative adds x and y to the current point. */
    public void moveTo(int x, int y, boolean relative) throws IOException
    {
        if (relative)
        {
            x += current.x;
            y += current.y;
        }
        current = new Point(x, y);
        // current stays in the caller's units and only the text sent is converted, so relative
        // moves do not gather rounding error.
        send("U" + toDevice(x) + "," + toDevice(y) + " ");
    }

    /** Cuts a straight line from the current point. */
    public void cutTo(int x, int y) throws IOException
    {
        current = new Point(x, y);
        send("D" + toDevice(x) + "," + toDevice(y) + " ");
    }

    /** Cuts a cubic Bezier curve from the current point as a run of short lines. */
    public void bezierCurveCutTo(Point control1, Point control2, Point end) throws IOException
    {
        // The start point is kept because each cutTo in the loop moves current.
        Point start = current;
        // i starts at 1 because t = 0 is the start point itself; i = 16 gives t = 1, exactly the
        // end point.
        for (int i = 1; i <= BEZIER_STEPS; i++)
        {
            double t = (double) i / BEZIER_STEPS;
            double u = 1 - t;
            double x = u * u * u * start.x + 3 * u * u * t * control1.x + 3 * u * t * t * control2.x + t * t * t * end.x;
            double y = u * u * u * start.y + 3 * u * u * t * control1.y + 3 * u * t * t * control2.y + t * t * t * end.y;
            cutTo((int) Math.round(x), (int) Math.round(y));
        }
        // Copies end so that later changes to the caller's Point do not move current.
        current = new Point(end);
    }

    private static long toDevice(int units)
    {
        // Rounds to the nearest device unit: 2540 hundredths of a millimetre (25.4 mm) becomes
        // 1000, and 100 becomes 39.
        return Math.round(units / UNITS_PER_MIL);
    }
}
