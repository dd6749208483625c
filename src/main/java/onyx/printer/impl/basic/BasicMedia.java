/*
 * Holds a media's own lists of page sizes, pass information, resolution scale adjustments and mode
 * data, together with its colour info, ink configuration and label colour. Saving, renaming,
 * copying and deleting are passed on to static MediaRepository methods. Page size lookups fall
 * back on the printer reached through the media group when the media has no sizes of its own.
 * Getters for the lists return copies, so callers cannot change the media's lists through them.
 */
package onyx.printer.impl.basic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import onyx.printer.CMSType;
import onyx.printer.ColorInfo;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.IPrinter;
import onyx.printer.InkConfig;
import onyx.printer.PageSize;
import onyx.printer.PassInfo;
import onyx.printer.ResScaleAdjust;
import onyx.printer.impl.AbstractMedia;
import onyx.repository.MediaRepository;

/**
 * Media kept in the repository: holds its page sizes, pass information, resolution scale
 * adjustments, colour and ink setup and the mode data shared by its modes, and saves, renames,
 * copies and removes itself through its MediaRepository.
 */
public class BasicMedia extends AbstractMedia
{
    protected ArrayList<PageSize> pageSizes = new ArrayList<PageSize>();
    protected ArrayList<PassInfo> passInfo = new ArrayList<PassInfo>();
    protected ArrayList<ResScaleAdjust> resScaleAdjusts = new ArrayList<ResScaleAdjust>();
    protected ArrayList<IModeData> modeData = new ArrayList<IModeData>();
    protected ColorInfo colorInfo;
    protected InkConfig inkConfig;
    protected int labelColor;

    public BasicMedia(String name, IMediaGroup mediaGroup)
    {
        super(name, mediaGroup);
    }

    /** Makes a media with the state of another one; the lists are its own. */
    public BasicMedia(BasicMedia media)
    {
        // repository and modes are taken over as well, with modes put into a new set of its own;
        // the colour info and ink configuration objects are shared, not copied.
        super(media.name, media.mediaGroup);
        repository = media.repository;
        modes = new HashSet<IMode>(media.modes);
        pageSizes = new ArrayList<PageSize>(media.pageSizes);
        passInfo = new ArrayList<PassInfo>(media.passInfo);
        resScaleAdjusts = new ArrayList<ResScaleAdjust>(media.resScaleAdjusts);
        modeData = new ArrayList<IModeData>(media.modeData);
        colorInfo = media.colorInfo;
        inkConfig = media.inkConfig;
        labelColor = media.labelColor;
    }

    /**
     * Every operation is reported as supported, whatever op is.
     */
    public boolean isSupported(SupportedOperation op)
    {
        return true;
    }

    public IMedia copy(String name)
    {
        // The copy stays in this media's group under a new name; the overload below keeps the name
        // and targets another group.
        return MediaRepository.copyMedia(this, mediaGroup, name);
    }

    public IMedia copy(IMediaGroup group)
    {
        return MediaRepository.copyMedia(this, group, getName());
    }

    /** A media can be edited when it has no modes yet or at least one editable mode. */
    public boolean isEditable(boolean noError)
    {
        ArrayList<IMode> all = getAllModes();
        // Example: a media without modes gives true; a media with two modes, neither editable,
        // gives false.
        return all.isEmpty() || !getEditableModes(noError).isEmpty();
    }

    public ArrayList<IMode> getEditableModes(boolean noError)
    {
        ArrayList<IMode> editable = new ArrayList<IMode>();
        for (IMode mode : getAllModes())
        {
            if (mode.isEditable(noError))
                editable.add(mode);
        }
        return editable;
    }

    public void rename(String newname)
    {
        MediaRepository.renameMedia(this, newname);
    }

    public void save()
    {
        MediaRepository.saveMedia(this);
    }

    public void remove()
    {
        // The media is deleted from the repository first and then detached from its group; without
        // a group only the repository delete runs.
        MediaRepository.deleteMedia(this);
        if (mediaGroup != null)
            mediaGroup.removeMedia(this);
    }

    public void setMediaGroup(IMediaGroup mediaGroup)
    {
        this.mediaGroup = mediaGroup;
        // The media is also added to the new group; the previous group is not told to drop it.
        if (mediaGroup != null)
            mediaGroup.addMedia(this);
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void addModeData(IModeData data)
    {
        // Null and entries already present (by equals) are skipped.
        if (data != null && !modeData.contains(data))
            modeData.add(data);
    }

    public Collection<IModeData> getModeData()
    {
        return new ArrayList<IModeData>(modeData);
    }

    public Collection<IModeData> getModeData(CMSType t)
    {
        ArrayList<IModeData> ofType = new ArrayList<IModeData>();
        for (IModeData data : modeData)
        {
            // Keeps only data whose type is t, in the order they were added.
            if (data.getType() == t)
                ofType.add(data);
        }
        return ofType;
    }

    public void removeModeData(IModeData data)
    {
        modeData.remove(data);
    }

    public IModeData createSharedModeData(IModeData data)
    {
        // Only a non-null result is added to this media; a null from the repository is still
        // returned to the caller.
        IModeData shared = MediaRepository.createSharedModeData(this, data);
        if (shared != null)
            addModeData(shared);
        return shared;
    }

    public void addPageSize(PageSize pageSize)
    {
        if (pageSize != null && !pageSizes.contains(pageSize))
            pageSizes.add(pageSize);
    }

    public void removePageSize(PageSize size)
    {
        pageSizes.remove(size);
    }

    /** @return the media's own page sizes, or the printer's enabled ones when it has none */
    public Collection<PageSize> getPageSizes()
    {
        // Example: a media with no sizes of its own in a group whose printer has A4 and A3 enabled
        // returns the printer's collection itself, not a copy. Without a group or printer, the
        // empty copy below is returned.
        if (pageSizes.isEmpty())
        {
            IPrinter printer = getPrinter();
            if (printer != null)
                return printer.getEnabledPageSizes();
        }
        return new ArrayList<PageSize>(pageSizes);
    }

    /** @return the page size of that name among this media's page sizes, or null */
    public PageSize getPageSize(String pageSizeName)
    {
        Collection<PageSize> sizes = getPageSizes();
        if (sizes != null)
        {
            for (PageSize size : sizes)
            {
                // The first size with that exact name wins; when the fallback to the printer
                // applies, the search runs over the printer's enabled sizes.
                if (size.getName().equals(pageSizeName))
                    return size;
            }
        }
        return null;
    }

    /** @return the page size of that name among all the printer's page sizes, or null */
    public PageSize getPageSizeFromName(String pageSizeName)
    {
        IPrinter printer = getPrinter();
        return printer == null ? null : printer.getPageSize(pageSizeName);
    }

    public void addPassInfo(PassInfo pass)
    {
        // Unlike addPageSize, duplicates are not checked here, so the same pass info can be added
        // twice.
        if (pass != null)
            passInfo.add(pass);
    }

    public void removePassInfo(PassInfo pass)
    {
        passInfo.remove(pass);
    }

    public Collection<PassInfo> getPassInfo()
    {
        return new ArrayList<PassInfo>(passInfo);
    }

    public void setPassInfo(ArrayList<PassInfo> passInfo)
    {
        // A null list is replaced by an empty one, and a given list is copied, so later changes by
        // the caller do not reach the media.
        this.passInfo = passInfo == null ? new ArrayList<PassInfo>() : new ArrayList<PassInfo>(passInfo);
    }

    public void addResScaleAdjust(ResScaleAdjust resAdjust)
    {
        if (resAdjust != null)
            resScaleAdjusts.add(resAdjust);
    }

    public Collection<ResScaleAdjust> getResScaleAdjusts()
    {
        return new ArrayList<ResScaleAdjust>(resScaleAdjusts);
    }

    public ColorInfo getColorInfo()
    {
        return colorInfo;
    }

    public void setColorInfo(ColorInfo colorInfo)
    {
        this.colorInfo = colorInfo;
    }

    public InkConfig getInkConfig()
    {
        return inkConfig;
    }

    public void setInkConfig(InkConfig inkConfig)
    {
        this.inkConfig = inkConfig;
    }

    /** @return the media's name; OEM code adds the group to it */
    public String getFullName()
    {
        return getName();
    }

    public void setLabelColor(int labelColor)
    {
        this.labelColor = labelColor;
    }

    public int getLabelColor()
    {
        return labelColor;
    }

    private IPrinter getPrinter()
    {
        // Null when the media has no group; callers then skip the printer fallback.
        return mediaGroup == null ? null : mediaGroup.getPrinter();
    }
}
