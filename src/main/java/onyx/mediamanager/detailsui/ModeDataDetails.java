package onyx.mediamanager.detailsui;

import java.util.LinkedHashMap;

import javax.swing.JComponent;
import javax.swing.JLabel;

import onyx.printer.IModeData;
import onyx.printer.IPropertyDetail;

/**
 * Presents mode data details for display
 * 
 *
 */
public class ModeDataDetails implements IPropertyDetail 
{

	private IModeData modeData;
	
	/** 
	 *  Construct the PropertyDetails object
	 *  
	 *  @param modeData the mode data object
	 */
	public ModeDataDetails(IModeData modeData)
	{
		this.modeData = modeData;
	}
	
	/**
	 * Get the property details.  This is the generic property details for any
	 * mode data object.  The type-specific details will be called from 
	 * MediaLibraryDetailsUI based on mode data type.
	 * 
	 * @return a map of property names to the components displaying their values
	 */
	public LinkedHashMap<String, JComponent> getPropertyDetails()
	{
		// These rows come first in the map because MediaLibraryDetailsUI adds type-specific rows
		// after them.
		LinkedHashMap<String, JComponent> details =	new LinkedHashMap<String, JComponent>();

		// name
		details.put(DetailsUtils.getString("name"), 
				new JLabel(modeData.getName()));

		// default
		details.put(DetailsUtils.getString("mode_default"),
				new JLabel(modeData.isDefault() 
					? DetailsUtils.getString("yes") 
							: DetailsUtils.getString("no")));

		return details;
	}
}
