package onyx.web.media.servlet;

import org.eclipse.jetty.ee8.servlet.ServletContextHandler;
import org.eclipse.jetty.ee8.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;

/**
 * Hosts the Media servlet in an embedded servlet container at http://host:port/Media.
 * Usage: MediaServletHost [port] (default 8080); the data paths come from paths.properties.
 */
public class MediaServletHost
{
    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Server server = new Server(port);
        ServletContextHandler context = new ServletContextHandler(server, "/");
        context.addServlet(new ServletHolder(new Media()), "/Media");
        server.start();
        server.join();
    }
}
