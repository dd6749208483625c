package onyx.core.cutfile;

import java.awt.Rectangle;
import java.awt.Shape;
import java.io.Serializable;
import java.util.LinkedList;

/**
 * A cut layer represents a stack of paths that are to be cut. A CutLayer should
 * have all its paths cut without stopping the machine. Alternately, the machine
 * can stop between cutting paths.
 * 
 */
public class CutLayer implements Serializable {

    /** The name of the weed border layer. */
    public static final String WEED_BORDER_LAYER_NAME = "CutLayer.WEED_BORDER_LAYER_NAME";

    /**
     * Paths are kept in insertion order, and that order is the default cut order handed to
     * CutPathSorter.
     */
    LinkedList<CutPath> paths = new LinkedList<CutPath>();
    /**
     * The constructor taking a name and setName can still store null here, so equals and hashCode
     * check name for null.
     */
    String name = ""; // default to empty string rather than null
    boolean selected;
    boolean mouseOn;
    /**
     * When unset this stays null, and equals and hashCode treat null as a distinct value.
     */
    private String cutlayersettingname; // name of the cut layer setting used for cutting

    /**
     * Creates a new layer.
     */
    public CutLayer() {
    }

    /**
     * Creates a new layer.
     * 
     * @param name
     *            the name of the new layer.
     */
    public CutLayer(String name) {
        this();
        this.name = name;
    }

    /**
     * Return the layer name.
     * 
     * @return name the name of the layer
     */
    public String getName() {
        return name;
    }
    
    /**
     * Return the cutlayersetting name
     * @return cutlayersettingname the cutlayer setting name for cutting process.
     */
    public String getCutLayerSettingName() {
        return cutlayersettingname;
    }

    /**
     * Sets the cutlayersetting name
     * @param cutlayersettingname the cutlayer setting name for cutting process.
     */
    public void setCutLayerSettingName(String cutlayersettingname) {
        this.cutlayersettingname = cutlayersettingname;
    }
    
    /**
     * Sets the name. This setter is primarily to support serialization.
     * 
     * @param name
     *            the name of the layer
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the selected state of the layer.
     * 
     * @param selected
     *            selected state.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Returns the selected state of the layer.
     */
    public boolean isSelected() {
        return this.selected;
    }

    /**
     * Sets the mouse over state of the layer.
     * 
     * @param mouseOn
     *            mouse on state.
     */
    public void setMouseOn(boolean mouseOn) {
        this.mouseOn = mouseOn;
    }

    /**
     * Returns the mouse on state of the layer.
     */
    public boolean isMouseOn() {
        return this.mouseOn;
    }

    /**
     * Determines if the layer contains any visible paths.
     * 
     * @return true if the layer contains one or more visible paths. False
     *         otherwise;
     */
    public boolean isVisible() {
        // Scans every path with no early exit; an empty layer is never visible.
        boolean visible = false;
        for (CutPath path : getPaths())
            if (path.isVisible())
                visible = true;
        return visible;
    }

    /**
     * Sets the visibility of the paths in this layer.
     * 
     * @param visible
     *            true makes the cut paths visible. False makes them invisible.
     */
    public void setVisible(boolean visible) {
        // On an empty layer this does nothing, so isVisible stays false even after
        // setVisible(true).
        for (CutPath path : getPaths())
            path.setVisible(visible);
    }

    /**
     * Add a new path to the layer.
     * 
     * @param shape
     *            the shape of the new path.
     */
    public void addPath(Shape shape) {
        // createPath returns null only for a null shape, so a null shape adds nothing.
        CutPath path = CutPath.createPath(shape);
        if (path != null)
            addPath(path);
    }

    /**
     * Add a new path to the layer.
     * 
     * @param path
     *            the new path appended to the list of paths.
     */
    public void addPath(CutPath path) {
        // Null paths are silently ignored, so every stored path is non-null.
        if (path != null)
            paths.add(path);
    }

    /**
     * Remove a specific path from the layer.
     * 
     * @param path
     *            the path to remove.
     */
    public void removePath(CutPath path) {
        // Removes only the first path equal to the argument, and CutPath equality compares
        // geometry, selection and visibility.
        if (path != null)
            paths.remove(path);
    }

    /**
     * Return the number of paths in this layer.
     * 
     * @return the number of paths.
     */
    public int getPathCount() {
        // Counts every path, visible or not.
        return paths.size();
    }

    /**
     * Returns the list of cut paths.
     * 
     * @return a copy of the list of paths.
     */
    public LinkedList<CutPath> getPaths() {
        // create a copy
        return new LinkedList<CutPath>(paths);
    }

    /**
     * Returns a list of the visible paths.
     * 
     * @return a new list holding the visible paths.
     */
    public LinkedList<CutPath> getVisiblePaths() {
        // collect the visible paths
        LinkedList<CutPath> visiblePaths = new LinkedList<CutPath>();
        // Keeps stored order; the returned list is new but holds the same CutPath objects.
        for (CutPath path : paths)
            if (path.isVisible())
                visiblePaths.add(path);
        return visiblePaths;
    }

    /**
     * Calculate the bounding box of this cut layer. It should be the union of
     * all the bounding boxes of each path.
     * 
     * @return the bounding box of the layer.
     */
    public Rectangle calculateBoundingBox() {
        // find the minimum bounding box
        int minx = Integer.MAX_VALUE;
        // The max starts at -1 only for an empty layer; otherwise it starts at the lowest int so
        // paths at negative coordinates keep their real edge.
        int miny = Integer.MAX_VALUE;
        int maxx = paths.isEmpty() ? -1 : Integer.MIN_VALUE;
        int maxy = paths.isEmpty() ? -1 : Integer.MIN_VALUE;
        // With no paths the result is x=y=Integer.MAX_VALUE and width=height=-1-Integer.MAX_VALUE,
        // which is Integer.MIN_VALUE, so an empty layer gives a negative-size box.
        for (CutPath path : paths) {
            // find the bounding box for each path and grow our
            // bounding box as needed
            Rectangle pathBounds = path.calculateBoundingBox();
            if (pathBounds.x < minx)
                minx = pathBounds.x;
            if (pathBounds.y < miny)
                miny = pathBounds.y;
            if (pathBounds.x + pathBounds.width > maxx)
                maxx = pathBounds.x + pathBounds.width;
            if (pathBounds.y + pathBounds.height > maxy)
                maxy = pathBounds.y + pathBounds.height;
        }
        // Example: paths bounded by (10,20,5,5) and (30,5,10,10) give minx 10, miny 5, maxx 40,
        // maxy 25, so the result is (10,5,30,20).
        Rectangle boundingBox = new Rectangle(minx, miny, maxx - minx, maxy
                - miny);
        return boundingBox;
    }

    /**
     * Crops the cut paths to the box specified. Paths that are cropped away
     * completely are dropped and paths that cross the bounds are truncated
     * where they intersect. The cropped layer has all the paths adjusted so
     * that they are positioned relative to the origin of the crop box. So if
     * the crop box was at x,y=(200,300), a path at x,y=(250,400) would end up
     * at x,y=(50,100) and a truncated path starting at x,y=(200,300) would be
     * at x,y=(0,0).
     * <p>
     * Crop information is passed down, but not up. A crop operation should not
     * alter the selected state of the objects.
     * 
     * @param clipBox
     *            the bounding box that clips all of the paths.
     * @return a new CutLayer with all of the path objects
     *         cropped to the box.
     */
    public CutLayer cropToBox(Rectangle clipBox) {
        // create the set of new path lists
        CutLayer croppedLayer = new CutLayer(this.name);
        // The new layer keeps the name and the cut layer setting name, as translate does.
        croppedLayer.setCutLayerSettingName(cutlayersettingname);
        CutPath croppedPath = null;
        // for each path...
        for (CutPath path : paths) {
            // ...get the clipped version...
            croppedPath = path.cropToBox(clipBox);
            // ...and add it if anything is left of the path
            if (croppedPath != null)
                croppedLayer.addPath(croppedPath);
        }
        // Every path is handed to CutPath.cropToBox, hidden ones included.
        return croppedLayer;
    }

    /**
     * Translates the cut layer by x and y in the positive direction. The new
     * layer keeps the name and the cut layer setting name.
     * <p>
     * We preserve the visibility setting for all the paths.
     * 
     * @param x
     *            distance to move by.
     * @param y
     *            distance to move by.
     * @return a new translated layer.
     */
    public CutLayer translate(int x, int y) {
        CutPath translated = null;
        // Only the name and setting name are copied; the selected and mouse-on flags start false.
        CutLayer translatedLayer = new CutLayer(this.name);
        translatedLayer.setCutLayerSettingName
        (cutlayersettingname);
        // translate the points in each path
        for (CutPath path : this.paths) {
            // CutPath.translate creates a translated CutPath
            translated = path.translate(x, y);
            // preserve the visibility setting
            translated.setVisible(path.isVisible());
            // Visibility is copied before the add, because CutPath.translate builds a new path
            // that is always visible.
            translatedLayer.addPath(translated);
        }
        return translatedLayer;
    }

    /**
     * Returns a string representation of the CutLayer.
     */
    public String toString() {
        return getName();
    }

    /**
     * Uses the same fields as equals. The mouseOn flag is left out, so changing it never changes
     * equality or the hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Paths are mutable and selected is settable, so a layer's hash changes as it is edited;
        // avoid mutating a layer while it is a key in a hash container.
        result = prime * result
                + ((cutlayersettingname == null) ? 0 : cutlayersettingname.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((paths == null) ? 0 : paths.hashCode());
        result = prime * result + (selected ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CutLayer other = (CutLayer) obj;
        if (cutlayersettingname == null) {
            if (other.cutlayersettingname != null)
                return false;
        } else if (!cutlayersettingname.equals(other.cutlayersettingname))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (paths == null) {
            if (other.paths != null)
                return false;
        } else if (!paths.equals(other.paths))
            return false;
        if (selected != other.selected)
            return false;
        return true;
    }
}
