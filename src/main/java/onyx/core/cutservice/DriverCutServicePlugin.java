/*
 * Sends one cut request to a cutter driver. doCut copies the request into instance fields and may
 * ask the user for rotation and job setting. It then builds the file to cut: first a grid of
 * copies when no alignment method is set, then mirroring, then scaling. Next it hands off to one
 * of three private routines, chosen by driver feature in order of preference: whole file, layer by
 * layer, or path by path. These routines read, and may fill in, the shared setting fields, so the
 * object holds the state of one cut at a time; each checks the cancel flag and thread interrupt
 * before driver steps.
 */
package onyx.core.cutservice;

import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import onyx.core.cutfile.CutAlignmentMethod;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutFileUtils;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.CutPathSorter;
import onyx.core.cutfile.CutPathSorter.SortType;
import onyx.core.cutfile.CutRotation;
import onyx.core.cutter.ICutter;
import onyx.core.cutter.ICutterDriver;
import onyx.core.cutter.ICutterSetting;
import onyx.core.cutter.exceptions.CutterException;
import onyx.core.cutter.exceptions.CutterSettingException;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;

public class DriverCutServicePlugin  implements ICutServicePlugin
{
    /**
     * Set from another thread by cancelCut and polled between driver steps; doCut clears it at the
     * start of each cut.
     */
    private AtomicBoolean cancelled;
    /**
     * Becomes true only after driver.open returns, so doCut's finally block closes a driver that
     * was actually opened and skips close when setup failed or was cancelled earlier.
     */
    private AtomicBoolean driverOpen;
    /**
     * Progress counters: the chosen cut routine sets totalWorkCount to the number of paths, the
     * number of layers or 1 for a whole file, and currentWorkCount counts finished units.
     */
    private int currentWorkCount;
    private int totalWorkCount;
    private ICutStatusListener listener;
    /**
     * Taken from the request, or filled in by the flatbed default or the load dialog; while it
     * stays null, setRotation is never called on the driver.
     */
    private ICutterDriver.Rotate rotation;
    /**
     * The three setting fields start as the request's values; jobSetting and layerSetting may be
     * replaced by the load dialog or by defaults chosen in the cut routines.
     */
    private ICutterSetting cutterSetting;
    private ICutterSetting jobSetting;
    private ICutterSetting layerSetting;
    private ICutterDriver driver;
    /**
     * Starts as the request's file and is replaced by the expanded, mirrored or scaled copies
     * built in doCut.
     */
    private CutFile cutFile;
    private ICutter cutter;
    private CutRequest request;

    public DriverCutServicePlugin()
    {
        cancelled = new AtomicBoolean(false);
        driverOpen = new AtomicBoolean(false);
    }

    @Override
    public void cancelCut()
    {
        cancelled.set(true);
    }

    @Override
    public boolean doCut(CutRequest request, ICutStatusListener listener)
    {
        assert request != null;
        assert request.cutter != null;

        this.listener = listener;
        this.request = request;
        // Reset for each cut so that a cancel left over from an earlier cut does not stop this
        // one.
        cancelled.set(false);
        rotation = request.rotation;
        cutterSetting = request.cutterSetting;
        jobSetting = request.jobSetting;
        layerSetting = request.layerSetting;

        // With neither a cutter setting nor a rotation supplied, a flatbed uses ROTATE_0 without
        // asking; other cutters show the load dialog, whose rotation and job setting replace the
        // request's, and declining it returns false before any driver is created.
        if (cutterSetting == null && rotation == null)
        {
            if ( request.cutter.getCutterType().isFlatbed())
            {
                rotation = ICutterDriver.Rotate.ROTATE_0;
            }
            else
            {
                CutLoadDialog cutLoadDialog = new CutLoadDialog(request.cutter);
                cutLoadDialog.showDialog(true);
                if( cutLoadDialog.wasAcceptPressed())
                {
                    rotation = cutLoadDialog.getSelectedRotation();
                    jobSetting = cutLoadDialog.getSelectedJobSetting();
                }
                else
                {
                    return false;
                }
            }
        }

        cutFile = request.cutFile;

        cutter = request.cutter;
        driver = request.cutter.createDriver();

        // Without alignment marks, all copies are laid out into one expanded cut file.
        if(cutFile.alignment == CutAlignmentMethod.NONE)
        {
            // Both offsets are zero, so the grid starts at the origin of the expanded file.
            int xOffset = 0;
            int yOffset = 0;
            // A gap counts only from the second copy in each direction; at index 0 it would be
            // multiplied by zero anyway.
            double xGapApplied = 0;
            double yGapApplied = 0;

            CutFile expandedCutFile = new CutFile(cutFile);
            for(int yIndex = 0; yIndex < cutFile.yCopies; yIndex++)
            {
                if(yIndex > 0)
                {
                    yGapApplied = cutFile.yGap;
                }
                for(int xIndex = 0; xIndex < cutFile.xCopies; xIndex++)
                {
                    if(xIndex > 0)
                    {
                        xGapApplied = cutFile.xGap;
                    }
                    // Example with width_mm 100, xGap 5 and three copies: the x translations are
                    // 0, 105 and 210, and the int cast drops any fractional millimetre.
                    int xTranslation = (int)(xIndex*(cutFile.width_mm + xGapApplied)) + xOffset;
                    int yTranslation = (int)(yIndex*(cutFile.height_mm + yGapApplied)) + yOffset;
                    expandedCutFile.append(cutFile, xTranslation, yTranslation);
                }
            }
            // The expanded size is copies times size plus the gaps between them: 3 * 100 + (int)(2
            // * 5) = 310, which equals the last copy's offset 210 plus its width 100.
            expandedCutFile.width_mm *= cutFile.xCopies;
            expandedCutFile.width_mm += (int) ((cutFile.xCopies -1) * (cutFile.xGap));
            expandedCutFile.height_mm *= cutFile.yCopies;
            expandedCutFile.height_mm += (int) ((cutFile.yCopies -1) * (cutFile.yGap));

            cutFile = expandedCutFile;
        }

        // For rotation 0 or 180 the file is flipped horizontally, otherwise vertically.
        // AffineTransform applies the translate before the scale, so x becomes width - x: with
        // width 310 a point at x 10 lands at 300, keeping the shapes inside the same bounds.
        if(cutFile.mirrorCut)
        {
            AffineTransform transform = new AffineTransform();
            if(cutFile.rotation == CutRotation.ROTATE_0 || cutFile.rotation == CutRotation.ROTATE_180)
            {
                transform.scale(-1, 1);
                transform.translate(-cutFile.width_mm, 0);
            }
            else
            {
                transform.scale(1, -1);
                transform.translate(0, -cutFile.height_mm);
            }
            cutFile = cutFile.createTransformedCutFile(transform);
            // Cleared on the transformed copy so the flag does not ask for the mirror a second
            // time.
            cutFile.mirrorCut = false;
        }

        // Scaling applies to the geometry and to the stated size, so an xScale of 1.5 turns a
        // width of 200 into 300; it runs after mirroring, so the mirror uses the unscaled width.
        if(cutFile.xScale != 1 || cutFile.yScale != 1)
        {
            AffineTransform transform = new AffineTransform();
            transform.scale(cutFile.xScale, cutFile.yScale);
            cutFile = cutFile.createTransformedCutFile(transform);
            cutFile.width_mm *= cutFile.xScale;
            cutFile.height_mm *= cutFile.yScale;
        }

        if (rotation != null)
        {
            driver.setRotation(rotation);
        }

        // Cleared before the chosen routine runs; only a successful driver.open inside that
        // routine sets it.
        driverOpen.set(false);

        try
        {
            // The richest supported mode wins: the whole file first, then whole layers, with path
            // by path as the fallback.
            if (driver.driverSupports(ICutterDriver.SupportedFeature.CUTFILE))
            {
                cutFile();
            }
            else if (driver.driverSupports(ICutterDriver.SupportedFeature.CUTLAYER))
            {
                cutLayers();
            }
            else
            {
                cutPaths();
            }
        }
        catch (CutterSettingException e)
        {
            return false;
        }
        catch (IOException e)
        {
            ErrorLog.getInstance().logError("IOException occurred while cutting. " + e.getLocalizedMessage());
        }
        catch (CutterException e)
        {
            ErrorLog.getInstance().logError("CutterException occurred while cutting. " + e.getLocalizedMessage());
        }
        catch (InterruptedException ie)
        {
            // Restores the interrupt flag so callers further up can still see the interruption.
            Thread.currentThread().interrupt();
        }
        finally
        {
            if (driverOpen.get())
            {
                try
                {
                    driver.close();
                }
                catch (InterruptedException ie)
                {
                    Thread.currentThread().interrupt();
                    ErrorLog.getInstance().logError("There was an error trying to close the driver");
                }
                catch (Exception e)
                {
                    ErrorLog.getInstance().logError("There was an error trying to close the driver");
                }
            }
        }
        return true;
    }

    /**
     * Groups the visible paths by the layer setting they should use and optionally sorts each
     * group top to bottom. It then loads the cutter, job and layer settings, opens the driver and
     * cuts every path, reporting progress after each one. It returns false when it stops early for
     * a cancel or interrupt.
     */
    private boolean cutPaths() throws CutterSettingException, CutterException, IOException, InterruptedException
    {
        if(driver == null || cutFile == null)
        {
            return false;
        }

        // Only visible content is cut, and the driver is also opened with this visible copy.
        CutFile calculatedCutFile = CutFileUtils.getVisible(cutFile);

        final Map<ICutterSetting, Collection<CutPath>> cutTable = new HashMap<ICutterSetting, Collection<CutPath>>();

        //sort the paths by layers:
        if( driver.driverSupports(ICutterDriver.SupportedFeature.MULTILAYERSETTINGS) )
        {
            // Each layer's setting is looked up on the cutter by the layer's setting name and used
            // as the map key.
            for (CutLayer layer : calculatedCutFile.getLayers())
            {
                final ICutterSetting cutLayerSetting = cutter.getCutLayerSetting(layer.getCutLayerSettingName());

                // Layers that resolve to the same setting share one entry holding all their paths.
                Collection<CutPath> settingPaths = cutTable.get(cutLayerSetting);
                if (settingPaths == null)
                {
                    settingPaths = new LinkedList<CutPath>();
                    cutTable.put(cutLayerSetting, settingPaths);
                }
                settingPaths.addAll(layer.getVisiblePaths());
            }
        }
        else
        {
            Collection<CutPath> cutPaths = new LinkedList<CutPath>();
            for (CutLayer layer : calculatedCutFile.getLayers())
            {
                cutPaths.addAll(layer.getVisiblePaths());
            }
            // Without per-layer settings every visible path goes into a single entry keyed by the
            // request's layer setting, which may be null because HashMap accepts a null key.
            cutTable.put(layerSetting, cutPaths);
        }

        // When no job setting was given, the first of the cutter's job settings is used; a null or
        // empty collection leaves it null, and no job setting is loaded.
        if (jobSetting == null && cutter.getCutJobSettings() != null && cutter.getCutJobSettings().size() > 0)
        {
           jobSetting = cutter.getCutJobSettings().iterator().next();
        }

        // Sorting is on unless the sort_cut_paths property holds something other than true; each
        // group is replaced under the same key by its top-to-bottom sorted version.
        if( OnyxApp.getProperty("sort_cut_paths", "true").equals("true"))
        {
            final Map<ICutterSetting, Collection<CutPath>> cutTable2 = new HashMap<ICutterSetting, Collection<CutPath>>();

            for (Map.Entry<ICutterSetting, Collection<CutPath>> entry : cutTable.entrySet())
            {
                cutTable2.put(entry.getKey(), CutPathSorter.sortPaths(CutPathSorter.SortType.TOP_TO_BOTTOM, entry.getValue()));
            }

            cutTable.clear();
            cutTable.putAll(cutTable2);
        }


        // Total work is the number of paths across all groups, so with 12 paths in two groups each
        // finished path adds 1/12 to the progress.
        totalWorkCount = 0;
        for(Map.Entry<ICutterSetting, Collection<CutPath>> entry: cutTable.entrySet())
        {
            totalWorkCount += entry.getValue().size();
        }
        currentWorkCount = 0;

        if (Thread.currentThread().isInterrupted() || cancelled.get())
        {
            return false;
        }
        else
        {
            // Settings are loaded before the driver is opened, in the order cutter, job, layer.
            if (cutterSetting != null)
            {
                driver.loadCutterSettings(cutterSetting);
            }

            if (jobSetting != null)
            {
                driver.loadJobSettings(jobSetting);
            }

            if (layerSetting != null)
            {
                driver.loadLayerSettings(layerSetting);
            }

            if (Thread.currentThread().isInterrupted() || cancelled.get())
            {
                return false;
            }
            else
            {
                if (Thread.currentThread().isInterrupted() || cancelled.get())
                {
                    return false;
                }
                else
                {
                    // driverOpen is set only after open returns, so if open throws, doCut does not
                    // try to close the driver.
                    driver.open(calculatedCutFile);
                    driverOpen.set(true);

                    if (driver.driverSupports(ICutterDriver.SupportedFeature.MULTILAYERSETTINGS))
                    {
                        // HashMap iteration order is unspecified, so the order in which setting
                        // groups are cut is not defined; within a group the paths keep their
                        // collection order.
                        for(Map.Entry<ICutterSetting, Collection<CutPath>> entry: cutTable.entrySet())
                        {
                            if (Thread.currentThread().isInterrupted() || cancelled.get())
                            {
                                return false;
                            }
                            // Right before a group's paths are cut, that group's own setting
                            // replaces the one loaded before open.
                            driver.loadLayerSettings(entry.getKey());

                            if (Thread.currentThread().isInterrupted() || cancelled.get())
                            {
                                return false;
                            }
                            for (CutPath path : entry.getValue())
                            {
                                if (Thread.currentThread().isInterrupted() || cancelled.get())
                                {
                                    return false;
                                }

                                driver.cut(path);
                                currentWorkCount++;

                                // Reports the fraction done; after the 3rd of 12 paths this is
                                // 0.25.
                                listener.cutStatusUpdated((float)currentWorkCount / (float)totalWorkCount);
                            }
                        }
                    }
                    else
                    {
                        if (Thread.currentThread().isInterrupted() || cancelled.get())
                        {
                            return false;
                        }

                        // The map was built without per-layer settings and holds one entry, so
                        // this loop cuts every visible path under the single layer setting loaded
                        // before open.
                        for( Map.Entry<ICutterSetting, Collection<CutPath>> entry : cutTable.entrySet())
                        {
                            for (CutPath path : entry.getValue())
                            {
                                if (Thread.currentThread().isInterrupted() || cancelled.get())
                                {
                                    return false;
                                }
                                driver.cut(path);
                                currentWorkCount++;

                                listener.cutStatusUpdated((float)currentWorkCount / (float)totalWorkCount);
                            }
                        }
                    }
                }
                return true;
            }
        }
    }

    /**
     * Picks a layer setting if none was given, opens the driver with the visible file and calls
     * cut once per layer, checking for cancel before each step. The progress counters are kept,
     * but nothing is reported to the listener here.
     */
    private boolean cutLayers() throws CutterSettingException, CutterException, IOException, InterruptedException
    {
        if (driver == null || cutFile == null)
        {
            return false;
        }

        CutFile calculatedCutFile = CutFileUtils.getVisible(cutFile);

        List<CutLayer> cutLayers = new LinkedList<CutLayer>();

        for (CutLayer layer : calculatedCutFile.getLayers())
        {
            // When no layer setting was given, the first layer whose setting name resolves
            // supplies it, and later layers do not override it; every layer is queued whether or
            // not its setting resolves.
            if (layerSetting == null)
            {
                final ICutterSetting cutLayerSetting = cutter.getCutLayerSetting(layer.getCutLayerSettingName());
                if (cutLayerSetting != null)
                {
                    layerSetting = cutLayerSetting;
                }
            }

            cutLayers.add(layer);
        }

        if (jobSetting == null && cutter.getCutJobSettings() != null && cutter.getCutJobSettings().size() > 0)
        {
            jobSetting = cutter.getCutJobSettings().iterator().next();
        }

        // Counts one unit of work per layer.
        totalWorkCount = cutLayers.size();
        currentWorkCount = 0;

        if (Thread.currentThread().isInterrupted() || cancelled.get())
        {
            return false;
        }
        else
        {
            if (cutterSetting != null)
            {
                driver.loadCutterSettings(cutterSetting);
            }

            if (jobSetting != null)
            {
                driver.loadJobSettings(jobSetting);
            }
            if (layerSetting != null)
            {
                driver.loadLayerSettings(layerSetting);
            }

            if (Thread.currentThread().isInterrupted() || cancelled.get())
            {
                return false;
            }
            else
            {
                if (Thread.currentThread().isInterrupted() || cancelled.get())
                {
                    return false;
                }
                else
                {
                    driver.open(calculatedCutFile);
                    driverOpen.set(true);

                    for (CutLayer layer : cutLayers)
                    {
                        if (Thread.currentThread().isInterrupted() || cancelled.get())
                        {
                            return false;
                        }

                        // With per-layer settings, each layer's own setting is loaded before that
                        // layer is cut, replacing the one loaded before open.
                        if (driver.driverSupports(ICutterDriver.SupportedFeature.MULTILAYERSETTINGS))
                        {
                            final ICutterSetting cutLayerSetting = cutter.getCutLayerSetting(layer.getCutLayerSettingName());
                            driver.loadLayerSettings(cutLayerSetting);
                        }

                        if (Thread.currentThread().isInterrupted() || cancelled.get())
                        {
                            return false;
                        }

                        driver.cut(layer);
                        currentWorkCount++;

                    }
                    return true;
                }
            }
        }
    }

    /**
     * Hands the whole visible file to the driver in one cut call after loading the settings and
     * opening the driver, and counts this as a single unit of work.
     */
    private boolean cutFile() throws CutterSettingException, CutterException, IOException, InterruptedException
    {
        if (driver == null || cutFile == null)
        {
            return false;
        }

        CutFile calculatedCutFile = CutFileUtils.getVisible(cutFile);

        // Unlike in cutLayers, this loop does not stop at the first match, so the last layer whose
        // setting resolves becomes the layer setting.
        if (layerSetting == null)
        {
            for (CutLayer layer : calculatedCutFile.getLayers())
            {
                final ICutterSetting cutLayerSetting = cutter.getCutLayerSetting(layer.getCutLayerSettingName());
                if (cutLayerSetting != null)
                {
                    layerSetting = cutLayerSetting;
                }
            }
        }

        if (jobSetting == null && cutter.getCutJobSettings() != null && cutter.getCutJobSettings().size() > 0)
        {
            // Here the cutter's default job setting is taken, not the first one in the collection.
            jobSetting = cutter.getDefaultCutJobSetting();
        }

        if( OnyxApp.getProperty("sort_cut_paths", "true").equals("true"))
        {
            Collection<CutPath> cutPaths = new LinkedList<CutPath>();

            final Map<ICutterSetting, Collection<CutPath>> cutTable = new HashMap<ICutterSetting, Collection<CutPath>>();

            for (CutLayer layer : calculatedCutFile.getLayers())
            {
                cutPaths.addAll(layer.getVisiblePaths());
            }

            cutTable.put(layerSetting, cutPaths);

            final Map<ICutterSetting, Collection<CutPath>> cutTable2 = new HashMap<ICutterSetting, Collection<CutPath>>();

            for (Map.Entry<ICutterSetting, Collection<CutPath>> entry : cutTable.entrySet())
            {
                cutTable2.put(entry.getKey(), CutPathSorter.sortPaths(SortType.TOP_TO_BOTTOM, entry.getValue()));
            }

            cutTable.clear();
            cutTable.putAll(cutTable2);
        }

        totalWorkCount = 1;
        currentWorkCount = 0;

        if (Thread.currentThread().isInterrupted() || cancelled.get())
        {
            return false;
        }
        else
        {
            if (cutterSetting != null)
            {
                driver.loadCutterSettings(cutterSetting);
            }

            if (jobSetting != null)
            {
                driver.loadJobSettings(jobSetting);
            }

            if (layerSetting != null)
            {
                driver.loadLayerSettings(layerSetting);
            }

            if (Thread.currentThread().isInterrupted() || cancelled.get())
            {
                return false;
            }
            else
            {
                if (Thread.currentThread().isInterrupted() || cancelled.get())
                {
                    return false;
                }
                else
                {
                    driver.open(calculatedCutFile);
                    driverOpen.set(true);

                    if (Thread.currentThread().isInterrupted() || cancelled.get())
                    {
                        return false;
                    }
                    else
                    {
                        // The driver gets the same visible file it was opened with.
                        driver.cut(calculatedCutFile);
                        currentWorkCount++;
                    }
                    return true;
                }
            }
        }
    }

    /**
     * Looks up a localized string keyed by the runtime class of this object.
     */
    private String getString(String key)
    {
        return Factory.getInstance().getString(this.getClass(), key);
    }
}
