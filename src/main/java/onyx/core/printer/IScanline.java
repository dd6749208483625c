package onyx.core.printer;

/**
 * One line of print data, filled in by writes until it is complete.
 */
public interface IScanline {
    
	public enum State {
		EMPTY, GENERATING, READY, PRINTING
	};
	
    /**
     * Write the bytes into the specified byte array
     * @param data the buffer to write the line data into
     * @param offset starting position in the buffer to write bytes to
     * @param length the number of bytes to write
     */
    public void write(byte[] data, int offset, int length);
    
    /**
     * Fill the remainder of the scanline
     */
    public void fillToEnd();
    
    /**
     * Gets the size of the scanline in bytes
     * @return size in bytes
     */
    public int getSize();
}
