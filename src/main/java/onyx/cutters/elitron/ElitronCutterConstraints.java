package onyx.cutters.elitron;

import onyx.cutters.icut.FlatbedCutterConstraints;

/**
 * Mark placement for the Elitron flatbed cutters: the flatbed cut marks and barcodes of
 * FlatbedCutterConstraints.
 */
public class ElitronCutterConstraints extends FlatbedCutterConstraints {

	/**
	 * Both flags go straight to FlatbedCutterConstraints; this class adds nothing of its own.
	 */
	public ElitronCutterConstraints(boolean isICut, boolean incrementProperty) {
		super(isICut, incrementProperty);
	}
}
