/*
 * Registers the icon reader with Image I/O. The constructor hands the format name, suffix and MIME
 * type to the ImageReaderSpi base, with ImageInputStream as the input type. canDecodeInput accepts
 * a stream only when its first four bytes are 00 00 01 00, and createReaderInstance returns a new
 * ICOImageReader bound to this provider.
 */
package onyx.framework.imageio.ico;

import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

public class ICOImageReaderSpi extends ImageReaderSpi {
    
    static final String vendorName = "";
    static final String version = "";
    static final String readerClassName = "onyx.framework.imageio.ICOImageReader";
    static final String[] names = {"ico"};
    static final String[] suffixes = {"ico"};
    static final String[] MIMETypes = {"image/x-icon"};
    static final String[] writerSpiNames = {"onyx.framework.imageio.ICOImageWriterSpi"};    
    static final boolean supportsStandardStreamMetadataFormat = false;
    static final String nativeStreamMetadataFormatName = null;
    static final String nativeStreamMetadataFormatClassName =null;
    static final String[] extraStreamMetadataFormatNames = null;
    static final String[] extraStreamMetadataFormatClassNames = null;
    static final boolean supportsStandardImageMetadataFormat = false;
    static final String nativeImageMetadataFormatName = "onyx.framework.imageio.ICOMetadata";
    static final String nativeImageMetadataFormatClassName = "onyx.framework.imageio.ICOMetadata";
    static final String[ ] extraImageMetadataFormatNames = null;
    static final String[ ] extraImageMetadataFormatClassNames = null;
    
    public ICOImageReaderSpi () {
        super(vendorName, version, names, suffixes, MIMETypes, readerClassName, STANDARD_INPUT_TYPE,
        		writerSpiNames, supportsStandardStreamMetadataFormat, nativeStreamMetadataFormatName, nativeStreamMetadataFormatClassName,
        		extraStreamMetadataFormatNames, extraStreamMetadataFormatClassNames, supportsStandardImageMetadataFormat,
        		nativeImageMetadataFormatName, nativeImageMetadataFormatClassName, extraImageMetadataFormatNames, extraImageMetadataFormatClassNames);
    }
    
    /**
     * Only ImageInputStream sources are probed; any other source is declined without reading.
     */
    public boolean canDecodeInput (Object source) {
		if (! (source instanceof ImageInputStream)) {
		    return false;
		}
		ImageInputStream iis = (ImageInputStream) source;
		
		// Return true if the icon file/stream magic num is okay
		byte[] b1 = new byte[4];
	
		try {
		    // mark and reset restore the stream position so the reader later sees the header from
		    // its start; a stream shorter than four bytes makes readFully throw, and that counts
		    // as not decodable.
		    iis.mark();
		    iis.readFully(b1);
		    iis.reset();
		} catch (IOException e) {
		    return false;
		}
		
		// Bytes 0-1 are the zero reserved word and bytes 2-3 the little-endian type 1 that
		// ICOImageReader.readIconHeader also requires.
		return b1[0] == 0x00 && b1[1] == 0x00 &&
		    b1[2] == 0x01 && b1[3] == 0x00;
    }
    
    /**
     * Each call builds a separate reader, so parsed state is never shared between readers.
     */
    public ImageReader createReaderInstance (Object extension) {
    	return new ICOImageReader(this);    	
    }
    
    public String getDescription (Locale locale) {
        return "Icon File";
    }
}
