package onyx.preflight.job.presets;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import onyx.core.source.ISource;
import onyx.core.source.ISourcePage;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;

/**
 * The dialog used to create a new preset.
 */
@LanguageResourceKey( "preflight/presets" )
public class PresetsDialog extends BasicDialog implements DialogListener
{
	private boolean okPressed = false;
	private JTextField presetEdit;
	private JTextArea descriptionEdit;
	private Preset preset;
	private PresetOptions options;
	private PresetContainer parent;
	private ISource source;
	private ISourcePage sourcePage;
	
	/**
	 * Create the Presets dialog. After the constructor has completed, if the user pressed OK
	 * then getPreset() should return the Preset created.
	 * @param parent the parent preset container.
	 * @param source the source containing the current page.
	 * @param sourcePage the current source page.
	 */
	public PresetsDialog(
	        final PresetContainer parent,
	        final ISource source,
	        final ISourcePage sourcePage )
	{
		this.parent = parent;
		this.source = source;
		this.sourcePage = sourcePage;
		
		preset = null;
		options = new PresetOptions();
		
		setTitle( getString( "new_preset" ) );
		
		setView( createUI() );
		
		setAcceptVisible( true );
		setCancelVisible( true );
		setDisposeOnAction( false );
		setDefaultButton( 0 );
		setResizable( true );
		
		setListener( this );
		
		// showDialog is called from the constructor, so the dialog is shown as soon as it is
		// created and the fields above have to be set before this call.
		showDialog( true );
	}

	/**
	 * Returns a translated value for the specified key found in the language file.
	 * @param key the key.
	 * @return the translated value for the specified key.
	 */
	protected String getString( final String key )
	{
		return ResourceProvider.Factory.getInstance().getString( PresetsDialog.class, key );
	}
	
	/**
	 * Create the UI views.
	 * @return the Preset UI views.
	 */
	private Component createUI()
	{
		// build panel
		final JPanel result = new JPanel();
		result.setLayout( new StackedBorderLayout() );
		result.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
		
		// add the preset edit box
		presetEdit = new JTextField( 20 );
		result.add( new JLabel( getString( "preset_name_colon" ) ), "North" );
		result.add( presetEdit, "North" );
		
		// add some space
		result.add( Box.createVerticalStrut( 5 ), "North" );
		
		// add the description edit box
		descriptionEdit = new JTextArea( 2, 20 );
		descriptionEdit.setFont( presetEdit.getFont() );
	    descriptionEdit.setWrapStyleWord( true );
	    descriptionEdit.setLineWrap( true );
		result.add( new JLabel( getString( "description_colon" ) ), "North" );
		result.add( new JScrollPane( descriptionEdit ), "North" );
		
		// add some space
		result.add( Box.createVerticalStrut( 10 ), "North" );
		
		// add the preset options panel
		result.add( new PresetOptionsPanel( options, source, sourcePage ), "North" );
		
		// build label
		result.add( new JLabel( getString( "check_items" ) ) );
		
		return result;
	}
	
	/**
	 * Get the newly created preset.
	 * @return the new preset.
	 */
	public Preset getPreset()
	{
		return preset;
	}
	
	/**
	 * Get whether the OK button was pressed.
	 * @return true if the OK button was pressed, false if cancel was pressed.
	 */
	public boolean okPressed()
	{
		return okPressed;
	}
	
	/**
	 * User pressed the OK button.
	 */
	@Override
	public void accept()
	{
	    final String name = presetEdit.getText();
	    if( name != null && !name.isEmpty() )
	    {
	    	Preset oldPreset = null;
	    	
	    	final ArrayList<Preset> presets = parent.getPresets();
			for( final Preset curr_preset : presets )
            {
                // Names are matched without regard to case. The first clash asks once whether to
                // overwrite, and cancelling keeps the dialog open with nothing changed.
                if( curr_preset.getName().equalsIgnoreCase( name ) )
                {
                	if( JOptionPane.showConfirmDialog( dialog, getString( "preset_exists" ), "", JOptionPane.OK_CANCEL_OPTION ) == JOptionPane.OK_OPTION )
                	{
                 		oldPreset = curr_preset;
                    	break;
                	}
                	else
                	{
                		//Don't overwrite, so just return
                		return;
                	}
                }
            }
			
			// The replaced preset is removed from the parent's live list, but the new preset is
			// not added to it here.
			if( oldPreset != null )
				presets.remove( oldPreset );
			
	        // create the preset
	        preset = new Preset( name, descriptionEdit.getText(), options );
	        
	        dispose();
	        okPressed = true;
	    }
	    else
	    {
	    	// An empty name leaves the dialog open. setDisposeOnAction(false) means that only an
	    	// explicit dispose closes it.
	    	JOptionPane.showMessageDialog( dialog, getString( "enter_name" ) );
	    }
	}

	/**
	 * User pressed the cancel button.
	 */
	@Override
	public void cancel()
	{
		dispose();
	}

	/**
	 * The help button was pressed.
	 */
	@Override
	public void help()
	{
		// Help simply closes the dialog. okPressed stays false, so callers treat this the same as
		// a cancel.
		dispose();
	}
}
