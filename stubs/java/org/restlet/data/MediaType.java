// Stand-in for the Restlet 2 library, which no registry serves: a small replacement of the surface
// the dashboard calls, serving HTTP on the JDK's com.sun.net.httpserver. Written from the callers.
package org.restlet.data;

/** A media type such as text/xml; parameters (charset, boundary) are kept as written. */
public final class MediaType
{
    public static final MediaType TEXT_PLAIN = new MediaType("text/plain", null);
    public static final MediaType TEXT_XML = new MediaType("text/xml", null);
    public static final MediaType TEXT_HTML = new MediaType("text/html", null);
    public static final MediaType IMAGE_JPEG = new MediaType("image/jpeg", null);
    public static final MediaType MULTIPART_FORM_DATA = new MediaType("multipart/form-data", null);
    public static final MediaType APPLICATION_WWW_FORM = new MediaType("application/x-www-form-urlencoded", null);
    public static final MediaType ALL = new MediaType("*/*", null);

    private final String name;
    private final String parameters;

    private MediaType(String name, String parameters)
    {
        this.name = name;
        this.parameters = parameters;
    }

    /** Parses a Content-Type value; null gives null. */
    public static MediaType valueOf(String value)
    {
        if (value == null || value.trim().isEmpty())
            return null;
        int semi = value.indexOf(';');
        String name = (semi < 0 ? value : value.substring(0, semi)).trim().toLowerCase();
        String params = semi < 0 ? null : value.substring(semi + 1).trim();
        return new MediaType(name, params);
    }

    public String getName()
    {
        return name;
    }

    public String getMainType()
    {
        return name.substring(0, name.indexOf('/'));
    }

    /** Whether this type (possibly a wildcard) includes the given one. */
    public boolean includes(MediaType other)
    {
        if (other == null)
            return false;
        if (name.equals("*/*") || name.equals(other.name))
            return true;
        return name.endsWith("/*") && getMainType().equals(other.getMainType());
    }

    public boolean equals(MediaType other, boolean ignoreParameters)
    {
        if (other == null || !name.equalsIgnoreCase(other.name))
            return false;
        return ignoreParameters || (parameters == null ? other.parameters == null : parameters.equals(other.parameters));
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof MediaType && equals((MediaType) other, false);
    }

    @Override
    public int hashCode()
    {
        return name.hashCode();
    }

    @Override
    public String toString()
    {
        return parameters == null ? name : name + "; " + parameters;
    }
}
