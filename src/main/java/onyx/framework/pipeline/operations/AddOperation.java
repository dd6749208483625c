/*
 * Builds a JAI renderable "Add" node whose two sources are the same input, so each pixel is summed
 * with itself; getSink returns that node, or null until setSource runs.
 */
package onyx.framework.pipeline.operations;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderableOp;

import onyx.framework.pipeline.IPixelOperation;

/**
 * Adds the source to itself.
 */
public class AddOperation implements IPixelOperation {

	private RenderableOp chain;

	@Override
	public void setSource(RenderableOp source) {
		ParameterBlockJAI pb = new ParameterBlockJAI("Add");
		pb.setSource(source, 0);
		pb.setSource(source, 1);
		chain = JAI.createRenderable("Add", pb);
	}

	@Override
	public RenderableOp getSink() {
		return chain;
	}

}
