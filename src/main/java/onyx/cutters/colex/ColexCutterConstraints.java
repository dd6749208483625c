package onyx.cutters.colex;

import onyx.cutters.icut.FlatbedCutterConstraints;

/**
 * Mark placement for the Colex SharpCut flatbed cutters: the flatbed cut marks and barcodes of
 * FlatbedCutterConstraints.
 */
public class ColexCutterConstraints extends FlatbedCutterConstraints {

	/**
	 * Both flags go straight to FlatbedCutterConstraints; nothing is added here.
	 */
	public ColexCutterConstraints(boolean isICut, boolean incrementProperty) {
		super(isICut, incrementProperty);
	}
}
