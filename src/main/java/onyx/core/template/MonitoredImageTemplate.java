/*
 * Wraps another IImageTemplate, forwards each call to it and raises a dirty flag whenever a setter
 * or a successful cell add or removal goes through the wrapper. Cells handed out by getCells and
 * getCell are wrapped in MonitoredTemplateCell, whose setters forward to the real cell and set the
 * owner's package-visible flag, so editing a cell also marks the template dirty. addCell and
 * removeCell unwrap such cells first, so the inner template receives the underlying cell. Changes
 * made directly on the wrapped template bypass the flag; resetDirtyFlag clears it and takes a new
 * snapshot of the name.
 */
package onyx.core.template;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.LinkedList;

/**
 * For specialized use, but useful to add "Dirty-Bit" and other monitoring
 * capability to ImageTemplate class.
 *
 */
public class MonitoredImageTemplate implements IImageTemplate {

    private IImageTemplate template;
    /**
     * Package-private so the nested cell wrapper can set it; starts false.
     */
    boolean isDirty;
    /**
     * Name at construction or at the last resetDirtyFlag, so callers can tell what the template
     * was called before a rename.
     */
    private String originalName;

    public MonitoredImageTemplate(IImageTemplate template) {
        this.template = template;
        this.isDirty = false;
        this.originalName = template.getName();
    }

    /**
     * Returns a copy of the inner template, which is not wrapped and so not monitored.
     */
    public IImageTemplate clone() {
        return template.clone();
    }

    public IImageTemplate getTemplate() {
        return this.template;
    }

    public String getName() {
        return this.template.getName();
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setName(String name) {
        this.template.setName(name);
        this.isDirty = true;
    }

    public Dimension getSize() {
        return this.template.getSize();
    }

    public void setSize(Dimension size) {
        this.template.setSize(size);
        this.isDirty = true;
    }

    public Fit getFit() {
        return this.template.getFit();
    }

    public void setFit(Fit fit) {
        this.template.setFit(fit);
        this.isDirty = true;
    }

    public Rotation getRotation() {
        return this.template.getRotation();
    }

    public void setRotation(Rotation rotation) {
        this.template.setRotation(rotation);
        this.isDirty = true;
    }

    public Color getBackgroundColor() {
        return this.template.getBackgroundColor();
    }

    public void setBackgroundColor(Color bg) {
        this.template.setBackgroundColor(bg);
        this.isDirty = true;
    }

    public boolean addCell(ITemplateCell cell) {
        // Unwrapping matters for removal: the wrapper has no equals of its own, so a list lookup
        // driven by the wrapper would find no element.
        cell = (cell instanceof MonitoredTemplateCell) ? ((MonitoredTemplateCell) cell).cell : cell;
        if (this.template.addCell(cell)) {
            this.isDirty = true;
            return true;
        } else {
            return false;
        }
    }

    public boolean removeCell(ITemplateCell cell) {
        cell = (cell instanceof MonitoredTemplateCell) ? ((MonitoredTemplateCell) cell).cell : cell;
        if (this.template.removeCell(cell)) {
            this.isDirty = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a new list of new wrappers on each call, so two calls give distinct wrapper objects
     * for the same cell.
     */
    public Collection<ITemplateCell> getCells() {
        Collection<ITemplateCell> cells = new LinkedList<ITemplateCell>();
        for (ITemplateCell cell : this.template.getCells()) {
            cells.add(new MonitoredTemplateCell(this, cell));
        }
        return cells;
    }

    public boolean removeCell(Integer i) {
        // Like the other mutators, removing by index sets the dirty flag when a cell is removed.
        if (this.template.removeCell(i)) {
            this.isDirty = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null from the inner template, such as for an out-of-range index, is passed through;
     * otherwise the cell comes back wrapped.
     */
    public ITemplateCell getCell(Integer i) {
        ITemplateCell cell = this.template.getCell(i);
        if (cell != null) {
            return new MonitoredTemplateCell(this, cell);
        }
        return null;
    }

    public int getNumberOfCells() {
        return this.template.getNumberOfCells();
    }

    public void resetDirtyFlag() {
        this.isDirty = false;
        this.originalName = this.template.getName();
    }

    public boolean isDirty() {
        return this.isDirty;
    }

    /**
     * Delegates to the inner template, so equality depends on that template's equals and not on
     * the dirty state.
     */
    public boolean equals(Object obj) {
        if (this.template != null && obj != null && obj instanceof IImageTemplate) {
            return this.template.equals(obj);
        } else {
            return false;
        }
    }

    /**
     * Follows equals by hashing the inner template.
     */
    public int hashCode() {
        if (this.template != null) {
            return this.template.hashCode();
        } else {
            return 0;
        }
    }

    /**
     * Monitored cell manages the dirty-bit and other monitoring capability for
     * cell within the monitored image template.
     */
    static class MonitoredTemplateCell implements ITemplateCell {

        /**
         * Public so the outer addCell and removeCell can reach the underlying cell.
         */
        public ITemplateCell cell;
        final MonitoredImageTemplate owner;

        public MonitoredTemplateCell(MonitoredImageTemplate template, ITemplateCell cell) {
            this.owner = template;
            this.cell = cell;
        }

        public ITemplateCell clone() {
            return this.cell.clone();
        }

        /**
         * The flag is set only after the forwarded call returns, so a value the inner cell rejects
         * with an exception leaves the flag unchanged.
         */
        public void setName(String name) {
            cell.setName(name);
            owner.isDirty = true;
        }

        public String getName() {
            return cell.getName();
        }

        public void setPlacement(Rectangle cellArea) {
            this.cell.setPlacement(cellArea);
            this.owner.isDirty = true;
        }

        public Rectangle getPlacement() {
            return this.cell.getPlacement();
        }
    }
}
