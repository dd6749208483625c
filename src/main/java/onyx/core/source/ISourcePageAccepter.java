package onyx.core.source;

import java.util.Collection;

/**
 * A tool that works on the selected source pages.
 */
public interface ISourcePageAccepter
{
    /**
     * Receives the source pages passed to SourceToolManager.setActiveEntities, unfiltered.
     */
    void setSourcePages(Collection<ISourcePage> sourcePages);
}
