package onyx.framework.pipeline.operations;

import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.framework.pipeline.IRenderedOperation;

/**
 * Builds GradientMagnitude from two orthogonal masks, in the order mask1 then mask2.
 */
public class GradientMagnitudeOperation implements IRenderedOperation {

	private KernelJAI mask1;
	private KernelJAI mask2;
	private RenderedOp op;

	public GradientMagnitudeOperation(KernelJAI mask1,KernelJAI mask2) {
		this.mask1 = mask1;
		this.mask2 = mask2;
	}

	@Override
	public void setSource(PlanarImage source) {
		ParameterBlockJAI pb = new ParameterBlockJAI("GradientMagnitude");
		pb.setSource(source, 0);
		pb.setParameter("mask1", mask1);
		pb.setParameter("mask2", mask2);
		op = JAI.create("GradientMagnitude", pb);
	}

	@Override
	public RenderedOp getSink() {
		return op;
	}

}
