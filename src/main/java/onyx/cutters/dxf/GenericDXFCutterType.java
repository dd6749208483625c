/*
 * Describes the Generic DXF cutter model: its names, a fixed port number and flatbed status. It
 * keeps one cached constraints object per cutter name and acts as a factory for GenericDXFCutter
 * instances bound to this type.
 */
package onyx.cutters.dxf;

import java.io.File;
import java.util.Hashtable;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class GenericDXFCutterType extends AbstractCutterType {

	/**
	 * Static, so every instance of this type shares one cache keyed by cutter name.
	 */
	private static final Hashtable<String, CutterConstraints> hashTable = new Hashtable<String, CutterConstraints>();

	public GenericDXFCutterType() {
		super("GenericDXF");
	}

	public String getModelName() {
		return "Generic DXF";
	}

	public int getPortNum(){
		int dxf_port = 9100;
		return dxf_port;
	}
	
	/**
	 * The first call for a name creates DXFCutterConstraints(false, true) and stores it; later
	 * calls with the same name return that same object.
	 */
	public CutterConstraints createCutterConstraints(String cutterName) {
		if (hashTable.containsKey(cutterName)) {
			return hashTable.get(cutterName);
		}
		
		DXFCutterConstraints cc = new DXFCutterConstraints(false, true);
		hashTable.put(cutterName, cc);
		return cc;
	}

	@Override
	public String getPShopID() {
		return "Generic DXF";
	}

	@Override
	protected ICutter createNewCutter(String name, File portInfo) {
		return new GenericDXFCutter(name, portInfo, this);
	}

	public boolean isFlatbed() {
		return true;
	}
	
}
