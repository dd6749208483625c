// Stand-in for the JAI library (javax.media.jai), which no registry serves: a small Java2D-based
// replacement of the surface the project calls, written from its callers.
package javax.media.jai;

/** Describes an operation: its name, modes, sources and parameters. */
public interface OperationDescriptor
{
    /** Marks a parameter that has no default and must be set. */
    Object NO_PARAMETER_DEFAULT = ParameterListDescriptor.NO_PARAMETER_DEFAULT;

    String getName();

    boolean isModeSupported(String modeName);

    int getNumSources();

    ParameterListDescriptor getParameterListDescriptor(String modeName);
}
