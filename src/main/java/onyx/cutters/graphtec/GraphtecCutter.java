package onyx.cutters.graphtec;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.comm.PortManager;
import onyx.core.comm.PortType;
import onyx.core.cutfile.CutAlignmentMethod;
import onyx.core.cutfile.CutRotation;
import onyx.core.cutter.AbstractCutter;
import onyx.core.cutter.CutJobSettingManager;
import onyx.core.cutter.CutLayerSettingManager;
import onyx.core.cutter.CutterSettingManager;
import onyx.core.cutter.ICutterDriver;
import onyx.core.cutter.ICutterSetting;
import onyx.core.cutter.ICutterType;
import onyx.core.cutter.ManualCutterSetting;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.VisualProxyManager;

/**
 * The implementation of a Graphtec Cutter. This gives the range of all 
 * the parameters for settings of the Graphtec cutters. 
 */
@LanguageResourceKey("cutters/graphtec")
public class GraphtecCutter extends AbstractCutter {
    
    /**
     * Creates a new instance of GraphtecCutter
     * @param description Freeform string describing this cutter
     * @param store File pointing to the location where the driver for this 
     * cutter is stored
     * @param cutterType Which of the Graphtec Cutters this is
     */
    public GraphtecCutter( String description, File store, ICutterType cutterType ) {
        this.description = description;
        this.store = store;
        this.proxyManager = new VisualProxyManager();
        this.cutterType = cutterType;
        this.cutterSettingManager = new CutterSettingManager (this);
        this.jobSettingManager = new CutJobSettingManager (this);
        this.layerSettingManager = new CutLayerSettingManager (this);
        // This runs last because getSupportedPortTypes is called on the instance while it is still
        // being built.
        this.portManager = new PortManager( this, this.getSupportedPortTypes() );
    }
    
    /**
     * Returns what ports are supported by the Graphtec cutters
     * @return What ports are supported (Serial, File, USB and TCP/IP)
     */
    public Collection<PortType> getSupportedPortTypes() {
        // A new list is made on every call, so callers may change it without affecting the cutter.
        LinkedList<PortType> supportedPorts = new LinkedList<PortType>();
        supportedPorts.add (PortType.RS232);
        supportedPorts.add (PortType.FILE);
        supportedPorts.add (PortType.USB);
        supportedPorts.add (PortType.TCPIP);
        return supportedPorts;
    }
    
    /**
     * Creates a cutter setting using this cutter's specific settings
     * @return A new Cutter Setting
     */
    public ICutterSetting createCutterSetting () {
        return new GraphtecCutterSetting();
    }
    
    /**
     * Creates a cut job setting using this cutter's specific settings
     * @return A new Cut Job Setting
     */
    public ICutterSetting createCutJobSetting () {
        return new GraphtecCutJobSetting ();
    }
    
    /**
     * Creates a cut layer setting using this cutter's specific settings
     * @return A new Cut Layer Setting
     */
    public ICutterSetting createCutLayerSetting () {
        return new GraphtecCutLayerSetting();
    }
    
    /**
     * Gets the cutter settings for this particular cutter
     * @return This cutter's settings
     */
    public ICutterSetting getCutterSetting () {
        return this.cutterSettingManager.getCutterSettings();
    }
    
    /**
     * Gets all the cut job settings of this cutter
     * @return A list that contains manual followed by the available settings
     */
    public Collection<ICutterSetting> getCutJobSettings () {
        LinkedList<ICutterSetting> settings = new LinkedList<ICutterSetting>();
        // The manual setting always comes first, ahead of the stored job settings.
        settings.add(new ManualCutterSetting());
        settings.addAll(this.jobSettingManager.getCutJobSettings ());
        return settings;
    }
    
    /**
     * Gets all the cut layer settings of this cutter
     * @return A list that contains manual followed by the available settings
     */
    public Collection<ICutterSetting> getCutLayerSettings () {
        LinkedList<ICutterSetting> settings = new LinkedList<ICutterSetting>();
        // The manual setting always comes first, ahead of the stored layer settings.
        settings.add(new ManualCutterSetting());
        settings.addAll(this.layerSettingManager.getCutLayerSettings ());
        return settings;        
    }
    
    /**
     * Creates the cutter driver for the Graphtec cutters
     * @return A driver whose port matches the active port and that has access
     * to this cutter's settings
    */
    public ICutterDriver createDriver() {
        // The driver gets lists built at this moment, so settings added later are not seen by it.
        return new GraphtecCutterDriver (this.portManager.getActivePort(), 
        this.getCutterSetting(), this.getCutJobSettings(),
        this.getCutLayerSettings());
    }
    
    /**
     * Gets the localized string for the given key from the resources of
     * GraphtecCutter.class
     * @param key The key to look up
     * @return The localized string associated with the key
     */
    protected static String getString( String key ) {
        // Keys are looked up under the resource set for GraphtecCutter.class, which the layer
        // setting UI also uses.
        return ResourceProvider.Factory.getInstance().getString( GraphtecCutter.class, key );
    }
    
    /**
     * Automatic alignment is possible with the Graphtec cutters
     * @return A collection that includes automatic alignment and none
     */
    public Collection<CutAlignmentMethod> getSupportedAlignmentTypes() {
        LinkedList<CutAlignmentMethod> methods = new LinkedList<CutAlignmentMethod>();
        methods.add(CutAlignmentMethod.AUTOMATIC);
        methods.add(CutAlignmentMethod.NONE);
        return methods;
    }
    
    /**
     * Gets the list of supported cut rotation settings
     * @return Rotations of 0, 90, 180 and 270 degrees
     */
    public Collection<CutRotation> getSupportedCutRotation() {
        LinkedList<CutRotation> rotationList = new LinkedList<CutRotation>();
        rotationList.add (CutRotation.ROTATE_0);
        rotationList.add (CutRotation.ROTATE_90);
        rotationList.add (CutRotation.ROTATE_180);
        rotationList.add (CutRotation.ROTATE_270);
        return rotationList;
    }
    
}
