package onyx.core.comm.RS232;

import gnu.io.SerialPort;

/**
 * Flow control of a serial connection, with the matching RXTX constant.
 */
public enum FlowControlType
{
    NONE(SerialPort.FLOWCONTROL_NONE),
    /**
     * Both directions are combined; fromValue matches only these exact bits.
     */
    HARDWARE(SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT),
    SOFTWARE(SerialPort.FLOWCONTROL_XONXOFF_IN | SerialPort.FLOWCONTROL_XONXOFF_OUT);

    private final int value;

    FlowControlType(int value)
    {
        this.value = value;
    }

    /** The SerialPort.FLOWCONTROL_* constant (or bits). */
    public int getValue()
    {
        return value;
    }

    /** The constant with the given RXTX value; NONE when none matches. */
    public static FlowControlType fromValue(int value)
    {
        for (FlowControlType t : values())
            if (t.value == value) return t;
        // Any other value, e.g. RTS/CTS in one direction only, gives NONE.
        return NONE;
    }
}
