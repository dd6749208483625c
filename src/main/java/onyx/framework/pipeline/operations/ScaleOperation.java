/*
 * Resizes an image with a JAI "Scale" node by fixed x and y factors; for example, 0.5 and 2 turn a
 * 100x100 image into roughly 50x200. setSource builds the node and getSink returns it, or null
 * before setSource.
 */
package onyx.framework.pipeline.operations;

import java.awt.RenderingHints;

import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.framework.pipeline.IRenderedOperation;

public class ScaleOperation implements IRenderedOperation {

	private float xScale;
	private float yScale;
	private RenderedOp op;
	private Interpolation interp;
	private RenderingHints hints;

	public ScaleOperation(float xScale, float yScale) {
		this.xScale = xScale;
		this.yScale = yScale;
	}
	
	/**
	 * Interpolation and hints are optional here; the two-argument constructor leaves both null.
	 */
	public ScaleOperation(float xScale, float yScale, Interpolation interp, RenderingHints hints) {
		this(xScale, yScale);
		this.hints = hints;
		this.interp = interp;
	}

	@Override
	public void setSource(PlanarImage source) {
		ParameterBlockJAI pb = new ParameterBlockJAI("Scale");
		pb.setSource(source, 0);
		pb.setParameter("xScale", xScale);
		pb.setParameter("yScale", yScale);
		// Without an interpolation the Scale operator's default applies.
		if(interp != null) {
			pb.setParameter("interpolation", interp);
		}
		// Null hints select the overload without hints rather than passing null.
		if(hints != null) {
			op = JAI.create("Scale", pb, hints);
		}
		else {
			op = JAI.create("Scale", pb);
		}
	}

	@Override
	public RenderedOp getSink() {
		return op;
	}

}
