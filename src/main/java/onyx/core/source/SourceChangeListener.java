package onyx.core.source;

/**
 * Told when a source changes.
 */
public interface SourceChangeListener {

    /**
     * @param invalidatePositioning the placement of the source's tiles must be redone
     * @param retile the source's pages must be tiled again
     */
    void sourceChanged(ISource source, boolean invalidatePositioning, boolean retile);
}
