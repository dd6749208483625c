package onyx.cutters.procut;

import onyx.cutters.icut.FlatbedCutterConstraints;

/**
 * Mark placement for the ProCut flatbed: the flatbed marks and barcodes of
 * FlatbedCutterConstraints.
 */
public class ProCutCutterConstraints extends FlatbedCutterConstraints {

	/**
	 * Both flags pass unchanged to FlatbedCutterConstraints, and this class adds nothing of its
	 * own.
	 */
	public ProCutCutterConstraints(boolean isICut, boolean incrementProperty) {
		super(isICut, incrementProperty);
	}
}
