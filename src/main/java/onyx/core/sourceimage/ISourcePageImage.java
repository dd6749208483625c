package onyx.core.sourceimage;

import java.util.Collection;

import onyx.core.process.IRipable;
import onyx.core.source.ISourcePage;
import onyx.core.source.ISourceTile;
import onyx.core.source.SourcePageImageChangeListener;
import onyx.framework.utils.ImageDimension;

/**
 * One image of a source page (the page itself, or one record of its variable data), from which
 * tiles are cut for placing.
 */
public interface ISourcePageImage extends ISourceImageProvider {

    /**
     * For a variable data record image, this is still the page it belongs to.
     */
    ISourcePage getSourcePage();

    ImageDimension getSize();

    void addSourcePageImageChangeListener(SourcePageImageChangeListener listener);

    void removeSourcePageImageChangeListener(SourcePageImageChangeListener listener);

    Collection<IRipable> getAllRipables();

    Collection<ISourceTile> getTiles();

    void setTiles(Collection<ISourceTile> tiles);
}
