/*
 * Defines the JAI "ColorManipulation" operation, which takes one rendered source and two optional
 * parameters, a color replacer and a color correction, and passes them unchanged to
 * ColorManipulationOpImage. Loading the class runs register, which adds the descriptor and a
 * rendered-image factory to the default JAI registry. After that, JAI.create("ColorManipulation",
 * ...) works. JAI validates the parameter block against the descriptor and then calls create to
 * build the node's image. The main method reads an image, shows it, runs the operation with both
 * parameters null and shows the result.
 */
package onyx.framework.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;
import java.io.File;
import java.io.IOException;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.OperationDescriptor;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.OperationRegistry;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.ParameterListDescriptor;
import javax.media.jai.ParameterListDescriptorImpl;
import javax.media.jai.RenderedOp;
import javax.media.jai.registry.RIFRegistry;

import onyx.framework.color.IColorCorrection;
import onyx.framework.color.IColorReplacer;
import onyx.framework.media.ImageRead;
import onyx.framework.media.jai.opimage.ColorManipulationOpImage;
import onyx.framework.utils.ImageUtil;

public class ColorManipulationDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {
    /**
     * Resource strings describing the operation.
     */
    private static final String[][] resources = {
            {"GlobalName", "ColorManipulation"},
            {"LocalName", "ColorManipulation"},
            {"Vendor", "onyx"},
            {"Description", "An operation that does color replacement and color correction"},
            {"DocURL", "http://www.docs.example/"},
            {"Version", "1.0"},
            {"arg0Desc", "colorReplacer"},
            {"arg1Desc", "colorCorrection"}
    };
    /**
     * An array specifying the number and types of parameters.
     */
    private static final String[] paramNames = {"colorReplacer", "colorCorrection" };
    /**
     * Order matters: index 0 is the replacer and index 1 is the correction, matching the
     * getObjectParameter indices used in create.
     */
    private static final Class[] paramClasses = {IColorReplacer.class, IColorCorrection.class };
    /**
     * With null defaults, a ParameterBlockJAI built for this operation can leave either argument
     * unset, and create then passes null through to the op image.
     */
    private static final Object[] paramDefaults = { null, null };
    /**
     * A null entry places no restriction on a parameter's value beyond its declared class.
     */
    private static final Object[] validParamValues = { null, null };

    /**
     * The supported rendering modes.
     */
    private static final String[] supportedModes = {
            "rendered"
        };

    /**
     * The source names and classes.
     */
    private static final String[] sourceNames = {"source0"};
    private static final Class[][] sourceClasses = {{RenderedImage.class}};
    
    /**
     * The parameter list.
     */    
    private static final ParameterListDescriptor pld = new ParameterListDescriptorImpl(
            null, 
            paramNames, 
            paramClasses,
            paramDefaults,
            validParamValues);

    static {
        // Runs once, on first use of the class, so the operation is registered before any code can
        // look it up by name.
        register();
    }
    
    /**
     * Constructor.
     */
    public ColorManipulationDescriptor() {
        super(resources, supportedModes, sourceNames, 
                sourceClasses, pld);
    }

    /**
     * Creates a <code>ColorManipulationOpImage</code> to represent the rendered
     * output of this operation node.
     */
    public RenderedImage create(ParameterBlock pb, RenderingHints hints) {

        // Forwards all sources, not just the first, and the caller's hints. The fresh ImageLayout
        // leaves layout choices to the op image, and the casts follow the paramClasses order.
        return new ColorManipulationOpImage(
        		pb.getSources(), 
        		new ImageLayout(),
                hints,
                (IColorReplacer) pb.getObjectParameter(0),
                (IColorCorrection) pb.getObjectParameter(1));
    }
    
    /**
     * Register the <code>ColorManipulationOpImage</code> operator.
     */
    public static void register( ) {
        OperationRegistry registry = 
            JAI.getDefaultInstance().getOperationRegistry();
        // Two separate instances are made: one is registered as the descriptor, and the other is
        // the factory whose create JAI calls.
        OperationDescriptor odesc = new ColorManipulationDescriptor();
        RenderedImageFactory rifac = new ColorManipulationDescriptor();
        
        registry.registerDescriptor(odesc);
        // Binds the factory to the descriptor's name for the rendered mode, under product name
        // onyx.ColorManipulation.
        RIFRegistry.register(registry, 
                     odesc.getName(), 
                     "onyx.ColorManipulation", 
                     rifac);
    }
    
    /**
     * Calling this empty method from elsewhere loads the class, which runs the static block and so
     * the registration.
     */
    public static void initialize() {
    }
    
    public static void main( String[] args ) {
    	// Registration has already run when the class loaded.
    	
    	RenderedOp op = null;
        try {
			// If reading throws, the trace is printed and op stays null, and that null is what
			// gets displayed and used as the source below.
			op = ImageRead.read(new File("E:/images/worldsunset.jpg"), null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}

		ImageUtil.displayImage(op, "orig");
        
        
        ParameterBlockJAI pb = new ParameterBlockJAI("ColorManipulation");
        pb.setSource(op, 0);
        // Both parameters are set to null, the same as their defaults.
        pb.setParameter("colorReplacer", null);
        pb.setParameter("colorCorrection", null);
        
        // JAI.create validates the block against the descriptor and then reaches create through
        // the registered factory.
        op = JAI.create("ColorManipulation", pb);
        
		ImageUtil.displayImage(op, "modified");
    }
}
