/*
 * Registers ICO as a JAI codec. It reports the format name and parameter classes, recognizes ICO
 * data by its leading bytes, and builds the ICOImageEncoder and ICOImageDecoder objects that the
 * ImageCodec machinery asks for. Decoders always get a SeekableStream, so a plain InputStream is
 * buffered and wrapped first.
 */
package onyx.framework.codec.ico;

import com.sun.media.jai.codec.ForwardSeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecodeParam;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * 
 * @Description:This file adds encoder/decoder support for ICO (icon) to JAI.
 * <p>
 * ICO is an icon format used for windows desktops.
 * <P>
 * <code>ICOImageDecoder</code> is used by this codec for decoding; encoding is
 * provided through <OL> <LI>{@link ICOCodec#createImageEncoder(OutputStream,ImageEncodeParam)} 
 * <LI>{@link ICOCodec#getEncodeParamClass()} </OL>
 * 
 *
 */
public class ICOCodec extends ImageCodec
{

	public ICOCodec()
	{
		System.out.println("Created Codec\n");
	}

	public String getFormatName()
	{
		return "ico";
	}

	protected Class getEncodeParamClass()
	{
		return ICOEncodeParam.class;
	}

	protected Class getDecodeParamClass()
	{
		return ICODecodeParam.class;
	}

	/**
	 * A null param reaches the encoder as null. Any non-null param must be an ICOEncodeParam, or
	 * the cast throws ClassCastException.
	 */
	protected ImageEncoder createImageEncoder(OutputStream dst, ImageEncodeParam param)
	{
		ICOEncodeParam encodeParam = null;	
		if(param != null)
		{
			encodeParam = (ICOEncodeParam) param;
		}
		return new ICOImageEncoder(dst, encodeParam);
	}

	/**
	 * Float and double samples are rejected first. Of the integer types, only 1 or 3 bands pass,
	 * so a 4-band RGBA byte image returns false and a 3-band RGB one returns true.
	 */
	public boolean canEncodeImage(RenderedImage im, ImageEncodeParam param)
	{
		SampleModel sm = im.getSampleModel();
		int datatype = sm.getDataType();
		if(datatype == DataBuffer.TYPE_FLOAT || datatype == DataBuffer.TYPE_DOUBLE )
		{
			return false;
		}
		else
		{
			int nbands = sm.getNumBands();
			if(nbands == 1 || nbands == 3)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}

	protected ImageDecoder createImageDecoder(SeekableStream src, ImageDecodeParam param)
	{
		return new ICOImageDecoder(src, null);
	}

	/**
	 * A BufferedInputStream is used as it is and anything else is buffered. The stream is then
	 * wrapped in a ForwardSeekableStream, which can seek only forward, to supply the
	 * SeekableStream the decoder takes.
	 */
	protected ImageDecoder createImageDecoder(InputStream src, ImageDecodeParam param)
	{
		if(!(src instanceof BufferedInputStream))
		{
			src = new BufferedInputStream(src);
		}
		ForwardSeekableStream fss = new ForwardSeekableStream(src);
		return new ICOImageDecoder(fss, null);
	}

	/**
	 * Six bytes cover the four-byte signature that isFormatRecognized tests and the little-endian
	 * image count that ICOImage reads right after it.
	 */
	public int getNumHeaderBytes()
	{
		return 6;
	}

	public boolean isFormatRecognized(byte header[])
	{
		if(header == null || header.length < getNumHeaderBytes())
		{
			return false;
		}
		
		// Only the first four bytes are compared. A null array or one shorter than six bytes has
		// already returned false above.
		if( header[0] == 0  && header[1] == 0 && header[2] == 1 && header[3] == 0 )
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	 public static void main(String[] args)
	{
		 RenderedOp img = JAI.create("fileload", "F:\\moon.ico");
		 BufferedImage image = img.getAsBufferedImage();
		 JDialog dialog = new JDialog();
		 dialog.add(new JLabel(new ImageIcon(image)));
		 dialog.setVisible(true);
	}
}
