package onyx.core.comm;

import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.core.util.ByteString;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
 * This class represents a port that will act a buffer between areas of the
 * receiving application which are pushing out and pulling in data, and other
 * areas of the application which may pull out and push in data.  It is not
 * necessary for both streams to be open.
 */
public class MemoryPort implements IPort {
	
	/**
	 * Instance field, not a constant: it is read only by the no-arg constructor, so changing it
	 * later has no effect on existing buffers.
	 */
	public int DEFAULT_BUFFER_SIZE = 256 * 1024;	// Default to 256 KB.
	
	private ByteString writeBuffer;	// The data to be written out.
	private ByteString readBuffer;	// The data that has been read in.
	
	private boolean read_access;
	private boolean write_access;
	
	private int readTimeout;	// How long to wait for read data to come in
								// before withdrawing.
	
	/** 
	 * Constructor that builds a new MemoryPort which contains an initially
	 * blank buffer.  By default, the write buffer is assigned but the read
	 * buffer is not. 
	 */
	public MemoryPort() {
		// The no-arg constructor leaves readBuffer null with read_access false, so push and read
		// both throw.
		this.writeBuffer = new ByteString(DEFAULT_BUFFER_SIZE);
		this.read_access = false;
		this.write_access = true;		
		// Any value of zero or below means read() waits with no limit. The three-arg constructor
		// leaves it at 0, which also waits with no limit.
		this.readTimeout	= -1;
	}
	
	/**
	 * Constructor that builds a new MemoryPort with a specific initial size
	 * buffer.
	 * 
	 * @param bufferSize	The number of bytes used to allocate the buffer.
	 * @param includeRead	Whether to include a read buffer.  If this value
	 * 						is <tt>false</tt>, then push ops are not allowed,
	 * 						and read() will throw an IOException.
	 * @param includeWrite	Whether to include a write buffer.  If this value
	 * 						is <tt>false</tt>, then write() will throw an
	 * 						IOException.
	 */	
	public MemoryPort(int bufferSize, boolean includeRead, boolean includeWrite) {
		// The access flags always match whether the buffer exists, so the flag checks protect
		// against null buffers.
		if (includeRead) {
			this.readBuffer = new ByteString(bufferSize);
			this.read_access = true;
		}
		else {
			this.readBuffer = null;
			this.read_access = false;
		}
		
		if (includeWrite) {
			this.writeBuffer = new ByteString(bufferSize);
			this.write_access = true;
		}
		else {
			this.writeBuffer = null;
			this.write_access = false;
		}
	}
	
	/**
	 * The initTransients() method is used during deserialization to reinit
	 * transient variables.
	 */
	@Override
	public void initTransients() {}
	
	/**
	 * The init() method is called to initialize the port.  This method
	 * should have ensured that both buffers are empty.  
	 */
	@Override
	public void init() {
		// Null checks are needed because either buffer may have been left out at construction.
		if (this.writeBuffer != null)
			this.writeBuffer.clear();
		if (this.readBuffer != null)
			this.readBuffer.clear();
	}
	
	/**
	 * Reports on the type, MEMORY, of the port.
	 * 
	 * @return PortType
	 */
	@Override
	public PortType type() {
		return PortType.MEMORY;
	}
	
	/**
	 * Reports whether this port class is capable of performing
	 * both read and write operations (such as if this port were
	 * part of a larger entity which allowed a read/write 
	 * relationship).
	 * 
	 * @return <tt>true</tt> if the class is able to read and write.
	 * A return of <tt>false</tt> means that either read can 
	 * never happen, or write calls could disrupt the port to 
	 * where it may not be able to reopen the output to enable
	 * writing again. 
	 */
	@Override
	public boolean isBiDirectional() {
		// the port is only bi-directional if I open it with both write and read access.
		return this.read_access;
	}
	
    
	/**
	 * The open method is responsible for attempting to open the connection.
	 * For this class, it simply zeros the buffers.
	 * 
	 * @return An int representing the success code returned, possible values 
	 * are: <ul>
	 * 			<li> 0 means success. </li>
	 * 		</ul>
	 */
    @Override
    public int open() {
        // Reopening throws away any unread input and any unconsumed output.
        init();

        return 0;
    }

    /**
     * The read method returns a byte array of data read in from the
     * connection.  If no data is present in the input buffer, this will wait
     * readTimeout milliseconds (if readTimeout is not provided, it will wait
     * indefinitely) for data to come into the read buffer.
     * 
     * @return A byte array of data read in.  This array may be zero length
     * depending on how long data was waited for.
     * 
     * @see #setReadTimeoutLength(int)
     */
    @Override
    public byte[] read()
    {
        try {
    		// make sure we are supposed to be allowed to read...
    		if (!this.read_access)
    			throw new IOException();
    	
    		// wait for data on the input stream for readTimeout ms...
    		if (readTimeout>0) {
    			long startTime = System.currentTimeMillis();
				// Polls every 50 ms. It can return an empty array once readTimeout ms pass with no
				// data.
				while ((this.readBuffer.length () <= 0) && ((System.currentTimeMillis() - startTime) < readTimeout) ) {
    				Thread.sleep(50);
    			}
    		} else {
    			// With no timeout set, this blocks until something pushes data; nothing else ends
    			// the wait.
    			while (this.readBuffer.length () <= 0) {
    				Thread.sleep(50);
    			}
    		}
    		
    		synchronized (this.readBuffer) {
    			// read out the byte array.
    			byte[] returnVal=this.readBuffer.getBytes();
    			
    			// empty the read buffer...
    			this.readBuffer.clear();
    		
    			return returnVal;
    		}
        }
        catch (Throwable t)
        {
            // Interrupts and a missing read buffer surface as undeclared exceptions; the thread's
            // interrupt flag is not restored.
            throw sneakyThrow(t);
        }
    }
	
	/**
	 * The write method is responsible for sending data to an open
	 * connection.  In this case, the data is simply appended to the write
	 * buffer.
	 * 
	 * @param data	A byte array of data to write out.
	 * 
	 * @return The length of the write buffer after the data was appended.
	 */
    @Override
    public int write(byte[] data)
    {
        try {
    		if (!this.write_access)
    			throw new IOException();
    		
    		// return the new length of the write buffer.
    		return this.writeBuffer.add(data).length();
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

	/**
	 * Writes out a byte string.
	 * 
	 * @param data The byte string to write.
	 * @return The length of the write buffer after the data was appended.
	 */
	@Override
	public int write(ByteString data) {
		return write(data.getBytes());
	}
	
	/**
	 * The close method should ensure that nowhere should the
	 * connection be open anymore.  This is mostly a no-op since all we do is
	 * provide a buffer.
	 * 
	 * @return An int representing success of the close.  This value is
	 * currently always zero.
	 */
	@Override
	public int close() {
		// Buffers survive close(); only init() or open() empties them.
		return 0; 
	}
	
    /**
     * This method sets how long, in milliseconds, to wait while reading in data
     * before timing out.  For this purpose, read(5) means wait 5 ms for data to
     * come into the read buffer from when a read() is called.  It will return
     * all the read data when it has arrived or 5 ms have elapsed (whichever
     * comes first).
     * 
     * By default, this value is -1 (infinite amount of time).  On a machine,
     * this probably won't be too much time at all, but when the data comes in
     * from the internet, or thru an external pull method which is busy... the
     * time to read that data could be prolonged.
     * 
     * @param length
     *           The length to wait in milliseconds.
     */
    public void setReadTimeoutLength(int length)
    {
        // Zero or negative values mean wait with no limit; see read().
        this.readTimeout = length;
    }
    
    /**
     * This method allows read data to be directly pushed to a port.  This
     * would allow other methods to put data into the port that is meant to be
     * pulled.  This will raise a new exception if this port does not read data.
     * 
     * @param data
     *            A byte array of data to be used as buffer for consumption.
     */
    public void pushReadData(byte[] data)
    {
        try {
    	    if (!this.read_access)
    			throw new IOException();

    	    // Appends rather than replaces, so several pushes before one read() arrive together.
    	    synchronized (this.readBuffer) {
    	        this.readBuffer.add(data);
    	    }
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
    }
	
	/**
	 * This method allows read data to be directly pushed to a port.  This
	 * would allow other methods to put data into the port that is meant to be
	 * pulled.  This will raise a new exception if this port does not read data.
	 * 
	 * @param data A byte string of data to be used as a buffer for consumption.
	 * 
	 */
	public void pushReadData(ByteString data) {
		pushReadData(data.getBytes());
	}
	
	/**
	 * This method provides access to the write buffer 
	 * @return	A ByteString representation of the write buffer.
	 */
	public ByteString getWriteBuffer() {
	    // Returns the live buffer, not a copy, so changes by the caller affect this port. It is
	    // null when there is no write buffer.
	    return writeBuffer;
	}
	
	/**
	 * This method provides access to the write buffer 
	 * @return	A byte[] representation of the write buffer.
	 */
	public byte[] getWriteBufferBytes() {
	    return writeBuffer.getBytes();
	}
	
	/**
	 * This method provides access to the read buffer
	 * @return	A ByteString representation of the read buffer.
	 */
	public ByteString getReadBuffer() {
	    return readBuffer;
	}
	
	/**
	 * This method provides access to the read buffer 
	 * @return	A byte[] representation of the read buffer.
	 */
	public byte[] getReadBufferBytes() {
	    // Throws a NullPointerException when the port was built without a read buffer.
	    return readBuffer.getBytes();
	}
	
	/**
	 * Creates a proxy for invisible port.
	 * 
	 * @param prop not used.
	 * @param type not used.
	 * @return an instance of JComponent.
	 */
	@Override
	public JComponent createProxy(UIProperty prop, UIType type) {
		JPanel panel = new JPanel();
		panel.add(new JLabel("MemoryPort"));
		return panel;
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
