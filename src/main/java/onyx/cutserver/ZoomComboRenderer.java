/*
 * Renders the zoom combo's list: the separator item is drawn as the JSeparator component itself,
 * and each Double preset is shown as a percentage, e.g. 0.25 as "25%". Any other value, such as
 * the "fit to window" text, keeps the base renderer's output.
 */
package onyx.cutserver;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

// renders the separator as is and the zoom amounts as percentages
class ZoomComboRenderer extends BasicComboBoxRenderer implements ListCellRenderer<Object>
{
	public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
	{
		if( value instanceof JSeparator )
		{
			// Returning the component itself draws a line instead of the separator's toString
			// text.
			return (JSeparator)value;
		}
		
		JLabel ret = (JLabel)super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
		if( value instanceof Double )
		{
			DecimalFormat nf = new DecimalFormat();

			double d = (Double)value;
			d *= 100.0;
			ret.setText( nf.format( d ) + '%' );
		}
		return ret;
	}
}
