/*
 * Applies a fixed KernelJAI to an image through a JAI "Convolve" node. setSource builds the node
 * from the kernel given at construction, replacing any earlier node, and getSink returns it, or
 * null before setSource.
 */
package onyx.framework.pipeline.operations;

import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.framework.pipeline.IRenderedOperation;

public class ConvolveOperation implements IRenderedOperation {

	private KernelJAI kernel;
	private RenderedOp op;

	public ConvolveOperation(KernelJAI kernel) {
		this.kernel = kernel;
	}

	@Override
	public void setSource(PlanarImage source) {
		ParameterBlockJAI pb = new ParameterBlockJAI("Convolve");
		pb.setSource(source, 0);
		pb.setParameter("kernel", kernel);
		op = JAI.create("Convolve", pb);
	}

	@Override
	public RenderedOp getSink() {
		return op;
	}

}
