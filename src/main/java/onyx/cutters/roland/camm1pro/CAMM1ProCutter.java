/*
 * Describes the Roland CAMM-1 Pro cutter. The constructor builds a port manager from the supported
 * port types and three setting managers tied to this cutter. createDriver combines the active
 * port, the machine setting and the job and layer setting lists into a CAMM1ProCXCutterDriver.
 * That driver opens the port and sends an initialize command. It then rotates each point and
 * converts thousandths of an inch to device units by dividing by 2.5, so 1000 becomes 400.
 */
package onyx.cutters.roland.camm1pro;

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
import onyx.cutters.roland.RolandCutJobSetting;
import onyx.cutters.roland.RolandCutLayerSetting;
import onyx.cutters.roland.RolandCutterSetting;
import onyx.cutters.roland.RolandManualCutterSetting;
import onyx.framework.ui.VisualProxyManager;

/**
 *	The CAMM1-Pro Cutter.
 */
public class CAMM1ProCutter extends AbstractCutter
{
	/**
	 * Constructor.
	 * @param description A description of the cutter.
	 * @param store The file where the cutter will be stored when serialized
	 * @param cutterType The cutter type of the cutter.
	 */
	public CAMM1ProCutter (String description, File store, ICutterType cutterType)
	{
		super();
		this.proxyManager = new VisualProxyManager(); 
		this.description = description;
		this.store = store;
		this.cutterType = cutterType;
		
		// Calling getSupportedPortTypes during construction works because it reads no instance
		// fields.
		this.portManager = new PortManager(this,this.getSupportedPortTypes());

		// The three setting getters below delegate to these managers, so the managers must be in
		// place before any settings are read.
		this.cutterSettingManager = new CutterSettingManager(this);
		this.jobSettingManager = new CutJobSettingManager(this);
		this.layerSettingManager = new CutLayerSettingManager(this);

	}

	/* (non-Javadoc)
	 * @see onyx.core.cutter.ICutter#createCutterSetting()
	 */
	public ICutterSetting createCutterSetting()
	{
		return new RolandCutterSetting();
	}

	/* (non-Javadoc)
	 * @see onyx.core.cutter.ICutter#createCutJobSetting()
	 */
	public ICutterSetting createCutJobSetting()
	{
		return new RolandCutJobSetting();
	}
	
	/* (non-Javadoc)
	 * @see onyx.core.cutter.ICutter#createCutLayerSetting()
	 */
	public ICutterSetting createCutLayerSetting()
	{
		return new RolandCutLayerSetting();
	}

	/* (non-Javadoc)
	 * @see onyx.core.cutter.ICutter#getCutterSetting()
	 */
	public ICutterSetting getCutterSetting()
	{
		return this.cutterSettingManager.getCutterSettings();
	}
	
	/* (non-Javadoc)
	 * @see onyx.core.cutter.ICutter#getCutJobSettings
	 */
	public Collection<ICutterSetting> getCutJobSettings()
	{
		// Index 0 is always a new RolandManualCutterSetting, followed by the manager's settings in
		// its own order. With nothing saved, the result holds just the manual entry.
		LinkedList<ICutterSetting> result = new LinkedList<ICutterSetting>();
		result.add(new RolandManualCutterSetting());
		result.addAll(this.jobSettingManager.getCutJobSettings());
		return result;		
	}

	/* (non-Javadoc)
	 * @see onyx.core.cutter.ICutter#getCutLayerSettings()
	 */
	public Collection<ICutterSetting> getCutLayerSettings()
	{
		LinkedList<ICutterSetting> result = new LinkedList<ICutterSetting>();
		result.add(new RolandManualCutterSetting());
		result.addAll(this.layerSettingManager.getCutLayerSettings());
		return result;		
	}

	/**
	 * @see onyx.core.cutter.AbstractCutter#createDriver()
	 */
	@Override
	public ICutterDriver createDriver()
	{
		// The driver casts the cutter setting to RolandCutterSetting, so getCutterSetting must
		// return that type or null, or construction throws ClassCastException. The driver only
		// stores the lists passed here. It sends speed and force in open only after a
		// RolandCutJobSetting has been given to loadJobSettings.
		return new CAMM1ProCXCutterDriver(
				this.portManager.getActivePort(),
				this.getCutterSetting(),
				this.getCutJobSettings(), 
				this.getCutLayerSettings());
	}

	/**
	 * @see onyx.core.cutter.ICutter#getSupportedPortTypes()
	 */
	public Collection<PortType> getSupportedPortTypes()
	{
		// Offers only USB and file output, while the GX models also offer RS232. The PortManager
		// in the constructor is built from this list.
		LinkedList<PortType> result = new LinkedList<PortType>();
		result.add(PortType.USB);
		result.add(PortType.FILE);
		return result;
	}

	/**
	 * @see onyx.core.cutter.AbstractCutter#getSupportedAlignmentTypes()
	 */
	@Override
	public Collection<CutAlignmentMethod> getSupportedAlignmentTypes()
	{
		LinkedList<CutAlignmentMethod> result = new LinkedList<CutAlignmentMethod>();
		result.add(CutAlignmentMethod.AUTOMATIC);
		result.add(CutAlignmentMethod.NONE);
		return result;
	}

	/**
	 * @see onyx.core.cutter.AbstractCutter#getSupportedCutRotation()
	 */
	@Override
	public Collection<CutRotation> getSupportedCutRotation()
	{
		// All four quarter-turns are offered. The CX driver turns its own rotation value into a
		// transform in open. It also mirrors each x against the distance between the top reg
		// marks: with that distance at 1000, a point at x 200 becomes 800 before unit conversion.
		LinkedList<CutRotation> result = new LinkedList<CutRotation>();
		result.add(CutRotation.ROTATE_0);
		result.add(CutRotation.ROTATE_90);
		result.add(CutRotation.ROTATE_180);
		result.add(CutRotation.ROTATE_270);
		return result;
	}
}
