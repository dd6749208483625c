package onyx.core.cutter;

import java.io.IOException;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.RollJobInfo;
import onyx.core.cutter.exceptions.CutterException;
import onyx.core.cutter.exceptions.CutterSettingException;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;

/**
 * The cutter driver sends cut files, layers and paths to the cutter.
 */
public interface ICutterDriver extends IVisualProxyProvider {
    /**
     * Four quarter-turn rotations, applied through setRotation.
     */
    enum Rotate {
        /** Rotation applied to the drawing, in degrees */
        ROTATE_0, ROTATE_90, ROTATE_180, ROTATE_270;
    }

    /**
     * Cutter driver features that are supported by some drivers and not by
     * others
     */
    enum SupportedFeature {
        /**
         * Features a caller checks with driverSupports before using the matching operation.
         */
        CURVES, MULTILAYERSETTINGS, CUTFILE, CUTLAYER, CUTPATH, LAYEROPTIONS, JOBOPTIONS, DEVICEOPTIONS, ROLLSERVER
    }

    /**
     * Provides a driver status UI.
     */
    public final static UIProperty STATUS_UI = new UIProperty(
            "onyx.core.cutter.ICutterDriver.STATUS_UI");

    /**
     * Informs the driver that it can load the cutter settings.
     * 
     * @param defaultSetting
     *            the cutter settings to load.
     */
    public void loadCutterSettings(ICutterSetting defaultSetting) throws CutterSettingException;

    /**
     * Informs the driver that it can load the settings specific to each job.
     * 
     * @param defaultSetting
     *            the job settings to load.
     */
    public void loadJobSettings(ICutterSetting defaultSetting) throws CutterSettingException;

    /**
     * Informs the driver that it can load the settings specific to each layer.
     * 
     * @param defaultSetting
     *            the layer settings to load.
     */
    public void loadLayerSettings(ICutterSetting defaultSetting) throws CutterSettingException;

    /**
     * Opens the port for the given cut file.
     */
    public void open(CutFile currentCutfile) throws IOException, CutterException, InterruptedException;

    /**
     * Cuts the given cut file.
     */
    public void cut(CutFile cutFile) throws IOException, CutterException, InterruptedException;

    /**
     * Cuts the given cut layer.
     */
    public void cut(CutLayer cutLayer) throws IOException, CutterException, InterruptedException;

    /**
     * Cuts the given cut path.
     */
    public void cut(CutPath cutPath) throws IOException, CutterException, InterruptedException;

    /**
     * Closes the comm port.
     */
    public void close() throws IOException, CutterException, InterruptedException;

    /**
     * Tells whether the driver offers a UI, such as the STATUS_UI proxy.
     */
    public boolean hasUI();

    /**
     * Sets the rotation attached to this cutter driver.
     * 
     * @param rotation
     *            the rotation to apply.
     */
    public void setRotation(Rotate rotation);

    /**
     * Determines if the driver supports a given feature
     * 
     * @param f
     *            the feature to check.
     * @return true if the driver supports the feature.
     */
    public boolean driverSupports(SupportedFeature f);

    /**
     * The boolean results report whether the roll server could be switched on or off.
     */
    public boolean enableRollServer();

    public RollJobInfo readRollServer();

    public boolean disableRollServer();
}
