package onyx.core.printer;

import java.nio.ByteBuffer;

/**
 * One scanline view over a slice of the shared block, tracking its state from EMPTY through
 * GENERATING, READY and PRINTING.
 */
class Scanline implements IScanline {

    private State printState;
    private byte noInkColor = 0;

    private final int index;
    private final ByteBuffer slice;
    
    /**
     * Initialize Scanline with the the given line index
     * and buffer slice
     * 
     * @param index the line index
     * @param slice the buffer slice.
     */
    public Scanline(int index, ByteBuffer slice) {
        this.index = index;
        this.slice = slice;

        this.printState = State.EMPTY;
    }

    /**
     * Write source into scanline
     * 
     * Note: Composition is cumulative so that color component
     * packing can happen directly into the scanline data.
     * Reset must be called to reset the scanline
     */
    public void write(byte[] data, int offset, int length) {
        printState = State.GENERATING;

        int position = slice.position();
        int limit = slice.limit();

        // Writing starts at the later of the current position and the requested offset, so earlier
        // data is never overwritten.
        int start = ((position < offset) ? offset : position);

        //Length must be <= size left in scanline
        int workLength = ((length + start) <= limit) ? length : (limit-start);

        //Fill bytes up to offset
        while(position++ < start) {
            // Bytes from the current position up to the start are padded with the no-ink value,
            // which is 0.
            slice.put(noInkColor);
        }

        //Write bytes
        slice.put(data, 0, workLength);
    }
    
    /**
     * Fill the remainder of the scanline and mark it ready to print
     */
    public void fillToEnd() {
        //Fill the rest with zero
        while(slice.remaining() > 0) {
            // Any unwritten tail is padded with the no-ink value so the bridge always gets a full
            // line.
            slice.put(noInkColor);
        }
        
        this.printState = State.READY;  //Ready to print
    }

    /**
     * Get the size of the scanline
     * @return the size in bytes
     */
    public int getSize() {
        return slice.limit();
    }
    
    /**
     * Get the index of the scanline 
     * @return The index
     */
    public int index() {
        // Reading the index also marks the line as PRINTING, so it should be called only when the
        // line is sent.
        this.printState = State.PRINTING;
        return index;
    }
    
    
    /**
     * Reset the scanline
     */
    public void reset() {
        // Rewinding moves the position back to zero without touching the data, so the next write
        // overwrites it.
        slice.rewind();
        this.printState = State.EMPTY;
    }

    public State getState() {
        return printState;
    }
}
