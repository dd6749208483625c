/*
 * Contract for one tile of a source page. It links back to its source and page and gives per-pixel
 * access, its offset, index, image size and copy number. It also covers rotate and flip, a
 * padding, per-side overlap flags, overlap-mark info, cut paths, a weed-border query and a
 * scalable flag. Implementations notify registered SourceTileChangeListeners and react to refresh
 * and zoom calls.
 */
package onyx.core.source;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Collection;

import onyx.core.cutfile.CutShape;
import onyx.core.marks.OverlapMarkInfo;
import onyx.core.padding.Padding;
import onyx.core.page.IPageTile;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.utils.RotateFlip;

public interface ISourceTile extends IPageTile, IVisualProxyProvider {

	public abstract ISource getSource();

	public abstract ISourcePage getSourcePage();

	/**
	 * Returns the values at one pixel as an int array, one entry per value the implementation
	 * reports.
	 */
	public abstract int[] getPixel(int x, int y);

	public void refreshRequested();

	/**
	 * Returns the offset of the tile.
	 * @return Point containing offset
	 */
	public abstract Point getOffset();

	public Point getIndex();
	public int getNumSamples();
	/**
	 * Copy number is set and read as a plain int; no range is defined at this level.
	 */
	public void setCopy( int copy );
	public int getCopy();
	public Dimension getImgSize();

	public OverlapMarkInfo getOverlapMarkInfo();
	
	/**
	 * Add and remove are paired; the listener a caller adds is the one it must later remove.
	 */
	public void addSourceTileChangeListener( SourceTileChangeListener listener );
	public void removeSourceTileChangeListener( SourceTileChangeListener listener );

	void flipTileHorizontal();

	void flipTileVertical();

	void setRotateFlip(RotateFlip rotateFlip);
	RotateFlip getRotateFlip();
	
	void zoomChanged();

	Padding getPadding();
	
	/**
	 * Each side's overlap is set on its own, so any combination of the four sides can be marked.
	 */
	void setLeftOverlap(boolean leftOverlap);
	void setRightOverlap(boolean rightOverlap);
	void setTopOverlap(boolean topOverlap);
	void setBottomOverlap(boolean bottomOverlap);

	Collection<CutShape> getCutPaths();
	
	boolean hasWeedBorder();

	public boolean isScalable();
	public void setScalable(boolean isScalable);
}
