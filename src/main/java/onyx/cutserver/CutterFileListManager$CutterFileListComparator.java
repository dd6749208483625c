package onyx.cutserver;

import java.util.Comparator;

/**
 * Orders cutter file lists by cutter description, ignoring case.
 */
public class CutterFileListManager$CutterFileListComparator implements Comparator<CutterFileList> {
	@Override
	public int compare(CutterFileList o1, CutterFileList o2) {
		// Throws if either cutter's description is null.
		return o1.cutter.getDescription().compareToIgnoreCase(o2.cutter.getDescription());
	}
}
