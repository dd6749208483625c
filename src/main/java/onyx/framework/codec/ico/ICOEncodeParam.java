package onyx.framework.codec.ico;

import com.sun.media.jai.codec.ImageEncodeParam;

/**
 * Encoding options for ICO files; there are none.
 */
@SuppressWarnings("serial")
public class ICOEncodeParam implements ImageEncodeParam
{
}
