/*
 * Defines a JAI operation "BitSelector" with one rendered source and one Integer parameter "mask",
 * in rendered mode only. The descriptor doubles as its own rendered factory, building a
 * BitSelectorOpImage from the source and the mask. A static block registers both in the default
 * registry when the class loads. main reads a file, keeps band 0 with BandSelect and applies the
 * operation with mask 1.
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
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.OperationRegistry;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.ParameterListDescriptor;
import javax.media.jai.ParameterListDescriptorImpl;
import javax.media.jai.RenderedOp;
import javax.media.jai.registry.RIFRegistry;

import onyx.framework.media.ImageRead;
import onyx.framework.media.jai.opimage.BitSelectorOpImage;
import onyx.framework.utils.ImageUtil;

public class BitSelectorDescriptor extends OperationDescriptorImpl implements RenderedImageFactory
{
    public final static String name =  "BitSelector";

    private static final String[][] resources =
    {
        {"GlobalName", name},
        {"LocalName", name},
        {"Vendor", "onyx"},
        {"Description", "An operation that takes a bitmask and returns a binary resultant image based on the bitmask"},
        {"DocURL", "http://www.vendor.example/"},
        {"Version", "1.0"},
        {"arg0Desc", "mask"}

    };


    private static final String[] paramNames =
    {
        "mask"
    };


    private static final Class[] paramClasses = 
    {
        Integer.class
    };


    private static final Object[] paramDefaults = 
    {
        null
    };

    private static final Object[] validParamValues =
    {
        null
	};

    private static final String[] supportedModes = {"rendered"};
    private static final String[] sourceNames = {"source0"};
    private static final Class[][] sourceClasses = 
    {
        {RenderedImage.class},
	};

    private static final ParameterListDescriptor pld = 
        new ParameterListDescriptorImpl(null, paramNames, paramClasses, paramDefaults, validParamValues);
    public BitSelectorDescriptor()
    {
        // This constructor form takes explicit source names and classes, declaring a single source
        // that must be a RenderedImage.
        super(resources, supportedModes, sourceNames, sourceClasses, pld);
    }


    public RenderedImage create(ParameterBlock param, RenderingHints hints)
    {
        // The default for mask is null, so a block that never sets it fails here with a
        // NullPointerException on unboxing.
        int bitmask = ((Integer)param.getObjectParameter(0)).intValue();
        
        // The hints argument is not forwarded; the op image receives a fresh, empty ImageLayout.
        return new BitSelectorOpImage(param.getRenderedSource(0), new ImageLayout(), bitmask);
    }

    static {register();}
    private static void register()
    {
        BitSelectorDescriptor descriptor = new BitSelectorDescriptor();
        RenderedImageFactory rIF = descriptor;

        // The product name used for the factory equals the operation name.
        String opName = name;
        String localName = name;
        OperationRegistry registry = JAI.getDefaultInstance().getOperationRegistry();
        registry.registerDescriptor(descriptor);
        // Register the RenderedImageFactory with the operation name and product name.
        RIFRegistry.register(registry, opName, localName, rIF);
    }

    public static void main(String args[])
	{
        initialize();
    RenderedOp op = null;
    try
    {
      op = ImageRead.read(new File("G:/temp/niagarafalls.tiff"),null, null);
      
    }
    catch(IOException ioe)
    {
      ioe.printStackTrace();
    }
    RenderedOp op2 = op;
    ImageUtil.displayImage(op2,"orig");

    // BandSelect keeps only band 0, so BitSelector receives a single-band image.
    ParameterBlockJAI pb2 = new ParameterBlockJAI("BandSelect");
    pb2.setSource(op2,0);
    int[] bands = {0};
    pb2.setParameter("bandIndices", bands);
    op2 = JAI.create("BandSelect", pb2);
    
    ParameterBlockJAI pb = new ParameterBlockJAI(BitSelectorDescriptor.name);
    pb.setSource(op2, 0);
    // A mask of 1 has only its lowest bit set.
    Integer i = new Integer(1);
    pb.setParameter("mask", i);
    RenderedOp op3 = JAI.create(BitSelectorDescriptor.name, pb);
    ImageUtil.displayImage(op3,"modified");
        
    }

    public static void initialize()
    	{
    	}
}
