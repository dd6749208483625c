/*
 * Holds a vertical and a horizontal Justify value in public mutable fields, with TOP and LEFT as
 * defaults; equals and hashCode compare both fields.
 */
package onyx.framework.utils;

/**
 * An object representation of the justification of an onyx2D object.
 */
public class Justification {

    /**
     * One direction's justification: LEFT, CENTER, RIGHT or FULL across, TOP, CENTER or BOTTOM
     * down.
     */
    public enum Justify {
        LEFT,
        CENTER,
        RIGHT,
        FULL,
        TOP,
        BOTTOM
    }

    /**
     * Vertical justification; the constructors fill it with TOP unless a vertical value is passed.
     */
    public Justification.Justify v;
    public Justification.Justify h;

    public Justification(){
        this.v = Justification.Justify.TOP;
        this.h = Justification.Justify.LEFT;
    }
    /**
     * Sets only the horizontal value, so the vertical value stays TOP.
     */
    public Justification(Justification.Justify horizontalVal){
        this();
        this.h = horizontalVal;
    }
    public Justification(Justification.Justify verticalVal, Justification.Justify horizontalVal){
        this.v = verticalVal;
        this.h = horizontalVal;
    }

    /**
     * Copies both fields. They hold enum constants, so the copy shares no mutable state with its
     * source.
     */
    public Justification(Justification copyThis){
        this.v = copyThis.v;
        this.h = copyThis.h;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Justification other = (Justification) obj;
        if (this.v != other.v) {
            return false;
        }
        if (this.h != other.h) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Combines the two enum hashes in order, so the values swapped between v and h usually
        // hash differently.
        hash = 31 * hash + this.v.hashCode();
        hash = 31 * hash + this.h.hashCode();
        return hash;
    }


    @Override
    public String toString() {
        return "Vertical: " + v + ", " + "Horizontal: " + h;
    }

}
