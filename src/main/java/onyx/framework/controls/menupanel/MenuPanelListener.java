package onyx.framework.controls.menupanel;

import java.util.EventListener;

/**
 * Told when another menu of a MenuPanel is selected.
 */
public interface MenuPanelListener extends EventListener
{
    void menuPanelChanged(MenuPanelEvent event);
}
