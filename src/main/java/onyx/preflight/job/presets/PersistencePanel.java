package onyx.preflight.job.presets;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.controls.layout.StackedBorderLayout;

/**
 * A panel with a bold, shaded title label. Used to group the settings
 * shown in the preset summary panel.
 */
public class PersistencePanel extends JPanel
{
	/**
	 * The bold title font is derived once, from a default JLabel, and shared by every instance.
	 */
	private static Font font = null;
	
	/**
	 * Create persistence panel.
	 * @param name the title shown at the top of the panel.
	 */
	public PersistencePanel( final String name )
	{
		if( font == null )
		{
			final JLabel label = new JLabel();
			final Font labelFont = label.getFont();
			font = labelFont.deriveFont( labelFont.getStyle() | Font.BOLD, labelFont.getSize() );
		}
		
		this.setLayout( new StackedBorderLayout() );
		final JLabel titleLabel = new JLabel( name );
		titleLabel.setFont( font );
		titleLabel.setOpaque( true );
		// The title is opaque so that this translucent grey background is actually painted.
		titleLabel.setBackground( new Color( 200, 200, 200, 200 ) );
		this.add( titleLabel, "North" );
	}
}
