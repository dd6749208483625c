package onyx.framework.pipeline;

import javax.media.jai.RenderableOp;

/**
 * A step of a renderable (resolution independent) image chain: it takes its source node and
 * offers the resulting node as its sink.
 */
public interface IRenderableOperation
{
	/**
	 * The sink is the node derived from the source set here.
	 */
	public void setSource(RenderableOp source);

	public RenderableOp getSink();
}
