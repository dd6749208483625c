package onyx.core.source;

/**
 * Told when a source tile changes.
 */
public interface SourceTileChangeListener {

    /**
     * @param tileImageChanged the tile's image (not only its position) changed
     */
    void sourceTileChanged(ISourceTile tile, boolean tileImageChanged);
}
