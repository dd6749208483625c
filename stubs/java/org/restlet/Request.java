// Stand-in for the Restlet 2 library, which no registry serves: a small replacement of the surface
// the dashboard calls, serving HTTP on the JDK's com.sun.net.httpserver. Written from the callers.
package org.restlet;

import java.util.HashMap;
import java.util.Map;

import org.restlet.data.Form;
import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.representation.Representation;

/** A received call: method, references, headers, entity and the attributes the router filled in. */
public class Request
{
    private final Method method;
    private final Reference originalRef;
    private Reference resourceRef;
    private final Form headers;
    private final Representation entity;
    private final Map<String, Object> attributes = new HashMap<String, Object>();

    public Request(Method method, String uri, Form headers, Representation entity)
    {
        this.method = method;
        this.originalRef = new Reference(uri);
        this.resourceRef = originalRef;
        this.headers = headers;
        this.entity = entity;
    }

    public Method getMethod()
    {
        return method;
    }

    public Reference getOriginalRef()
    {
        return originalRef;
    }

    public Reference getResourceRef()
    {
        return resourceRef;
    }

    public void setResourceRef(Reference resourceRef)
    {
        this.resourceRef = resourceRef;
    }

    public Form getHeaders()
    {
        return headers;
    }

    public Representation getEntity()
    {
        return entity;
    }

    public Map<String, Object> getAttributes()
    {
        return attributes;
    }
}
