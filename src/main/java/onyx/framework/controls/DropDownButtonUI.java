package onyx.framework.controls;

import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Button UI of the drop-down buttons; tells how far the content shifts while the button is
 * pressed, so the arrow drawn over it can shift along.
 */
public class DropDownButtonUI extends BasicButtonUI
{
	public DropDownButtonUI()
	{
		// Pressed content shifts by one pixel. DropDownButtonMenu reads this value once, when it
		// is created.
		defaultTextShiftOffset = 1;
	}

	@Override
	public int getTextShiftOffset()
	{
		return defaultTextShiftOffset;
	}
}
