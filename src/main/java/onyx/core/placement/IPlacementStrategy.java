package onyx.core.placement;

/**
 * Strategy for tile placement on a page.
 */
public interface IPlacementStrategy {
    /**
     * Places all tiles of the given container.
     * @param placementContainer The container whose tiles are placed.
     * @return true when the placement has finished
     */
    boolean placeAll(IPlacementContainer placementContainer);

    /**
     * Enumeration of placement strategies
     *
     * <br/>
     * <code>AUTO_LEFT</code> Creates a left aligned auto placement.<br/>
     * <code>AUTO_CENTER</code> Creates a center aligned auto placement.<br/>
     * <code>AUTO_RIGHT</code> Creates a right aligned auto placement.<br/>
     * <code>CENTER_VERTICALLY</code> Creates a vertically centered placement.<br/>
     * <code>BEST_FIT</code> Creates a best fit placement.<br/>
     */
    public enum PlacementStrategy
    {
        /**
         * Auto place overlapping tiles horizontally Left.
         */
        AUTO_LEFT,
        /**
         * Auto place overlapping tiles horizontally Center.
         */
        AUTO_CENTER,
        /**
         * Auto place overlapping tiles horizontally Right.
         */
        AUTO_RIGHT,
        /**
         * Auto place all overlapping tiles vertically center from left to right.
         */
        CENTER_VERTICALLY,
        /**
         * Best fit first
         */
        BEST_FIT;
    }
}
