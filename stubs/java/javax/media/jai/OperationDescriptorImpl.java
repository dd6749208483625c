// Stand-in for the JAI library (javax.media.jai), which no registry serves: a small Java2D-based
// replacement of the surface the project calls, written from its callers.
package javax.media.jai;

import java.util.Arrays;

/** An OperationDescriptor built from a resource table and parameter lists. */
public class OperationDescriptorImpl implements OperationDescriptor
{
    protected final String[][] resources;
    private final String[] supportedModes;
    private final int numSources;
    private final ParameterListDescriptor pld;

    public OperationDescriptorImpl(String[][] resources, String[] supportedModes, int numSources,
                                   String[] paramNames, Class[] paramClasses, Object[] paramDefaults,
                                   Object[] validParamValues)
    {
        this(resources, supportedModes, numSources,
             new ParameterListDescriptorImpl(null, paramNames, paramClasses, paramDefaults, validParamValues));
    }

    /**
     * Here sourceClasses is ignored, while JAI checks sources against it.
     */
    public OperationDescriptorImpl(String[][] resources, String[] supportedModes, String[] sourceNames,
                                   Class[][] sourceClasses, ParameterListDescriptor pld)
    {
        this(resources, supportedModes, sourceNames == null ? 0 : sourceNames.length, pld);
    }

    OperationDescriptorImpl(String[][] resources, String[] supportedModes, int numSources, ParameterListDescriptor pld)
    {
        this.resources = resources;
        this.supportedModes = supportedModes;
        this.numSources = numSources;
        this.pld = pld;
    }

    public String getName()
    {
        for (String[] r : resources)
            if (r[0].equals("GlobalName"))
                return r[1];
        return null;
    }

    public boolean isModeSupported(String modeName)
    {
        return Arrays.stream(supportedModes).anyMatch(m -> m.equalsIgnoreCase(modeName));
    }

    public int getNumSources()
    {
        return numSources;
    }

    /**
     * The mode name is ignored, so one list serves every mode, unlike JAI, which keeps a list per
     * mode.
     */
    public ParameterListDescriptor getParameterListDescriptor(String modeName)
    {
        return pld;
    }
}
