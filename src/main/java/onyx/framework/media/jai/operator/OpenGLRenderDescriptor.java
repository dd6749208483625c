/*
 * Defines the JAI "OpenGLRender" operation, which takes one rendered source and a required
 * OpenGLRenderSettings and builds an OpenGLRenderOpImage from them. Unlike the other descriptors
 * in this package, the class has no static block, so register must be called before the operation
 * name can be used; main does that first. Register adds one instance to the default JAI registry
 * as both descriptor and rendered-image factory.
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
import onyx.framework.media.jai.opimage.OpenGLRenderOpImage;
import onyx.framework.utils.ImageUtil;

public class OpenGLRenderDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {
    private static final String[][] resources = {
        {"GlobalName", "OpenGLRender"},
        {"LocalName", "OpenGLRender"},
        {"Vendor", "onyx"},
        {"Description", "An operation that does it's rendering using OpenGL"},
        {"DocURL", "http://www.docs.example/"},
        {"Version", "1.0"},
        {"arg0Desc", "glRenderSettings"}    
    };
    private static final String[] paramNames = {"glRenderSettings"};
    private static final Class[] paramClasses = {OpenGLRenderSettings.class};
    /**
     * NO_PARAMETER_DEFAULT means the settings have no fallback value, so a parameter block must
     * set glRenderSettings explicitly for validation to pass.
     */
    private static final Object[] paramDefaults = {OpenGLRenderDescriptor.NO_PARAMETER_DEFAULT};
    private static final Object[] validParamValues = {null};
    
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
    
    /**
     * Constructor.
     */
    public OpenGLRenderDescriptor() {
        super(resources, supportedModes, sourceNames, 
                sourceClasses, pld);
    }

    /**
     * Creates an <code>OpenGLRenderOpImage</code> to represent the rendered
     * output of this operation node.
     */
    public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
        // Takes only the first source, with an empty ImageLayout, and does not pass the rendering
        // hints to the op image.
        return new OpenGLRenderOpImage(
                pb.getRenderedSource(0),
                new ImageLayout(),
                (OpenGLRenderSettings)pb.getObjectParameter(0));
    }
    
    /**
     * Register the <code>OpenGLRenderOpImage</code> operator.
     */
    public static void register( ) {
        OpenGLRenderDescriptor scd = new OpenGLRenderDescriptor();
        OperationDescriptor odesc = scd;
        RenderedImageFactory rifac = scd;
        OperationRegistry registry = JAI.getDefaultInstance().getOperationRegistry();
        
        registry.registerDescriptor(odesc);
        // The name literal must stay equal to the GlobalName in resources, since the descriptor is
        // registered under that name. The product name is empty.
        RIFRegistry.register(registry, 
                     "OpenGLRender", 
                     "", 
                     rifac);
    }
    
    public static void main( String[] args ) {
        // Registration has to be explicit here, because loading this class does not register the
        // operation.
        OpenGLRenderDescriptor.register();
        
        RenderedOp op = null;
        try {
            // A failed read prints the trace and leaves op null.
            op = ImageRead.read(new File("E:/images/worldsunset.jpg"), null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        ImageUtil.displayImage(op, "orig");
        
        // The settings come from the no-argument constructor, so the render uses whatever defaults
        // that class sets.
        OpenGLRenderSettings rs = new OpenGLRenderSettings();
        
        ParameterBlockJAI pb = new ParameterBlockJAI("OpenGLRender");
        pb.setSource(op, 0);
        pb.setParameter("glRenderSettings", rs);
        
        // JAI validates the block, finds the factory registered above and calls create.
        op = JAI.create("OpenGLRender", pb);
        
        ImageUtil.displayImage(op, "modified");
    }    

}
