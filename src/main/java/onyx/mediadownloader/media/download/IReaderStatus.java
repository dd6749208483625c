package onyx.mediadownloader.media.download;

import java.io.IOException;

/**
 * Receives the data a ServletConnection reads and counts the parts read so far.
 */
public interface IReaderStatus
{
	void incrementPartsRead(long parts);

	/**
	 * The running total of the parts passed to incrementPartsRead.
	 */
	long getCurrentPartsRead();

	void write(byte[] buffer, int length) throws IOException;

	void close();
}
