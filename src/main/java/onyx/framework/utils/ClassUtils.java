package onyx.framework.utils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;

/**
 * Contains useful static functions for working with Classes.
 */
public abstract class ClassUtils
 {
 	/**
 	 * Returns the URL of the class file of the given class, or null if it can't be determined.
 	 */
 	public static URL getClassLocation(Class c) {
 		URL url = null;
 		// For a.b.C this gives "a/b/C.class", the resource path used both inside a jar and under a
 		// directory.
 		String path = c.getName().replace('.', '/').concat(".class");
 		
 		ProtectionDomain pd = c.getProtectionDomain();
 		// A null protection domain skips both the code source and the class loader lookup, so null
 		// is returned.
 		if (pd != null) {
 			CodeSource cs = pd.getCodeSource();
 			// Some code (generated code) has a null CodeSource
 			if (cs != null) {
 				url = cs.getLocation();
 			}
 			
 			if (url != null) {
 				// Point a local code source location at the class file itself
 				if ("file".equals(url.getProtocol())) {
 					try {
 						String urlString = url.toExternalForm();
 						// A jar or zip location is rewritten as "jar:file:/x.jar!/a/b/C.class" to
 						// point inside the archive.
 						if (urlString.endsWith(".jar") || urlString.endsWith(".zip")) {
 							url = new URL("jar:".concat(url.toExternalForm()).concat("!/").concat(path));
 						} else {
 							File f = new File(StringUtils.decodeURL(url.getFile()));
 							if (f.isDirectory()) {
 								// A directory location resolves the class path against it; the
 								// directory URL must end in '/' for the path to be appended.
 								url = new URL(url, path);
 							}
 						}
 					} catch (MalformedURLException ignore) {
 					}
 				}
 			}
 			// The class loader lookup runs only when no code source location was found; a null
 			// loader means the bootstrap one, so the system resource is asked.
 			if (url == null) {
 				ClassLoader ldr = c.getClassLoader();
 				url = ldr != null ? ldr.getResource(path) : ClassLoader.getSystemResource(path);
 			}
 		}
 		
 		return url;
 	}
}
