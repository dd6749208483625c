package onyx.core.sourceimage;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;

import onyx.core.source.variabledata.IVariableDataSet;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.operator.AnnotatorDescriptor;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

/**
 * VDSourceImage is a decoration on an ISourceImage that adds support for creation of
 * variable data (WYSIWYG) feature to the original ISourceImage.
 */
public class VDSourceImage extends SourceImageDecorator
{
	private final IVariableDataSet dataSet;
	
	// index of the current variable data record
	private final int vdIndex;
	// variable to determine if the image will be for preview or for print
	private final boolean isPreview;
	
	static
	{
		AnnotatorDescriptor.initialize();
	}

	/**
	 * Constructor for the VDSourceImage.
	 * @param sourceImage ISourceImage object to be decorated
	 * @param variableDataSet IVariableDataSet object which stores all the variable data information
	 * @param index index of the current variable data record
	 * @param isPreview variable to determine if the image will be for preview or for print
	 */
	public VDSourceImage(ISourceImage sourceImage, IVariableDataSet variableDataSet, int index, boolean isPreview)
	{
		super(sourceImage);
		dataSet = variableDataSet;
		vdIndex = index;
		this.isPreview = isPreview;
	}

	/**
	 * Constructor for the VDSourceImage.
	 * @param sourceImage ISourceImage object to be decorated
	 * @param variableDataSet IVariableDataSet object which stores all the variable data information
	 * @param index index of the current variable data record
	 * @param isPreview variable to determine if the image will be for preview or for print
	 * @param renderingHints provides rendering hints to help in the processing of the image.
	 */
	public VDSourceImage(ISourceImage sourceImage, IVariableDataSet variableDataSet, int index,  boolean isPreview, RenderingHints renderingHints)
	{
		super(sourceImage, renderingHints);
		dataSet = variableDataSet;
		vdIndex = index;
		this.isPreview = isPreview;
	}

	/**
	 * Returns the image.
	 * @return source image
	 */
	@Override
	public PlanarImage getPlanarImage()
	{
		PlanarImage image = super.getPlanarImage();
		
		// Without a data set the decorated image passes through unchanged, apart from a logged
		// warning.
		if (dataSet == null)
		{
			ErrorLog.getInstance().logWarning("Cannot create the image without a data set.");
			return image;
		}
		
		ParameterBlockJAI pbj = new ParameterBlockJAI("Annotator");
		
		// get all the annotations from the factories and add it to the list
		List<Annotation> annotations = new ArrayList<Annotation>();
		Resolution resolution = getResolution();
		// Every column contributes its annotations for the current record; the index is not
		// bounds-checked here.
		for (int i = 0; i < dataSet.getColumnCount(); ++i)
		{
			annotations.addAll(dataSet.getFactory(i).getAnnotations(vdIndex, resolution, isPreview));
		}
		pbj.setParameter("annotations", annotations);
		
		// set the source to be annotated
		pbj.setSource(image, 0);
		Rectangle origin = image.getBounds();
		Point[] sourcePlacements = new Point[1];
		sourcePlacements[0] = new Point(origin.x, origin.y);
		pbj.setParameter("sourcePlacements", sourcePlacements);
		// The canvas size is measured from 0,0 out to the far corner of the source bounds, so a
		// source with a non-zero origin still lands at its own coordinates.
		pbj.setParameter("size", new Dimension(origin.x + origin.width, origin.y + origin.height));
		
		image = JAI.create("Annotator", pbj, getRenderingHints());
		// This crops away the area left of and above the source origin that the canvas sizing
		// added, and then moves the result back to 0,0. The output therefore has the source's size
		// but starts at the origin.
		image = JAICreator.createCropOp(image, origin, getRenderingHints());
		image = JAICreator.moveOriginTo(image, 0, 0, getRenderingHints());
		return image;
	}
}
