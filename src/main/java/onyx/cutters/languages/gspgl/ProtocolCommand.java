package onyx.cutters.languages.gspgl;

import onyx.core.util.ByteString;
import onyx.cutters.languages.gspgl.commands.InvalidProtocolCommandException;

/**
 * One frame of the GSPGL link: STX, the link control byte, the length of command and data, the
 * command byte, the data and a checksum byte that makes the sum of all bytes after STX zero.
 */
public class ProtocolCommand
{
    /** Start of every frame. */
    public static final byte STX = 0x02;

    // Command bytes. FEATURE_ENABLE, SUPPORTS, POUNCE and SETTING are also built by
    // GSPGLFeature and GSPGLSetting.
    public static final byte FEATURE_ENABLE = 0;
    public static final byte INITIALIZE = 0x10;
    public static final byte TOOL_SELECT = 0x11;
    public static final byte MOVE = 0x12;
    public static final byte CUT = 0x13;
    public static final byte FIND_MARK = 0x14;
    public static final byte END_OF_JOB = 0x15;
    public static final byte CONFIGURATION = 0x20;
    public static final byte KEYPRESS = 0x21;
    public static final byte SUPPORTS = 0x22;
    public static final byte PROTOCOL = 0x23;
    public static final byte POUNCE = 0x5C;
    public static final byte SETTING = 0x5E;

    public final LinkControlByte linkControlByte;
    public final byte command;
    public final byte data[];

    public ProtocolCommand(LinkControlByte linkControlByte, byte command, byte data[])
    {
        this.linkControlByte = linkControlByte;
        this.command = command;
        this.data = data;
    }

    /** A command frame whose first byte is the command and the rest its data. */
    public ProtocolCommand(int sequence, ByteString commandBytes)
    {
        // The sequence is cut to its low four bits, so 17 is sent as 1. The CMD bit is always set
        // on frames built here.
        this(new LinkControlByte((byte) (LinkControlByte.CMD | (sequence & LinkControlByte.SEQUENCE))),
             commandBytes.get(0), tail(commandBytes.getBytes()));
    }

    private static byte[] tail(byte bytes[])
    {
        // commandBytes must hold at least the command byte; an empty array would make this length
        // -1.
        byte rest[] = new byte[bytes.length - 1];
        System.arraycopy(bytes, 1, rest, 0, rest.length);
        return rest;
    }

    public boolean isConfigurationResponse()
    {
        return command == CONFIGURATION;
    }

    public boolean isKeypressResponse()
    {
        return command == KEYPRESS;
    }

    public boolean isProtocolResponse()
    {
        return command == PROTOCOL;
    }

    /** The whole frame as sent on the wire. */
    public ByteString toByteString()
    {
        ByteString frame = new ByteString(data.length + 6);
        // The length byte counts the command and the data only, e.g. 3 data bytes give length 4.
        frame.add(STX).add(linkControlByte.value).add(data.length + 1).add(command).add(data);
        // STX is left out of the checksum; fromBytes adds from index 1 in the same way.
        int sum = linkControlByte.value + (data.length + 1) + command;
        for (byte b : data)
            sum += b;
        // Only the low byte is sent. E.g. link 0x80, length 1, command 0x10: the sum is -111, -sum
        // is 0x6F, and 0x80+0x01+0x10+0x6F is 0x100, i.e. zero as a byte.
        return frame.add(-sum);
    }

    /**
     * Length of the frame that starts at offset, or -1 while fewer than three bytes are there
     * to tell it.
     */
    public static int frameLength(byte buffer[], int offset, int available)
    {
        if (available < 3)
            return -1;
        // STX, link byte, length byte and checksum make the 4, and the length byte covers the
        // rest; length 4 means an 8-byte frame. The mask keeps lengths above 127 positive.
        return (buffer[offset + 2] & 0xFF) + 4;
    }

    /** Decodes one whole frame; a wrong start byte, length or checksum is refused. */
    public static ProtocolCommand fromBytes(byte frame[]) throws InvalidProtocolCommandException
    {
        if (frame.length < 4 || frame[0] != STX)
            throw new InvalidProtocolCommandException("GSPGL: frame does not start with STX");
        int length = frame[2] & 0xFF;
        // A length of 0 would leave no command byte.
        if (length < 1 || frame.length != length + 4)
            throw new InvalidProtocolCommandException("GSPGL: wrong frame length");
        int sum = 0;
        // The checksum byte is included, so a good frame adds up to zero.
        for (int i = 1; i < frame.length; i++)
            sum += frame[i];
        // Only the low eight bits count; the int sum may be any multiple of 256.
        if ((byte) sum != 0)
            throw new InvalidProtocolCommandException("GSPGL: wrong checksum");
        byte data[] = new byte[length - 1];
        System.arraycopy(frame, 4, data, 0, data.length);
        return new ProtocolCommand(new LinkControlByte(frame[1]), frame[3], data);
    }

    /**
     * Link control byte: whether the frame carries a command, acknowledges or refuses the last
     * frame (NAK), and a sequence number in the low four bits.
     */
    public static class LinkControlByte
    {
        /**
         * 0x80 is outside the byte range, hence the cast; the value is negative as a byte.
         */
        public static final byte CMD = (byte) 0x80;
        public static final byte ACK = 0x40;
        public static final byte NAK = 0x20;
        public static final byte SEQUENCE = 0x0F;

        public final byte value;

        public LinkControlByte(byte value)
        {
            this.value = value;
        }

        public boolean isACK()
        {
            return (value & ACK) != 0;
        }

        /** An acknowledgement that carries a command (an answer with data). */
        public boolean isACKCMD()
        {
            // Both the ACK and the CMD bits must be set; a plain ACK is not enough.
            return isACK() && (value & CMD) != 0;
        }

        public int getSequence()
        {
            return value & SEQUENCE;
        }
    }
}
