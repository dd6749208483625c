/*
 * Holds one printer configuration: printer, media group, media, mode, page size, dot pattern and
 * print resolution, plus name strings for the first five of these. A static initializer builds a
 * shared list of active printers once, capped by the application's printer limit, and the
 * no-argument setDefaults searches that list. Each constructor tries the most specific setDefaults
 * overload first and steps down to less specific ones while the printer field is still null. It
 * then derives page size, dot pattern and resolution from the printer and mode it ended up with.
 * readResolve rebuilds the objects from the stored names by looking them up again through the
 * shared printer list.
 */
package onyx.core.printer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.Resolution;
import onyx.printer.IDotPattern;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.PageSize;
import onyx.printer.impl.basic.BasicPrinterFactory;
import onyx.repository.PrinterRepository;
import onyx.repository.SystemRepository;

/**
 * The object fields and the name fields are kept side by side. The setters update both, but every
 * name getter reads from the object, so the name fields matter mainly to readResolve, equals and
 * hashCode.
 */
@LanguageResourceKey("preflight/job")
public class PrinterSettings {

    /***************************** FIELDS *************************************/

    private IPrinter printer;
    private IMediaGroup mediaGroup;
    private IMedia media;
    private IMode mode;
    private PageSize pageSize;
    /**
     * Dot pattern and resolution are never chosen directly; they are derived from the current mode
     * by setMode, by the getDefault helpers or by readResolve.
     */
    private IDotPattern dotPattern;
    private Resolution resolution;

    /**
     * Names of the chosen objects, with "" standing for no object. They are filled by the setters,
     * copyNames and the getDefault helpers, and readResolve uses them to find the objects again.
     */
    private String printerName;
    private String mediaGroupName;
    private String mediaName;
    private String modeName;
    private String pageSizeName;

    /**
     * Shared by every instance and filled once when the class is initialised; getAllPrinters
     * returns this same list, not a copy.
     */
    private static ArrayList<IPrinter> allPrinters = new ArrayList<IPrinter>();

    static {
        // Generate list of printers from repositories
        Collection<PrinterRepository> printers = SystemRepository.getInstance().getPrinters();
        // Upper bound on how many active printers are kept; active printers beyond it are dropped
        // with a logged error.
        final int numPrinters = OnyxApp.getInstance().getNumPrinters();
        int count = numPrinters;
        if (printers != null && !printers.isEmpty()) {
            for (PrinterRepository p : printers) {
                IPrinter printer = p.createPrinter();

                // Null or inactive printers are skipped without using up any of the allowed count.
                if (printer != null && printer.isActive()) {
                    // The check runs before the decrement. With numPrinters = 2 and three active
                    // printers, count goes 2 → 1 (add), 1 → 0 (add), then 0 <= 0 is true, so the
                    // third printer is logged and the loop stops. With numPrinters = 0, no printer
                    // is added.
                    if (count-- <= 0) {
                        ErrorLog.getInstance().logError("Your system has more active printers " +
                                "than the " + numPrinters + " allowed.  Limiting the active printers " +
                                "to " + numPrinters + ".");
                        break;
                    }
                    allPrinters.add(printer);
                }
            }
        }
        // The list is not added to anywhere else in this class, so spare capacity is released
        // here.
        allPrinters.trimToSize();
    }

    /***************************** CONSTRUCTORS *******************************/

    /**
     * Initialize the print settings using the first available printer, mediaGroup, media, mode.
     */
    public PrinterSettings() {
        // setDefaults() either fills printer, media group, media and mode or ends the process, so
        // printer is set by the time the page size is derived.
        this.setDefaults();
        pageSize = getDefaultPageSize(printer);
        dotPattern = getDefaultDotPattern(mode);
        resolution = getDefaultResolution(mode);
    }

    /**
     * Initialize the print settings using the passed in printer.
     *
     * @param printer - Printer for these print settings.
     */
    public PrinterSettings(IPrinter printer) {
        // setDefaults(printer) leaves the fields unchanged when the printer offers no mode at all.
        // Because fields start out null, a still-null printer signals that failure, and the global
        // search takes over.
        this.setDefaults(printer);
        if (this.printer == null) {
            this.setDefaults();
        }
        // The name fields record the arguments as passed, while the name getters report the
        // objects actually chosen, which after a fallback may belong to another printer.
        this.printerName = printer != null ? printer.getName() : "";
        pageSize = getDefaultPageSize(this.printer);
        dotPattern = getDefaultDotPattern(mode);
        resolution = getDefaultResolution(mode);
    }

    /**
     * Contructs the print settings using the given printer and media group.  If the printer/medagroup
     * combination does not exist as a set of settings then the best default for the given
     * printer/mediaGroup is used, if there isn't one, then it gets the best default based on printer,
     * and if none of those are valid then the best default is used.
     *
     * @param printer -     Printer used for these print settings.
     * @param mediaGroup -  Media Group used for these print settings.
     */
    public PrinterSettings(IPrinter printer, IMediaGroup mediaGroup) {
        // Fallback ladder: first a group-specific search, then one over the whole printer, then
        // the global search. Each later step runs only while this.printer is still null.
        this.setDefaults(printer, mediaGroup);
        if (this.printer == null) {
            this.setDefaults(printer);
            if (this.printer == null) {
                this.setDefaults();
            }
        }
        this.printerName = printer != null ? printer.getName() : "";
        this.mediaGroupName = mediaGroup != null ? mediaGroup.getName() : "";
        pageSize = getDefaultPageSize(this.printer);
        dotPattern = getDefaultDotPattern(mode);
        resolution = getDefaultResolution(mode);
    }

    /**
     * Contructs the print settings using the given printer, mediaGroup & media.  If the pgrinter/mediaGroup/media
     * combination does not exist as a set of settings then the best default for the given
     * printer/mediaGroup/media is used, if there isn't one, then it gets the best default based on
     * printer/mediaGroup, and if none of those are valid then the best default is used.
     *
     * @param printer -     Printer used for these print settings.
     * @param mediaGroup -  Media Group used for these print settings.
     * @param media -       Media used for these print settings.
     */
    public PrinterSettings(IPrinter printer, IMediaGroup mediaGroup, IMedia media) {
        // Same ladder, one level deeper: the media first, then its group, then the printer, then
        // every printer.
        this.setDefaults(printer, mediaGroup, media);
        if (this.printer == null) {
            this.setDefaults(printer, mediaGroup);
            if (this.printer == null) {
                this.setDefaults(printer);
                if (this.printer == null) {
                    this.setDefaults();
                }
            }
        }
        this.printerName = printer != null ? printer.getName() : "";
        this.mediaGroupName = mediaGroup != null ? mediaGroup.getName() : "";
        this.mediaName = media != null ? media.getName() : "";
        pageSize = getDefaultPageSize(this.printer);
        dotPattern = getDefaultDotPattern(mode);
        resolution = getDefaultResolution(mode);
    }

    /**
     * Contructs the print settings using the given printer, mediaGroup, media & mode.  If the mode
     * is complete, the given printer/mediaGroup/media/mode are used.  Otherwise the best default from
     * the passed in printer/mediaGroup/media is used next. If there isn't one, then it gets the best
     * default based on printer/mediaGroup, then on printer, and if none of those are valid then the
     * best default is used.
     *
     * @param printer -     Printer used for these print settings.
     * @param mediaGroup -  Media Group used for these print settings.
     * @param media -       Media used for these print settings.
     * @param mode -        Mode used for these print settings.
     */
    public PrinterSettings(IPrinter printer, IMediaGroup mediaGroup, IMedia media, IMode mode) {
        // mode must not be null here, since isComplete is called on it. A complete mode is taken
        // together with the given printer, group and media without any search.
        if (mode.isComplete()) {
            this.printer = printer;
            this.mediaGroup = mediaGroup;
            this.media = media;
            this.mode = mode;
        } else {
            this.setDefaults(printer, mediaGroup, media);
            if (this.printer == null) {
                this.setDefaults(printer, mediaGroup);
                if (this.printer == null) {
                    this.setDefaults(printer);
                    if (this.printer == null) {
                        this.setDefaults();
                    }
                }
            }
        }
        this.printerName = printer != null ? printer.getName() : "";
        this.mediaGroupName = mediaGroup != null ? mediaGroup.getName() : "";
        this.mediaName = media != null ? media.getName() : "";
        this.modeName = mode != null ? mode.getName() : "";
        pageSize = getDefaultPageSize(this.printer);
        // Uses this.mode, not the argument, because a fallback may have picked a different mode.
        dotPattern = getDefaultDotPattern(this.mode);
        resolution = getDefaultResolution(this.mode);
    }

    /**
     * Contructs the print settings using the given printer, mediaGroup, media, mode & page size.
     *
     * @param printer -     Printer used for these print settings.
     * @param mediaGroup -  Media Group used for these print settings.
     * @param media -       Media used for these print settings.
     */
    public PrinterSettings(IPrinter printer, IMediaGroup mediaGroup, IMedia media, IMode mode, PageSize pageSize) {
        // No search or fallback: every argument is stored as given, nulls included, and a null
        // object leaves its name as "".
        this.printer = printer;
        this.printerName = printer != null ? printer.getName() : "";
        this.mediaGroup = mediaGroup;
        this.mediaGroupName = mediaGroup != null ? mediaGroup.getName() : "";
        this.media = media;
        this.mediaName = media != null ? media.getName() : "";
        this.mode = mode;
        this.modeName = mode != null ? mode.getName() : "";
        this.pageSize = pageSize;
        this.pageSizeName = pageSize != null ? pageSize.getName() : "";
        // Dot pattern and resolution are not taken as arguments; they are derived from the mode,
        // so a null mode gives no dot pattern and the screen resolution.
        this.dotPattern = getDefaultDotPattern(this.mode);
        this.resolution = getDefaultResolution(this.mode);
    }


    /**
     * Copy constructor.
     */
    public PrinterSettings(PrinterSettings objectToCopy) {
        // Copies references only, so both instances share the same printer, media and mode
        // objects.
        this.printer = objectToCopy.printer;
        this.printerName = objectToCopy.printerName;
        this.mediaGroup = objectToCopy.mediaGroup;
        this.mediaGroupName = objectToCopy.mediaGroupName;
        this.media = objectToCopy.media;
        this.mediaName = objectToCopy.mediaName;
        this.mode = objectToCopy.mode;
        this.modeName = objectToCopy.modeName;
        this.pageSize = objectToCopy.pageSize;
        this.pageSizeName = objectToCopy.pageSizeName;
        this.dotPattern = objectToCopy.dotPattern;
        this.resolution = objectToCopy.resolution;
    }

    /***************************** METHODS *************************************/

    private Object readResolve() {
        // Walks the shared printer list for the first printer whose name equals printerName. If
        // none matches, every field stays as it was and this is returned unchanged.
        IPrinter foundPrinter = null;
        IPrinter tmpPrinter;
        for (Iterator<IPrinter> it = allPrinters.iterator(); it.hasNext();) {
            tmpPrinter =  it.next();
            if (tmpPrinter.getName().equals(printerName)) {
                foundPrinter = tmpPrinter;
                setPrinter(tmpPrinter);
                break;
            }
        }

        // Look for saved printer
        if (foundPrinter != null) {
            // the xxxName properities were restored by default.
            // need to restore the others
            PageSize foundPageSize = foundPrinter.getPageSize(pageSizeName);
            // A stored page size name the printer no longer knows falls back to the printer's
            // default page size.
            if (foundPageSize == null) {
                foundPageSize = foundPrinter.getDefaultPageSize();
            }
            setPageSize(foundPageSize);

            IMediaGroup foundMediaGroup = foundPrinter.getMediaGroup(mediaGroupName);
            // Called even with null, which clears mediaGroupName. The same holds for setMedia and
            // setMode below, so a failed lookup wipes the stored names from that level down.
            setMediaGroup(foundMediaGroup);
            if (foundMediaGroup != null) {
                // found the media group
                IMedia foundMedia = foundMediaGroup.getMedia(mediaName);
                setMedia(foundMedia);
                if (foundMedia != null) {
                    // found the media
                    IMode foundMode = foundMedia.getMode(modeName);
                    // setMode may replace the mode internally when it lacks SETTINGS support, but
                    // foundMode still refers to the looked-up mode, so the check below creates a
                    // replacement again.
                    setMode(foundMode);
                    if (foundMode != null) {
                        // found the mode
                        if (!foundMode.isSupported(IMode.SupportedOperation.SETTINGS)) {
                            // Recreate mode if necessary
                            foundMode = foundMode.getRepository().createMode(new BasicPrinterFactory(),
                                    foundMode.getMedia());
                        }

                        // Restore dot pattern and resolution from mode
                        dotPattern = foundMode.getDotPattern();
                        // Overwrites the dot pattern and resolution that setMode just set, taking
                        // them from foundMode, which may be the freshly created replacement.
                        resolution = foundMode.getResolution();
                    }
                }
            }
        }
        return this;
    }

    public IPrinter getPrinter() {
        return printer;
    }

    /**
     * Returns the shared static list itself; a change made through it is seen by every instance.
     */
    public static Collection<IPrinter> getAllPrinters() {
        return allPrinters;
    }

    /**
     * Derived from the printer object rather than the printerName field. The other name getters
     * below follow the same rule.
     */
    public String getPrinterName() {
        return printer != null ? printer.getName() : "";
    }

    public IMediaGroup getMediaGroup() {
        return mediaGroup;
    }

    public String getMediaGroupName() {
        return mediaGroup != null ? mediaGroup.getName() : "";
    }

    public IMedia getMedia() {
        return media;
    }

    public String getMediaName() {
        return media != null ? media.getName() : "";
    }

    public IMode getMode() {
        return mode;
    }

    public String getModeName() {
        return mode != null ? mode.getName() : "";
    }

    public PageSize getPageSize() {
        return pageSize;
    }

    public String getPageSizeName() {
        return pageSize != null ? pageSize.getName() : "";
    }

    public IDotPattern getDotPattern() {
        return dotPattern;
    }

    public String getDotPatternName() {
        return dotPattern != null ? dotPattern.getName() : "";
    }

    public Resolution getPrintResolution() {
        return resolution;
    }

    /**
     * Does not touch media group, media or mode, so callers changing the printer must reset those
     * themselves.
     */
    public void setPrinter(IPrinter printer) {
        this.printer = printer;
        this.printerName = printer != null ? printer.getName() : "";
    }

    public void setMediaGroup(IMediaGroup mediaGroup) {
        this.mediaGroup = mediaGroup;
        this.mediaGroupName = mediaGroup != null ? mediaGroup.getName() : "";
    }

    public void setMedia(IMedia media) {
        // Media that cannot hold settings is swapped for a new instance created by its repository
        // for the same media group. The stored name comes from the replacement.
        if (media != null && !media.isSupported(IMedia.SupportedOperation.SETTINGS)) {
            media = media.getRepository().createMedia(new BasicPrinterFactory(),
                    media.getMediaGroup());
        }
        this.media = media;
        this.mediaName = media != null ? media.getName() : "";
    }

    public void setMode(IMode mode) {
        // Same swap as setMedia, for modes: the repository creates a mode for the same media.
        if (mode != null && !mode.isSupported(IMode.SupportedOperation.SETTINGS)) {
            mode = mode.getRepository().createMode(new BasicPrinterFactory(),
                    mode.getMedia());
        }
        this.mode = mode;
        this.modeName = mode != null ? mode.getName() : "";
        // Resolution and dot pattern follow the new mode; a null mode clears both.
        this.resolution = mode != null ? mode.getResolution() : null;
        this.dotPattern = mode != null ? mode.getDotPattern() : null;
    }

    public void setPageSize(PageSize pageSize) {
        this.pageSize = pageSize;
        this.pageSizeName = pageSize != null ? pageSize.getName() : "";
    }

    /** Keeps the stored names in step with the printer, group, media and mode just chosen. */
    private void copyNames() {
        // Needs all four objects to be non-null, which holds because each caller sets them just
        // before. pageSizeName is left untouched.
        this.printerName = printer.getName();
        this.mediaGroupName = mediaGroup.getName();
        this.mediaName = media.getName();
        this.modeName = mode.getName();
    }

    /**
     * Picks the first combination across all printers in three passes of falling strictness: a
     * valid group and valid media with a complete mode; then any group and media with a complete
     * mode; then the very first mode found. The first match fills all four fields and returns.
     */
    public void setDefaults() {

        // See if any valid printer/mediagroup/media/mode combos exist
        for (IPrinter printer : allPrinters) {
            for (IMediaGroup mediaGroup : printer.getMediaGroups()) {
                if (!mediaGroup.isValid()) {
                    continue;
                }

                for (IMedia media : mediaGroup.getAllMedias()) {
                    if (!media.isValid()) {
                        continue;
                    }

                    for (IMode mode : media.getAllModes()) {
                        if (mode.isComplete()) {
                            this.printer = printer;
                            this.mediaGroup = mediaGroup;
                            this.media = media;
                            this.mode = mode;
                            copyNames();
                            return;
                        }
                    }
                }
            }
        }

        // Check for any printer/mediagroup/media combos, valid or not, that have a complete mode
        for (IPrinter printer : allPrinters) {
            Collection<IMediaGroup> mediaGroups = printer.getMediaGroups();
            for (IMediaGroup mediaGroup : mediaGroups) {

                for (IMedia media : mediaGroup.getAllMedias()) {
                    for (IMode mode : media.getAllModes()) {
                        if (mode.isComplete()) {
                            this.printer = printer;
                            this.mediaGroup = mediaGroup;
                            this.media = media;
                            this.mode = mode;
                            copyNames();
                            return;
                        }
                    }
                }
            }
        }


        // Return the first printer, media group, media, & mode found.
        for (IPrinter printer : allPrinters) {
            Collection<IMediaGroup> mediaGroups = printer.getMediaGroups();
            for (IMediaGroup mediaGroup : mediaGroups) {

                for (IMedia media : mediaGroup.getAllMedias()) {
                    for(IMode mode : media.getAllModes()){
                        this.printer = printer;
                        this.mediaGroup = mediaGroup;
                        this.media = media;
                        this.mode = mode;
                        copyNames();
                        return;
                    }
                }
            }
        }

        // No printer offers any mode at all. A dialog shows the no_printers text, then the process
        // ends with exit status 3, so callers never see the fields left unfilled.
        new MessageDialog(null, getString("no_printers"), null, 0).
                showDialog(true);
        System.exit(3);
    }

    /**
     * Same three passes as the global search, limited to one printer, with a warning logged before
     * each weaker pass. If the printer has no mode at all, an error is logged and the fields are
     * left unchanged; the constructors rely on this. printer must not be null.
     */
    public void setDefaults(IPrinter printer) {
        Collection<IMediaGroup> mediaGroups = printer.getMediaGroups();

        // Check for valid printer/mediagroup/media combos
        for (IMediaGroup mediaGroup : mediaGroups) {
            if (!mediaGroup.isValid()) {
                continue;
            }

            for (IMedia media : mediaGroup.getAllMedias()) {
                if (!media.isValid()) {
                    continue;
                }

                for (IMode mode : media.getAllModes()) {
                    if (mode.isComplete()) {
                        this.printer = printer;
                        this.mediaGroup = mediaGroup;
                        this.media = media;
                        this.mode = mode;
                        copyNames();
                        return;
                    }
                }
            }
        }

        ErrorLog.getInstance().logWarning("No valid/complete mediaGroup/media/mode found for " +
                printer.getName() + " printer.");

        // Check for any mediagroup/media combos, valid or not, that have a complete mode
        for (IMediaGroup mediaGroup : mediaGroups) {
            for (IMedia media : mediaGroup.getAllMedias()) {
                for (IMode mode : media.getAllModes()) {
                    if (mode.isComplete()) {
                        this.printer = printer;
                        this.mediaGroup = mediaGroup;
                        this.media = media;
                        this.mode = mode;
                        copyNames();
                        return;
                    }
                }
            }
        }

        ErrorLog.getInstance().logWarning("No complete mode found for " +
                printer.getName() + " printer.");

        for (IMediaGroup mediaGroup : mediaGroups) {
            for (IMedia media : mediaGroup.getAllMedias()) {
                for(IMode mode : media.getAllModes()){
                    this.printer = printer;
                    this.mediaGroup = mediaGroup;
                    this.media = media;
                    this.mode = mode;
                    copyNames();
                    return;
                }
            }
        }

        ErrorLog.getInstance().logError("No mode found for " +
                printer.getName() + " printer.");
    }

    /**
     * Three passes limited to one media group: valid media with a complete mode, then any media
     * with a complete mode, then the first mode. If the group has no modes, the fields are left
     * unchanged and an error is logged.
     */
    public void setDefaults(IPrinter printer, IMediaGroup mediaGroup) {

        // Check for valid printer/mediagroup/media combos
        for (IMedia media : mediaGroup.getAllMedias()) {
            if (!media.isValid()) {
                continue;
            }

            for (IMode mode : media.getAllModes()) {
                if (mode.isComplete()) {
                    this.printer = printer;
                    this.mediaGroup = mediaGroup;
                    this.media = media;
                    this.mode = mode;
                    copyNames();
                    return;
                }
            }
        }

        ErrorLog.getInstance().logWarning("No valid/complete mediaGroup/media/mode found for " +
                printer.getName() + " printer.");

        // Check for any media, valid or not, that has a complete mode
        for (IMedia media : mediaGroup.getAllMedias()) {
            for (IMode mode : media.getAllModes()) {
                if (mode.isComplete()) {
                    this.printer = printer;
                    this.mediaGroup = mediaGroup;
                    this.media = media;
                    this.mode = mode;
                    copyNames();
                    return;
                }
            }
        }

        ErrorLog.getInstance().logWarning("No complete mode found for " +
                printer.getName() + " printer.");

        for (IMedia media : mediaGroup.getAllMedias()) {
            for(IMode mode : media.getAllModes()){
                this.printer = printer;
                this.mediaGroup = mediaGroup;
                this.media = media;
                this.mode = mode;
                copyNames();
                return;
            }
        }

        ErrorLog.getInstance().logError("No mode found for " +
                printer.getName() + " printer.");
    }

    /**
     * Limited to one media: first a complete mode, then any mode. If the media has no modes, the
     * fields are left unchanged, which lets the calling constructor fall back further.
     */
    public void setDefaults(IPrinter printer, IMediaGroup mediaGroup, IMedia media) {

        // Check for a complete mode of the media
        for (IMode mode : media.getAllModes()) {
            if (mode.isComplete()) {
                this.printer = printer;
                this.mediaGroup = mediaGroup;
                this.media = media;
                this.mode = mode;
                copyNames();
                return;
            }
        }

        ErrorLog.getInstance().logWarning("No complete mode found for " +
                printer.getName() + " printer.");

        // Fall back to the first mode of the media, complete or not
        for(IMode mode : media.getAllModes()){
            this.printer = printer;
            this.mediaGroup = mediaGroup;
            this.media = media;
            this.mode = mode;
            copyNames();
            return;
        }


        ErrorLog.getInstance().logError("No mode found for " +
                printer.getName() + " printer.");
    }

    /**
     * First printer in the shared list, or null when no printer was loaded.
     */
    private IPrinter getDefaultPrinter() {
        if (!allPrinters.isEmpty()) {
            return allPrinters.iterator().next();
        }

        return null;
    }

    /**
     * First valid media group, else the first one; it also records the chosen name in
     * mediaGroupName as a side effect. Returns null for a null printer or an empty or null
     * collection.
     */
    private IMediaGroup getDefaultMediaGroup(IPrinter printer) {
        if (printer == null) {
            return null;
        }

        Collection<IMediaGroup> mediaGroups = printer.getMediaGroups();
        if (mediaGroups == null || mediaGroups.isEmpty()) {
            return null;
        }

        for (IMediaGroup mediaGroup : mediaGroups) {
            if (mediaGroup.isValid()) {
                mediaGroupName = mediaGroup.getName();
                return mediaGroup;
            }
        }

        IMediaGroup mediaGroup = mediaGroups.iterator().next();
        mediaGroupName = mediaGroup.getName();
        return mediaGroup;
    }
    /**
     * Same rule as for media groups: the first valid media, else the first media, recording
     * mediaName.
     */
    private IMedia getDefaultMedia(IMediaGroup mediaGroup) {
        if (mediaGroup == null) {
            return null;
        }

        Collection<IMedia> medias = mediaGroup.getAllMedias();
        if (medias == null || medias.isEmpty()) {
            return null;
        }

        for (IMedia media : medias) {
            if (media.isValid()) {
                mediaName = media.getName();
                return media;
            }
        }

        IMedia media = medias.iterator().next();
        mediaName = media.getName();
        return media;
    }

    /**
     * First complete mode, else the first mode, recording modeName.
     */
    private IMode getDefaultMode(IMedia media) {
        if (media == null) {
            return null;
        }

        Collection<IMode> modes = media.getAllModes();
        if (modes == null || modes.isEmpty()) {
            return null;
        }

        for (IMode mode : modes) {
            if (mode.isComplete()) {
                modeName = mode.getName();
                return mode;
            }
        }

        IMode mode = modes.iterator().next();
        modeName = mode.getName();
        return mode;
    }

    private PageSize getDefaultPageSize(IPrinter printer) {
        if (printer == null) {
            return null;
        }
        // The printer's default page size; pageSizeName is set from it as a side effect.
        PageSize pageSize = printer.getDefaultPageSize();
        pageSizeName = pageSize.getName();
        return pageSize;
    }

    /**
     * Three outcomes. A mode that supports SETTINGS supplies its own dot pattern. Otherwise a
     * temporary mode built by its repository supplies it. With no mode, or when the repository
     * builds none, the result is null.
     */
    private IDotPattern getDefaultDotPattern(IMode mode){
        if (mode != null && mode.isSupported(IMode.SupportedOperation.SETTINGS)) {
            return mode.getDotPattern();
        }

        if (mode != null) {
            IMode tempMode = mode.getRepository().createMode(new BasicPrinterFactory(), mode.getMedia());
            if (tempMode != null) {
                return tempMode.getDotPattern();
            }
        }

        return null;
    }
    private Resolution getDefaultResolution(IMode mode){
        if (mode != null && mode.isSupported(IMode.SupportedOperation.SETTINGS)) {
            return mode.getResolution();
        }

        if (mode != null) {
            IMode tempMode = mode.getRepository().createMode(new BasicPrinterFactory(), mode.getMedia());
            if (tempMode != null) {
                return tempMode.getResolution();
            }
        }

        // Unlike the dot pattern, resolution never ends up null here: it falls back to the screen
        // resolution when the mode is null or cannot be rebuilt.
        return Resolution.getScreenResolution();
    }

      /**
       * Two settings are equal only when all twelve fields match, objects and names alike, with
       * null equal only to null.
       */
      @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PrinterSettings that = (PrinterSettings) o;

        if (dotPattern != null ? !dotPattern.equals(that.dotPattern) : that.dotPattern != null) {
            return false;
        }
        if (media != null ? !media.equals(that.media) : that.media != null) {
            return false;
        }
        if (mediaGroup != null ? !mediaGroup.equals(that.mediaGroup) : that.mediaGroup != null) {
            return false;
        }
        if (mediaGroupName != null ? !mediaGroupName.equals(that.mediaGroupName) : that.mediaGroupName != null) {
            return false;
        }
        if (mediaName != null ? !mediaName.equals(that.mediaName) : that.mediaName != null) {
            return false;
        }
        if (mode != null ? !mode.equals(that.mode) : that.mode != null) {
            return false;
        }
        if (modeName != null ? !modeName.equals(that.modeName) : that.modeName != null) {
            return false;
        }
        if (pageSize != null ? !pageSize.equals(that.pageSize) : that.pageSize != null) {
            return false;
        }
        if (pageSizeName != null ? !pageSizeName.equals(that.pageSizeName) : that.pageSizeName != null) {
            return false;
        }
        if (printer != null ? !printer.equals(that.printer) : that.printer != null) {
            return false;
        }
        if (printerName != null ? !printerName.equals(that.printerName) : that.printerName != null) {
            return false;
        }
        if (resolution != null ? !resolution.equals(that.resolution) : that.resolution != null) {
            return false;
        }

        return true;
    }

    /**
     * Determine the hashcode based on all fields (objects and names)
     */
    @Override
    public int hashCode() {
        // Combines the same twelve fields that equals compares, using the usual multiply-by-31
        // scheme, so equal settings always produce equal hash codes.
        int result = printer != null ? printer.hashCode() : 0;
        result = 31 * result + (mediaGroup != null ? mediaGroup.hashCode() : 0);
        result = 31 * result + (media != null ? media.hashCode() : 0);
        result = 31 * result + (mode != null ? mode.hashCode() : 0);
        result = 31 * result + (pageSize != null ? pageSize.hashCode() : 0);
        result = 31 * result + (dotPattern != null ? dotPattern.hashCode() : 0);
        result = 31 * result + (resolution != null ? resolution.hashCode() : 0);
        result = 31 * result + (printerName != null ? printerName.hashCode() : 0);
        result = 31 * result + (mediaGroupName != null ? mediaGroupName.hashCode() : 0);
        result = 31 * result + (mediaName != null ? mediaName.hashCode() : 0);
        result = 31 * result + (modeName != null ? modeName.hashCode() : 0);
        result = 31 * result + (pageSizeName != null ? pageSizeName.hashCode() : 0);
        return result;
    }

    /*
   * Fetches the resource with the given key from the ResourceProvider utility.
   * @param key    The key for the resource to fetch.
   * @return The resource with the given key.
   */
    protected static String getString(String key) {
        // Looks the key up through ResourceProvider with this class as the context, for example
        // no_printers in the global setDefaults.
        return ResourceProvider.Factory.getInstance().getString(PrinterSettings.class, key);
    }

}
