package onyx.framework.pipeline;

import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

/**
 * A step of a rendered image chain: it takes its source image and offers the resulting operation
 * as its sink, which the next step uses as its source.
 */
public interface IRenderedOperation
{
	/**
	 * The sink is the operation built on the source set here.
	 */
	public void setSource(PlanarImage source);

	public RenderedOp getSink();
}
