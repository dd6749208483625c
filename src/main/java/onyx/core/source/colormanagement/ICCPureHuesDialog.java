/*
 * Shows a modal dialog of check boxes for standard and HiFi pure hues, preset from a PureHues
 * object and written back to it on OK. The constructor builds the layout, packs it, copies the
 * given flags into the boxes and calls setVisible(true), which blocks because the dialog is modal.
 * The caller should therefore read getHues only after the constructor returns. actionPerformed is
 * registered on every check box and on the button panel, but acts only on the button panel's
 * events.
 */
package onyx.core.source.colormanagement;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import onyx.framework.controls.ButtonPanel;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

@LanguageResourceKey( "core/sourcetool/colormanagment" )
public class ICCPureHuesDialog extends JDialog implements ActionListener
{
	private ButtonPanel buttons;
	private JCheckBox redBtn;
	private JCheckBox greenBtn;
	private JCheckBox blueBtn;
	private JCheckBox cyanBtn;
	private JCheckBox magentaBtn;
	private JCheckBox yellowBtn;
	private JCheckBox whiteBtn;
	private JCheckBox blackGrayBtn;
	private JCheckBox blackOnlyBtn;

	private JCheckBox orangeHifiBtn;
	private JCheckBox redHifiBtn;
	private JCheckBox greenHifiBtn;
	private JCheckBox blueHifiBtn;

	/**
	 * Holds the caller's object, not a copy, so OK changes the caller's flags in place. It stays
	 * null until OK when none was given.
	 */
	private PureHues hues = null;

	/**
	 * Zero alignments make BoxLayout align the boxes to the left and top. The dialog itself
	 * listens, so box clicks reach actionPerformed, which ignores them.
	 */
	private JCheckBox createCheckBox( String text, Container container )
	{
		JCheckBox checkBox = new JCheckBox( text );
		checkBox.setOpaque( false );
		checkBox.setAlignmentX( 0f );
		checkBox.setAlignmentY( 0f );
		checkBox.addActionListener( this );
		checkBox.setFocusable( false );
		if( container != null )
			container.add( checkBox );

		return checkBox;
	}

	public ICCPureHuesDialog( JDialog owner, PureHues hues )
	{
		super( owner );
		setTitle( getString( "icc_pure_hues" ) );
		setModal( true );
		setResizable( false );
		Container cont = getContentPane();
		cont.setLayout( new BoxLayout( cont, BoxLayout.X_AXIS ) );
		//**********************Content
		JPanel content = new JPanel();
		content.setOpaque( false );
		content.setAlignmentX( 0f );
		content.setAlignmentY( 0f );
		content.setLayout( new BoxLayout( content, BoxLayout.Y_AXIS ) );
		content.setBorder( BorderFactory.createEmptyBorder( 2, 2, 2, 2 ) );
		//***************Pure Hues
		JPanel panel = new JPanel();
		panel.setOpaque( false );
		panel.setAlignmentX( 0f );
		panel.setAlignmentY( 0f );
		// GridLayout fills row by row, so the nine boxes below form columns of red/green/blue,
		// cyan/magenta/yellow and white/black-gray/black-only.
		panel.setLayout( new GridLayout( 3, 3, 5, 5 ) );
		panel.setBorder( BorderFactory.createTitledBorder( getString( "pure_hues" ) ) );
		redBtn = createCheckBox( getString( "red" ), panel );
		cyanBtn = createCheckBox( getString( "cyan" ), panel );
		whiteBtn = createCheckBox( getString( "white" ), panel );
		greenBtn = createCheckBox( getString( "green" ), panel );
		magentaBtn = createCheckBox( getString( "magenta" ), panel );
		blackGrayBtn = createCheckBox( getString( "black_gray" ), panel );
		blueBtn = createCheckBox( getString( "blue" ), panel );
		yellowBtn = createCheckBox( getString( "yellow" ), panel );
		blackOnlyBtn = createCheckBox( getString( "black_only" ), panel );
		//************** Pure HiFi Hues
		JPanel panelHifi = new JPanel();
		panelHifi.setOpaque( false );
		panelHifi.setAlignmentX( 0f );
		panelHifi.setAlignmentY( 0f );
		panelHifi.setLayout( new GridLayout( 2, 3, 5, 5 ) );
		panelHifi.setBorder( BorderFactory.createTitledBorder( getString( "pure_hifi_hues" ) ) );

		orangeHifiBtn = createCheckBox( getString( "orange" ), panelHifi );
		greenHifiBtn = createCheckBox( getString( "green" ), panelHifi );
		blueHifiBtn = createCheckBox( getString( "blue" ), panelHifi );
		redHifiBtn = createCheckBox( getString( "red" ), panelHifi );
		// Two empty labels fill the last cells of the 2 by 3 grid after the four HiFi boxes.
		panelHifi.add( new JLabel() );
		panelHifi.add( new JLabel() );
		//**************Hints
		JLabel label = new JLabel();
		JTextArea htext = new JTextArea();
		htext.setFocusable( false );
		htext.setAlignmentY( 0 );
		htext.setAlignmentX( 0f );
		htext.setFont( label.getFont() );
		htext.setOpaque( false );
		// The text area is disabled and uneditable so it acts as static, word-wrapped text.
		// Setting its disabled color to the label's foreground keeps it from looking greyed out.
		htext.setDisabledTextColor( label.getForeground() );
		htext.setEnabled( false );
		htext.setEditable( false );
		htext.setLineWrap( true );
		htext.setWrapStyleWord( true );

		htext.setText( getString( "pure_hues_description1" ) );

		JLabel label1 = new JLabel();
		JTextArea htext1 = new JTextArea();
		htext1.setFocusable( false );
		htext1.setAlignmentY( 0 );
		htext1.setAlignmentX( 0f );
		htext1.setFont( label1.getFont() );
		htext1.setOpaque( false );
		htext1.setDisabledTextColor( label1.getForeground() );
		htext1.setEnabled( false );
		htext1.setEditable( false );
		htext1.setLineWrap( true );
		htext1.setWrapStyleWord( true );

		htext1.setText( getString( "pure_hues_description2" ) );

		content.add( panel );
		content.add( Box.createVerticalStrut( 5 ) );
		content.add( panelHifi );
		content.add( Box.createVerticalStrut( 5 ) );
		content.add( htext );
		content.add( Box.createVerticalStrut( 3 ) );
		content.add( htext1 );
		content.add( Box.createVerticalStrut( 5 ) );

		//**********************Button Panel
		buttons = new ButtonPanel( this, 0, 5, 5 );
		buttons.setOpaque( false );
		buttons.setAlignmentX( 0f );
		buttons.setAlignmentY( 0f );
		buttons.addStandardButtons( true, true, false );
		buttons.setBorder( BorderFactory.createEmptyBorder( 5, 2, 5, 2 ) );

		//*****************Setting Components
		cont.add( content );
		cont.add( Box.createHorizontalStrut( 3 ) );
		cont.add( buttons );

		pack();
		// The first pack lays out the wrapping text areas at the dialog width. Fixing that size as
		// their minimum and packing again stops the box layout from shrinking them.
		htext.setMinimumSize( htext.getPreferredSize() );
		htext1.setMinimumSize( htext1.getPreferredSize() );
		pack();

		// Offsets the dialog 5 pixels right and down from its owner, keeping the packed size.
		if( owner != null )
			setBounds( owner.getX() + 5, owner.getY() + 5, getWidth(), getHeight() );

		this.hues = hues;

		// With null hues every box starts unchecked.
		if( hues != null ) {
			redBtn.setSelected( hues.red );
			greenBtn.setSelected( hues.green );
			blueBtn.setSelected( hues.blue );
			cyanBtn.setSelected( hues.cyan );
			magentaBtn.setSelected( hues.magenta );
			yellowBtn.setSelected( hues.yellow );
			whiteBtn.setSelected( hues.white );
			blackGrayBtn.setSelected( hues.blackGray );
			blackOnlyBtn.setSelected( hues.blackOnly );

			orangeHifiBtn.setSelected( hues.hifiOrange );
			redHifiBtn.setSelected( hues.hifiRed );
			greenHifiBtn.setSelected( hues.hifiGreen );
			blueHifiBtn.setSelected( hues.hifiBlue );

		}

		setVisible( true );
	}

	private String getString( String key )
	{
		return ResourceProvider.Factory.getInstance().getString( getClass(), key );
	}

	public void actionPerformed( ActionEvent e )
	{
		if( e.getSource() == buttons ) {
			switch( e.getID() ) {
			case 0: // OK
				// Creates a PureHues when none was passed, then copies every box state into it.
				// Hiding the dialog afterwards ends the modal wait in the constructor.
				if( hues == null )
					hues = new PureHues();

				hues.red = redBtn.isSelected();
				hues.cyan = cyanBtn.isSelected();
				hues.white = whiteBtn.isSelected();

				hues.green = greenBtn.isSelected();
				hues.magenta = magentaBtn.isSelected();
				hues.yellow = yellowBtn.isSelected();
				hues.white = whiteBtn.isSelected();

				hues.blackGray = blackGrayBtn.isSelected();
				hues.blue = blueBtn.isSelected();
				hues.yellow = yellowBtn.isSelected();
				hues.blackOnly = blackOnlyBtn.isSelected();

				hues.hifiOrange = orangeHifiBtn.isSelected(); 
				hues.hifiRed = redHifiBtn.isSelected(); 
				hues.hifiGreen = greenHifiBtn.isSelected(); 
				hues.hifiBlue = blueHifiBtn.isSelected(); 

				setVisible( false );
				break;
			case 1: // Cancel
				// Hiding without copying leaves the hues exactly as they were passed in.
				setVisible( false );
				break;
			default:
				break;
			}
		}
	}

	public PureHues getHues()
	{
		return hues;
	}
}
