// Stand-in for the Restlet 2 library, which no registry serves: a small replacement of the surface
// the dashboard calls, serving HTTP on the JDK's com.sun.net.httpserver. Written from the callers.
package org.restlet;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.restlet.data.CacheDirective;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Parameter;
import org.restlet.data.Protocol;
import org.restlet.data.Status;
import org.restlet.representation.InputRepresentation;
import org.restlet.representation.Representation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** An HTTP server on a port that hands every call to the next restlet (a router). */
public class Server
{
    private final int port;
    private final Restlet next;
    private HttpServer httpServer;
    private ExecutorService executor;

    /**
     * The protocol argument is ignored in this stub, which always serves plain HTTP through the
     * JDK's HttpServer; the Restlet Server uses that protocol to choose its connector.
     */
    public Server(Protocol protocol, int port, Restlet next)
    {
        this.port = port;
        this.next = next;
    }

    public int getPort()
    {
        return port;
    }

    public synchronized void start() throws IOException
    {
        if (httpServer != null)
            return;
        httpServer = HttpServer.create(new InetSocketAddress(port), 0);
        httpServer.createContext("/", this::serve);
        executor = Executors.newCachedThreadPool();
        httpServer.setExecutor(executor);
        httpServer.start();
    }

    public synchronized void stop()
    {
        if (httpServer == null)
            return;
        httpServer.stop(0);
        executor.shutdown();
        httpServer = null;
    }

    public synchronized boolean isStarted()
    {
        return httpServer != null;
    }

    private void serve(HttpExchange exchange) throws IOException
    {
        try
        {
            Form headers = new Form();
            exchange.getRequestHeaders().forEach((name, values) -> values.forEach(v -> headers.add(name, v)));
            String host = headers.getFirstValue("Host", true);
            if (host == null)
                host = "localhost:" + port;
            String uri = "http://" + host + exchange.getRequestURI().toString();
            String length = headers.getFirstValue("Content-Length", true);
            Representation entity = new InputRepresentation(exchange.getRequestBody(),
                    MediaType.valueOf(headers.getFirstValue("Content-Type", true)), length == null ? -1 : Long.parseLong(length));

            Request request = new Request(Method.valueOf(exchange.getRequestMethod()), uri, headers, entity);
            Response response = new Response(request);
            try
            {
                next.handle(request, response);
            }
            catch (RuntimeException | Error e)
            {
                e.printStackTrace();
                response.setStatus(Status.SERVER_ERROR_INTERNAL);
                response.setEntity(null);
            }
            send(exchange, response);
        }
        finally
        {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, Response response) throws IOException
    {
        Representation entity = response.getEntity();
        int code = response.getStatus().getCode();
        if (entity == null && code == 200)
            code = Status.SUCCESS_NO_CONTENT.getCode();

        for (Parameter h : response.getHeaders())
            exchange.getResponseHeaders().add(h.getName(), h.getValue());
        if (!response.getAllowedMethods().isEmpty())
        {
            StringBuilder allow = new StringBuilder();
            for (Method m : response.getAllowedMethods())
                allow.append(allow.length() == 0 ? "" : ", ").append(m.getName());
            exchange.getResponseHeaders().set("Allow", allow.toString());
        }
        if (!response.getCacheDirectives().isEmpty())
        {
            StringBuilder cc = new StringBuilder();
            for (CacheDirective d : response.getCacheDirectives())
                cc.append(cc.length() == 0 ? "" : ", ").append(d);
            exchange.getResponseHeaders().set("Cache-Control", cc.toString());
        }
        if (entity == null)
        {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        MediaType type = entity.getMediaType();
        if (type != null)
            exchange.getResponseHeaders().set("Content-Type",
                    type.getName().startsWith("text/") ? type + "; charset=UTF-8" : type.toString());
        if (entity.getExpirationDate() != null)
        {
            SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            http.setTimeZone(TimeZone.getTimeZone("GMT"));
            exchange.getResponseHeaders().set("Expires", http.format(entity.getExpirationDate()));
        }
        long size = entity.getSize();
        exchange.sendResponseHeaders(code, size == 0 ? -1 : (size < 0 ? 0 : size));
        if (size != 0)
        {
            try (OutputStream out = exchange.getResponseBody())
            {
                entity.write(out);
            }
        }
    }
}
