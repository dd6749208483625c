/*
 * Pairs a drop-down check box with a popup menu: a press in the arrow area, or anywhere when the
 * whole surface is enabled, reaches performDownAction, which opens the menu. The box listens to
 * its own popup so that hiding or cancelling it clears the pressed state.
 */
package onyx.framework.controls.checkboxes;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Creates a drop down checkbox menu component to pass an action to
 *
 */
@SuppressWarnings("serial")
public class DropDownCheckBoxMenu extends DropDownCheckBox implements PopupMenuListener
{
	private JPopupMenu menu;
	
	// ************************************************************
	// * CONSTRUCTORS
	// ************************************************************
	public DropDownCheckBoxMenu(JPopupMenu menu)
	{
		super();
		configure(menu);
	}
	
	public DropDownCheckBoxMenu(Icon icon, JPopupMenu menu)
	{
		super(icon);
		configure(menu);
	}
	
	public DropDownCheckBoxMenu(String text, JPopupMenu menu)
	{
		super(text);
		configure(menu);
	}
	
	public DropDownCheckBoxMenu(Action a, JPopupMenu menu)
	{
		super(a);
		configure(menu);
	}
	
	public DropDownCheckBoxMenu(String text, Icon icon, JPopupMenu menu)
	{
        super(text,icon);
        configure(menu);
	}
        
        // ************************************************************
	// * CONFIGURE THIS OBJECT
	// ************************************************************
        private void configure(JPopupMenu menu)
        {
            // The menu must not be null, since a listener is registered on it straight away.
            this.menu = menu;
            this.menu.addPopupMenuListener(this);
        }
        
        // sets the drop down menu
        public void setMenu(JPopupMenu menu)
        {
            this.menu = menu;
            // The arrow, and with it the extra right margin, shows only when the menu holds two or
            // more components.
            setDrawDropArrow(menu.getComponentCount() > 1);
        }
        
        // ************************************************************
	// * PERFORM DOWN ACTION
	// ************************************************************
	@Override
	public void performDownAction() {
            // Opens the menu at y = getHeight(), so its top meets the bottom edge of the box; a
            // disabled box does nothing.
            if (menu != null && isEnabled() && menu.getComponentCount() > 1)
                menu.show(this, 0, getHeight());
	}

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {

    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        // Clears the pressed flag once the menu closes, so the box is not painted as still
        // pressed.
        getModel().setPressed(false);
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
        getModel().setPressed(false);
    }
}
