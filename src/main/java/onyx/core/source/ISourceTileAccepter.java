package onyx.core.source;

import java.util.Collection;

/**
 * A tool that works on the selected source tiles.
 */
public interface ISourceTileAccepter
{
    /**
     * Gets only the tiles that are ISourceTile; from SourceToolManager never null, possibly empty.
     */
    void setSourceTiles(Collection<ISourceTile> sourceTiles);
}
