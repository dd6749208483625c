package onyx.core.cutfile;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.TreeSet;

/**
 * Sorts the cut paths according to a preference. Many different sorting methods are possible.
 * 
 */
public class CutPathSorter {

	/** our enumerated sort methods */
	public static enum SortType { NONE, NEAREST_PATH, SHORTEST_DISTANCE, TOP_TO_BOTTOM }

	/**
	 * Given a sort type, and path to sort, order the paths to improve cutting
	 * time.
	 * <p>
	 * Note: We DO NOT currently manage the starting and ending points of the paths.
	 * 
	 * @param sortType
	 *            the sorting method to use to sort the paths in the cutlayer for
	 *            cutting.
	 * @param cutpaths
	 *            the set of cut paths to sort according to the sort type.
	 * @return the sorted list of paths or the same cutpaths if no sort type is
	 *         assigned.
	 */
	public static Collection<CutPath> sortPaths(SortType sortType,
			Collection<CutPath> cutpaths) {
		// sort the paths according to the sort type
		switch (sortType) {
		case NEAREST_PATH:
			return nearestPathSort(cutpaths);
		case SHORTEST_DISTANCE:
			return shortestDistanceSort(cutpaths);
		case TOP_TO_BOTTOM:
			return topToBottomSort(cutpaths);
		default:
			break;
		}
		// NONE, and any sort that is not implemented, returns the caller's own collection and not
		// a copy.
		return cutpaths;
	}

	/**
	 * Sort Algorithm: nearest end point. What is the minimum distance to an
	 * unsorted CutPath?
	 * <p>
	 * Not yet implemented. Returns cutpaths unchanged.
	 * 
	 * @param cutpaths
	 *            the paths to sort.
	 * @return the paths.
	 */
	private static Collection<CutPath> nearestPathSort(Collection<CutPath> cutpaths) {
		return cutpaths;
	}

	/**
	 * Sorts according to the shortest distance between paths. Total all the
	 * shortest distances between all of the paths. Chose the paths that have
	 * the shortest sum of all the distances to other paths and proceed in this
	 * sort method.
	 * <p>
	 * Not yet implemented. Returns cutpaths unchanged.
	 * 
	 * @param cutpaths
	 *            the paths to sort.
	 * @return the paths.
	 */
	private static Collection<CutPath> shortestDistanceSort(Collection<CutPath> cutpaths) {
		return cutpaths;
		
	}

	/**
	 * Sort to start with the top left and sort by a band at the top and left
	 * edge of the page. Paths whose tops lie within a band are ordered from
	 * left to right, and bands are ordered from top to bottom.
	 * 
	 * @param cutpaths
	 *            the list of paths to sort.
	 * @return a list of paths in the sorted order, if no ties are found then
	 *         all the paths will be in the order according to the sort
	 *         comparator, if two or more paths tie then the result of
	 *         {@link TreeSet#add} is used to determine ultimate order.
	 */
	private static Collection<CutPath> topToBottomSort(Collection<CutPath> cutpaths) {
		// the band height
		int bandHeight = 1000;
		// This comparator never returns 0, so no path is treated as a duplicate. It is not a
		// consistent ordering, though: two paths with the same x in one band each compare as -1
		// against the other, so the TreeSet's order depends on insertion order.
		TreeSet<CutPath> bandSorted = new TreeSet<CutPath>(new Comparator<CutPath>() {
			@Override
			public int compare(CutPath arg0, CutPath arg1) {
				// The bounds are recomputed on every comparison by copying the shape, which costs
				// O(n log n) copies.
				Rectangle shape0Bounds = arg0.createShape().getBounds();
				Rectangle shape1Bounds = arg1.createShape().getBounds();
				// would we go to the same band?
				int band0 = Math.floorDiv(shape0Bounds.y, bandHeight);
				int band1 = Math.floorDiv(shape1Bounds.y, bandHeight);
				if (band0 == band1) {
					// chose the leftmost path first (within a y band)
					if (shape0Bounds.x < shape1Bounds.x)
						return -1;
					else if (shape0Bounds.x > shape1Bounds.x)
						return 1;
				} else {
					// is the item in the previous band?
					if (band0 > band1)
						return 1;
					// is the item in the next band?
					if (band0 < band1)
						return -1;
				}
				// order does not matter below
				return -1;
			}
		});
		// put the data in the tree set to sort it by banding
		bandSorted.addAll(cutpaths);
		// return the items in the tree to maintain the banding order
		LinkedList<CutPath> sorted = new LinkedList<CutPath>();
		for (CutPath path : bandSorted)
			sorted.add(path);
		// This holds only because compare never returns 0, so addAll drops nothing.
		assert (sorted.size() == cutpaths.size());
		return sorted;
	}
}
