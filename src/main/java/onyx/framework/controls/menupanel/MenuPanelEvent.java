package onyx.framework.controls.menupanel;

import java.util.EventObject;

/**
 * The menu of a MenuPanel that is now selected.
 */
@SuppressWarnings("serial")
public class MenuPanelEvent extends EventObject
{
    private final int selectedMenu;

    public MenuPanelEvent(Object source, int selectedMenu)
    {
        super(source);
        this.selectedMenu = selectedMenu;
    }

    /** Index of the selected menu, -1 for none. */
    public int getSelectedMenu()
    {
        return selectedMenu;
    }
}
