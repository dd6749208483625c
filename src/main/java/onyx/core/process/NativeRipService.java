/*
 * Runs a native rip for one RipRequest and loads its output as source images. process builds XML
 * instructions from the request's printer, media, mode, size, page and color settings and hands
 * them to a RipObject. While the rip runs, a task on a shared single-thread scheduler polls its
 * progress and forwards each reading to the registered listeners through updateRIPStatus. Once the
 * rip closes, files in the temp directory that share the output name's prefix are opened as
 * JAISourceImages. cancel only acts after process has created the RipObject, and sets the flag
 * that silences the RIPException an interrupted rip raises.
 */
package onyx.core.process;

import java.awt.Dimension;
import java.awt.color.ColorSpace;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Vector;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import onyx.core.source.colormanagement.CCXData;
import onyx.core.source.colormanagement.FloodFillSettings;
import onyx.core.source.colormanagement.ICCProfile;
import onyx.core.source.colormanagement.PureHues;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.core.sourceimage.JAISourceImageException;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.concurrency.PriorityThreadFactory;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.monitoring.DebugMonitor;
import onyx.framework.persistence.ByteArrayDO;
import onyx.framework.persistence.DataTree;
import onyx.framework.persistence.XMLDataTreeStrategy;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileNameCreator;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IMode.SupportedOperation;
import onyx.printer.impl.basic.BasicPrinterFactory;

/**
 * This class provides {@code RIPService}s to Onyx.
 *
 */
@LanguageResourceKey("core/process")
public class NativeRipService implements IRipService, RipObject.RIPStatusMonitor {

    /**
     * One polling thread shared by every instance, so the polling tasks of concurrent rips queue
     * on it; each task is cancelled and purged when its process call ends.
     */
    private static final ScheduledThreadPoolExecutor statusUpdateExecutor = new ScheduledThreadPoolExecutor(1, new PriorityThreadFactory(Thread.NORM_PRIORITY, "RipStatusUpdate Thread"));

    private final RipRequest ripRequest;
    private final Vector<RipStatus.Listener> listeners;
    /**
     * Set by process and read by cancel and the polling task; a new one is created on each process
     * call.
     */
    RipObject ripObject;
    /**
     * Set only after cancelRIP succeeds, so process can tell a RIPException caused by cancellation
     * from a real failure.
     */
    private boolean cancelled;
    /**
     * Milliseconds between the end of one status poll and the start of the next.
     */
    private static final int STATUS_UPDATE_DELAY = 250;

    public NativeRipService(RipRequest ripRequest) {
        this.ripRequest = ripRequest;
        listeners = new Vector<RipStatus.Listener>();
        cancelled = false;
    }

    public void addStatusListener(RipStatus.Listener listener) {
        // Null listeners are dropped here so updateRIPStatus can call every entry without a check.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void cancel() {
        // Before process creates the RipObject there is no rip to stop, so the call does nothing
        // and cancelled stays false.
        if (ripObject == null) {
            return;
        }
        try {
            if (false) throw (RIPException) null;
            ripObject.cancelRIP();
            cancelled = true;
        } catch (RIPException e) {
            // A failed cancel is only logged; cancelled stays false, so a later RIPException from
            // process is logged too.
            ErrorLog.getInstance().logError(e.toString());

        } catch (SecurityException e) {
            ErrorLog.getInstance().logError(e.toString() + ", Shutting down");
        }
    }

    public ISourceImage[] process() {
        ScheduledFuture<?> scheduledFuture = null;
        try {
            // The output file is the input's unique ID plus .tif in temp_dir, e.g. ID x7 gives
            // x7.tif; the pages the rip actually writes are found later by that prefix.
            String ripName = FileNameCreator.getUniqueID(ripRequest.getInputFile());
            String outputFileName = OnyxApp.getProperty("temp_dir") + File.separator;
            File outputFile = new File(outputFileName + ripName + ".tif");

            // The service passes itself as the rip's status monitor; the field must be set before
            // the polling task is scheduled, since the task reads it on its first run.
            ripObject = new RipObject(this);

            final Runnable statusMonitor = new Runnable() {
                public void run() {
                    try {
                        // status[1] is read as a percentage: 45 becomes 0.45, values over 100
                        // clamp to 1, and zero or negative reports IDLE instead. A RIPException
                        // from a poll is swallowed so later polls keep running.
                        double[] status = ripObject.getRIPStatus();
                        if (status[1] > 0) {
                            float statusPercent = Math.min(Math.max(0, (float) status[1] / 100), 1);
                            updateRIPStatus(new RipStatus(RipStatus.State.RENDERING, statusPercent));
                        } else {
                            updateRIPStatus(new RipStatus(RipStatus.State.IDLE, 0));
                        }
                    } catch (RIPException e) {
                    }

                }
            };
            // Polls at once, then again 250 ms after each poll finishes, until cancelled.
            scheduledFuture = statusUpdateExecutor.scheduleWithFixedDelay(statusMonitor, 0, STATUS_UPDATE_DELAY, TimeUnit.MILLISECONDS);

            // startRIP and closeRIP run in turn on the calling thread; if either throws, polling
            // is stopped by the finally block instead of the cancel below.
            ripObject.startRIP(getRipInstructions(outputFile));
            ripObject.closeRIP();
            scheduledFuture.cancel(true);

            // Collects the numbered or .tiff page files left next to the output name; finding none
            // means there is nothing to load, so null is returned without a status update.
            Collection<File> ripFiles = getRipFiles(outputFile);

            if (ripFiles == null || ripFiles.isEmpty()) {
                return null;
            }
            Collection<ISourceImage> sourceImages = new LinkedList<ISourceImage>();

            IMode mode = ripRequest.getMode();

            if (!mode.isSupported(SupportedOperation.SETTINGS)) { // we need to restore the settings this is a defined mode not those that are
                //super imposed on it to get proper display in the app
                mode = mode.getRepository().createMode(new BasicPrinterFactory(), mode.getMedia());
            }
            // The color space decides whether pages open as RGB: an OnxColorSpace answers isRGB
            // itself, and any other color space counts as RGB only if it is sRGB.
            ColorSpace colorSpace = mode.getInkConfig().getCompatibleColorSpace();
            boolean useRgbCs = true;
            if (colorSpace instanceof OnxColorSpace) {
                useRgbCs = ((OnxColorSpace) colorSpace).isRGB();
            } else {
                useRgbCs = colorSpace.isCS_sRGB();
            }

            // Pages load in the order getRipFiles returns them, which follows File.listFiles and
            // is not sorted; files gone since the listing are skipped.
            for (File file : ripFiles) {
                if (file.exists()) {
                    try {
                        if (false) throw (JAISourceImageException) null;
                        // The request's original size, when set, is given to every page image
                        // alike.
                        if (ripRequest.getOriginalSize() != null) {
                            sourceImages.add(new JAISourceImage(file, useRgbCs, ripRequest.getOriginalSize()));
                        } else {
                            sourceImages.add(new JAISourceImage(file, useRgbCs));
                        }
                    } catch (JAISourceImageException e) {
                        // A page that fails to open is logged and dropped; the other pages are
                        // still returned, so all pages failing gives an empty array, not null.
                        String errString = "Error: " + e.getLocalizedMessage();
                        ErrorLog.getInstance().logError(errString);
                    } catch (Error e) {
                        // A JVM Error aborts the whole load: listeners get an ERROR status
                        // carrying the fixed text out_of_mem for OutOfMemoryError or the error's
                        // message otherwise, and null is returned.
                        RipStatus status = new RipStatus(RipStatus.State.ERROR, 0);
                        status.message = "Error: " + e.getLocalizedMessage();
                        if (e instanceof OutOfMemoryError) {
                            status.message = "out_of_mem";
                        }
                        updateRIPStatus(status);
                        return null;
                    }
                }
            }
            // IDLE at zero progress marks the end of loading; it is sent only on this success
            // path, not when null is returned earlier.
            RipStatus status = new RipStatus(RipStatus.State.IDLE, 0);
            updateRIPStatus(status);

            return sourceImages.toArray(new ISourceImage[0]);

        } catch (RIPException e) {
            //even if we cancel the send to the printer the process is interrupted which creates an RIP Exception here that we need to hide
            if (!cancelled) {
                ErrorLog.getInstance().logError(e.toString());
            }
            return null;
        } catch (SecurityException e) {
            // Logged with a shutdown note; no status is sent, so listeners keep the last progress
            // reading.
            ErrorLog.getInstance().logError(e.toString() + ", Shutting down");
            return null;
        } finally {
            // Cancelling again is harmless after a normal run and needed when startRIP or closeRIP
            // threw; purge then drops cancelled tasks from the shared executor's queue.
            if (scheduledFuture != null) {
                scheduledFuture.cancel(true);
            }
            statusUpdateExecutor.purge();
        }
    }

    /**
     * Runs on the polling thread and on the thread calling process, so listeners can be called
     * from either.
     */
    public void updateRIPStatus(RipStatus status) {
        if (listeners.isEmpty()) {
            return;
        }
        for (RipStatus.Listener listener : listeners) {
            listener.ripStatusUpdated(status);
        }
    }

    /**
     * Cuts the output name at its last dot for the prefix, e.g. x7.tif gives x7, then keeps names
     * in that directory starting with the prefix whose extension is tiff in any case or an
     * integer: x7.tiff and x7.3 match, x7.tif itself does not.
     */
    private static Collection<File> getRipFiles(final File outputFile) {
        String s = outputFile.getName();
        final String prefix = s.substring(0, s.lastIndexOf('.'));

        File[] files = outputFile.getParentFile().listFiles(new FileFilter() {
            public boolean accept(File file) {
                String name = file.getName();
                int index = name.lastIndexOf('.');
                // With no dot, index is -1 and the whole name is taken as the extension.
                String ext = name.substring(index + 1);
                boolean isNumber = false;

                try {
                    // Any text Integer.parseInt accepts counts, including negative numbers such as
                    // -1.
                    Integer.parseInt(ext);
                    isNumber = true;
                } catch (NumberFormatException e) {
                }

                if (name.startsWith(prefix) && (ext.equalsIgnoreCase("tiff") || isNumber)) {
                    return true;
                }
                return false;
            }
        });

        Collection<File> fileList = new LinkedList<File>();
        for (File file : files) {
            fileList.add(file);
        }
        return fileList;
    }

    /**
     * Builds the instructions for the rip process as serialized XML.
     *
     * @return the instructions, or {@code null} if they could not be serialized
     */
    public byte[] getRipInstructions(File outputFile) {
        // Every value in this ServiceRequest tree is stored as text, under the root or in the
        // ps_settings, floodfill and color branches.
        DataTree request = new DataTree("ServiceRequest");
        request.addNode("printer", ripRequest.getPrinter().getName());
        // A mediagroup node is written only when the group name differs from the default group's,
        // ignoring case; the media node is written either way.
        if (!ripRequest.getMediaGroup().getName().equalsIgnoreCase(IMediaGroup.DEFAULT_GROUP_DISPLAYNAME)) {
            request.addNode("mediagroup", ripRequest.getMediaGroup().getName());
            request.addNode("media", ripRequest.getMedia().getName());
        } else {
            request.addNode("media", ripRequest.getMedia().getName());
        }
        request.addNode("mode", ripRequest.getMode().getName());
        request.addNode("input_file", ripRequest.getInputFile().getAbsolutePath());
        request.addNode("output_file", outputFile.getAbsolutePath());
        // pshop_path carries the onyx_home_dir property value.
        request.addNode("pshop_path", OnyxApp.getProperty("onyx_home_dir"));

        Dimension ripSize = ripRequest.getRipSize();
        request.addNode("width", Integer.toString(ripSize.width));
        request.addNode("height", Integer.toString(ripSize.height));

        DataTree ps_settings = request.createBranch("ps_settings");
        ps_settings.addNode("use_color_table", Boolean.toString(ripRequest.useColorTable()));
        ps_settings.addNode("cut_path_prefix", ripRequest.getCutPrefix());

        // A floodfill branch appears only when there are settings; each becomes a node named by
        // its channel holding its density as text, e.g. channel 3 at density 40 gives node 3 with
        // value 40.
        if (ripRequest.getFloodFillSettings() != null && ripRequest.getFloodFillSettings().count() > 0) {
            FloodFillSettings settings = ripRequest.getFloodFillSettings();
            DataTree tree = request.createBranch("floodfill");
            for (int i = 0; i < settings.count(); i++) {
                tree.addNode("" + settings.getChannel(i), "" + settings.getDensity(i));
            }
        }

        int[] pageNum = ripRequest.getPageNums();
        int page = -1;
        // Only a request for exactly one page other than -1 names a page, shifted down by one,
        // e.g. [3] writes 2; null, empty, multi-page or [-1] requests write -1.
        if (pageNum != null && pageNum.length == 1 && pageNum[0] != -1) {
            page = pageNum[0] - 1;
        }
        ps_settings.addNode("page_num", Integer.toString(page));

        CCXData ccxData = ripRequest.getCCXData();
        // The color branch with its intent and bpc nodes is written only when there is CCX data;
        // the profile branches under it may still be skipped one by one.
        if (ccxData != null) {
            // profile indices: 0 cmyk image, 1 cmyk vector, 2 rgb image, 3 rgb vector, 4 custom image
            DataTree color = request.createBranch("color");
            addProfileBranch(ccxData, color, 0);
            addProfileBranch(ccxData, color, 1);
            addProfileBranch(ccxData, color, 2);
            addProfileBranch(ccxData, color, 3);
            addProfileBranch(ccxData, color, 4);

            color.addNode("use_embedded_profile", Boolean.toString(ccxData.usesEmbeddedProfile()));
            color.addNode("use_embedded_render_intents", Boolean.toString(ccxData.usesEmbeddedRenderIntents()));

            color.addNode("cmyk_image_intent", ccxData.getIntent(0));
            color.addNode("cmyk_vector_intent", ccxData.getIntent(1));
            color.addNode("rgb_image_intent", ccxData.getIntent(2));
            color.addNode("rgb_vector_intent", ccxData.getIntent(3));
            color.addNode("custom_image_intent", ccxData.getIntent(4));

            color.addNode("cmyk_image_bpc", Boolean.toString(ccxData.getBPC(0)));
            color.addNode("cmyk_vector_bpc", Boolean.toString(ccxData.getBPC(1)));
            color.addNode("rgb_image_bpc", Boolean.toString(ccxData.getBPC(2)));
            color.addNode("rgb_vector_bpc", Boolean.toString(ccxData.getBPC(3)));
            color.addNode("custom_image_bpc", Boolean.toString(ccxData.getBPC(4)));
        }

        // The whole tree is logged only when debug monitoring is on.
        if (DebugMonitor.debugMonitoringEnabled()) {
            ErrorLog.getInstance().logInfo(request.toString());
        }

        try {
            // Serialized as XML into memory; an IOException yields null rather than partial bytes.
            ByteArrayDO bado = new ByteArrayDO();

            request.storeDataTree(bado, new XMLDataTreeStrategy());

            return bado.getByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    private String getString(String id) {
        return Factory.getInstance().getString(RIPService.class, id);
    }

    /**
     * Adds one profile branch under color for indices 0 to 4, named as in the index list above.
     * Nothing is added when the profile is null, the NoProfile constant or reports isNoProfile, or
     * when the index is out of range.
     */
    private void addProfileBranch(CCXData ccxData, DataTree parent, int index) {
        if (ccxData == null) {
            return;
        }

        ICCProfile ccxProfile;
        DataTree profileBranch = null;

        String pureHue = "pure_hue";

        ccxProfile = ccxData.getProfile(index);

        if (ccxProfile == null || ccxProfile == ICCProfile.NoProfile) {
            return;
        }

        // Indices 0 and 1 check for the default CMYK profile, 2 and 3 for the default RGB one and
        // 4 for the default custom one; a default profile is written with the path Default, any
        // other with its own path.
        switch (index) {
            case 0:
                if (!ccxProfile.isNoProfile()) {
                    profileBranch = parent.createBranch("cmyk_image");
                    if (ccxProfile.isDefaultCMYKProfile()) {
                        profileBranch.addNode("profile_path", "Default");
                    } else {
                        profileBranch.addNode("profile_path", ccxProfile.getPath());
                    }
                }
                break;
            case 1:
                if (!ccxProfile.isNoProfile()) {
                    profileBranch = parent.createBranch("cmyk_vector");
                    if (ccxProfile.isDefaultCMYKProfile()) {
                        profileBranch.addNode("profile_path", "Default");
                    } else {
                        profileBranch.addNode("profile_path", ccxProfile.getPath());
                    }
                }
                break;
            case 2:
                if (!ccxProfile.isNoProfile()) {
                    profileBranch = parent.createBranch("rgb_image");
                    if (ccxProfile.isDefaultRGBProfile()) {
                        profileBranch.addNode("profile_path", "Default");
                    } else {
                        profileBranch.addNode("profile_path", ccxProfile.getPath());
                    }
                }
                break;
            case 3:
                if (!ccxProfile.isNoProfile()) {
                    profileBranch = parent.createBranch("rgb_vector");
                    if (ccxProfile.isDefaultRGBProfile()) {
                        profileBranch.addNode("profile_path", "Default");
                    } else {
                        profileBranch.addNode("profile_path", ccxProfile.getPath());
                    }
                }
                break;
            case 4:
                if (!ccxProfile.isNoProfile()) {
                    profileBranch = parent.createBranch("custom_image");
                    if (ccxProfile.isDefaultCustomProfile()) {
                        profileBranch.addNode("profile_path", "Default");
                    } else {
                        profileBranch.addNode("profile_path", ccxProfile.getPath());
                    }
                }
                break;
        }

        // Still null when isNoProfile held or the index matched no case.
        if (profileBranch == null) {
            return;
        }

        // Pure hues become one string-array node listing every set flag in fixed order, e.g. red
        // and cyan set gives [Red, Cyan]; null hues add no node, while hues with no flag set add
        // an empty array.
        PureHues pureHues = ccxProfile.getHues();

        if (pureHues != null) {
            Vector<String> hues = new Vector<String>();

            String[] ids;

            if (pureHues.red == true) {
                hues.add("Red");
            }
            if (pureHues.green == true) {
                hues.add("Green");
            }
            if (pureHues.blue == true) {
                hues.add("Blue");
            }
            if (pureHues.cyan == true) {
                hues.add("Cyan");
            }
            if (pureHues.magenta == true) {
                hues.add("Magenta");
            }
            if (pureHues.yellow == true) {
                hues.add("Yellow");
            }
            if (pureHues.white == true) {
                hues.add("White");
            }
            if (pureHues.blackGray == true) {
                hues.add("Black/Gray");
            }
            if (pureHues.blackOnly == true) {
                hues.add("Black Only");
            }
            if (pureHues.hifiOrange == true) {
                hues.add("Orange");
            }
            if (pureHues.hifiRed == true) {
                hues.add("HiFi Red");
            }
            if (pureHues.hifiGreen == true) {
                hues.add("HiFi Green");
            }
            if (pureHues.hifiBlue == true) {
                hues.add("HiFi Blue");
            }

            ids = new String[hues.size()];
            // Copies the Vector's Object array into a String array, so the node gets String
            // values.
            System.arraycopy(hues.toArray(), 0, ids, 0, ids.length);

            profileBranch.addNode(pureHue, ids);
        }
    }
}
