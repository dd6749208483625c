package onyx.core.comm;

import java.io.IOException;

import javax.swing.JComponent;

import onyx.core.util.ByteString;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
 * Wraps another port and collects written bytes in a buffer, passing them on to the wrapped port
 * only when the buffer fills, before a read and on close. Everything else is the wrapped port's.
 */
public class BufferedPort implements IPort
{
    public static final int DEFAULT_BUFFER_SIZE = 4096;

    private final IPort port;
    private final int bufferSize;
    private ByteString buffer;

    public BufferedPort(IPort port)
    {
        this(port, DEFAULT_BUFFER_SIZE);
    }

    public BufferedPort(IPort port, int bufferSize)
    {
        this.port = port;
        this.bufferSize = bufferSize;
        this.buffer = new ByteString(bufferSize);
    }

    /** The wrapped port. */
    public IPort getPort()
    {
        return port;
    }

    public void init()
    {
        buffer.clear();
        port.init();
    }

    public void initTransients()
    {
        // Gives a new, empty buffer of the configured size; anything still buffered is dropped.
        buffer = new ByteString(bufferSize);
        port.initTransients();
    }

    public PortType type()
    {
        return port.type();
    }

    public boolean isBiDirectional()
    {
        return port.isBiDirectional();
    }

    /** Opening starts with an empty buffer. */
    public int open() throws IOException, InterruptedException
    {
        buffer.clear();
        return port.open();
    }

    /** Sends what is buffered first, so a query reaches the device before its answer is read. */
    public byte[] read() throws IOException, InterruptedException
    {
        flush();
        return port.read();
    }

    public int write(byte[] bytes) throws IOException
    {
        buffer.add(bytes);
        // A single write larger than bufferSize is taken whole and flushed at once; e.g. with
        // 4096, writing 5000 bytes sends all 5000 in one port.write.
        if (buffer.length() >= bufferSize)
            flush();
        // Reports the full length even if the bytes are still buffered; a port error shows only on
        // a later flush.
        return bytes.length;
    }

    public int write(ByteString bytes) throws IOException
    {
        return write(bytes.getBytes());
    }

    /** Passes the buffered bytes to the wrapped port and empties the buffer. */
    public void flush() throws IOException
    {
        // An empty buffer never calls the wrapped port.
        if (buffer.length() == 0) return;
        byte[] bytes = buffer.getBytes();
        // Emptied before the port write, so bytes whose write throws are not sent again by a later
        // flush.
        buffer.clear();
        port.write(bytes);
    }

    /** Flushes, then closes the wrapped port. */
    public int close() throws IOException
    {
        try
        {
            flush();
        }
        finally
        {
            // Emptied even when flush throws, so nothing is left over for the next open.
            buffer.clear();
        }
        // Not reached when flush throws, so the wrapped port then stays open.
        return port.close();
    }

    public String toString()
    {
        return port.toString();
    }

    public JComponent createProxy(UIProperty property, UIType type)
    {
        return port.createProxy(property, type);
    }
}
