/*
 * Declares a JAI operation named "Annotator" with no fixed source count and five parameters (fill
 * color, size, tile size, an annotation collection and source placements), usable in rendered and
 * renderable modes. Loading the class runs a static block that registers the descriptor, then one
 * AnnotatorCRIF instance as both its rendered and contextual renderable factory in the default JAI
 * registry. The main method is a demonstration driver. It reads two images and shows a Swing
 * annotator preview. It then builds several Annotator chains with different parameter sets, a
 * renderable rendering at 100x scale and a Border pad, displaying each result.
 */
package onyx.framework.media.jai.operator;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.renderable.RenderContext;
import java.awt.image.renderable.RenderedImageFactory;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

import javax.media.jai.BorderExtender;
import javax.media.jai.BorderExtenderConstant;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.OperationRegistry;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.media.jai.registry.CRIFRegistry;
import javax.media.jai.registry.RIFRegistry;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

import onyx.framework.displayannotator.DisplayAnnotator;
import onyx.framework.displayannotator.DisplayShapeAnnotation;
import onyx.framework.media.ImageRead;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.ImageAnnotation;
import onyx.framework.media.jai.annotations.ShapeAnnotation;
import onyx.framework.media.jai.annotations.TextAnnotation;
import onyx.framework.media.jai.opimage.AnnotatorCRIF;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;

/**
 * The descriptor only declares names, parameter types and modes; pixel work is done by the
 * AnnotatorCRIF registered with it, which JAI selects whenever the name "Annotator" is created.
 */
public class AnnotatorDescriptor extends OperationDescriptorImpl
{
    /**  The operation name */
	public static final String OPERATION_NAME = "Annotator";

    /** The resource strings that provide the general documentation
     *  and specify the parameter list for the "Annotator" operation. */
    private static final String[][] resources = 
    {
        {"GlobalName",  OPERATION_NAME},
        {"LocalName",   OPERATION_NAME},
        {"Vendor",      "Onyx"},
        {"Description", "Adds annotations to sources and/or a blank image."},
        {"DocURL",      "http://docs.example:8080/apidocs/javadoc/index.html"},
        {"Version",     "1.0"},
        {"arg0Desc",    "fillColor"},
        {"arg1Desc",    "size"},
        {"arg2Desc",    "tileSize"},
        {"arg3Desc",    "annotations"},
        {"arg4Desc",    "sourcePlacements"}
    };

    /** The number of sources */
    private static final int numSources = 0;

    /** The parameter names for the "Annotator" operation. */
    private static final String[] paramNames = 
    {
    	"fillColor",
        "size",
        "tileSize",
        "annotations",
        "sourcePlacements"
    };

    /** The parameter class types for the "Annotator" operation. */
    private static final Class[] paramClasses = 
    {
    	Number[].class, Dimension.class, Integer.class, Collection.class, Point[].class
    };

    /** The parameter default values for the "Annotator" operation. */
    private static final Object[] paramDefaults = 
    {
    	null, null, null, null, null
    };

    /** The parameter valid values for the "Annotator" operation. */
    private static final Object[] validParamValues = 
    {
    	null, null, null, null, null
    };

    /** The supported operation modes for the "Annotator" operation. */
    private static final String[] supportedModes = {"rendered", "renderable"};

    /**
     * Constructor.
     */
    public AnnotatorDescriptor() {
        // Every default and valid-value entry is null, so no parameter carries a default or a
        // range check beyond its class; main relies on this, since most blocks below set only some
        // of the five parameters.
        super(resources, supportedModes, numSources, paramNames, 
              paramClasses, paramDefaults, validParamValues);
    }

    /**
     * Registers image factories & descriptors
     */
    private static void register()
    {
        // The descriptor must be registered before the factories, because RIFRegistry and
        // CRIFRegistry attach a factory to an operation name the registry already has to know.
        OperationRegistry registry = 
        	JAI.getDefaultInstance().getOperationRegistry();

        // Create an instance of the descriptor class.
        AnnotatorDescriptor descriptor = new AnnotatorDescriptor();

        // Create instances of each of the image factories for this operator.
        AnnotatorCRIF cRIF = new AnnotatorCRIF();
        // One AnnotatorCRIF object serves both modes, since a contextual renderable factory is
        // also a RenderedImageFactory.
        RenderedImageFactory rIF = cRIF;

        // Register the initial operation descriptor.
        registry.registerDescriptor(descriptor);

        String opName   = descriptor.getName();
        String pkgPrefix = "onyx";
        String descriptorClassName = "Annotator";

        // The product name becomes "onyx.Annotator", grouping this factory under that product in
        // the registry's preference ordering.
        RIFRegistry.register(registry, opName, pkgPrefix + "." + descriptorClassName, rIF);

        CRIFRegistry.register(registry, opName, cRIF);
    }
    
    static { register(); }



	/**
	 * Needs two readable image files, taken either from the first two arguments or from two file
	 * dialogs.
	 */
	public static void main(String args[])
	{
		// Because main belongs to this class, the static block has already run by this point; the
		// call mirrors how outside code triggers registration.
		AnnotatorDescriptor.initialize();
		
		File[] files = new File[2]; 
		for(int i = 0; i < files.length; i++)
		{
			files[i] = null;
			// With no arguments each of the two slots opens a file chooser, and a cancelled dialog
			// gives null and throws; with arguments, args[0] and args[1] are used, so a single
			// argument fails at i = 1 with ArrayIndexOutOfBoundsException.
			if(args.length == 0)
			{
				files[i] = null;
				 JFileChooser fc = new JFileChooser("G:\\My Pictures\\TestPictures\\");
			   fc.showOpenDialog(null);
			   files[i] = fc.getSelectedFile();
				if(files[i]==null || files[i].exists() == false)
				{
					throw new IllegalArgumentException("Selected input is not a valid file");
				}
			}
			else
			{
				files[i] = new File(args[i]);
				if(files[i].exists() == false)
				{
					throw new IllegalArgumentException("Given input is not a valid file");
				}
			}
		}
		
	  PlanarImage pi = null;	
		RenderedOp op = null;
		try 
		{
			// Read failures are only printed; the null check below turns either one into a
			// NullPointerException before anything uses the images.
			pi = ImageRead.read(files[0], null, null);
		} 
		catch (IOException e1) 
		{
			e1.printStackTrace();
		}
		try 
		{
			op = ImageRead.read(files[1], null, null);
		} 
		catch (IOException e1) 
		{
			e1.printStackTrace();
		}
			
		if(pi == null || op == null)
			throw new NullPointerException("Could not create the images");
		JFrame mFrame = null;
		
		// The first file is loaded again as an AWT Image because the TexturePaint further down
		// needs a BufferedImage made from it.
		Image ioImage = new ImageIcon(files[0].getAbsolutePath()).getImage();
		Dimension d = new Dimension(520, 225);
		// origPoint is a layout unit for the demo windows: rows sit at multiples of its y (260,
		// 520, 780) and a second column starts at its x (625).
		Point origPoint = new Point(625,260);
		ImageUtil.displayImage(pi,"original image1", d);
		ImageUtil.displayImage(op,"original image2", d, new Point(0, origPoint.y));
		
		 
		 // Swing-side preview with seven 3-pixel lines over the first image, using the same
		 // coordinates as the first ShapeAnnotations below; x = -50 lies left of the image origin.
		 DisplayAnnotator da = new DisplayAnnotator(pi);

		 DisplayShapeAnnotation dsa1 = new DisplayShapeAnnotation(new Line2D.Float(-50, 0, -50, 50),
				null, 
				Color.pink,
				3,
				false,
				null);
		 DisplayShapeAnnotation dsa2 = new DisplayShapeAnnotation(new Line2D.Float(0, 0, 0, 50),
					null, 
					Color.blue,
					3,
					false,
					null);
		 DisplayShapeAnnotation dsa3 = new DisplayShapeAnnotation(new Line2D.Float(14, 0, 14, 50),
					null, 
					Color.green,
					3,
					false,
					null);
		 DisplayShapeAnnotation dsa4 = new DisplayShapeAnnotation(new Line2D.Float(64, 0, 64, 50),
					null, 
					Color.red,
					3,
					false,
					null);
		 DisplayShapeAnnotation dsa5 = new DisplayShapeAnnotation(new Line2D.Float(78, 0, 78, 50),
					null, 
					Color.yellow,
					3,
					false,
					null);
		 DisplayShapeAnnotation dsa6 = new DisplayShapeAnnotation(new Line2D.Float(128, 0, 128, 50),
				null, 
				Color.magenta,
				3,
				false,
				null);
		 DisplayShapeAnnotation dsa7 = new DisplayShapeAnnotation(new Line2D.Float(-50, 10, 100, 10),
				null, 
				Color.white,
				3,
				false,
				null);
		 da.addAnnotation(dsa1);
		 da.addAnnotation(dsa2);
		 da.addAnnotation(dsa3);
		 da.addAnnotation(dsa4);
		 da.addAnnotation(dsa5);
		 da.addAnnotation(dsa6);
		 da.addAnnotation(dsa7);
		 
		 mFrame = new JFrame();
		 mFrame.setTitle("display annotator");
		 mFrame.getContentPane().add(new JScrollPane(da));
		 mFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		 mFrame.setSize(d);
		 mFrame.setVisible(true);
		 // Placed at y = 3 * 260 = 780, below the two original-image windows and the scaled-image
		 // window.
		 mFrame.setLocation(0, 3*origPoint.y);
		
		LinkedList<Annotation> annotations = new LinkedList<Annotation>();
		Annotation pink = new ShapeAnnotation(new Line2D.Float(-50, 0, -50, 50), 
				null, 
				Color.pink, 
				new BasicStroke(1),
				true,
				null);
		Annotation blue = new ShapeAnnotation(new Line2D.Float(0, 0, 0, 50), 
				null, 
				Color.blue, 
				new BasicStroke(1),
				false, 
				null);
		Annotation green = new ShapeAnnotation(new Line2D.Float(14, 0, 14, 50), 
				null, 
				Color.green, 
				new BasicStroke(1),
				false, 
				null);
		Annotation red = new ShapeAnnotation(new Line2D.Float(64, 0, 64, 50), 
				null, 
				Color.red, 
				new BasicStroke(1),
				false, 
				null);
		Annotation yellow = new ShapeAnnotation(new Line2D.Float(78, 0, 78, 50), 
				null, 
				Color.yellow, 
				new BasicStroke(1),
				false, 
				null);
		Annotation magenta = new ShapeAnnotation(new Line2D.Float(128, 0, 128, 50), 
				null, 
				Color.magenta, 
				new BasicStroke(1),
				false, 
				null);
		Annotation cyan = new ShapeAnnotation(new Line2D.Float(0,0,50,0), 
				null, 
				Color.cyan, 
				new BasicStroke(1),
				false, 
				null);	
		
		// The rectangle spans x 14 to 78 (14 + 64), the same span as the green (x = 14) and yellow
		// (x = 78) lines; orangeBar uses the same x and width.
		Rectangle orig = new Rectangle(14, 57, 64, 64);
		
		Annotation orangeBar = new ShapeAnnotation(
				new Rectangle(14, 25, 64, 25), 
				null, 
				Color.orange, 
				new BasicStroke(10),
				false, 
				null);
		Annotation fancyRect = new ShapeAnnotation(orig, 
				null, 
				new Color(255, 0, 0, 60), 
				new BasicStroke(10),
				true, 
				null);
		
		Ellipse2D.Double ed = new Ellipse2D.Double(50, 100, 100,50);
		BufferedImage bi = ImageUtil.toBufferedImage(ioImage);
		// The texture is anchored to the ellipse bounds (50, 100, 100 x 50), so one copy of the
		// picture is stretched over exactly the ellipse's box.
		TexturePaint tPaint = new TexturePaint(bi, ed.getBounds());
		Annotation fancyEllipse = new ShapeAnnotation(ed, 
				tPaint, 
				new Color(255,0,0,60), 
				new BasicStroke(10),
				true, 
				null);
		Annotation pyramid = new ShapeAnnotation(new Line2D.Float(-50,-25,100,10), 
				null, 
				Color.lightGray, 
				new BasicStroke(10),
				false,
				null);
		Font arialFont = new Font("Arial",Font.BOLD, 45);
		

		Annotation annotation = new TextAnnotation("<html>Why 9~ .<p> not...</html>", 100,420,arialFont,Color.WHITE, null, null);
		Annotation belowImage = new TextAnnotation("Test", -10, -10, arialFont, Color.WHITE, null, null);
		// The shadow sits 2 pixels right and down of belowImage (-8 against -10) in
		// half-transparent grey, and it is added to the list before belowImage.
		Annotation shadowImage = new TextAnnotation("Test", -8, -8, arialFont, new Color(128,128,128,128), null, null);

		String test = "Test: Wy Why Wording";
		// rect is mutated between the five text tests, so the order of these lines matters: text
		// gets (150,0,0,0), text2 (150,35,125,0), text3 (285,35,125,69), text4 (420,35,0,69) and
		// text5 (450,35,1,0).
		Rectangle rect = new Rectangle(150,0,0,0);

		Annotation text = new TextAnnotation(test, rect.x, rect.y, rect.width, rect.height, arialFont, Color.GREEN, null, null);

		// Each box outlines the placement its TextAnnotation reports once built, so the boxes show
		// the area each width and height combination yields.
		Annotation box = new ShapeAnnotation(text.getPlacement(), null, new Color(255,0,0,96), null, true,null);
		rect.y+=35;
		rect.width=125;
		Annotation text2 = new TextAnnotation(test, rect.x, rect.y, rect.width, rect.height, arialFont, Color.PINK, null, null);

		Annotation box2 = new ShapeAnnotation(text2.getPlacement(), null, Color.PINK, null, false,null);
		rect.x+=135;
		rect.height=69;

		Annotation text3 = new TextAnnotation(test, rect.x, rect.y, rect.width, rect.height, arialFont, Color.BLUE, null, null);

		Annotation box3 = new ShapeAnnotation(text3.getPlacement(), null, Color.BLUE, null, false,null);

		rect.x+=135;
		rect.width=0;

		Annotation text4 = new TextAnnotation(test, rect.x, rect.y, rect.width, rect.height, arialFont, Color.YELLOW, null, null);

		Annotation box4 = new ShapeAnnotation(text4.getPlacement(), null, Color.YELLOW, null, false,null);

		rect.x+=30;
		rect.width=1;
		rect.height=0;

		Annotation text5 = new TextAnnotation(test, rect.x, rect.y, rect.width, rect.height, arialFont, Color.ORANGE, null, null);

		Annotation box5 = new ShapeAnnotation(text5.getPlacement(), null, Color.ORANGE, null, false,null);


		RenderedOp scaledOp = JAICreator.createScaleOp(op, 64, 64, null, null);
		ImageUtil.displayImage(scaledOp, "image annotation (ScaleOp)", d, new Point(0,2*origPoint.y));
		
		// The same scaled image is placed three times: at (-50,-50), partly above and left of the
		// origin, at (24,67) and at (440,430).
		Annotation scaleImage = new ImageAnnotation(scaledOp, -50, -50);
		Annotation scaleImage2 = new ImageAnnotation(scaledOp, 24, 67);
		Annotation scaleImage3 = new ImageAnnotation(scaledOp, 440, 430);

		annotations.add(pink);
		annotations.add(blue);
		annotations.add(green);
		annotations.add(red);
		annotations.add(yellow);
		annotations.add(magenta);
		annotations.add(cyan);
		annotations.add(pyramid);
		
		annotations.add(scaleImage);
		annotations.add(orangeBar);
		
		annotations.add(shadowImage);
		annotations.add(belowImage);
		
    
		annotations.add(scaleImage2);
		annotations.add(fancyRect);
		annotations.add(annotation);
		annotations.add(scaleImage3);
		annotations.add(fancyEllipse);
		
		annotations.add(box);
		annotations.add(text);
		
		annotations.add(text2);
		annotations.add(box2);
		annotations.add(text3);
		annotations.add(box3);
		annotations.add(text4);
		annotations.add(box4);
		annotations.add(text5);
		annotations.add(box5);

		// Colour model comes from the first image and the sample model is 64 x 64, matching the
		// tileSize of 64 given to the first block; the hint is passed to each JAI.create below.
		ImageLayout lay = new ImageLayout();
		lay.setColorModel(pi.getColorModel());
		lay.setSampleModel(pi.getColorModel().createCompatibleSampleModel(64,64));
		RenderingHints rh = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, lay);
		Byte [] byte1 = new Byte[4];
		for(int i = 0; i < byte1.length; ++i)
			byte1[i] = new Byte((byte)0xFFFFFF80);
		// Fill colour arrays of three, two and one entries; the single 255 feeds the first block
		// and (0,128,0) the renderable test.
		Number[] nums = {new Integer(0), new Integer(128), new Integer(0)};
		Number[] nums1 = {new Integer(0), new Integer(128)};
		Number[] nums2 = {new Integer(255)};
		// One point per source set below; the third starts 10 pixels right of the first image's
		// width, so a 500-pixel-wide image puts it at x = 510.
		Point[] placements = {
				new Point(0,0),
				new Point(0,70),
				new Point(pi.getWidth() + 10, 0)
		};
		
		// size is not set here, so it stays null.
		ParameterBlockJAI pbj2 = new ParameterBlockJAI(OPERATION_NAME);
		pbj2.setParameter("fillColor", nums2);
		pbj2.setParameter("tileSize", 64);
		pbj2.setParameter("annotations", annotations);
		pbj2.setParameter("sourcePlacements", placements);	
		// The same image is used as sources 0 and 2, each matched with its own entry in
		// placements.
		pbj2.setSource(pi,0);
		pbj2.setSource(scaledOp,1);
		pbj2.setSource(pi,2);
		RenderedOp rop2 = JAI.create(OPERATION_NAME,pbj2, rh);

		ImageUtil.displayImage(rop2, "annotator 1", d, new Point(origPoint.x,0));
	
		Annotation ell = new ShapeAnnotation(new Ellipse2D.Double(0.0, 0.0, 100, 100),
				new GradientPaint(100, 0, Color.orange, 50, 50, Color.white),
				Color.white,
				new BasicStroke(10),
				true,
				null);
		LinkedList<Annotation> list2 = new LinkedList<Annotation>();
		list2.add(ell);
		
		Point[] pList = {
				new Point(0,0),
				new Point(40,40)
		};
		// Only annotations and placements are set; fillColor, size and tileSize stay null.
		ParameterBlockJAI pbj3 = new ParameterBlockJAI(OPERATION_NAME);
		pbj3.setParameter("annotations", list2);
		pbj3.setParameter("sourcePlacements", pList);
		pbj3.setSource(pi,0);
		pbj3.setSource(op,1);
		
		RenderedOp ellipseOp = JAI.create(OPERATION_NAME,pbj3, rh);
		ImageUtil.displayImage(ellipseOp, "annotator 2", d, new Point(origPoint.x,origPoint.y));
		
		LinkedList<Annotation> list = new LinkedList<Annotation>();
		Font f = new Font("Arial", Font.BOLD, 12);
		// pixel ruler: labels every 50 pixels along both axes
		for(int i = 0; i <= 900; i+=50)
		{
			// Each step adds one label on the top edge at (i,0) and one on the left edge at (0,i);
			// 0 to 900 in steps of 50 gives 19 steps and 38 labels, both first ones at the origin.
			list.add(new TextAnnotation(""+i,i,0,f, Color.ORANGE, null, null));
			list.add(new TextAnnotation(""+i,0,i,f, Color.ORANGE, null, null));
		}
		ParameterBlockJAI pb5 = new ParameterBlockJAI("Annotator");
		pb5.setParameter("annotations", list);

		// No source is attached, so this run exercises the blank-canvas case with only
		// annotations.
		RenderedOp rulerOp = JAI.create(OPERATION_NAME, pb5, rh);
		ImageUtil.displayImage(rulerOp,"annotator 3 - Pixel Ruler", d, new Point(origPoint.x,2*origPoint.y));
		
		ImageLayout lLayout = new ImageLayout();
		// The default RGB colour model is used because this block has no source whose model could
		// be copied.
		lLayout.setColorModel(ColorModel.getRGBdefault());
		lLayout.setSampleModel(ColorModel.getRGBdefault().createCompatibleSampleModel(64, 64));
		RenderingHints rHints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, lLayout);
		
		Number[] nums3 = {new Integer(255)};
		{
			LinkedList<Annotation> ll = new LinkedList<Annotation>();
			ll.add(new ShapeAnnotation(new Rectangle(10,10,40,40), null, Color.YELLOW, null, true, null));
			ParameterBlockJAI lPB5 = new ParameterBlockJAI(OPERATION_NAME);
			lPB5.setParameter("annotations", ll);
			lPB5.setParameter("fillColor", nums3);
			RenderedOp lROP = JAI.create(OPERATION_NAME, lPB5, rHints);
			ImageUtil.displayImage(lROP,"annotator 4 - Blank Background", d, new Point(origPoint.x,origPoint.y*3));
		}
		
		JAICreator.createRenderableOp(rop2, null);
	  RenderedOp rop6 = null;
    ParameterBlockJAI pb8 = new ParameterBlockJAI("Annotator");
    pb8.setSource(pi,0);
    pb8.setParameter("fillColor", nums);
    
    // Renders the renderable chain through a 100x scale transform with fill (0,128,0) and the
    // first image as source, then wraps the rendering in a null op.
    rop6 = JAICreator.createNullOp(
    		JAI.createRenderable("Annotator", pb8).createRendering(new RenderContext(AffineTransform.getScaleInstance(100d, 100d)))
		, null);
		
		BorderExtender.createInstance(BorderExtender.BORDER_COPY);
		double[] pixel = new double[] { 255.0};
		double[] lowThresholds = new double[] {0.0};

    double[] constants2 = new double[] { 128.0, 0.0, 0.0, 0.0 };
    ParameterBlockJAI pb11 = new ParameterBlockJAI("Border");
    pb11.addSource(rop6);
    pb11.setParameter("leftPad", 0);
    pb11.setParameter("rightPad", 0);
    pb11.setParameter("topPad", 0);
    pb11.setParameter("bottomPad", 50);
    
    pb11.setParameter("type", new BorderExtenderConstant(constants2));
   

    // Pads the rendering with 50 rows at the bottom only, filled by the constant extender built
    // from constants2.
    RenderedOp op2 = JAI.create("Border", pb11,null);
    ImageUtil.displayImage(op2, "border 1", d, new Point(origPoint.x*2,0));
	}

    /**
     * Calling this from other code forces class initialization, which runs the static registration
     * block; that is why an empty body is enough.
     */
    public static void initialize()
    {
    	}
}
