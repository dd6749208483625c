/*
 * Holds a tiling setup: a mode picked from a localized enum, two lists of double values for rows
 * and columns, and a column width and row height. The copy constructor gives the new policy its
 * own lists. setTileBoundaries stores the caller's lists as they are. Equality and hash code use
 * only the mode and the two lists.
 */
package onyx.core.source.tiling;

import java.util.ArrayList;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

@LanguageResourceKey("core/sourcetool/tiling")
public class TilingPolicy {

	public enum TilingMode {
		/**
		 * Each constant's description is looked up through getString once, when the enum class is
		 * first initialized, so it uses whatever resource language is in effect at that moment.
		 */
		AUTO(getString("automatic_tiling")), MANUAL(getString("manual_tiling")), EQUAL(
				getString("tiling_by_size")), EVEN(getString("tiling_by_tile")), AUTO_EVEN(
				getString("auto_even_tiling")), AUTO_OVERLAP(getString("automatic_tiling_overlap")), MANUAL_OVERLAP(
				getString("manual_tiling_overlap")), EQUAL_OVERLAP(getString("tiling_by_size_overlap")), EVEN_OVERLAP(
				getString("tiling_by_tile_overlap")), AUTO_EVEN_OVERLAP(
				getString("auto_even_tiling_overlap"));

		private String description;

		private TilingMode(String desc) {
			description = desc;
		}

		public String getDescription() {
			return description;
		}
	}

	public TilingMode mode = TilingMode.AUTO;

	public ArrayList<Double> rowList = new ArrayList<Double>();

	public ArrayList<Double> columnList = new ArrayList<Double>();

	public int columnWidth;

	public int rowHeight;

	public TilingPolicy() {
		// Default Constructor.
	}

	/**
	 * Copy Constructor.
	 * 
	 * @param policy the TilingPolicy which is to be copied
	 */
	public TilingPolicy(TilingPolicy policy) {
		mode = policy.mode;
		rowList = new ArrayList<Double>(policy.rowList);
		columnList = new ArrayList<Double>(policy.columnList);
		columnWidth = policy.columnWidth;
		rowHeight = policy.rowHeight;
	}

	/**
	 * Keeps the given list objects, not copies, so later changes the caller makes to them show up
	 * in this policy.
	 */
	public void setTileBoundaries(ArrayList<Double> rowList, ArrayList<Double> columnsList) {
		this.rowList = rowList;
		this.columnList = columnsList;
	}

	public boolean isManuallyTiled() {
		// More than two values in either list counts as manual tiling. For example, rows [0, 50,
		// 100] has size 3, so this returns true; two values in each list returns false.
		if (rowList.size() > 2 || columnList.size() > 2) {
			return true;
		}
		return false;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (other == null || !(other instanceof TilingPolicy)) {
			return false;
		}
		TilingPolicy tiling = (TilingPolicy) other;
		// columnWidth and rowHeight are left out, so two policies that differ only in those fields
		// are equal.
		return tiling.mode.equals(mode) && rowList.equals(tiling.rowList)
				&& columnList.equals(tiling.columnList);
	}

	@Override
	public int hashCode() {
		int result = mode.hashCode();
		// Uses the same three fields as equals, which keeps hashCode consistent with it.
		result = 31 * result + rowList.hashCode();
		result = 31 * result + columnList.hashCode();
		return result;
	}

	static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(TilingPolicy.class, key);
	}

}
