package onyx.core.printer;

import java.nio.ByteBuffer;

/**
 * holds the location to write a scanline too.  these represent the slices of scanlines
 * in the memory block.
 */
class JNIServicePlugin$Scanline implements IScanline {

	private final int index;
	private final ByteBuffer slice;
	private IScanline.State printState;

	private byte noInkColor = (byte)0x0;

	public JNIServicePlugin$Scanline(int index, ByteBuffer slice) {
		this.index = index;
		this.slice = slice;
		printState = IScanline.State.EMPTY;
	}

	/**
	 * pads the slice with the no-ink color from the current position up to the given offset,
	 * then writes length bytes from the start of data, clipped to the slice limit.
	 * this assumes that the given offset >= the current position, else the buffer will just attempt to write
	 * at the current position.
	 */
	public void write(byte[] data, int offset, int length) {
		printState = IScanline.State.GENERATING;

		int pos = slice.position();
		int cap = slice.limit();

		// An offset behind the current position is moved up to it, so bytes already written are
		// never overwritten.
		if(offset < pos)
			offset = pos;
		// Clips the copy to the slice; e.g. limit 100, offset 90, length 20 gives length 10.
		if((length + offset) > cap)
			length = cap - offset;

		while (pos++ < offset)
			slice.put(noInkColor);

		slice.put(data, 0, length);
	} //  write( byte[] data, int offset, int length ) {

	/**
	 * Marks the scanline READY only once every byte up to the limit is written.
	 */
	public void fillToEnd() {
		while (slice.remaining() > 0)
			slice.put(noInkColor);

		printState = IScanline.State.READY;
	} //  fillToEnd() {

	public int getSize() {
		return slice.limit();
	} //  getSize() {

	/**
	 * Reading the index marks the slice PRINTING, since it is only read when the slice is handed
	 * to the bridge.
	 */
	public int index() {
		printState = IScanline.State.PRINTING;
		return index;
	} //  index() {

	public void reset() {
		// rewind sets the position back to 0 and keeps the limit, so the slice can be refilled at
		// full size.
		slice.rewind();
		printState = IScanline.State.EMPTY;
	} //  reset() {

	public IScanline.State getState() {
		return printState;
	} //  getState() {
}
