package onyx.preflight.job.presets;

import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.core.labels.TextSourceLabel;
import onyx.core.marks.ISourceMarkFactory;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.UnitConvert;

/**
 * A panel showing details of the Preset environment settings.
 */
@LanguageResourceKey( "preflight/presets" )
public class PresetSummaryPanel extends JPanel
{
	private Preset preset;
	
	/**
	 * Create preset settings panel.
	 */
	public PresetSummaryPanel()
	{
		this( null );
	}

	/**
	 * Create preset settings panel to provide informaton about a Preset.
	 * @param preset the preset or null if no Preset is currently selected.
	 */
	public PresetSummaryPanel( final Preset preset )
	{
		this.setLayout( new StackedBorderLayout() );
		this.preset = preset;
		
		updatePresetSettings();
	}
	
	/**
	 * Get the preset.
	 * @return the current preset or null if none has been specified.
	 */
	public Preset getPreset()
	{
		return preset;
	}
	
	/**
	 * Set the new preset for this panel.
	 * @param preset the new preset or null if none has been specified.
	 */
	public void setPreset( final Preset preset )
	{
		this.preset = preset;
		updatePresetSettings();
	}
	
	/**
	 * Update the visible user interface to represent the settings of a Preset.
	 */
	private void updatePresetSettings()
	{
		// Existing children are removed first so that each call rebuilds the summary from scratch;
		// with a null preset the panel is left empty.
		this.removeAll();
		
		if( preset == null )
			return;
		
		final PresetOptions options = preset.getPresetOptions();
		
		//Sizing Panel
		JPanel panel = createSizingPanel( options );
		if( panel != null )
			this.add( panel, "North" );
		
		//Finishing Settings
		panel = createFinishingPanel( options );
		if( panel != null )
			this.add( panel, "North" );
		
		//Marks Settings
		panel = createMarksPanel( options );
		if( panel != null )
			this.add( panel, "North" );
		
		//Color Settings
		panel = createColorPanel( options );
		if( panel != null )
			this.add( panel, "North" );
		
		panel = createOtherPanel( options );
		if( panel != null )
			this.add( panel, "North" );
	}
	
	/**
	 * Create the panel containing other settings as set by the user.
	 * Returns null if no other settings have been changed.
	 * @param options the PresetOptions object to use.
	 * @return the other panel or null if no settings have been changed.
	 */
	private JPanel createOtherPanel( final PresetOptions options )
	{
		// Each section panel is built before its content is known and is returned only if at least
		// one option in it was set, so empty sections never appear.
		PersistencePanel panel = new PersistencePanel( getString( "other" ) );

		boolean settingsChanged = false;
		
		if( options.getWeedborder() != null )
		{
			panel.add( new JLabel( getString( "weedborder" ) ), "North" );
			settingsChanged = true;
		}
		
		if( options.getImageTemplate() != null )
		{
			panel.add( new JLabel( getString( "templates" ) + ": " + options.getImageTemplate().getName() ), "North" );
			settingsChanged = true;
		}
		
		if( options.getVariableData() != null )
		{
			panel.add( new JLabel( getString( "variable_data" ) ), "North" );
			settingsChanged = true;
		}

		if( settingsChanged )
			return panel;
		
		return null;
	}

	/**
	 * Create the panel containing Color settings as set by the user.
	 * Returns null if no color settings have been changed.
	 * @param options the PresetOptions object to use.
	 * @return the color panel or null if no settings have been changed.
	 */
	private JPanel createColorPanel( final PresetOptions options )
	{
		PersistencePanel panel = new PersistencePanel( getString( "color" ) );

		boolean settingsChanged = false;

		if( options.getCcxData() != null )
		{
			panel.add( new JLabel( options.getCcxData().toString() ), "North" );
			settingsChanged = true;
		}

		if( options.getUseColorTable() != null )
		{
			panel.add( new JLabel( getString( "color_table" ) + ": " + options.getUseColorTable().toString() ), "North" );
			settingsChanged = true;
		}

		if( options.getIcData() != null )
		{
			panel.add( new JLabel( getString( "color_correction" ) ), "North" );
			settingsChanged = true;
		}

		if( options.getColorReplacement() != null )
		{
			panel.add( new JLabel( getString( "color_replacement" ) ), "North" );
			settingsChanged = true;
		}

		if( settingsChanged )
			return panel;

		return null;
	}
	
	/**
	 * Create the panel containing Marks settings as set by the user.
	 * Returns null if no marks settings have been changed.
	 * @param options the PresetOptions object to use.
	 * @return the Marks panel or null if no settings have been changed.
	 */
	private JPanel createMarksPanel( final PresetOptions options )
	{
		PersistencePanel panel = new PersistencePanel( getString( "image_marks" ) );

		boolean settingsChanged = false;

		if( options.getSourceLabel() != null )
		{
			JLabel label;
			// The source label is cast to TextSourceLabel without a check, so any other
			// implementation returned here throws ClassCastException.
			if(((TextSourceLabel)options.getSourceLabel()).isEnableLabels() )
				label = new JLabel( getString( "labels_on" ));
			else
				label = new JLabel( getString( "labels_off" ) );
			panel.add( label, "North" );
			settingsChanged = true;
		}
		
		if( options.getSourceBorder() != null )
		{
			panel.add( new JLabel( getString( "bleed_type" ) + " " + options.getSourceBorder().getType() ), "North" );
			settingsChanged = true;
		}
		
		if( options.getSourceMarks() != null )
		{
			String strMarks = getString( "image_marks" ) + ": ";
			ArrayList<ISourceMarkFactory> marks = options.getSourceMarks();
					
			// The comma goes before every element whose first index in the list is not 0. A mark
			// that is equal to the first element gets no separator.
			for( ISourceMarkFactory mark : marks )
			{
				if( marks.indexOf( mark ) != 0 )
					strMarks += ", ";
				strMarks += mark.toString();
			}
			
			panel.add( new JLabel( strMarks ), "North" );
			settingsChanged = true;
		}
		
		if( settingsChanged )
			return panel;
		
		return null;
	}
	
	/**
	 * Create the panel containing Finishing settings as set by the user.
	 * Returns null if no finishing settings have been changed.
	 * @param options the PresetOptions object to use.
	 * @return the finishing panel or null if no settings have been changed.
	 */
	private JPanel createFinishingPanel( final PresetOptions options )
	{
		PersistencePanel panel = new PersistencePanel( getString( "finishing" ) );
		
		boolean settingsChanged = false;
		
		if( options.getRotateFlip() != null )
		{
			panel.add( new JLabel( getString( "rotate_flip" ) ), "North" );
			settingsChanged = true;
		}
		
		if( options.getCopies() != null )
		{
			panel.add( new JLabel( getString( "copies" ) + ": " + options.getCopies() ), "North" );
			settingsChanged = true;
		}
				
		if( options.getTiling() != null )
		{
			panel.add( new JLabel( getString( "tiling" ) + ": " + options.getTiling().mode ), "North" );
			settingsChanged = true;
		}
		
		if( settingsChanged )
			return panel;
		
		return null;
	}
	
	/**
	 * Create the panel containing Sizing settings as set by the user.
	 * Returns null if no sizing settings have been changed.
	 * @param options the PresetOptions object to use.
	 * @return the sizing panel or null if no settings have been changed.
	 */
	private JPanel createSizingPanel( final PresetOptions options )
	{
		final Double width = options.getWidth();
		final Double height = options.getHeight();
		
		PersistencePanel panel = new PersistencePanel( getString( "sizing" ) );
		
		boolean settingsChanged = false;
		
		// A null sizing value makes this switch throw NullPointerException. An unlisted sizing
		// returns null right away, so no sizing section is shown.
		switch( options.getSizing() )
		{
			case ACTUAL:
				if( width != null )
				{
					panel.add( new JLabel( getString( "width" ) + ": " + getSizeString( width ) ), "North" );
					settingsChanged = true;
				}
		
				if( height != null )
				{
					panel.add( new JLabel( getString( "height" ) + ": " + getSizeString( height ) ), "North" );
					settingsChanged = true;
				}
			break;
	
			case MAGNIFICATION:
				if( width != null )
				{
					panel.add( new JLabel( getString( "width" ) + ": " + getMagString( width ) ), "North" );
					settingsChanged = true;
				}
		
				if( height != null )
				{
					panel.add( new JLabel( getString( "height" ) + ": " + getMagString( height ) ), "North" );
					settingsChanged = true;
				}
			break;
	
			case FIT_TO_PAGE:
				panel.add( new JLabel( getString( "fit_to_page" ) ), "North" );
				settingsChanged = true;
			break;
	
			case FITANDCROP:
			case FITANDCROP_NOROTATE:
				// The asserts only run with -ea. Without them, a null width or height makes the
				// getSizeString call throw NullPointerException when it unboxes.
				assert( width != null );
				assert( height != null );
				// For the fit and crop modes, width holds the short edge and height holds the long
				// edge.
				panel.add( new JLabel( getString( "short_edge" ) + ": " + getSizeString( width ) ), "North" );
				panel.add( new JLabel( getString( "long_edge" ) + ": " + getSizeString( height ) ), "North" );
				
				settingsChanged = true;
			break;
				
			default:
				return null;
		}
			
		if( settingsChanged )
			return panel;
		
		return null;
	}
	
	/**
	 * Get a string describing a magnification Size.
	 * @param size the size to convert.
	 * @return a string describing the magnification.
	 */
	private String getMagString( final double size ) 
	{
		// The size is a fraction scaled to a percentage, e.g. 1.25 becomes 125 and is shown as
		// "125%".
		final double magAsNumber = size * 100.0;
		
		// A "precision" property that is not an integer makes parseInt throw
		// NumberFormatException.
		int precision = Integer.parseInt( OnyxApp.getProperty( "precision", "2" ) );
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits( precision );
		nf.setMinimumIntegerDigits( 1 );
		String result = nf.format( magAsNumber ) + "%";
		
		return result;
	}
	
	/**
	 * Get a string describing a Size.
	 * @param size the size to convert.
	 * @return a string describing the size.
	 */
	private String getSizeString( final double size ) 
	{
		String suffix = "";
		double value = size;
		
		boolean metric = Boolean.parseBoolean( OnyxApp.getProperty( "metric", "true" ) );
		int precision = Integer.parseInt( OnyxApp.getProperty( "precision", "2" ) );
		
		if( metric )
		{
			// The value is divided by 1000 and given a " cm" suffix. For example 2100 shows as
			// "2.1 cm" with the default precision of 2.
			value = value / 1000;
		}
		else
		{
			// The cast to int drops the fractional part before conversion, so 25.9 is converted as
			// 25.
			value = UnitConvert.mm2inches( (int)value );
		}

		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits( precision );
		nf.setMinimumIntegerDigits( 1 );
		String result = nf.format( value );

		if( metric )
		{
			suffix = " cm";
		}
		else
		{
			suffix = "\"";
		}

		return result + suffix;
	}

	/**
	 * Get a translated string representing the specified key in the language file.
	 * @param key the key to search the language file for.
	 * @return the key value.
	 */
	private static String getString( final String key )
	{
		return ResourceProvider.Factory.getInstance().getString( PresetSummaryPanel.class, key );
	}
}
