// Stand-in for the Restlet 2 library, which no registry serves: a small replacement of the surface
// the dashboard calls, serving HTTP on the JDK's com.sun.net.httpserver. Written from the callers.
package org.restlet.data;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.restlet.representation.Representation;

/** An ordered list of parameters: a query, a url-encoded form body or a header list. */
public class Form extends ArrayList<Parameter>
{
    public Form()
    {
    }

    /** Parses an url-encoded text such as a query string (null or empty gives an empty form). */
    public Form(String encoded)
    {
        parse(encoded);
    }

    /** Reads an application/x-www-form-urlencoded entity; an unreadable entity gives an empty form. */
    public Form(Representation entity)
    {
        try
        {
            parse(entity == null ? null : entity.getText());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private void parse(String encoded)
    {
        if (encoded == null || encoded.isEmpty())
            return;
        for (String pair : encoded.split("&"))
        {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            add(new Parameter(URLDecoder.decode(name, StandardCharsets.UTF_8), value));
        }
    }

    public void add(String name, String value)
    {
        add(new Parameter(name, value));
    }

    public Parameter getFirst(String name)
    {
        return getFirst(name, false);
    }

    public Parameter getFirst(String name, boolean ignoreCase)
    {
        for (Parameter p : this)
            if (ignoreCase ? p.getName().equalsIgnoreCase(name) : p.getName().equals(name))
                return p;
        return null;
    }

    public String getFirstValue(String name, boolean ignoreCase)
    {
        Parameter p = getFirst(name, ignoreCase);
        return p == null ? null : p.getValue();
    }

    /** All values of that name joined by commas, or null when there is none. */
    public String getValues(String name)
    {
        StringBuilder sb = null;
        for (Parameter p : this)
        {
            if (!p.getName().equals(name))
                continue;
            if (sb == null)
                sb = new StringBuilder();
            else
                sb.append(',');
            sb.append(p.getValue());
        }
        return sb == null ? null : sb.toString();
    }
}
