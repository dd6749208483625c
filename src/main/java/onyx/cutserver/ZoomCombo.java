package onyx.cutserver;

import javax.swing.JComboBox;
import javax.swing.JSeparator;

// have to override this because combo will still select a separator
class ZoomCombo extends JComboBox
{
	/**
	 * Selecting a JSeparator index is ignored, so the separator can never become the zoom value.
	 */
	public void setSelectedIndex( int index )
	{
		Object o = getItemAt( index );
		if( o instanceof JSeparator )
			return;
		super.setSelectedIndex( index );
	}
}
