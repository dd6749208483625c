/*
 * Describes the Zund Cut Center cutter type under the id ZUND_CUTCENTER, reports fixed model and
 * port details, and builds ZCCCutter instances for it. Constraints are created once per model
 * number and reused from a static table that all instances of this type share.
 */
package onyx.cutters.icut;

import java.io.File;
import java.util.Hashtable;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class ZundCutCenterCutterType extends AbstractCutterType {
	private static Hashtable<String, CutterConstraints> hashTable = new Hashtable<String, CutterConstraints>();
	
	public ZundCutCenterCutterType() {
		super( "ZUND_CUTCENTER" );
	}
		
	public String getModelName() {
		return "Zund Cut Center";
	}
	
	public boolean isFlatbed() {
		return false;
	}
	
	/**
	 * Repeat calls with the same model number return the same constraints object; a new number
	 * gets a new ZundCutterConstraints(false, true), stored for next time.
	 */
	public CutterConstraints createCutterConstraints( String modelNumber ) {
		if( hashTable.containsKey( modelNumber ) ) {
			return hashTable.get( modelNumber );
		} else {
			final CutterConstraints constraints = new ZundCutterConstraints( false, true );
			hashTable.put( modelNumber, constraints );
			return constraints;
		}
	}

	public String getPShopID() {
		return "Zund Cut Center";
	}

	public int getPortNum() {
		return 51000;
	}
	
	protected ICutter createNewCutter(String modelNumber, File store) {
		return new ZCCCutter(modelNumber, store, this);
	}
}
