/*
 * Draws the banner that marks the feed direction: a bold 24 pt white caption between two arrow
 * icons, on the customizer's "desktop_color" background. CutBasicPreview places it under the
 * toolbar and shows or hides it from the "show_feed_direction" property.
 */
package onyx.cutserver;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ImageUtil;

// the panel that tells us what feed direction
// is
class FeedPanel extends JPanel
{

	/**
	 * Read once when the class loads and shared by every banner, so a later change of the
	 * customizer colour is not picked up.
	 */
	private static Color backgroundColor = Customizer.getInstance().getColor( "desktop_color" );
	
	public FeedPanel()
	{
		super();

		setLayout( new StackedBorderLayout( 15, 15 ) );
		Border etchedBorder = BorderFactory.createEtchedBorder();
		Border emptyBorder = BorderFactory.createEmptyBorder( 2, 2, 2, 2 );
		setBorder( BorderFactory.createCompoundBorder( etchedBorder, emptyBorder ) );
		setBorder( emptyBorder );
		setBackground(backgroundColor);
		

		// create the feed direction label
		Font f = getFont();
		f = f.deriveFont( f.getStyle() + Font.BOLD, 24 );
		JLabel l = new JLabel( CutBasicPreview.getString("feed_direction_caps") );
		l.setFont( f );
		l.setForeground( Color.white );

		// create arrow icon
		ImageIcon icon = ImageUtil.createImageIcon( getClass(), "images/direction_arrow.png" );

		JPanel textPanel = new JPanel();
		// Transparent so that the banner's background colour shows behind the arrows and caption.
		textPanel.setOpaque( false );
		textPanel.setLayout( new StackedBorderLayout( 25, 0 ) );
		textPanel.add( new JLabel( icon ), "West" );
		textPanel.add( l, "West" );
		textPanel.add( new JLabel( icon ), "West" );
		add( textPanel, "NorthCenter" );

	}



}
