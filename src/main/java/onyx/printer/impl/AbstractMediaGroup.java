package onyx.printer.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IPrinter;
import onyx.printer.InkConfig;
import onyx.repository.MediaGroupRepository;
import onyx.repository.MediaRepository;
import onyx.repository.SystemRepository;

/////////////////////////////////////////////////////////////////////////////
/// Class: AbstractMediaGroup
/// Description: Base implementation of media group interface,
///              can be extended by groups to override different methods
/////////////////////////////////////////////////////////////////////////////
public abstract class AbstractMediaGroup implements IMediaGroup
{
    protected String name;
    protected IPrinter printer;
    protected MediaGroupRepository repository;
    protected Collection<IMedia> medias;

    /////////////////////////////////////////////////////////////////
    // Constructor: AbstractMediaGroup
    // Description: Default constructor for AbstractMediaGroup.
    // Arguments: name - name of this media group,
    //            printer - printer which the media group belongs to
    /////////////////////////////////////////////////////////////////

    public AbstractMediaGroup(String name, IPrinter printer )
    {
        this.name = name;
        this.printer = printer;
        medias = new HashSet<IMedia>();
    }

    ////////////////////////////////////////////////////////////////////////
    // Method: isSupported
    // Description: Media group operations.
    //      Extending class has the opportunity to override what user can
    //      and can not do for this media group.
    //      Unsupported operation by default will throw UnsupportedOperationException.
    // Arguments: op - Enum value
    // Return Value: true  - operation is allowed
    //               false - operation is not allowed
    ////////////////////////////////////////////////////////////////////////
    public abstract boolean isSupported(IMediaGroup.SupportedOperation op);

    /////////////////////////////////////////////////////////////////
    // Method: copy
    // Description: Copies this MediaGroup and gives it a new name
    //              should be an implementation of a deep clone
    // Arguments: name - Name of the newly created media group
    // Return Value: none
    /////////////////////////////////////////////////////////////////
    public void copy(String name)
    {
        // The new group is created by the factory and filled from this group's repository before
        // it is added to the printer. This method does not return the copy.
        IMediaGroup mediaGroup = SystemRepository.getInstance().getPrinterFactory().createMediaGroup(name, printer);
        MediaGroupRepository.copyMediaGroup(this, mediaGroup);
        printer.addMediaGroup(mediaGroup);
    }

    /////////////////////////////////////////////////////////////////
    // Method: setRepository
    // Description: Set media group repository
    // Arguments: mediaGroupRepository - media group repository
    // Return Value:
    /////////////////////////////////////////////////////////////////
    public void setRepository( MediaGroupRepository mediaGroupRepository )
    {
        this.repository = mediaGroupRepository;
        // Every media already held is re-bound to its own repository first. Medias are then loaded
        // from the new repository only if it is not null.
        for(IMedia media : medias)
        {
            MediaRepository mediaRepo = MediaRepository.getRepository(media, true);
            media.setRepository(mediaRepo);
        }
        if(repository != null)
            MediaGroupRepository.loadMedias(this);
    }

    /////////////////////////////////////////////////////////////////
    // Method: getRepository
    // Description: Get media group repository
    // Arguments: none
    // Return Value: media group repository
    /////////////////////////////////////////////////////////////////
    public MediaGroupRepository getRepository()
    {
        return repository;
    }

    /////////////////////////////////////////////////////////////////
    // Method: addMedia
    // Description: Add media to media group
    // Arguments: Media to add to media group
    // Return Value:
    /////////////////////////////////////////////////////////////////
    public void addMedia(IMedia media)
    {
        if(!medias.contains(media))
            medias.add(media);
        // If the media does not already point to this group, it is told to. The equals check keeps
        // a media's setMediaGroup from calling back into this method endlessly.
        if(!equals(media.getMediaGroup()))
            media.setMediaGroup(this);
    }


    public IMedia createNewMedia(String name, String defaultName, IMediaGroup mediaGroup)
    {
        mediaGroup.getAllMedias(); // loads the medias, which getMedia does not
        String uniqueName = name;
        int n = 1;
        while (mediaGroup.getMedia(uniqueName) != null)
            uniqueName = defaultName + n++;
        IMedia media = SystemRepository.getInstance().getPrinterFactory().createMedia(uniqueName, mediaGroup);
        mediaGroup.addMedia(media);
        // A media prints with an ink configuration (saving derives its colour info from it): the
        // new one takes the printer's first enabled one.
        Collection<String> enabled = mediaGroup.getPrinter().getEnabledInkConfigurations();
        for (InkConfig inkConfig : mediaGroup.getPrinter().getAllInkConfigurations())
        {
            if (enabled.contains(inkConfig.getName()))
            {
                media.setInkConfig(inkConfig);
                break;
            }
        }
        media.save();
        return media;
    }

    public java.util.List<IMedia> getMedias()
    {
        return new ArrayList<IMedia>(getAllMedias());
    }

    public IPrinter getPrinter()
    {
        return printer;
    }

    public void setPrinter(IPrinter printer)
    {
        this.printer = printer;
    }

    /////////////////////////////////////////////////////////////////
    // Method: clearMedias
    // Description: Removes all of the medias for this media group
    // Arguments: none
    // Return Value:
    /////////////////////////////////////////////////////////////////
    public void clearMedias()
    {
        medias.clear();
    }

    /////////////////////////////////////////////////////////////////
    // Method: removeMedia
    // Description: Remove a media from media group
    // Arguments: Media to remove from the media group
    // Return Value:
    /////////////////////////////////////////////////////////////////
    public void removeMedia(IMedia media)
    {
        // The set is rebuilt without every element equal to the argument. A null argument removes
        // nothing.
        ArrayList<IMedia> mediaCopy = new ArrayList<IMedia>();
        Iterator<IMedia> iterator = medias.iterator();
        while(iterator.hasNext())
        {
            IMedia theMedia = iterator.next();
            if(!theMedia.equals(media))
                mediaCopy.add(theMedia);
        }
        medias.clear();
        medias.addAll(mediaCopy);
    }

    /////////////////////////////////////////////////////////////////
    // Method: getName
    // Description: Get name of media group
    // Arguments: none
    // Return Value: Name of media group
    /////////////////////////////////////////////////////////////////
    public String getName()
    {
        // The default group shows a display name in place of its process name. Use getProcessName
        // wherever the stored name is needed.
        if(isDefaultMediaGroup())
            return DEFAULT_GROUP_DISPLAYNAME;
        else
            return name;
    }

    /////////////////////////////////////////////////////////////////
    // Method: getProcessName
    // Description: Get process (native) name of media group
    // Arguments: none
    // Return Value: Process (native) name of media group
    /////////////////////////////////////////////////////////////////
    public String getProcessName()
    {
        return name;
    }

    public Collection<IMedia> getAllMedias()
    {
        // Medias load lazily, only when none are held. The result is a sorted copy, and it depends
        // on IMedia being Comparable.
        if( (medias == null || medias.size() == 0) && repository != null)
            MediaGroupRepository.loadMedias(this);
        ArrayList<IMedia> mediaCopy= new ArrayList<IMedia>(medias);
        Collections.sort(mediaCopy);
        return mediaCopy;
    }

    /////////////////////////////////////////////////////////////////
    // Method: getValidMedias
    // Description: Get list of valid medias
    // Arguments: none
    // Return Value: List of valid medias
    /////////////////////////////////////////////////////////////////
    public Collection<IMedia> getValidMedias()
    {
        Collection<IMedia> allMedias = getAllMedias();
        ArrayList<IMedia> validMedias = new ArrayList<IMedia>();
        Iterator<IMedia> it = allMedias.iterator();
        IMedia currMedia;
        while(it.hasNext())
        {
            currMedia = it.next();
            if (currMedia.isValid())
                validMedias.add(currMedia);
        }
        Collections.sort(validMedias);
        return validMedias;
    }

    public IMedia getMedia(String name)
    {
        // Unlike getAllModes-style access, this search never triggers the lazy load. It can return
        // null before any medias are loaded.
        Iterator<IMedia> mediaIterator = medias.iterator();
        while(mediaIterator.hasNext())
        {
            IMedia media = mediaIterator.next();
            if(media.getName().equals(name))
                return media;
        }
        return null;
    }

    /////////////////////////////////////////////////////////////////
    // Method: isDefaultMediaGroup
    // Description: Determines if this is the default (ungrouped) media group
    // Arguments: none
    // Return Value: true if this is the default group, otherwise false
    /////////////////////////////////////////////////////////////////
    public boolean isDefaultMediaGroup()
    {
        // The default group is recognised only by this exact process name. A null name would throw
        // here.
        return name.equals("_Ungrouped_");
    }
    
    /////////////////////////////////////////////////////////////////
    // Method: isValid
    // Description: Returns true if there is at least one valid media
    // Arguments: none
    // Return Value: true if there is at least one valid media
    /////////////////////////////////////////////////////////////////
    public boolean isValid()
    {
        Collection<IMedia> validMedias = getValidMedias();
        return (validMedias != null && validMedias.size() > 0);
    }

    /////////////////////////////////////////////////////////////////
    // Method: clone
    // Description: Clones the media group
    // Arguments: none
    // Return Value: clone of the media group
    /////////////////////////////////////////////////////////////////
    public IMediaGroup clone()
    {
        try
        {
            // The copy is shallow: the clone and the original share the same medias set, so
            // changes to either affect both.
            AbstractMediaGroup cloneObj = (AbstractMediaGroup)super.clone();
            return cloneObj;
        }
        catch(CloneNotSupportedException cnse)
        {
            //If this ever is ever not supported - then something is wrong
        }
        return null;
    }

    /////////////////////////////////////////////////////////////////
    // Method: compareTo
    // Description: Simple compare method to get proper
    //              ordering when knowing some variable only in the interface
    // Arguments: mediaGroup - media group to compare 'this' to
    // Return Value: case insensitive compare of two media group names
    /////////////////////////////////////////////////////////////////
    public int compareTo(IMediaGroup o)
    {
        // Any group that does not extend this class sorts before this one.
        if (!(o instanceof AbstractMediaGroup))
            return -1;
        return name.compareToIgnoreCase(((AbstractMediaGroup)o).name);
    }

    /////////////////////////////////////////////////////////////////
    // Method: toString
    // Description: Only need to override toString as implementation
    //              is the same for any extended class
    // Arguments: none
    // Return Value: display name of media group
    /////////////////////////////////////////////////////////////////
    public String toString()
    {
        return this.getName();
    }

    /**
     * Every operation below throws by default. Subclasses enable an operation by overriding it and
     * reporting it through isSupported.
     */
    public Collection<IMedia> getEditableMedias(boolean e)
    {
        throw new UnsupportedOperationException("getEditableMedias not supported");
    }

    public void remove()
    {
        throw new UnsupportedOperationException("remove not supported");
    }

    public void rename(String newName)
    {
        throw new UnsupportedOperationException("rename not supported");
    }

    public void save()
    {
        throw new UnsupportedOperationException("save not supported");
    }

    public void setName(String name)
    {
        throw new UnsupportedOperationException("setName not supported");
    }
}
