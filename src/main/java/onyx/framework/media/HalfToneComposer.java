/*
 * Halftones a set of images and lays them out on one CMYK canvas, showing each stage in a window.
 * main reads every existing file named on the command line and places each readable one 50 pixels
 * further down and right than the one before. The constructor sends each image through
 * processImage, which brings it to four 8-bit bands, adds transparency and applies an ordered
 * dither. It then joins the results with the Annotator operation at their points, together with
 * one text annotation. Images and points are paired by iteration order.
 */
package onyx.framework.media;

import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.SampleModel;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.framework.color.colorspace.CMYKColorSpace;
import onyx.framework.media.jai.annotations.ImageAnnotation;
import onyx.framework.media.jai.annotations.TextAnnotation;
import onyx.framework.media.jai.operator.AnnotatorDescriptor;
import onyx.framework.pipeline.operations.OrderedDitherOperation;
import onyx.framework.utils.FontUtil;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

public class HalfToneComposer {
	/**
	 * Every image is processed before the composition is built. processImage is also where the
	 * Annotator operation is registered with JAI.
	 */
	public HalfToneComposer(Collection<PlanarImage> images, Collection<Point> poss) {
		ArrayList<PlanarImage> processedImages = new ArrayList<PlanarImage>();
		for (PlanarImage image : images) {
			PlanarImage processed = processImage(image);
			processedImages.add(processed);
		}
		
		// TODO: make this flexible, use 1-4 color components
		int nrComps = 4;

		// Destination layout for the composition: a ComponentColorModel on the CMYK space with
		// four 8-bit byte bands, no alpha and opaque transparency, handed to JAI as an image
		// layout hint.
		CMYKColorSpace space = new CMYKColorSpace();
		
		int bitdepth = 8;
		int transferType = DataBuffer.TYPE_BYTE;

		int[] bits = new int[nrComps];
		for (int i = 0; i < nrComps; i++)
			bits[i] = bitdepth;

		ColorModel cm = new ComponentColorModel(space, bits, false, true, Transparency.OPAQUE, transferType);
		SampleModel sm = cm.createCompatibleSampleModel(64, 64);
		ImageLayout layout = new ImageLayout();
		layout.setColorModel(cm);
		layout.setSampleModel(sm);
		RenderingHints hint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout);

		// Placement i belongs to processed image i. For three files read by main, the placements
		// are (0,0), (50,50) and (100,100).
		Point[] sourcePlacements = new Point[poss.size()];
		int i = 0;
		for (Point point : poss)
			sourcePlacements[i++] = point;

		Font font = FontUtil.getFont(FontUtil.getSystemFont(), 32, Resolution.getScreenResolution());
		List<Object> annotations = new ArrayList<Object>();
		// A fixed text is drawn in a 300 by 300 box at (50,50), using the system font at size 32
		// for the screen resolution.
		annotations.add(TextAnnotation.createTextAnnotation("BLABLABLA", new Rectangle(50, 50, 300, 300), font));

		RenderedOp annotated = null;
		
		ParameterBlockJAI pbjAnnotated = new ParameterBlockJAI("Annotator");
		pbjAnnotated.setSources(new Vector<PlanarImage>(processedImages));
		pbjAnnotated.setParameter("sourcePlacements", sourcePlacements);
		pbjAnnotated.setParameter("annotations", annotations);
		annotated = JAI.create("Annotator", pbjAnnotated, hint);
				
		ImageUtil.displayImage(annotated, "annotated");
	}

	/**
	 * Shows the loaded image, converts it to the four-band byte CMYK layout, adds transparency and
	 * dithers it into a bitmap, showing each step. It returns the dither operation's sink.
	 */
	private PlanarImage processImage(PlanarImage image) {

		ImageUtil.displayImage(image, "loaded");

		// TODO: make this flexible, use 1-4 color components
		int nrComps = 4;

		CMYKColorSpace space = new CMYKColorSpace();
		
		int bitdepth = 8;
		int transferType = DataBuffer.TYPE_BYTE;

		int[] bits = new int[nrComps];
		for (int i = 0; i < nrComps; i++)
			bits[i] = bitdepth;

		ColorModel cm = new ComponentColorModel(space, bits, false, true, Transparency.OPAQUE, transferType);
		SampleModel sm = cm.createCompatibleSampleModel(64, 64);
		ImageLayout layout = new ImageLayout();
		layout.setColorModel(cm);
		layout.setSampleModel(sm);
		RenderingHints hint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout);
		
		// Registers the Annotator operation with JAI before the branch below may create one.
		AnnotatorDescriptor.initialize();
			
		RenderedOp annotated = null;

		ParameterBlockJAI formatted = null;
		// An image with other than four bands is drawn as an ImageAnnotation at (0,0) into the
		// CMYK layout. A four-band image only has its data type cast to bytes by Format, under the
		// same layout hint.
		if (image.getSampleModel().getNumBands() != 4) {
			List<ImageAnnotation> annotations = new LinkedList<ImageAnnotation>();
			annotations.add(new ImageAnnotation(image, 0, 0));
			ParameterBlockJAI pbjAnnotated = new ParameterBlockJAI("Annotator");
			pbjAnnotated.setParameter("annotations", annotations);
			formatted = pbjAnnotated;
			annotated = JAI.create("Annotator", formatted, hint);
		} else {
			formatted = new ParameterBlockJAI("Format");
			formatted.setSource(image, 0);
			formatted.setParameter("dataType", transferType);
			annotated = JAI.create("Format", formatted, hint);
		}
		
		RenderedOp op1OutputImage = JAICreator.addTransparency(annotated, null);
		ImageUtil.displayImage(op1OutputImage, "transparency");
		
		// create bitmap image, halftoning
		OrderedDitherOperation bitmapGenerator = new OrderedDitherOperation(1);
		// The dither operation, built with argument 1, reads op1OutputImage, and the halftone is
		// taken from getSink.
		bitmapGenerator.setSource(op1OutputImage);
		PlanarImage result = bitmapGenerator.getSink();
		ImageUtil.displayImage(result, "halftone");

		return result;
	}

	public static void main(String[] args) {
		List<PlanarImage> images = new ArrayList<PlanarImage>();
		List<Point> poss = new ArrayList<Point>();
		// Offset for the next placed image. It grows only when a file was actually read, so
		// skipped files leave no gap in the diagonal.
		int currentPos = 0;
		
		for (String arg : args) {
			File file = new File(arg);
			if (!file.exists())
				continue;
		
			RenderedOp oldImg = null;
			// A read failure prints the stack trace and leaves oldImg null, so the file is
			// skipped.
			try {
				oldImg = ImageRead.read(file, null, null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if (oldImg != null) {
				images.add(oldImg);				
				poss.add(new Point(currentPos, currentPos));
				currentPos += 50;
			}
		}

		new HalfToneComposer(images, poss);
	}
}
