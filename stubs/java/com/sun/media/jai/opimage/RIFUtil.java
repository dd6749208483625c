// Stand-in for JAI's com.sun.media.jai.opimage (which no registry serves), written from its callers.
package com.sun.media.jai.opimage;

import java.awt.RenderingHints;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;

/** Helpers for rendered image factories. */
public final class RIFUtil
{
    private RIFUtil()
    {
    }

    public static ImageLayout getImageLayoutHint(RenderingHints hints)
    {
        return hints == null ? null : (ImageLayout) hints.get(JAI.KEY_IMAGE_LAYOUT);
    }
}
