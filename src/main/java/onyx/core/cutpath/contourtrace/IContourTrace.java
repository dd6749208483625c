package onyx.core.cutpath.contourtrace;

import java.util.LinkedList;

import javax.media.jai.PlanarImage;

import onyx.core.cutfile.CutPath;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.utils.Resolution;

/**
 * Traces the outlines of the non-black pixels of an image into cut paths; runs as the work of
 * a Worker or directly through generate.
 */
public interface IContourTrace extends IWorkMessage
{
    /**
     * Set before generate or getPaths, which trace this image.
     */
    public void setImage(PlanarImage image, Resolution resolution);

    /**
     * The traced paths, traced first if that was not done yet.
     */
    public LinkedList<CutPath> getPaths();

    /**
     * Traces now, on the calling thread.
     */
    public void generate();
}
