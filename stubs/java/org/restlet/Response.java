// Stand-in for the Restlet 2 library, which no registry serves: a small replacement of the surface
// the dashboard calls, serving HTTP on the JDK's com.sun.net.httpserver. Written from the callers.
package org.restlet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.restlet.data.CacheDirective;
import org.restlet.data.Form;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.representation.Representation;

/** The answer being built for a request. */
public class Response
{
    private final Request request;
    private Status status = Status.SUCCESS_OK;
    private Representation entity;
    private final List<CacheDirective> cacheDirectives = new ArrayList<CacheDirective>();
    private final Form headers = new Form();
    private final Set<Method> allowedMethods = new HashSet<Method>();

    public Response(Request request)
    {
        this.request = request;
    }

    public Request getRequest()
    {
        return request;
    }

    public Status getStatus()
    {
        return status;
    }

    public void setStatus(Status status)
    {
        this.status = status;
    }

    public Representation getEntity()
    {
        return entity;
    }

    public void setEntity(Representation entity)
    {
        this.entity = entity;
    }

    public List<CacheDirective> getCacheDirectives()
    {
        return cacheDirectives;
    }

    /** Extra headers sent with the answer. */
    public Form getHeaders()
    {
        return headers;
    }

    public Set<Method> getAllowedMethods()
    {
        return allowedMethods;
    }
}
