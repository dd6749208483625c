package onyx.core.source;

import java.util.Collection;

/**
 * A tool that works on the selected sources.
 */
public interface ISourceAccepter
{
    /**
     * Receives the sources passed to SourceToolManager.setActiveEntities, as given.
     */
    void setSources(Collection<ISource> sources);
}
