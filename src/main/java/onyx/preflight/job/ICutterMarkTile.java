package onyx.preflight.job;

import onyx.core.cutter.ICutterMark;
import onyx.core.page.IPageTile;

/**
 * A page tile that places a cutter mark (registration mark or custom cut mark) on the page.
 */
public interface ICutterMarkTile extends IPageTile {

    /** @return the mark this tile places */
    ICutterMark getMark();
}
