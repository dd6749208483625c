package onyx.printer.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import onyx.mediamanager.steps.AbstractColorMapImpl;
import onyx.printer.CMSType;
import onyx.printer.ColorInfo;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.InkConfig;
import onyx.printer.PageSize;
import onyx.printer.PassInfo;
import onyx.printer.ResScaleAdjust;
import onyx.repository.MediaRepository;
import onyx.repository.ModeRepository;
import onyx.repository.SystemRepository;

/////////////////////////////////////////////////////////////////////////////
/// Class: AbstractMedia
/// Description: Base implementation of media interface,
///              can be extended by groups to override different methods
/////////////////////////////////////////////////////////////////////////////
public abstract class AbstractMedia implements IMedia
{
    protected String name;
    protected IMediaGroup mediaGroup;
    protected MediaRepository repository;
    /**
     * Modes are held in a HashSet, so adding the same mode twice has no effect, and iteration
     * order is unspecified.
     */
    protected Collection<IMode> modes;
    /** Holds the gray level this media prints its gray component with (kept while the media is loaded). */
    protected AbstractColorMapImpl colorMap = new AbstractColorMapImpl() {};

    /////////////////////////////////////////////////////////////////
    // Constructor: AbstractMedia
    // Description: Default constructor for AbstractMedia.
    // Arguments: name - Name of the media
    //            mediaGroup - Media group which the media will belong to
    /////////////////////////////////////////////////////////////////

    public AbstractMedia(String name, IMediaGroup mediaGroup)
    {
        this.name = name;
        this.mediaGroup = mediaGroup;
        this.modes = new HashSet<IMode>();
    }

    ////////////////////////////////////////////////////////////////////////
    // Method: isSupported
    // Description: Media operations.
    //      Extending class has the opportunity to override what user can
    //      and can not do for this media.
    //      Unsupported operation by default will throw UnsupportedOperationException.
    // Arguments: op - Enum value
    // Return Value: true  - operation is allowed
    //               false - operation is not allowed
    ////////////////////////////////////////////////////////////////////////
    public abstract boolean isSupported(SupportedOperation op);

    /////////////////////////////////////////////////////////////////
    // Method: getName
    // Description: Get name of media
    // Arguments: none
    // Return Value: name of media
    /////////////////////////////////////////////////////////////////
    public String getName()
    {
        return this.name;
    }

    /////////////////////////////////////////////////////////////////
    // Method: setRepository
    // Description: Set repository for media
    // Arguments: mediaRepository - media repository
    // Return Value:
    /////////////////////////////////////////////////////////////////
    public void setRepository(MediaRepository mediaRepository)
    {
        this.repository = mediaRepository;
        // Every mode already held is re-bound to its own repository first. Modes are then loaded
        // from the new repository only if it is not null.
        for(IMode mode : modes)
            mode.setRepository(ModeRepository.getRepository(mode, true));
        if(this.repository != null)
            MediaRepository.loadModes(this);
    }

    /////////////////////////////////////////////////////////////////
    // Method: getRepository
    // Description: Get repository for media
    // Arguments: none
    // Return Value: media repository
    /////////////////////////////////////////////////////////////////
    public MediaRepository getRepository()
    {
        return repository;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method: getNameWithMediaGroup
    // Description: Gets the name of this media with the media group appended
    //              in brackets if it is not the default media group
    // Arguments: none
    // Return Value: name of media (and media group)
    ////////////////////////////////////////////////////////////////////////
    public String getNameWithMediaGroup()
    {
        // The process name appears in brackets only for non-default groups, for example "Glossy
        // [Fine]".
        if(mediaGroup !=null)
        {
            String toReturn = getName();
            if(!mediaGroup.isDefaultMediaGroup())
                toReturn = toReturn + " [" + mediaGroup.getProcessName() + "]";
            return toReturn;
        }
        else
        {
            return getName();
        }
    }

    /////////////////////////////////////////////////////////////////
    // Method: getAllModes
    // Description: Get collection of modes for media
    // Arguments: none
    // Return Value: collection of all media modes
    /////////////////////////////////////////////////////////////////
    public ArrayList<IMode> getAllModes()
    {
        // Modes load lazily, only when none are held. Once any mode exists, the repository is
        // never reloaded here.
        if( (modes == null || modes.size() == 0) && repository != null)
            MediaRepository.loadModes(this);
        // A copy is returned, so callers cannot change the internal set through it.
        return new ArrayList<IMode>(modes);
    }

    /////////////////////////////////////////////////////////////////
    // Method: getMode
    // Description: Get mode for media based on modes name
    // Arguments: name - Name of mode to search for
    // Return Value: Mode for media with name
    /////////////////////////////////////////////////////////////////
    public IMode getMode(String name)
    {
        // The first match wins, and the search is case-sensitive. Because getAllModes may trigger
        // the lazy load, this call can load modes as well.
        for(IMode mode : getAllModes())
            if(mode.getName().equals(name))
                return mode;
        return null;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method: getMediaGroup
    // Description: Gets the media group that this media belongs to
    // Arguments: none
    // Return Value: media group
    ////////////////////////////////////////////////////////////////////////
    public IMediaGroup getMediaGroup()
    {
        return mediaGroup;
    }

    /////////////////////////////////////////////////////////////////
    // Method: getValidModes
    // Description: Get array list of valid modes for media
    // Arguments: none
    // Return Value: array list of valid modes for this media
    /////////////////////////////////////////////////////////////////
    public ArrayList<IMode> getValidModes()
    {
        ArrayList<IMode> allModes = getAllModes();
        ArrayList<IMode> validModes = new ArrayList<IMode>();
        for(IMode mode : allModes)
        {
            if(mode.isComplete())
                validModes.add(mode);
        }
        return validModes;
    }

    /////////////////////////////////////////////////////////////////
    // Method: isValid
    // Description: If a media has at least one valid mode,
    //              it will also be shown as valid.
    // Arguments: none
    // Return Value: true if at least one valid mode,
    //               false otherwise
    /////////////////////////////////////////////////////////////////
    public boolean isValid()
    {
        ArrayList<IMode> validModes = getValidModes();
        // validModes is never null, because getValidModes always builds a new list.
        return (validModes != null && validModes.size() > 0);
    }

    /////////////////////////////////////////////////////////////////
    // Method: setValid
    // Description: method to simply set the valid property for this media
    // Arguments: valid - Property to set for this media
    // Return Value:
    /////////////////////////////////////////////////////////////////
    public void setValid(boolean valid)
    {
        MediaRepository.markValid(this, valid);
    }

    /////////////////////////////////////////////////////////////////
    // Method: addMode
    // Description: Add a media mode to this media
    // Arguments: The media mode to add for the media
    // Return Value:
    /////////////////////////////////////////////////////////////////
    public void addMode(IMode mode)
    {
        // If the mode does not already point to this media, it is told to. The equals check keeps
        // a mode's setMedia from calling back into this method endlessly.
        modes.add(mode);
        if(!equals(mode.getMedia()))
            mode.setMedia(this);
    }

    /////////////////////////////////////////////////////////////////
    // Method: clearModes
    // Description: Clears all modes for a media
    // Arguments: none
    // Return Value:
    /////////////////////////////////////////////////////////////////
    public void clearModes()
    {
        modes.clear();
    }

    /////////////////////////////////////////////////////////////////
    // Method: removeMode
    // Description: Remove a mode for a media
    // Arguments: mode - Media mode to remove
    // Return Value:
    /////////////////////////////////////////////////////////////////
    public void removeMode(IMode mode)
    {
        modes.remove(mode);
    }

    /////////////////////////////////////////////////////////////////
    // Method: clone
    // Description: Clones the media
    // Arguments: none
    // Return Value: clone of the media with a shallow copy
    //               of the collection of modes
    /////////////////////////////////////////////////////////////////
    public IMedia clone()
    {
        try
        {
            // The clone shares the repository and the group, and gets a new list holding the same
            // mode objects. That list is an ArrayList, not a HashSet, so duplicates can enter the
            // clone.
            AbstractMedia cloneObj = (AbstractMedia)super.clone();
            cloneObj.name = name;
            cloneObj.repository = repository;
            cloneObj.mediaGroup = mediaGroup;
            cloneObj.modes = new ArrayList<IMode>(modes);
            cloneObj.colorMap = new AbstractColorMapImpl() {};
            cloneObj.colorMap.setGrayScale(colorMap.getGrayScale());
            return cloneObj;
        }
        catch(CloneNotSupportedException cnse)
        {
            //If this ever is ever not supported - then something is wrong
        }
        // Reached only if cloning fails. Callers would then receive null.
        return null;
    }

    /////////////////////////////////////////////////////////////////
    // Method: compareTo
    // Description: Simple compare method to get proper
    //              ordering when knowing some variable only in the interface
    // Arguments: IMedia - media to compare to 'this'
    // Return Value: case insensitive compare of two media names
    /////////////////////////////////////////////////////////////////
    public int compareTo(IMedia o)
    {
        // Any media that does not extend this class sorts before this one. The resulting order is
        // therefore not symmetric across implementations.
        if (!(o instanceof AbstractMedia))
            return -1;
        return name.compareToIgnoreCase(((AbstractMedia)o).name);
    }

    /////////////////////////////////////////////////////////////////
    // Method: toString
    // Description: get name of media
    // Arguments: none
    // Return Value: returns the name of the media
    /////////////////////////////////////////////////////////////////
    public String toString()
    {
        return this.getName();
    }

    ////////////////////////////////////////////////////////////////////////
    // Method: copy
    // Description: Creates a copy of this media; unsupported by default
    // Arguments: name - name for the copied media
    // Return Value: media copied object
    ////////////////////////////////////////////////////////////////////////
    public IMedia copy( String name )
    {
        // From here on, every operation throws by default. Subclasses enable an operation by
        // overriding it and reporting it through isSupported.
        throw new UnsupportedOperationException("copy not supported");
    }

    ////////////////////////////////////////////////////////////////////////
    // Method: copy
    // Description: Creates a copy of this media; unsupported by default
    // Arguments: group - mediaGroup for the copied media
    // Return Value: media copied object
    ////////////////////////////////////////////////////////////////////////
    public IMedia copy( IMediaGroup group )
    {
        throw new UnsupportedOperationException("copy not supported");
    }

    /////////////////////////////////////////////////////////////////
    // Method: isEditable
    // Description: Returns whether it is editable
    // Arguments: noError - the parameter is inherited from the interface
    // Return Value:
    /////////////////////////////////////////////////////////////////
    public boolean isEditable(boolean noError)
    {
        throw new UnsupportedOperationException("isEditable not supported");
    }

    /////////////////////////////////////////////////////////////////
    // Method: rename
    // Description: Renames the media
    // Arguments: newname - What to rename the media to
    // Return Value:
    /////////////////////////////////////////////////////////////////
    public void rename(String newname)
    {
        throw new UnsupportedOperationException("rename not supported");
    }

    /////////////////////////////////////////////////////////////////
    // Method: save
    // Description: Saves changes to the media
    // Arguments:
    // Return Value:
    /////////////////////////////////////////////////////////////////
    public void save()
    {
        throw new UnsupportedOperationException("save not supported");
    }

    /////////////////////////////////////////////////////////////////
    // Method: getEditableModes
    // Description: Returns the editable modes; unsupported by default
    // Arguments: noError - the parameter is inherited from the interface
    // Return Value:
    /////////////////////////////////////////////////////////////////
    public ArrayList<IMode> getEditableModes(boolean noError)
    {
        throw new UnsupportedOperationException("getEditableModes not supported");
    }

    /////////////////////////////////////////////////////////////////
    // Method: remove
    // Description: Removes this media
    // Arguments:
    // Return Value:
    /////////////////////////////////////////////////////////////////
    public void remove()
    {
        throw new UnsupportedOperationException("remove not supported");
    }

    /////////////////////////////////////////////////////////////////
    // Method: setMediaGroup
    // Description: Sets the media group of this media
    // Arguments: mediaGroup - Media group to set for this media
    // Return Value:
    /////////////////////////////////////////////////////////////////
    public void setMediaGroup(IMediaGroup mediaGroup)
    {
        throw new UnsupportedOperationException("setMediaGroup not supported");
    }

    public void setName(String name)
    {
        throw new UnsupportedOperationException("setName not supported");
    }

    public void addModeData(IModeData data)
    {
        throw new UnsupportedOperationException("addModeData not supported");
    }

    public Collection<IModeData> getModeData()
    {
        throw new UnsupportedOperationException("getModeData not supported");
    }

    public Collection<IModeData> getModeData(CMSType t)
    {
        throw new UnsupportedOperationException("getModeData not supported");
    }

    public void removeModeData(IModeData data)
    {
        throw new UnsupportedOperationException("removeModeData not supported");
    }

    public IModeData createSharedModeData(IModeData data)
    {
        throw new UnsupportedOperationException("createSharedModeData not supported");
    }

    public void addPageSize(PageSize pageSize)
    {
        throw new UnsupportedOperationException("addPageSize not supported");
    }

    public void addPassInfo(PassInfo passInfo)
    {
        throw new UnsupportedOperationException("addPassInfo not supported");
    }

    public void addResScaleAdjust(ResScaleAdjust resAdjust)
    {
        throw new UnsupportedOperationException("addResScaleAdjust not supported");
    }

    public ColorInfo getColorInfo()
    {
        throw new UnsupportedOperationException("getColorInfo not supported");
    }

    public InkConfig getInkConfig()
    {
        throw new UnsupportedOperationException("getInkConfig not supported");
    }

    public PageSize getPageSize(String pageSizeName)
    {
        throw new UnsupportedOperationException("getPageSize not supported");
    }

    public PageSize getPageSizeFromName(String pageSizeName)
    {
        throw new UnsupportedOperationException("getPageSizeFromName not supported");
    }

    public Collection<PageSize> getPageSizes()
    {
        throw new UnsupportedOperationException("getPageSizes not supported");
    }

    public Collection<PassInfo> getPassInfo()
    {
        throw new UnsupportedOperationException("getPassInfo not supported");
    }

    public Collection<ResScaleAdjust> getResScaleAdjusts()
    {
        throw new UnsupportedOperationException("getResScaleAdjusts not supported");
    }

    public void removePageSize(PageSize size)
    {
        throw new UnsupportedOperationException("removePageSize not supported");
    }

    public void removePassInfo(PassInfo pass)
    {
        throw new UnsupportedOperationException("removePassInfo not supported");
    }

    public void setColorInfo(ColorInfo colorInfo)
    {
        throw new UnsupportedOperationException("setColorInfo not supported");
    }

    public void setInkConfig(InkConfig inkConfig)
    {
        throw new UnsupportedOperationException("setInkConfig not supported");
    }

    public void setPassInfo(ArrayList<PassInfo> passInfo)
    {
        throw new UnsupportedOperationException("setPassInfo not supported");
    }

    public String getFullName()
    {
        throw new UnsupportedOperationException("getFullName not supported");
    }

    public int getGrayScale()
    {
        return colorMap.getGrayScale();
    }

    public AbstractColorMapImpl getColorMap()
    {
        return colorMap;
    }

    public IMode createNewMode(String name, IMode template, IMedia media, String defaultName, String defaultPrintModeName)
    {
        String uniqueName = name;
        int n = 1;
        while (media.getMode(uniqueName) != null) // getMode loads the modes
            uniqueName = defaultName + n++;
        IMode mode = SystemRepository.getInstance().getPrinterFactory().createMode(uniqueName, media);
        media.addMode(mode);
        String printModeName = defaultPrintModeName;
        if (template != null)
        {
            mode.setResolution(template.getResolution());
            if (template.getDotPattern() != null)
                mode.setDotPattern(template.getDotPattern());
            mode.setScreenSetup(template.getScreenSetup());
            mode.setInkConfig(template.getInkConfig());
            if (template.getPrintModeName() != null)
                printModeName = template.getPrintModeName();
        }
        else if (!media.getMediaGroup().getPrinter().getEnabledDotPatterns().isEmpty())
        {
            // Saving needs a dot pattern: without a template the printer's first one is taken.
            mode.setDotPattern(media.getMediaGroup().getPrinter().getEnabledDotPatterns().get(0));
        }
        mode.setPrintModeName(printModeName);
        mode.save();
        return mode;
    }

    public void setLabelColor(int labelColor)
    {
        throw new UnsupportedOperationException("setLabelColor not supported");
    }

    public int getLabelColor()
    {
        throw new UnsupportedOperationException("getLabelColor not supported");
    }
}
