package onyx.cutters.dxf;

import onyx.cutters.icut.FlatbedCutterConstraints;

/**
 * Mark placement for the DXF (Protek, Trotec, generic DXF) flatbed cutters: the flatbed cut marks and barcodes of
 * FlatbedCutterConstraints.
 */
public class DXFCutterConstraints extends FlatbedCutterConstraints {

	/**
	 * Both flags are handed to FlatbedCutterConstraints unchanged.
	 */
	public DXFCutterConstraints(boolean isICut, boolean incrementProperty) {
		super(isICut, incrementProperty);
	}
}
