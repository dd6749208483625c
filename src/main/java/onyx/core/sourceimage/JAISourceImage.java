package onyx.core.sourceimage;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RasterFactory;
import javax.media.jai.RenderableOp;
import javax.media.jai.TileCache;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutFileGenerator;
import onyx.core.source.ImageInfo;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.media.ImageRead;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.TiffImageParser;

/**
 * Source image backed by a JAI PlanarImage whose tiles go through the shared "JAISourceImage" tile
 * cache.
 */
public class JAISourceImage implements ISourceImage {

	protected PlanarImage image;

	protected RenderableOp renderable;

	protected ImageDimension imageDimension;

	protected CutFile cutFile;

	protected File file;

	private static TileCache tileCache;

	private static RenderingHints tileCacheHint;

	static {
		// The cache is created once per class load with a 128 MB limit, 1024 * 1024 * 128 bytes.
		CacheManager.createCache("JAISourceImage", 1024L * 1024 * 128);
		tileCache = CacheManager.getCache("JAISourceImage");
		tileCacheHint = CacheManager.getCacheHint("JAISourceImage");
	}

	public JAISourceImage(File file, boolean grayColorModel) {
		this(file);
		// force the requested colorspace onto the loaded image
		ColorSpace colorSpace = image.getColorModel() == null ? null : image
				.getColorModel().getColorSpace();

		// the OnxColorSpace checks, whether we need to reformat
		if (colorSpace == null || !(colorSpace instanceof OnxColorSpace)) {
			this.image = adjustColorSpace(this.image, grayColorModel);
		} else {
			// A reformat happens only when the colour space kind disagrees with the request: RGB
			// while gray is wanted, or not RGB while RGB is wanted.
			if (!grayColorModel && ((OnxColorSpace) colorSpace).isRGB()
					|| grayColorModel && !((OnxColorSpace) colorSpace).isRGB()) {
				this.image = adjustColorSpace(this.image, grayColorModel);
			}
		}

	}

	public JAISourceImage(File file) {
		int tiffWidth = -1;
		int tiffHeight = -1;
		int[] resolutionX = null;
		int[] resolutionY = null;
		double perInch = 1;
		try {
			TiffImageParser parser = new TiffImageParser(file);
			tiffWidth = parser.getImageWidth();
			tiffHeight = parser.getImageHeight();
			resolutionX = parser.getResolutionX();
			resolutionY = parser.getResolutionY();
			// A centimetre resolution unit (3) gives dots per cm; 2.54 of them make dots per inch.
			if (resolutionX != null && resolutionY != null && parser.getTIFFUnits() == 3)
				perInch = 2.54;
		} catch (IllegalArgumentException iae) {
			// ignore
		}

		ImageDimension dimension = null;
		// Falls back to ImageInfo when the TIFF parser failed or gave no width, height or
		// resolution.
		if (tiffWidth == -1 || tiffHeight == -1 || resolutionX == null || resolutionY == null) {
			// first, get image dimension and resolution
			dimension = ImageInfo.getSize(file);
		} else {
			// TIFF resolutions are rationals, so each is numerator over denominator; 300 over 1
			// gives 300.
			dimension = new ImageDimension(new Resolution(
					perInch * ((float) resolutionX[0] / resolutionX[1]), perInch * ((float) resolutionY[0]
							/ resolutionY[1])), new Dimension(tiffWidth,
					tiffHeight));
		}

		this.file = file;
		try {
			image = ImageRead.read(file, null, tileCacheHint);
			imageDimension = ImageDimension.calculateImageDimension(dimension,
					image.getWidth(), image.getHeight());

			cutFile = generateCutFile(file, imageDimension.getResolution());
		} catch (IOException ioe) {
			throw new JAISourceImageException("Unable to load image " + file);
		} catch (RuntimeException re) {
			// Any runtime failure while reading is reported as an unsupported image; the cause is
			// not kept.
			throw new JAISourceImageException("Unsupported image " + file);
		} catch (Error error) {
			// errors such as OutOfMemoryError are passed on unchanged
			throw error;
		}
	}

	public JAISourceImage(File file, boolean grayColorModel,
			ImageDimension importedDimension) {
		this(file, importedDimension);

		// force the requested colorspace onto the loaded image
		ColorSpace colorSpace = image.getColorModel() == null ? null : image
				.getColorModel().getColorSpace();

		// the OnxColorSpace checks, whether we need to reformat
		if (colorSpace == null || !(colorSpace instanceof OnxColorSpace)) {
			this.image = adjustColorSpace(this.image, grayColorModel);
		} else {
			if (!grayColorModel && ((OnxColorSpace) colorSpace).isRGB()
					|| grayColorModel && !((OnxColorSpace) colorSpace).isRGB()) {
				this.image = adjustColorSpace(this.image, grayColorModel);
			}
		}
	}

	public JAISourceImage(File file, ImageDimension importedDimension) {
		this.file = file;
		try {
			image = ImageRead.read(file, null, tileCacheHint);

			this.imageDimension = ImageDimension.calculateImageDimension(
					importedDimension, image.getWidth(), image.getHeight());

			this.cutFile = generateCutFile(file, this.imageDimension
					.getResolution());
		} catch (IOException ioe) {
			throw new JAISourceImageException("Unable to load image " + file);
		} catch (RuntimeException re) {
			throw new JAISourceImageException("Unsupported image " + file);
		}
	}

	public JAISourceImage(PlanarImage image, ImageDimension importedDimension) {
		this.image = image;
		this.imageDimension = ImageDimension.calculateImageDimension(importedDimension, image.getWidth(), image.getHeight());
		this.cutFile = null;
	}

	public JAISourceImage(PlanarImage image, ImageDimension importedDimension, CutFile cutFile) {
		this(image, importedDimension);
		this.cutFile = cutFile;
	}
	/**
	 * Uses an existing {@link ISourceImage} to crop it.
	 * @param sourceImage
	 * @param cropBox
	 */
	public JAISourceImage(ISourceImage sourceImage, Rectangle cropBox) {
		this.imageDimension = sourceImage.getSize();
		this.image = sourceImage.getPlanarImage();
        this.cutFile = sourceImage.getCutFile();


		if (cropBox != null) {
			// Cropping only happens when the box size differs from the image size in mm; a
			// same-sized box with an offset keeps the full image.
			if ( cropBox.width != imageDimension.getWidthmm() || cropBox.height != imageDimension.getHeightmm() ) {
				this.imageDimension = ImageDimension.calculateCropSize(this.imageDimension, cropBox.width, cropBox.height);
				this.image = sourceImage.getPlanarImage(cropBox.x,cropBox.y,cropBox.width,cropBox.height);
				// if the origin is not at 0,0 we move it there
				if (cropBox.x != 0 || cropBox.y != 0) {
					// Moves the crop origin back to 0,0.
					this.image = JAICreator.moveOriginTo(image, 0, 0, null);
				}
				if (this.cutFile != null) {
					this.cutFile = this.cutFile.cropToBox(cropBox);
				}
			}
		}
	}

	/**
	 * Inverts pixels and colour space when the OnxColorSpace kind differs from the request, then
	 * reformats the image to a component colour model for that space.
	 */
	private PlanarImage adjustColorSpace(PlanarImage sourceImage,
			boolean toGrayscale) {
		// invert image and colorspace if the OnxColorSpace does not
		// match the requested model
		ColorSpace sourceCS = sourceImage.getColorModel().getColorSpace();
		if (sourceCS instanceof OnxColorSpace
				&& ((((OnxColorSpace) sourceCS).isRGB() && !toGrayscale) || (!((OnxColorSpace) sourceCS)
						.isRGB() && toGrayscale))) {
			sourceCS = OnxColorSpace.invertColorSpace(sourceCS);
			sourceImage = JAI.create("invert", sourceImage, tileCacheHint);
		}

		// create a new ColorModel with the requested colorspace
		ColorModel oldColorModel = sourceImage.getColorModel();
		ColorModel newColorModel = RasterFactory.createComponentColorModel(
				sourceImage.getSampleModel().getDataType(), sourceCS,
				oldColorModel.hasAlpha(), oldColorModel
						.isAlphaPremultiplied(), oldColorModel
						.getTransparency());

		ImageLayout layout = new ImageLayout();
		layout.setColorModel(newColorModel);
		// We need to set a sample model, as the ImageLayout.setColorModel
		// does not force the sourceimage to this colormodel
		layout.setSampleModel(newColorModel.createCompatibleSampleModel(
				64, 64));

		RenderingHints hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout);
		hints.add(tileCacheHint);

		ParameterBlockJAI pb = new ParameterBlockJAI("format");
		pb.addSource(sourceImage);
		pb.setParameter("datatype", sourceImage.getSampleModel().getDataType());
		return JAI.create("format", pb, hints);
	}

	public RenderableOp getImage() {
		if (renderable == null) {
			renderable = JAICreator.createRenderableOp(image, null);
		}
		return renderable;
	}

	public BufferedImage getBufferedImage() {
		return image.getAsBufferedImage();
	}

	/**
	 * @param x		x in mm
	 * @param y		y in mm
	 * @param width	width in mm
	 * @param height height in mm
	 * @return
	 */
	public BufferedImage getBufferedImage(int x, int y, int width, int height) {
		return getPlanarImage(x, y, width, height).getAsBufferedImage();
	}

	/**
	 * Returns a crop PlanarImage. If the requested area exceeds the image
	 * size, the values are automatically trimmed.
	 *
	 * @param x
	 *            x offset in mm
	 * @param y
	 *            y offset in mm
	 * @param width
	 *            width in mm
	 * @param height
	 *            height in mm
	 * @return
	 */
	public PlanarImage getPlanarImage(int x, int y, int width, int height) {
		// check x exceeding width snaps to maximum width
		// check x + width exceeding width is reduced to max width
		if ( x > imageDimension.getWidthmm() ) {
			// An x past the right edge sets both x and width to the image width, so the crop
			// starts at the edge with that full width.
			x = width = imageDimension.getWidthmm();
		} else if (x + width > imageDimension.getWidthmm() ) {
			width = imageDimension.getWidthmm() - x;
		}
		// same for y
		if ( y >  imageDimension.getHeightmm() ) {
			y = height = imageDimension.getHeightmm();
		} else if (y + height  > imageDimension.getHeightmm()) {
			height = imageDimension.getHeightmm() - y;
		}

		int xPixels = imageDimension.mm2pixelsX(x);
		int yPixels = imageDimension.mm2pixelsY(y);
		int widthPixels = imageDimension.mm2pixelsX(width);
		int heightPixels = imageDimension.mm2pixelsY(height);

		Rectangle cropBox = new Rectangle(xPixels,yPixels,widthPixels,heightPixels);

		return JAICreator.createCropOp(image, cropBox, tileCacheHint);

	}

	public PlanarImage getPlanarImage() {
		return image;
	}

	public ImageDimension getSize() {
		return imageDimension;
	}

	public Resolution getResolution() {
		return imageDimension.getResolution();
	}

	public CutFile getCutFile() {
		// no CutFile available.
		if (cutFile == null) {
			return null;
		} else {
			return cutFile;
		}
	}

	public void setCutFile(CutFile cutFile) {
		this.cutFile = cutFile;
	}

	/**
	 * Generates a pre cut box shaped CutFile from image size and resolution.
	 *
	 * @param file
	 * @param resolution
	 * @return
	 */
	public CutFile generateCutFile(File file, Resolution resolution) {
		if (!file.exists() || file.isDirectory()) {
			return null;
		}
		// The cut file name is the image path with its last suffix replaced by ".P"; for "a/b.tif"
		// this gives "a/b.P".
		String fileName = file.getAbsolutePath();
		// replace the filename suffix by the cut file suffix
		int suffixStart = fileName.lastIndexOf(".");
		if (suffixStart >= 0) {
			fileName = fileName.substring(0, suffixStart);
		}
		fileName = fileName + ".P";

		return CutFileGenerator.generate(fileName, resolution);
	}

	public int getNumSamples() {
		return image.getSampleModel().getNumDataElements();
	}

	public File getFile() {
		return file;
	}

	public void dispose() {
		try {
			// Any error from cleanup is ignored here.
			finalize();
		} catch (Throwable t) {
		}
	}

	@Override
	public void finalize() {
		if (image != null) {
			Vector sinks = image.getSinks();
			if(sinks != null && sinks.size() > 0){
				image.removeSinks();
			}
			// Tiles are dropped from the shared cache before the image is disposed.
			tileCache.removeTiles(image);
			image.dispose();
		}
		try {
			super.finalize();
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Convenience method that allows to create a scaled version of a given image.
	 * @param sourceImage The image to scale.
	 * @param targetResolution Expected resolution after the scale
	 */
	public static JAISourceImage createScaled(ISourceImage sourceImage,
			Resolution targetResolution) {
		PlanarImage scaledImage = JAICreator.createScaleOp(sourceImage.getPlanarImage(), sourceImage.getResolution(), targetResolution, null, tileCacheHint);
		// Keeps the mm size of the source while taking the pixel size of the scaled image.
		ImageDimension targetSize = ImageDimension.calculateImageDimension(sourceImage.getSize(), scaledImage.getWidth(),  scaledImage.getHeight());
		return new JAISourceImage( scaledImage, targetSize );
	}

	// passes any throwable on without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
