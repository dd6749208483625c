/*
 * Represents a Roland GR cutter. The constructor wires up its port, cutter, job and layer setting
 * managers, and the create methods supply the Roland GR setting types. createDriver gathers the
 * active port and the current settings into a RolandGRCutterDriver. The remaining methods report
 * the supported ports (USB, TCP/IP and file), the alignment methods (automatic or none) and the
 * four quarter-turn rotations.
 */
package onyx.cutters.roland.gr;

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
import onyx.framework.ui.VisualProxyManager;

public class RolandGRCutter extends AbstractCutter {

	public RolandGRCutter (String description, File store, ICutterType cutterType){
		proxyManager = new VisualProxyManager();
		this.description = description;
		this.store = store;
		this.cutterType = cutterType;
		// getSupportedPortTypes is called while the object is still being built. It reads no
		// fields, so the port manager receives all three port types.
		this.portManager = new PortManager(this, getSupportedPortTypes());
		this.cutterSettingManager = new CutterSettingManager(this);
		this.jobSettingManager = new CutJobSettingManager(this);
		this.layerSettingManager = new CutLayerSettingManager(this);		
	}
	
	@Override
	public ICutterSetting createCutterSetting() {
		return new RolandGRCutterSetting();
	}
	
	@Override 
	public ICutterSetting createCutJobSetting(){
		return new RolandGRCutJobSetting();
	}
	
	@Override
	public ICutterSetting createCutLayerSetting(){
		return new RolandGRCutLayerSetting();
	}

	@Override
	public ICutterSetting getCutterSetting() {
		return cutterSettingManager.getCutterSettings();
	}
	
	@Override 
	public Collection<ICutterSetting> getCutJobSettings(){
		// The job settings are copied into a new list, so callers that add or remove entries do
		// not change the manager's own collection; the setting objects themselves are shared.
		Collection<ICutterSetting> result = new LinkedList<ICutterSetting>();
		result.addAll(jobSettingManager.getCutJobSettings());
		return result;
	}
	
	@Override
	public Collection<ICutterSetting> getCutLayerSettings(){
		Collection<ICutterSetting> result = new LinkedList<ICutterSetting>();
		result.addAll(layerSettingManager.getCutLayerSettings());
		return result;
	}

	@Override
	public ICutterDriver createDriver() {		
		// Each call builds a new driver from the port active at that moment and from fresh copies
		// of the setting lists.
		return new RolandGRCutterDriver(
				portManager.getActivePort(),
				getCutterSetting(),
				getCutJobSettings(),
				getCutLayerSettings(), 
				4);
	}

	@Override
	public Collection<PortType> getSupportedPortTypes() {
		Collection<PortType> supported = new LinkedList<PortType>();	
		supported.add(PortType.USB);	
		supported.add(PortType.TCPIP);
		supported.add(PortType.FILE);
		return supported;		
	}

	@Override
	public Collection<CutAlignmentMethod> getSupportedAlignmentTypes() {
		Collection<CutAlignmentMethod> result = new LinkedList<CutAlignmentMethod>();
		result.add(CutAlignmentMethod.AUTOMATIC);
		result.add(CutAlignmentMethod.NONE);
		return result;
	}

	@Override
	public Collection<CutRotation> getSupportedCutRotation() {
		Collection<CutRotation> result = new LinkedList<CutRotation>();
		result.add(CutRotation.ROTATE_0); 
		result.add(CutRotation.ROTATE_90); 
		result.add(CutRotation.ROTATE_180); 
		result.add(CutRotation.ROTATE_270); 
		return result;
	}
}
