package onyx.cutters.languages.gspgl;

import java.awt.Point;
import java.io.IOException;
import java.util.Collection;

import onyx.core.comm.IPort;
import onyx.core.util.ByteString;
import onyx.cutters.languages.gspgl.commands.ConfigurationResponse;
import onyx.cutters.languages.gspgl.commands.InvalidProtocolCommandException;
import onyx.cutters.languages.gspgl.commands.KeypressResponse;
import onyx.cutters.languages.gspgl.exceptions.DeviceTimeOutException;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.ErrorLog;

/**
 * Writes the GSPGL language of the Gerber cutters to a port. Every command goes out in a
 * ProtocolCommand frame. On a port that talks back each frame waits for the device's
 * acknowledgement, and the steps that need the operator (initialise, change tool, find a mark)
 * wait for the device's answer. Points come in hundredths of a millimetre and go out in the
 * device's thousandths of an inch, moved by the origin set with setOrigin.
 */
@LanguageResourceKey("cutters/languages/gspgl")
public class GSPGL
{
    /** How long the device may take to acknowledge a frame. */
    private static final long ACK_TIMEOUT = 10000;

    /** How long the operator may take at the device (insert a tool, press a key, find a mark). */
    private static final long OPERATOR_TIMEOUT = 10 * 60 * 1000;

    private IPort port;
    /**
     * Sequence number of the next frame; initialize sets it back to zero.
     */
    private int sequence = 0;
    private Point origin = new Point(0, 0);

    /** Bytes read from the port and not yet taken as a frame. */
    private byte pending[] = new byte[0];

    public static String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(GSPGL.class, key);
    }

    /**
     * Takes the port, resets the device and, on a port that talks back, waits for the operator's
     * key press and reads the device's configuration.
     */
    public void initialize(IPort port)
        throws IOException, InterruptedException, DeviceTimeOutException
    {
        this.port = port;
        // Sequence, origin and buffered bytes start fresh, so a second initialize carries nothing
        // over from the previous job.
        this.sequence = 0;
        this.origin = new Point(0, 0);
        this.pending = new byte[0];
        // On a port that talks back, send waits for this reset to be acknowledged.
        send(new ByteString(1).add(ProtocolCommand.INITIALIZE));
        if (port.isBiDirectional())
        {
            // Waits up to OPERATOR_TIMEOUT, ten minutes, for the key press answer before asking
            // for the configuration.
            waitForKeypress();
            send(new ByteString(1).add(ProtocolCommand.CONFIGURATION));
            ProtocolCommand answer = readAnswer(ProtocolCommand.CONFIGURATION, ACK_TIMEOUT);
            // A configuration that fails to parse is only logged; initialize still succeeds.
            try
            {
                ConfigurationResponse configuration = new ConfigurationResponse(answer);
                ErrorLog.getInstance().logInfo("GSPGL: device " + configuration.getDeviceType()
                        + ", cut width " + configuration.getCutAreaWidth());
            }
            catch (InvalidProtocolCommandException e)
            {
                ErrorLog.getInstance().logError("GSPGL: invalid configuration response");
            }
        }
    }

    /** Selects the tool; on a port that talks back waits until the operator confirms it. */
    public void selectTool(GSPGLTool tool)
        throws IOException, InterruptedException, DeviceTimeOutException
    {
        send(new ByteString(2).add(ProtocolCommand.TOOL_SELECT).add(tool.getToolByteValue()));
        if (port.isBiDirectional())
            waitForKeypress();
    }

    /** Sends the enable command of every enabled feature. */
    public void loadFeatures(Collection<GSPGLFeature> features)
        throws IOException, InterruptedException, DeviceTimeOutException
    {
        for (GSPGLFeature feature : features)
        {
            // Disabled features are skipped, not sent as off.
            if (feature.isEnabled())
                send(feature.enableCommand());
        }
    }

    /** Sends every setting; settings without a token are skipped. */
    public void loadSettings(Collection<GSPGLSetting> settings)
        throws IOException, InterruptedException, DeviceTimeOutException
    {
        for (GSPGLSetting setting : settings)
        {
            ByteString bytes = setting.toByteString();
            if (bytes.length() > 0)
                send(bytes);
        }
    }

    /**
     * Asks the device to find registration mark number 'mark' near 'hint' (relative to the last
     * found mark) and returns where it found it. A port that does not talk back can't answer,
     * so the hint comes back.
     */
    public Point findMark(int mark, Point hint)
        throws IOException, InterruptedException, DeviceTimeOutException
    {
        // The hint is sent without the origin added, unlike points from moveTo and cutTo.
        send(new ByteString(10).add(ProtocolCommand.FIND_MARK).add(mark)
                .add(GSPGLUtils.intToBytes(GSPGLUtils.convertToUnits(hint.x)))
                .add(GSPGLUtils.intToBytes(GSPGLUtils.convertToUnits(hint.y))));
        if (!port.isBiDirectional())
            return new Point(hint);
        ProtocolCommand answer = readAnswer(ProtocolCommand.FIND_MARK, OPERATOR_TIMEOUT);
        // The answer needs x and y, four bytes each, read from offsets 0 and 4.
        if (answer.data.length < 8)
            throw new IOException("GSPGL: short mark position");
        // Device units are turned back to hundredths of a millimetre; the origin is not taken off.
        return new Point(GSPGLUtils.convertFromUnits(GSPGLUtils.bytesToInt(answer.data, 0)),
                         GSPGLUtils.convertFromUnits(GSPGLUtils.bytesToInt(answer.data, 4)));
    }

    /** Every later point is moved by this origin. */
    public void setOrigin(Point origin)
    {
        // Copied so that later changes to the caller's Point do not move the origin.
        this.origin = new Point(origin);
    }

    public void moveTo(Point point)
        throws IOException, InterruptedException, DeviceTimeOutException
    {
        send(pointCommand(ProtocolCommand.MOVE, point));
    }

    public void cutTo(Point point)
        throws IOException, InterruptedException, DeviceTimeOutException
    {
        send(pointCommand(ProtocolCommand.CUT, point));
    }

    public void endOfJob()
        throws IOException, InterruptedException, DeviceTimeOutException
    {
        send(new ByteString(1).add(ProtocolCommand.END_OF_JOB));
    }

    private ByteString pointCommand(byte command, Point point)
    {
        // The origin is added before conversion: with origin (1000, 0), the point (500, 200) goes
        // out as (1500, 200) converted.
        return new ByteString(9).add(command)
                .add(GSPGLUtils.intToBytes(GSPGLUtils.convertToUnits(point.x + origin.x)))
                .add(GSPGLUtils.intToBytes(GSPGLUtils.convertToUnits(point.y + origin.y)));
    }

    /**
     * Frames and writes one command; on a port that talks back waits for its acknowledgement and
     * sends it again once if the device refuses it.
     */
    private void send(ByteString commandBytes)
        throws IOException, InterruptedException, DeviceTimeOutException
    {
        // Thread.interrupted also clears the flag, so a cancelled job stops before its next frame
        // is written and the interrupt is reported once, as InterruptedException.
        if (Thread.interrupted())
            throw new InterruptedException();
        ProtocolCommand command = new ProtocolCommand(sequence, commandBytes);
        // The number is taken before the retry loop, so a resend reuses it; the mask with SEQUENCE
        // makes it wrap around.
        sequence = (sequence + 1) & ProtocolCommand.LinkControlByte.SEQUENCE;
        // Attempt 0 is the first write and attempt 1 the only resend; a second refusal throws. A
        // timeout throws at once and is never retried.
        for (int attempt = 0; ; attempt++)
        {
            port.write(command.toByteString());
            if (!port.isBiDirectional())
                return;
            // Any frame that is not an ACK counts as a refusal, including an answer frame.
            ProtocolCommand answer = readFrame(ACK_TIMEOUT);
            if (answer.linkControlByte.isACK())
                return;
            if (attempt > 0)
                throw new IOException("GSPGL: device refused command " + command.command);
        }
    }

    private void waitForKeypress()
        throws IOException, InterruptedException, DeviceTimeOutException
    {
        // The parsed response is not kept; only a failure to parse matters.
        ProtocolCommand answer = readAnswer(ProtocolCommand.KEYPRESS, OPERATOR_TIMEOUT);
        try
        {
            new KeypressResponse(answer);
        }
        catch (InvalidProtocolCommandException e)
        {
            throw new IOException("GSPGL: invalid key press response");
        }
    }

    /** Reads frames until an answer carrying the given command comes. */
    private ProtocolCommand readAnswer(byte command, long timeout)
        throws IOException, InterruptedException, DeviceTimeOutException
    {
        // One deadline covers every frame read, so frames for other commands do not extend the
        // wait; they are dropped.
        long deadline = System.currentTimeMillis() + timeout;
        while (true)
        {
            // The time left may be zero or below; readFrame still returns a frame that is already
            // buffered before it checks the deadline.
            ProtocolCommand frame = readFrame(deadline - System.currentTimeMillis());
            if (frame.linkControlByte.isACKCMD() && frame.command == command)
                return frame;
        }
    }

    /** Reads one whole frame; bytes before a start byte and broken frames are dropped. */
    private ProtocolCommand readFrame(long timeout)
        throws IOException, InterruptedException, DeviceTimeOutException
    {
        long deadline = System.currentTimeMillis() + timeout;
        while (true)
        {
            int start = 0;
            // Bytes before the first start byte are never part of a frame; they are dropped when a
            // frame is taken or new bytes are joined.
            while (start < pending.length && pending[start] != ProtocolCommand.STX)
                start++;
            int length = ProtocolCommand.frameLength(pending, start, pending.length - start);
            // Only a positive length with that many bytes in hand gives a frame; otherwise more
            // bytes are read.
            if (length > 0 && pending.length - start >= length)
            {
                byte frame[] = new byte[length];
                System.arraycopy(pending, start, frame, 0, length);
                byte rest[] = new byte[pending.length - start - length];
                System.arraycopy(pending, start + length, rest, 0, rest.length);
                pending = rest;
                try
                {
                    return ProtocolCommand.fromBytes(frame);
                }
                catch (InvalidProtocolCommandException e)
                {
                    ErrorLog.getInstance().logError(e.getMessage());
                    // A frame that fails to parse is logged and dropped, and the search goes on in
                    // the remaining bytes.
                    continue;
                }
            }
            // The deadline is checked only when no whole frame is buffered, so a frame already in
            // hand is returned even after the deadline passes.
            if (System.currentTimeMillis() > deadline)
                throw new DeviceTimeOutException("GSPGL: no answer from the device");
            // A null or empty read means nothing arrived; the loop sleeps 20 ms before polling
            // again.
            byte read[] = port.read();
            if (read != null && read.length > 0)
            {
                byte joined[] = new byte[pending.length - start + read.length];
                System.arraycopy(pending, start, joined, 0, pending.length - start);
                System.arraycopy(read, 0, joined, pending.length - start, read.length);
                pending = joined;
            }
            else
            {
                Thread.sleep(20);
            }
        }
    }

    /** The tools of the GSPGL cutters. */
    public static class ToolFactory
    {
        /**
         * Each call makes a new tool object.
         */
        public static GSPGLTool PEN() { return new GSPGLTool(GSPGLTool.Type.PEN_TYPE); }
        public static GSPGLTool KNIFE() { return new GSPGLTool(GSPGLTool.Type.KNIFE_TYPE); }
        public static GSPGLTool POUNCE() { return new GSPGLTool(GSPGLTool.Type.POUNCE_TYPE); }
        public static GSPGLTool BOMB() { return new GSPGLTool(GSPGLTool.Type.BOMB_TYPE); }
    }

    /** The features a GSPGL cutter can switch on. */
    public static class FeatureFactory
    {
        private static GSPGLFeature feature(GSPGLFeature.ID id, boolean enabled, boolean userConfigurable)
        {
            return new GSPGLFeature(id, enabled, userConfigurable);
        }

        public static GSPGLFeature AUTO_TARGET(boolean enabled, boolean userConfigurable)
        { return feature(GSPGLFeature.ID.AUTO_TARGET, enabled, userConfigurable); }

        public static GSPGLFeature MULTI_TARGET(boolean enabled, boolean userConfigurable)
        { return feature(GSPGLFeature.ID.MULTI_TARGET, enabled, userConfigurable); }

        public static GSPGLFeature SKEW_CONTROL(boolean enabled, boolean userConfigurable)
        { return feature(GSPGLFeature.ID.SKEW_CONTROL, enabled, userConfigurable); }

        public static GSPGLFeature COVER_OPEN_SENSOR(boolean enabled, boolean userConfigurable)
        { return feature(GSPGLFeature.ID.COVER_OPEN_SENSOR, enabled, userConfigurable); }

        public static GSPGLFeature MATERIAL_PRESENT_DETECTOR(boolean enabled, boolean userConfigurable)
        { return feature(GSPGLFeature.ID.MATERIAL_PRESENT_DETECTOR, enabled, userConfigurable); }

        public static GSPGLFeature MULTI_JOB_RUN_MODE(boolean enabled, boolean userConfigurable)
        { return feature(GSPGLFeature.ID.MULTI_JOB_RUN_MODE, enabled, userConfigurable); }

        public static GSPGLFeature JOB_SCALING(boolean enabled, boolean userConfigurable)
        { return feature(GSPGLFeature.ID.JOB_SCALING, enabled, userConfigurable); }

        public static GSPGLFeature SKEW_CONTROL_METHOD(boolean enabled, boolean userConfigurable)
        { return feature(GSPGLFeature.ID.SKEW_CONTROL_METHOD, enabled, userConfigurable); }
    }

    /** The settings of a GSPGL cutter: value, minimum, maximum, step, user configurable. */
    public static class SettingFactory
    {
        private static GSPGLSetting setting(GSPGLSetting.ID id, float value, float minimum, float maximum,
                                            float increment, boolean userConfigurable)
        {
            return new GSPGLSetting(id, value, minimum, maximum, increment, userConfigurable);
        }

        public static GSPGLSetting SPEED(float value, float minimum, float maximum, float increment, boolean userConfigurable)
        { return setting(GSPGLSetting.ID.SPEED, value, minimum, maximum, increment, userConfigurable); }

        public static GSPGLSetting FORCE(float value, float minimum, float maximum, float increment, boolean userConfigurable)
        { return setting(GSPGLSetting.ID.FORCE, value, minimum, maximum, increment, userConfigurable); }

        public static GSPGLSetting ACCELERATION(float value, float minimum, float maximum, float increment, boolean userConfigurable)
        { return setting(GSPGLSetting.ID.ACCELERATION, value, minimum, maximum, increment, userConfigurable); }

        public static GSPGLSetting OFFSET(float value, float minimum, float maximum, float increment, boolean userConfigurable)
        { return setting(GSPGLSetting.ID.OFFSET, value, minimum, maximum, increment, userConfigurable); }

        public static GSPGLSetting POUNCE(float value, float minimum, float maximum, float increment, boolean userConfigurable)
        { return setting(GSPGLSetting.ID.POUNCE, value, minimum, maximum, increment, userConfigurable); }
    }
}
