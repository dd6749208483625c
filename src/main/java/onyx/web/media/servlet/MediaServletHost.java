package onyx.web.media.servlet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Properties;

import javax.servlet.Servlet;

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
        // A port argument that is not a number stops start-up with a NumberFormatException.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Server server = new Server(port);
        ServletContextHandler context = new ServletContextHandler(server, "/");
        context.addServlet(new ServletHolder(createServlet()), "/Media");
        server.start();
        server.join();
    }

    /**
     * The Media servlet, handed the paths of paths.properties made absolute against the working
     * folder (its file monitors take only absolute paths): it is loaded by a class loader of its
     * own that finds a copy of paths.properties with those paths.
     */
    static Servlet createServlet() throws Exception
    {
        Properties paths = new Properties();
        try (InputStream in = Media.class.getResourceAsStream("paths.properties"))
        {
            paths.load(in);
        }
        // Relative entries are resolved against the folder the host was started in. For example,
        // media run from /srv becomes /srv/media.
        for (String key : paths.stringPropertyNames())
            paths.setProperty(key, new File(paths.getProperty(key)).getAbsolutePath());
        // The servlet's loader hands out this copy for paths.properties. It is removed when the
        // JVM exits.
        File copy = Files.createTempFile("paths", ".properties").toFile();
        copy.deleteOnExit();
        try (OutputStream out = new FileOutputStream(copy))
        {
            paths.store(out, null);
        }
        final URL copyUrl = copy.toURI().toURL();
        final String pkg = Media.class.getPackageName();
        URL classes = Media.class.getProtectionDomain().getCodeSource().getLocation();
        // The parent is the host's own loader, so every class outside the Media package, Servlet
        // included, comes from there.
        ClassLoader loader = new URLClassLoader(new URL[] { classes }, MediaServletHost.class.getClassLoader())
        {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
            {
                // This is child first for the Media package and its subpackages. Those classes are
                // defined here, so their getResource calls reach the override below. All other
                // classes go to the parent.
                synchronized (getClassLoadingLock(name))
                {
                    Class<?> c = findLoadedClass(name);
                    if (c == null && name.startsWith(pkg + "."))
                        c = findClass(name);
                    return c != null ? c : super.loadClass(name, resolve);
                }
            }

            @Override
            public URL getResource(String name)
            {
                // Only paths.properties of the Media package is redirected. Every other resource,
                // including other files of that package, is looked up as usual.
                return name.equals(pkg.replace('.', '/') + "/paths.properties") ? copyUrl : super.getResource(name);
            }
        };
        // Loading by name gives a second Media class, apart from the one the host links against.
        // The cast holds because Servlet comes from the shared parent.
        return (Servlet) loader.loadClass(Media.class.getName()).getDeclaredConstructor().newInstance();
    }
}
