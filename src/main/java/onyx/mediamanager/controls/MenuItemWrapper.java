package onyx.mediamanager.controls;

import javax.swing.JCheckBoxMenuItem;

/**
 * One ink target preset of the ink restrictions editor's setting menu: its check box menu item,
 * its id, its value (which orders the menu) and whether the user may edit it.
 */
class MenuItemWrapper implements Comparable<MenuItemWrapper> {

    final JCheckBoxMenuItem menuItem;
    final String id;
    final int value;
    private final boolean editable;

    MenuItemWrapper(InkRestrictionsEditor editor, String title, String id, int value, boolean editable) {
        this.menuItem = new JCheckBoxMenuItem(title);
        // The editor handles the clicks of every preset's menu item.
        this.menuItem.addActionListener(editor);
        this.id = id;
        this.value = value;
        this.editable = editable;
    }

    public String getId() {
        return id;
    }

    public boolean getEditable() {
        return editable;
    }

    @Override
    public int compareTo(MenuItemWrapper other) {
        // Orders by value alone, so presets with equal values compare as equal and a stable sort
        // keeps their order.
        return Integer.compare(value, other.value);
    }
}
