package onyx.core.thumbnails;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;
import com.sun.pdfview.PDFRenderer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.event.IIOReadProgressListener;
import javax.imageio.stream.FileImageInputStream;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.core.process.RipManager;
import onyx.core.process.RipRequest;
import onyx.core.source.ImageInfo;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.controls.cache.Cache;
import onyx.framework.controls.cache.PersistenceException;
import onyx.framework.media.ImageRead;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileNameCreator;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;

/**
 * This is a class that makes it more convenient to display image thumbnails. It generates
 * thumbnails of image files and returns them as BufferedImages so they can be conveniently
 * displayed. ThumbnailManager utilizes the cache framework to cache these thumbnails on disk.
 * 
 * Images are retrieved asynchronously through the Future returned by get. Progress can be
 * followed with an ImageProgressListener.
 * 
 * This class may occasionally not give you a thumbnail, when none of the available loaders
 * is able to read the image file.
 * 
 * @see CacheManager
 */
public class ThumbnailManager
{
	private static final int DEFAULT_SIZE;
	final static long MAX_FILE_SIZE;
	
	private static final ThumbnailType DEFAULT_TYPE;
	
	/**
	 * The print mode used for native thumbnail rips.
	 */
	static IMode mode;
	
	Cache cache;
	
	private File cacheDirectory;
	// cache type
	private ThumbnailType type;
	// cache size, number of thumbnails that can be stored in the cache
	private int cacheSize;
	
	/**
	 * When set to true this blocks rendering of images larger than the maximum size. They will be returned
	 * with a null thumbnail image
	 */
	boolean useMaximumSize;
	
	/**
	 * These are the rendering hints used when reading and scaling images for the thumbnails.
	 */
	static RenderingHints hints;
	
	static LinkedBlockingQueue<Runnable> threadQueue;
	
	/**
	 * This is the thread pool that renders the thumbnails.
	 */
	private static ThreadPoolExecutor pool;
	
	/**
	 * Creates a new ThumbnailManager using the default cache directory ThumbCache in your
	 * Onyx settings directory.
	 */
	public ThumbnailManager()
	{
		this(DEFAULT_TYPE, null, DEFAULT_SIZE);
	}
	
	/**
	 * Creates a new ThumbnailManager with the supplied ThumbnailType using the default cache
	 * directory ThumbCache in your Onyx settings directory.
	 */
	public ThumbnailManager(ThumbnailType type)
	{
		this(type, null, DEFAULT_SIZE);
	}
	
	/**
	 * Creates a new ThumbnailManager with a cache directory you want to use.
	 * 
	 * @param file File representing the directory. If it does not exists, it is created with mkdir.
	 * If it is null, a default directory is created or used an existing directory in settings_dir.
	 */
	public ThumbnailManager(File file)
	{
		this(DEFAULT_TYPE, file, DEFAULT_SIZE);
	}
	
	/**
	 * Creates a new ThumbnailManager with the supplied ThumbnailType and size. see ThumbnailManager(ThumbnailType type, File, int size)
	 */
	public ThumbnailManager(ThumbnailType type, int cacheSize)
	{
		this(type, null, cacheSize);
	}
	
	/**
	 * Creates a new ThumbnailManager with the supplied ThumbnailType and cache directory. see ThumbnailManager(ThumbnailType type, File, int size)
	 */
	public ThumbnailManager(ThumbnailType type, File file)
	{
		this(type, file, DEFAULT_SIZE);
	}
	
	/**
	 * Creates a new file cache of thumbnails.<br>
	 * @param file File representing the directory. If it does not exists, it is created with mkdir.
	 * If it is null, a default directory is created or used an existing directory in settings_dir.
	 * @param cacheSize must be greater than zero
	 */
	public ThumbnailManager(File file, int cacheSize)
	{
		this(DEFAULT_TYPE, file, cacheSize);
	}
	
	/**
	 * Creates a new file cache of thumbnails.<br>
	 * 
	 * @param type image type for the thumbnails. this is also the image format 
	 * that the cache will store the images as
	 * @param file File representing the directory. If it does not exists, it is created with mkdir.
	 * If it is null, a default directory is created or used an existing directory in settings_dir.
	 * @param cacheSize must be greater than zero
	 */
	public ThumbnailManager(ThumbnailType type, File file, int cacheSize)
	{
		if (type == null)
			throw new IllegalArgumentException("A ThumbnailType must be supplied.");
		if (cacheSize <= 0)
			throw new IllegalArgumentException("Cache size must be greater than zero.");
		
		this.type = type;
		this.cacheSize = cacheSize;
		
		cacheDirectory = validateDirectory(file);

		// now finally create the cache and store the reference to it
		useMaximumSize = false;
		try
		{
			Properties prop = new Properties();
			prop.setProperty("cache-dir", cacheDirectory.getAbsolutePath());
			// cacheSize is a count of thumbnails, not bytes. The type's description selects the
			// storage format used by the cache framework.
			cache = new Cache(type.getCacheDescription(), prop, cacheSize);
		}
		catch (PersistenceException e)
		{
			ErrorLog.getInstance().logError("Thumbnail cache could not be initialized.");
			cache = null;
			// PersistenceException propagates out of a constructor that declares no throws clause,
			// so it is an unchecked exception. The manager is not constructed if the cache cannot
			// be created.
			throw e;
		}
	}

	/**
	 * Sets the print mode used for native thumbnail rips. Its media, media group and printer
	 * are used for the rip requests.
	 */
	public static void setMode(IMode mode)
	{
		ThumbnailManager.mode = mode;
	}
	
	/**
	 * An option to keep very large images from rendering<br>
	 * Set to true to prevent loading images larger than MAX_FILE_SIZE (50MB by default)<br>
	 * Default: false
	 * 
	 * @param blockLargeSize true to skip files larger than MAX_FILE_SIZE
	 */
	public void useMaximumSize(boolean blockLargeSize)
	{
		useMaximumSize = blockLargeSize;
	}
	
	/** 
	 * Validates the directory specified for the cache. If the directory is not existing
	 * it will be created.
	 * A null file will be replaced with a default location for the thumbnail cache directory.
	 */
	private File validateDirectory(File file)
	{
		File cacheFile = null;

		// check to see if directory was passed into the cache
		if (file != null)
			cacheFile = file;
		// otherwise build the default thumbnail directory
		else
			cacheFile = new File(OnyxApp.getProperty("settings_dir")+File.separator+"ThumbCache"+File.separator);
		
		// build the directory if it doesn't already exist
		if(!cacheFile.exists())
			cacheFile.mkdir();
		
		return cacheFile;
	}
	
	/**
	 * Provides a consistent key suffix for the thumbnail size. It is appended to the ID of
	 * the file the thumbnail represents.
	 * 
	 * @param dim the requested dimensions of the thumbnail image
	 * @return String representing a consistent key
	 */
	final String getImageSizeKey(Dimension dim)
	{
		// For example, a 128 x 96 request gives "-128x96".
		return ("-"+dim.width+"x"+dim.height);
	}
	
	/**
	 * @return Returns the type of the underlying thumbnail cache.
	 */
	public ThumbnailType getCacheType()
	{
		return type;
	}
	
	/**
	 * @return Returns the size of the underlying thumbnail cache.
	 */
	public int getCacheSize()
	{
		return cacheSize;
	}
	
	/**
	 * @return Returns the directory of the thumbnail cache.
	 */
	public File getCacheDirectory()
	{
		return cacheDirectory;
	}
	
	/** 
	 * Gets a thumbnail of the image file, either from the cache or by rendering it
	 * at the specified size. The work is done on the thumbnail thread pool.
	 * 
	 * @param file file reference
	 * @param dim dimensions of thumbnail to be retrieve/created
	 * @param listener optional listener for the load progress
	 * @return future allowing to retrieve the image.
	 */
	public Future<BufferedImage> get(final File file, final Dimension dim, final ImageProgressListener listener)
	{
		GenerateImage generate = new GenerateImage(this, file, dim, listener);
		// The task is queued behind any earlier requests. The returned future is the same object
		// as the task, so cancelling it also removes it from the queue.
		pool.execute(generate);
		return generate;
	}
	
	/**
	 * Removes a cached entry.
	 * 
	 * @param file file reference
	 * @param dim thumbnail dimensions
	 */
	public void remove(File file, Dimension dim)
	{
		String id = FileNameCreator.getID(file)+getImageSizeKey(dim);
		try
		{
			cache.remove(id);
		}
		catch (PersistenceException e)
		{
			file.delete();
		}
	}


	/**
	 * Reads the cache size and maximum file size settings and sets up the thread pool.
	 * The number of render threads defaults to 1.5 times the number of processors, with
	 * a minimum of 2, and can be overridden with num_thumbnail_render_threads.
	 */
	static
	{
		// A missing, unparseable, zero or negative cache size falls back to 500 entries.
		int cacheSize = DefaultParser.parseIntDefault(OnyxApp.getProperty("thumbnailmanager_cache_size", "500"), 500);
		cacheSize = (cacheSize <= 0) ? 500 : cacheSize;
		DEFAULT_SIZE = cacheSize;
		ErrorLog.getInstance().logConfig("ThumbnailManager setting cache size to "+DEFAULT_SIZE);

		long maxFileSize = DefaultParser.parseLongDefault(OnyxApp.getProperty("thumbnailmanager_max_file_size", "52428800"), 52428800L);
		maxFileSize = (maxFileSize <= 0) ? 52428800L : maxFileSize;
		
		// default maximum file size is 50 MB
		MAX_FILE_SIZE = maxFileSize;
		// This is only used for the log message, and integer division truncates. The default
		// 52428800 bytes logs as 50MB, but 10485759 bytes would log as 9MB.
		long maxSize = maxFileSize / 1048576;
		
		ErrorLog.getInstance().logConfig("ThumbnailManager setting maximum file size to "+maxSize+"MB");

		DEFAULT_TYPE = ThumbnailType.PNG;
		
		// rendering hints for reading and scaling the images
		hints = CacheManager.getCacheHint("DEFAULT_CACHE");
		
		// default number of threads is 1.5 times the number of processors,
		// or 2 on a single processor machine
		int num_proc = Runtime.getRuntime().availableProcessors();
		int default_threads;
		if (num_proc >= 2)
		{
			// The result is truncated toward zero. For example, 4 processors give 6 threads and 3
			// processors give 4 threads (4.5 truncated).
			default_threads = (int) ((double)num_proc * 1.5);
		}
		else
			default_threads = 2;
		
		// get the number of threads to use
		int threads = DefaultParser.parseIntDefault(OnyxApp.getProperty("num_thumbnail_render_threads", Integer.toString(default_threads)), default_threads);
		
		threadQueue = new LinkedBlockingQueue<Runnable>(); 
		// Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
		// past threads. Every further task waits in threadQueue. Core threads do not time out by
		// default, so the one second keep-alive does not shrink the pool.
		pool = new ThreadPoolExecutor(threads, threads, 1, TimeUnit.SECONDS, threadQueue);
		// This must be set before the first task runs, because threads are created lazily on the
		// first execute calls. Threads made here are daemons, so pending thumbnails never keep the
		// JVM alive.
		pool.setThreadFactory(new ThreadCreator());
	}

	/**
	 * This is the task the ThumbnailManager runs on its thread pool for asynchronous operations.
	 * This object represents the result of the asynchronous task; the final image is retrieved
	 * from it through the Future methods.
	 */
	static class GenerateImage implements Runnable, Future<BufferedImage> {

		private ImageReader reader;
		private BufferedImage image;
		private final Object imageLock;
		private File file;
		private Dimension size;
		private ImageProgressListener listener;
		private AtomicBoolean finished;
		private AtomicBoolean cancelled;
		final ThumbnailManager manager;
		
		public GenerateImage(ThumbnailManager manager, File file, Dimension size, ImageProgressListener listener)
		{
			this.manager = manager;
			this.imageLock = new Object();
			this.finished = new AtomicBoolean(false);
			this.cancelled = new AtomicBoolean(false);
			this.file = file;
			this.size = size;
			this.listener = listener;
		}
		
		public void run()
		{
			// first check to make sure it hasn't been canceled
			if (cancelled.get())
				return;
			
			try
			{
				// check to see if the file size is too large to render
				if (manager.useMaximumSize && (file.length() > ThumbnailManager.MAX_FILE_SIZE))
				{
					synchronized (imageLock)
					{
						finished.set(true);
						imageLock.notifyAll();
					}				
				}
				else
				{
					// build the id for the image
					String id = FileNameCreator.getID(file)+manager.getImageSizeKey(size);
					// see if the operation was cancelled right away
					if (cancelled.get())
						return;
					// try to get the cached thumbnail
					BufferedImage thumbnail = null;
					try
					{
						if (manager.cache != null)
							thumbnail = manager.cache.get(id);
					}
					catch (PersistenceException e)
					{
						// ignore cache errors, the thumbnail is built below
					}

					// cached image was found if the thumbnail is not null
					boolean cached = (thumbnail != null);
					// check to see if cancelled before loading the image
					if (cancelled.get())
						return;

					// Loaders are tried in a fixed order: the cache, then a native rip (skipped in
					// Java-only mode), then ImageIO, then the codec reader, then PDF (Java-only
					// mode only). Each one runs only if everything before it returned null.
					// Cancellation is checked between steps so a cancelled task stops before
					// starting the next loader.
					if ((thumbnail == null) && (!OnyxApp.runJavaOnly()))
						thumbnail = getNative(file, this.size, this.listener);
					if (cancelled.get())
						return;
					
					if (thumbnail == null)
						thumbnail = getImageIO(file, this.size, this.listener);
					if (cancelled.get())
						return;
					
					if (thumbnail == null)
						thumbnail = getCodec(file, size, this.listener);
					if (cancelled.get())
						return;
					
					// in Java only mode, try to render the file as a PDF
					if (OnyxApp.runJavaOnly() && (thumbnail == null))
						thumbnail = getPDF(file, size, listener);
					
					// check if no thumbnail was created
					if (thumbnail != null)
					{
						synchronized (imageLock)
						{
							// The image is published under imageLock so that a waiting get sees it
							// together with the finished flag.
							image = thumbnail;
							try
							{
								// cache the thumbnail on disk if it was not there before
								if (!cached)
								{
									if (manager.cache != null)
										manager.cache.put(id, thumbnail);
								}
							}
							catch (PersistenceException e) {}
						}
					}
				}
			}
			finally
			{
				// make sure to notify all of finish to prevent a deadlock in the get
				synchronized (imageLock)
				{
					imageLock.notifyAll();
					finished.set(true);
				}
			}
		}
		
		/**
		 * finds a valid ImageIO reader, runs the image load and returns a bufferedImage.
		 * @param file a reference to the file
		 * @param size the requested size of said image
		 * @return a bufferedImage of the file using the ImageIO reader
		 */
		public BufferedImage getImageIO(File file, Dimension size, ImageProgressListener listener)
		{
			BufferedImage thumbnail = null;

			FileImageInputStream stream = null;
			try
			{
				stream = new FileImageInputStream(file);
			}
			catch (FileNotFoundException e)
			{
				ErrorLog.getInstance().logError(e.getMessage());
			}
			catch (IOException e)
			{
				ErrorLog.getInstance().logError(e.getMessage());
			}
			
			if (stream == null)
				return null;
			try
			{
			
			// All readers share the single stream opened above.
			Iterator<?> readers = ImageIO.getImageReaders(stream);

			// we first try the JAI readers (com.sun.media) within ImageIO
			ArrayList<ImageReader> reader_array = new ArrayList<ImageReader>();
			ImageReader reader = null;
			while (readers.hasNext())
			{
				reader = (ImageReader)readers.next();
				// Readers from com.sun.media are inserted at the front, so they are tried before
				// the others. Inserting each at index 0 reverses their relative order, while the
				// other readers keep their discovery order.
				if (reader.getClass().getName().startsWith("com.sun.media"))
					reader_array.add(0, reader);
				else
					reader_array.add(reader);
			}

			Iterator<ImageReader> jai_readers = reader_array.iterator();
			while ((jai_readers.hasNext()))
			{
				if (cancelled.get())
					return null;
				
				reader = jai_readers.next();
				synchronized (imageLock)
				{
					// The active reader is published under imageLock so that cancel can abort it
					// mid-read.
					this.reader = reader;
				}
				
				ImageListener listener_set = null;
				EventListener[] listeners = null;
				if (this.listener != null)
				{
					listener_set = new ImageListener(file, this.listener);
					listeners = new EventListener[]{ listener_set };
				}
				
				RenderedOp raw_image = null;
				try
				{
					raw_image = ImageRead.readImageIO(stream, 0, null, reader, listeners, manager.hints);
					if (raw_image != null)
					{
						if (cancelled.get())
							return null;
						
						// we set the thumbnail as indeterminate if it is tiled, as the reader
						// then does not report the progress of the whole image
						if (listener_set != null)
							listener_set.setIndeterminate((raw_image.getMaxTileX() > 0) || (raw_image.getMaxTileY() > 0));
						PlanarImage scaled = JAICreator.createScaleOp(raw_image, size, null, manager.hints);
						if (cancelled.get())
							return null;
						
						// The thumbnail is opaque, so the background is filled white first.
						// Otherwise, transparent or uncovered areas of the source would show
						// uninitialised pixels.
						thumbnail = ImageUtil.createOnscreenImage(scaled.getWidth(), scaled.getHeight(), Transparency.OPAQUE);
						if (cancelled.get())
							return null;
						
						// now draw the image on the BufferedImage
						Graphics2D g2d = thumbnail.createGraphics();
						g2d.setPaint(Color.white);
						Rectangle rect = new Rectangle(0, 0, scaled.getWidth(), scaled.getHeight());
						g2d.fill(rect);
						g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
						// The identity transform is used because the image was already scaled to
						// size by createScaleOp.
						g2d.drawRenderedImage(scaled, AffineTransform.getScaleInstance(1.0, 1.0));
						g2d.dispose();
						scaled.dispose();
						scaled = null;
					}
				}
				catch (Exception e)
				{
					// this reader failed, try the next one
					thumbnail = null;
				}
				
				if (thumbnail != null)
					return thumbnail;
			}
			}
			finally
			{
				try
				{
					stream.close();
				}
				catch (IOException e) {}
			}
			
			return null;
		}

		/**
		 * if the ImageIO reader fails, this tries to create a bufferedImage through ImageRead.readCodec.
		 */
		public BufferedImage getCodec(File file, Dimension size, ImageProgressListener listener)
		{
			RenderedOp raw_image = null;
			PlanarImage scaled = null;
			BufferedImage thumbnail = null;
			
			try 
			{
				raw_image = ImageRead.readCodec(file, null);
		        if (raw_image == null)
		        	return null;
		        if (cancelled.get())
		        	return null;
		        
		        scaled = JAICreator.createScaleOp(raw_image, size, null, manager.hints);
			}
			catch (Exception e)
			{
				scaled = null;
			}
			
			if (cancelled.get())
				return null;
			
			if (scaled != null)
			{
				thumbnail = ImageUtil.createOnscreenImage(scaled.getWidth(), scaled.getHeight(), Transparency.OPAQUE);
				if (cancelled.get())
					return null;
				
				// now draw the image on the BufferedImage
				Graphics2D g2d = thumbnail.createGraphics();
				g2d.setPaint(Color.white);
				Rectangle rect = new Rectangle(0, 0, scaled.getWidth(), scaled.getHeight());
				g2d.fill(rect);
				g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
				g2d.drawRenderedImage(scaled, AffineTransform.getScaleInstance(1.0, 1.0));
				g2d.dispose();
				scaled.dispose();
			}
			
			return thumbnail;
		}
		
		/**
		 * tries to create an ISourceImage with a native stub rip in the current print mode and
		 * scales its planar image to the requested size.
		 * 
		 * @param file File to be loaded from system.
		 * @param size Dimensions to load the thumbnail.
		 * @return BufferedImage load and scaled appropriately
		 */
		public BufferedImage getNative(File file, Dimension size, ImageProgressListener listener)
		{
			if (ThumbnailManager.mode == null)
				return null;		
			
			IMedia media = ThumbnailManager.mode.getMedia();
			IMediaGroup group = media.getMediaGroup();
			
			IPrinter printer = group.getPrinter();
			RipRequest request = new RipRequest(RipRequest.Type.STUB, printer, group, media, mode, file, size, null, "CutContour", new int[]{0}, false, null);
			
			ISourceImage sourceImage = null;
			
			Future future = RipManager.getInstance().submitRequest(request, null);
			try
			{
				// The rip is given at most 30 seconds. Only the first returned source image is
				// used.
				ISourceImage[] sources = (ISourceImage[]) future.get(30L, TimeUnit.SECONDS);
				if (sources != null)
					sourceImage = sources[0];
			}
			catch (InterruptedException e)
			{
				future.cancel(true);
				// the thread was interrupted while waiting on the rip
				return null;
			}
			catch (ExecutionException e)
			{
				future.cancel(true);
				// the rip failed
				return null;
			}
			catch (TimeoutException e)
			{
				future.cancel(true);
				// the rip took too long
				return null;
			}
			
			if (future.isCancelled())
				System.out.println("cancelled");
			
			BufferedImage thumbnail = null;
			// now we have our image
			if (sourceImage != null)
			{
				// to draw the image, we need the planar image, so get it
				// from the source.
				PlanarImage pi = sourceImage.getPlanarImage();
				// get the physical image size, falling back to the size of the source image
				ImageDimension id = ImageInfo.getSize(file);
				if (id == null)
					id = sourceImage.getSize();
				
				// determine the aspect ratio to scale to
				double widthheight = ((double)id.getWidthmm() / (double)id.getHeightmm());
				
				// determine the size of the image
				int width, height;
				// An exact ratio of 1.0 takes the else branch, so square images are sized by
				// size.height.
				if (widthheight > 1.0)
				{
					width = size.width;
					height = (int)((double)size.width / widthheight);
				}
				else
				{
					width = (int)((double)size.height * widthheight);
					height = size.height;
				}
				
				// avoid zero sized images
				if (width == 0)
					width = 1;
				if (height == 0)
					height = 1;
				
				thumbnail = ImageUtil.createOnscreenImage(width, height, Transparency.OPAQUE);
				if (cancelled.get())
					return null;

				// draw the planar image scaled onto the thumbnail
				Graphics2D g2d = thumbnail.createGraphics();
				g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
				// Each axis gets its own scale factor from the ripped image's pixel size to the
				// target size. Both factors are computed from the same aspect ratio, so the
				// proportions are preserved.
				AffineTransform scale = AffineTransform.getScaleInstance((double)width/(double)pi.getWidth(), (double)height/(double)pi.getHeight());
				g2d.drawRenderedImage(pi, scale);
				g2d.dispose();
				pi.dispose();
			}
			
			return thumbnail;
		}

		/**
		 * if the file is a pdf, this renders its first page with the PDFRenderer library
		 * @param file File to be loaded from system.
		 * @param size Dimensions to load the thumbnail.
		 * @return BufferedImage load and scaled appropriately
		 */
		public BufferedImage getPDF(File file, Dimension size, ImageProgressListener listener)
		{
			RandomAccessFile raf = null;
			try {
				raf = new RandomAccessFile(file, "r");
				FileChannel channel = raf.getChannel();
				MappedByteBuffer buf = channel.map(FileChannel.MapMode.READ_ONLY,
						0, channel.size());
				// The whole file is memory-mapped read-only, and only page 0 is rendered.
				PDFFile pdf_file = new PDFFile(buf);
				PDFPage page = pdf_file.getPage(0);
				
				int requiredWidth = size.width;
				int requiredHeight = size.height;
				float aspectRatio = page.getAspectRatio();
				
				// determine image size
				int width, height;
				// This uses the same sizing rule as getNative, but the ratio comes from the PDF
				// page. For example, a 0.75 ratio with a 128 x 128 request gives 96 x 128.
				if (aspectRatio > 1.0)
				{
					width = size.width;
					height = (int)(size.width / aspectRatio);
				}
				else
				{
					width = (int)(size.height * aspectRatio);
					height = size.height;
				}
				
				BufferedImage image = ImageUtil.createOnscreenImage(width, height, Transparency.OPAQUE);
				if (cancelled.get())
					return null;
				Graphics2D g2d = image.createGraphics();
				g2d.setPaint(Color.white);
				Rectangle rect = new Rectangle(0, 0, width, height);
				g2d.fill(rect);
				g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);

				PDFRenderer renderer = new PDFRenderer(page, g2d, new Rectangle(0, 0, image.getWidth(), image.getHeight()), null, Color.white);
				// The renderer is run synchronously on this pool thread, after the page has
				// finished loading, so the image is complete when it is returned.
				page.waitForFinish();
				renderer.run();
				g2d.dispose();
				g2d = null;
				return image;
			}
			catch (IOException e){}
			catch (InterruptedException e){}
			finally
			{
				if (raf != null)
				{
					try
					{
						raf.close();
					}
					catch (IOException e) {}
				}
			}
			return null;
		}
		
		public boolean cancel(boolean mayInterruptIfRunning)
		{
			synchronized (imageLock)
			{
				if (reader != null)
					reader.abort();
				cancelled.set(true);
				imageLock.notifyAll();
			}
			
			// remove the task from the pool's queue in case it has not started yet
			ThumbnailManager.threadQueue.remove(this);
			return true;
		}
		
		public BufferedImage get() throws InterruptedException
		{
			// if we're not finished and not cancelled, we need to keep on waiting
			synchronized (imageLock)
			{
				// The loop guards against spurious wakeups. It returns null when no loader
				// produced an image.
				while (!finished.get() && !cancelled.get())
					imageLock.wait();
				return image;
			}
		}
		
		public BufferedImage get(long arg0, TimeUnit arg1)
				throws InterruptedException
		{
			// if we're cancelled or finished, we'll want to return
			// otherwise give them the time to compute
			synchronized (imageLock)
			{
				if (finished.get() || cancelled.get())
					return image;
				else
				{
					// we return regardless of if the thread finished or not,
					// its up to the caller to determine
					imageLock.wait(arg1.toMillis(arg0));
					return image;
				}
			}
		}

		public boolean isCancelled()
		{
			synchronized (imageLock)
			{
				return cancelled.get();
			}
		}

		public boolean isDone()
		{
			synchronized (imageLock)
			{
				return finished.get();
			}
		}
	}

	/**
	 * Forwards ImageIO read progress to an ImageProgressListener.
	 */
	static class ImageListener implements IIOReadProgressListener
	{
		File file;
		ImageProgressListener listener;
		boolean isIndeterminate;
		
		public ImageListener(File file, ImageProgressListener listener)
		{
			this.listener = listener;
			this.file = file;
		}
		
		/**
		 * Sets whether or not the image is supposed to be indeterminate. When indeterminate,
		 * a progress of -1 is reported once and further reader progress is not forwarded.
		 */
		public void setIndeterminate(boolean indeterminate)
		{
			isIndeterminate = indeterminate;
			// The -1 progress value is sent once, as the signal for indeterminate progress. From
			// then on, reader progress, start and completion events are suppressed.
			if (isIndeterminate)
				listener.imageProgress(file, -1.0f);
		}

		public void imageStarted(ImageReader input, int imageIndex)
		{
			if (!isIndeterminate)
				listener.imageStarted(file);
		}
		public void readAborted(ImageReader input) {}
		public void sequenceComplete(ImageReader input) {}
		public void sequenceStarted(ImageReader input, int minIndex) {}
		public void thumbnailComplete(ImageReader input) {}
		public void thumbnailProgress(ImageReader input, float percentageDone) {}
		public void thumbnailStarted(ImageReader input, int imageIndex, int thumbnailIndex) {}
		
		public void imageProgress(ImageReader input, float percentageDone)
		{
			if (!isIndeterminate)
				listener.imageProgress(file, percentageDone);
		}
		
		public void imageComplete(ImageReader input)
		{
			if (!isIndeterminate)
				listener.imageComplete(file);
		}
	}

	public interface ImageProgressListener
	{
		public void imageProgress(File file, float percentComplete);
		public void imageComplete(File file);
		public void imageStarted(File file);
	}

	/**
	 * This is a custom thread factory for the ThreadPoolExecutor as used by ThumbnailManager
	 */
	public static class ThreadCreator implements ThreadFactory
	{
		/**
		 * The counter is shared by every ThreadCreator, so thread numbers keep increasing across
		 * pools.
		 */
		private static int count = 1;
		
		public Thread newThread(Runnable r)
		{
			Thread t = new Thread(r);
			// Priority just above the minimum keeps thumbnail rendering from competing with
			// interactive threads.
			t.setPriority(Thread.MIN_PRIORITY + 1);
			t.setDaemon(true);
			t.setName("Thumbnail Creation Thread "+(count++));
			return t;
		}
	}

	/**
	 * Describes a Thumbnail Cache type, the format in which the cache stores the thumbnails.
	 */
	public enum ThumbnailType
	{
		TIFF("cache.persistence.engine.TIFF"),
		JPEG("cache.persistence.engine.JPEG"),
		PNG("cache.persistence.engine.PNG");
		
		/**
		 * The description passed to the cache framework to select this type of cache.
		 */
		private String cacheDescription;
		
		ThumbnailType(String cacheDescription)
		{
			this.cacheDescription = cacheDescription;
		}
		
		/**
		 * 
		 * @return Returns the description of the cache as passed to the cache framework
		 */
		public String getCacheDescription()
		{
			return cacheDescription;
		}
	}
}
