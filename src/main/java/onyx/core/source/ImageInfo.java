/*
 * Lazily created singleton that loads the native library and asks it for an XML description of an
 * image file, which it parses into a DataTree. Static getSize uses that tree to build an
 * ImageDimension, taking resolution from the pixel and inch sizes or from the stored resolution
 * values. In Java-only mode the native call is skipped and ImageIO reads the pixel size instead. A
 * failure at any step gives null, except an ImageIO read error, which gives a fixed fallback size.
 */
package onyx.core.source;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.dialogs.OnyxFileChooser;
import onyx.framework.persistence.ByteArrayDO;
import onyx.framework.persistence.DataTree;
import onyx.framework.persistence.InvalidDataTree;
import onyx.framework.persistence.XMLDataTreeStrategy;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

public class ImageInfo {
	
    private static final String NATIVE_LIBRARY = "OnxJNI";

    @GuardedBy( "ImageInfo.class")
    private static ImageInfo instance;
    
    /**
     * Synchronized on the class, so one instance is made; that first call loads the native library
     * and may throw UnsatisfiedLinkError.
     */
    public static synchronized ImageInfo getInstance(){
	if( instance == null ){
	    instance = new ImageInfo();
	}
	return instance;
    }
    
    /**
     * Synchronized on the instance, so native calls never overlap. Returns null when the native
     * side returns nothing or the XML cannot be parsed; parse failures are logged first.
     */
    public synchronized DataTree getImage(String path){
	byte[] dataTreeBuff = getImageDataTree(path);
	DataTree imageInfo = null;
	
	if( dataTreeBuff != null ){
	    ByteArrayDO buffDO = new ByteArrayDO(dataTreeBuff);
	    try {
		imageInfo = new DataTree(buffDO, new XMLDataTreeStrategy());
	    } catch (IOException e) {
		ErrorLog.getInstance().logError("ImageInfo unable to create data tree for image: " + path 
			+ ".  IOException");
		return null;
	    } catch (InvalidDataTree e) {
		ErrorLog.getInstance().logError("ImageInfo unable to create data tree for image: " + path 
			+ ".  InvalidDataTree");
		return null;
	    }
	}
	
	return imageInfo;
    }

	private static native void RegisterNatives();

	/**
	 * Native call returning the image description as XML bytes, or null.
	 */
	private native byte[] getImageDataTree(String src);
	

	//Get the size of an image
	public static ImageDimension getSize( File file ){
	    // A null or missing file goes straight to the final null return.
	    if( file != null && file.exists() ){
			Resolution res;
			Dimension dim;
			// Native lookup is skipped entirely in Java-only mode.
			DataTree imageInfo = OnyxApp.runJavaOnly() ? null : ImageInfo.getInstance().getImage(file.getAbsolutePath());
					
			if( imageInfo != null ){
				try{
					// Calculate resolution.
					double resX = -1, resY = -1;
					int widthPixel = Integer.valueOf(imageInfo.getNodeValue("PixelWidth"));
					int heightPixel = Integer.valueOf(imageInfo.getNodeValue("PixelHeight"));
					double widthInch = Double.valueOf(imageInfo.getNodeValue("InchWidth"));
					double heightInch = Double.valueOf(imageInfo.getNodeValue("InchHeight"));
					
					// Example: 3000 by 2000 pixels over 10 by 6.667 inches gives about 300 pixels
					// per inch on each axis.
					if (widthInch > 0 && heightInch > 0) {
						resX = (double)widthPixel / widthInch;
						resY = (double)heightPixel / heightInch;
					}
					else {
						// Used only when either inch size is not positive; a non-positive
						// resolution here makes the size unknown and returns null.
						resX = Double.valueOf(imageInfo.getNodeValue("XResolution"));
						resY = Double.valueOf(imageInfo.getNodeValue("YResolution"));

						if(resX <= 0 || resY <= 0 ){
							return null;
						}
					}
					
					res = new Resolution(resX, resY);
					dim = new Dimension(widthPixel, heightPixel);
					
					return new ImageDimension(res, dim);
				}catch( NumberFormatException e ){
					return null;
				}
			}else if( OnyxApp.runJavaOnly() ){
				String filename = file.getName();
				// Example: "photo.tif" gives "tif"; with no dot, lastIndexOf is -1, so the whole
				// name is used.
				String extension = filename.substring( filename.lastIndexOf(".") + 1, filename.length() );
				Iterator iter = ImageIO.getImageReadersByFormatName(extension);
				// When no ImageIO reader handles the extension, control falls through to the null
				// return.
				if( iter.hasNext() ){
					try{
						ImageReader reader = (ImageReader)iter.next();
						ImageInputStream stream = ImageIO.createImageInputStream(file);
						reader.setInput( stream, true );
						int width, height;
						// The first image index of the file is measured; the resolution does not
						// come from the file but from Resolution.getImageResolution.
						int w = reader.getMinIndex();
						res = Resolution.getImageResolution();
						width = reader.getWidth( w );
						height = reader.getHeight( w );
						dim = new Dimension( width, height );
						stream.close();
						return new ImageDimension( res, dim );
					}catch( IOException e ){
						// A read error gives 500 by 500 pixels at the default resolution instead
						// of null; the stream is not closed on this path.
						return new ImageDimension( Resolution.getImageResolution(), new Dimension( 500, 500 ) );
					}
				}
			}
	    }
		return null;
	}
	
	/**
	 * Manual tool: lets the user pick files and prints each file's native image tree to standard
	 * output.
	 */
	public static void main(String[] args){
	    OnyxFileChooser fc = new OnyxFileChooser();
	    fc.setMultiSelectionEnabled(true);
	    if( fc.showOpenDialog() ){
		File files[] = fc.getSelectedFiles();
		for( int i=0; i<files.length; i++ ){
		    String path = files[i].getAbsolutePath();
			    DataTree imageInfo = getInstance().getImage(path);
				    System.out.println();
				    System.out.println(path);
				    System.out.println(imageInfo.toString());
				    System.out.println();
				}
			}
		
	}
	
	/**
	 * Registers natives only when DllLoader reports the library loaded; a link error is logged and
	 * rethrown, so getInstance fails too.
	 */
	private ImageInfo(){
		if(DllLoader.load(NATIVE_LIBRARY)){
			try{
				ImageInfo.RegisterNatives();
			}catch( UnsatisfiedLinkError e ){
				ErrorLog.getInstance().logError(e.getMessage());
				throw e;
			}
		}
	}
}
