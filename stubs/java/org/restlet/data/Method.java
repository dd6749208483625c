// Stand-in for the Restlet 2 library, which no registry serves: a small replacement of the surface
// the dashboard calls, serving HTTP on the JDK's com.sun.net.httpserver. Written from the callers.
package org.restlet.data;

/** An HTTP method. */
public final class Method
{
    public static final Method GET = new Method("GET");
    public static final Method POST = new Method("POST");
    public static final Method OPTIONS = new Method("OPTIONS");

    private final String name;

    private Method(String name)
    {
        this.name = name;
    }

    /** The shared constant for a known name, else a new method. */
    public static Method valueOf(String name)
    {
        // A null name throws here, whereas Restlet's valueOf gives null.
        for (Method m : new Method[] { GET, POST, OPTIONS })
            if (m.name.equalsIgnoreCase(name))
                return m;
        return new Method(name.toUpperCase());
    }

    public String getName()
    {
        return name;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof Method && ((Method) o).name.equals(name);
    }

    @Override
    public int hashCode()
    {
        return name.hashCode();
    }

    @Override
    public String toString()
    {
        return name;
    }
}
