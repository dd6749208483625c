/*
 * Drives GSPGL against a fake two-way serial port that parses every frame it is sent, records it,
 * and queues reply frames that the next read returns. Each frame is acknowledged except the first
 * CUT, which gets a NAK. INITIALIZE and TOOL_SELECT also get a KEYPRESS reply. CONFIGURATION and
 * FIND_MARK get a reply of their own kind. The test then checks the mark GSPGL reports, the order
 * of the recorded commands, and the search hint that was sent out.
 */
package onyx.cutters.languages.gspgl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.junit.jupiter.api.Test;

import onyx.core.comm.IPort;
import onyx.core.comm.PortType;
import onyx.core.util.ByteString;
import onyx.cutters.languages.gspgl.ProtocolCommand.LinkControlByte;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
 * GSPGL on a port that talks back: every frame waits for the acknowledgement, a refused frame is
 * sent again, the operator's key press is awaited, and a found mark comes back in file units.
 */
class GSPGLTest
{
    /** A cutter that answers each frame; the first cut is refused once. */
    static class Cutter implements IPort
    {
        /**
         * Every parsed frame in arrival order, a resent frame included, so the test can compare
         * the full command sequence.
         */
        final List<ProtocolCommand> received = new ArrayList<ProtocolCommand>();
        /**
         * Reply bytes waiting for the next read; write appends to it and read drains it.
         */
        final ByteArrayOutputStream answers = new ByteArrayOutputStream();
        /**
         * Set on the first CUT, so only that one CUT is refused and the resent copy is
         * acknowledged.
         */
        boolean refused = false;

        public int write(ByteString bytes)
        {
            return write(bytes.getBytes());
        }

        public int write(byte[] bytes)
        {
            try
            {
                // A frame that fails to parse throws here, and the catch below turns it into a
                // test failure.
                ProtocolCommand frame = ProtocolCommand.fromBytes(bytes);
                received.add(frame);
                if (frame.command == ProtocolCommand.CUT && !refused)
                {
                    refused = true;
                    // The refused frame gets only the NAK and no command reply, so GSPGL has to
                    // send the same CUT again.
                    answer(new LinkControlByte(LinkControlByte.NAK), (byte) 0, new byte[0]);
                    return bytes.length;
                }
                answer(new LinkControlByte(LinkControlByte.ACK), (byte) 0, new byte[0]);
                // The extra KEYPRESS reply stands for the operator's key press that GSPGL waits
                // for after these two commands.
                if (frame.command == ProtocolCommand.INITIALIZE || frame.command == ProtocolCommand.TOOL_SELECT)
                    answer(new LinkControlByte((byte) (LinkControlByte.ACK | LinkControlByte.CMD)), ProtocolCommand.KEYPRESS, new byte[] {0});
                if (frame.command == ProtocolCommand.CONFIGURATION)
                    answer(new LinkControlByte((byte) (LinkControlByte.ACK | LinkControlByte.CMD)), ProtocolCommand.CONFIGURATION,
                           new byte[] {(byte) 0x81, 0, 0, 0, 0, 0, 0, 0x0B, (byte) 0xB8, 4, 0});
                if (frame.command == ProtocolCommand.FIND_MARK)
                    // found 1000 by 2000 thousandths of an inch away
                    answer(new LinkControlByte((byte) (LinkControlByte.ACK | LinkControlByte.CMD)), ProtocolCommand.FIND_MARK,
                           new byte[] {0, 0, 0x03, (byte) 0xE8, 0, 0, 0x07, (byte) 0xD0});
            }
            catch (Exception e)
            {
                // write declares no checked exceptions, so any parse or build failure is rethrown
                // as an unchecked AssertionError.
                throw new AssertionError(e);
            }
            return bytes.length;
        }

        private void answer(LinkControlByte link, byte command, byte[] data)
        {
            byte[] frame = new ProtocolCommand(link, command, data).toByteString().getBytes();
            // noise before a frame is skipped by the reader
            answers.write(0x55);
            answers.write(frame, 0, frame.length);
        }

        public byte[] read()
        {
            byte[] bytes = answers.toByteArray();
            // Resetting after the copy keeps a later read from returning the same replies a second
            // time.
            answers.reset();
            return bytes;
        }

        public boolean isBiDirectional() { return true; }
        public PortType type() { return PortType.RS232; }
        public int open() { return 0; }
        public int close() { return 0; }
        public void init() {}
        public void initTransients() {}
        public JComponent createProxy(UIProperty property, UIType type) { return null; }
    }

    @Test
    void talkingCutterAcknowledgesRefusesAndFindsMarks() throws Exception
    {
        Cutter cutter = new Cutter();
        GSPGL gspgl = new GSPGL();
        gspgl.initialize(cutter);
        gspgl.selectTool(GSPGL.ToolFactory.KNIFE());
        // The hint of 25400 file units goes out as 10000 device units, and the mark replied as
        // 1000 by 2000 comes back as 2540 by 5080. That is a factor of 2.54 in each direction.
        Point mark = gspgl.findMark(2, new Point(25400, 0));
        gspgl.moveTo(new Point(0, 0));
        gspgl.cutTo(new Point(2540, 0));
        gspgl.endOfJob();

        assertEquals(new Point(2540, 5080), mark);
        List<Byte> commands = new ArrayList<Byte>();
        for (ProtocolCommand frame : cutter.received)
            commands.add(frame.command);
        // CUT appears twice because the first copy was refused with a NAK and sent again.
        assertEquals(List.of(ProtocolCommand.INITIALIZE, ProtocolCommand.CONFIGURATION, ProtocolCommand.TOOL_SELECT,
                             ProtocolCommand.FIND_MARK, ProtocolCommand.MOVE, ProtocolCommand.CUT, ProtocolCommand.CUT,
                             ProtocolCommand.END_OF_JOB), commands);
        // the search hint went out in device units
        assertEquals(10000, GSPGLUtils.bytesToInt(cutter.received.get(3).data, 1));
    }
}
