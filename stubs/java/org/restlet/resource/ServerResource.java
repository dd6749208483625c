// Stand-in for the Restlet 2 library, which no registry serves: a small replacement of the surface
// the dashboard calls, serving HTTP on the JDK's com.sun.net.httpserver. Written from the callers.
package org.restlet.resource;

import java.util.List;
import java.util.Set;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.Variant;

/**
 * A resource made for one call. The call is dispatched by method; when the resource offers variants,
 * the one the client accepts is passed to the variant form of the method.
 */
public abstract class ServerResource
{
    private Request request;
    private Response response;

    public void init(Request request, Response response)
    {
        this.request = request;
        this.response = response;
    }

    public Request getRequest()
    {
        return request;
    }

    public Response getResponse()
    {
        return response;
    }

    public Reference getReference()
    {
        return request.getResourceRef();
    }

    public Form getQuery()
    {
        return getReference().getQueryAsForm();
    }

    public Set<Method> getAllowedMethods()
    {
        return response.getAllowedMethods();
    }

    public void setStatus(Status status)
    {
        response.setStatus(status);
    }

    /** The variants offered; none means the plain methods are called. */
    public List<Variant> getVariants()
    {
        return null;
    }

    /** Runs the call and sets the answer's entity. */
    public void handle()
    {
        Method method = request.getMethod();
        List<Variant> variants = getVariants();
        Variant variant = null;
        if (variants != null && !variants.isEmpty())
        {
            variant = negotiate(variants, request.getHeaders().getFirstValue("Accept", true));
            if (variant == null && !Method.OPTIONS.equals(method))
            {
                setStatus(Status.CLIENT_ERROR_NOT_ACCEPTABLE);
                return;
            }
        }

        Representation entity;
        if (Method.GET.equals(method))
            entity = variant == null ? get() : get(variant);
        else if (Method.POST.equals(method))
            entity = variant == null ? post(request.getEntity()) : post(request.getEntity(), variant);
        else if (Method.OPTIONS.equals(method))
            entity = variant == null ? options() : options(variant);
        else
            entity = notAllowed();
        response.setEntity(entity);
    }

    /**
     * Accept quality values are ignored here: the first offered variant that any listed type
     * includes wins, whereas Restlet ranks variants by quality.
     */
    private static Variant negotiate(List<Variant> variants, String accept)
    {
        if (accept == null || accept.trim().isEmpty())
            return variants.get(0);
        for (Variant v : variants)
        {
            for (String part : accept.split(","))
            {
                MediaType wanted = MediaType.valueOf(part);
                if (wanted != null && wanted.includes(v.getMediaType()))
                    return v;
            }
        }
        return null;
    }

    private Representation notAllowed()
    {
        setStatus(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED);
        return null;
    }

    protected Representation get()
    {
        return notAllowed();
    }

    protected Representation get(Variant variant)
    {
        return get();
    }

    protected Representation post(Representation entity)
    {
        return notAllowed();
    }

    protected Representation post(Representation entity, Variant variant)
    {
        return post(entity);
    }

    protected Representation options()
    {
        return notAllowed();
    }

    protected Representation options(Variant variant)
    {
        return options();
    }
}
