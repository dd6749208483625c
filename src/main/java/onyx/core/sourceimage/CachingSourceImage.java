/*
 * Wraps another source image and stores the first non-null planar image, buffered image, cut file
 * and size it returns. A null result is not stored, so the wrapped image is asked again on the
 * next call. The loadAll constructor fills the image and size caches at once, but not the cut
 * file.
 */
package onyx.core.sourceimage;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.media.jai.PlanarImage;

import onyx.core.cutfile.CutFile;
import onyx.framework.utils.ImageDimension;

/*
 * Caches the results of the wrapped image; each value is computed
 * once, guarded by a private monitor object.
 */
public class CachingSourceImage extends SourceImageDecorator {
	
	/**
	 * The lock is a private object rather than this, so outside code that synchronizes on the
	 * instance cannot block the caches.
	 */
	private final CachingSourceImageLock lock = new CachingSourceImageLock();
	
	private PlanarImage cachedImage;
	private BufferedImage cachedBuffered;
	private CutFile cachedCutFile;
	private ImageDimension cachedImageDimension;
	
	public CachingSourceImage(final ISourceImage sourceImage) {
		super(sourceImage);
	}
	
	/**
	 * Fetches the buffered image, planar image and size right away, so later calls return from the
	 * cache.
	 */
	public CachingSourceImage(final ISourceImage sourceImage, boolean loadAll) {
		this(sourceImage);
		if(loadAll) {
			getBufferedImage();
			getPlanarImage();
			getSize();
		}
	}
	
	public CachingSourceImage(final ISourceImage sourceImage, RenderingHints hints) {
		super(sourceImage, hints);
	}
	
	@Override
	public CutFile getCutFile() {
		// A null cut file from the wrapped image is returned but not kept.
		synchronized(lock) {
			if(cachedCutFile != null) {
				return cachedCutFile;
			}
			
			cachedCutFile = super.getCutFile();
			return cachedCutFile;
		}
	}
	
	@Override
	public BufferedImage getBufferedImage() {
		synchronized(lock) {
			if(cachedBuffered == null) {
				cachedBuffered = super.getBufferedImage();
			}
		}
		return cachedBuffered;
	}
	
	@Override
	public PlanarImage getPlanarImage() {
		PlanarImage image;
		synchronized(lock) {
			if(cachedImage == null) {
				cachedImage = super.getPlanarImage();
			}
			image = cachedImage;
		}
		return image;
	}

	@Override
	public ImageDimension getSize() {
		ImageDimension dimension;
		synchronized(lock) {
			if(cachedImageDimension == null) {
				cachedImageDimension = super.getSize();
			}
			
			dimension = cachedImageDimension;
		}
		return dimension;
	}
	
	private static class CachingSourceImageLock {
	}
}
