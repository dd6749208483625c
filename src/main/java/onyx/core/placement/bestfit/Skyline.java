package onyx.core.placement.bestfit;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Stack;

/**
 * The Skyline class provides methods to track the placement of
 * rectangles on the container. It represent the placed rectangles in an
 * abstract way showing only the top of the site when viewed from the
 * side. Rectangles can be added and removed as needed. There is also an
 * undo function which can be used to undo the last placement that was
 * done on the skyline
 */
public class Skyline {
    private Stack<Change> changes; ///< stores all the changes made to allow rollbacks
    private int [] skyline;        ///< stores the height of all points along the width of the container to place in

    /**
     * The POLICY enum defines the different ways to place a rectangle
     * within a gap greater than the width of the rectangle.
     * <br><br>
     * LEFTMOST    rectangle is placed at the left most side of the gap.
     * <br>
     * TALLEST     rectangle is placed so that the taller side of the rectangle will stay the same height.
     * <br>
     * SHORTEST    rectangle is placed so that the shorter side of the rectangle will stay the same height.
     */
    public enum POLICY {
        /**
         * LEFTMOST    rectangle is placed at the left most side of the gap.
         */
        LEFTMOST,
        /**
         * TALLEST     rectangle is placed so that the taller side of the rectangle will stay at the same height.
         */
        TALLEST,
        /**
         * SHORTEST    rectangle is placed so that the shorter side of the rectangle will stay the same height.
         */
        SHORTEST
    }

    /**
     * Defines the types of actions that can be done on a Skyline so they
     * can be tracked and rollbacks accomplished.
     * <br><br>
     * ADD    defines when a Rectangle is added to a Skyline.
     * <br>
     * REMOVE defines when a Rectangle is taken off a Skyline.
     * <br>
     * RAISE  defines when a gap on the Skyline is 'filled' to avoid constraint violations.
     */
    enum ChangeType {
        /**
         * ADD    defines when a Rectangle is added to a Skyline.
         */
        ADD,

        /**
         * REMOVE defines when a Rectangle is taken off a Skyline.
         */
        REMOVE,

        /**
         * RAISE defines when a gap on the Skyline is 'filled' to avoid constraint violations.
         */
        RAISE
    }

    /**
     * class that stores the change the Skyline undertakes.
     */
    static class Change {
        public Rectangle rectangle; ///< stores the Rectangle tha has been placed on the Skyline.
        public ChangeType type;     ///< stores the type of action taken on the Skyline (ADD, REMOVE, or RAISE).

        /**
         * Creates a new Change object to represent the given change on the
         * Skyline object.
         * @param rectangle represents the Rectangle that caused the change.
         * @param type the type of change that occurred.
         */
        public Change(Rectangle rectangle, ChangeType type) {
            this.rectangle = rectangle;
            this.type = type;
        }
    }

    /**
     * Constructor takes and width and allocates memory for the size of
     * the container placed upon.
     * @param width size of the Skyline
     */
    public Skyline(int width) {
        skyline = new int [width];
        changes = new Stack<Change>();
    }

    /**
     * Constructor takes a skyline and clones into this one.
     * @param clone object being cloned
     */
    public Skyline(final Skyline clone) {
        // The height array is copied, but the Change objects are shared between both stacks, not
        // duplicated.
        skyline = clone.skyline.clone();
        changes = new Stack<Change>();

        Stack<Change> temp = new Stack<Change>();
        // Popping into temp reverses the stack so the second pass can push the changes back in
        // their original order.
        while (!clone.changes.empty()) {
            temp.push(clone.changes.pop());
        }

        // restore the clone's history while copying it in the same order
        while (!temp.empty()) {
            Change change = temp.pop();
            clone.changes.push(change);
            changes.push(change);
        }
    }

    /**
     * This method returns the available width of a section in the site,
     * that is, the length of a section (gap) with the same height. The
     * way in which a skyline is defined implies that the gap must be
     * bounded by sections of the skyline with different heights.
     * @param index starting location to measure the width of.
     * @return The width value starting at <code>index</code> and going
     *         to the right.
     */
    public int getAvailableWidth(int index) {
        // A gap is the run of equal heights starting at index and moving right, so passing an
        // index in the middle of a gap measures only its right part.
        int len = 0, level = skyline[index];

        while (true) {
            if ((index + len) < skyline.length)
                if (skyline[index + len] == level) {
                    len++;
                    continue;
                }
            break;
        }

        return len;
    }

    /**
     * This method returns the left most gap at the lowest level.
     * @return index to the left most gap at the lowest level
     */
    public int findLowestGap() {
        int index = 0;
        for (int i = 0; i < skyline.length; i++) {
            // Strict less-than keeps the leftmost index when several positions share the lowest
            // height.
            if (skyline[i] < skyline[index]) {
                index = i;
            }
        }
        return index;
    }

    /**
     * This method is employed when the placement heuristic can not find
     * a rectangle that fits in a given gap (section). It raises the
     * gap to the level of the lower of its two neighbouring sections.
     * @param index position on the skyline to raise to the lowest
     *              vertical level.
     */
    public void raiseGap(int index) {
        int availableWidth = getAvailableWidth(index);
        // A container edge counts as infinitely high, so the gap is raised to the inner neighbour;
        // if the gap spans the whole width both sides are MAX_VALUE and heights become MAX_VALUE.
        int leftHeight = index == 0 ? Integer.MAX_VALUE : skyline[index - 1];
        int rightHeight = index + availableWidth == skyline.length ? Integer.MAX_VALUE : skyline[index + availableWidth];
        int height = rightHeight < leftHeight ? rightHeight : leftHeight;

        // For RAISE the rectangle's y holds the old level, and rollBack restores it; its height
        // field holds the new level.
        changes.add(new Change(new Rectangle(index, skyline[index], availableWidth, height), ChangeType.RAISE));

        for (int i = index; i < (index + availableWidth); i++) {
            skyline[i] = height;
        }
    }

    /**
     * This method returns the height of the skyline at a specified
     * index.
     * @param i index to find the height of.
     * @return the Skyline height at the index, or -1 if the index is out
     *         of range.
     */
    public int getHeight(int i) {
        return i >= 0 && i < skyline.length ? skyline[i] : -1;
    }

    /**
     * This method adds a rectangle to the skyline in order to represent
     * it (updates the representation of the skyline). The height of the
     * skyline changes from the placement point over the width of the
     * rectangle.
     * @param index single-dimension location on the skyline array to
     *              place the rectangle.
     * @param dimension Dimension defining the Height and Width of the
     *                  object to place.
     * @param policy how to handle the placement of the rectangle within
     *               a gap greater in width than the rectangle.
     * @return the location placed as a Point, or (-1, -1) if it does not
     *         fit on the skyline.
     */
    public Point addRectangle(int index, final Dimension dimension, final POLICY policy) {
        // An index equal to the length passes this check only when the width is 0, because the
        // next check rejects anything wider.
        if (index < 0 || index > skyline.length) {
            return new Point(-1, -1);
        } else if ((index + dimension.width) > skyline.length) {
            return new Point(-1, -1);
        }

        Point point = new Point(index, getHeight(index));
        int availableWidth = 0, leftHeight = 0, rightHeight = 0;
        switch (policy) {
        case LEFTMOST:
            break;
        case TALLEST:
            availableWidth = getAvailableWidth(index);
            leftHeight = index == 0 ? Integer.MAX_VALUE : getHeight(index - 1);
            rightHeight = index + availableWidth == skyline.length ? Integer.MAX_VALUE : getHeight(index + availableWidth);
            if (rightHeight > leftHeight) {
                // With TALLEST the rectangle is pushed against the higher neighbour. For example,
                // a gap of 5 at index 2 with a width 3 rectangle and a taller right side gives x =
                // 2 + (5 - 3) = 4.
                point = new Point(point.x + (availableWidth - dimension.width), point.y);
            }
            break;
        case SHORTEST:
            availableWidth = getAvailableWidth(index);
            // SHORTEST treats the edges as height 0, the opposite of TALLEST, so an edge never
            // counts as the higher side.
            leftHeight = index == 0 ? 0 : getHeight(index - 1);
            rightHeight = index + availableWidth == skyline.length ? 0 : getHeight(index + availableWidth);
            if (rightHeight < leftHeight) {
                point = new Point(point.x + (availableWidth - dimension.width), point.y);
            }
            break;
        }

        // The recorded y is the height before adding, which rollBack restores; the x is the
        // shifted x, not the gap index.
        changes.add(new Change(new Rectangle(new Point(point.x, skyline[point.x]), dimension), ChangeType.ADD));

        for (int i = point.x; i < (point.x + dimension.width); i++) {
            skyline[i] += dimension.height;
        }

        return point;
    }

    /**
     * This method removes a rectangle from the skyline and sets the
     * value of it back to its state before the rectangle was added.
     * @param r Rectangle to be deleted from skyline.
     */
    public void removeRectangle(Rectangle r) {
        changes.add(new Change(r, ChangeType.REMOVE));

        for (int i = 0; i < r.width; i++) {
            // The height is subtracted with no bounds check, so the rectangle must match the one
            // that was added at that position.
            skyline[r.x + i] -= r.height;
        }
    }

    /**
     * This method undoes the last addRectangle or removeRectangle
     * command in order to revert the skyline back to its state before
     * the placement of the specified rectangle.
     */
    public void rollBack() {
        while (!changes.empty()) {
            Change t = changes.pop();
            switch (t.type) {
            case RAISE:
            case ADD:
                for (int i = t.rectangle.x; i < (t.rectangle.x + t.rectangle.width); i++) {
                    skyline[i] = t.rectangle.y;
                }
                break;
            case REMOVE:
                for (int i = t.rectangle.x; i < (t.rectangle.x + t.rectangle.width); i++) {
                    skyline[i] = t.rectangle.y + t.rectangle.height;
                }
            }
            // Stopping at the first ADD or REMOVE undoes one placement or removal, together with
            // any raises recorded after it.
            if (t.type == ChangeType.ADD || t.type == ChangeType.REMOVE) {
                break;
            }
        }
    }
}
