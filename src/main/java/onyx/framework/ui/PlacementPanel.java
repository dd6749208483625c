package onyx.framework.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;

import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.Resolution;

/**
 * Class to use as a areas of interest (AOI) selection tool for images, or for
 * other visual placement tasks. In the case of images it displays one image to
 * select AOIs on. The boundaries of the selected AOI may be edited by dragging
 * the boundaries over the image, and an AOI may be moved by dragging it.
 * 
 * The panel can manage multiple AOIs at a time. All currently chosen AOIs will
 * be drawn on the image provided.
 * 
 * The display is drawn in pixels. It uses the supplied Resolution to calculate
 * pixel sizes for the chosen placements. The chosen placements are represented
 * as absolute values in millimeters.
 * 
 */
public class PlacementPanel extends JPanel implements MouseListener,
		MouseMotionListener {

	/**
	 * Told when the user selects a placement (by index) or moves or resizes one.
	 */
	public interface IPlacementPanelListener {
		void select(Integer index);

		void set(Integer index, Rectangle placement);

		void addNew();

		void remove(Integer index);
	}

	/**
	 * The listener used when none is given: it ignores the user's actions.
	 */
	public static class PlacementListener implements IPlacementPanelListener {
		@Override
		public void select(Integer index) {
		}

		@Override
		public void set(Integer index, Rectangle placement) {
		}

		@Override
		public void addNew() {
		}

		@Override
		public void remove(Integer index) {
		}
	}

	// Drawing constants
	private static final Color transFill = new Color(240, 240, 240, 64);

	// The callback to send user placement information to
	private IPlacementPanelListener listener;

	// Stuff for displaying the image(s)
	private Resolution panelRes; // Resolution of the image(s) in panel
	private Dimension previewSize; // Size of the preview area
	private BufferedImage previewImage; // The image to display

	// Chosen placements
	private Dimension minPlacement = new Dimension(10, 10); // Minimum allowable
															// size. Note that
															// this cannot be
															// smaller than
															// 10.
	private HashMap<Integer, Rectangle> placements; // Current selected
													// placements
	private Integer selectedIndex = null; // ID of the placement which is being
											// moved or resized
	private boolean shadePlacements = true; // Whether chosen placements should
											// be shaded
	
	// Variables used to maintain state
	private boolean isMoving = false; // If moving a placement
	private boolean isResizing = false; // If resizing a placement
	private Cursor cursorStart = null; // Initial cursor
	private Cursor defaultCursor; // Cursor used when it is not resting on a
									// placement

	// Resizing state used to update the cursor and resize placement
	private enum ResizeState {
		NW, N, NE, S, SE, SW, W, E
	};

	private ResizeState resizeState = ResizeState.SE; // The resize handle being
														// used

	// Selection handling
	private boolean allowDisporResize = true; // If true placements can also
												// be resized from their
												// edges, not only corners
	private Rectangle placeStart = null; // The starting position of the
											// selected placement
	private Point dragStart = null; // Absolute starting location for a drag
	private Point dragCurrent = null; // Current absolute location during a drag

	/**
	 * Default constructor
	 * 
	 * @param listener
	 *            Listener to notify of user interaction. Can provide null.
	 */
	public PlacementPanel(IPlacementPanelListener listener) {
		// Calls setListener rather than assigning the field, so a null argument gets the default
		// PlacementListener and later listener.select and listener.set calls need no null check.
		super();

		this.setFocusable(true);
		this.setBackground(Color.WHITE);

		this.setListener(listener);

		// Until setResolution is called, placements are converted between millimeters and pixels
		// using the screen resolution.
		panelRes = Resolution.getScreenResolution();
		previewImage = null;
		previewSize = new Dimension(300, 300);
		placements = new HashMap<Integer, Rectangle>();

		this.addMouseListener(this);
		this.addMouseMotionListener(this);

		// Captured after construction so it is the panel's own starting cursor; mouseMoved and
		// mouseDragged restore it when the pointer is off every handle.
		defaultCursor = this.getCursor();
	}

	/**
	 * Set the listener to use
	 * 
	 * @param l
	 *            Listener to use. If null, a default will be used.
	 */
	public void setListener(IPlacementPanelListener l) {
		if (l == null)
			listener = new PlacementListener();
		else
			listener = l;
	}

	/**
	 * Set the resolution of the image being used
	 * 
	 * @param res
	 *            Resolution that produced this image. If null, this call will
	 *            be ignored.
	 */
	public void setResolution(Resolution res) {
		if (res == null)
			return;

		panelRes = res;
		updateUI();
	}

	/**
	 * Set the size of the preview area. If null is provided, this call will be
	 * ignored.
	 * 
	 * @param size
	 *            The size of the preview area
	 */
	public void setPreviewSize(Dimension size) {
		if (size == null)
			return;
		// The caller's Dimension object is kept and not copied, so verifySize may change its width
		// or height in place.
		previewSize = size;
		verifySize();
		updateUI();
	}

	/**
	 * Set the image to use in display
	 * 
	 * @param i
	 *            Image to display. Can be null.
	 */
	public void setPreviewImage(BufferedImage i) {
		previewImage = i;
		
		// Loading an image replaces any size set through setPreviewSize, and clearing the image
		// resets the size to 300x300.
		if (previewImage != null) // Use image dimensions
			previewSize = new Dimension(previewImage.getWidth(), previewImage.getHeight());
		else // Use default dimensions
			previewSize = new Dimension(300,300);
		
		updateUI();
	}

	/**
	 * Set the minimum allowed placement size. Note this must be greater than or
	 * equal to 10 pixels.
	 * 
	 * @param size
	 *            Minimum size used when sizing a box.
	 */
	public void setMinPlacementSize(Dimension size) {
		// The caller's Dimension is stored and then raised in place to at least 10x10, so the
		// caller sees the change.
		minPlacement = size;
		
		if (minPlacement.width < 10) minPlacement.width = 10;
		if (minPlacement.height < 10) minPlacement.height = 10;
	}

	/**
	 * Set all chosen placements
	 * 
	 * @param map
	 *            Collection of placements. Can be null.
	 */
	public void setPlacements(HashMap<Integer, Rectangle> map) {
		// The map is cleared first, so passing null empties the panel and returns without calling
		// verifySize or updateUI.
		placements.clear();
		
		if (map == null)
			return;
		
		// The Rectangle values are shared with the caller's map, so a drag that finishes may
		// change the caller's rectangles in place.
		placements.putAll(map);
		verifySize();
		updateUI();
	}

	/**
	 * Add a new item to be drawn
	 * 
	 * @param id
	 *            The new item ID. If null, this method is ignored.
	 * @param item
	 *            The item to add. If null, this method is ignored.
	 */
	public void addPlacement(Integer id, Rectangle item) {
		if (id == null || item == null)
			return;
		
		placements.put(id, item);
		updateUI();
	}

	/**
	 * Set the current item to draw. This is the placement that will be shown as
	 * the selected item.
	 * 
	 * @param index
	 *            ID of an item to show as selected.
	 */
	public void selectPlacement(Integer index) {
		// Selection cannot change while a drag is in progress, because paint and mouseReleased use
		// selectedIndex throughout the drag.
		if (isResizing || isMoving)
			return;

		selectedIndex = index;
		
		// If the selected index does not point to a valid region remove it.
		if (placements.get(index) == null)
			selectedIndex = null;
		
		repaint();
	}

	/**
	 * Remove an item from the drawn list
	 * 
	 * @param id
	 *            The item ID to remove. If null this is ignored.
	 */
	public void removePlacement(Integer id) {
		if (id == null)
			return;
		
		if (placements.containsKey(id)) {
			if (id.equals(selectedIndex))
				selectedIndex = null;
			placements.remove(id);
			updateUI();
		}
	}

	/**
	 * Set the value of a selected placement
	 * 
	 * @param id
	 *            ID of the placement to change
	 * @param item
	 *            New value of the ID specified. This rectangle value will
	 *            override the selected one. If null, the placement is removed.
	 */
	public void setPlacement(Integer id, Rectangle item) {
		if (id == null)
			return;
		
		if (placements.containsKey(id)) {
			// The placement being dragged cannot be replaced from outside, since mouseReleased
			// would then write the drag result over the new value.
			if (id.equals(selectedIndex) && (isMoving || isResizing)) {
				return;
			}
			if (item == null)
				placements.remove(id);
			else
				placements.put(id, item);
			updateUI();
		}
	}

	/**
	 * Set whether placements can also be resized from their edges
	 * 
	 * @param v
	 *            If true allow resizing.
	 */
	public void setAllowDisporResize(boolean v) {
		allowDisporResize = v;
	}

	/**
	 * Set whether to shade the placements with a background color
	 * 
	 * @param v
	 *            If true will shade them.
	 */
	public void setShadePlacements(boolean v) {
		shadePlacements = v;
	}

	/**
	 * Function to check whether the preview image size is valid, and change it
	 * to match the bounding box of the placements, if it is valid.
	 */
	private void verifySize() {
		
		// If there are no placements, there is no checking or verification to perform
		if (placements.size() < 1)
			return;

		// Starting at 0 means a placement that lies entirely at negative coordinates still gives a
		// maximum of 0; minX and minY are never read.
		int minX = 0;
		int minY = 0;
		int maxX = 0;
		int maxY = 0;

		int w, h;

		for (Integer id : placements.keySet()) {
			Rectangle item = panelRes.mm2Pixels(placements.get(id));
			
			w = item.x + item.width;
			h = item.y + item.height;

			maxX = Math.max(maxX, w);
			maxY = Math.max(maxY, h);
		}
		
		// Allow one pixel tolerance on checking to account for rounding errors
		if (maxX == previewSize.width + 1 || maxX ==  previewSize.width - 1)
			previewSize.width = maxX;
		// Only a difference of exactly one pixel is snapped. For a 300 pixel preview, 299 or 301
		// become the new height, while 298 or 302 leave it unchanged.
		if (maxY == previewSize.height + 1 || maxY == previewSize.height - 1)
			previewSize.height = maxY;
	}

	/**
	 * Function to update the visual components of this panel
	 */
	@Override
	public void paint(Graphics g) {
		super.paint(g);

		Graphics2D g2 = (Graphics2D) g;

		Insets offset = this.getInsets();

		// Draw panel background
		if (previewImage == null)
			g2.drawRect(offset.left, offset.top, previewSize.width - 1,
					previewSize.height - 1);
		else
			g2.drawImage(previewImage, offset.left, offset.top, null);

		// Draw all current placements
		Color color = g2.getColor();
		// The selected placement is drawn again after the loop, on top of the others, so its
		// dashed outline is not covered by later fills.
		boolean foundSelected = false;

		for (Integer id : placements.keySet()) {
			Rectangle item = placements.get(id);
			if (item == null)
				continue;

			Rectangle bounds = panelRes.mm2Pixels(item);

			if (!foundSelected && id.equals(selectedIndex))
				foundSelected = true;

			// Add background color to placement, if requested
			if (shadePlacements) {
				g2.setColor(transFill);
				g2.fillRect(bounds.x + offset.left, bounds.y + offset.top,
						bounds.width, bounds.height);
			}

			// Draw placement bounds
			g2.setColor(Color.DARK_GRAY);
			g2.drawRect(bounds.x + offset.left, bounds.y + offset.top,
					bounds.width, bounds.height);
			g2.setColor(color);
		}

		if (foundSelected) {
			
			// Draw the selected placement box
			Rectangle bounds;
			// During a drag, the box is drawn from the placement as it was at press time plus the
			// live mouse offset; the stored map value stays unchanged until release.
			if ((isResizing || isMoving) && placeStart != null) {
				bounds = panelRes.mm2Pixels(placeStart);
			}
			else {
				bounds = panelRes.mm2Pixels(placements.get(selectedIndex));
			}

			// Calculate the amount to shift/resize the placement box
			if (dragStart != null && dragCurrent != null) {
				int deltaX = dragCurrent.x - dragStart.x;
				int deltaY = dragCurrent.y - dragStart.y;

				if (isResizing) { // Draw the resized box
					// mm2Pixels is assumed to return a new Rectangle here, because calculateResize
					// changes its argument in place.
					bounds = calculateResize(bounds, deltaX, deltaY);
				} else if (isMoving) { // Draw the shifted box
					bounds.x += deltaX;
					bounds.y += deltaY;
				}
			}

			// Add background color to placement, if requested.
			if (shadePlacements) {
				g2.setColor(transFill);
				g2.fillRect(bounds.x + offset.left, bounds.y + offset.top,
						bounds.width, bounds.height);
			}
			ImageUtil.drawDashedRectangle(g2, bounds, 5.0F, 5.0F, Color.DARK_GRAY,
					Color.WHITE);
		}
	}

	/**
	 * Get the current size of the panel
	 * 
	 * @return current size
	 */
	@Override
	public Dimension getSize() {
		// All size queries return the preferred size, so layout managers cannot stretch or shrink
		// the panel away from the preview plus the border insets.
		return getPreferredSize();
	}

	/**
	 * Get the minimum size of the panel
	 * 
	 * @return minimum size
	 */
	@Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	/**
	 * Get the maximum size of the panel
	 * 
	 * @return maximum size
	 */
	@Override
	public Dimension getMaximumSize() {
		return getPreferredSize();
	}

	/**
	 * Get the preferred size of the panel
	 * 
	 * @return preferred size
	 */
	@Override
	public Dimension getPreferredSize() {
		Insets offset = this.getInsets();
		return new Dimension(previewSize.width + offset.left + offset.right,
				previewSize.height + offset.top + offset.bottom);
	}

	/**
	 * Utility function used to check for a start resize operation, and update
	 * the panel cursor and resize handle.
	 * 
	 * @param item
	 *            The box size, in pixels.
	 * @param point
	 *            The point to calculate for.
	 * @return true if it started a resize operation.
	 */
	private boolean doStartResize(Rectangle item, Point point) {
		int curX = point.x;
		int curY = point.y;

		// A handle is hit within 2 pixels on each side of an edge, since the comparisons are
		// strict. For an edge at x=50 that means 48 to 52.
		int check = 3;
		int endX = item.x + item.width;
		int endY = item.y + item.height;

		// Determine if a curX and curY are on the left edge
		if (curX > item.x - check && curX < item.x + check
				&& curY > item.y - check && curY < endY + check) {
			// Cursor is on the top-left
			if (curY > item.y - check && curY < item.y + check) {
				this.setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
				resizeState = ResizeState.NW;
				return true;
			} // Cursor is on the bottom-left
			else if (curY > endY - check && curY < endY + check) {
				this.setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
				resizeState = ResizeState.SW;
				return true;
			} // Cursor is on the left edge
			else if (allowDisporResize) {
				this.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
				resizeState = ResizeState.W;
				return true;
			}
		} // Cursor is on the right side
		else if (curX > endX - check && curX < endX + check
				&& curY > item.y - check && curY < endY + check) {
			// Cursor is on the top-right
			if (curY > item.y - check && curY < item.y + check) {
				this.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
				resizeState = ResizeState.NE;
				return true;
			} // Cursor is on the bottom-right
			else if (curY > endY - check && curY < endY + check) {
				this.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
				resizeState = ResizeState.SE;
				return true;
			} // Cursor is on the right edge
			else if (allowDisporResize) {
				this.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
				resizeState = ResizeState.E;
				return true;
			}
		} // Cursor may be on the top or bottom edge of item
		else if (allowDisporResize) {
			// Cursor is on the top edge of the item
			if (curY > item.y - check && curY < item.y + check
					&& curX > item.x - check && curX < endX + check) {
				this.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
				resizeState = ResizeState.N;
				return true;
			} // Cursor is on the bottom edge of the item
			else if (curY > endY - check && curY < endY + check
					&& curX > item.x - check && curX < endX + check) {
				this.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
				resizeState = ResizeState.S;
				return true;
			}
		}

		return false;
	}

	/**
	 * Utility function used to calculate a resize operation based on the
	 * current resize state information.
	 * 
	 * @param placement
	 *            The box to resize
	 * @param deltaX
	 *            The amount the mouse moved horizontally
	 * @param deltaY
	 *            The amount the mouse moved vertically
	 * @return The resized box
	 */
	private Rectangle calculateResize(Rectangle placement, int deltaX,
			int deltaY) {

		// Resize the placement box
		if (resizeState == ResizeState.NW) {
			placement.x += deltaX;
			placement.y += deltaY;
			placement.width -= deltaX;
			placement.height -= deltaY;
		} else if (resizeState == ResizeState.NE) {
			placement.y += deltaY;
			placement.width += deltaX;
			placement.height -= deltaY;
		} else if (resizeState == ResizeState.SW) {
			placement.x += deltaX;
			placement.width -= deltaX;
			placement.height += deltaY;
		} else if (resizeState == ResizeState.SE) {
			placement.width += deltaX;
			placement.height += deltaY;
		} else if (resizeState == ResizeState.N) {
			placement.y += deltaY;
			placement.height -= deltaY;

		} else if (resizeState == ResizeState.S) {
			placement.height += deltaY;
		} else if (resizeState == ResizeState.W) {
			placement.x += deltaX;
			placement.width -= deltaX;
		} else if (resizeState == ResizeState.E) {
			placement.width += deltaX;
		}

		return placement;
	}

	/**
	 * Stuff we care about on mouse pressed
	 * 
	 * @param e
	 *            Mouse event metadata
	 */
	@Override
	public void mousePressed(MouseEvent e) {

		// Do nothing if we're disabled
		if (!isEnabled())
			return;

		// Requesting focus is necessary for correct cursor handling
		requestFocusInWindow();

		// Save the cursor in case we need to restore it
		cursorStart = this.getCursor();
		dragStart = e.getPoint(); // Save the starting mouse coordinates
		Insets offset = this.getInsets();
		dragStart.translate(-offset.left, -offset.top); // Relative to the preview area

		// HashMap accepts a null key, so when nothing is selected this lookup returns null and the
		// loop below starts a new selection.
		Rectangle place = placements.get(selectedIndex);
		Rectangle bounds = (place != null) ? panelRes.mm2Pixels(place)
				: null; // Current selected place in pixels

		// If the currently selected placement is selected again, we're resizing
		// it or moving it
		if (bounds != null && bounds.contains(dragStart)) {
			// The press point must be inside the selected box, so only the inner half of its
			// handle band starts a resize. The loop below also accepts presses just outside other
			// boxes.
			isResizing = doStartResize(bounds, dragStart);

			// The stored map Rectangle is kept, not a copy, and mouseReleased changes it in place.
			placeStart = placements.get(selectedIndex); // Save the original
														// placement
			dragCurrent = dragStart; // Reset the current position

			// isMoving and isResizing are never both true; the drag, paint and release code
			// depends on this.
			isMoving = !isResizing; // If not resizing, we're doing a move
			if (isMoving)
				this.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));

			// Notify the listener that the current placement is selected again
			listener.select(selectedIndex);
			return;
		}

		// Try to find the selected item, to begin moving or resizing a
		// different placement
		for (Integer id : placements.keySet()) {
			Rectangle place2 = placements.get(id);
			if (place2 == null) {
				continue;
			}
			Rectangle bounds2 = panelRes.mm2Pixels(place2);

			// Check for a resize attempt
			isResizing = doStartResize(bounds2, dragStart);

			// If this is not a resizing operation and the user didn't click in
			// it, it isn't the one selected
			if (!isResizing && !bounds2.contains(dragStart))
				continue;

			// Save the this as the selected placement
			selectedIndex = id;
			placeStart = place2;
			dragCurrent = dragStart;

			// Keys are visited in HashMap order, so when several placements overlap, which one is
			// picked is not defined by the drawing order.
			isMoving = !isResizing; // If not resizing, we're doing a move
			if (isMoving)
				this.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));

			// Notify the parent that the user has selected a
			// different placement
			listener.select(id);
			return;
		}
	}

	/**
	 * Stuff we care about on mouse released
	 * 
	 * @param e
	 *            Mouse event metadata
	 */
	@Override
	public void mouseReleased(MouseEvent e) {

		// Do nothing if we're disabled
		if (!isEnabled())
			return;

		if (isResizing || isMoving) {
			if (selectedIndex != null && placeStart != null
					&& dragStart != null && dragCurrent != null) {

				// Start calculating the resize operation
				Rectangle newValue = placeStart;

				int deltaX = dragCurrent.x - dragStart.x;
				int deltaY = dragCurrent.y - dragStart.y;

				// The pixel delta is converted to millimeters and truncated toward zero before it
				// is applied, so a movement smaller than one millimeter is dropped.
				deltaX = panelRes.pixels2mmX(deltaX);
				deltaY = panelRes.pixels2mmY(deltaY);

				// Apply the resize or move to the placement
				if (isResizing)
					newValue = calculateResize(newValue, deltaX, deltaY);
				else if (isMoving) {
					newValue.x += deltaX;
					newValue.y += deltaY;
				}

				// Set the placement and notify parent
				if (deltaX != 0 || deltaY != 0) { // If it has moved at all
					// The value is stored and reported only when the truncated millimeter delta is
					// nonzero; even so, newValue is placeStart itself, which may already have been
					// changed in place.
					placements.put(selectedIndex, newValue);
					listener.set(selectedIndex, newValue);
				}
			}

			// Reset the cursor
			if (cursorStart != null) {
				this.setCursor(cursorStart);
			}
		}

		// Reset drag checking
		isMoving = isResizing = false;
		dragStart = dragCurrent = null;

		// Update the on-screen display
		this.repaint();
	}

	/**
	 * Stuff we care about on mouse drag
	 * 
	 * @param e
	 *            Mouse event metadata
	 */
	@Override
	public void mouseDragged(MouseEvent e) {

		// Do nothing if we're disabled
		if (!isEnabled())
			return;

		// Mouse drag within the window
		if (placeStart != null && dragStart != null) {
			Point newpoint = e.getPoint(); // Get the current mouse location
			Insets offset = this.getInsets();
			newpoint.translate(-offset.left, -offset.top); // Relative to the preview area

			// All clamping is done in pixels against this press-time box, not against the live
			// value in the map.
			Rectangle startPlace = panelRes.mm2Pixels(placeStart); // Get current
																	// placement
																	// size in
																	// pixels
			
			
			// Temporary variables
			int deltaX = newpoint.x - dragStart.x; // Difference between the
													// mouse starting point and
													// current point
			int deltaY = newpoint.y - dragStart.y;

			// These hold the preview bounds in pixels; a dragged point is clamped to stay within
			// them.
			int mouseX = previewSize.width;
			int mouseY = previewSize.height;

			if (isResizing) {
				// Don't allow the placement to shrink below the minimum size.
				// We must check which resize handle used to adjust the
				// appropriate coordinate.
				if (resizeState == ResizeState.NW
						|| resizeState == ResizeState.N
						|| resizeState == ResizeState.NE) {
					// When a north handle would leave less than the minimum height, the point is
					// pinned so the bottom edge stays fixed. For y=100, height=50 and a minimum of
					// 10, y is pinned at 140.
					if (startPlace.height - deltaY < minPlacement.height)
						newpoint.y = startPlace.y + startPlace.height
								- minPlacement.height;
				} else if (resizeState == ResizeState.SW
						|| resizeState == ResizeState.S
						|| resizeState == ResizeState.SE) {
					if (startPlace.height + deltaY < minPlacement.height)
						newpoint.y = startPlace.y + minPlacement.height;
				}

				if (resizeState == ResizeState.NW
						|| resizeState == ResizeState.W
						|| resizeState == ResizeState.SW) {

					if (startPlace.width - deltaX < minPlacement.width) {
						newpoint.x = startPlace.x + startPlace.width
								- minPlacement.width;
					}
				} else if (resizeState == ResizeState.NE
						|| resizeState == ResizeState.E
						|| resizeState == ResizeState.SE) {
					if (startPlace.width + deltaX < minPlacement.width)
						newpoint.x = startPlace.x + minPlacement.width;
				}

				// Shrink the ending corners to fit the panel
				if (newpoint.x < 0)
					newpoint.x = 0;
				else if (newpoint.x >= mouseX - 1)
					newpoint.x = mouseX - 1;

				if (newpoint.y < 0)
					newpoint.y = 0;
				else if (newpoint.y >= mouseY - 1)
					newpoint.y = mouseY - 1;
			} else if (isMoving) {
				// Keep the selected placement within the panel when moving
				if (startPlace.x + deltaX < 0) {
					// The drag point is set so that startPlace.x plus the delta equals 0, which
					// puts the box flush with the left edge.
					newpoint.x = dragStart.x - startPlace.x;
				} else if (startPlace.x + startPlace.width + deltaX >= mouseX) {
					// The drag point is set so the box's right edge lands exactly at mouseX.
					newpoint.x = mouseX
							- (startPlace.x + startPlace.width - dragStart.x);
				}

				if (startPlace.y + deltaY < 0) {
					newpoint.y = dragStart.y - startPlace.y;
				} else if (startPlace.y + startPlace.height + deltaY >= mouseY) {
					newpoint.y = mouseY
							- (startPlace.y + startPlace.height - dragStart.y);
				}
			}

			// Update the location of the selected placement
			dragCurrent = newpoint;
			this.repaint();
		}
	}

	/**
	 * Mouse moved over window
	 * 
	 * @param e
	 *            Mouse event metadata
	 */
	@Override
	public void mouseMoved(MouseEvent e) {

		// Get the current location coordinates, relative to the preview area
		Insets offset = this.getInsets();
		int curX = e.getX() - offset.left;
		int curY = e.getY() - offset.top;

		int check = 3;
		int startX, endX, startY, endY;
		boolean foundOne = false;
		Rectangle extent;

		for (Integer id : placements.keySet()) {
			Rectangle place = placements.get(id);
			if (place == null)
				continue;

			extent = panelRes.mm2Pixels(place);

			// Get start and end values for the box
			startX = extent.x;
			endX = startX + extent.width;
			startY = extent.y;
			endY = startY + extent.height;

			// The selected placement takes precedence over the other
			// placements
			if (!Objects.equals(id, selectedIndex)) {
				Rectangle placeCheck = placements.get(selectedIndex);
				Rectangle bounds2 = (placeCheck == null) ? null : panelRes.mm2Pixels(placeCheck);

				if (bounds2 != null) {
					// If the cursor is currently in the selected placement, do
					// not override it
					if (bounds2.contains(curX, curY)) {
						this.setCursor(defaultCursor);
						return;
					}
				}
			}

			// Ensure that the cursor is within distance of an edge to register
			// a resize attempt (and allow overwriting)

			// Determine if a cursor is on the left edge
			if (curX > startX - check && curX < startX + check
					&& curY > startY - check && curY < endY + check) {
				// Cursor is on the top-left
				if (curY > startY - check && curY < startY + check) {
					this.setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
					foundOne = true;
					// The first placement hit in HashMap order sets the cursor, and the loop stops
					// there.
					break;
				} // Cursor is on the bottom-left
				else if (curY > endY - check && curY < endY + check) {
					this.setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
					foundOne = true;
					break;
				} // Cursor is on the left edge
				else if (allowDisporResize) {
					this.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
					foundOne = true;
					break;
				}
			} // Cursor is on the right side
			else if (curX > endX - check && curX < endX + check
					&& curY > startY - check && curY < endY + check) {
				// Cursor is on the top-right
				if (curY > startY - check && curY < startY + check) {
					this.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
					foundOne = true;
					break;
				} // Cursor is on the bottom-right
				else if (curY > endY - check && curY < endY + check) {
					this.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
					foundOne = true;
					break;
				} // Cursor is on the right edge
				else if (allowDisporResize) {
					this.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
					foundOne = true;
					break;
				}
			} // Cursor may be on the top or bottom edge of item
			else if (allowDisporResize) {
				// Cursor is on the top edge of the item
				if (curY > startY - check && curY < startY + check
						&& curX > startX - check && curX < endX + check) {
					this.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
					foundOne = true;
					break;
				} // Cursor is on the bottom edge of the item
				else if (curY > endY - check && curY < endY + check
						&& curX > startX - check && curX < endX + check) {
					this.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
					foundOne = true;
					break;
				}
			}
		}

		// If we did not find a cursor to display we should reset it in case it
		// had been modified
		if (!foundOne) {
			this.setCursor(defaultCursor);
		}
	}

	/**
	 * Stuff we care about on mouse clicked
	 * 
	 * @param e
	 *            Mouse event metadata
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * Stuff we care about on mouse entered
	 * 
	 * @param e
	 *            Mouse event metadata
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * Stuff we care about on mouse exited
	 * 
	 * @param e
	 *            Mouse event metadata
	 */
	@Override
	public void mouseExited(MouseEvent e) {
	}

	/* --- Test Code --- */
	/**
	 * Testing method
	 * 
	 * @param args
	 *            n/a
	 */
	public static void main(String[] args) {
		final PlacementListener listener = new PlacementListener();
		PlacementPanel pp = new PlacementPanel(listener);
		
		// Placements are given in millimeters, so this value sets both the offsets and the sizes
		// of the test boxes.
		int mm = 2540;
		
		HashMap<Integer,Rectangle> items = new HashMap<Integer, Rectangle>();
		items.put(0, new Rectangle(mm/2, mm/2, mm, mm));
		items.put(1, new Rectangle(mm*2, mm*2, mm, mm));
		pp.setPlacements(items);
		// The 10 pixel border becomes insets, which shift the drawing in paint and enlarge
		// getPreferredSize.
		pp.setBorder(BorderFactory.createLineBorder(Color.GRAY, 10));

		JFrame frame = new JFrame();
		frame.setTitle("PlacementPanelTest");
		frame.setSize(new Dimension(400, 400));
		frame.setLocation(400, 400);
		frame.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		frame.getContentPane().add(pp);
		frame.setVisible(true);
	}
}
