package onyx.cutters.languages.mhgl2;

import java.awt.Point;
import java.io.IOException;

import onyx.core.comm.BufferedPort;
import onyx.core.comm.IPort;
import onyx.core.util.ByteString;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.ErrorLog;

/**
 * Writes the MHGL2 language (the HP-GL dialect of the Mutoh cutters) to a port, built from
 * MHGL2CommandBuilder's commands. moveTo and cutTo take points in hundredths of a millimetre and
 * scale them by the device's conversion factor (0.4, i.e. 0.025 mm plotter units, unless the
 * device reports that it counts in hundredths of a millimetre); the ...CRLF forms take points
 * already in device units and end the line with CR LF. The boolean of the point commands asks
 * for relative coordinates (PR) instead of absolute ones (PA).
 */
@LanguageResourceKey("cutters/languages/mhgl2")
public class MHGL2
{
    /** How long the device may take to answer the factors query. */
    private static final long RESPONSE_TIMEOUT = 5000;

    private IPort port;
    /**
     * 0.4 turns hundredths of a millimetre into 0.025 mm units: 100 (1 mm) becomes 40.
     */
    private double conversionFactor = 0.4;
    /**
     * The PA/PR mode last sent. pointCommand sends PR or PA only when it changes, so it must match
     * the device.
     */
    private boolean relative = false;

    public static String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(MHGL2.class, key);
    }

    /**
     * Takes the port; a port that talks back is asked for its factors (OF) to learn the unit. Then
     * the device is initialised.
     */
    public void init(IPort port) throws IOException, InterruptedException
    {
        this.port = port;
        // A new port is taken to be in absolute mode; no PA is sent until a relative point
        // switches it.
        this.relative = false;
        if (port.isBiDirectional())
        {
            write(MHGL2CommandBuilder.OutputFactors());
            // The OF query must leave a buffered port before the answer is awaited, or the wait
            // would run out.
            flush();
            byte response[] = readResponse();
            // Without an answer the factor stays as it was: 0.4, or what an earlier init learned.
            if (response != null)
                conversionFactor = new OutputFactorsResponse(response).getConversionFactor();
            else
                ErrorLog.getInstance().logError("MHGL2: no answer to OF, keeping factor " + conversionFactor);
        }
        write(MHGL2CommandBuilder.Initialize());
    }

    /** Reads up to the carriage return that ends an answer, or null when none comes in time. */
    private byte[] readResponse() throws IOException, InterruptedException
    {
        ByteString answer = new ByteString(32);
        long deadline = System.currentTimeMillis() + RESPONSE_TIMEOUT;
        // The deadline covers the whole answer, not each read, so a slow trickle of bytes still
        // ends after 5 seconds.
        while (System.currentTimeMillis() < deadline)
        {
            byte read[] = port.read();
            if (read == null || read.length == 0)
            {
                // Empty reads are polled every 20 ms rather than in a busy loop.
                Thread.sleep(20);
                continue;
            }
            for (byte b : read)
            {
                // The terminator is not part of the answer, and bytes after it in the same read
                // are dropped.
                if (b == MHGL2CommandBuilder.OUTPUT_TERMINATOR)
                    return answer.getBytes();
                answer.add(b);
            }
        }
        return null;
    }

    private void write(ByteString command) throws IOException
    {
        port.write(command);
    }

    /** Sends what a BufferedPort still holds. */
    public void flush() throws IOException
    {
        if (port instanceof BufferedPort)
            ((BufferedPort) port).flush();
    }

    public void sendCRLF() throws IOException
    {
        write(new ByteString(2).add(13).add(10));
    }

    // ---- settings ----

    public void sendSpeedSetting(int speed) throws IOException
    {
        write(MHGL2CommandBuilder.VelocitySelect(Integer.valueOf(speed), null));
    }

    /** Without a value the device goes back to its own speed. */
    public void sendSpeedSetting() throws IOException
    {
        write(MHGL2CommandBuilder.VelocitySelect());
    }

    public void sendAccelerationSetting(int acceleration) throws IOException
    {
        write(MHGL2CommandBuilder.AccelerationSelect(Integer.valueOf(acceleration), null));
    }

    public void sendAccelerationSetting(double acceleration) throws IOException
    {
        write(MHGL2CommandBuilder.AccelerationSelect(Double.valueOf(acceleration), null));
    }

    public void sendAccelerationSetting() throws IOException
    {
        write(MHGL2CommandBuilder.AccelerationSelect());
    }

    /** Force as ZF. */
    public void sendForceSetting(int force) throws IOException
    {
        write(MHGL2CommandBuilder.ForceSelect(Integer.valueOf(force), null));
    }

    /** Force as FS. */
    public void sendForceFSSetting(int force) throws IOException
    {
        write(MHGL2CommandBuilder.ForceFSSelect(Integer.valueOf(force), null));
    }

    public void sendForceFSSetting() throws IOException
    {
        write(MHGL2CommandBuilder.ForceFSSelect());
    }

    public void sendToolOffset(double offset) throws IOException
    {
        write(MHGL2CommandBuilder.ToolOffsetSelect(Double.valueOf(offset)));
    }

    public void sendToolOffset() throws IOException
    {
        write(MHGL2CommandBuilder.ToolOffsetSelect());
    }

    /** Selects the tool (pen) by number. */
    public void setCuttingTool(int tool) throws IOException
    {
        write(MHGL2CommandBuilder.SelectPen(Integer.valueOf(tool)));
    }

    /** Lowers and lifts the blade where it stands so it turns into the cutting direction. */
    public void sendAdjustBladeDirection() throws IOException
    {
        write(new ByteString("PD;PU;").add(13).add(10));
    }

    // ---- user line patterns (UL / LT) ----

    /** Starts the definition of user line pattern patno: "UL patno". */
    public void startUserLine(int patno) throws IOException
    {
        write(new ByteString("UL" + patno));
    }

    /** Adds one dash and one gap to the pattern being defined. */
    public void addUserLineGaps(double dash, double gap) throws IOException
    {
        // Java prints doubles as given by Double.toString, so 2 is sent as "2.0" and 0.0001 as
        // "1.0E-4".
        write(new ByteString("," + dash + "," + gap));
    }

    /**
     * Ends the definition and selects the pattern with its length in millimetres; a spread
     * pattern (negative number) is fitted so every line starts and ends with a whole dash.
     */
    public void endUserLine(int patno, double length, boolean spreading) throws IOException
    {
        // E.g. patno 3, length 5.0, spreading gives ";LT-3,5.0,1;".
        write(new ByteString(";LT" + (spreading ? -patno : patno) + "," + length + ",1;"));
    }

    /** Back to solid lines and the default patterns. */
    public void resetUserLine() throws IOException
    {
        // This does not touch the PA/PR mode kept in 'relative'.
        write(new ByteString("LT;UL;"));
    }

    // ---- moves and cuts ----

    public void PenUp(boolean crlf) throws IOException
    {
        // Raw PU leaves the tracked PA/PR mode unchanged.
        ByteString command = new ByteString("PU;");
        if (crlf)
            command.add(13).add(10);
        write(command);
    }

    public void moveTo(Point point, boolean relative) throws IOException
    {
        write(pointCommand("PU", scale(point), relative, false));
    }

    public void cutTo(Point point, boolean relative) throws IOException
    {
        write(pointCommand("PD", scale(point), relative, false));
    }

    public void moveToCRLF(Point point, boolean relative) throws IOException
    {
        write(pointCommand("PU", point, relative, true));
    }

    public void cutToCRLF(Point point, boolean relative) throws IOException
    {
        write(pointCommand("PD", point, relative, true));
    }

    private Point scale(Point point)
    {
        // Each point is rounded on its own. In relative mode the errors add up: with 0.4, repeated
        // moves of 1 round to 0 and never move.
        return new Point((int) Math.round(point.x * conversionFactor), (int) Math.round(point.y * conversionFactor));
    }

    private ByteString pointCommand(String pen, Point point, boolean relative, boolean crlf)
    {
        ByteString command = new ByteString(24);
        // Every point must go through here to keep 'relative' right; a PA or PR written another
        // way would leave it wrong.
        if (relative != this.relative)
        {
            command.add(relative ? "PR;" : "PA;");
            this.relative = relative;
        }
        // E.g. a relative cut of (120, -40) writes "PD120,-40;".
        command.add(pen + point.x + "," + point.y + ";");
        if (crlf)
            command.add(13).add(10);
        return command;
    }

    /** Lifts the tool, goes home and ends the job. */
    public void endJob() throws IOException
    {
        write(new ByteString("PU;"));
        // Home is sent in absolute mode, so PA is added first when the last point was relative.
        write(pointCommand("PU", new Point(0, 0), false, false));
        write(new ByteString("SP0;"));
    }

    // ---- registration (targeting) and laser ----

    /** Switches laser plotting (the pointer that shows where the tool is) on or off. */
    public void sendLaserSetting(boolean on) throws IOException
    {
        write(MHGL2CommandBuilder.LaserSetting(on));
    }

    /** The operator shows the marks with the laser: frame size and overlap in device units. */
    public void useManualTargeting(int frameWidth, int frameHeight, int overlapX, int overlapY) throws IOException
    {
        write(MHGL2CommandBuilder.ManualTargeting(frameWidth, frameHeight, overlapX, overlapY));
    }

    /** The cutter's sensor finds the marks: frame size and overlap in device units. */
    public void useAutomaticTargeting(int frameWidth, int frameHeight, int overlapX, int overlapY) throws IOException
    {
        write(MHGL2CommandBuilder.AutomaticTargeting(frameWidth, frameHeight, overlapX, overlapY));
    }

    // ---- segmented (multi-frame) files of the vinyl cutters ----

    public void useAutomaticMultiframeAlignment(int numSegments) throws IOException
    {
        write(MHGL2CommandBuilder.AutomaticMultiframeTargeting(numSegments));
    }

    public void startMultiFrameVC() throws IOException
    {
        write(MHGL2CommandBuilder.MultiframeStartSegmentVC());
    }

    public void normalMultiFrameVC(int segment) throws IOException
    {
        write(MHGL2CommandBuilder.MultiframeNormalSegmentVC(segment));
    }

    public void stopMultiFrameVC(int segment) throws IOException
    {
        write(MHGL2CommandBuilder.MultiframeStopSegmentVC(segment));
    }

    /** Ends the open AL5 line of a segment start with the frame's origin and far corner. */
    public void addMultiFrameSegmentVC(int originX, int originY, int frameX, int frameY) throws IOException
    {
        ByteString command = new ByteString(32);
        command.add("," + originX + "," + originY);
        MHGL2CommandBuilder.addMultiframeTargetPositions(command, frameX, frameY);
        // Unlike the other point commands, this line ends with the terminator and then CR LF.
        command.add(MHGL2CommandBuilder.TERMINATOR).add(13).add(10);
        write(command);
    }

    /** Ends zero-based segment 'segment'. */
    public void endMultiFrameVC(int segment) throws IOException
    {
        write(MHGL2CommandBuilder.MultiframeSegmentEnd(segment));
    }

    public void endAutomaticMultiframeAlignmentVC() throws IOException
    {
        write(MHGL2CommandBuilder.endAutomaticMultiframeTargetingVC());
    }
}
