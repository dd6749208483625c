/*
 * Rendered-mode counterpart of the renderable annotator wrapper. It stores optional annotator
 * parameters and registers the "Annotator" descriptor at construction. On setSource it builds an
 * immediate JAI "Annotator" node over the given images, which getSink returns. Unlike the
 * renderable form, it attaches no cache hint and passes the caller's hints unchanged, or none at
 * all.
 */
package onyx.framework.pipeline.operations;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.util.Collection;
import java.util.LinkedList;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.framework.media.jai.operator.AnnotatorDescriptor;
import onyx.framework.pipeline.IRenderedOperation;

public class AnnotatorRenderedOperation implements IRenderedOperation {

	private RenderedOp chain;
	private Number[] fillColor;
	private Dimension size;
	private int tileSize;
	private Collection annotations;
	private Point[] sourcePlacements;
	private RenderingHints renderinghints;

	
	public AnnotatorRenderedOperation(Number[] fillColor,
			Dimension size, int tileSize,
			Collection annotations, Point[] sourcePlacements,
			RenderingHints renderinghints) {
		super();
		this.fillColor = fillColor;
		this.size = size;
		this.tileSize = tileSize;
		this.annotations = annotations;
		this.sourcePlacements = sourcePlacements;
		this.renderinghints = renderinghints;
		AnnotatorDescriptor.initialize();
	}

	
	@SuppressWarnings("unchecked")
	public void setSource(LinkedList<RenderedImage> sources) {
		ParameterBlockJAI pb = new ParameterBlockJAI("Annotator");
		// Each image becomes source i in list order.
		for(int i=0;i<sources.size();i++){
			pb.setSource(sources.get(i),i);
		}	
		
	
		if(fillColor!=null){
			pb.setParameter("fillColor", fillColor);
		}
		if(size!=null){
			pb.setParameter("size", size);
		}
		// Zero counts as unset, which leaves tileSize to the operator's default.
		if(tileSize!=0){
			pb.setParameter("tileSize", tileSize);
		}
		if(annotations!=null){
			pb.setParameter("annotations", annotations);
		}
		if(sourcePlacements!=null){
			pb.setParameter("sourcePlacements", sourcePlacements);
		}
		
		// Null hints select the overload without hints rather than passing null through.
		if(renderinghints!=null){
			chain = JAI.create("Annotator", pb, renderinghints);
		}else{
			chain = JAI.create("Annotator", pb);
		}
	}


	@Override
	public void setSource(PlanarImage source) {
		// A single image is wrapped in a one-element list so both entry points share one code
		// path.
		LinkedList<RenderedImage> l = new LinkedList<RenderedImage>();
		l.add(source);
		setSource(l);	
	}

	@Override
	public RenderedOp getSink() {
		return chain;
	}

}
