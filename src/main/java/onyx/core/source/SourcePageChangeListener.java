package onyx.core.source;

/**
 * Told when a source page changes.
 */
public interface SourcePageChangeListener {

    /**
     * @param layoutChanged the page's size or tiling changed, so its tiles need laying out again
     * @param imageChanged the page's rendered image changed
     */
    void sourcePageChanged(ISourcePage sourcePage, boolean layoutChanged, boolean imageChanged);
}
