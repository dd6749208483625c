/*
 * Common contract for edge detectors: a caller sets a source image, runs detectEdges, then reads
 * the result back through getImage. The interface also holds the three detector type constants and
 * a factory that maps each constant to its implementation.
 */
package onyx.core.cutpath.edgedetection;

import javax.media.jai.PlanarImage;

import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;

public interface IEdgeDetector extends IWorkMessage, IVisualProxyProvider
{
	
	public static final EdgeDetectorType CANNY = new EdgeDetectorType("Canny");
	public static final EdgeDetectorType ROBERTS = new EdgeDetectorType("Roberts");
	public static final EdgeDetectorType BACKGROUND = new EdgeDetectorType("Background");
	
	public static final UIProperty UI_EDGE_DETECTOR_CONFIGURATION = new UIProperty("EDGE_DETECTOR_CONFIGURATION"); 

	public void setImage(PlanarImage image);
	
	public PlanarImage detectEdges(); 
	
	public PlanarImage getImage(); //returns the image created from edge detection

	public static class EdgeDetectorType
	{
		public final String name;
		
		public EdgeDetectorType(String name)
		{
			this.name = name;
		}

		@Override
		public String toString()
		{
			return name;
		}
	}

	public static class Factory
	{
		/**
		 * Types are compared by reference, so only the CANNY, ROBERTS and BACKGROUND constants are
		 * recognised; a new EdgeDetectorType with the same name, or null, returns null.
		 */
		public static IEdgeDetector getEdgeDetector(final EdgeDetectorType type)
		{
			if(type == IEdgeDetector.CANNY)
			{
				return new CannyEdgeDetector();
			}
			else if(type == IEdgeDetector.ROBERTS)
			{
				return new RobertsEdgeDetector();
			}
			else if(type == IEdgeDetector.BACKGROUND)
			{
				return new BackgroundEdgeDetector();
			}
			return null;
		}
	}
}
