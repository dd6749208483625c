/*
 * Loads a class named in a jar's manifest. The constructor builds a URLClassLoader over the jar's
 * file path, and loadFromJar reads the given main-attributes key and loads and initializes that
 * class through the loader. If the path doesn't exist, the failure is logged and no loader is
 * made, so every later load throws ClassNotFoundException.
 */
package onyx.framework.utils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class JarLoader {
	private JarFile jarFile;
	private URLClassLoader urlClassLoader;
	public JarLoader(JarFile jFile) throws MalformedURLException{
		jarFile = jFile;
		File file = new File(jFile.getName());
		if(file.exists()){
			urlClassLoader = URLClassLoader.newInstance(new URL[]{
					file.toURI().toURL()});
		}
		else{
			ErrorLog.getInstance().logError("JarLoader: Given JarFile doesn't link to a valid file.  Was Given:  "+file.getAbsolutePath());
		}
	}
	
	public Class loadFromJar(String mainClassPropertyTitle) throws ClassNotFoundException{
		if(urlClassLoader == null){
			throw new ClassNotFoundException();
		}
		try {
			// A missing manifest, a missing attribute or an IOException while reading gives null
			// rather than an exception.
			Manifest manifest = jarFile.getManifest();
			if(manifest == null)
				return null;
			String mainClass = manifest.getMainAttributes().getValue(mainClassPropertyTitle);
			if(mainClass == null)
				return null;
			return Class.forName(mainClass, true, urlClassLoader);
		} catch (IOException e) {
			return null;
		}
	}
	
	
	

}
