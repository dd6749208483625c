package onyx.preflight.job;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import onyx.core.padding.Padding;
import onyx.core.page.IPageTile;
import onyx.core.page.messages.ColorPickedMessage;
import onyx.core.placement.IPlacement;
import onyx.core.placement.PlacementLocation;
import onyx.core.source.ISource;
import onyx.core.source.ISourceTile;
import onyx.core.source.RefreshRequestedMessage;
import onyx.core.source.RefreshRequestedMessage.RefreshType;
import onyx.core.util.ITool;
import onyx.framework.controls.RenderLevel;
import onyx.framework.controls.RenderLevelListener;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.OnyxAppHelper;
import onyx.framework.ui.UIType;
import onyx.framework.utils.DoubleRect;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.Resolution;
import onyx.preflight.source.TileCanvas;

/**
 * <code>PagePreviewPanel</code> is the container of the page preview.
 */

public class PagePreviewPanel extends JPanel implements ActionListener, KeyListener, RenderLevelListener {
	// fill color of drag tile when drawing over another tile
	private static final Color INVALID_DRAG_FILL_COLOR = new Color(255, 0, 0, 32);
	
	// cursors
	private Cursor handCursor;
	private Cursor handCursorClosed;
	private Cursor colorPickerCursor;

	// drag state for actual tile dragging
	public static final int NOT_DRAGGING = 0;
	public static final int DRAGGING_PAGE = 1;
	public static final int DRAGGING_TILE = 2;
	public static final int DRAGGING_ZOOM = 3;
	// tile resizing
	public static final int DRAGGING_NW = 4;
	public static final int DRAGGING_NE = 5;
	public static final int DRAGGING_SW = 6;
	public static final int DRAGGING_SE = 7;
	public static final int SELECTING_TILE = 8;
	// edge dragging
	public static final int DRAGGING_N = 9;
	public static final int DRAGGING_S = 10;
	public static final int DRAGGING_E = 11;
	public static final int DRAGGING_W = 12;

	private static final int BORDER_SIZE = 5;	// border size offset
	
	private int dragState = NOT_DRAGGING;

	private boolean validDragZoomSpot;
	// mouse offset for drag tile
	private Point mouseDragOffset = new Point(0, 0);

	// single tile source popup menu
	private JPopupMenu popupMenuSource;
	// no tiles popup menu or whitespace
	private JPopupMenu popupMenuPage;

	private JMenuItem showProgressMenuItem;
	private JMenuItem addImageMenuItem;
	private JMenuItem resetImageMenuItem;
	private JMenuItem removeImageMenuItem;
	private JMenuItem clearAllMenuItem;
	private JMenuItem refreshMenuItem;
	private JMenuItem zoomToTileMenuItem;
	// arrange menu items
	private JMenuItem moveToFrontItem;
	private JMenuItem moveForwardItem;
	private JMenuItem moveBackwardItem;
	private JMenuItem moveToBackItem;
	private JMenu arrangeMenu;

    private boolean allowDragging = true;	// whether or not dragging is enabled
    
    private int minWidth = -1;
    private int minHeight = -1;
    private Rectangle originalBounds;	// original tile position
    private TileCanvas draggingChild;	// tile child being dragged

    BasicPreview basicPreview;
    PageManager pageManager;
	PagePreviewUI pagePreviewUI;

	// panels
	private DragLayer dragLayer;
	private ColorReplacementLayer colorReplacementLayer;
    // layered pane
	private JLayeredPane layeredPane;

	// screen resolution
	Resolution screenRes;

	// keys pressed to move tiles
	private boolean keyPressed = false;
	// the key direction pressed
	private int keyDirection;
	// keyPressed timer until repeat timer is started
	private Timer keyTimer;
	// repeat timer to move tile quick
	private Timer repeatTimer;

	/**
	 * Construct a PagePreviewPanel object.
	 * 
	 * @param basicPreview the basicPreview panel.
	 * @param pageManager a pageManager.
	 */
	public PagePreviewPanel(BasicPreview basicPreview, PageManager pageManager) {
		super();

		this.basicPreview = basicPreview;
		this.pageManager = pageManager;
		this.pagePreviewUI = (PagePreviewUI) pageManager.createProxy(PageManager.PAGE_PREVIEW, UIType.UI_NORMAL);
		this.layeredPane = new JLayeredPane();
		
		// use the gray background
		this.setBackground(Color.GRAY);
		this.setLayout(new StackedBorderLayout());

		// set the page preview panel on the page manager
		this.pageManager.setPagePreviewPanel(this);

		// create the handCursor
		Image image = ImageUtil.createImageIcon(getClass(), "images/hand_cursor.png").getImage();
		handCursor = Toolkit.getDefaultToolkit().createCustomCursor(image, new Point(8, 8), "HandCursor");

		// create the handCursorClosed
		image = ImageUtil.createImageIcon(getClass(), "images/hand_cursor_closed.png").getImage();
		handCursorClosed = Toolkit.getDefaultToolkit().createCustomCursor(image, new Point(8, 8), "HandCursorClosed");

		// create the colorPickerCursor
		image = ImageUtil.createImageIcon(getClass(), "images/color_picker_cursor.png").getImage();
		colorPickerCursor = Toolkit.getDefaultToolkit().createCustomCursor(image, new Point(8, 8),
				"ColorPicker");

		// create the popup menu
		showProgressMenuItem = new JMenuItem(JobUtil.getString("show_job_progress"),
				ImageUtil.createImageIcon(getClass(), "images/progressIndicator.png", new Dimension(16, 16)));
		showProgressMenuItem.addActionListener(this);
		addImageMenuItem = new JMenuItem(JobUtil.getString("add_source"), ImageUtil.createImageIcon(
				getClass(), "images/addSource.png", new Dimension(16, 16)));
		addImageMenuItem.addActionListener(this);
		resetImageMenuItem = new JMenuItem(JobUtil.getString("reset_source"),
				ImageUtil.createImageIcon(getClass(), "images/resetSource.png", new Dimension(16, 16)));
		resetImageMenuItem.addActionListener(this);
		removeImageMenuItem = new JMenuItem(JobUtil.getString("delete_source"),
				ImageUtil.createImageIcon(getClass(), "images/deleteSource.png", new Dimension(16, 16)));
		removeImageMenuItem.addActionListener(this);
		clearAllMenuItem = new JMenuItem(JobUtil.getString("clear_all"), ImageUtil.createImageIcon(
				getClass(), "images/clearAll.png", new Dimension(16, 16)));
		clearAllMenuItem.addActionListener(this);
		refreshMenuItem = new JMenuItem(JobUtil.getString("refresh_source"),
				ImageUtil.createImageIcon(getClass(), "images/refreshSource.png", new Dimension(16, 16)));
		refreshMenuItem.addActionListener(this);
		zoomToTileMenuItem = new JMenuItem(JobUtil.getString("zoom_tile"),
				ImageUtil.createImageIcon(getClass(), "images/zoomTile.png", new Dimension(16, 16)));
		zoomToTileMenuItem.addActionListener(this);
		// create the arrange menu
		moveToFrontItem = new JMenuItem(JobUtil.getString("move_to_front"));
		moveToFrontItem.addActionListener(this);
		moveForwardItem = new JMenuItem(JobUtil.getString("move_forward"));
		moveForwardItem.addActionListener(this);
		moveBackwardItem = new JMenuItem(JobUtil.getString("move_backward"));
		moveBackwardItem.addActionListener(this);
		moveToBackItem = new JMenuItem(JobUtil.getString("move_to_back"));
		moveToBackItem.addActionListener(this);
		arrangeMenu = new JMenu(JobUtil.getString("arrange"));
		arrangeMenu.setIcon(ImageUtil.createImageIcon(getClass(),
				"images/arrange.png", new Dimension(16, 16)));
		arrangeMenu.add(moveToFrontItem);
		arrangeMenu.add(moveForwardItem);
		arrangeMenu.add(moveBackwardItem);
		arrangeMenu.add(moveToBackItem);

		// screen resolution
		screenRes = Resolution.getScreenResolution();

		// Registered so the panel repaints when high-res rendering becomes active.
		RenderLevel.addListener(this);

		pagePreviewUI.setVisible(true);
		// The tile UI sits on the default layer. The drag and color layers sit above it on the
		// palette layer, so they paint over the tiles.
		layeredPane.add(pagePreviewUI, JLayeredPane.DEFAULT_LAYER);
		
		// drag layer
		dragLayer = new DragLayer();
		layeredPane.add(dragLayer, JLayeredPane.PALETTE_LAYER);
		// color replacement layer
		colorReplacementLayer = new ColorReplacementLayer();
		layeredPane.add(colorReplacementLayer, JLayeredPane.PALETTE_LAYER);
		
		// add border
		setBorder(BorderFactory.createEmptyBorder(BORDER_SIZE, BORDER_SIZE, BORDER_SIZE, BORDER_SIZE));

		// add to page
		add(layeredPane, "CenterNonStretched");

		// key move timers
		keyTimer = new Timer(750, this);
		keyTimer.setRepeats(false);
		repeatTimer = new Timer(75, this);
	}

	/**
	 * Update the size of the page in case the zoom factor changed.
	 */
	public void updateSize() {
		Dimension result = pagePreviewUI.getPreferredSize();
		// The layered pane takes the UI's preferred size, so its layout follows zoom changes.
		if (layeredPane.getPreferredSize() != result) {
			layeredPane.setPreferredSize(result);
			JViewport vp = (JViewport) this.getParent();
			// The panel is never smaller than the viewport's visible area, so a small page stays
			// laid out within the view. It is twice the border larger than the page in each
			// direction.
			setSize(Math.max(result.width + BORDER_SIZE * 2, vp.getViewRect().width), Math.max(
					result.height + BORDER_SIZE * 2, vp.getViewRect().height));
			this.validate();
		}
	}

	/**
	 * Get the page area.
	 * 
	 * @return the page area.
	 */
	public Rectangle getPageArea() {
		return new Rectangle(layeredPane.getLocation(), layeredPane.getSize());
	}

	/**
	 * Get the page location.
	 * 
	 * @return the page location.
	 */
	public Point getPageLocation() {
		return layeredPane.getLocation();
	}

	/**
	 * Check if we are over a valid drag zoom spot.
	 * 
	 * @return true if valid.
	 */
	public boolean isValidDragZoomSpot() {
		return validDragZoomSpot;
	}

	/**
	 * Set the drag state.
	 * 
	 * @param state the drag state.
	 */
	public void setDragState(int state) {
		this.dragState = state;
	}

	/**
	 * Get the drag state.
	 * 
	 * @return the drag state.
	 */
	public int getDragState() {
		return dragState;
	}

	/**
	 * Show the source popup menu.
	 * 
	 * @param component the component to show the menu at.
	 * @param tc the TileCanvas.
	 * @param x the x location.
	 * @param y the y location.
	 */
	public void showSourcePopupMenu(Component component, TileCanvas tc, int x, int y) {
		// show the popup menu
		popupMenuSource = new JPopupMenu();

		popupMenuSource.add(showProgressMenuItem);
		popupMenuSource.addSeparator();
		popupMenuSource.add(addImageMenuItem);
		popupMenuSource.add(resetImageMenuItem);
		popupMenuSource.add(removeImageMenuItem);
		popupMenuSource.add(clearAllMenuItem);
		popupMenuSource.addSeparator();
		popupMenuSource.add(refreshMenuItem);
		popupMenuSource.add(zoomToTileMenuItem);
		
		// add the tool menus
		// add nest tools
		boolean addedSeparator = false;
		for (ITool t : pageManager.getNestTools()) {
			JMenu m = t.getToolMenu();
			if (m != null && m.getItemCount() > 0) {
				if (!addedSeparator) {
					popupMenuSource.addSeparator();
					addedSeparator = true;
				}
				popupMenuSource.add(m);
			}
		}
		// add source tools
		if (tc.getTile() instanceof ISourceTile) {
			// Source tools get their own separator group and appear only for source tiles.
			addedSeparator = false;
			for (ITool t : pageManager.getSourceTools()) {
				JMenu m = t.getToolMenu();
				if (m != null && m.getItemCount() > 0) {
					if (!addedSeparator) {
						popupMenuSource.addSeparator();
						addedSeparator = true;
					}
					popupMenuSource.add(m);
				}
			}
			// show the arrange menu if source tiles may overlap
			if ("true".equalsIgnoreCase(OnyxApp.getProperty("allow_source_tile_overlap", "false"))) {
				popupMenuSource.add(arrangeMenu);
			}
		}

		// we have some tiles
		int size = pageManager.getTileCount();
		resetImageMenuItem.setEnabled(size > 0);
		removeImageMenuItem.setEnabled(size > 0);
		clearAllMenuItem.setEnabled(size > 0);
		arrangeMenu.setEnabled(size > 0);
		
		// enable the arrange items according to the z-order of a single active source
		ArrayList<IPageTile> al = pageManager.getActiveTiles();
		// Arrange items are updated only for a single active source tile. Otherwise they keep
		// their previous enabled state, although the whole arrange menu follows the tile count.
		if (al.size() == 1 && al.get(0) instanceof ISourceTile) {
			int zOrder = pageManager.getSourceZOrder((ISourceTile) al.get(0));
			// The items are enabled by z-order position among all tiles. For example, with 3
			// tiles, a source at z-order 2 cannot move forward or to the front, and one at 0
			// cannot move back.
			moveToFrontItem.setEnabled(zOrder < size - 1 && size > 1);
			moveToBackItem.setEnabled(zOrder > 0 && size > 1);
			moveForwardItem.setEnabled(zOrder < size - 1 && size > 1);
			moveBackwardItem.setEnabled(zOrder > 0 && size > 1);
		}
		popupMenuSource.show(component, x, y);
	}

	/**
	 * Show the page popup menu.
	 * 
	 * @param component the component to show the menu at.
	 * @param x the x location.
	 * @param y the y location.
	 */
	public void showPagePopupMenu(Component component, int x, int y) {
		// show the popup menu
		popupMenuPage = new JPopupMenu();

		popupMenuPage.add(showProgressMenuItem);
		popupMenuPage.addSeparator();
		popupMenuPage.add(addImageMenuItem);
		popupMenuPage.add(resetImageMenuItem);
		popupMenuPage.add(removeImageMenuItem);
		popupMenuPage.add(clearAllMenuItem);
		
		// add the tool menus
		// add nest tools
		boolean addedSeparator = false;
		for (ITool t : pageManager.getNestTools()) {
			JMenu m = t.getToolMenu();
			if (m != null && m.getItemCount() > 0) {
				if (!addedSeparator) {
					popupMenuPage.addSeparator();
					addedSeparator = true;
				}
				popupMenuPage.add(m);
			}
		}

		// enable only the menu items that are needed
		// we have active tiles
		resetImageMenuItem.setEnabled(pageManager.getActiveTiles().size() > 0);
		removeImageMenuItem.setEnabled(pageManager.getActiveTiles().size() > 0);
		// we have some tiles
		clearAllMenuItem.setEnabled(pageManager.getTileCount() > 0);
		
		// show the menu
		popupMenuPage.show(component, x, y);
	}

	/**
	 * Override this listener to handle press mouse events.
	 * 
	 * @param e the MouseEvent.
	 */
	public void mousePressed(MouseEvent e) {
		// no drags
		Cursor tempCursor = this.getCursor();
		Cursor fromCursor = handCursorClosed;
		allowDragging = true;
		
		int x = e.getX();
		int y = e.getY();

		Component c = pagePreviewUI.getComponentAt(x, y);
		TileCanvas tc = null;
		if (c instanceof TileCanvas) {
			tc = (TileCanvas) c;
			draggingChild = (TileCanvas) c;
		}
		// check if over a tile
		if (tc != null && tc.getTile().isSelectable()) {
			// right mouse click ignored
			if (e.getButton() == MouseEvent.BUTTON3) {
				allowDragging = false;
			}
			// set if we are over a tile or color picker
			if (tempCursor == colorPickerCursor) {
				fromCursor = colorPickerCursor;
			} else {
				fromCursor = this.getCursor();
				boolean unselectAllOnPress = false;
				// control modifier
				if ((e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) == KeyEvent.CTRL_DOWN_MASK
						&& (e.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) == 0) {
					unselectAllOnPress = true;
				}
				if (!tc.getTile().isSelected() && !unselectAllOnPress) {
					pageManager.selectTile(tc.getTile());
				}
				// force update the high res when we start moving the tile
				if (tc.getTile().isSelected() && !unselectAllOnPress && tc.isHighRes() && !dragLayer.isHighRes(tc)) {
					dragLayer.updateTileCanvas(tc);
				}
				// force update the drag layer size if the user changes zoom
				// while the layer is active
				if (tc.getTile().isSelected() && !unselectAllOnPress && tc.getSize() != dragLayer.getSize()) {
					dragLayer.updateSelections();
				}
				// if the tile is selected but not in the drag group
				// make it the drag tile
				if (tc.getTile().isSelected() && !dragLayer.getTiles().contains(tc) && !unselectAllOnPress) {
					dragLayer.setTile(tc);
				}
				dragLayer.adjustBounds();
				Rectangle bounds = dragLayer.getBounds();
				// set up the offset in case user is dragging
				mouseDragOffset.x = e.getX() - bounds.x;
				mouseDragOffset.y = e.getY() - bounds.y;

				// grab the focus so the arrow keys move the tile
				this.grabFocus();
			}
		} else {
			// right mouse click ignored
			if (e.getButton() == MouseEvent.BUTTON3) {
				allowDragging = false;
				fromCursor = this.getCursor();
			} else {
				// set the drag state to dragging the page
				setDragState(DRAGGING_PAGE);
				pageManager.deselectAllTiles();
				dragLayer.removeAllTiles();
				dragLayer.setVisible(false);
			}
		}
		setCursor(fromCursor);
	}

	/**
	 * Override this listener to handle release mouse events.
	 * 
	 * @param e the MouseEvent.
	 */
	public void mouseReleased(MouseEvent e) {
		Cursor toCursor = handCursor;

		// clear variables
		originalBounds = null;
		minWidth = -1;
		minHeight = -1;
		
		// check if we have color picker cursor
		if (this.getCursor() == colorPickerCursor) {
			int x = e.getX();
			int y = e.getY();
			TileCanvas tc = null;
			double zoom = pageManager.getZoom();

			Component c = pagePreviewUI.getComponentAt(x, y);
			if (c instanceof TileCanvas) {
				tc = (TileCanvas) c;
			}
			// check if over a tile
			if (tc != null && tc.getTile() instanceof ISourceTile) {
				ISourceTile tile = (ISourceTile) tc.getTile();
				Resolution res = screenRes.getScaledInstance(zoom, zoom);
				// calulate padding
				Padding pad = tile.getPadding().getPixelPadding(screenRes, basicPreview.getZoom());
				int tx = pad.getLeftPad();
				int ty = pad.getTopPad();
				// mouse position according to the parent
				int x2 = e.getX() - c.getLocation().x + tx;
				int y2 = e.getY() - c.getLocation().y + ty;
				// point of tile offset
				Point offset = tile.getOffset();
				// mm location relative to the original image
				int xmm = res.pixels2mmX(x2) - offset.x;
				int ymm = res.pixels2mmY(y2) - offset.y;
				// convert the mm location into pixels to index back into the source image
				int[] color = tile.getPixel(res.mm2PixelsX(xmm), res.mm2PixelsY(ymm));
				// A null color means no pixel was read at that point, and nothing is published.
				if (color != null) {
					// publish the picked color
					Messenger.publish(this, new ColorPickedMessage(color));
				}
			}
		} else if (dragState == DRAGGING_TILE) {
			// single tile
			ArrayList<IPageTile> al = pageManager.getActiveTiles();

			// A null active list ends the drag state at once, skipping the cursor and popup
			// handling below.
			if (al == null) {
				dragState = NOT_DRAGGING;
				return;
			}
			
			if (al.size() == 1) {
				Rectangle bounds = dragLayer.getBounds();
				// get the intersect location
				PlacementLocation pl = pagePreviewUI
						.mapPointToLocation(new Point(bounds.x, bounds.y));

				// get the drop rectangle for the tile
				Rectangle merge = pagePreviewUI.getDropRectangle(al.get(0), new PlacementLocation(pl
						.getPage(), pl.getX(), pl.getY()), e.getModifiersEx());
				if (merge != null) {
					pageManager.setTilePlacement(al.get(0), new PlacementLocation(
							pl.getPage(), merge.getLocation()), true);
				}
			} else {
				// A group is committed only if the last drag event found a valid drop. Otherwise
				// the tiles stay where they were.
				if (dragLayer.isValidPlacement()) {
					// get the bounds to place the drag layer
					Rectangle bounds = dragLayer.getBounds();
					// get the intersect location
					PlacementLocation origLocation = pagePreviewUI.mapPointToLocation(new Point(bounds.x, bounds.y));
					// get the tiles for this group drag
					Set<TileCanvas> tiles = dragLayer.getTiles();
					// map the page and tile position
					HashMap<IPageTile, PlacementLocation> locations = new HashMap<IPageTile, PlacementLocation>();
					for (TileCanvas tile : tiles) {
						// Each tile keeps its offset from the group's top-left, so the group moves
						// as one piece.
						PlacementLocation newLocation = new PlacementLocation(origLocation.getPage(), 
								origLocation.getX() + dragLayer.getXHmmOffset(tile), origLocation.getY() + dragLayer.getYHmmOffset(tile));
						locations.put(tile.getTile(), new PlacementLocation(newLocation.getPage(),
								newLocation.getX(), newLocation.getY()));
					}
					// process the group slide
					pageManager.setTilePlacement(locations, true);
				}
			}
		} else if (dragState == DRAGGING_NW || dragState == DRAGGING_NE
				|| dragState == DRAGGING_SW || dragState == DRAGGING_SE) {
			// match the proxy size onto the tile size
			// single tile
			if (pageManager.getActiveTiles().size() == 1) {
				int xPos = dragLayer.getBounds().x;
				int yPos = dragLayer.getBounds().y;
				int width = dragLayer.getBounds().width;
				int height = dragLayer.getBounds().height;
				double zoom = pageManager.getZoom();
				Padding pad = new Padding(0, 0, 0, 0);
				ISourceTile tile;
				IPageTile pageTile = pageManager.getActiveTiles().get(0);
				if (pageTile instanceof ISourceTile) {
					tile = (ISourceTile) pageTile;
					pad = tile.getPadding().getPixelPadding(screenRes, basicPreview.getZoom());
				}
				// set placement
				if (dragState != DRAGGING_SE) {
					// The drag layer bounds include the padding inset, so the padding is taken off
					// to get the tile origin that mapPointToLocation expects.
					int x = xPos - pad.getLeftPad();
					int y = yPos - pad.getTopPad();
					// get the intersect location
					PlacementLocation newLocation = pagePreviewUI.mapPointToLocation(new Point(
							x, y));
					// send the new location
					pageManager.setTilePlacement(pageTile, newLocation, true);
				}
				// set magnification
				if (pageTile instanceof ISourceTile) {
					tile = (ISourceTile) pageTile;
					Padding padding = tile.getPadding();

					// The dragged width is converted to mm with the unzoomed screen resolution,
					// divided by the zoom and truncated to an int, then divided by the tile's
					// unpadded width. The result is a ratio applied to the current magnification.
					// For example, if pixels2mmX(300) is 1200 at zoom 2, that gives 600; a tile
					// 500 wide with 100 of padding gives 600 / 400 = 1.5.
					double newXScale = (int) (screenRes.pixels2mmX(width) / zoom) / (pageTile.getSize().width - padding.getXPad() * 1d);
					// set the yScale equal to the xScale unless disproportional scaling is allowed
					double newYScale = tile.getSourcePage().getAllowDisproScaling() ? (int) (screenRes.pixels2mmY(height) / zoom) / (pageTile.getSize().height - padding.getYPad() * 1d) : newXScale;

					double oldXMag = tile.getSourcePage().getMagnification().x;
					double oldYMag = tile.getSourcePage().getMagnification().y;
					// The ratio multiplies the existing magnification rather than replacing it,
					// because the tile size already reflects the old magnification.
					tile.getSourcePage().setMagnification(oldXMag * newXScale, oldYMag * newYScale);
				}
			}
		} else if (dragState == DRAGGING_W || dragState == DRAGGING_E) {
			// match the proxy size onto the tile size
			// single tile
			if (pageManager.getActiveTiles().size() == 1) {
				int xPos = dragLayer.getBounds().x;
				int yPos = dragLayer.getBounds().y;
				int width = dragLayer.getBounds().width;
				double zoom = pageManager.getZoom();
				Padding pad = new Padding(0, 0, 0, 0);
				ISourceTile tile;
				IPageTile pageTile = pageManager.getActiveTiles().get(0);
				if (pageTile instanceof ISourceTile) {
					tile = (ISourceTile) pageTile;
					pad = tile.getPadding().getPixelPadding(screenRes, basicPreview.getZoom());
				}
				// set placement
				if (dragState == DRAGGING_W) {
					int x = xPos - pad.getLeftPad();
					int y = yPos - pad.getTopPad();
					// get the intersect location
					PlacementLocation newLocation = pagePreviewUI.mapPointToLocation(new Point(
							x, y));
					// send the new location
					pageManager.setTilePlacement(pageTile, newLocation, true);
				}
				// set magnification
				if (pageTile instanceof ISourceTile) {
					tile = (ISourceTile) pageTile;
					Padding padding = tile.getPadding();

					// scale on the x axis only
					double newScale = (int) (screenRes.pixels2mmX(width) / zoom) / (pageTile.getSize().width - padding.getXPad() * 1d);
					double newXScale = newScale;

					double oldXMag = tile.getSourcePage().getMagnification().x;
					double oldYMag = tile.getSourcePage().getMagnification().y;
					tile.getSourcePage().setMagnification(oldXMag * newXScale, oldYMag);
				}
			}
		} else if (dragState == DRAGGING_N || dragState == DRAGGING_S) {
			// match the proxy size onto the tile size
			// single tile
			if (pageManager.getActiveTiles().size() == 1) {
				int xPos = dragLayer.getBounds().x;
				int yPos = dragLayer.getBounds().y;
				int height = dragLayer.getBounds().height;
				double zoom = pageManager.getZoom();
				Padding pad = new Padding(0, 0, 0, 0);
				ISourceTile tile;
				IPageTile pageTile = pageManager.getActiveTiles().get(0);
				if (pageTile instanceof ISourceTile) {
					tile = (ISourceTile) pageTile;
					pad = tile.getPadding().getPixelPadding(screenRes, basicPreview.getZoom());
				}
				// set placement
				if (dragState == DRAGGING_N) {
					int x = xPos - pad.getLeftPad();
					int y = yPos - pad.getTopPad();
					// get the intersect location
					PlacementLocation newLocation = pagePreviewUI.mapPointToLocation(new Point(
							x, y));
					// send the new location
					pageManager.setTilePlacement(pageTile, newLocation, true);
				}
				// set magnification
				if (pageTile instanceof ISourceTile) {
					tile = (ISourceTile) pageTile;
					Padding padding = tile.getPadding();

					// scale on the y axis only
					double newScale = (int) (screenRes.pixels2mmY(height) / zoom) / (pageTile.getSize().height - padding.getYPad() * 1d);
					double newYScale = newScale;
					
					double oldXMag = tile.getSourcePage().getMagnification().x;
					double oldYMag = tile.getSourcePage().getMagnification().y;
					tile.getSourcePage().setMagnification(oldXMag, oldYMag * newYScale);
				}
			}
		}

		Cursor fromCursor = handCursor;
		int x = e.getX();
		int y = e.getY();
		
		Component c = pagePreviewUI.getComponentAt(x, y);
		if (c instanceof TileCanvas) {
			TileCanvas tc = (TileCanvas) c;

			// check if the tile is selectable
			if (tc.getTile().isSelectable()) {
				fromCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
				// A release that ends no drag counts as a click. Ctrl-click toggles the tile in
				// the selection; a plain click in a multi-selection narrows it to this tile.
				if (e.getButton() != MouseEvent.BUTTON3 && dragState == NOT_DRAGGING) {
					// control modifier
					if ((e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) == KeyEvent.CTRL_DOWN_MASK
							&& (e.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) == 0) {
						pageManager.toggleTileSelection(tc.getTile());
					} else if (pageManager.getActiveTiles().size() > 1) {
						pageManager.selectTile(tc.getTile());
					}
				}
			}

			// code for right mouse click
			if (e.getButton() == MouseEvent.BUTTON3) {
				// The popup is shown on this panel, so the page location is added to turn
				// page-area coordinates into panel coordinates.
				showSourcePopupMenu(this, tc, e.getX()
						+ getPageLocation().x, e.getY()
						+ getPageLocation().y);
			}
		} else {
			// code for right mouse click
			if (e.getButton() == MouseEvent.BUTTON3) {
				// A right click on empty page space clears the selection before the page menu is
				// shown, so the menu's enablement reflects no active tiles.
				pageManager.deselectAllTiles();
				dragLayer.setVisible(false);
				showPagePopupMenu(this, e.getX()
						+ getPageLocation().x, e.getY()
						+ getPageLocation().y);
			}
		}
		// Every release ends the gesture, whatever its kind. The state, the dragged child, the
		// drag layer and the highlight are all reset.
		setDragState(NOT_DRAGGING);
		draggingChild = null;
		dragLayer.setVisible(false);

		// clear the temporary highlight area
		basicPreview.updateTempHighlightArea(null);
		this.setCursor(fromCursor);
	}

	/**
	 * Override this listener to handle exited mouse events.
	 * 
	 * @param e the MouseEvent.
	 */
	public void mouseExited(MouseEvent e) { 
		// disable the color layer
		this.colorReplacementLayer.setVisible(false);
	}
	
	/**
	 * Override this listener to handle drag mouse events.
	 * 
	 * @param e the MouseEvent.
	 */
	public void mouseDragged(MouseEvent e) {
		Cursor tempCursor = this.getCursor();
		
		// no dragging allowed
		if (!allowDragging) {
			return;
		}
		
		switch (dragState) {
			case DRAGGING_PAGE:
				this.setCursor(handCursorClosed);
				break;
			case DRAGGING_TILE:
				this.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
				break;
			case DRAGGING_ZOOM:
				this.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
				break;
			case DRAGGING_NE:
				this.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
				break;
			case DRAGGING_NW:
				this.setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
				break;
			case DRAGGING_SE:
				this.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
				break;
			case DRAGGING_SW:
				this.setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
				break;
			case DRAGGING_N:
				this.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
				break;
			case DRAGGING_S:
				this.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
				break;
			case DRAGGING_E:
				this.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
				break;
			case DRAGGING_W:
				this.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
				break;
		}
		// The branch is chosen by the cursor that was set before this event, which mouseMoved or
		// mousePressed decided. The switch above only changes what the user sees.
		if (tempCursor.getType() == Cursor.MOVE_CURSOR) {
			// test if we are selecting a tile
			if ((e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) == KeyEvent.CTRL_DOWN_MASK
					&& (e.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) == 0 && dragState != DRAGGING_TILE) {
				setDragState(SELECTING_TILE);
			} else {
				setDragState(DRAGGING_TILE);

				final int xA = e.getX();
				final int yA = e.getY();
				
				Rectangle bounds = dragLayer.getBounds();
				
				// The layer's top-left follows the mouse minus the grab offset recorded on press,
				// so the tile does not jump under the cursor.
				bounds.x = xA - mouseDragOffset.x;
				bounds.y = yA - mouseDragOffset.y;
				// When no tile was under the press, the layer collapses to an empty rectangle
				// instead of following the mouse.
				if (draggingChild == null) {
					bounds = new Rectangle(0, 0, 0, 0);
				} else {
					ArrayList<IPageTile> al = pageManager.getActiveTiles();
					if (al != null && al.size() > 0) {
						if (al.size() == 1) {
							// Drop logic works in page-area coordinates, so the page location is
							// subtracted before mapping to a placement.
							int xInsert = bounds.getLocation().x - getPageLocation().x;
							int yInsert = bounds.getLocation().y - getPageLocation().y;
							// get the intersect location
							PlacementLocation pl = pagePreviewUI
									.mapPointToLocation(new Point(xInsert, yInsert));

							int newXPos = pl.getX();
							int newYPos = pl.getY();
							Rectangle merge = pagePreviewUI.getDropRectangle(al.get(0),
									new PlacementLocation(pl.getPage(), newXPos, newYPos),
									e.getModifiersEx());
							// show the drag layer
							dragLayer.setVisible(true);
							// snap to the drop rectangle
							if (merge != null) {
								bounds.setLocation(pagePreviewUI.mapLocationToPoint(new PlacementLocation(
										pl.getPage(), merge.getLocation())));
							}
						} else {
							// show the drag layer
							dragLayer.setVisible(true);
							// multi tile
							int xInsert = bounds.getLocation().x - getPageLocation().x;
							int yInsert = bounds.getLocation().y - getPageLocation().y;
							// get the intersect location
							PlacementLocation pl = pagePreviewUI
									.mapPointToLocation(new Point(xInsert, yInsert));
							int newXPos = pl.getX();
							int newYPos = pl.getY();
							HashMap<IPageTile, PlacementLocation> locations = new HashMap<IPageTile, PlacementLocation>();
							// loop the tiles and determine size
							Set<TileCanvas> tiles = dragLayer.getTiles();
							// These loops compute the group's extent in placement units from each
							// tile's offset and size. That extent is the size passed to the group
							// drop check.
							int xLow = Integer.MAX_VALUE;
							int yLow = Integer.MAX_VALUE;
							// The high marks start at 0, so offsets are assumed non-negative.
							// adjustBounds measures them from the group's top-left, which keeps
							// them at or above zero.
							int xHigh = 0;
							int yHigh = 0;
							// loop the tiles
							for (TileCanvas tile : tiles) {
								xLow = Math.min(xLow, dragLayer.getXHmmOffset(tile));
								yLow = Math.min(yLow, dragLayer.getYHmmOffset(tile));
								xHigh = Math.max(xHigh, dragLayer.getXHmmOffset(tile) +
										tile.getTile().getSize().width);
								yHigh = Math.max(yHigh, dragLayer.getYHmmOffset(tile) + 
										tile.getTile().getSize().height);
								
								PlacementLocation newLocation = new PlacementLocation(pl.getPage(), 
										pl.getX() + dragLayer.getXHmmOffset(tile), pl.getY() + dragLayer.getYHmmOffset(tile));
								locations.put(tile.getTile(), new PlacementLocation(newLocation.getPage(),
										newLocation.getX(), newLocation.getY()));
							}
							// check the merge rectangle
							Rectangle merge = pagePreviewUI.getDropRectangle(new PlacementLocation(
									pl.getPage(), newXPos, newYPos),
									new Dimension(xHigh - xLow, yHigh - yLow), locations);
							// check if this is a valid overlay
							if (merge != null && merge.width != -1) {
								dragLayer.setValidPlacement(true);
							} else {
								dragLayer.setValidPlacement(false);
							}
							Point result = null;
							// snap to the drop rectangle if there is one
							if (merge == null) {
								result = pagePreviewUI.mapLocationToPoint(new PlacementLocation(
										pl.getPage(), pl.getLocation()));
							} else {
								result = pagePreviewUI.mapLocationToPoint(new PlacementLocation(
										pl.getPage(), merge.getLocation()));
							}
							bounds.setLocation(result);
						}
					} else {
						// No active tiles: the layer is tinted to show the drag cannot drop
						// anything.
						dragLayer.setBackground(INVALID_DRAG_FILL_COLOR);
					}
				}
				// reset the size and location of the drag layer if points are
				// valid
				dragLayer.setBounds(bounds);
				bounds.x += getPageLocation().x;
				bounds.y += getPageLocation().y;
				basicPreview.updateTempHighlightArea(bounds);
			}
		} else if (tempCursor.getType() == Cursor.NW_RESIZE_CURSOR
				|| tempCursor.getType() == Cursor.NE_RESIZE_CURSOR
				|| tempCursor.getType() == Cursor.SW_RESIZE_CURSOR
				|| tempCursor.getType() == Cursor.SE_RESIZE_CURSOR
				|| tempCursor.getType() == Cursor.NE_RESIZE_CURSOR
				|| tempCursor.getType() == Cursor.SW_RESIZE_CURSOR
				|| tempCursor.getType() == Cursor.N_RESIZE_CURSOR
				|| tempCursor.getType() == Cursor.W_RESIZE_CURSOR
				|| tempCursor.getType() == Cursor.S_RESIZE_CURSOR
				|| tempCursor.getType() == Cursor.E_RESIZE_CURSOR) {
			ArrayList<IPageTile> al = pageManager.getActiveTiles();
			// make sure we are on a single tile
			if (al != null && al.size() == 1) {
				// get the tile that is being resized
				IPageTile tile = al.get(0);
				// grab the page size
				double zoom = pageManager.getZoom();
				int page = tile.getPlacement().getPage();
				Rectangle pageArea = pageManager.getPlacementAreaForPage(page);
				// The page placement area is in mm. It is scaled to pixels with screen resolution
				// and zoom, matching how the tile bounds are computed below.
				int xPage = (int) (zoom * screenRes.mm2PixelsX(pageArea.x));
				int widthPage = (int) (zoom * screenRes.mm2PixelsX(pageArea.width));
				int yPage = (int) (zoom * screenRes.mm2PixelsY(pageArea.y));
				int heightPage = (int) (zoom * screenRes.mm2PixelsY(pageArea.height));
				// insert the page size into a rectangle
				Rectangle pa = new Rectangle(xPage, yPage, widthPage, heightPage);
				// check if the x-pixel position is outside the page area
				if (e.getX() < pa.x) {
					// move the pixel location into the page space
					e.translatePoint(-(e.getX() - pa.x), 0);
				}
				// check if the x-pixel position is outside the page area
				if (e.getX() > pa.x + pa.width) {
					// move the pixel location into the page space
					e.translatePoint(pa.x + pa.width - e.getX(), 0);
				}
				// check if the y-pixel position is outside the page area
				if (e.getY() < pa.y) {
					// move the pixel location into the page space
					e.translatePoint(0, -(e.getY() - pa.y));
				}
				// check if the y-pixel position is outside the page area
				if (e.getY() > pa.y + pa.height) {
					// move the pixel location into the page space
					e.translatePoint(0, pa.y + pa.height - e.getY());
				}
				// check for min size
				if ((minWidth == -1 || minHeight == -1) && tile instanceof ISourceTile) {
					// get the original source size
					ISource source = ((ISourceTile) tile).getSource();
					Dimension minSize = IPlacement.MIN_PLACEMENT_AREA;
					// calculate original mm size without rotation
					ImageDimension imgSize = source.getSize().get(0);
					DoubleRect rect = ((ISourceTile) tile).getSourcePage().getCrop();
					// The crop is a fraction of the image, so width and height here are the
					// cropped image size in mm.
					double width = imgSize.getWidthmm() * rect.getWidth();
					double height = imgSize.getHeightmm() * rect.getHeight();
					double aspect = width / height;
					
					// recalculate the mm size
					double newHeight = 0;
					double newWidth = 0;
					// The shorter side gets the minimum placement dimension and the longer side
					// follows the aspect. For example, a 200x100 mm crop with a min height of 10
					// gives 20x10.
					if (width >= height) {
						newHeight = minSize.height;
						newWidth = newHeight * aspect;
					} else {
						newWidth = minSize.width;
						newHeight = newWidth / aspect;
					}
					minWidth = (int) (screenRes.mm2PixelsX((int) newWidth) * zoom);
					minHeight = (int) (screenRes.mm2PixelsY((int) newHeight) * zoom);
					// keep at least 20 pixels on the smaller side and derive the other from the aspect
					if (newWidth >= newHeight) {
						// assume height is max
						minHeight = Math.max(minHeight, 20);
						minWidth = (int) (minHeight * aspect);
					} else {
						// assume width is max
						minWidth = Math.max(minWidth, 20);
						minHeight = (int) (minWidth / aspect);
					}
				}
				// allocate the rectangle
				if (originalBounds == null) {
					originalBounds = new Rectangle();
					Rectangle area = tile.getArea();
					// copy the area size to boundary
					Padding pad = 
						((ISourceTile) tile).getPadding().getPixelPadding(screenRes, basicPreview.getZoom());
					// move the bounds according to the padding
					originalBounds.x = (int) (screenRes.mm2PixelsX(area.x) * zoom) + pad.getLeftPad();
					originalBounds.y = (int) (screenRes.mm2PixelsY(area.y) * zoom) + pad.getTopPad();
					originalBounds.width = (int) (screenRes.mm2PixelsX(area.width) * zoom) - pad.getXPad();
					originalBounds.height = (int) (screenRes.mm2PixelsY(area.height) * zoom) - pad.getYPad();
					// add left and top offset according to page number
					Point pageP2 = pagePreviewUI.mapLocationToPoint(new PlacementLocation(page,
							new Point(0, 0)));
					// The mm area is relative to its page, so the page origin in pixels is added
					// to place the bounds in the preview's coordinates.
					originalBounds.x += pageP2.x;
					originalBounds.y += pageP2.y;
				}
				// calc the original image aspect ratio
				double aspect = originalBounds.width / (double) originalBounds.height;
				Rectangle newBounds = new Rectangle(originalBounds);
				if (tempCursor.getType() == Cursor.SE_RESIZE_CURSOR) {
					setDragState(DRAGGING_SE);
					// recalculate the bounds to determine the widest drag point
					int diffX = e.getX() - newBounds.x;
					int diffY = e.getY() - newBounds.y;
					// set the width and height
					newBounds.width = diffX;
					newBounds.height = diffY;
				} else if (tempCursor.getType() == Cursor.NE_RESIZE_CURSOR) {
					setDragState(DRAGGING_NE);
					int diffX = e.getX() - newBounds.x;
					int diffY = e.getY() - newBounds.y;
					newBounds.width = diffX;
					newBounds.height -= diffY;
				} else if (tempCursor.getType() == Cursor.SW_RESIZE_CURSOR) {
					setDragState(DRAGGING_SW);
					int diffX = e.getX() - newBounds.x;
					newBounds.width -= diffX;
					newBounds.height = e.getY() - newBounds.y;
				} else if (tempCursor.getType() == Cursor.NW_RESIZE_CURSOR) {
					setDragState(DRAGGING_NW);
					int diffX = e.getX() - newBounds.x;
					int diffY = e.getY() - newBounds.y;
					newBounds.width -= diffX;
					newBounds.height -= diffY;
				} else if (tempCursor.getType() == Cursor.N_RESIZE_CURSOR) {
					setDragState(DRAGGING_N);
					int diffY = e.getY() - newBounds.y;
					newBounds.height -= diffY;
				} else if (tempCursor.getType() == Cursor.W_RESIZE_CURSOR) {
					setDragState(DRAGGING_W);
					int diffX = e.getX() - newBounds.x;
					newBounds.width -= diffX;
				} else if (tempCursor.getType() == Cursor.S_RESIZE_CURSOR) {
					setDragState(DRAGGING_S);
					newBounds.height = e.getY() - newBounds.y;
				} else if (tempCursor.getType() == Cursor.E_RESIZE_CURSOR) {
					setDragState(DRAGGING_E);
					newBounds.width = e.getX() - newBounds.x;
				}

				// only allow the tile to be the minWidth and minHeight
				newBounds.width = Math.max(newBounds.width, minWidth);
				newBounds.height = Math.max(newBounds.height, minHeight);

				// enforce the aspect ratio on corners
				if ((tempCursor.getType() == Cursor.SE_RESIZE_CURSOR
						|| tempCursor.getType() == Cursor.NE_RESIZE_CURSOR
						|| tempCursor.getType() == Cursor.SW_RESIZE_CURSOR
						|| tempCursor.getType() == Cursor.NW_RESIZE_CURSOR) && 
						(!((ISourceTile) tile).getSourcePage().getAllowDisproScaling() || (e.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) != 0)) {
					double imageAspect = newBounds.width / (double) newBounds.height;
					// The side that grew too much relative to the other is cut back. For example,
					// with aspect 2.0 and a 300x100 drag, the ratio is 3.0 > 2.0, so the width
					// becomes 200.
					if (imageAspect > aspect) {
						newBounds.width = (int) (newBounds.height * aspect);
					} else if (imageAspect < aspect) {
						newBounds.height = (int) (newBounds.width / aspect);
					}
				}

				// Each drag anchors the edge opposite the one under the mouse. For NE and N, y is
				// recomputed so that the bottom edge stays at originalBounds.y +
				// originalBounds.height.
				if (tempCursor.getType() == Cursor.NE_RESIZE_CURSOR || tempCursor.getType() == Cursor.N_RESIZE_CURSOR) {
					// bottom edge is fixed
					newBounds.y = originalBounds.y + originalBounds.height - newBounds.height;
				} else if (tempCursor.getType() == Cursor.SW_RESIZE_CURSOR || tempCursor.getType() == Cursor.W_RESIZE_CURSOR) {
					// right edge is fixed
					newBounds.x = originalBounds.x + originalBounds.width - newBounds.width;
				} else if (tempCursor.getType() == Cursor.NW_RESIZE_CURSOR) {
					// SE corner is fixed
					newBounds.x = originalBounds.x + originalBounds.width - newBounds.width;
					newBounds.y = originalBounds.y + originalBounds.height - newBounds.height;
				}
				
				dragLayer.setBounds(newBounds);
				// add the offset to the highlight area
				newBounds.x += getPageLocation().x;
				newBounds.y += getPageLocation().y;

				basicPreview.updateTempHighlightArea(newBounds);
				if (!dragLayer.isVisible()) {
					dragLayer.setVisible(true);
				}
			}
		} else if (tempCursor == handCursorClosed) {
			// dragging the page
			setDragState(DRAGGING_PAGE);
		}
	}
	
	/**
	 * Override this listener to handle move mouse events.
	 * 
	 * @param e the MouseEvent.
	 */
	public void mouseMoved(MouseEvent e) {
		int xPos = e.getX();
		int yPos = e.getY();
		// The zoom spot is always reported valid from a mouse move.
		validDragZoomSpot = true;
		
		// validation
		if (this.dragState == DRAGGING_ZOOM) {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			return;
		}

		Component c = pagePreviewUI.getComponentAt(xPos, yPos);
		TileCanvas tc = null;
		if (c instanceof TileCanvas) {
			tc = (TileCanvas) c;
		}
		// check if over a tile
		if (tc == null) {
			// hide the color layer and set the handCursor
			if (colorReplacementLayer.isVisible()) {
				colorReplacementLayer.setVisible(false);
			}
			this.setCursor(handCursor);
		} else {
			// check if the tile is moveable
			if (!tc.getTile().isMoveable()) {
				this.setCursor(handCursor);
				return;
			}
			// check if we are over a source tile that is selected
			ISourceTile t = null;
			if (tc.getTile() instanceof ISourceTile) {
				 t = (ISourceTile) tc.getTile();
			}
			
			if (t != null && t.isSelected()) {
				// check if the source is picking color
				if (t.getSource().isPickingColor()) {
					// update the scoped tile
					if (colorReplacementLayer.getTile() != tc
							|| colorReplacementLayer.getTile().getSize() != tc.getSize() || !colorReplacementLayer.isVisible()) {
						colorReplacementLayer.setTile(tc, tc.getSize());
					}
					// without border padding, marks or label the whole tile is image
					if (!t.getSource().getSourceBorder().getPadding().hasPadding() && t.getSource().getSourceMarks().size() == 0 && 
							t.getSource().getSourceLabel() == null) {
						// calc the x/y offset according to the tile canvas
						this.setCursor(colorPickerCursor);
						int xOffset = e.getX() - c.getLocation().x;
						int yOffset = e.getY() - c.getLocation().y;
						colorReplacementLayer.setOffset(xOffset, yOffset);
						// calc the new location of the tile canvas
						Dimension size = colorReplacementLayer.getSize();
						// The lens is centered on the mouse.
						colorReplacementLayer.setLocation(e.getX() - size.width / 2, e.getY() - size.height / 2);
						colorReplacementLayer.setVisible(true);
					} else {
						double zoom = pageManager.getZoom();
						// image padding without zooming
						Dimension imageSize = screenRes.getScaledInstance(zoom, zoom).mm2Pixels(t.getImgSize());
						Padding pad = t.getPadding().getPixelPadding(screenRes, basicPreview.getZoom());
						int left = pad.getLeftPad();
						int top = pad.getTopPad();
						// check if we are over the image part
						if (xPos >= c.getLocation().x + left && xPos < c.getLocation().x + left + imageSize.getWidth() + 1d
								&& yPos >= c.getLocation().y + top
								&& yPos < c.getLocation().y + top + imageSize.getHeight() + 1d) {
							this.setCursor(colorPickerCursor);
							// calc the x/y offset according to the tile canvas
							int xOffset = e.getX() - c.getLocation().x;
							int yOffset = e.getY() - c.getLocation().y;
							colorReplacementLayer.setOffset(xOffset, yOffset);
							// calc the new location of the tile canvas
							Dimension size = colorReplacementLayer.getSize();
							colorReplacementLayer.setLocation(e.getX() - size.width / 2, e.getY() - size.height / 2);
							colorReplacementLayer.setVisible(true);
						} else {
							this.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
							colorReplacementLayer.setVisible(false);
						}
					}
				} else {
					// disable the color layer
					if (colorReplacementLayer.isVisible()) {
						colorReplacementLayer.setVisible(false);
					}
					// check if single tile selected
					if (pageManager.getActiveTiles().size() == 1) {
						// isLocked holds getAllowDisproScaling, and it gates the edge handles
						// below.
						boolean isLocked = t.getSourcePage().getAllowDisproScaling();
						// corners are 10 pixels from the edges, edge midpoints 5 pixels to each side,
						// set the resize cursor accordingly
						Rectangle bounds = tc.getBounds();
						// don't allow resizing of tiles under 20 x 20 pixels
						if (bounds.width > 20 && bounds.height > 20) {
							// inset according to the padding
							Padding pad = 
								t.getPadding().getPixelPadding(screenRes, basicPreview.getZoom());
							// move x/y offsets and shrink according to the padding
							bounds.x += pad.getLeftPad();
							bounds.y += pad.getTopPad();
							bounds.width -= pad.getXPad();
							bounds.height -= pad.getYPad();
							// continue
							if (xPos >= bounds.x && xPos < bounds.x + BORDER_SIZE * 2) {
								if (yPos >= bounds.y && yPos < bounds.y + BORDER_SIZE * 2) {
									this.setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
								} else if (yPos < bounds.y + bounds.height && 
										yPos >= bounds.y + bounds.height - BORDER_SIZE * 2) {
									this.setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
								} else if (isLocked && yPos >= bounds.y + bounds.height/2 - BORDER_SIZE &&
										yPos < bounds.y + bounds.height/2 + BORDER_SIZE) {
									this.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
								} else {
									this.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
								}
							} else if (xPos < bounds.x + bounds.width && 
									xPos >= bounds.x + bounds.width - BORDER_SIZE * 2) {
								if (yPos >= bounds.y && yPos < bounds.y + BORDER_SIZE * 2) {
									this.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
								} else if (yPos < bounds.y + bounds.height && 
										yPos >= bounds.y + bounds.height - BORDER_SIZE * 2) {
									this.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
								} else if (isLocked && yPos >= bounds.y + bounds.height/2 - BORDER_SIZE &&
										yPos < bounds.y + bounds.height/2 + BORDER_SIZE) {
									this.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
								} else {
									this.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
								}
							} else if (isLocked) {
								if (yPos >= bounds.y && yPos < bounds.y + BORDER_SIZE * 2 &&
										xPos >= bounds.x + bounds.width/2 - BORDER_SIZE &&
										xPos < bounds.x + bounds.width/2 + BORDER_SIZE) {
									this.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
								} else if (yPos < bounds.y + bounds.height && 
										yPos >= bounds.y + bounds.height - BORDER_SIZE * 2 &&
										xPos >= bounds.x + bounds.width/2 - BORDER_SIZE &&
										xPos < bounds.x + bounds.width/2 + BORDER_SIZE) {
									this.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
								} else {
									this.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
								}
							} else {
								this.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
							}
						} else {
							this.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
						}
					} else {
						// multi selection enabled
						this.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
					}
				}
			} else {
				// tile is unselected
				this.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			}
		}
	}

	/**
	 * Move the tile by the specified amount.
	 *
	 * @param xMove the x move value in mm.
	 * @param yMove the y move value in mm.
 	 */
	private void moveTile(final int xMove, final int yMove) {
		// get the proxy tiles for the drag move
		ArrayList<IPageTile> al = pageManager.getActiveTiles();
		// Keyboard moves apply only to exactly one active tile, and only to source tiles, snapped
		// through the same drop check that mouse drags use.
		if (al == null || al.size() != 1) {
			return;
		}
		IPageTile tile = al.get(0);
		if (tile instanceof ISourceTile) {
			PlacementLocation pl = tile.getPlacement();
			Rectangle merge = pagePreviewUI.getDropRectangle(tile, new PlacementLocation(
					pl.getPage(), pl.getX() + xMove, pl.getY() + yMove), 0);
			if (merge != null) {
				pageManager.setTilePlacement(tile, new PlacementLocation(
						pl.getPage(), merge.getLocation()), true);
			}
		}
	}
	
	/**
	 * Override this listener to handle key events.
	 *
	 * @param e the KeyEvent.
	 */
	public void keyTyped(KeyEvent e) {
		// no implementation
	}

	/**
	 * Override this listener to handle key events.
	 *
	 * @param e the KeyEvent.
	 */
	public void keyPressed(KeyEvent e) {
		// keyPressed stays true until release. Auto-repeat key events are therefore ignored, and
		// the timers produce the repeats instead.
		if (!keyPressed && (e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_RIGHT || 
			e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN)) { 
			// press or release the key
			double zoom = pageManager.getZoom();
			// One screen pixel at the current zoom, expressed in mm, so a tap moves the tile by
			// one visible pixel.
			int pix = screenRes.getScaledInstance(zoom, zoom).pixels2mmX(1);
			keyDirection = e.getKeyCode();
			if (keyDirection == KeyEvent.VK_LEFT) {
				// consume the event so the scrollpane doesn't handle it
				e.consume();
				moveTile(-pix, 0);
			} else if (keyDirection == KeyEvent.VK_RIGHT) {
				// consume the event so the scrollpane doesn't handle it
				e.consume();
				moveTile(pix, 0);
			} else if (keyDirection == KeyEvent.VK_UP) {
				// consume the event so the scrollpane doesn't handle it
				e.consume();
				moveTile(0, -pix);
			} else if (keyDirection == KeyEvent.VK_DOWN) {
				// consume the event so the scrollpane doesn't handle it
				e.consume();
				moveTile(0, pix);
			}	
			keyPressed = true;
			// start the timer to kick off the repeat events
			keyTimer.start();
		}
	}

	/**
	 * Override this listener to handle key events.
	 *
	 * @param e the KeyEvent.
	 */
	public void keyReleased(KeyEvent e) {
		// reset the drag direction
		keyPressed = false;
		// stop the timers
		keyTimer.stop();
		repeatTimer.stop();
	}

	/**
	 * Override this listener to handle action events.
	 * 
	 * @param e the ActionEvent.
	 */
	public void actionPerformed(ActionEvent e) {
		// context menu items
		if (e.getSource() == showProgressMenuItem) {
			allowDragging = true;
			// The progress dialog is opened after the menu action returns, so the popup can close
			// first.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					pageManager.showProgressDialog();
				}
			});
		} else if (e.getSource() == addImageMenuItem) {
			allowDragging = true;
			pageManager.showOpenFileDialog();
		} else if (e.getSource() == resetImageMenuItem) {
			allowDragging = true;
			pageManager.resetActiveSources();
		} else if (e.getSource() == removeImageMenuItem) {
			allowDragging = true;
			pageManager.deleteActiveSources();
		} else if (e.getSource() == clearAllMenuItem) {
			allowDragging = true;
			pageManager.deleteAllSources();
		} else if (e.getSource() == refreshMenuItem) {
			// Refresh is requested through a message rather than called directly; only the
			// selected sources are asked to refresh.
			Messenger.publish(this, new RefreshRequestedMessage(RefreshType.SELECTED));
		} else if (e.getSource() == zoomToTileMenuItem) {
			basicPreview.zoomTileToFit();
			// arrange source items
		} else if (e.getSource() == moveToFrontItem) {
			// get the active tiles
			ArrayList<IPageTile> al = pageManager.getActiveTiles();
			// only handle single source tiles
			if (al.size() == 1) {
				IPageTile tile = al.get(0);
				// move to front
				if (tile instanceof ISourceTile) {
					pageManager.moveSourceToFront((ISourceTile) tile);
				}
			}
		} else if (e.getSource() == moveToBackItem) {
			// get the active tiles
			ArrayList<IPageTile> al = pageManager.getActiveTiles();
			// only handle single source tiles
			if (al.size() == 1) {
				IPageTile tile = al.get(0);
				// move to back
				if (tile instanceof ISourceTile) {
					pageManager.moveSourceToBack((ISourceTile) tile);
				}
			}
		} else if (e.getSource() == moveForwardItem) {
			// get the active tiles
			ArrayList<IPageTile> al = pageManager.getActiveTiles();
			// only handle single source tiles
			if (al.size() == 1) {
				IPageTile tile = al.get(0);
				// move forward
				if (tile instanceof ISourceTile) {
					pageManager.moveSourceForward((ISourceTile) tile);
				}
			}
		} else if (e.getSource() == moveBackwardItem) {
			// get the active tiles
			ArrayList<IPageTile> al = pageManager.getActiveTiles();
			// only handle single source tiles
			if (al.size() == 1) {
				IPageTile tile = al.get(0);
				// move backward
				if (tile instanceof ISourceTile) {
					pageManager.moveSourceBackward((ISourceTile) tile);
				}
			}
		} else if (e.getSource() == keyTimer) {
			// start the repeat timer
			repeatTimer.start();
		} else if (e.getSource() == repeatTimer) {
			// move the tile according to the key
			double zoom = pageManager.getZoom();
			// Repeat steps are five visible pixels, so holding a key moves faster than single
			// taps.
			int pix = screenRes.getScaledInstance(zoom, zoom).pixels2mmX(5);
			if (keyDirection == KeyEvent.VK_LEFT) {
				moveTile(-pix, 0);
			} else if (keyDirection == KeyEvent.VK_RIGHT) {
				moveTile(pix, 0);
			} else if (keyDirection == KeyEvent.VK_UP) {
				moveTile(0, -pix);
			} else if (keyDirection == KeyEvent.VK_DOWN) {
				moveTile(0, pix);
			}
		}
	}

	/**
	 * Called when the RenderHint flag has changed.
	 */
	public void renderLevelChanged() {
		// A repaint is needed only when switching to high res. Other levels need no redraw here.
		if (RenderLevel.doHighRes()) {
			repaint();
		}
	}

	/**
	 * Update the current selections
	 */
	public void updateSelections() {
		dragLayer.updateSelections();
	}
	
	/**
	 * <code>DragLayer</code> is temporary panel that plays a
	 * shrinked image of a moving tile.
	 */
	class DragLayer extends JLabel {
		/**
		 * Drag images are capped at 500 pixels per side to bound memory. Larger tiles are drawn
		 * scaled down and stretched back when painted.
		 */
		int MAX_SIZE = 500;
		
		private HashMap<TileCanvas, DragTile> tileList = new HashMap<TileCanvas, DragTile>();
		private boolean valid = true;	// its a valid placement
			
		class DragTile {
			public BufferedImage bi;
			public TileCanvas canvas;
			public Padding padding;
			public boolean highRes;
			// the new size
			public double xScale;
			public double yScale;
			// pixel position offsets from left edge of group
			public int x;
			public int y;
			// hmm position offsets from left edge of group
			public int xh;
			public int yh;
			
			/**
			 * Construct a DragTile object.
			 * 
			 * @param canvas the canvas being scaled.
			 */
			public DragTile(TileCanvas canvas) {
				super();
				
				this.padding = null;
				this.highRes = false;
				
				this.canvas = canvas;
				Rectangle r = canvas.getBounds();

				// check if it generates padding
				if (canvas.getTile() instanceof ISourceTile) {
					padding = ((ISourceTile)
							canvas.getTile()).getPadding().getPixelPadding(screenRes, basicPreview.getZoom());
				}
				
				// clip size
				bi = ImageUtil.createOnscreenImage(Math.min(r.width, MAX_SIZE), 
						Math.min(r.height, MAX_SIZE), BufferedImage.TYPE_INT_ARGB);
				// set the scale
				xScale = 1d;
				yScale = 1d;
								
				Graphics2D ig = bi.createGraphics();

				ig.setColor(Color.WHITE);
				// The buffer is filled white first, so transparent parts of the tile show as white
				// in the drag preview.
				ig.fillRect(0, 0, r.width, r.height);

				// scale the tile if it exceeds max size
				if (r.width > MAX_SIZE  || r.height > MAX_SIZE) {
					AffineTransform atNew = new AffineTransform();
					if (r.width > MAX_SIZE) {
						// calc the new width
						xScale = MAX_SIZE / (double) r.width;
					}
					if (r.height > MAX_SIZE) {
						// calc the new height
						yScale = MAX_SIZE / (double) r.height;
					}
					atNew.scale(xScale, yScale);
					ig.setTransform(atNew);
				}

				// align with the top left
				ig.setClip(0, 0, r.width, r.height);

				// paint the image
				canvas.paintDraggingTile(ig);
				// The high-res flag records how the image was rendered, so mousePressed can
				// rebuild it once high res is available.
				highRes = canvas.isHighRes();
			}
		}

		/**
		 * Construct a DragLayer object.
		 */
		public DragLayer() {
			super();
			
			setOpaque(false);
			setVisible(false);
		}
			
		/**
		 * Set the tile being dragged.
		 * 
		 * @param tc the TileCanvas
		 */
		public void setTile(TileCanvas tc) {
			// setTile replaces the whole group with a single tile and resets validity.
			tileList.clear();
			tileList.put(tc, new DragTile(tc));
			valid = true;
			adjustBounds();
		}

		/**
		 * Removes the selected tileCnvas.
		 * 
		 * @param tc the TileCanvas
		 */
		public void removeTile(TileCanvas tc) {
			tileList.remove(tc);
			valid = true;
			adjustBounds();
		}

		/**
		 * Removes all tile canvases from this layer.
		 */
		public void removeAllTiles() {
			valid = true;
			tileList.clear();
		}
		
		/**
		 * Update the drag layer with the active tiles.
		 */
		public void updateSelections() {
			ArrayList<IPageTile> al = pageManager.getActiveTiles();
			// no tiles or all deselected
			if (al.size() == 0) {
				removeAllTiles();
			} else {
				ArrayList<TileCanvas> tempList = new ArrayList<TileCanvas>();
				// loop the tiles and determine which ones to keep
				for (IPageTile tile : al) {
					// Canvases are looked up through each tile's proxy, and existing drag images
					// are reused. Only new canvases with a non-empty size get a fresh image.
					TileCanvas tempCanvas = (TileCanvas) tile.createProxy(null, null);
					tempList.add(tempCanvas);
					// initialize the tileCanvas
					if (!tileList.containsKey(tempCanvas)) {
						// check if the bounds are to small and disregard
						if (tempCanvas.getBounds().width > 0 && tempCanvas.getBounds().height > 0) {
							tileList.put(tempCanvas, new DragTile(tempCanvas));						
						}
					}
				}
				// create a stale tiles array to remove the tiles from the tileList
				ArrayList<TileCanvas> staleList = new ArrayList<TileCanvas>(); 
				// loop and determine if this tile needs removal
				for (TileCanvas tc : tileList.keySet()) {
					if (!tempList.contains(tc)) {
						staleList.add(tc);
					}
				}
				// remove the stale tiles
				for (TileCanvas tc : staleList) {
					tileList.remove(tc);
				}
			}
		}
		
		/**
		 * Get the currently active tile canvases.
		 * 
		 * @return the set of active TileCanvas.
		 */
		public Set<TileCanvas> getTiles() {
			// This is the map's live key set, so later changes to the group show through it.
			return tileList.keySet();
		}
		
		/**
		 * Check whether the drag image of a tile was rendered in high res.
		 * 
		 * @return true if high res.
		 */
		public boolean isHighRes(TileCanvas tc) {
			if (tileList.get(tc) != null) {
				return tileList.get(tc).highRes;
			}
			return false;
		}
		
		/**
		 * Update a selected TileCanvas.
		 * 
		 * @param tc the TileCanvas to update.
		 */
		public void updateTileCanvas(TileCanvas tc) {
			tileList.put(tc, new DragTile(tc));
		}
		
		/**
		 * Toggle drag panel validity.
		 * 
		 * @param valid the valid value.
		 */
		public void setValidPlacement(boolean valid) {
			this.valid = valid;
		}
		
		/**
		 * Toggle drag panel validity.
		 * 
		 * @return the valid value.
		 */
		public boolean isValidPlacement() {
			return valid;
		}
		
		/**
		 * Get the hmm x offset of the input TileCanvas from the left edge of the group.
		 * 
		 * @param tc the TileCanvas.
		 * 
		 * @return the x offset of the tile.
		 */
		public int getXHmmOffset(TileCanvas tc) {
			if (tileList.get(tc) != null) {
				return tileList.get(tc).xh;
			}
			return 0;
		}
		
		/**
		 * Get the hmm y offset of the input TileCanvas from the top edge of the group.
		 * 
		 * @param tc the TileCanvas.
		 * 
		 * @return the y offset of the tile.
		 */
		public int getYHmmOffset(TileCanvas tc) {
			if (tileList.get(tc) != null) {
				return tileList.get(tc).yh;
			}
			return 0;
		}

		/**
		 * Reset the layer size to the spatial characteristics of the tiles.
		 */
		public void adjustBounds() {
			// With no tiles, the layer is set to an empty rectangle at the page location.
			Rectangle bounds = new Rectangle(0, 0, 0, 0);
			int xHigh = 0;
			int yHigh = 0;
			
			// update the tile position
			if (tileList.size() > 0) {
				int xLow = Integer.MAX_VALUE;
				int yLow = Integer.MAX_VALUE;
				// iterate over the tiles to determine the canvas dimensions
				Collection<DragTile> ct = tileList.values();
				
				// pixel bounds of the group
				for (DragTile tile : ct) {
					xLow = Math.min(xLow, tile.canvas.getBounds().x);
					yLow = Math.min(yLow, tile.canvas.getBounds().y);
					xHigh = Math.max(xHigh, tile.canvas.getBounds().x + tile.canvas.getBounds().width);
					yHigh = Math.max(yHigh, tile.canvas.getBounds().y + tile.canvas.getBounds().height);
				}
				
				// create the bounds
				bounds = new Rectangle(xLow, yLow, xHigh - xLow, yHigh - yLow);				
				// The group origin is mapped to a placement once. Each tile's placement offset is
				// then measured from it, and drags and drops reuse those offsets.
				PlacementLocation origLocation = pagePreviewUI.mapPointToLocation(new Point(bounds.x, bounds.y));

				// set the offsets for each tile (both pixel and real world)
				for (DragTile tile : ct) {
					// pixel position offsets from left edge of group
					tile.x = tile.canvas.getBounds().x - xLow;
					tile.y = tile.canvas.getBounds().y - yLow;
					// hmm position offsets from left edge of group
					tile.xh = tile.canvas.getTile().getPlacement().getX() - origLocation.getX();
					tile.yh = tile.canvas.getTile().getPlacement().getY() - origLocation.getY();
				}
			}
			// get the offset of the parent
			bounds.x += getPageLocation().x;
			bounds.y += getPageLocation().y;
			// set the new bounds (we might set to the bounds of zero)
			setBounds(bounds);
		}
		
		/**
		 * Paint the copies of the tiles to represent the moving tiles.
		 * 
		 * @param g the Graphics object.
		 */
		public void paint(Graphics g) {
			if (tileList.size() > 0) {
				Iterator<DragTile> i = tileList.values().iterator();
				while (i.hasNext()) {
					DragTile dt = i.next();
					if (dt.bi != null) {
						Graphics2D d = (Graphics2D) g;
						
						Composite oldComposite = d.getComposite();
						// Drag images paint at 50% opacity, so the tiles underneath stay visible.
						d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
	
						// differentiate between moving and scaling
						if (PagePreviewPanel.this.getCursor().getType() == Cursor.NE_RESIZE_CURSOR
								|| PagePreviewPanel.this.getCursor().getType() == Cursor.NW_RESIZE_CURSOR
								|| PagePreviewPanel.this.getCursor().getType() == Cursor.SE_RESIZE_CURSOR
								|| PagePreviewPanel.this.getCursor().getType() == Cursor.SW_RESIZE_CURSOR
								|| PagePreviewPanel.this.getCursor().getType() == Cursor.E_RESIZE_CURSOR
								|| PagePreviewPanel.this.getCursor().getType() == Cursor.N_RESIZE_CURSOR
								|| PagePreviewPanel.this.getCursor().getType() == Cursor.S_RESIZE_CURSOR
								|| PagePreviewPanel.this.getCursor().getType() == Cursor.W_RESIZE_CURSOR) {
							// crop the padding from the image and stretch it over the layer
							int left = 0;
							int top = 0;
							int right = 0;
							int bottom = 0;
							if (dt.padding != null) {
								left = dt.padding.getLeftPad();
								top = dt.padding.getTopPad();
								right = dt.padding.getRightPad();
								bottom = dt.padding.getBottomPad();
							}
							d.drawImage(dt.bi, 0, 0, getBounds().width, getBounds().height,
									(int) (left * dt.xScale), (int) (top * dt.yScale),
									(int) (dt.bi.getWidth() - right * dt.xScale),
									(int) (dt.bi.getHeight() - bottom * dt.yScale), this);
							d.setColor(Color.BLACK);
							d.setStroke(new BasicStroke());
							g.setColor(Color.BLACK);
							g.drawRect(0, 0, getBounds().width - 1, getBounds().height - 1);
						} else {
							int width = dt.canvas.getBounds().width;
							int height = dt.canvas.getBounds().height;
					    	// While moving, each tile is drawn at its offset within the group and
					    	// at its canvas size, which undoes any MAX_SIZE downscale.
					    	d.drawImage(dt.bi, dt.x, dt.y, width, height, null);
							d.setStroke(new BasicStroke());
							g.setColor(Color.BLACK);
							g.drawRect(dt.x, dt.y, width - 1, height - 1);
							
							// apply X if invalid
							if (!valid) {
								d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
								RenderingHints.VALUE_ANTIALIAS_ON);
								d.setStroke(new BasicStroke(4));
								d.setColor(Color.WHITE);
								g.drawLine(dt.x + 2, dt.y + 2, dt.x + width - 2,
										dt.y + height - 2);
								g.drawLine(dt.x + width - 2, dt.y + 2, dt.x + 2,
										dt.y + height - 2);
								d.setStroke(new BasicStroke(2));
								g.setColor(Color.BLACK);						
								g.drawLine(dt.x + 2, dt.y + 2, dt.x + width - 2,
										dt.y + height - 2);
								g.drawLine(dt.x + width - 2, dt.y + 2, dt.x + 2,
										dt.y + height - 2);
							}
						}
						d.setComposite(oldComposite);
					}
				}
			}
		}
	}

	/**
	 * <code>ColorReplacementLayer</code> displays a circle with the 
	 * color under the picker.
	 */	
	class ColorReplacementLayer extends JComponent {
		final double scaleFactor;
		final int magSize;
	    final AffineTransform paintTransform;
	    final Shape circle;
	    volatile Dimension canvasSize;
	    volatile AffineTransform currTransform;
	    volatile TileCanvas canvas;
	    volatile BufferedImage image;

		/**
		 * Construct a ColorReplacementLayer object.
		 */
		public ColorReplacementLayer() {
			super();

			setOpaque(false);
			setVisible(false);
			
			scaleFactor = OnyxAppHelper.getDoubleProperty("magnifying_glass_scale_factor", 2);
			magSize = OnyxAppHelper.getIntProperty("magnifying_glass_diameter", 80);

			this.setSize(magSize, magSize);
		    // The base transform puts the picked point at the lens center and magnifies it.
		    // setOffset then translates by the mouse offset inside the tile.
		    this.paintTransform = AffineTransform.getTranslateInstance(magSize / 2, magSize / 2);
		    paintTransform.scale(scaleFactor, scaleFactor);
		    this.currTransform = paintTransform;
		    this.circle = new Ellipse2D.Float(0, 0, magSize - 2, magSize - 2);
		    // contsruct the backing buffer
		    this.image = ImageUtil.createOnscreenImage(magSize, magSize, BufferedImage.TYPE_INT_RGB);
		}

		/**
		 * Set the internal source tile being scoped.
		 *
		 * @param canvas the TileCanvas.
		 * @param canvasSize the tile size.
		 */
		public void setTile(TileCanvas canvas, Dimension canvasSize) {
			this.canvas = canvas;
			this.canvasSize = canvasSize;
		}

		/**
		 * Get the internal source tile being scoped.
		 *
		 * @return the TileCanvas.
		 */
		public TileCanvas getTile() {
			return this.canvas;
		}

		/**
		 * Set the current transform offset on the scoped panel.
		 *
		 * @param x the x offset.
		 * @param y the y offset.
		 */
		public void setOffset(final int x, final int y) {
			// A fresh copy is made each time, so the translate does not accumulate on the shared
			// base transform.
			this.currTransform = new AffineTransform(paintTransform);
		    currTransform.translate(-x, -y);
			// paint the new image on the buffer of the same type
		    Graphics2D ig = image.createGraphics();
	    	Shape oldClip = ig.getClip();
	    	AffineTransform oldTransform = ig.getTransform();
	    	ig.setColor(Color.WHITE);
			ig.fillRect(0, 0, magSize, magSize);
	    	ig.setTransform(currTransform);
	    	int off = magSize / 2;
	    	// The clip limits painting to the magSize square around the mouse point in tile
	    	// coordinates, and trims it where less than that remains toward the tile's right or
	    	// bottom edge.
	    	ig.setClip(new Rectangle(x - off, y - off, Math.min(canvasSize.width - x + off, magSize), 
	    			Math.min(canvasSize.height - y + off, magSize)));
			canvas.paintDraggingTile(ig);
			ig.setTransform(oldTransform);
			ig.setClip(oldClip);
			ig.dispose();
			// The buffer is rendered here, on every mouse move, so paintComponent only needs to
			// copy it inside the circle.
			repaint();
		}

		/**
		 * Override this method to draw the replacement snapshot panel.
		 *
		 * @param g the Graphics object to paint with.
		 */
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2 = (Graphics2D) g;
			Color oldPaint = g2.getColor();
	    	Shape oldClip = g2.getClip();
	    	// set clip
	    	g2.setClip(circle);
	    	g.setColor(Color.WHITE);
	    	// blank out the circle
	    	g.fillRect(0, 0, 80, 80);
	    	g2.drawImage(image, new AffineTransform(), null);
	    	g2.setClip(oldClip);
	    	g2.setColor(oldPaint);
	    	
 	        Color white = new Color(255, 255, 255, 192);
	        Color black = new Color(0, 0, 0, 128);
	        
	       // draw the circle lines
	        int x = magSize / 2;
	        int y = magSize / 2;
	        int small = 8;
	        // With the default diameter of 80, each crosshair arm is 10 pixels long and starts 10
	        // pixels from the center.
	        int big = magSize / small;
	        int gap = 10;

	        Graphics2D g2d = (Graphics2D) g;
	        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	        g2d.setColor(black);
	        // Each mark is drawn thick and dark, then thin and light, so the crosshair shows on
	        // any image color.
	        g2d.setStroke(new BasicStroke(3.0f));
	        g2d.drawOval(1, 1, magSize - 3, magSize - 3);
	        g2d.drawOval(x - gap, y - gap, gap * 2, gap * 2);        
	        g2d.setStroke(new BasicStroke(3.0f));
	        g2d.drawLine(x, y - gap, x, y - gap - big);
	        g2d.drawLine(x, y + gap, x, y + gap + big);
	        g2d.drawLine(x - gap, y, x - gap - big, y);
	        g2d.drawLine(x + gap, y, x + gap + big, y);
	        
	        g2d.setColor(white);
	        g2d.setStroke(new BasicStroke(1.0f));
	        g2d.drawOval(1, 1, magSize - 3, magSize - 3);
	        g2d.drawOval(x - gap, y - gap, gap * 2, gap * 2);        
	        g2d.setStroke(new BasicStroke(1.0f));
	        g2d.drawLine(x, y - gap, x, y - gap - big);
	        g2d.drawLine(x, y + gap, x, y + gap + big);
	        g2d.drawLine(x - gap, y, x - gap - big, y);
	        g2d.drawLine(x + gap, y, x + gap + big, y);
		}
	}
}
