/*
 * Defines the JAI "NotThisColor" operation, which takes one rendered source and a color given as
 * an ArrayList and passes both to NotThisColorOpImage. When the class loads, the static block
 * registers one instance with the default registry as descriptor and rendered-image factory. After
 * that, JAI.create sends requests by name to create. The main method reads an image, shows it,
 * runs the operation with a three-entry color of zeros and shows the result.
 */
package onyx.framework.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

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
import onyx.framework.media.jai.opimage.NotThisColorOpImage;
import onyx.framework.utils.ImageUtil;

/**
 * An <code>OperationDescriptor</code> which creates a black and white image
 * in which the given color becomes black.
 */
public class NotThisColorDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {
    /**
     * Resource strings describing the operation.
     */
    private static final String[][] resources = {
            {"GlobalName", "NotThisColor"},
            {"LocalName", "NotThisColor"},
            {"Vendor", "onyx"},
            {"Description", "An operation that creates a black and white image given a " +
                    "specified color that will be black"},
            {"DocURL", "http://www.docs.example/"},
            {"Version", "1.0"},
            {"arg0Desc", "color"}            
    };
    /**
     * An array specifying the number and types of parameters.
     */    
    private static final String[] paramNames = {"color"};
    /**
     * JAI checks only the raw ArrayList class, so element type and count are not enforced here;
     * main supplies three Integer values.
     */
    private static final Class[] paramClasses = {ArrayList.class};
    /**
     * With a null default the color may be omitted, and create then passes null on.
     */
    private static final Object[] paramDefaults = {null};
    private static final Object[] validParamValues = {null};
    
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
        NotThisColorDescriptor.register();
    }
    
    public NotThisColorDescriptor() {
        super(resources, supportedModes, sourceNames, sourceClasses, pld);
    }

    public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
        // The cast does not check elements; whatever list the caller set is forwarded as it is.
        final ArrayList color = (ArrayList) pb.getObjectParameter(0);  

        // Only the first source is used, and the rendering hints are not forwarded.
        return new NotThisColorOpImage(
                pb.getRenderedSource(0), 
                color);
    }
    
    private static void register() {
        OperationRegistry registry = JAI.getDefaultInstance().getOperationRegistry();

        // A single object serves as both the descriptor and the factory.
        NotThisColorDescriptor scd = new NotThisColorDescriptor();
        OperationDescriptor odesc = scd;
        RenderedImageFactory rifac = scd;
        
        registry.registerDescriptor(odesc);
        
        // Binds the factory to this descriptor's name for the rendered mode.
        RIFRegistry.register(
                        registry, 
                        odesc.getName(), 
                        "onyx.RandomImage", 
                        rifac );
    }
    
    public static void main( String[] args ) {
    	// Registration is already done by the static block when the class loaded.

    	RenderedOp op = null;
        try {
			op = ImageRead.read(new File("E:/images/notthis.png"), null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		ImageUtil.displayImage(op, "orig");
		
		// Three entries, all 0, form the color passed as the single parameter.
		ArrayList<Integer> color = new ArrayList<Integer>();
		color.add(0);
		color.add(0); 
		color.add(0);
		
        ParameterBlockJAI pb = new ParameterBlockJAI("NotThisColor");
        pb.setSource(op, 0);
        pb.setParameter("color", color);
        
        // Validation and rendering go through the registered factory and end in create above.
        op = JAI.create("NotThisColor", pb);
        
		ImageUtil.displayImage(op, "modified");
    }
    
    /**
     * Calling this empty method from another class forces this class to load and register the
     * operation.
     */
    public static void initialize() {
    }    
}
