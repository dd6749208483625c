/*
 * Wraps an output stream for a download reader: written byte ranges go to that stream, and a
 * running count of parts read is pushed into an optional progress bar. The count can start from a
 * given value, so the bar resumes from parts already read.
 */
package onyx.mediadownloader.media.download;

import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JProgressBar;

public abstract class AbstractReaderFilter implements IReaderStatus
{
	final OutputStream stream;

	private long curParts;
	private JProgressBar bar;

	public AbstractReaderFilter(OutputStream stream)
	{
		this.stream = stream;
	}

	public AbstractReaderFilter(OutputStream stream, JProgressBar bar, long curParts)
	{
		this(stream);

		this.bar = bar;
		this.curParts = curParts;
	}

	public AbstractReaderFilter(JProgressBar bar, long curParts)
	{
		this(null, bar, curParts);
	}

	public void incrementPartsRead(long parts)
	{
		curParts += parts;
		if (bar != null)
		{
			bar.setValue((int) curParts);
			bar.invalidate();
			bar.repaint();
		}
	}

	public long getCurrentPartsRead()
	{
		return curParts;
	}

	public void write(byte[] buffer, int length) throws IOException
	{
		stream.write(buffer, 0, length);
	}

	public void close()
	{
		try
		{
			// A failure while closing is swallowed, so close never throws to its caller.
			stream.close();
		}
		catch (IOException ioe)
		{
		}
	}
}
