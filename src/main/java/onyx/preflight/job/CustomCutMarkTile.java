package onyx.preflight.job;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;

import onyx.core.cutter.CustomCutMark;
import onyx.core.cutter.CustomCutMarkChangeListener;
import onyx.core.page.PreviewMode;
import onyx.core.placement.PlacementLocation;
import onyx.core.process.IRipable;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.Resolution;
import onyx.preflight.source.TileCanvas;

/**
 * A user-supplied custom cut mark as it is placed on a page. The mark's image is drawn at its
 * placement and its cut data goes into the page's cut file.
 */
public class CustomCutMarkTile implements ICutterMarkTile, CustomCutMarkChangeListener {
	private final VisualProxyManager proxyManager = new VisualProxyManager();
	private final PageManager placementTarget;
	private final CustomCutMark mark;
	/** A page index of -1 marks the tile as not yet placed. */
	private volatile PlacementLocation location = new PlacementLocation(-1, new Point(0, 0));
	private final AtomicBoolean selected = new AtomicBoolean(false);
	private volatile boolean selectable;
	private volatile boolean moveable = true;
	private volatile double currentZoom;
	private TileCanvas tileCanvas = null;

	public CustomCutMarkTile(PageManager placementTarget, CustomCutMark mark) {
		this.placementTarget = placementTarget;
		this.mark = mark;
		this.currentZoom = placementTarget.getZoom();
		mark.addCustomCutMarkChangeListener(this);
	}

	public CustomCutMark getMark() {
		return mark;
	}

	public void setPlacement(PlacementLocation location) {
		this.location = location;
	}

	public PlacementLocation getPlacement() {
		return location;
	}

	/** The size of the mark's image, in the page's units (mm). */
	public Dimension getSize() {
		ISourceImage image = mark.getISourceImage();
		return image == null ? new Dimension(0, 0) : image.getSize().getSizemm();
	}

	public Rectangle getArea() {
		return new Rectangle(location.getLocation(), getSize());
	}

	public boolean isAbleToOverlap() {
		return false;
	}

	public PreviewMode getPreviewMode() {
		return placementTarget.getPreviewMode();
	}

	/**
	 * Set the zoom the mark's stub and preview are drawn at.
	 */
	public void setCurrentZoom(double zoom) {
		currentZoom = zoom;
		mark.zoomChanged(zoom);
	}

	public double getCurrentZoom() {
		return currentZoom;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public boolean isMoveable() {
		return moveable;
	}

	public void setMoveable(boolean moveable) {
		this.moveable = moveable;
	}

	public boolean isSelected() {
		return selected.get();
	}

	/** A request to select is ignored while the tile is not selectable. */
	public void setSelected(boolean selected) {
		if (isSelectable() || !selected) {
			this.selected.set(selected);
		}
	}

	public ISourceImage getPrintSourceImage(Resolution res) {
		return mark.getPrintImage(res, null);
	}

	public ISourceImage getPreviewSourceImage() {
		Resolution previewRes = Resolution.getScreenResolution().getScaledInstance(currentZoom, currentZoom);
		return mark.getPreviewImage(previewRes, null);
	}

	public ISourceImage getStubSourceImage() {
		Resolution previewRes = Resolution.getScreenResolution().getScaledInstance(currentZoom, currentZoom);
		return mark.getStubImage(previewRes, null);
	}

	public String getDescription() {
		return mark.getDescription();
	}

	/** Stops listening to the mark. */
	public void cleanup() {
		mark.removeCustomCutMarkChangeListener(this);
	}

	public JComponent createProxy(UIProperty prop, UIType type) {
		// A single canvas is created on first use and shared by every later proxy request.
		if (tileCanvas == null) {
			tileCanvas = new TileCanvas(this);
		}
		proxyManager.addProxy(tileCanvas);
		return tileCanvas;
	}

	/** Repaints the tile when the mark's image changes. */
	public void customCutMarkChanged() {
		proxyManager.updateProxies(true);
	}

	/** A custom mark is drawn from its image and needs no rip. */
	public Collection<IRipable> getAllRipables() {
		return new LinkedList<IRipable>();
	}
}
