/*
 * Declares the Gerber M Series flatbed cutter type, whose cutters write XML files. It gives out
 * one shared constraints object per port name.
 */
package onyx.cutters.gerbermseries;

import java.io.File;
import java.util.Hashtable;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class GerberMCutterType extends AbstractCutterType
{
	/**
	 * Static, so all instances of this type share one constraints object per port. Building a new
	 * one advances the barcode counter.
	 */
	private static final Hashtable<String,CutterConstraints> hashTable = new Hashtable<String,CutterConstraints>();
	
	public GerberMCutterType()
	{
		super("GERBERMSERIES");
	}

	@Override
	public String getModelName()
	{
		return "Gerber M Series";
	}
	
	@Override
	public CutterConstraints createCutterConstraints( String portName )
	{
		// A port seen before gets its cached constraints back, with the same barcode state.
		if( hashTable.containsKey(portName) )
			return hashTable.get(portName);
		
		GerberMCutterConstraints cc = new GerberMCutterConstraints();
		hashTable.put(portName, cc);
		return cc;
	}
	
	@Override
	public String getPShopID()
	{
		return "Gerber M Series";
	}
	
	@Override
	protected ICutter createNewCutter( String portName, File store )
	{
		return new XMLCutter( portName, store, this );
	}

	@Override
	public boolean isFlatbed()
	{
		return true;
	}
}
