/*
 * Wraps the "Annotator" JAI operator in renderable mode. The constructor stores optional
 * parameters and registers the operator's descriptor. setSource then fills a parameter block from
 * one or more sources and builds the renderable node that getSink returns. Parameters left null,
 * or a tileSize of 0, are not set, so the operator's own defaults apply, and a default cache hint
 * from CacheManager is always attached.
 */
package onyx.framework.pipeline.operations;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.RenderingHints;
import java.util.Collection;
import java.util.LinkedList;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderableOp;

import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.operator.AnnotatorDescriptor;
import onyx.framework.pipeline.IRenderableOperation;

public class AnnotatorOperation implements IRenderableOperation {

	private RenderableOp chain;
	private Number[] fillColor;
	private Dimension size;
	private int tileSize;
	private Collection<Annotation> annotations;
	private Point[] sourcePlacements;
	private RenderingHints renderinghints;

	
	public AnnotatorOperation(Number[] fillColor,
			Dimension size, int tileSize,
			Collection<Annotation> annotations, Point[] sourcePlacements,
			RenderingHints renderinghints) {
		super();
		this.fillColor = fillColor;
		this.size = size;
		this.tileSize = tileSize;
		this.annotations = annotations;
		this.sourcePlacements = sourcePlacements;
		this.renderinghints = renderinghints;
		// The descriptor must be registered before setSource, because a ParameterBlockJAI for
		// "Annotator" is looked up by operation name.
		AnnotatorDescriptor.initialize();
	}

	
	@SuppressWarnings("unchecked")
	public void setSource(LinkedList<RenderableOp> sources) {
		ParameterBlockJAI pb = new ParameterBlockJAI("Annotator", "renderable");
		// Sources take indices in list order, so the first list element becomes source 0.
		for(int i=0;i<sources.size();i++){
			pb.setSource(sources.get(i),i);
		}	
		
	
		if(fillColor!=null){
			pb.setParameter("fillColor", fillColor);
		}
		if(size!=null){
			pb.setParameter("size", size);
		}
		if(tileSize!=0){
			pb.setParameter("tileSize", tileSize);
		}
		if(annotations!=null){
			pb.setParameter("annotations", annotations);
		}
		if(sourcePlacements!=null){
			pb.setParameter("sourcePlacements", sourcePlacements);
		}
		
		// The cache hint is added into the stored hints object itself, so a caller's
		// RenderingHints gain it. With no hints, the cache hint alone becomes the stored hints and
		// is reused on later calls.
		if(renderinghints!=null){
			renderinghints.add(CacheManager.getCacheHint("DEFAULT_CACHE"));
		}else{
			renderinghints = CacheManager.getCacheHint("DEFAULT_CACHE");
		}
		
		chain = JAI.createRenderable("Annotator", pb, renderinghints);
	}


	@Override
	public void setSource(RenderableOp source) {
		// The single-source form wraps the source in a one-element list and delegates, so both
		// entry points build the node the same way.
		LinkedList<RenderableOp> l = new LinkedList<RenderableOp>();
		l.add(source);
		setSource(l);	
	}

	@Override
	public RenderableOp getSink() {
		return chain;
	}

}
