/*
 * Wraps one AWT component together with the constraint string it was added under, so the layout
 * can keep that placement beside it. Size, bounds and visibility calls pass straight through to
 * the component.
 */
package onyx.framework.controls.layout;

import java.awt.Component;
import java.awt.Dimension;

class CompactComponent {
    public Component component;
    /**
     * Constraint string given at add time, such as NorthLeft; the layout compares it against its
     * constants to pick alignment.
     */
    public String position;
    final StackedBorderLayout layout;

    public CompactComponent(StackedBorderLayout layout, Component arg0, String arg1) {
        this.layout = layout;
        this.component = arg0;
        position = arg1;
    }


    public boolean isVisible() {
        return component.isVisible();
    }

    public Dimension getPreferredSize() {
        return component.getPreferredSize();
    }

    public Dimension getMinimumSize() {
        return component.getMinimumSize();
    }

    public void setSize(Dimension size) {
        component.setSize(size);
    }

    public void setSize(int width, int height) {
        component.setSize(width, height);
    }

    public void setBounds(int x, int y, int width, int height) {
        component.setBounds(x, y, width, height);
    }


    /**
     * Two wrappers are equal when they wrap the very same component instance, whatever their
     * position strings. List indexOf and remove therefore find the first entry wrapping that
     * component.
     */
    @Override
    public boolean equals(Object other)
    {
        if(other == this)
            return true;

        if (other instanceof CompactComponent) {
            CompactComponent cc = (CompactComponent)other;
            return component == cc.component;
        }
        else
            return false;
    }

    /**
     * Hashes the wrapped component so it agrees with equals; a null component hashes to 0.
     */
    @Override
    public int hashCode() {
        return (component != null ? component.hashCode() : 0);
    }
}
