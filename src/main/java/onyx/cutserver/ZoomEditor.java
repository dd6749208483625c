/*
 * Edits the zoom combo and turns its content into zoom changes on the owning CutBasicPreview. A
 * selected preset or typed percentage is clamped to the preview's minZoom and maxZoom, applied
 * through setZoom, and the actually applied zoom is written back as "NN%". It reads and writes the
 * preview's package fields directly and relies on the combo layout of presets, separator and "fit
 * to window".
 */
package onyx.cutserver;

import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.ComboBoxEditor;
import javax.swing.plaf.basic.BasicComboBoxEditor;

import onyx.framework.utils.ImageUtil;

// have to override this to have it have a special format
// and use our own formats to set the zoom amount
class ZoomEditor extends BasicComboBoxEditor implements ComboBoxEditor
{
	final CutBasicPreview preview;
	
	ZoomEditor( CutBasicPreview preview )
	{
		super();
		this.preview = preview;
	}
	/**
	 * Only a changed text is written, and only then is the drag-zoom toggle released, so a
	 * repeated text leaves the toggle alone.
	 */
	public void setText( String s )
	{
		if( s.compareTo( editor.getText() ) != 0 )
		{
			editor.setText( s );
			preview.dragZoomButton.setSelected( false );
			preview.dragZoomButton.setIcon( ImageUtil.createImageIcon( getClass(), "images/dragZoom.png" ) );
		}
	}

	public void setItem( Object item )
	{
		// An index past the separator means "fit to window" or beyond; only index length+1 refits,
		// and either way the box shows the current zoom.
		if( preview.zoomCombo.getSelectedIndex() > preview.zoomAmounts.length )
		{
			// entries past the separator; the one after it is "fit to window"
			if( preview.zoomCombo.getSelectedIndex() == preview.zoomAmounts.length + 1 )
			{
				preview.zoomToFit();
			}
			DecimalFormat nf = new DecimalFormat();
			nf.setMaximumFractionDigits( 2 );
			String s = nf.format( new Double( preview.currentZoom * 100.0 ) );
			editor.setText( s + '%' );
			return;
		}

		String ax = null;

		if( item  != null )
		{
			ax = item.toString();

			if( item instanceof Number )
			{
				// A preset equal to the current zoom after clamping returns without touching the
				// text.
				double zoom = ((Double)item).doubleValue();
				if( zoom < preview.minZoom )
					zoom = preview.minZoom;

				if( zoom > preview.maxZoom )
					zoom = preview.maxZoom;

				if( zoom == preview.currentZoom )
					return;

				preview.setZoom( zoom, true );
				double z = preview.currentZoom;
				DecimalFormat nf = new DecimalFormat();
				nf.setMaximumFractionDigits( 2 );
				String x = nf.format( z * 100.0 );
				ax = x + '%';
			}
			else
			{
				try
				{
					// Typed text is read in percent, with an optional trailing "%": "150%" gives
					// 150, which is clamped in percent units and applied as 1.5. DecimalFormat
					// parses the leading number, so "150abc" also gives 150. Text with no number
					// leaves ax as typed, and that text is shown back.
					String zoomText = ax.trim();
					if( zoomText.endsWith( "%" ) )
						zoomText = zoomText.substring( 0, zoomText.length() - 1 );

					DecimalFormat nf = new DecimalFormat();
					try
					{
						double zoom = nf.parse( zoomText ).doubleValue();
						if( zoom < preview.minZoom * 100.0 )
							zoom = preview.minZoom * 100.0  ;

						if( zoom > preview.maxZoom * 100.0 )
							zoom = preview.maxZoom * 100.0;

						// remember zoom is measured in %
						preview.setZoom( zoom/100.0, true );
						double z = preview.currentZoom * 100.0;
						String x = nf.format( z );
						ax = x + '%';
						
					}
					catch( ParseException ex )
					{
					}
				}
				catch( NumberFormatException ex )
				{
				}
			}
		}

		if ( ax != null )
		{
			editor.setText( ax );
		}
		else
		{
			// A null item clears the box.
			editor.setText( "" );
		}
	}

}
