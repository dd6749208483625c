// Stand-in for the JAI library (javax.media.jai), which no registry serves: a small Java2D-based
// replacement of the surface the project calls, written from its callers.
package javax.media.jai;

/** Plain holder of parameter names, classes and defaults. */
public class ParameterListDescriptorImpl implements ParameterListDescriptor
{
    private final String[] names;
    private final Class[] classes;
    private final Object[] defaults;

    /**
     * descriptor and validParamValues are ignored.
     */
    public ParameterListDescriptorImpl(Object descriptor, String[] paramNames, Class[] paramClasses,
                                       Object[] paramDefaults, Object[] validParamValues)
    {
        names = paramNames == null ? new String[0] : paramNames;
        classes = paramClasses == null ? new Class[0] : paramClasses;
        defaults = paramDefaults == null ? new Object[names.length] : paramDefaults;
    }

    public int getNumParameters() { return names.length; }
    public String[] getParamNames() { return names; }
    public Class[] getParamClasses() { return classes; }
    public Object[] getParamDefaults() { return defaults; }
}
