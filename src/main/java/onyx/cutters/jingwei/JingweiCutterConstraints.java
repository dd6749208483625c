package onyx.cutters.jingwei;

import onyx.cutters.icut.FlatbedCutterConstraints;

/**
 * Mark placement for the Jingwei flatbed cutters: the flatbed cut marks and barcodes of
 * FlatbedCutterConstraints.
 */
public class JingweiCutterConstraints extends FlatbedCutterConstraints {

	/**
	 * Both flags go straight to FlatbedCutterConstraints; this class adds nothing of its own.
	 */
	public JingweiCutterConstraints(boolean isICut, boolean incrementProperty) {
		super(isICut, incrementProperty);
	}
}
