package onyx.printer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;
import onyx.repository.LockingRepository;
import onyx.repository.VarDotChannelParser;
import onyx.repository.VarDotCurvesParser;
import onyx.repository.VarDotLevelsParser;

import org.apache.commons.vfs.FileObject;

////////////////////////////////////////////////////////////////////////
// Class: VarDotFile
// Description: Encapsulates VarDotCurves from .vardot file
// Virtual: default constructor - creates VarDotCurve from defaults
// Virtual: no constuctor - creates VarDotCurve from .vardot file
////////////////////////////////////////////////////////////////////////
public class VarDotFile implements Cloneable
{
    /**
     * This suffix is stripped from every occurrence in a file name, not only from the end.
     */
    private static final String VARDOT_EXT = ".vardot";
    private static final String VARDOT_DIR = "vardot";
    private static final String DEFAULT_CONFIG = PrintUtils.getString("use_default_config");
    /**
     * The directory is resolved once, against the working directory at class load time.
     */
    private static File vardotDir = new File(System.getProperty("user.dir"),VARDOT_DIR);
    /**
     * The repository stays null if the directory is missing. Load then creates it from the first
     * file's parent directory, and that repository is reused for every later file.
     */
    private static LockingRepository vardotRepo;
    private String name;
    private int[] levels;
    private int opts;
    private String source;
    private VarDotCurves curves;
    private Collection<VarDotChannel> varDotChannels;
    private boolean isDefaultOption;

    static
    {
        if (vardotDir.exists() && vardotDir.isDirectory())
        {
            FileObject root = FileUtils.getFileObject(vardotDir);
            if(root != null)
                vardotRepo = new LockingRepository(root);
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // Constructor: VarDotFile
    // Description: Creates a new VarDotFile from the given file
    // Arguments: vardotfile - .vardot filename
    ////////////////////////////////////////////////////////////////////////

    public VarDotFile(FileObject vardotFile)
    {
        // -1 marks options as unset. updateInkConfig applies opts only when it is at least 0.
        opts = -1;
        source = null;
        // This constructor never sets isDefaultOption to true, so a FileObject-based instance is
        // always a real file.
        name = vardotFile.getName().getBaseName().replace(VARDOT_EXT, "");
        isDefaultOption = false;
        Load(vardotFile);
    }

    ////////////////////////////////////////////////////////////////////////
    // Constructor: VarDotFile
    // Description: Creates a new VarDotFile from the given file
    // Arguments: vardotfile - .vardot filename
    ////////////////////////////////////////////////////////////////////////

    public VarDotFile(File vardotFile)
    {
        opts = -1;
        source = null;
        // A null file produces the "use default config" entry. Nothing is loaded for it, so all of
        // its data fields stay null.
        if (vardotFile == null)
        {
            name = DEFAULT_CONFIG;
            isDefaultOption = true;
        }
        else
        {
            name = vardotFile.getName().replace(VARDOT_EXT, "");
            isDefaultOption = false;
            Load(FileUtils.getFileObject(vardotFile));
        }
    }

    /**
     * Every failure is logged and swallowed. Fields read before the failure keep their values, and
     * the rest stay null or -1.
     */
    private void Load(FileObject vardotFile)
    {
        try
        {
            if (vardotFile.exists())
            {
                if(vardotRepo == null)
                {
                    FileObject parent = vardotFile.getParent();
                    if(parent != null)
                        vardotRepo = new LockingRepository(parent);
                }

                // The channel list is created only for a file that exists. For a missing file
                // getChannels returns null.
                varDotChannels = new ArrayList<VarDotChannel>();
                // If neither the static repository nor a parent directory was available,
                // vardotRepo is null here. The resulting NullPointerException is caught below.
                NamedNode vardotNode = vardotRepo.getSettings(vardotFile, false);
                if (vardotNode != null)
                {
                    NamedNode vardotHeader = vardotNode.getChild("VarDotSource");
                    if (vardotHeader != null) source = vardotHeader.getAttribute("value");
                    NamedNode levelsNode = vardotNode.getChild("VarDotLvls");
                    if (levelsNode != null) levels = VarDotLevelsParser.load(levelsNode);
                    NamedNode channelsNode = vardotNode.getChild("VarDotChannels");
                    if (channelsNode != null)
                    {
                        // The raw double cast converts the untyped child collection. A child that
                        // is not a NamedNode would throw ClassCastException, which is caught
                        // below.
                        for (NamedNode n : (Collection<NamedNode>) (Collection) channelsNode.getChildren())
                        {
                            VarDotChannel vdc = VarDotChannelParser.load(n);
                            // Channels that fail to parse to a value are skipped, not added as
                            // null.
                            if (vdc != null) varDotChannels.add(vdc);
                        }
                    }
                    NamedNode curvesNode = vardotNode.getChild("VarDotCurves");
                    if (curvesNode != null) curves = VarDotCurvesParser.load(curvesNode);
                    NamedNode optNode = vardotNode.getChild("VarDotOpts");
                    if (optNode != null)
                    {
                        String optVal = optNode.getAttribute("value");
                        // A "0x" prefix means hexadecimal, so "0x1F" gives 31. A value that cannot
                        // be parsed gives -1, the unset marker. If the value attribute is missing,
                        // the resulting NullPointerException is caught below.
                        if (optVal.startsWith("0x")) opts = DefaultParser.parseIntDefault(optVal.substring(2), 16, -1);
                        else opts = DefaultParser.parseIntDefault(optVal, -1);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ErrorLog.getInstance().logError(ex.getMessage());
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // Method: loadAll
    // Description: Loads all VarDotFiles from the vardot directory
    // Arguments: none
    // Return Value: list of vardot files
    ////////////////////////////////////////////////////////////////////////
    public static List<VarDotFile> loadAll()
    {
        // The default option is always the first entry, even when the directory is missing or
        // empty.
        List<VarDotFile> list = new ArrayList<VarDotFile>();
        list.add(new VarDotFile((File)null));
        if (vardotDir.exists() && vardotDir.isDirectory())
        {
            for (File f : FileUtils.listFiles(vardotDir, VARDOT_EXT))
            {
                list.add(new VarDotFile(f));
            }
        }
        return list;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method: getName
    // Description: Returns the name of this VarDotFile
    // Arguments: none
    // Return Value: name
    ////////////////////////////////////////////////////////////////////////

    public String getName()
    {
        return name;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method: isDefaultOption
    // Description: Returns true if this is the "Use Default Config" option
    // Arguments: none
    // Return Value: default option
    ////////////////////////////////////////////////////////////////////////

    public boolean isDefaultOption()
    {
        return isDefaultOption;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method: isCompatible
    //  Description: Checks if this vardot file is compatible with the
    //               given ink config
    //  Arguments: config - ink config to check
    //  Return Value: true if compatible
    ////////////////////////////////////////////////////////////////////////

    public boolean isCompatible(InkConfig config)
    {
        // The default option matches any config, including null.
        if (isDefaultOption) return true;
        if (config == null) return false;
        int[] numLvls = config.getVarDotLevels();
        if (numLvls == null || levels == null) return false;
        // Levels must match element by element and in order: {2,4} matches {2,4} but not {4,2}.
        if (Arrays.equals(numLvls,levels)) return true;
        return false;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method: getVarDotOpts
    // Description: Returns the vardot options for this vardot file
    // Arguments: none
    // Return Value: vardot options
    ////////////////////////////////////////////////////////////////////////

    public int getVarDotOpts()
    {
        return opts;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method: getVarDotSource
    // Description: Returns the vardot source for this vardot file
    // Arguments: none
    // Return Value: vardot source
    ////////////////////////////////////////////////////////////////////////

    public String getVarDotSource()
    {
        return source;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method: getLevels
    // Description: Returns the vardot levels for this vardot file
    // Arguments: none
    // Return Value: vardot levels
    ////////////////////////////////////////////////////////////////////////

    public int[] getLevels()
    {
        return levels == null ? null : levels.clone();
    }

    ////////////////////////////////////////////////////////////////////////
    // Method: getCurves
    // Description: Returns the curves for this vardot file
    // Arguments: none
    // Return Value: vardot curves
    ////////////////////////////////////////////////////////////////////////

    public VarDotCurves getCurves()
    {
        return curves == null ? null : curves.clone();
    }

    ////////////////////////////////////////////////////////////////////////
    // Method: getChannels
    // Description: Returns the channels for this vardot file
    // Arguments: none
    // Return Value: vardot channels
    ////////////////////////////////////////////////////////////////////////

    public Collection<VarDotChannel> getChannels()
    {
        // The live collection is returned, so callers can change this file's channels through it.
        return varDotChannels == null ? null : varDotChannels;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method: toString
    // Description: Returns the name of this VarDotFile
    // Arguments: none
    // Return Value: name
    ////////////////////////////////////////////////////////////////////////

    public String toString()
    {
        return name;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method: clone
    // Description: clones this VarDotFile
    // Arguments: none
    // Return Value: cloned object
    ////////////////////////////////////////////////////////////////////////
    public VarDotFile clone()
    {
        try
        {
            VarDotFile obj = (VarDotFile)super.clone();
            // Only the curves are deep-copied. The levels array and the channel collection stay
            // shared with the original.
            obj.curves = curves != null ? curves.clone() : null;
            return obj;
        }
        catch (CloneNotSupportedException ce)
        {
            throw new InternalError();
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // Method: equals
    // Description: Checks if two VarDotFile objects are equal
    // Arguments: o - other obj
    // Return Value: true if equivalent
    ////////////////////////////////////////////////////////////////////////
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // Source and channels take no part in equality.
        if (o == null || getClass() != o.getClass()) return false;
        VarDotFile vdf = (VarDotFile)o;
        if (isDefaultOption != vdf.isDefaultOption) return false;
        if (opts != vdf.opts) return false;
        if (curves != null ?
            !curves.equals(vdf.curves) : vdf.curves != null) return false;
        if (!Arrays.equals(levels,vdf.levels)) return false;
        // name is never null after construction, because DEFAULT_CONFIG or a file name is always
        // assigned.
        if (!name.equals(vdf.name)) return false;
        return true;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method: hashCode
    // Description: Generates a hash code
    // Arguments: none
    // Return Value: hash code
    ////////////////////////////////////////////////////////////////////////
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + (levels != null ? Arrays.hashCode(levels) : 0);
        result = 31 * result + opts;
        result = 31 * result + (curves != null ? curves.hashCode() : 0);
        result = 31 * result + (isDefaultOption ? 1 : 0);
        return result;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method: updateInkConfig
    // Description: Updates the given InkConfig object with this VarDotFile
    // Arguments: config - config to update
    // Return Value: true if config was updated
    ////////////////////////////////////////////////////////////////////////
    public boolean updateInkConfig(InkConfig config)
    {
        // Setting the source alone does not count as an update. Empty channel lists leave the
        // config's existing channels in place.
        boolean updated = false;
        if (config == null) return updated;
        if (source != null)
        {
            config.setVarDotSource(source);
        }
        if (curves != null)
        {
            config.setVarDotCurves(curves);
            updated = true;
        }
        if (opts >= 0)
        {
            config.setVarDotOpts(opts);
            updated = true;
        }
        if (varDotChannels != null && !varDotChannels.isEmpty())
        {
            // The config's channels are replaced as a whole, not merged.
            config.clearAllVarDotChannels();
            for (VarDotChannel vdc : varDotChannels)
            {
                config.addVarDotChannel(vdc);
            }
            updated = true;
        }
        if (levels != null)
        {
            config.setVarDotLevels(levels);
            updated = true;
        }
        return updated;
    }
}
