package onyx.core.placement;

/**
 * Placement types.<br/>
 * 
 * <br/>
 * <code>MANUAL</code> The user specified placement type.<br/>
 * <code>BYSOURCE</code> The source controls placement.<br/>
 * <code>BYTILE</code> The tile controls placement.<br/>
 * <code>BYPAGE</code> The page controls placement.<br/>
 */
public enum PlacementType {
    /**
     * User has overridden the placement.
     */
    MANUAL,
    /**
     * SOURCE controls placement.
     */
    BYSOURCE,
    /**
     * TILE controls placement.
     */
    BYTILE,
    /**
     * PAGE controls placement.
     */
    BYPAGE
}
