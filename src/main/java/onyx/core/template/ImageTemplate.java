package onyx.core.template;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.UnitConvert;

/**
 * Holds the information about a specific template that can be tagged to
 * any image.  
 */

@LanguageResourceKey("core/template")
public class ImageTemplate implements IImageTemplate {

    private String name;
    private Dimension size;
    private LinkedList<ITemplateCell> cells;
    private Color backgroundColor;
    private Rotation rotation;
    private Fit fit;
    private boolean showImage;

    /**
     * Default Constructor
     */
    public ImageTemplate() {
        this.name = ResourceProvider.Factory.getInstance().getString(ImageTemplate.class, "default");
        // The default size is 5 by 5 inches stored in millimeters, matching the millimeter units
        // used by cell placements.
        this.size = new Dimension(UnitConvert.inches2mm(5.0), UnitConvert.inches2mm(5.0));
        this.cells = new LinkedList<ITemplateCell>();
        this.backgroundColor = Color.WHITE;
        this.rotation = Rotation.ROTATE_AUTO;
        this.fit = Fit.TO_SHORT_SIDE;
        this.showImage = false;
    }

    /**
     * Copy Constructor
     */
    public ImageTemplate(ImageTemplate template) {
        this.name = template.name;
        this.size = template.size;
        // Shares the size object and the cell list with the source, so adding or removing cells on
        // either template changes both; use clone() for an independent copy.
        this.cells = template.cells;
        this.backgroundColor = template.backgroundColor;
        this.rotation = template.rotation;
        this.fit = template.fit;
        // A template built with the name and size constructors starts with showImage false, and no
        // constructor argument sets it.
        this.showImage = template.isShowImage();
    }

    /**
     * constructor
     * @param name		The name of the template.
     * @param size		The size of the template image.
     */
    public ImageTemplate(String name, Dimension size) {
        this();
        this.name = name;
        this.size = size;
    }

    /**
     * constructor
     * @param name		The name of the template.
     * @param size		The size of the template image.
     * @param cells		The cells of the template to fill with other images.
     */
    public ImageTemplate(String name, Dimension size, Collection<ITemplateCell> cells) {
        this(name, size);
        // A null collection throws NullPointerException here.
        this.cells.addAll(cells);
    }

    /**
     * constructor
     * @param name		The name of the template.
     * @param size		The size of the template image.
     * @param cells		The cells of the template to fill with other images.
     * @param background	background color
     * @param rotation		preferred rotation
     * @param imageFit		preferred fit
     */
    public ImageTemplate(String name, Dimension size, Collection<ITemplateCell> cells, 
            Color background, Rotation rotation, Fit imageFit) {
        this(name, size, cells);
        this.backgroundColor = background;
        this.rotation = rotation;
        this.fit = imageFit;
    }

    /**
     * Returns a deep clone of this instance.
     * @return
     */
    public ImageTemplate clone() {
        // Starting from the default constructor gives a fresh cell list, so the loop below fills
        // it without touching this template's cells.
        ImageTemplate template = new ImageTemplate();
        template.setBackgroundColor(this.backgroundColor);
        template.setName(this.name);
        template.setFit(this.fit);
        template.setRotation(this.rotation);
        for (ITemplateCell data : cells) {
            template.addCell(data.clone());
        }

        template.setShowImage(this.showImage);
        // Copies the Dimension so later changes to this size do not show up in the clone.
        template.setSize(new Dimension(this.size));

        return template;
    }

    /**
     * Name of this template.
     * @return
     */
    public String getName() {
        return this.name;
    }

    /**
     * Set the name of this template.
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     *Get the size of this template.
     * @return
     */
    public Dimension getSize() {
        return this.size;
    }

    /**
     * Set the size of this template
     * @param size
     */
    public void setSize(Dimension size) {
        this.size = size;
    }

    /**
     * Image fitting behavior.
     * @return
     */
    public Fit getFit() {
        return this.fit;
    }

    /**
     * Image fitting behavior.
     */
    public void setFit(Fit fit) {
        this.fit = fit;
    }

    /**
     * Image rotation behavior.
     * @return
     */
    public Rotation getRotation() {
        return this.rotation;
    }

    /**
     * Image rotation behavior.
     * @param rotation
     */
    public void setRotation(Rotation rotation) {
        this.rotation = rotation;
    }

    /**
     * Whether the image is shown.
     * @return
     */
    public boolean isShowImage() {
        return this.showImage;
    }

    /**
     * Whether the image is shown.
     * @param showImage
     */
    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
    }

    /**
     * Background color of this template
     * @return The background color.
     */
    public Color getBackgroundColor() {
        return this.backgroundColor;
    }

    /**
     * Sets the background color of this template.
     * @param backgroundColor
     */
    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Add cell to template.
     * @param cell The cell to add.
     * @return True if the cell was added, or false if it was not added.
     */
    public boolean addCell(ITemplateCell cell) {
        return cells.add(cell);
    }

    /**
     * Remove cells from template.
     * @param cell The cell to remove.
     * @return True if the cell was removed, or false otherwise.
     */
    public boolean removeCell(ITemplateCell cell) {
        return cells.remove(cell);
    }

    public boolean removeCell(Integer i) {
        // Null, negative and too-large indexes are all treated alike and report false.
        if (i == null || i < 0 || i >= cells.size()) {
            return false;
        } else {
            // intValue() is needed so the index overload of remove is called rather than the
            // Object overload.
            cells.remove(i.intValue());
            return true;
        }
    }

    public ITemplateCell getCell(Integer i) {
        if (i == null || i < 0 || i >= cells.size()) {
            return null;
        } else {
            return cells.get(i);
        }
    }

    /**
     * Returns all of the cells in this template.
     * @return A collection of cells for this template.  If there are no cells, the
     * collection will be empty.
     */
    public Collection<ITemplateCell> getCells() {
        // A copy is returned, so changing the returned collection never alters the template's own
        // cells.
        return new LinkedList<ITemplateCell>(cells);
    }

    public int getNumberOfCells() {
        return cells.size();
    }

    public String toString() {
        return name;
    }

    public boolean equals(Object obj) {
        // Accepts any IImageTemplate, so an ImageTemplate can equal a MonitoredImageTemplate that
        // wraps an equal template.
        if ((obj == null) || !(obj instanceof IImageTemplate)) {
            return false;
        }

        IImageTemplate that = (IImageTemplate) obj;
        // Throws NullPointerException if this template's name, size, color, rotation or fit is
        // null.
        if (!this.name.equals(that.getName())) {
            return false;
        }
        if (!this.size.equals(that.getSize())) {
            return false;
        }
        if (!this.backgroundColor.equals(that.getBackgroundColor())) {
            return false;
        }
        if (!this.rotation.equals(that.getRotation())) {
            return false;
        }
        if (!this.fit.equals(that.getFit())) {
            return false;
        }

        // showImage is not compared, so two templates differing only in it are equal.
        ArrayList<ITemplateCell> thatCells = new ArrayList<ITemplateCell>(that.getCells());
        if (this.cells.size() != thatCells.size()) {
            return false;
        }
        for (int i = 0; i < this.cells.size(); i++) {
            if (!this.cells.get(i).equals(thatCells.get(i))) {
                return false;
            }
        }

        //all tests have passed, it's a match.
        return true;
    }

    public int hashCode() {
        int result = 1;
        result = 31 * result + name.hashCode();
        result = 31 * result + size.hashCode();
        result = 31 * result + backgroundColor.hashCode();
        result = 31 * result + rotation.hashCode();
        result = 31 * result + fit.hashCode();
        // Uses the same fields as equals, which keeps equal templates hashing alike.
        result = 31 * result + cells.hashCode();

        return result;
    }
}
