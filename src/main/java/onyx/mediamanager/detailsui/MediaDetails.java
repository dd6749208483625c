package onyx.mediamanager.detailsui;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.color.spotcolor.SpotDefinition;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.printer.ColorInfo;
import onyx.printer.IMedia;
import onyx.printer.IPropertyDetail;

/**
 * Presents media details for display
 * 
 *
 */
public class MediaDetails implements IPropertyDetail 
{

	private IMedia media;
	
	/** 
	 *  Construct the MediaDetails object
	 *  
	 *  @param media the media object
	 */
	public MediaDetails(IMedia media)
	{
		this.media = media;
	}
	
	/**
	 * Get the property details
	 * 
	 * @return a map of property names to the components displaying their values
	 */
	public LinkedHashMap<String, JComponent> getPropertyDetails()
	{
		LinkedHashMap<String, JComponent> details = new LinkedHashMap<String, JComponent>();

		details.put(DetailsUtils.getString("ink_config"),  
				new JLabel(media.getInkConfig().getName()));

		ColorInfo colorInfo = media.getColorInfo();
		if (colorInfo == null)
		{
			return details;
		}

		// Process colors are the total colors minus the spot colors, for example 6 total with 2
		// spots gives 4.
		int numProcessColors = 
			colorInfo.getNumColors() - colorInfo.getNumSpotColors();

		int photometric = colorInfo.getPhotometric();
		int hiFiMode = colorInfo.getHiFiMode();
		
		// Look in the list of defined ColorSetups for one compatible with the
		// media's color info, and display its name
		Collection<ColorInfo> list = 
			media.getMediaGroup().getPrinter().getAllColorSetups();
		
		ColorInfo compatibleColorInfo = null;
		
		for (ColorInfo cInfo : list)
		{
			// See if number of process colors, photometric, and hifi settings
			// are compatible
			if (((cInfo.getNumColors() - cInfo.getNumSpotColors()) == numProcessColors)
				&& (cInfo.getPhotometric() == photometric)
				&& (cInfo.getHiFiMode() == hiFiMode))
			{
				compatibleColorInfo = cInfo;
				// Only the first matching setup is used, so the order of the setups decides which
				// name is shown.
				break;
			}
		}

		if (compatibleColorInfo != null)
		{
			details.put(DetailsUtils.getString("process_colors"),  
					new JLabel(compatibleColorInfo.getName()));
		}
		else
		{
			// If no compatible ColorSetup is found, just use the color info
			details.put(DetailsUtils.getString("process_colors"),  
					new JLabel(media.getColorInfo().getName()));
		}
		
		// The spot count row and the per-spot rows only appear when at least one spot definition
		// exists.
		ArrayList<SpotDefinition> spotDefinitions = media.getColorInfo().getSpotDefinitions();
		if (spotDefinitions != null && spotDefinitions.size()>0)
		{
			details.put(DetailsUtils.getString("defined_spots"),
					new JLabel(Integer.toString(spotDefinitions.size())));

			for (SpotDefinition sd : spotDefinitions)
			{

				JPanel panel = new JPanel();
				panel.setLayout(new StackedBorderLayout());
				

				JLabel colorIndicator = new JLabel();
				colorIndicator.setPreferredSize(new Dimension(12, 12));
				colorIndicator.setOpaque(true);
				colorIndicator.setBackground(sd.getRGB());
				
				panel.add(colorIndicator, "WestCenter");
				
				// Spot names are indented as sub-rows. Two spots with the same name would share
				// one map key, so the later one replaces the earlier.
				details.put("   " + sd.getName(), panel);				
			}					
		}
		
		
		return details;
	}

}
