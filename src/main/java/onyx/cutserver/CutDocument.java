/*
 * Wraps one cut-job XML file and the cutter chosen for it, and holds the parsed CutFile once load
 * succeeds. The one-argument constructor picks a cutter from the device model read from the file.
 * load reads the XML, may copy the file into the input directory, orders layer settings from the
 * cutter, and for some devices rebuilds the file with inset registration marks. Property accessors
 * pass through to the CutFile and return fixed defaults, or do nothing, until load has set it.
 * save writes the file back, cut submits it and waits, and archive and delete act on the file on
 * disk.
 */
package onyx.cutserver;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import onyx.core.cutfile.CutAlignmentMethod;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutFileUtils;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutfile.CutRotation;
import onyx.core.cutfile.xml.CutFileInfo;
import onyx.core.cutfile.xml.CutFileInfoXMLParser;
import onyx.core.cutfile.xml.CutFileXMLUtils;
import onyx.core.cutservice.CutRequest;
import onyx.core.cutservice.ICutStatusListener;
import onyx.core.cutter.CutProvider;
import onyx.core.cutter.ICutter;
import onyx.core.cutter.ICutterDriver.Rotate;
import onyx.core.cutter.ICutterSetting;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;
import onyx.framework.utils.UnitConvert;

public class CutDocument {
    /**
     * Path of the job file, which load may repoint to a copy in the input directory, so save,
     * archive and delete then act on that copy.
     */
    private File file;
    /**
     * Null until load is called, and set back to null when reading fails, which is what the
     * accessors test before touching it.
     */
    private CutFile cutFile;
    /**
     * May stay null, in which case load skips the layer-setting steps and cut returns false.
     */
    private ICutter cutter;
    /**
     * Changed only through setDirtyFlag and cleared by save.
     */
    private boolean dirtyFlag;
    /**
     * Set to true by load once the XML has been read and the layers set up, and never reset
     * afterwards.
     */
    private boolean loaded;

    /**
     * Takes the first cutter from CutProvider whose type's PShop ID equals the parsed deviceModel;
     * if the info can't be parsed or nothing matches, the cutter stays null from the delegated
     * constructor.
     */
    public CutDocument(File file) {
        this(file, null);
        CutFileInfoXMLParser parser = new CutFileInfoXMLParser(null);
        CutFileInfo info = parser.parse(file);
        if (info != null) {
            for (ICutter cutterIter : CutProvider
                    .getInstance().getAllCutters()) {
                if (cutterIter.getCutterType().getPShopID()
                        .equals(info.deviceModel)) {
                    this.cutter = cutterIter;
                    break;
                }
            }
        }
    }

    /**
     * Does no I/O; the CutFile is only read later by load.
     */
    public CutDocument(File file, ICutter cutter) {
        this.file = file;
        this.cutter = cutter;
        this.dirtyFlag = false;
        this.loaded = false;
    }

    public ICutter getCutter() {
        return this.cutter;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public boolean isDirty() {
        return this.dirtyFlag;
    }

    public void setDirtyFlag(boolean flag) {
        this.dirtyFlag = flag;
    }

    public CutAlignmentMethod getAlignmentMethod() {
        if (this.cutFile != null) {
            return this.cutFile.alignment;
        }
        return CutAlignmentMethod.AUTOMATIC;
    }

    public void setAlignmentMethod(CutAlignmentMethod cutAlignmentMethod) {
        if (cutFile != null) {
            this.cutFile.alignment = cutAlignmentMethod;
        }
    }

    public boolean getMirrorCut() {
        if (this.cutFile != null) {
            return this.cutFile.mirrorCut;
        }
        return false;
    }

    public void setMirrorCut(boolean mirrorCut) {
        if (this.cutFile != null) {
            this.cutFile.mirrorCut = mirrorCut;
        }
    }

    public double getXScale() {
        if (this.cutFile != null) {
            return this.cutFile.xScale;
        }
        return 1;
    }

    public void setXScale(double scaleX) {
        if (this.cutFile != null) {
            this.cutFile.xScale = scaleX;
        }
    }

    public double getYScale() {
        if (this.cutFile != null) {
            return this.cutFile.yScale;
        }
        return 1;
    }

    public void setYScale(double scaleY) {
        if (this.cutFile != null) {
            this.cutFile.yScale = scaleY;
        }
    }

    public int getXCopies() {
        if (this.cutFile != null) {
            return this.cutFile.xCopies;
        }
        return 1;
    }

    public void setXCopies(int copiesX) {
        if (this.cutFile != null) {
            this.cutFile.xCopies = copiesX;
        }
    }

    public int getYCopies() {
        if (this.cutFile != null) {
            return this.cutFile.yCopies;
        }
        return 1;
    }

    public void setYCopies(int copiesY) {
        if (this.cutFile != null) {
            this.cutFile.yCopies = copiesY;
        }
    }

    public double getXGap() {
        if (this.cutFile != null) {
            return this.cutFile.xGap;
        }
        return 0;
    }

    public void setXGap(double xGap) {
        if (this.cutFile != null) {
            this.cutFile.xGap = xGap;
        }
    }

    public double getYGap() {
        if (this.cutFile != null) {
            return this.cutFile.yGap;
        }
        return 1;
    }

    public void setYGap(double yGap) {
        if (this.cutFile != null) {
            this.cutFile.yGap = yGap;
        }
    }

    public CutRotation getRotate() {
        if (this.cutFile != null) {
            return this.cutFile.rotation;
        }
        return CutRotation.ROTATE_0;
    }

    public void setRotate(CutRotation rotate) {
        if (this.cutFile != null) {
            this.cutFile.rotation = rotate;
        }
    }

    public void setCutJobSetting(String name) {
        if (cutFile != null) {
            cutFile.defaultJobSetting = name;
        }
    }

    public void setCutLayerSetting(String name) {
        if (cutFile != null) {
            cutFile.defaultLayerSetting = name;
        }
    }

    public String getCutJobSetting() {
        if (cutFile != null) {
            return cutFile.defaultJobSetting;
        }
        return null;
    }

    public String getCutLayerSetting() {
        if (cutFile != null) {
            return cutFile.defaultLayerSetting;
        }
        return null;
    }

    public File getFile() {
        return this.file;
    }

    public CutFile getCutFile() {
        return this.cutFile;
    }

    public boolean load() {
        // A failed read leaves cutFile null, so getters fall back to their defaults, setters do
        // nothing and loaded stays false.
        this.cutFile = CutFileXMLUtils.readXML(file.getAbsolutePath(), null);
        if (this.cutFile == null) {
            ErrorLog.getInstance().logError(
                    "Could not load the CutFile: " + file);
            return false;
        }

        // A file that the file-list manager does not track is written into the input directory
        // under the same name, and the document then refers to that local copy.
        if (!CutterFileListManager.cfiManager.isManagingFile(file)) {
            File localFile = new File(CutServerApp.getInputDir(),
                    file.getName());
            FileUtils.write(file, localFile);
            file = localFile;
        }

        // Layers with no setting name get one only when a cutter layer setting has exactly the
        // layer's name. This is skipped when there is no cutter.
        for (CutLayer layer : cutFile.getLayers()) {
            if (null == layer.getCutLayerSettingName() && cutter != null) {
                String layerName = layer.getName();
                for (ICutterSetting setting : cutter.getCutLayerSettings()) {
                    if ((null != layerName)
                            && setting.getName().equals(layerName)) {
                        layer.setCutLayerSettingName(layerName);
                    }
                }
            }
        }

        // save sets settingsSaved, so a file that has been saved keeps its stored layer order on
        // the next load. Example: cutter settings A, B and layers x(B), y(none), z(A) give the
        // order z, x, y.
        if (!cutFile.settingsSaved && cutter != null) {
            // order the layers to match the order of the layer assignments
            Collection<CutLayer> newLayers = new LinkedList<CutLayer>();
            for (ICutterSetting setting : cutter.getCutLayerSettings()) {
                for (CutLayer layer : cutFile.getLayers()) {
                    if ((null != layer.getCutLayerSettingName())
                            && layer.getCutLayerSettingName().equals(
                            setting.getName())) {
                        newLayers.add(layer);
                    }
                }
            }

            // Layers that matched no cutter setting are appended in their original order; the
            // contains check stops assigned layers from being added twice.
            for (CutLayer layer : cutFile.getLayers()) {
                if (!newLayers.contains(layer)) {
                    newLayers.add(layer);
                }
            }
            cutFile.removeAllLayers();
            cutFile.addLayers(newLayers);
        }

        // loaded is set before the device-specific rebuild below, which cannot fail the load.
        this.loaded = true;

        // these cutters need shifted registration marks, so the cut file is
        // rebuilt with adjusted marks
        String device = cutFile.deviceName;
        // Only these five device names trigger the rebuild; any other device keeps the CutFile as
        // read.
        if (device.equals("GRAPHTEC_FC7000")
                || device.equals("GRAPHTEC_FC5100")
                || device.equals("MIMAKI_CG130FX")
                || device.equals("MIMAKI_CG75FX")
                || device.equals("MIMAKI_CG160FX")) {
            int inset;
            // Only the header fields below and the layer list carry over into the rebuilt file,
            // and the registration marks are added to it after being shifted.
            CutFile tmpCutFile = new CutFile();
            tmpCutFile.applicationName = cutFile.applicationName;
            tmpCutFile.jobName = cutFile.jobName;
            tmpCutFile.deviceName = cutFile.deviceName;
            tmpCutFile.deviceInstance = cutFile.deviceInstance;
            tmpCutFile.width_mm = cutFile.width_mm;
            tmpCutFile.height_mm = cutFile.height_mm;
            tmpCutFile.addLayers(cutFile.getLayers());
            if (device.equals("GRAPHTEC_FC7000")
                    || device.equals("GRAPHTEC_FC5100")) {
                CutRegMark tlm = CutFileUtils.getTopLeftMark(cutFile); // top
                // left
                CutRegMark trm = CutFileUtils.getTopRightMark(cutFile); // top
                // right
                CutRegMark blm = CutFileUtils.getBottomLeftMark(cutFile); // bottom
                // left
                CutRegMark brm = CutFileUtils.getBottomRightMark(cutFile); // bottom
                // right
                inset = UnitConvert.inches2mm(0.015);
                // Each mark moves inward by the inset: left marks gain x and right marks lose x,
                // while top marks gain y and bottom marks lose y.
                tlm.x += inset;
                tlm.y += inset;
                trm.x -= inset;
                trm.y += inset;
                blm.x += inset;
                blm.y -= inset;
                brm.x -= inset;
                brm.y -= inset;
                tmpCutFile.addRegistrationMark(tlm);
                tmpCutFile.addRegistrationMark(trm);
                tmpCutFile.addRegistrationMark(blm);
                tmpCutFile.addRegistrationMark(brm);
            } else if (device.equals("MIMAKI_CG130FX")
                    || device.equals("MIMAKI_CG75FX")
                    || device.equals("MIMAKI_CG160FX")) {
                CutRegMark tlm = CutFileUtils.getTopLeftMark(cutFile); // top
                // left
                CutRegMark trm = CutFileUtils.getTopRightMark(cutFile); // top
                // right
                CutRegMark blm = CutFileUtils.getBottomLeftMark(cutFile); // bottom
                // left
                CutRegMark brm = CutFileUtils.getBottomRightMark(cutFile); // bottom
                // right
                inset = 13;
                tlm.x += inset;
                tlm.y += inset;
                trm.x -= (inset - 1);
                trm.y += inset;
                blm.x += inset;
                blm.y -= (inset - 1);
                brm.x -= (inset - 1);
                brm.y -= (inset - 1);
                tmpCutFile.addRegistrationMark(tlm);
                tmpCutFile.addRegistrationMark(trm);
                tmpCutFile.addRegistrationMark(blm);
                tmpCutFile.addRegistrationMark(brm);
            } else {
                tmpCutFile.addRegistrationMarks(cutFile.getRegistrationMarks());
            }
            // From here on, the accessors, save and cut all use the rebuilt file.
            this.cutFile = tmpCutFile;
        }

        return true;
    }

    public boolean save() {
        // Both flags change before the write, and settingsSaved is stored in the XML so that the
        // next load skips layer reordering.
        this.dirtyFlag = false;
        this.cutFile.settingsSaved = true;
        return CutFileXMLUtils.writeXML(cutFile, file);
    }

    /**
     * Uses a listener that ignores progress and exceptions; like the other overload, it blocks
     * until the cut finishes.
     */
    public boolean cut() {
        return cut(new ICutStatusListener() {
            public void handleCutException(Exception e) {
            }

            public void cutStatusUpdated(float percent) {
            }
        });
    }

    /**
     * Returns false at once without a loaded CutFile or a cutter. Otherwise it returns true only
     * when the request is submitted and, if a Future comes back, completes without exception.
     */
    public boolean cut(ICutStatusListener cutListener) {
        boolean success = false;
        if (cutFile != null && cutter != null) {
            // The bowed result replaces the stored CutFile, so later saves and cuts use the bowed
            // shapes.
            if (cutFile.getBowingAmount() != 0)
                cutFile = CutFileUtils.bowShapes(cutFile);

            // Each of the three settings falls back to the cutter's default when the lookup by the
            // stored name returns null.
            ICutterSetting cutterSetting = cutter.getCutterSetting();
            if (cutterSetting == null) {
                cutterSetting = cutter.getDefaultCutterSetting();
            }
            ICutterSetting cutJobSetting = cutter
                    .getCutJobSetting(getCutJobSetting());
            if (cutJobSetting == null) {
                cutJobSetting = cutter.getDefaultCutJobSetting();
            }
            ICutterSetting cutLayerSetting = cutter
                    .getCutLayerSetting(getCutLayerSetting());
            if (cutLayerSetting == null) {
                cutLayerSetting = cutter.getDefaultCutLayerSetting();
            }

            // Maps the file's CutRotation one-to-one onto the driver's Rotate, starting from
            // ROTATE_0 for any value not listed.
            Rotate rotate = Rotate.ROTATE_0;
            switch (cutFile.rotation) {
            case ROTATE_0:
                rotate = Rotate.ROTATE_0;
                break;
            case ROTATE_180:
                rotate = Rotate.ROTATE_180;
                break;
            case ROTATE_270:
                rotate = Rotate.ROTATE_270;
                break;
            case ROTATE_90:
                rotate = Rotate.ROTATE_90;
                break;
            }
            CutRequest request = new CutRequest("CutServer", cutFile, cutter,
                    cutterSetting, cutJobSetting, cutLayerSetting, rotate);
            Future<?> future = null;
            try {
                future = onyx.core.cutservice.CutService.getInstance()
                        .submitRequest(request, cutListener);
                if (future != null) {
                    // Blocks the caller until the cut service finishes the request; a null Future
                    // is treated as success without waiting.
                    future.get();
                }
                success = true;
            } catch (InterruptedException e) {
                // Restores the interrupt flag and cancels the running cut, so success stays false.
                Thread.currentThread().interrupt();
                if (future != null) {
                    future.cancel(true);
                }
            } catch (ExecutionException e) {
            }
        }
        return success;
    }

    /**
     * Moves the file into an archive subdirectory of the input directory, keeping its name. It
     * returns false if the file no longer exists or the rename fails.
     */
    public boolean archive() {
        boolean success = false;
        if (file.exists()) {
            String path = CutServerApp.getInputDir() + File.separatorChar
                    + "archive";
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdir();
            }
            File destFile = new File(dir, file.getName());
            success = file.renameTo(destFile);
        }
        return success;
    }

    /**
     * Returns true whenever a file is set, even when deletion is deferred to JVM exit because an
     * immediate delete failed.
     */
    public boolean delete() {
        if (file != null) {
            if (!file.delete()) {
                file.deleteOnExit();
            }
            return true;
        }
        return false;
    }
}
