// Stand-in for the JAI library (javax.media.jai), which no registry serves: a small Java2D-based
// replacement of the surface the project calls, written from its callers.
package javax.media.jai;

/** Names, classes and defaults of an operation's parameters. */
public interface ParameterListDescriptor
{
    Object NO_PARAMETER_DEFAULT = new Object()
    {
        public String toString()
        {
            return "NO_PARAMETER_DEFAULT";
        }
    };

    int getNumParameters();

    String[] getParamNames();

    Class[] getParamClasses();

    Object[] getParamDefaults();
}
