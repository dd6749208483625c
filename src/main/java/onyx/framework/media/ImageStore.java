/*
 * Writes a PlanarImage to an LZW-compressed, tiled TIFF file and gives it back, from memory until
 * the write has finished and from disk afterwards. The constructor picks the file, either the
 * given one or one named after the image's hash code under the store root, and builds a Worker
 * around an ImageSaveWorker. That worker's performWork fills in the store's sample model, color
 * model and TIFF writer, then writes the file. Meanwhile ImageSaveListener moves the shared state
 * field to SAVING, COMPLETE or CANCELLED and sends progress to the status listeners. getImage and
 * cancel act on whatever state these have reached.
 */
package onyx.framework.media;

import com.sun.media.imageio.plugins.tiff.TIFFImageWriteParam;
import com.sun.media.imageioimpl.common.BogusColorSpace;
import com.sun.media.imageioimpl.common.SimpleCMYKColorSpace;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageWriter;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageWriterSpi;
import com.sun.media.imageioimpl.plugins.tiff.TIFFStreamMetadata;

import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.SampleModel;
import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Locale;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.framework.activeobject.IStatusListener;
import onyx.framework.activeobject.IStatusMessage;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.color.colorspace.CMYKColorSpace;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.media.jai.TIFFIIOMetadataAdapter;
import onyx.framework.utils.ImageDimension;

public class ImageStore {
	private PlanarImage image;
	private PlanarImage loaded;
	private ImageDimension size;
	/**
	 * Target TIFF file; getImage reads the image back from it once the state is COMPLETE.
	 */
	File imgLocation;
	Worker toSaveWorker;
	TIFFImageWriter imageWriter;

	/**
	 * Layout of the saved image. performWork sets these, and getImage uses them to restore the
	 * original sample and color model when it rereads the file.
	 */
	ColorModel cm;
	SampleModel sm;

	State state = State.INITIALIZED;
	
	float percent;
	
	private IStatusListener[] listeners;
	
	
	/**
	 * Default directory for stores created without an explicit location; it starts as the system
	 * temp directory.
	 */
	private static File storeRoot = new File(System.getProperty("java.io.tmpdir"));
	
	public ImageStore(PlanarImage img, ImageDimension size) {
		this(img, size, null, null);
	}
	
	public ImageStore(PlanarImage img, ImageDimension size, IStatusListener[] listeners) {
		this(img, size, null, listeners);
	}

	public ImageStore(PlanarImage img, ImageDimension size, File loc, IStatusListener[] listeners) {
		image = img;
		this.size = size;	
		this.listeners = listeners;
		// Without a location, the file name is the image's hash code plus .tiff under storeRoot.
		// For example, hash code 12345 gives 12345.tiff.
		if (loc != null)
			imgLocation = loc;
		else
			imgLocation = new File(storeRoot, "" + img.hashCode() + ".tiff");
		save();
	}

	/**
	 * In state COMPLETE, each call rereads the file and casts it back to the saved data type and
	 * layout. SAVING, READY and CANCELLED return the in-memory image. INITIALIZED and FAILED give
	 * null, as does an IOException during the read.
	 */
	public PlanarImage getImage() {
		if (this.state == State.COMPLETE) {
			try {
				ImageLayout imageLayout = new ImageLayout();
				if (sm != null)
					imageLayout.setSampleModel(sm);
				if (cm != null)
					imageLayout.setColorModel(cm);

				
				RenderingHints hint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, imageLayout);
				RenderedOp read = ImageRead.read(imgLocation, null, hint);

				int transferType = 0;
				// When no sample model was recorded, the cast uses 0, which is
				// DataBuffer.TYPE_BYTE.
				if (sm != null)
					transferType = sm.getDataType();

				ParameterBlockJAI formatted = new ParameterBlockJAI("Format");
				formatted.setSource(read, 0);
				formatted.setParameter("dataType", transferType);
				loaded = JAI.create("Format", formatted, hint);
			} catch (IOException e) {
				return null;
			}
			return loaded;
		} else if (this.state == State.SAVING || this.state == State.CANCELLED || this.state == State.READY) {
			return image;
		}
		
		return null;
	}

	/**
	 * Marks the store READY and wraps the work item in a Worker, attaching every given status
	 * listener to it.
	 */
	private void save() {
		state = State.READY;
		toSaveWorker = new Worker(new ImageSaveWorker(this, image, size));
		
		if (listeners != null) {
			for (IStatusListener l : listeners) {
				toSaveWorker.addStatusListener(l);
			}
		}
	}
	
	/**
	 * Has an effect only once performWork has created the writer; before that, the state stays as
	 * it is.
	 */
	public void cancel() {
		if (imageWriter != null) {
			this.state = State.CANCELLED;
			imageWriter.abort();
			imageWriter.dispose();
		}
	}
	
	/**
	 * A path that is not an existing directory is ignored. The change affects only stores created
	 * later without an explicit location.
	 */
	public static void setImageStoreRoot(File loc) {
		if (loc.exists() && loc.isDirectory())
			storeRoot = loc;
	}

	/**
	 * Work item that writes one image for its store. It shares state with the store by writing
	 * directly to the store's sm, cm, imageWriter and state fields.
	 */
	static class ImageSaveWorker implements IWorkMessage {
		PlanarImage toSave;
		ImageDimension toSaveSize;
		
		final ImageStore store;
		
		public ImageSaveWorker(ImageStore s, PlanarImage toSave, ImageDimension size) {
			this.store = s;
			this.toSave = toSave;
			this.toSaveSize = size;
		}

		@Override
		public void performWork(Worker worker) {
			// Recorded before writing so that getImage can rebuild the same layout when it rereads
			// the file.
			store.sm = toSave.getSampleModel();
			store.cm = toSave.getColorModel();
			
			store.imageWriter = new TIFFImageWriter(new TIFFImageWriterSpi());
			// An older file at the location is deleted first, so the new TIFF is not written over
			// the bytes of that file.
			if (store.imgLocation.exists()) {
				store.imgLocation.delete();
			}
			
			ImageOutputStream out;
			try {
				out = ImageIO.createImageOutputStream(store.imgLocation);
			} catch (IOException e) {
				worker.sendStatus(new StoreFailedMessage("Unable to open file for saving: " + store.imgLocation + " ["+e.getMessage()+"]"));
				store.state = State.FAILED;
				return;
			}
			
			store.imageWriter.setOutput(out);

			// create parameter
			TIFFImageWriteParam writeParam = new TIFFImageWriteParam(Locale.US);
			// LZW compression and 64 by 64 tiles are set explicitly. The default metadata below is
			// built from this parameter together with the image's color and sample model.
			writeParam.setCompressionMode(TIFFImageWriteParam.MODE_EXPLICIT);
			writeParam.setCompressionType("LZW");
			writeParam.setTilingMode(TIFFImageWriteParam.MODE_EXPLICIT);
			writeParam.setTiling(64, 64, 0, 0);

			IIOMetadata metaData = store.imageWriter.getDefaultImageMetadata(new ImageTypeSpecifier(toSave.getColorModel(), toSave
					.getSampleModel()), writeParam);

			// Create TIFFIIOMetadataAdapter to interact with metadata
			TIFFIIOMetadataAdapter metaDataAdapter = new TIFFIIOMetadataAdapter(metaData);

			metaDataAdapter.setBitsPerSample(toSave.getColorModel().getComponentSize());

			ColorSpace colorSpace = toSave.getColorModel().getColorSpace();
			// Color spaces of these types are written with photometric interpretation 5
			// (separated). CMYK spaces get ink set 1. Others get ink set 2, with one ink name per
			// component taken from the color space's component names.
			if (colorSpace instanceof OnxColorSpace || colorSpace instanceof SimpleCMYKColorSpace || colorSpace instanceof BogusColorSpace) {
				// photometric interpretation 5: separated
				metaDataAdapter.setPhotometricInterpretation(5, "Separated");

				if (colorSpace instanceof SimpleCMYKColorSpace || colorSpace instanceof CMYKColorSpace) {
					metaDataAdapter.setInkSet(1, "CMYK");
				} else {
					metaDataAdapter.setInkSet(2, "Not CMYK");

					String[] inkNames = new String[colorSpace.getNumComponents()];
					for (int i = 0; i < colorSpace.getNumComponents(); i++) {
						inkNames[i] = colorSpace.getName(i);
					}

					metaDataAdapter.setInkNames(inkNames);
				}
			}

			metaDataAdapter.setPlanarConfiguration(1, "Chunky");
			metaDataAdapter.setSoftware("Halcyon Imaging");
			// The number of inks is the band count of the sample model.
			metaDataAdapter.setNumberOfInks(toSave.getSampleModel().getNumBands());

			metaDataAdapter.setResolution(toSaveSize.getResolution().getResX(), toSaveSize.getResolution().getResY());
			// resolution unit 2: inch
			metaDataAdapter.setResolutionUnit(2);
			// Writes the adapter's changes into metaData, which the IIOImage below then carries.
			metaDataAdapter.save();

			// save the image
			IIOImage iioImage = new IIOImage(toSave, null, metaData);

			// set stream metadta
			TIFFStreamMetadata streamMetaData = new TIFFStreamMetadata();
			// The stream metadata asks for little-endian byte order and is converted to the
			// writer's own form for this write.
			streamMetaData.byteOrder = ByteOrder.LITTLE_ENDIAN;
			IIOMetadata writeStreamMetaData = store.imageWriter.convertStreamMetadata(streamMetaData, writeParam);


			/*
			 * progress monitoring on encoding
			 */
			store.imageWriter.addIIOWriteProgressListener(new ImageSaveListener(store));

			// COMPLETE is set by ImageSaveListener.imageComplete during write, not here. An
			// IOException sends a StoreFailedMessage and sets FAILED. The finally block aborts,
			// disposes and resets the writer after both success and failure.
			try {
				store.imageWriter.write(writeStreamMetaData, iioImage, writeParam);
				out.flush();
				out.close();
			} catch (IOException e) {
				worker.sendStatus(new StoreFailedMessage("Unable to write to image: " + store.imgLocation + " ["+e.getMessage()+"]"));
				store.state = State.FAILED;
				return;
			} finally {
				store.imageWriter.abort();
				store.imageWriter.dispose();
				store.imageWriter.reset();
			}
		}

	}

	/**
	 * Sent on completion; getStoreTime is the write's duration in milliseconds.
	 */
	public static class StoreFinishedMessage implements IStatusMessage {

		private long elapsed;
		
		public StoreFinishedMessage(long elapsed) {
			this.elapsed = elapsed;
		}
		
		public long getStoreTime() {
			return elapsed;
		}
		
		@Override
		public String getStatusMessage() {
			return "Completed storing image, store time: " + elapsed + "ms.";
		}

	}

	/** The life of a store: READY once handed to the worker, SAVING while written, then COMPLETE, CANCELLED or FAILED. */
	public enum State {
		INITIALIZED, READY, SAVING, COMPLETE, CANCELLED, FAILED
	}

	public static class StoreFailedMessage implements IStatusMessage {

		private String message;

		public StoreFailedMessage(String message) {
			this.message = message;
		}

		@Override
		public String getStatusMessage() {
			return message;
		}
	}

	/** Progress of the write; the percentage is a fraction from 0 to 1. */
	public static class PercentDoneMessage implements IStatusMessage {

		private float percentage;

		public PercentDoneMessage(float percentage) {
			this.percentage = percentage;
		}

		public float getPercentage() {
			return percentage;
		}

		@Override
		public String getStatusMessage() {
			return "Storing image, " + Math.round(percentage * 100) + "% done.";
		}
	}

	/**
	 * Follows the TIFF writer: sets the store's state and sends progress and the finish to the
	 * store's worker listeners.
	 */
	static class ImageSaveListener implements javax.imageio.event.IIOWriteProgressListener {

		private final ImageStore store;
		private long started;

		ImageSaveListener(ImageStore store) {
			this.store = store;
		}

		public void imageStarted(javax.imageio.ImageWriter source, int imageIndex) {
			started = System.currentTimeMillis();
			store.state = State.SAVING;
		}

		/**
		 * A percentageDone of 42 becomes 0.42, which is shown as "42% done".
		 */
		public void imageProgress(javax.imageio.ImageWriter source, float percentageDone) {
			// ImageIO reports 0 to 100.
			store.toSaveWorker.sendStatus(new PercentDoneMessage(percentageDone / 100f));
		}

		/**
		 * State turns COMPLETE here, so getImage rereads from disk from then on. The message
		 * carries the milliseconds elapsed since imageStarted.
		 */
		public void imageComplete(javax.imageio.ImageWriter source) {
			store.state = State.COMPLETE;
			store.toSaveWorker.sendStatus(new StoreFinishedMessage(System.currentTimeMillis() - started));
		}

		/**
		 * An abort reported during write marks the store CANCELLED, so getImage keeps returning
		 * the in-memory image.
		 */
		public void writeAborted(javax.imageio.ImageWriter source) {
			store.state = State.CANCELLED;
		}

		public void thumbnailStarted(javax.imageio.ImageWriter source, int imageIndex, int thumbnailIndex) {
		}

		public void thumbnailProgress(javax.imageio.ImageWriter source, float percentageDone) {
		}

		public void thumbnailComplete(javax.imageio.ImageWriter source) {
		}
	}
}
