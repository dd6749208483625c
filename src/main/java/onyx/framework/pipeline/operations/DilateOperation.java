/*
 * Runs morphological dilation with the structuring kernel given at construction through a JAI
 * "Dilate" node. Each setSource replaces the node, and getSink returns it, or null before the
 * first call.
 */
package onyx.framework.pipeline.operations;

import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.framework.pipeline.IRenderedOperation;

public class DilateOperation implements IRenderedOperation {

	private KernelJAI kernel;
	private RenderedOp op;

	public DilateOperation(KernelJAI kernel) {
		this.kernel = kernel;
	}

	@Override
	public void setSource(PlanarImage source) {
		ParameterBlockJAI pb = new ParameterBlockJAI("Dilate");
		pb.setSource(source, 0);
		pb.setParameter("kernel", kernel);
		op = JAI.create("Dilate", pb);
	}

	@Override
	public RenderedOp getSink() {
		return op;
	}

}
