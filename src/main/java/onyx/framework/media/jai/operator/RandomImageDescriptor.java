/*
 * Defines the JAI "RandomImage" operation, which has no source images, takes a width, a height and
 * a bit count, and builds a RandomImageOpImage of that size. The new image's layout comes from the
 * JAI.KEY_IMAGE_LAYOUT rendering hint when one is given, and otherwise from an empty ImageLayout.
 * At class load, the static block registers one instance in the default registry as descriptor and
 * rendered-image factory. The main method builds a six-component, one-bit color model with a
 * matching sample model, passes them as a layout hint, creates a 400 by 300 image and prints its
 * size and the pixel at the origin.
 */
package onyx.framework.media.jai.operator;

import com.sun.media.imageioimpl.common.PackedBandedColorModel;

import java.awt.RenderingHints;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.OperationDescriptor;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.OperationRegistry;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.registry.RIFRegistry;

import onyx.framework.color.colorspace.NWayColorSpace;
import onyx.framework.media.jai.opimage.RandomImageOpImage;

/**
 * An <code>OperationDescriptor</code> for the "RandomImage" operation,
 * which takes no source images.
 */
public class RandomImageDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {
    /**
     * Zero sources: the constructor passes this count instead of source names and classes, and
     * create passes null as the source list.
     */
    private static final int numSources = 0;
    
    /**
     * Public so callers can name the operation without repeating the literal; it fills both
     * GlobalName and LocalName.
     */
    public static final String name = "RandomImage";
    /**
     * Resource strings describing the operation.
     */
    private static final String[][] resources = {
            {"GlobalName", name},
            {"LocalName", name},
            {"Vendor", "onyx"},
            {"Description", "An operation that takes a bitmask and returns a binary resultant image based on the bitmask"},
            {"DocURL", "http://www.docs.example/"},
            {"Version", "1.0"},
            {"arg0Desc", "width"},
            {"arg1Desc", "height"},
            {"arg2Desc", "numBits"}
    };
    /**
     * An array specifying the number and types of parameters.
     */    
    private static final String[] paramNames = {"width", "height", "numBits"};
    /**
     * Declared as Number, but create casts each value to Integer, so callers must pass Integer
     * objects, as main does with autoboxed int literals.
     */
    private static final Class[] paramClasses = {Number.class, Number.class, Number.class};
    private static final Object[] paramDefaults = {null, null, null};
    private static final Object[] validParamValues = {null, null, null};
    
    /**
     * The supported rendering modes.
     */
    private static final String[] supportedModes = {
            "rendered"
        };

    static {
        RandomImageDescriptor.register();
    }
    
    public RandomImageDescriptor() {
		// This super form takes the parameter arrays directly rather than a separate
		// ParameterListDescriptor.
		super(
				resources, 
				supportedModes, 
				numSources,
				paramNames,
				paramClasses,
				paramDefaults,
				validParamValues);
    }

    public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
        final int width  = (Integer) pb.getObjectParameter(0);
        final int height = (Integer) pb.getObjectParameter(1);
        // Index 2 holds the parameter declared as numBits.
        final int numBytes = (Integer) pb.getObjectParameter(2);

        // A layout hint lets the caller fix the color and sample models, as main does; without one
        // the op image starts from an empty layout.
        ImageLayout layout = (ImageLayout)hints.get(JAI.KEY_IMAGE_LAYOUT);
        if (layout == null) {
            layout = new ImageLayout();
        }
		
        return new RandomImageOpImage(
                null,
                layout, 
                width, 
                height, 
                numBytes);
    }

    private static void register() {
        OperationRegistry registry = JAI.getDefaultInstance().getOperationRegistry();

        RandomImageDescriptor scd = new RandomImageDescriptor();
        OperationDescriptor odesc = scd;
        RenderedImageFactory rifac = scd;
        
        registry.registerDescriptor(odesc);
        
        RIFRegistry.register(
                        registry, 
                        odesc.getName(), 
                        "onyx.RandomImage", 
                        rifac );
    }
    
    public static void main( String[] args ) {
    	initialize();
    	
    	int numComps = 6;
    	int numBits = 1;
    	String[] compNames = {"C", "M", "Y", "K", "lc", "lm"};
    	// Six components, each named in compNames and each one bit deep.
    	NWayColorSpace cs = new NWayColorSpace(5006, numComps, numBits, compNames);
        ColorModel cm = new PackedBandedColorModel(cs, numBits);
        // The sample model is made compatible with the color model at 64 by 64; the image size
        // comes separately from the width and height parameters.
        SampleModel sm = cm.createCompatibleSampleModel(64, 64);
        ImageLayout layout = new ImageLayout();
        layout.setColorModel(cm);
        layout.setSampleModel(sm);
        // The layout reaches create only through this hint, since the operation has no source
        // image to take a layout from.
        RenderingHints hints = new RenderingHints(
                JAI.KEY_IMAGE_LAYOUT, 
                layout);
        
        ParameterBlockJAI pb = new ParameterBlockJAI("RandomImage");
        // The int literals autobox to Integer, which the casts in create require.
        pb.setParameter("width", 400);
        pb.setParameter("height", 300);
        pb.setParameter("numBits", 1);

        PlanarImage op = JAI.create("RandomImage", pb, hints);
        System.out.println("Image size: " + op.getWidth() + "x" + op.getHeight());
        // Reads the first tile and asks for the pixel at (0, 0); passing null makes getPixel
        // allocate the array, with one entry per band.
        int[] pixel = op.getTile(0,0).getPixel(0,0,(int[]) null);
        System.out.print("Pixel 0,0: ");
        for (int p : pixel)
            System.out.print(" " + p);
    }
    
    /**
     * Calling this from another class loads it, so the static block registers the operation; from
     * main in this class it adds nothing, because the class is already initialized.
     */
    public static void initialize() {
    }
}
