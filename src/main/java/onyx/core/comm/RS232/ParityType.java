package onyx.core.comm.RS232;

import gnu.io.SerialPort;

/**
 * Parity of a serial connection, with the matching RXTX constant.
 */
public enum ParityType
{
    NONE(SerialPort.PARITY_NONE),
    EVEN(SerialPort.PARITY_EVEN),
    ODD(SerialPort.PARITY_ODD),
    MARK(SerialPort.PARITY_MARK),
    SPACE(SerialPort.PARITY_SPACE);

    private final int value;

    ParityType(int value)
    {
        this.value = value;
    }

    /** The SerialPort.PARITY_* constant. */
    public int getValue()
    {
        return value;
    }

    /** The constant with the given RXTX value; NONE when none matches. */
    public static ParityType fromValue(int value)
    {
        for (ParityType t : values())
            if (t.value == value) return t;
        // Any other value gives NONE instead of failing.
        return NONE;
    }
}
