/*
 * Collects a mode's display rows in a fixed order: dot pattern, resolution, a scale adjustment
 * when there is exactly one, then one row per default mode data keyed by its type's display name.
 */
package onyx.mediamanager.detailsui;

import java.text.NumberFormat;
import java.util.Collection;
import java.util.LinkedHashMap;

import javax.swing.JComponent;
import javax.swing.JLabel;

import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.IPropertyDetail;
import onyx.printer.ResScaleAdjust;

/**
 * Presents mode details for display
 * 
 *
 */
public class ModeDetails implements IPropertyDetail {

	private IMode mode;
	
	/** 
	 *  Construct the PropertyDetails object
	 *  
	 *  @param mode the mode object
	 */
	public ModeDetails(IMode mode)
	{
		this.mode = mode;
	}
	
	/**
	 * Get the property details
	 * 
	 * @return a map of property names to the components displaying their values
	 */
	public LinkedHashMap<String, JComponent> getPropertyDetails()
	{	
		
		LinkedHashMap<String, JComponent> details = new LinkedHashMap<String, JComponent>();

		// dot pattern
		details.put(DetailsUtils.getString("dot_pattern"), 
				new JLabel(mode.getDotPattern().getName()));
		
		// resolution
		String name = null;
		// The alias is used only when it is non-null and non-empty; otherwise the resolution name
		// is shown.
		if(mode.getResolution().getAlias() != null
			&& mode.getResolution().getAlias().length() >0)
		{
			name = mode.getResolution().getAlias();
		} else {
			name = mode.getResolution().getName();
		}
		details.put(DetailsUtils.getString("resolution"), 
				new JLabel(name));
		
		// scale adjust
		Collection<ResScaleAdjust> adjusts = mode.getResScaleAdjusts();
		
		// No row is shown when there are no scale adjustments or several of them.
		if(adjusts != null && adjusts.size() == 1) {	
			ResScaleAdjust adjust = adjusts.iterator().next();
			// Always three decimals with at least one integer digit, e.g. 0.5 is shown as "0.500".
			NumberFormat format = NumberFormat.getNumberInstance();
			format.setMaximumFractionDigits(3);
			format.setMinimumFractionDigits(3);
			format.setMinimumIntegerDigits(1);
			details.put(DetailsUtils.getString("scale_adjust"), 
					new JLabel(DetailsUtils.getString("width_colon") + " " + format.format(adjust.getScaleX()) 
					+ ", " + DetailsUtils.getString("height_colon") + " " + format.format(adjust.getScaleY())));
		}
		
		
		// add mode data
		for(IModeData modeData : mode.getModeData())
		{				
			// If two default entries share a type, the later one replaces the earlier value in the
			// map.
			if(modeData.isDefault() == true)
			{
				details.put(modeData.getType().getDisplayName(),  
						new JLabel(modeData.getName()));			
			}						
		}
	
		return details;
	}

}
