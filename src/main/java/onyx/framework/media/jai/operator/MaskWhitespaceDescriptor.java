/*
 * Defines the JAI "MaskWhitespace" operation, which takes one rendered source and two Number
 * arrays, an old color and a new color. Create passes these, with all sources and the hints, to
 * MaskWhitespaceOpImage. Loading the class runs register, which puts one instance into the default
 * JAI registry as both descriptor and rendered-image factory. The main method does not exercise
 * this operation; it reads an image and runs ColorManipulation on it instead.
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

import onyx.framework.media.ImageRead;
import onyx.framework.media.jai.opimage.MaskWhitespaceOpImage;
import onyx.framework.utils.ImageUtil;

public class MaskWhitespaceDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {
    /**
     * Resource strings describing the operation.
     */
    private static final String[][] resources = {
            {"GlobalName", "MaskWhitespace"},
            {"LocalName", "MaskWhitespace"},
            {"Vendor", "onyx"},
            {"Description", "An operation that turns whitespace into transparency"},
            {"DocURL", "http://www.docs.example/"},
            {"Version", "1.0"},
            {"arg0Desc", "oldColor"},
            {"arg1Desc", "newColor"}
    };
    /**
     * An array specifying the number and types of parameters.
     */    
    private static final String[] paramNames = {"oldColor", "newColor"};
    /**
     * Both colors arrive as Number arrays. The null defaults let either be left unset, in which
     * case the op image receives null for it.
     */
    private static final Class[] paramClasses = {Number[].class, Number[].class};
    private static final Object[] paramDefaults = {null, null};
    private static final Object[] validParamValues = {null, null};
    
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
        // Registration runs at class load, so the operation exists before main or any other caller
        // uses it.
        MaskWhitespaceDescriptor.register();
    }
    
    /**
     * Constructor.
     */
    public MaskWhitespaceDescriptor() {
        super(resources, supportedModes, sourceNames, 
                sourceClasses, pld);
    }

    /**
     * Creates a <code>MaskWhitespaceOpImage</code> to represent the rendered
     * output of this operation node.
     */
    public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
        // Forwards every source and the caller's hints, with an empty ImageLayout; the array casts
        // follow the paramClasses order.
        return new MaskWhitespaceOpImage(
                pb.getSources(), 
                new ImageLayout(),
                hints,
                (Number[])pb.getObjectParameter(0), 
                (Number[])pb.getObjectParameter(1));
    }
    
    /**
     * Register the <code>MaskWhitespaceOpImage</code> operator.
     */
    public static void register( ) {
        MaskWhitespaceDescriptor scd = new MaskWhitespaceDescriptor();
        OperationDescriptor odesc = scd;
    	RenderedImageFactory rifac = scd;
        OperationRegistry registry = JAI.getDefaultInstance().getOperationRegistry();
        
        registry.registerDescriptor(odesc);
        // The operation name is written as a literal rather than read from the descriptor, so it
        // must stay equal to the GlobalName in resources. The product name is empty.
        RIFRegistry.register(registry, 
                     "MaskWhitespace", 
                     "", 
                     rifac);
    }
    
    /**
     * Because this method lives in MaskWhitespaceDescriptor, the class is already initialized and
     * MaskWhitespace already registered when it runs.
     */
    public static void main( String[] args ) {
    	// This demo runs ColorManipulation, not MaskWhitespace; its class registers it on load.
    	ColorManipulationDescriptor.initialize();
    	
    	RenderedOp op = null;
        try {
			// On an IOException the trace is printed and op remains null for the steps below.
			op = ImageRead.read(new File("E:/images/worldsunset.jpg"), null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}

		ImageUtil.displayImage(op, "orig");
        
        
        // Parameter names must match the ColorManipulation descriptor's paramNames, otherwise
        // ParameterBlockJAI rejects them.
        ParameterBlockJAI pb = new ParameterBlockJAI("ColorManipulation");
        pb.setSource(op, 0);
        pb.setParameter("colorReplacer", null);
        pb.setParameter("colorCorrection", null);
        
        op = JAI.create("ColorManipulation", pb);
        
		ImageUtil.displayImage(op, "modified");
    }
    
    /**
     * Calling this empty method from another class loads this class and so triggers the static
     * registration.
     */
    public static void initialize() {
    }
}
