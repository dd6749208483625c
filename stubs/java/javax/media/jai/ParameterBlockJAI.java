// Stand-in for the JAI library (javax.media.jai), which no registry serves: a small Java2D-based
// replacement of the surface the project calls, written from its callers.
package javax.media.jai;

import java.awt.image.renderable.ParameterBlock;

/** A ParameterBlock that knows its operation's parameter names and fills in their defaults. */
public class ParameterBlockJAI extends ParameterBlock
{
    private final OperationDescriptor descriptor;
    private final String[] names;

    public ParameterBlockJAI(String operationName)
    {
        this(operationName, "rendered");
    }

    /** For the given mode ("rendered" or "renderable"). */
    public ParameterBlockJAI(String operationName, String modeName)
    {
        descriptor = JAI.getDefaultInstance().getOperationRegistry().getDescriptor(modeName, operationName);
        if (descriptor == null)
            throw new IllegalArgumentException("operation \"" + operationName + "\" is not registered");
        ParameterListDescriptor pld = descriptor.getParameterListDescriptor(modeName);
        names = pld.getParamNames();
        Object[] defaults = pld.getParamDefaults();
        for (int i = 0; i < names.length; i++)
            parameters.add(defaults[i] == ParameterListDescriptor.NO_PARAMETER_DEFAULT ? null : defaults[i]);
    }

    /** Takes a source list of any element type (the images of a chain). */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setSources(java.util.Vector sources)
    {
        super.setSources(sources);
    }

    public OperationDescriptor getOperationDescriptor()
    {
        return descriptor;
    }

    public int indexOfParam(String paramName)
    {
        for (int i = 0; i < names.length; i++)
            if (names[i].equalsIgnoreCase(paramName))
                return i;
        throw new IllegalArgumentException("no parameter \"" + paramName + "\" in " + descriptor.getName());
    }

    public ParameterBlockJAI setParameter(String paramName, Object obj)
    {
        // No class or valid-value check here; JAI's setParameter throws on a value of the wrong
        // class or outside the valid values.
        parameters.set(indexOfParam(paramName), obj);
        return this;
    }

    public Object getObjectParameter(String paramName)
    {
        return parameters.get(indexOfParam(paramName));
    }
}
