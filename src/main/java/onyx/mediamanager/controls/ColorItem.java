package onyx.mediamanager.controls;

/**
 * One colour row of the layer dialog's checkbox list: the colour's name, its bit in the layer's
 * pass mask, and whether the layer prints it.
 */
class ColorItem {

    final EditLayerDialog dialog;
    private final String name;
    private final int mask;
    /**
     * Fixed at construction, so a changed check box state needs a new ColorItem.
     */
    private final boolean checked;

    ColorItem(EditLayerDialog dialog, String name, int mask, boolean checked) {
        this.dialog = dialog;
        this.name = name;
        this.mask = mask;
        this.checked = checked;
    }

    public int getMask() {
        return mask;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Gives the name, so a list showing the item by its string shows the colour.
     */
    @Override
    public String toString() {
        return name;
    }
}
