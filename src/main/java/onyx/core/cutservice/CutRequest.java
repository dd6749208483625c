/*
 * An immutable bundle holding everything a cut needs: job name, cut file, cutter, up to three
 * settings and a rotation. The short constructor fills in the cutter's current setting and leaves
 * job setting, layer setting and rotation null. toString builds a log line that includes each
 * optional part only when it is set.
 */
package onyx.core.cutservice;

import onyx.core.cutfile.CutFile;
import onyx.core.cutter.ICutter;
import onyx.core.cutter.ICutterDriver.Rotate;
import onyx.core.cutter.ICutterSetting;

@SuppressWarnings("javadoc")
public class CutRequest {
	public final ICutter cutter;
	public final CutFile cutFile;
	public final String cutJobName;
	public final ICutterSetting cutterSetting;
	public final ICutterSetting jobSetting;
	public final ICutterSetting layerSetting;
	public final Rotate rotation;
	
	/**
	 * Creates a request to cut with the specified cutter with all current settings.
	 */
	public CutRequest(String cutJobName, CutFile cutFile, ICutter cutter) {
		// Calls cutter.getCutterSetting() before delegating, so the cutter must be non-null.
		this(cutJobName, cutFile, cutter, cutter.getCutterSetting(), null, null, null);
	}
	
	public CutRequest(String cutJobName, CutFile cutFile, ICutter cutter, ICutterSetting cutterSetting, ICutterSetting jobSetting, ICutterSetting layerSetting, Rotate rotation) {
		this.cutJobName = cutJobName;
		this.cutFile = cutFile;
		this.cutter = cutter;
		this.cutterSetting = cutterSetting;
		this.jobSetting = jobSetting;
		this.layerSetting = layerSetting;
		this.rotation = rotation;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("CutRequest: JobName - ");
		sb.append(cutJobName);
		sb.append(", CutFile - ");
		sb.append(cutFile);
		sb.append(", Cutter - ");
		// Dereferences cutter, so toString also needs a non-null cutter.
		sb.append(cutter.getDescription());
		
		// For example, a request with only a cutter setting named "Vinyl" ends with ",
		// CutterSetting - Vinyl" and has no job, layer or rotation parts.
		if (cutterSetting != null) {
			sb.append(", CutterSetting - ");
			sb.append(cutterSetting.getName());
		}
		if (jobSetting != null) {
			sb.append(", JobSetting - ");
			sb.append(jobSetting.getName());
		}
		if (layerSetting != null) {
			sb.append(", LayerSetting - ");
			sb.append(layerSetting.getName());
		}
		if (rotation != null) {
			sb.append(", Rotation - ");
			sb.append(rotation);
		}
		
		return sb.toString();
	}
}
