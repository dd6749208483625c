package onyx.preflight.job;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;

import onyx.core.cutter.CutterRegistrationMark;
import onyx.core.cutter.CutterRegistrationMarkChangedMessage;
import onyx.core.page.IPageTile;
import onyx.core.page.PreviewMode;
import onyx.core.placement.PlacementLocation;
import onyx.core.process.IRipable;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.Resolution;
import onyx.preflight.source.TileCanvas;

/**
 * A definition of a registration mark as it will be placed on a page. This class
 * implements IPageTile as it must flow around the page.
 */
public class RegistrationMarkTile implements IPageTile, ISubscriber, ICutterMarkTile {
	private IActiveObjectDelegate activeDelegate;
	private VisualProxyManager proxyManager;
	private PageManager placementTarget;
	
	private CutterRegistrationMark mark;
	private PlacementLocation location;
	private AtomicBoolean selected;
	/**
	 * Private lock object that serializes changes to placement and selection.
	 */
	private final RegistrationChangeLock lock;
	private TileCanvas tileCanvas=null;

	/**
	 * Construct a tile with a default placement that is not selected
	 */
	private RegistrationMarkTile() {
		activeDelegate = ActiveObjectDelegate.getActiveDelegate();
		proxyManager = new VisualProxyManager();
		// A location index of -1 marks the tile as not yet placed.
		location = new PlacementLocation(-1, new Point(0,0));
		selected = new AtomicBoolean(false);
		lock = new RegistrationChangeLock();
	}
	
	/**
	 * Construct a tile from a registration mark object
	 * @param placementTarget	the page manager the tile is placed on
	 * @param mark	the mark to be imaged
	 */
	public RegistrationMarkTile(PageManager placementTarget, CutterRegistrationMark mark) {
		this();
		this.placementTarget = placementTarget;
		this.mark = mark;
		// Subscribing lets proxies repaint when this mark changes; cleanup removes the
		// subscription.
		Messenger.subscribe(this, CutterRegistrationMarkChangedMessage.MESSAGE_CUTTER_REGISTRATION_MARK_CHANGED);
	}
	
	/**
	 * Get the reg mark
	 * @return	the reg mark
	 */
	public CutterRegistrationMark getMark() {
		return mark;
	}
	
	/**
	 * Set the position of the tile, should only be called by the controller class
	 * @param location	the location for this tile
	 */
	public void setPlacement(PlacementLocation location) {
		synchronized (lock) {
			// The write is locked, but getPlacement reads without the lock.
			this.location = location;
		}
	}
	
	/**
	 * Get the location for this tile
	 * @return	the location for this tile
	 */
	public PlacementLocation getPlacement() {
		return location;
	}

	
	/**
	 * Get the size of the tile
	 * @return the Dimension of the tile
     */
	public Dimension getSize() {
		return mark.getSize();
	}
	
	/**
	 * The tile is moveable if the mark can be placed by the user.
	 * @return		true if the mark is user placeable
	 */
	public boolean isMoveable() {
		return mark.isUserPlaceable();
	}
	
	/**
	 * Set whether the mark can be placed by the user.
	 * @param movable
	 */
	public void setMoveable(boolean movable) {
		mark.setUserPlaceable(movable);
	}
	
	/**
	 * Registration marks never overlap other tiles
	 * @return	false
	 */
	public boolean isAbleToOverlap() {
		return false;
	}
	
	public PreviewMode getPreviewMode(){
		return placementTarget.getPreviewMode();
	}
	
	/**
	 * Get the zoom level for any postscript stub/preview
	 * @return		the zoom level
	 */
	public double getCurrentZoom() {
		return placementTarget.getZoom();
	}


	
	/* (non-Javadoc)
	 * @see onyx.core.page.IPageTile#isSelectable()
	 */
	@Override
	public boolean isSelectable() {
		return mark.isUserPlaceable();
	}

	/* (non-Javadoc)
	 * @see onyx.core.page.IPageTile#isSelected()
	 */
	@Override
	public boolean isSelected() {
		return selected.get();
	}

	/* (non-Javadoc)
	 * @see onyx.core.page.IPageTile#setSelected(boolean)
	 */
	@Override
	public void setSelected(boolean selected) {
		synchronized (lock) {
			// A request to select is ignored while the mark is not user placeable, so such a tile
			// stays unselected.
			if (isSelectable())
				this.selected.set(selected);
		}
	}
	
	/** 
	 * Get the source image for printing this tile
	 * @param res	the resolution to return
	 * @return		the source image
	 */
	public ISourceImage getPrintSourceImage(Resolution res) {
		return mark.getPrintImage(res, null);
	}
	
	/**
	 * Get the source for the preview for this tile
	 * @return		the source image
	 */
	public ISourceImage getPreviewSourceImage() {
		// Screen resolution is scaled by the page zoom on both axes, so the preview matches what
		// is shown on screen.
		Resolution previewRes = Resolution.getScreenResolution().getScaledInstance(placementTarget.getZoom(), placementTarget.getZoom());
		return mark.getPreviewImage(previewRes, null);
	}
	
	/**
	 * Get the source for the stub for this tile        
	 * @return		the source image
	 */
	public ISourceImage getStubSourceImage() {
		Resolution previewRes = Resolution.getScreenResolution().getScaledInstance(placementTarget.getZoom(), placementTarget.getZoom());
		return mark.getStubImage(previewRes, null);
	}
	
	public String getDescription() {
		return JobUtil.getString("reg_mark_description");
	}
	
	/* (non-Javadoc)
	 * @see onyx.core.page.IPageTile#cleanup()
	 */
	@Override
	public void cleanup() {
		Messenger.unsubscribe(this, CutterRegistrationMarkChangedMessage.MESSAGE_CUTTER_REGISTRATION_MARK_CHANGED);
	}
	
	public Rectangle getArea(){
		return new Rectangle(location.getLocation(), this.getSize());
	}
	
	
	@Override
	public JComponent createProxy(UIProperty prop, UIType type) {
		// A single canvas is created on first use and shared by every later proxy request.
		if (tileCanvas==null){
			tileCanvas = new TileCanvas(this);
		}
		proxyManager.addProxy(tileCanvas);
		return tileCanvas;
	}

	/* (non-Javadoc)
	 * @see onyx.framework.messenger.ISubscriber#receiveMessage(java.lang.Object, onyx.framework.messenger.Message)
	 */
	@Override
	public void receiveMessage(Object sender, Message message) {
		if (message instanceof CutterRegistrationMarkChangedMessage) {
			CutterRegistrationMarkChangedMessage msg = (CutterRegistrationMarkChangedMessage) message;
			// Only messages for this tile's own mark trigger a repaint.
			if (msg.mark.equals(mark)) {
				proxyManager.updateProxies(true);
			}
		}
	}

	/**
	 * Return a list of all ripables for this object
	 * @return		a list of ripables
	 */
	@Override
	public Collection<IRipable> getAllRipables() {
		// Returns a new one-element list holding the mark each time.
		LinkedList<IRipable> result = new LinkedList<IRipable>();
		result.add(mark);
		return result;
	}
	
	private static class RegistrationChangeLock {};
}
