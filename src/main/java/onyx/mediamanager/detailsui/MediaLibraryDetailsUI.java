/*
 * Displays a scrollable stack of header bars and name/value rows for the printer, media group,
 * media, mode and mode data currently selected. Each setter builds a fresh two-column MigLayout
 * panel, adds the levels from the printer downward with fixed-height spacer rows between them,
 * then swaps it in as the only content of mainPanel. Detail rows come from the MediaDetails,
 * ModeDetails and mode data detail classes; header bars share one color derived from the desktop
 * color. Edit buttons in the headers are added only when allowEdits is true and pass the chosen
 * object to the IMediaEditor.
 */
package onyx.mediamanager.detailsui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.utils.IMediaEditor;
import onyx.printer.CMSType;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.IPrinter;
import onyx.printer.modedata.ICCModeData;
import onyx.printer.modedata.ICCRevisedModeData;

@LanguageResourceKey("mediamanager/detailsui")
/**
 * User interface component that controls the display of the details panel
 * of the Media Library.
 * 
 */
public class MediaLibraryDetailsUI extends JComponent
{

	/**
	 * Computed once in the constructor and applied to every header bar.
	 */
	private Color backgroundColor;
	
	/**
	 * Its content is replaced by each setter and emptied by clear.
	 */
	private JPanel mainPanel;
	
	/**
	 * Receives edit requests from the header buttons.
	 */
	IMediaEditor editor;
	
	/**
	 * When false, headers are built without their edit buttons.
	 */
	private boolean allowEdits;
		
	public MediaLibraryDetailsUI(IMediaEditor editor, boolean allowEdits)
	{			
		this.editor = editor;
		this.allowEdits = allowEdits;
		
		this.setLayout(new StackedBorderLayout());

		// Determine the background color we'll use for the property headers,
		// based on the application background color.
		Color color = Customizer.getInstance().getColor("desktop_color");
		// The header color is the desktop color moved 60% of the way toward white.
		int red = color.getRed();
		int green = color.getGreen();
		int blue = color.getBlue();
		
		double percentLighter = 0.6;
		// For example, a red of 100 becomes 100 + (int)(155 * 0.6) = 193, and a channel already at
		// 255 stays 255.
		red = red+(int)((255-red)*percentLighter);
		green = green+(int)((255-green)*percentLighter);
		blue = blue+(int)((255-blue)*percentLighter);
		
		backgroundColor = new Color(red, green, blue);
		
		mainPanel = new JPanel();
		mainPanel.setLayout(new StackedBorderLayout());
		
		// The scroll pane holds mainPanel, so long detail lists can be scrolled.
		JScrollPane scroller = new JScrollPane(mainPanel);
		scroller.setBorder(null);
		this.add(scroller);
	}

	
	/**
	 * Sets the media group displayed in this details panel
	 * 
	 * @param mediaGroup the media group
	 */
	public void setMediaGroup(IMediaGroup mediaGroup)
	{
		JPanel panel = new JPanel();
		// The first column holds property names, the second grows to hold values, with a 20 pixel
		// gap between them.
		panel.setLayout(new MigLayout("insets 0", "[]20[grow]", "[]"));
		
		getPrinterDetails(mediaGroup.getPrinter(), panel);
		
		// An empty panel with a fixed 10 pixel height separates the printer header from the media
		// group header.
		panel.add(new JPanel(), "height 10!, wrap");
		
		getMediaGroupDetails(mediaGroup, panel);
		
		// After removing and adding children, validate and repaint are needed for Swing to lay out
		// and draw the new content.
		mainPanel.removeAll();
		mainPanel.add(panel, "North");
		mainPanel.validate();
		mainPanel.repaint();		
	}
	
	
	/**
	 * Sets the media displayed in this details panel
	 * 
	 * @param media the media
	 */
	public void setMedia(IMedia media)
	{		
		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout("insets 0", "[]20[grow]", "[]"));
		
		getPrinterDetails(media.getMediaGroup().getPrinter(), panel);
		
		panel.add(new JPanel(), "height 10!, wrap");
		
		getMediaGroupDetails(media.getMediaGroup(), panel);
		
		panel.add(new JPanel(), "height 10!, wrap");
		
		getMediaDetails(media, panel);
		
		mainPanel.removeAll();
		mainPanel.add(panel, "North");
		mainPanel.validate();
		mainPanel.repaint();		

	}
	
	/**
	 * Sets the mode displayed in this details panel
	 * 
	 * @param mode the mode
	 */
	public void setMode(IMode mode)
	{		
		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout("insets 0", "[]20[grow]", "[]"));
		
		getPrinterDetails(mode.getMedia().getMediaGroup().getPrinter(), panel);
	
		panel.add(new JPanel(), "height 10!, wrap");
		
		getMediaGroupDetails(mode.getMedia().getMediaGroup(), panel);
		
		panel.add(new JPanel(), "height 10!, wrap");
		
		getMediaDetails(mode.getMedia(), panel);
		
		panel.add(new JPanel(), "height 10!, wrap");		

		getModeDetails(mode, panel);
		
		mainPanel.removeAll();
		mainPanel.add(panel, "North");
		mainPanel.validate();
		mainPanel.repaint();		
		
	}
	
	/**
	 * Sets the mode data displayed in this details panel
	 * 
	 * @param modeData the mode data
	 */
	public void setModeData(IModeData modeData)
	{
		JPanel panel = new JPanel();	
		// Unlike the other setters, the row constraint here is "[grow]".
		panel.setLayout(new MigLayout("insets 0", "[]20[grow]", "[grow]"));
		
		getPrinterDetails(modeData.getMode().getMedia().getMediaGroup().getPrinter(), panel);
		
		panel.add(new JPanel(), "height 10!, wrap");
		
		getMediaGroupDetails(modeData.getMode().getMedia().getMediaGroup(), panel);
		
		panel.add(new JPanel(), "height 10!, wrap");
		
		getMediaDetails(modeData.getMode().getMedia(), panel);
		
		panel.add(new JPanel(), "height 10!, wrap");		
		
		getModeDetails(modeData.getMode(), panel);
		
		panel.add(new JPanel(), "height 10!, wrap");		
		
		getModeDataDetails(modeData, panel);
		
		mainPanel.removeAll();		
		mainPanel.add(panel, "North");
		mainPanel.validate();
		mainPanel.repaint();		

	}
	
	/**
	 * Clears the displayed content of this details panel
	 */
	public void clear()
	{
		// Leaves the scroll area empty until one of the setters is called again.
		mainPanel.removeAll();
		mainPanel.validate();
		mainPanel.repaint();
	}
	
	
	/**
	 * Printer and media group headers carry no edit button and no detail rows.
	 */
	private void getPrinterDetails(IPrinter printer, JPanel parentPanel)
	{
		JPanel headerPanel = createHeaderPanel(
				DetailsUtils.getString("printer_colon")
				+ " " + printer.getName(), null);
		
		// Headers span both columns and end their row.
		parentPanel.add(headerPanel, "span 2, growx, wrap");
	}
	
	private void getMediaGroupDetails(IMediaGroup mediaGroup, JPanel parentPanel)
	{
		JPanel headerPanel = createHeaderPanel(
				DetailsUtils.getString("media_group_colon")
				+ " " + mediaGroup.getName(), null);
		
		parentPanel.add(headerPanel, "span 2, growx, wrap");
	}
	
	private void getMediaDetails(IMedia media, JPanel parentPanel)
	{
		MediaDetails details = new MediaDetails(media);
		LinkedHashMap<String, JComponent> detailsForDisplay = 
				details.getPropertyDetails();			 
	
		// The button is always created, but it is only placed in the header when allowEdits is
		// true.
		JButton configButton = createConfigureButton(
				DetailsUtils.getString("edit_media"));
		
		configButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				editor.editMedia(media);
			}
		});		
		 		
		JPanel headerPanel = createHeaderPanel(
				DetailsUtils.getString("media_colon")
				+ " " + media.getName(), 
				(allowEdits ? configButton : null));

		parentPanel.add(headerPanel, "span 2, growx, wrap");		
				
		 		
		// Each entry becomes one row: the name, indented 10 pixels, in the first column and its
		// component in the second.
		if (detailsForDisplay != null && detailsForDisplay.size()>0)
		{			
			Set<String> propertyNameSet = detailsForDisplay.keySet();
			for (String propertyName : propertyNameSet)
			{
				JComponent valueComponent = detailsForDisplay.get(propertyName);
				
				JLabel propertyNameLabel = new JLabel(propertyName);
													 
				parentPanel.add(propertyNameLabel, "gapx 10");  
				parentPanel.add(valueComponent, "wrap");
			}			
		}				
	}
	
	private void getModeDetails(IMode mode, JPanel parentPanel)
	{
			
		ModeDetails details = new ModeDetails(mode);
		LinkedHashMap<String, JComponent> detailsForDisplay = 
				details.getPropertyDetails();			 

		JButton configButton = createConfigureButton(
				DetailsUtils.getString("edit_mode"));
		
		configButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				editor.editMode(mode);
			}
		});		

		JPanel headerPanel = createHeaderPanel(
				DetailsUtils.getString("mode_colon")						
				+ " " + mode.getName(), 
				(allowEdits ? configButton : null));			
		
		parentPanel.add(headerPanel, "span 2, growx, wrap");		

		 		
		if (detailsForDisplay != null && detailsForDisplay.size()>0)
		{			
			Set<String> propertyNameSet = detailsForDisplay.keySet();
			for (String propertyName : propertyNameSet)
			{
				JComponent valueComponent = detailsForDisplay.get(propertyName);
				
				JLabel propertyNameLabel = new JLabel(propertyName);
													 
				parentPanel.add(propertyNameLabel, "gapx 10");  
				parentPanel.add(valueComponent, "wrap");
			}			
		}				

	}
	
	/**
	 * Generic rows such as name and default come first, and the type-specific rows are appended
	 * after them; a repeated key replaces the earlier value but keeps its place in the order.
	 */
	private void getModeDataDetails(IModeData modeData, JPanel parentPanel)
	{		
		ModeDataDetails modeDataDetails = new ModeDataDetails(modeData);
		LinkedHashMap<String, JComponent> detailsForDisplay = 
			modeDataDetails.getPropertyDetails();
		
		// Types not listed here show only the generic rows.
		if (modeData.getType().equals(CMSType.ICC))
		{
			ICCModeDataDetails details = new ICCModeDataDetails((ICCModeData)modeData);
			detailsForDisplay.putAll(details.getPropertyDetails());
		}
		else if (modeData.getType().equals(CMSType.ICC2STEP))
		{
			ICCRevisedModeDataDetails details = new ICCRevisedModeDataDetails((ICCRevisedModeData)modeData);
			detailsForDisplay.putAll(details.getPropertyDetails());
		}
		else if (modeData.getType().equals(CMSType.INKRESTRICTION))
		{
			InkRestrictionsModeDataDetails details = new InkRestrictionsModeDataDetails(modeData);
			detailsForDisplay.putAll(details.getPropertyDetails());
		}
		else if (modeData.getType().equals(CMSType.INKLIMIT))
		{
			InkLimitModeDataDetails details = new InkLimitModeDataDetails(modeData);
			detailsForDisplay.putAll(details.getPropertyDetails());
		}
		
		JButton configButton = createConfigureButton(
			DetailsUtils.getString("edit_mode_data"));
	
		configButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				// The editor receives the owning mode and the type, not the mode data object
				// itself.
				editor.editModeData(modeData.getMode(), modeData.getType());
			}
		});		

		// The header text is the type's display name, not the mode data's name.
		JPanel headerPanel = createHeaderPanel(
				modeData.getType().getDisplayName(), 
				(allowEdits ? configButton : null));			
		
		parentPanel.add(headerPanel, "span 2, growx, wrap");		

		if (detailsForDisplay != null && detailsForDisplay.size()>0)
		{			
			Set<String> propertyNameSet = detailsForDisplay.keySet();
			for (String propertyName : propertyNameSet)
			{
				JComponent valueComponent = detailsForDisplay.get(propertyName);
				
				JLabel propertyNameLabel = new JLabel(propertyName);
													 
				parentPanel.add(propertyNameLabel, "gapx 10");  
				parentPanel.add(valueComponent, "wrap");
			}			
		}				

	}	
	

	/**
	 * Puts the text on the left and the optional button on the right of a padded bar in the shared
	 * header color.
	 */
	private JPanel createHeaderPanel(String text, JButton button)
	{
		JPanel panel = new JPanel();
		panel.setLayout(new StackedBorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(4, 10, 4, 10));
		panel.setBackground(backgroundColor);
		panel.add(new JLabel(text), "West");
		
		if (button != null)
		{
			panel.add(button, "East");
		}
		
		return panel;
	}

	/**
	 * With no fill, border or focus ring painted, the button appears as just its icon, and its
	 * only text is the tooltip.
	 */
	private JButton createConfigureButton(String toolTipText)
	{
		JButton configButton = new JButton(
				ImageUtil.createImageIcon(getClass(), "images/setup.png"));
		configButton.setPressedIcon(
				ImageUtil.createImageIcon(getClass(), "images/setupPressed.png"));
		configButton.setContentAreaFilled(false);
		configButton.setBorderPainted(false);
		configButton.setFocusPainted(false);
		configButton.setBorder(BorderFactory.createEmptyBorder());	
		
		configButton.setToolTipText(toolTipText);

		return configButton;
	}
	
}
