/*
 * Keeps up to three loaded versions of one source image, a stub, a preview and a print image, all
 * built with the same size and optional RGB flag. Stub and preview files load on a Worker, and the
 * given response is passed to it. Print files load on the calling thread and respond at the end.
 * Replacing a stub, preview or print image from a file disposes the old one first. Preview and
 * print files are also marked for deletion when the JVM exits.
 */
package onyx.core.sourceimage;

import java.io.File;

import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageDimension;

/*
 * Holds the stub, preview and print versions of a source image.
 */
public class ImageLoader {


	transient ISourceImage stubSourceImage  = null;
	transient ISourceImage previewSourceImage = null;
	private transient ISourceImage printSourceImage = null;
	
	/*
	 * Size applied to every loaded image.
	 */
	ImageDimension size = null;
	
	/*
	 * If null, images are loaded without a forced color flag.
	 */
	Boolean isRGB = null;
	
	public ImageLoader(final ImageDimension size) {
		this.size = size; 
	}
	
	public void clearOutImages() {
		this.stubSourceImage = null;
		this.previewSourceImage = null;
		this.printSourceImage = null;
	}
	
	/**
	 * Stores the flag boxed, so later loads pass it to JAISourceImage instead of using the
	 * constructor without a flag.
	 */
	public ImageLoader(final ImageDimension size, final boolean isRGB){
		this(size);
		this.isRGB = new Boolean(isRGB);
	}
	
	/**
	 * Once set, the flag cannot return to null through this class's public methods.
	 */
	public void setRGB(final boolean isRGB) {
		this.isRGB = isRGB;
	}
	
	public boolean hasStubImage() {
		return this.stubSourceImage != null;
	}
	
	public boolean hasPreviewImage() {
		return this.previewSourceImage != null;
	}
	
	public boolean hasPrintImage() {
		return this.printSourceImage != null;
	}
	
	/**
	 * Loads on a worker; a missing file leaves the stub as it was, a load error leaves no stub, and
	 * both only log.
	 */
	public void loadStubFile(final File sourceImageFile, IResponse response) {
		final File file = sourceImageFile;
		new Worker(new IWorkMessage() {
			public void performWork(Worker worker) {
				if(file.exists()) {
					// This disposes the old stub before the stub is replaced.
					removeAndDisposeStubImage();
					try {
						if(isRGB != null) {
							stubSourceImage = new JAISourceImage(file, isRGB.booleanValue(), size);
						}else {
							stubSourceImage = new JAISourceImage(file, size);
						}
					}catch(final JAISourceImageException ex) {
						ErrorLog.getInstance().logError("Unable to load file: "+file.getAbsolutePath());
					}
				}
			}
		}, response);			
	}
	
	/**
	 * Builds a new stub from the given image's pixels and cut file with this loader's size. Unlike
	 * loadStubFile, it does not dispose the previous stub.
	 */
	public void loadStubImage(final ISourceImage image) {
		stubSourceImage = new JAISourceImage(image.getPlanarImage(), size, image.getCutFile());			
	}
	
	/**
	 * Follows loadStubFile: if the file is missing, the preview is left as it was. A load error
	 * leaves no preview and is only logged.
	 */
	public void loadPreviewFile(final File sourceImageFile, IResponse response) {
		final File file = sourceImageFile;
		new Worker(new IWorkMessage() {
			public void performWork(Worker worker) {
				if(file.exists()) {
					removeAndDisposePreviewImage();
					try {
						if (isRGB != null) {
							previewSourceImage = new JAISourceImage(file, isRGB.booleanValue(), size);
						}else {
							previewSourceImage = new JAISourceImage(file, size);
						}
					}catch(final JAISourceImageException ex) {
						ErrorLog.getInstance().logError("Unable to load file: "+file.getAbsolutePath());
					}
				}
			}
		}, response);			
	}
	
	public void loadPreviewImage(final ISourceImage image) {
		this.previewSourceImage = new JAISourceImage(image.getPlanarImage(), size, image.getCutFile());
	}
	
	/**
	 * Runs synchronously. respond() is called on every path, including a missing file and a failed
	 * load.
	 */
	public void loadPrintFile(final File sourceImageFile, IResponse response) {
		final File file = sourceImageFile;
		if(file.exists()) {
			removeAndDisposePrintImage();
			try {
				if(isRGB != null) {
					this.printSourceImage = new JAISourceImage(sourceImageFile, isRGB.booleanValue(), size);
				}else {
					this.printSourceImage = new JAISourceImage(sourceImageFile, size);
				}
			}catch(final JAISourceImageException ex) {
				ErrorLog.getInstance().logError("Unable to load file: "+sourceImageFile.getAbsolutePath());
			}
		}
		response.respond();
	}
	
	public void loadPrintImage(final ISourceImage image) {
		this.printSourceImage = new JAISourceImage(image.getPlanarImage(), size, image.getCutFile());			
	}
	
	
	public ISourceImage getStubSourceImage() {
		return this.stubSourceImage;
	}
	
	public ISourceImage getPreviewSourceImage() {
		return this.previewSourceImage;
	}
	
	public ISourceImage getPrintSourceImage() {
		return this.printSourceImage;
	}
	
	/**
	 * Marks the image's file, if it has one, for deletion at JVM exit, then disposes the image and
	 * clears the field.
	 */
	final void removeAndDisposePreviewImage() {
		if(this.previewSourceImage != null) {
			final File file = this.previewSourceImage.getFile();
			if(file != null) {
				file.deleteOnExit();
			}
			previewSourceImage.dispose();
			previewSourceImage = null;
		}
	}
	
	private void removeAndDisposeStubImage() {
		if(this.stubSourceImage != null) {
			stubSourceImage.dispose();
			stubSourceImage = null;
		}
	}
	
	private void removeAndDisposePrintImage() {
		if(this.printSourceImage != null) {
			final File file = this.printSourceImage.getFile();
			if(file != null) {
				file.deleteOnExit();
			}
			printSourceImage.dispose();
			printSourceImage = null;
		}
	}

	/**
	 * Releases the preview and print images when the loader is finalized. The stub image is not
	 * touched here.
	 */
	@Override
	protected void finalize() throws Throwable {
		removeAndDisposePreviewImage();
		removeAndDisposePrintImage();
		super.finalize();
	}
	
}
