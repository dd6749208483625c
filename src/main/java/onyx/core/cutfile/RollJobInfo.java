package onyx.core.cutfile;

/**
 *
 * Information about the roll job: barcode and rotation.
 *
 */
public class RollJobInfo {
	/**
	 * Public fields with defaults, so a new instance has an empty barcode and no rotation.
	 */
	public String barcode = "";
	public CutRotation rotate = CutRotation.ROTATE_0; 
}
