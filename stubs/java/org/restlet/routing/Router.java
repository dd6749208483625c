// Stand-in for the Restlet 2 library, which no registry serves: a small replacement of the surface
// the dashboard calls, serving HTTP on the JDK's com.sun.net.httpserver. Written from the callers.
package org.restlet.routing;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.resource.ServerResource;

/**
 * Routes a call to the first resource whose URI template equals the path. A {name} in a template
 * matches one path segment, which is put (still encoded) into the request attributes.
 */
public class Router extends Restlet
{
    private static class Route
    {
        Pattern pattern;
        List<String> names = new ArrayList<String>();
        Class<? extends ServerResource> target;
    }

    private final List<Route> routes = new ArrayList<Route>();

    public void attach(String uriTemplate, Class<? extends ServerResource> target)
    {
        Route route = new Route();
        StringBuilder regex = new StringBuilder();
        Matcher m = Pattern.compile("\\{([^}]+)\\}").matcher(uriTemplate);
        int last = 0;
        while (m.find())
        {
            regex.append(Pattern.quote(uriTemplate.substring(last, m.start()))).append("([^/?]+)");
            route.names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(uriTemplate.substring(last)));
        route.pattern = Pattern.compile(regex.toString());
        route.target = target;
        routes.add(route);
    }

    @Override
    public void handle(Request request, Response response)
    {
        String uri = request.getResourceRef().toString();
        int q = uri.indexOf('?');
        String noQuery = q < 0 ? uri : uri.substring(0, q);
        int pathStart = noQuery.indexOf('/', noQuery.indexOf("//") + 2);
        String path = pathStart < 0 ? "/" : noQuery.substring(pathStart);

        for (Route route : routes)
        {
            Matcher m = route.pattern.matcher(path);
            if (!m.matches())
                continue;
            for (int i = 0; i < route.names.size(); i++)
                request.getAttributes().put(route.names.get(i), m.group(i + 1));
            request.setResourceRef(new Reference(new Reference(noQuery), uri));
            try
            {
                ServerResource resource = route.target.getDeclaredConstructor().newInstance();
                resource.init(request, response);
                resource.handle();
            }
            catch (ReflectiveOperationException e)
            {
                e.printStackTrace();
                response.setStatus(Status.SERVER_ERROR_INTERNAL);
            }
            return;
        }
        response.setStatus(Status.CLIENT_ERROR_NOT_FOUND);
    }
}
