/*
 * Defines the JAI "ConvertToMonitor" operation, which takes one rendered source and a required
 * IColorToMonitorConvert and builds a ConvertToMonitorOpImage from them. When the class loads, a
 * static block registers one instance in the default JAI registry as both descriptor and
 * rendered-image factory. JAI.create then sends requests for the operation name to create.
 */
package onyx.framework.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.JAI;
import javax.media.jai.OperationDescriptor;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.OperationRegistry;
import javax.media.jai.ParameterListDescriptor;
import javax.media.jai.ParameterListDescriptorImpl;
import javax.media.jai.registry.RIFRegistry;

import onyx.framework.color.IColorToMonitorConvert;
import onyx.framework.media.jai.opimage.ConvertToMonitorOpImage;

/**
 * An <code>OperationDescriptor</code> describing the "ConvertToMonitor"
 * operation.
 */
public class ConvertToMonitorDescriptor extends OperationDescriptorImpl 
    implements RenderedImageFactory {
    /**
     * Resource strings describing the operation.
     */
    private static final String[][] resources = {
            {"GlobalName", "ConvertToMonitor"},
            {"LocalName", "ConvertToMonitor"},
            {"Vendor", "onyx"},
            {"Description", "An operation that converts an image to Montor Profile color"},
            {"DocURL", "http://www.docs.example/"},
            {"Version", "1.0"},
    };
    /**
     * An array specifying the number and types of parameters.
     */
    private static final String[] paramNames = {"convert"};
    private static final Class[] paramClasses = {IColorToMonitorConvert.class};
    /**
     * The null default lets a parameter block omit the converter at validation time, but create
     * rejects that case.
     */
    private static final Object[] paramDefaults = { null };
    private static final Object[] validParamValues = { null };

    private static final String[] supportedModes = {
        "rendered"
    };

    /**
     * The source names and classes.
     */
    private static final String[] sourceNames = {"source0"};
    private static final Class[][] sourceClasses = {{RenderedImage.class}};
    
    private static final ParameterListDescriptor pld = new ParameterListDescriptorImpl(
            null, 
            paramNames, 
            paramClasses,
            paramDefaults,
            validParamValues);

    static {
        ConvertToMonitorDescriptor.register();
    }
    
    public ConvertToMonitorDescriptor() {
        super(resources, supportedModes, sourceNames, sourceClasses, pld);
    }

    public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
        final IColorToMonitorConvert convert = (IColorToMonitorConvert) pb.getObjectParameter(0);

        // A missing converter fails here, when the node is rendered, with IllegalArgumentException
        // rather than being passed on to the op image.
        if (convert == null)
            throw new IllegalArgumentException("A valid IColorToMonitorConvert object must be provided.");

        // Only the first source is used, as a RenderedImage, and the rendering hints are not
        // forwarded.
        return new ConvertToMonitorOpImage(pb.getRenderedSource(0), convert);
    }
    
    /**
     * Private, so registration happens only through the static block, once per class load.
     */
    private static void register() {
        OperationRegistry registry = JAI.getDefaultInstance().getOperationRegistry();

        // One object serves both roles, because the class is both an OperationDescriptor and a
        // RenderedImageFactory.
        ConvertToMonitorDescriptor scd = new ConvertToMonitorDescriptor();
        OperationDescriptor odesc = scd;
        RenderedImageFactory rifac = scd;

        registry.registerDescriptor(odesc);
        
        // Binds the factory to the descriptor's name for the rendered mode, under product name
        // onyx.ConvertToMonitor.
        RIFRegistry.register(
                        registry, 
                        odesc.getName(), 
                        "onyx.ConvertToMonitor", 
                        rifac );
    }
    
    /**
     * Calling this empty method is enough to load the class and run the static registration.
     */
    public static void initialize() {
    	
    }
}
