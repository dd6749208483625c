/*
 * Opens a jar file, reads the main attributes of its manifest, and creates one cutter type for
 * each attribute whose name starts with CutterType, using the class name given as the attribute
 * value. Each class is loaded by name and created through its first public constructor, called
 * with no arguments. Flatbed types are kept only when the security provider reports ICut cutter
 * support. Failures to load or create a class are logged, and the remaining entries are still
 * processed. The results are collected during construction and read through getCutterTypes.
 */
package onyx.core.cutter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.utils.ErrorLog;

/**
 * Reads the CutterType entries of a jar file's manifest and creates the
 * cutter types they name.
 */
public class CutterJarFile
{
    //----------------------------------------------------------
    // Members
    //----------------------------------------------------------
    private static final String CUTTER_TYPE_ENTRY = "CutterType";
    
    /**
     * Filled only during construction by load; it is empty when the jar has no manifest or no
     * matching entries.
     */
    private ArrayList<ICutterType> cutterTypes;

    //----------------------------------------------------------
    // Constructors
    //----------------------------------------------------------
    private CutterJarFile()
    {
        this.cutterTypes = new ArrayList<ICutterType>();
    }

    public CutterJarFile( String filename ) throws IOException
    {
        this( new File( filename ) );
    }

    public CutterJarFile( File file ) throws IOException
    {
        this();
        // The jar is opened here and closed once loaded.
        try (JarFile jarFile = new JarFile( file ))
        {
            load(jarFile);
        }
    }

    //----------------------------------------------------------
    // Public Methods
    //----------------------------------------------------------
    public Collection<ICutterType> getCutterTypes()
    {
        // Returns the internal list itself, not a copy, so changes made by callers affect this
        // object.
        return cutterTypes;
    }
    
    //----------------------------------------------------------
    // Private methods
    //----------------------------------------------------------
    
    private void load(JarFile jarFile) throws IOException
    {
        // getManifest returns null for a jar without a manifest, which yields no cutter types.
        Manifest manifest = jarFile.getManifest();
        if (manifest == null)
        {
            return;
        }
        
        // Only main attributes are scanned; per-entry manifest sections are never read.
        Attributes mainAttributes = manifest.getMainAttributes();
        for (Object key : mainAttributes.keySet())
        {
            String temp = key.toString();
            // This is a prefix match, so names such as CutterType and CutterType2 both count, each
            // naming its own class.
            if (temp.startsWith( CUTTER_TYPE_ENTRY ))
            {
                String className = mainAttributes.getValue( temp );
                ICutterType cutterType = null;
                if (className != null)
                {
                    try
                    {
                        // Class.forName with one argument resolves through the class loader of
                        // CutterJarFile, not through the jar opened here, so the class must
                        // already be visible to that loader.
                        Class<?> classInstance = Class.forName(className );
                        Constructor<?>[] constructors = classInstance.getConstructors();
                        
                        // A class without public constructors is skipped with nothing logged.
                        if (constructors.length > 0)
                        {
                            // The first public constructor is used and called without arguments.
                            cutterType = (ICutterType)constructors[0].newInstance();
                            if (cutterType.isFlatbed())
                            {
                                // do not add flatbed special cutter types if the environment does not have ICut
                                if (OnyxSecurityManager.getProvider().isCutterSupported( Definitions.CutterSupport.CUTTERSUPPORT_ICUT ))
                                {
                                    cutterTypes.add(cutterType);
                                }
                            }
                            else
                            {
                                cutterTypes.add(cutterType);
                            }
                        }
                    }
                    catch (InstantiationException e)
                    {
                        // Only these four reflective exceptions are caught. Others, such as a
                        // ClassCastException when the class is not an ICutterType, or an
                        // IllegalArgumentException when the first constructor needs arguments,
                        // propagate out of the constructor.
                        ErrorLog.getInstance().logError("" + getClass() + " : Could Not Create the CutterType " + className);
                    }
                    catch (IllegalAccessException e)
                    {
                        ErrorLog.getInstance().logError("" + getClass() + " : Could Not Create the CutterType " + className);
                    }
                    catch (InvocationTargetException e)
                    {
                        ErrorLog.getInstance().logError("" + getClass() + " : Could Not Create the CutterType " + className);
                    }
                    catch (ClassNotFoundException e)
                    {
                        ErrorLog.getInstance().logError("" + getClass() + " : Could Not Create the CutterType " + className);
                    }
                }
            }
        }
    }
}
