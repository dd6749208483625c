/*
 * Runs morphological erosion with the structuring kernel given at construction through a JAI
 * "Erode" node. Each setSource replaces the node, and getSink returns it, or null before the first
 * call.
 */
package onyx.framework.pipeline.operations;

import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.framework.pipeline.IRenderedOperation;

public class ErodeOperation implements IRenderedOperation {

	private KernelJAI kernel;
	private RenderedOp op;

	public ErodeOperation(KernelJAI kernel) {
		this.kernel = kernel;
	}

	@Override
	public void setSource(PlanarImage source) {
		ParameterBlockJAI pb = new ParameterBlockJAI("Erode");
		pb.setSource(source, 0);
		pb.setParameter("kernel", kernel);
		op = JAI.create("Erode", pb);
	}

	@Override
	public RenderedOp getSink() {
		return op;
	}

}
