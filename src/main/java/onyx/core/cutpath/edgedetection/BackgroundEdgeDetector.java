package onyx.core.cutpath.edgedetection;

import java.util.ArrayList;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.swing.JComponent;

import lombok.SneakyThrows;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.media.jai.operator.NotThisColorDescriptor;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.JAICreator;

/**
 * Edge detector that marks where pixels stop matching the background color, then takes the Roberts
 * gradient of that mask so only the boundary remains.
 */
public class BackgroundEdgeDetector implements IEdgeDetector, IWorkMessage

{

	PlanarImage source;
	PlanarImage generated;

	Worker worker;

	@Override
	public void setImage(PlanarImage image)
	{
		this.source = image;
	}

	@Override
	public PlanarImage detectEdges()
	{
		generateEdges();
		return getImage();
	}

	@Override
	public PlanarImage getImage()
	{
		return this.generated;
	}
	
	@SneakyThrows
	protected void generateEdges()
	{
		// detectEdges and performWork both reach here, so a missing image fails here rather than
		// inside JAI.
		if (source == null)
			throw new EdgeDetectorException("Image was not set prior to edge detection, or was invalid");

	
			// Background pixels become black and all others white, so the gradient fires only on
			// the background boundary.
			RenderedOp roeBackground =convertBackgroundToBlackAllOtherWhite( source);


			RenderedOp roGradient = JAICreator.gradientMagnitude_Roberts(roeBackground,null);
			// The result is a lazy JAI chain; pixels are computed when the returned image is read.
			generated = roGradient;
	
	}




	/**
	 * Given a PlanarImage, this methods detect the background color of that image.
	 * @param image -- image to determined background color
	 * @return -- the background color of the image
	 */
	public double[] getBackgroundColor(PlanarImage image)
	{
		// Number of samples per pixel, e.g. 3 for RGB, so each corner array holds one whole pixel.
		int dataPerPixel = image.getSampleModel().getNumBands();

		//there are four corners to consider. Top left, top right, bottom left, bottom right
		//iterate through each corner, compare to other corners, and return the color that is most represented in corners of image
		double [] corner1 = new double[dataPerPixel];
		double [] corner2 = new double[dataPerPixel];
		double [] corner3 = new double[dataPerPixel];
		double [] corner4 = new double[dataPerPixel];

		//last column and last row of the image
		int imageWidth  = image.getWidth()-1;
		int imageHeight = image.getHeight()-1;

		// Tile lookup is needed because getTile expects tile indices while getPixel takes image
		// coordinates.
		image.getTile(image.XToTileX(0),             image.YToTileY(0)              ).getPixel(0,0,corner1);
		image.getTile(image.XToTileX(imageWidth),    image.YToTileY(0)              ).getPixel(imageWidth,0,corner2);
		image.getTile(image.XToTileX(0),             image.YToTileY(imageHeight)    ).getPixel(0,imageHeight,corner3);
		image.getTile(image.XToTileX(imageWidth),    image.YToTileY(imageHeight)    ).getPixel(imageWidth,imageHeight,corner4);

		// Three matching corners that include the top left return corner1.
		if((pixelsMatch(corner1,corner2) && pixelsMatch(corner2,corner4)) ||(pixelsMatch(corner1,corner2)&&pixelsMatch(corner2, corner3)) )
		{
			return corner1;
		}
		else if((pixelsMatch(corner3,corner2) && pixelsMatch(corner3,corner4)) )
		{
			// Bottom left matching both right corners wins even when the top left differs.
			return corner3;
		}
		else if(!pixelsMatch(corner1,corner2) && !pixelsMatch(corner1,corner4) && !pixelsMatch(corner1,corner3) ) //the top left corner matches no other corner
		{
			// Here corner1 is the odd one out, so any match among the other three decides.
			if (pixelsMatch(corner2,corner3) || pixelsMatch(corner2, corner4) )
			{
				return corner2;
			}
			else if(pixelsMatch(corner3,corner4))
				return corner3;
			else //last ditch shot with nothing matching,grab something
				return corner1; 
		}
		// Reached when corner1 matches at least one corner but no group of three agrees; corner1
		// is returned.
		return corner1;
	}


	/**
	 * Returns true if the two pixel values given match.
	 * Used in determining background color (when pixel matching in the corners.)
	 */
	public boolean pixelsMatch(double[] pixel1, double[] pixel2)
	{
		// Pixels with different sample counts never match.
		if(pixel1.length != pixel2.length)
			return false;

		for(int i = 0; i < pixel1.length; i++)
		{
			// Exact comparison, so a one-step difference in any band counts as a different color.
			if(pixel1[i] != pixel2[i])
				return false;
		}

		return true;
	}


	@Override
	public JComponent createProxy(UIProperty property, UIType type)
	{

		return null;
	}

	@Override
	public void performWork(Worker worker)
	{
		this.worker = worker;

		try
		{
			generateEdges();
		}
		catch (Exception e)
		{
			//generateEdges throws EdgeDetectorException without declaring it
			if (!(e instanceof EdgeDetectorException))
				throw e;
			worker.sendStatus(new EdgeDetectorStatusMessage("failed"));
		}

	}
	
	/** 
	 *  Creates a vector containing the background color of source. Using it, this method removes the background
	 *  color from the image.  
	 *  
	 *  @param source -- image to remove background from.
	 *  @return -- a new image with the background color removed.
	 */
	
	public RenderedOp convertBackgroundToBlackAllOtherWhite(PlanarImage source)
	{
		//create vector and fill it with the background color
		double dUnpackedBackgroundColor[] = getBackgroundColor(source);
		ArrayList vBackgroundColor = new ArrayList();
		for(int i = 0; i < dUnpackedBackgroundColor.length; i++)
		{
			// Samples are truncated to int before being passed as the color parameter.
			vBackgroundColor.add((int) dUnpackedBackgroundColor[i]);
		}

		// Registers the operator so the "NotThisColor" name below resolves.
		NotThisColorDescriptor.initialize();
		ParameterBlockJAI pbjNotThisColor = new ParameterBlockJAI("NotThisColor");
		pbjNotThisColor.setSource(source,0);
		pbjNotThisColor.setParameter("color",vBackgroundColor);
		RenderedOp roeBackground = JAI.create("NotThisColor", pbjNotThisColor);
		return roeBackground;
	}



}
