/*
 * Builds a tabbed panel with one tab per ink channel of the mode data's color space, each tab
 * holding an ink restriction graph and a density table and carrying a small icon filled with the
 * channel's color. getChannelItems takes the colorant names from the color space, renames those
 * that match a spot definition to "SpotN", and keeps only the printer channels whose names are in
 * that set, giving each a ChannelItem with its separations. getGraph then loads a Profile and
 * feeds each channel the swatch data found at that channel's position in the list. If the profile
 * can't be loaded, the error is logged and the tab pane is returned anyway.
 */
package onyx.mediamanager.detailsui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.color.spotcolor.SpotDefinition;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.NameValuePair;
import onyx.mediamanager.controls.DensityTable;
import onyx.mediamanager.controls.NewInkRestrictionsGraph;
import onyx.mediamanager.utils.ChannelItem;
import onyx.mediamanager.utils.ChannelSeparation;
import onyx.mediamanager.utils.DensityPoint;
import onyx.printer.CMSType;
import onyx.printer.ColorInfo;
import onyx.printer.IModeData;
import onyx.printer.IPropertyDetail;
import onyx.printer.MLInfo;

/**
 * Presents mode data details for display
 * 
 *
 */
public class InkRestrictionsModeDataDetails implements IPropertyDetail {

	private NumberFormat volumeFormatter;
	private NumberFormat densityFormatter;

	private IModeData modeData;
	
	/** 
	 *  Construct the PropertyDetails object
	 *  
	 *  @param modeData the mode data object
	 */
	public InkRestrictionsModeDataDetails(IModeData modeData) {
		// Java only checks this when assertions are enabled, so in normal runs other mode data
		// types are not rejected here.
		assert(modeData.getType().equals(CMSType.INKRESTRICTION));
		
		// Always shows exactly one decimal, e.g. 0.255 is formatted as "25.5%" in a US-style
		// locale.
		volumeFormatter = NumberFormat.getPercentInstance();
		volumeFormatter.setMaximumFractionDigits(1);
		volumeFormatter.setMinimumFractionDigits(1);
				
		// Shows one or two decimals, e.g. 1.0 becomes "1.0" and 1.234 becomes "1.23".
		densityFormatter = NumberFormat.getNumberInstance();
		densityFormatter.setMaximumFractionDigits(2);
		densityFormatter.setMinimumFractionDigits(1);
		
		this.modeData = modeData;
	}
	
	/**
	 * Get the property details
	 * 
	 * @return a map of property names to the components displaying their values
	 */
	public LinkedHashMap<String, JComponent> getPropertyDetails()
	{

		LinkedHashMap<String, JComponent> details = new LinkedHashMap<String, JComponent>();

		// The whole ink restrictions view is one entry, whose value is the tabbed pane.
		details.put(DetailsUtils.getString("ink_restrictions"), this.getGraph());
		
		return details;
	}
	
	private JComponent getGraph()
	{
		// Tabs are added with no title, so each is told apart only by its color icon.
		JTabbedPane tab = new JTabbedPane();
		tab.setBorder(BorderFactory.createEmptyBorder(1,1,1,5));
		
		try
		{
			Profile profile = new Profile(this.modeData,  
					this.modeData.getMode(), false);  
			// The swatch has to be loaded before getSwatchSpecialInfo is read in the loop below.
			profile.loadSwatch();
			
			ArrayList<ChannelItem> channels = getChannelItems();
			for (ChannelItem chItem : channels)
			{
				// The swatch data is looked up by the channel's position in the list, so the order
				// getChannelItems produces decides which data each tab shows.
				ArrayList<ArrayList<DensityPoint>> densityPoints = 
					DensityPoint.getDensityPoints(profile.getSwatchSpecialInfo(
							channels.indexOf(chItem)));
								
				// The graph and the table both receive this reversed list.
				Collections.reverse(densityPoints);
				
				JComponent graph = 
					new NewInkRestrictionsGraph(chItem, true);
				graph.setPreferredSize(new Dimension(200, 100));
				
				((NewInkRestrictionsGraph)graph).updateGraph(densityPoints);
				
				JPanel graphPanel = new JPanel();
				graphPanel.setLayout(new StackedBorderLayout());
				graphPanel.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
				graphPanel.add(graph);
		
				DensityTable table = new DensityTable();
				
				table.setShowGrid(false);
				table.setFillsViewportHeight(false);
				table.updateData(chItem, densityPoints, false);

				// A JTable only shows its header by itself inside a scroll pane, so the header is
				// added here as a separate component.
				graphPanel.add(table.getTableHeader(), "South");
				graphPanel.add(table, "South");
							
				// A 10x10 image filled entirely with the channel color serves as the tab icon.
				BufferedImage image = new BufferedImage(10, 10, 
						BufferedImage.TYPE_INT_RGB);
		
				for (int i=0; i<10; i++)
				{
					for (int j=0; j<10; j++)
					{
						image.setRGB(i, j, chItem.getColor().getRGB());
					}
				}
				
				tab.addTab(null, new ImageIcon(image), graphPanel);

			}
			
			profile.dispose();
		} 
		catch (ColorProcessException e)
		{
			// Tabs already added before the failure stay in the pane that is returned.
			ErrorLog.getInstance().logError("Can't load the Ink Restrictions profile");
		}
	
		return tab;
	}
	
	/**
	 * The media's color info is preferred, and the ink config's color space is used only when the
	 * media has no color info.
	 */
	private ColorSpace getColorSpace()
	{
		ColorSpace colorSpace = null;
		
		ColorInfo colorInfo = modeData.getMode().getMedia().getColorInfo();
		
		if (colorInfo != null)
		{
    		colorSpace = colorInfo.getCompatibleColorSpace();
		}
		else // if no colorInfo is defined, then use the ink config
		{
			colorSpace = 
				modeData.getMode().getInkConfig().getCompatibleColorSpace();
		}
				
		return colorSpace;
	}
	

	/**
	 * Builds one ChannelItem for each printer channel whose name matches a colorant of the color
	 * space, in the printer's channel order.
	 */
	private ArrayList<ChannelItem> getChannelItems()
	{
		ArrayList<ChannelItem> chanItems = new ArrayList<ChannelItem>();
				
		ColorSpace colorSpace = getColorSpace();
		int numComponents = colorSpace.getNumComponents();
		
		HashSet<String> colorants = new HashSet<String>();
		
		HashMap<String, String> spotDefNames = new HashMap<String, String>();
		
		// A media without color info has no spot definitions.
		ColorInfo colorInfo = modeData.getMode().getMedia().getColorInfo();
		ArrayList<SpotDefinition> spotDefs = (colorInfo != null)
			? colorInfo.getSpotDefinitions() : new ArrayList<SpotDefinition>();
			
		for (int i=0; i<numComponents; i++)
		{
			// OnxColorSpace supplies long names, while other color spaces fall back to the
			// standard component names.
			String colorant = (colorSpace instanceof OnxColorSpace)
				? ((OnxColorSpace)colorSpace).getLongName(i)
				: colorSpace.getName(i);
			
			String spotDefName = colorant;
			
			// For example, a colorant "Orange" matching the spot definition at index 1 becomes
			// "Spot2", and "Spot2" is mapped back to "Orange" for the channel item.
			for (int j=0; j<spotDefs.size(); j++)
			{
				if (colorant.equals(spotDefs.get(j).getName()))
				{
					colorant = "Spot" + (j + 1);
                    // Save mapping.
                    spotDefNames.put(colorant, spotDefName);
				}
			}

			colorants.add(colorant);
		}

        MLInfo mlInfo = modeData.getMode().getInkConfig().getMLInfo();
		
		// Colors are picked by the channel's position among all present channels, not among the
		// filtered ones.
		Vector<Color> colors = new Vector<Color>(OnxColorSpace.getColors(colorSpace));
		
		int generatedColorCounter = 0;
		
		for (MLInfo.Channel channel : mlInfo.getChannelsPresent())
		{
			// Only show channels of the correct color space
			if (!colorants.contains(channel.getName())) continue;
				
			// Only kept channels advance the counter, so if the first present channel is skipped
			// the first kept one is still "Channel0".
			String chID = "Channel" + generatedColorCounter++;
		
			Color color = colors.get(mlInfo.getChannelsPresent().indexOf(channel));
			
			// The spot definition name is null for channels that are not spots.
			ChannelItem chItem = new ChannelItem(null, null, 
					channel.getLocalizedName(), spotDefNames.get(channel.getName()), 
					color, chID, "0", "0");
			
			chanItems.add(chItem);
		
			ArrayList<NameValuePair> channelData = mlInfo.getChannelData(channel);
			int numSeparations = channelData.size();
			
			// IDs count down, e.g. three separations get "Level2", "Level1" and "Level0" in list
			// order.
			int generatedSeparationCounter = numSeparations-1; // descending
			
			
			for (NameValuePair nvp : channelData)
			{
				String chSepName = nvp.getName();
				String chSepID = "Level" + generatedSeparationCounter--;
										
				ChannelSeparation chSep;
				
				// The four cases are a single separation, the first, the last and a middle one,
				// judged by position in the channel data.
				if (numSeparations == 1) // if this is the single separation
				{
					chSep = new ChannelSeparation(null, null, chSepName, 
							chID, chSepID, false, true, 
							false, false);
				}
				else if (channelData.indexOf(nvp) == 0) // if this is the first separation
				{
					chSep = new ChannelSeparation(null, null, chSepName, 
							chID, chSepID, false, true, 
							true, true);
				}
				else if (channelData.indexOf(nvp) == numSeparations-1)
				{
					chSep = new ChannelSeparation(null, null, chSepName, 
							chID, chSepID, true, true, 
							false, false);
				}
				else
				{
					chSep = new ChannelSeparation(null, null, chSepName, 
							chID, chSepID, true, true, 
							true, true);
				}
				
				chItem.addChannelSep(chSep);
			}				
		}
		
		return chanItems;
	}

}
