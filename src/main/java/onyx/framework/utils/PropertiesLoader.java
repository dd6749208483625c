package onyx.framework.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Utilities for loading in the various system properties necessary for this Framework.
 *
 */
public class PropertiesLoader {

    private static Properties props;
    
    private static final String DEFAULT_PROPERTIES = "resources/framework.properties";

    /**
     * Returns the comma-separated value as a list, or null if the key is absent; empty tokens are
     * dropped by StringTokenizer.
     */
    public static Collection<String> getProperty(String propName)
        throws NoPropertiesException
    {
        // The file is loaded lazily on first use and cached in the static field for all later
        // calls.
        if (props == null) {
            loadAll();
        }
        
        String propVal = props.getProperty(propName);
        if (propVal == null) {
            return null;
        }

        StringTokenizer st = new StringTokenizer(propVal, ",");
        Collection<String> vals = new ArrayList<String>();
        while (st.hasMoreTokens()) {
            vals.add(st.nextToken());
        }

        return vals;
    }
    
    /**
     * Like getProperty, but each entry is prefixed with the working directory and backslashes
     * become the platform separator.
     */
    public static Collection<String> getPropertyFromRuntimeDir(String propName)
        throws NoPropertiesException
    {
        if (props == null) {
            loadAll();
        }
        
        String propVal = props.getProperty(propName);
        if (propVal == null) {
            return null;
        }

        String runtimedir = System.getProperty("user.dir");
        
        StringTokenizer st = new StringTokenizer(propVal, ",");
        Collection<String> vals = new ArrayList<String>();
        while (st.hasMoreTokens()) {
            // e.g. "data\\x" with user.dir "/app" on Unix gives "/app/data/x".
            vals.add(runtimedir + File.separator + st.nextToken().replace("\\", File.separator));
        }

        return vals;
    }

    /**
     * Loads the properties in the Properties file.
     *
     * @throws NoPropertiesException If properties file couldn't be found
     */
    private static void loadAll()
        throws NoPropertiesException
    {
        try {
            // The path is relative, so it resolves against this class's package on the classpath.
            loadProperties(PropertiesLoader.class.getResourceAsStream(DEFAULT_PROPERTIES));
        }
        catch (FileNotFoundException e) {
            throw new NoPropertiesException();
        }
        catch (IOException e) {
            throw new NoPropertiesException();
        }
    }

    /**
     * Loads properties into the properties object.
     * @param is The stream to read the properties from
     * @throws IOException Stream is missing, empty or could not be read
     */
    private static void loadProperties(InputStream is)
        throws IOException
    {
        // A missing resource gives a null stream; available() of 0 is also treated as an absent
        // file.
        if (is == null ||
            is.available() == 0)
        {
            throw new IOException();
        }

        // props is set before load, so a load that fails midway leaves a non-null, partly filled
        // object and no reload is tried.
        props = new Properties();
        props.load(is);

    }
}
