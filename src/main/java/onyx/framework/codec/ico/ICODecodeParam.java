package onyx.framework.codec.ico;

import com.sun.media.jai.codec.ImageDecodeParam;

/**
 * Decoding options for ICO files; there are none.
 */
@SuppressWarnings("serial")
public class ICODecodeParam implements ImageDecodeParam
{
}
