/*
 * Loads an image file as a JAI RenderedOp, first through Image I/O readers and, if none produces
 * an image, through the JAI codec fileload operation. read() drives this through a lazily created
 * singleton. getImageIO opens the file, orders the readers so com.sun.media ones come first, and
 * hands the stream to readImageIO until one returns an image, wrapping the caller's progress
 * listener in ImageListener. Every ImageRead operation created here is made while holding one
 * static lock, and each Image I/O result goes through JAICreator.applyTIFFColorSpace. A static
 * initializer installs ConsumingImageListener on the default JAI instance when the class loads.
 */
package onyx.framework.media;

import com.sun.media.jai.codec.FileCacheSeekableStream;
import com.sun.media.jai.codec.ImageDecodeParam;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.RenderingHints;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.FileCacheImageInputStream;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

import onyx.framework.media.jai.CacheManager;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.JAICreator;

public class ImageRead {
	private static ImageRead instance;

	/**
	 * Monitor held around every JAI.create of an ImageRead operation in this class, so two threads
	 * never create one at the same time.
	 */
	private static Object imageIOReadLock = new Object();
	
	/**
	 * Synchronized so that concurrent first callers share one instance.
	 */
	public static synchronized ImageRead getInstance() {
		if (instance == null) {
			instance = new ImageRead();
		}
		return instance;
	}

	static {
		// Runs once at class load, before any read, so errors from operations on the default JAI
		// instance go to ConsumingImageListener.
		JAI.getDefaultInstance().setImagingListener(new ConsumingImageListener());
	}

	private ImageRead() {}
	
	/**
	 * Returns null only when both paths fail. getImageIO gives null when the file cannot be opened
	 * or no reader succeeds, and getCodec turns any exception or Error into null.
	 */
	public static RenderedOp read(File file, ImageProgressListener listener, RenderingHints hint) throws IOException {
		RenderedOp ret = null;

		ret = getInstance().getImageIO(file, listener);

		if (ret == null)
			ret = getInstance().getCodec(file, listener);
		
		return ret;
	}
	
	private RenderedOp getImageIO(File file, ImageProgressListener listener) {
		// determine imageio reader with suiting format to image
		// if no reader then return null
		FileImageInputStream fileInput = null; 
		try {
			fileInput = new FileImageInputStream(file);
		} catch (FileNotFoundException e1) {
			ErrorLog.getInstance().logError(e1.getMessage());
		} catch (IOException e1) {
			ErrorLog.getInstance().logError(e1.getMessage());
		}

		// Opening failed and the error was logged; without a stream there is nothing for the
		// readers to probe.
		if (fileInput == null) return null;
		
		Iterator<ImageReader> imageReaderIt = ImageIO.getImageReaders(fileInput);
		List<ImageReader> imageIOReaders = new ArrayList<ImageReader>();
		ImageReader reader = null;
		
		// readers from com.sun.media are tried first
		while (imageReaderIt.hasNext()) {
			// Readers whose class name starts with com.sun.media go to the front, and the rest
			// keep their order at the back. For readers A, sunB, C and sunD, the list becomes
			// sunD, sunB, A, C.
			reader = imageReaderIt.next();
			if (reader.getClass().getName().startsWith("com.sun.media")) {
				imageIOReaders.add(0, reader);
            } else {
                imageIOReaders.add(reader);
            }
		}
		
		// try each reader until one produces an image
        RenderedOp image = null;
		// Each reader gets the same opened stream and a fresh ImageListener. Exceptions from one
		// reader are dropped so the next reader is tried, while Errors propagate.
		for (ImageReader imgReader : imageIOReaders) {
			ImageListener myListener = null;

			EventListener[] listeners = null;

			if (listener != null) {
				myListener = new ImageListener(file, listener);
				listeners = new EventListener[] { myListener };
			}
			try {
				image = readImageIO(fileInput, 0, null, imgReader, listeners, null);
			} catch (IOException e) {
			} catch (Exception e) {
			} catch (Error e) {
				throw e;
			}
			
			if (image != null) {
				// An image whose maximum tile index is above 0 in either direction is marked
				// indeterminate. That sends -1 once and stops further forwarding for this file.
				if (myListener != null)
					myListener.setIndeterminate(image.getMaxTileX() > 0 || image.getMaxTileY() > 0);
				return image;
			}
		}

		return null;
	}

	/**
	 * Any exception or Error from readCodec is swallowed and yields null.
	 */
	private RenderedOp getCodec(File file, ImageProgressListener listener) {
		RenderedOp result = null;

		try {
			result = readCodec(file, null);
		} catch (Exception e) {
		} catch (Error e) {
		}
		
		return result;
	}

	/**
	 * An ImageInputStream is used directly. Any other stream is buffered into a
	 * FileCacheImageInputStream in the system temp directory so that the reader can seek. Without
	 * a cache hint, CacheManager's NO_CACHE hint is used.
	 */
	public static RenderedOp readImageIO(InputStream input, EventListener listener, RenderingHints cacheHint) throws IOException {
		RenderedOp retRaw = null;
		if (cacheHint == null) {
			cacheHint = CacheManager.getCacheHint("NO_CACHE");
		}
		
		RenderedOp afterIOConversion = null;
		
		ImageInputStream imgInput = null;
		
		if (input instanceof ImageInputStream) {
			imgInput = (ImageInputStream) input;
		} else {
			imgInput = new FileCacheImageInputStream(
					input, 
					new File(System.getProperty("java.io.tmpdir"), "")
			);
		}
		
		
		ParameterBlockJAI readPBJ = new ParameterBlockJAI("ImageRead");
		readPBJ.setParameter("Input", imgInput);
		
		synchronized (imageIOReadLock) {
			retRaw = JAI.create("ImageRead", readPBJ, cacheHint);
		}
		
		afterIOConversion = retRaw;
		
		RenderedOp finalRet = JAICreator.applyTIFFColorSpace(afterIOConversion);
		
		
		return finalRet;
	}

	public static RenderedOp readImageIO(InputStream input, RenderingHints cacheHint) throws IOException {
		return readImageIO(input, null, cacheHint);
	}
	
	/**
	 * Opens the file once and tries the ordered readers on one parameter block. Each try resets
	 * the reader, its default read param and the listeners, and the loop stops at the first
	 * non-null image. Failures are swallowed.
	 */
	public static RenderedOp readImageIO(File file, EventListener listener, RenderingHints cacheHint) throws IOException {
		RenderedOp retRaw = null;
		if (cacheHint == null) {
			cacheHint = CacheManager.getCacheHint("NO_CACHE");
		}
		
		FileImageInputStream input;

		input = new FileImageInputStream(file);

		ParameterBlockJAI pb = new ParameterBlockJAI("ImageRead");
		pb.setParameter("Input", input);

		Iterator imageReaderIt = ImageIO.getImageReaders(input);
		List<ImageReader> imageIOReaders = new ArrayList();
		
		while (imageReaderIt.hasNext()) {
			ImageReader reader = (ImageReader) imageReaderIt.next();
			if (reader.getClass().getName().startsWith("com.sun.media")) {
                imageIOReaders.add(0, reader);
            } else {
                imageIOReaders.add(reader);
            }
		}

		RenderedOp image = null;

		for (ImageReader imgReader : imageIOReaders) {
			pb.setParameter("Input", input);
			pb.setParameter("ReadParam", imgReader.getDefaultReadParam());
			pb.setParameter("Reader", imgReader);
			pb.setParameter("Listeners", new EventListener[] { listener });

			try {
				synchronized (imageIOReadLock) {
					image = JAI.create("ImageRead", pb, cacheHint);
				}
			} catch (Exception e) {
			} catch (Error e) {
			}
			
			if (image != null) {
				break;
			}
		}

		retRaw = image;
		
		RenderedOp finalRet = JAICreator.applyTIFFColorSpace(retRaw);
		

		return finalRet;
	}

	public static RenderedOp readImageIO(File input, RenderingHints cacheHint) throws IOException {
		return readImageIO(input, null, cacheHint);
	}

	/**
	 * General form used by getImageIO. A File is opened as a FileImageInputStream, any other input
	 * is passed to the operation as it is, and null input returns null. Reader, read param and
	 * listeners are set only when given, so the operation's own defaults apply otherwise.
	 */
	public static RenderedOp readImageIO(Object input, int ImageChoice, ImageReadParam readParam,
			ImageReader readerObject, EventListener[] listeners, RenderingHints cacheHint) throws IOException {
		
		RenderedOp retRaw = null;

		if (cacheHint == null) {
			cacheHint = CacheManager.getCacheHint("NO_CACHE");
		}

		ImageInputStream iis = null;
		try {
			ParameterBlockJAI pbj = new ParameterBlockJAI("ImageRead");
			if (input == null) {
				return null;
			} else {
				if (input instanceof File) {
					iis = new FileImageInputStream((File) input);
					pbj.setParameter("Input", iis);
				} else
					pbj.setParameter("Input", input);
			}
			pbj.setParameter("ImageChoice", new Integer(ImageChoice));

			if (listeners != null)
				pbj.setParameter("Listeners", listeners);

			if (readerObject != null)
				pbj.setParameter("Reader", readerObject);

			if (readParam != null)
				pbj.setParameter("ReadParam", readParam);

			synchronized (imageIOReadLock) {
				retRaw = JAI.create("ImageRead", pbj, cacheHint);
			}
			
			RenderedOp finalRet = JAICreator.applyTIFFColorSpace(retRaw);
			
			return finalRet;
		} finally {
		}
	}

	/**
	 * Decodes through JAI's fileload operation using the file's absolute path. A null decodeParam
	 * is passed through unchanged.
	 */
	public static RenderedOp readCodec(File file, ImageDecodeParam decodeParam) {
		ParameterBlockJAI pbj = new ParameterBlockJAI("fileload");
		pbj.setParameter("filename", file.getAbsolutePath());
		pbj.setParameter("param", decodeParam);
		return JAI.create("fileload", pbj);
	}

	/**
	 * Wraps the stream in a FileCacheSeekableStream so the stream operation gets a seekable
	 * source.
	 */
	public static RenderedOp readCodec(InputStream input, ImageDecodeParam decodeParam) throws IOException {
		SeekableStream seekableStream = null;
		seekableStream = new FileCacheSeekableStream(input);
		ParameterBlockJAI pbj = new ParameterBlockJAI("stream");
		pbj.setParameter("stream", seekableStream);
		pbj.setParameter("param", decodeParam);
		return JAI.create("stream", pbj);
	}


	/**
	 * Told of the progress of reading one file.
	 * percentage is -1 when progress is indeterminate; no further progress updates follow.
	 */
	public interface ImageProgressListener {
		public void imageProgress(File f, float percentage);
		public void imageComplete(File f);
		public void imageStarted(File f);
	}

	/**
	 * Adapts Image I/O read progress for one file to an ImageProgressListener. Per-image events
	 * are forwarded only while the progress is not indeterminate, and sequence, thumbnail and
	 * abort events are ignored.
	 */
	static class ImageListener implements javax.imageio.event.IIOReadProgressListener {
		File file;
		ImageProgressListener listener;
		boolean isIndeterminate;

		public ImageListener(File file, ImageProgressListener listener) {
			this.listener = listener;
			this.file = file;
		}

		/**
		 * getImageIO calls this after a reader has produced an image. Setting it to true reports
		 * -1 for the file once, after which progress, start and completion events are no longer
		 * forwarded.
		 */
		public void setIndeterminate(boolean set) {
			isIndeterminate = set;
			if (isIndeterminate) {
				listener.imageProgress(file, -1);
			}
		}

		public void imageProgress(ImageReader reader, float percentageDone) {
			if (!isIndeterminate) {
				listener.imageProgress(file, percentageDone);
			}
		}

		public void imageComplete(ImageReader source) {
			if (!isIndeterminate) {
				listener.imageComplete(file);
			}
		}

		public void imageStarted(ImageReader source, int imageIndex) {
			if (!isIndeterminate) {
				listener.imageStarted(file);
			}
		}

		public void readAborted(ImageReader source) {
		}

		public void sequenceComplete(ImageReader source) {
		}

		public void sequenceStarted(ImageReader source, int minIndex) {
		}

		public void thumbnailComplete(ImageReader source) {
		}

		public void thumbnailProgress(ImageReader source, float percentageDone) {
		}

		public void thumbnailStarted(ImageReader source, int imageIndex, int thumbnailIndex) {
		}
	}

	/**
	 * Takes the errors JAI reports while computing images: they are logged and never retried, so
	 * a reader that fails lets read() move on to the next one.
	 */
	static class ConsumingImageListener implements javax.media.jai.util.ImagingListener {
		public boolean errorOccurred(String message, Throwable thrown, Object where, boolean isRetryable) {
			ErrorLog.getInstance().logVerbose("Imaging error: " + message + (thrown != null ? " [" + thrown + "]" : ""));
			return false;
		}
	}
}
