/*
 * Produces thumbnail images for one file as a task that runs on the manager's pool and also serves
 * as the Future its caller waits on. run tries up to four sources in turn: the RIP, then ImageIO,
 * then a JAI codec, then a PDF renderer. It stops at the first that yields a non-null array, and
 * it returns early whenever cancel has set the flag. The pool thread writes the result into
 * images, then sets finished and wakes waiters under imageLock in a finally block, so get sees
 * that result. cancel shares the same lock to abort the ImageIO reader in use, and it pulls the
 * task off the pool queue if the task has not started.
 */
package onyx.core.util;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;
import com.sun.pdfview.PDFRenderer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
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
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.FileImageInputStream;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.core.process.RipManager;
import onyx.core.process.RipRequest;
import onyx.core.process.RipRequest;
import onyx.core.source.ImageInfo;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.media.ImageRead;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileNameCreator;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IPrinter;

class ImageCacheManager$GenerateImage implements Runnable, Future<ISourceImage[]> {

    /**
     * Owner whose useMaximumSize flag decides whether files above MAX_FILE_SIZE are skipped.
     */
    private final ImageCacheManager manager;

    private File file;
    private Dimension size;
    /**
     * May be null; then getImageIO attaches no ImageIO progress listener.
     */
    private ImageCacheManager$ImageProgressListener listener;

    /**
     * Set to true in run (early for an oversized file, and again in the finally block), always
     * under imageLock so threads waiting in get wake and see images.
     */
    private AtomicBoolean finished;
    /**
     * Set by cancel; run and each reader method poll it between steps and return null or stop as
     * soon as it is seen.
     */
    private AtomicBoolean cancelled;
    /**
     * Monitor guarding reader, the finished and cancelled transitions, and the wait/notify
     * handshake between run, cancel and get.
     */
    private final Object imageLock;
    /**
     * Written by the pool thread in run; read by get once finished or cancelled is seen under
     * imageLock.
     */
    private ISourceImage[] images;

    /**
     * The ImageIO reader currently being tried, kept so cancel can call abort on it; it stays set
     * after getImageIO returns.
     */
    private ImageReader reader;

    public ImageCacheManager$GenerateImage(ImageCacheManager manager, File file, Dimension size,
            ImageCacheManager$ImageProgressListener listener) {
        this.manager = manager;
        imageLock = new Object();
        finished = new AtomicBoolean(false);
        cancelled = new AtomicBoolean(false);

        this.file = file;
        this.size = size;
        this.listener = listener;
    }

    public void run() {

        // A task cancelled before the pool reaches it exits here, before the try, so finished
        // stays false and only the cancelled flag releases get.
        if (cancelled.get()) {
            return;
        }

        try {
            // With the limit on, a file above MAX_FILE_SIZE finishes with images still null, so
            // get returns null; the finally block then repeats the notify.
            if (manager.useMaximumSize && file.length() > ImageCacheManager.MAX_FILE_SIZE) {
                // Files over the maximum size are not thumbnailed.
                synchronized (imageLock) {
                    finished.set(true);
                    imageLock.notifyAll();
                }
                return;
            }

            String id = FileNameCreator.getID(file);
            String key = id + manager.getImageSizeKey(size);

            if (cancelled.get()) {
                return;
            }
            if (!(images != null)) {
               // No images have been generated yet.
            } else {
                // Images were already generated.
                return;
            }

            if (cancelled.get()) {
                return;
            }
            // The RIP path is skipped when the application runs Java-only; getNative also returns
            // null when no mode is set, which lets ImageIO try next.
            if (images == null && !OnyxApp.runJavaOnly()) {
                // Try the RIP first
                images = getNative(file, size, listener);
            }

            if (cancelled.get()) {
                return;
            }

            // Each fallback runs only while images is still null, so the first source that returns
            // an array wins.
            if (images == null) {
                images = getImageIO(file, size, listener);
            }

            if (cancelled.get()) {
                return;
            }

            if (images == null) {
                images = getCodec(file, size, listener);
            }

            if (cancelled.get()) {
                return;
            }

            // If we failed to read the file with all of those, try creating a pdf reader and reading the file as if
            // it were a pdf
            if (images == null) {
                images = getPDF(file, size, listener);
            }

            if (cancelled.get()) {
                return;
            }
        } finally {
            // Runs on every exit from the try, including the cancelled returns, so threads blocked
            // in get are woken; setting finished inside the lock keeps get from missing the
            // signal.
            synchronized (imageLock) {
                imageLock.notifyAll();
                finished.set(true);
            }
        }

        return;
    }

    // try opening the image with the standard
    // ImageIO classes.
    public ISourceImage[] getImageIO(File f, Dimension size, ImageCacheManager$ImageProgressListener listener) {
        // Opens one stream over the file, and every candidate reader below shares it; open
        // failures are logged and yield null, so run moves on to the codec path.
        FileImageInputStream input = null;

        // try to get a stream directly from the file.
        try {
            input = new FileImageInputStream(f);
        }
        // thrown if the file cannot be opened.
        catch (FileNotFoundException e) {
            ErrorLog.getInstance().logError(e.getMessage());
        } catch (IOException e) {
            ErrorLog.getInstance().logError(e.getMessage());
        }

        // if the image input stream could not be opened
        // just return null.
        if (input == null)
            return null;

        // From here the finally block closes the shared stream on every exit, including cancelled
        // returns and the success return.
        try {
        // get any available image readers.
        Iterator readers = ImageIO.getImageReaders(input);

        ArrayList<ImageReader> readersList = new ArrayList<ImageReader>();

        while (readers.hasNext()) {
            // readers from com.sun.media are tried first.
            ImageReader reader = (ImageReader) readers.next();
            // Readers whose class name begins with com.sun.media move to the front and the rest
            // keep ImageIO's order; each front reader is inserted at index 0, so those end up in
            // reverse order among themselves.
            if (reader.getClass().getName().startsWith("com.sun.media")) {
                readersList.add(0, reader);
            } else {
                readersList.add(reader);
            }
        }

        for (ImageReader reader : readersList) {

            if (cancelled.get()) {
                return null;
            }

            // Published under the lock so that a concurrent cancel aborts the reader that is
            // actually reading.
            synchronized (imageLock) {
                this.reader = reader;
            }
            BufferedImage buffer;
            EventListener[] listeners = null;
            ImageCacheManager$ImageListener l = null;

            // The wrapper maps ImageIO read events onto the caller's per-file listener.
            if (this.listener != null) {
                l = new ImageCacheManager$ImageListener(f, this.listener);
                listeners = new EventListener[] {l};
            }

            try {
                // A null result means this reader produced nothing, so the next reader is tried.
                RenderedOp image = ImageRead.readImageIO(input, 0, null, reader, listeners, ImageCacheManager.hints);
                if (image == null) {
                    continue;
                }

                if (cancelled.get()) {
                    return null;
                }

                if (l != null) {
                    // A maximum tile index above 0 means more than one tile in that direction; the
                    // wrapper then sends -1 once and suppresses later updates.
                    l.setIndeterminate(image.getMaxTileX() > 0 || image.getMaxTileY() > 0);
                }

                // Scales to the requested size using the manager's shared rendering hints.
                PlanarImage scaled = JAICreator.createScaleOp(image, size, null, ImageCacheManager.hints);

                if (cancelled.get()) {
                    return null;
                }

                // draw the scaled image onto a white buffer
                buffer = new BufferedImage(scaled.getWidth(), scaled.getHeight(), 6);
                if (cancelled.get()) {
                    return null;
                }
                // The buffer type 6, BufferedImage.TYPE_4BYTE_ABGR, carries alpha, so the white
                // fill shows through transparent pixels; the image is drawn at 1:1 because it is
                // already at the target size.
                Graphics2D g = buffer.createGraphics();
                g.setPaint(Color.white);
                g.fill(new Rectangle(0, 0, scaled.getWidth(), scaled.getHeight()));
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
                g.drawRenderedImage(scaled, AffineTransform.getScaleInstance(1, 1));
                g.dispose();
                // Releases the JAI scale op once its pixels are copied into the buffer.
                scaled.dispose();

            } catch (Exception e) {
                // Any failure while reading, scaling or drawing moves on to the next reader.
                buffer = null;
                continue;
            }

            if (buffer != null) {

                // return the thumbnail as a single source image
                ImageDimension imageDimension = new ImageDimension(Resolution.getImageResolution(), new Dimension(buffer
                        .getWidth(), buffer.getHeight()));

                // The dimension pairs the application's image resolution with the thumbnail's
                // pixel size, not the file's original size.
                return new ISourceImage[] {new JAISourceImage(PlanarImage.wrapRenderedImage(buffer), imageDimension)};

            }
        }

        // Reached when no reader produced a buffer.
        return null;
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                ErrorLog.getInstance().logError(e.getMessage());
            }
        }
    }

    /**
     * Third fallback: reads the file through ImageRead.readCodec, scales it to size and paints it
     * onto a white buffer as getImageIO does. It returns null when the codec gives nothing, when
     * reading or scaling throws, or when cancel is seen.
     */
    public ISourceImage[] getCodec(File f, Dimension size, ImageCacheManager$ImageProgressListener listener) {

        PlanarImage image = null;
        BufferedImage buffer;

        try {

            RenderedOp op = ImageRead.readCodec(f, null);
            if (op == null) {
                return null;
            }

            if (cancelled.get()) {
                return null;
            }

            image = JAICreator.createScaleOp(op, size, null, ImageCacheManager.hints);

        } catch (Exception nsme) {
            image = null;
            return null;
        }

        if (cancelled.get()) {
            return null;
        }

        if (image != null) {

            // draw the scaled image onto a white buffer
            buffer = new BufferedImage(image.getWidth(), image.getHeight(), 6);
            if (cancelled.get()) {
                return null;
            }
            Graphics2D g = buffer.createGraphics();
            g.setPaint(Color.white);
            g.fill(new Rectangle(0, 0, image.getWidth(), image.getHeight()));
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
            g.drawRenderedImage(image, AffineTransform.getScaleInstance(1, 1));
            g.dispose();
            image.dispose();

        } else {
            buffer = null;
        }

        // return the thumbnail as a single source image
        ImageDimension imageDimension = new ImageDimension(Resolution.getImageResolution(), new Dimension(image.getWidth(),
                image.getHeight()));
        return new ISourceImage[] {new JAISourceImage(PlanarImage.wrapRenderedImage(buffer), imageDimension)};

    }

    // Render the file through the RIP as a stub request; only used when a mode is set.
    public ISourceImage[] getNative(File f, Dimension size, ImageCacheManager$ImageProgressListener listener) {

        // Without a print mode there is no media, group or printer to build the request from, so
        // the RIP path is skipped.
        if (ImageCacheManager.mode == null) {
            return null;
        }

        // look up the media, media group and printer of the current mode.
        IMedia currentMedia = ImageCacheManager.mode.getMedia();
        // Media, group and printer all come from the static mode, which every manager instance
        // shares.
        IMediaGroup group = currentMedia.getMediaGroup();
        IPrinter currentPrinter = group.getPrinter();

        // The listener argument is not passed on; the request carries the file, the target size
        // and the current mode.
        RipRequest request = new RipRequest(RipRequest.Type.STUB, currentPrinter, group, currentMedia,
                ImageCacheManager.mode, f, size, null, "CutContour", new int[] {0}, false, null);
        Future result = RipManager.getInstance().submitRequest(request, null);

        ISourceImage[] ripped;
        try {
            // Blocks this pool thread until the RIP finishes; an interrupt or a RIP failure
            // returns null, so ImageIO is tried next.
            ripped = (ISourceImage[]) result.get();
        } catch (InterruptedException e) {
            return null;
        } catch (ExecutionException e) {
            return null;
        }

        if (!(ripped != null) || ripped.length == 0) {
            // The RIP returned no images.
            return null;
        }

        // create a new array to hold a buffered image for each page.
        ISourceImage[] data = new ISourceImage[ripped.length];

        // transform each rendered image into its buffered image counterpart.
        int x = 0;
        BufferedImage buffer;
        for (ISourceImage image : ripped) {
            PlanarImage ri = null;
            ImageDimension imageDimension = null;
            buffer = null;
            if (image != null) {
                ri = image.getPlanarImage();
                // The file's own size from ImageInfo takes precedence, with the ripped image's
                // size as fallback; this dimension, not the pixel size, is stored with the
                // thumbnail.
                imageDimension = ImageInfo.getSize(f);
                if (imageDimension == null) {
                    imageDimension = image.getSize();
                }

                // Calculate the proper size for the thumbnail

                // Ratio of width to height
                double ratio = (double) imageDimension.getWidthmm() / (double) imageDimension.getHeightmm();

                int width;
                int height;
                // Fits the page into the size box by its physical aspect ratio: a 200x100 mm page
                // in a 120x120 box gives ratio 2.0, so width 120 and height 60; a 100x200 mm page
                // gives width 60 and height 120.
                if (ratio > 1.0) {
                    width = size.width;
                    height = (int) (size.width / ratio);
                } else {
                    width = (int) (size.height * ratio);
                    height = size.height;
                }
                // Make sure not to have zero values
                if (width == 0) {
                    // Very thin pages truncate to 0, which BufferedImage rejects; for example,
                    // ratio 200 in a 120 box gives height 0, which is raised to 1.
                    width = 1;
                }
                if (height == 0) {
                    height = 1;
                }

                // Create the buffer at the thumbnail size
                buffer = new BufferedImage(width, height, 6);

                if (cancelled.get()) {
                    return null;
                }

                // Draw the scaled image onto the buffer
                Graphics2D g = buffer.createGraphics();

                // Set the quality level
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);

                // The scale factors are width / ri.getWidth() and height / ri.getHeight(). A
                // 1200x600 render with a 120x60 target uses 0.1 on both axes, filling the
                // thumbnail-sized buffer.
                g.drawRenderedImage(ri, AffineTransform.getScaleInstance((double) width / ri.getWidth(), (double) height
                        / ri.getHeight()));
                // The graphics and the full-size render are released right after drawing, so only
                // the thumbnail buffer is kept.
                g.dispose();

                // Free up some memory
                ri.dispose();
                ri = null;
            }

            // x keeps the result slots aligned with ripped; a null page leaves both buffer and
            // imageDimension null in its slot.
            data[x++] = new JAISourceImage(PlanarImage.wrapRenderedImage(buffer), imageDimension);
        }

        return data;
    }

    // Lastly, try reading the file as a PDF.
    public ISourceImage[] getPDF(File f, Dimension size, ImageCacheManager$ImageProgressListener listener) {

        // Last fallback: maps the whole file read-only and renders every page. An IOException or
        // an interrupted page load returns null, and the file is closed in finally.
        RandomAccessFile raf = null;
        try {
            // open the file
            raf = new RandomAccessFile(f, "r");
            FileChannel channel = raf.getChannel();

            MappedByteBuffer buf = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());

            // create a PDFFile from the data
            PDFFile file = new PDFFile(buf);

            // One result slot per page, filled in page order.
            ISourceImage[] data = new ISourceImage[file.getNumPages()];

            // Draw the page to the image
            Graphics2D g;
            BufferedImage buffer;

            for (int n = 0; n < data.length; n++) {
                // Get a page from the pdf file
                PDFPage page = file.getPage(n);

                if (cancelled.get()) {
                    return null;
                }

                // Figure out the correct image size for the thumbnails

                // Estimate width and height
                int width = size.width;
                int height = size.height;

                float ratio = page.getAspectRatio();
                // Same box fitting as getNative, using the page's own aspect ratio: a 612x792
                // point page in a 120x120 box has a ratio of about 0.77, giving width 92 and
                // height 120.
                if (ratio > 1) {
                    width = size.width;
                    height = (int) (size.width / ratio);
                } else {
                    width = (int) (size.height * ratio);
                    height = size.height;
                }

                // Create a buffered image
                buffer = new BufferedImage(width, height, 6);

                g = buffer.createGraphics();

                // Set the quality level
                g.setPaint(Color.white);
                // The white fill gives the page an opaque background before rendering.
                g.fill(new Rectangle(0, 0, width, height));
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);

                // Draw the page to the image
                PDFRenderer pgs = new PDFRenderer(page, g, new Rectangle(0, 0, buffer.getWidth(), buffer.getHeight()),
                        null, Color.white);
                // Waits for the page content to load, then runs the renderer synchronously on this
                // thread; waitForFinish is the source of the InterruptedException caught below.
                page.waitForFinish();
                pgs.run();

                g.dispose();
                g = null;
                pgs = null;

                // page size converted from points (1/72 inch)
                Resolution resolution = Resolution.getImageResolution();
                // A page 612 points wide gives 2540 × 8.5 = 21590 here; the fraction is truncated
                // when the value is passed to ImageDimension.
                double widthmm = 2540.0 * (page.getWidth() / 72.0);
                double heightmm = 2540.0 * (page.getHeight() / 72.0);
                ImageDimension imageDimension = new ImageDimension(resolution, (int) widthmm, (int) heightmm);

                ISourceImage imageData = new JAISourceImage(PlanarImage.wrapRenderedImage(buffer), imageDimension);
                data[n] = imageData;
                buffer = null;
            }

            return data;

        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            return null;
        } finally {
            // raf is null only if opening the file itself failed.
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    ErrorLog.getInstance().logError(e.getMessage());
                }
            }
        }

    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Holding the lock orders this against getImageIO publishing its reader, so abort reaches
        // the reader in use; setting the flag and notifying in the same block releases get at
        // once.
        synchronized (imageLock) {
            if (reader != null) {
                reader.abort();
            }
            cancelled.set(true);
            imageLock.notifyAll();
        }
        // Removes the task from the pool queue if it has not started; a running task instead stops
        // at its next flag check. The method reports true in every case.
        ImageCacheManager.threadQueue.remove(this);
        return true;
    }

    @Override
    public ISourceImage[] get() throws InterruptedException {
        synchronized (imageLock) {
            // Loops to absorb spurious wakeups, then returns images as it stands: null if
            // cancelled before a result, if no source succeeded, or if the file exceeded the size
            // limit.
            while (!finished.get() && !cancelled.get()) {
                imageLock.wait();
            }
            return images;
        }
    }

    @Override
    public ISourceImage[] get(long timeout, TimeUnit unit) throws InterruptedException {
        synchronized (imageLock) {
            // Waits at most one timeout and returns whatever images holds then, which is null if
            // the task has not finished; no TimeoutException is thrown.
            if (finished.get() || cancelled.get()) {
                return images;
            }
            imageLock.wait(unit.toMillis(timeout));
            return images;
        }
    }

    @Override
    public boolean isCancelled() {
        synchronized (imageLock) {
            return cancelled.get();
        }
    }

    @Override
    public boolean isDone() {
        synchronized (imageLock) {
            // Reports only finished, so a task cancelled before it ran stays not done.
            return finished.get();
        }
    }
}
