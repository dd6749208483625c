package onyx.mediamanager.controls;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

import onyx.framework.controls.DropDownButtonMenu;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.LocaleUtilities;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.OnyxAppHelper;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.steps.NewInkRestrictionsStep;
import onyx.mediamanager.utils.ChannelItem;
import onyx.mediamanager.utils.ChannelSeparation;
import onyx.mediamanager.utils.DensityPoint;
import onyx.printer.IPrinter;

import org.apache.commons.vfs.FileObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class handles all the JComponents needed to edit the Ink Restriction values.
 */
@LanguageResourceKey("mediamanager/controls")
public class InkRestrictionsEditor extends JPanel implements ActionListener
{
    private static final long		       serialVersionUID	     = 1L;
    
    /** Drop down menu button for selecting use of ink targets. */
    private DropDownButtonMenu             settingButton;
    
    private JTabbedPane                    tabPane;
    
    /** Reference to the channelItems for the selected InkRestriction mode. */
    private ArrayList<ChannelItem>         channelMap;
    
    /** List of all GraphPanels. */
    private ArrayList<GraphPanel>          graphPanels;
    
    /**
     * List of all menu items.
     */
    private ArrayList<MenuItemWrapper>     menuItems;
    
    /**
     * Field determining if this is the initial settings for all spinner boxes.
     */
    private boolean                        initialSettings   = true;
    
    /** List of focusable components. */
    private ArrayList<Component>           focusableComponents = new ArrayList<Component>();
    
    /**
     * Formatters used for the ink volume and density labels.
     */
    NumberFormat volumeFormatter;
    NumberFormat densityFormatter;
    
    /**
     * Field used for determining whether the document has been modified.
     */
    private boolean                        dirty = false;
    
    private NewInkRestrictionsStep		   step;
    
    private int gamutVersion = 0;
    
    private int nPrinterTargets = 0;
    
    private boolean hasPrinterExclusiveTargets = false;
    
    private boolean hasLimitedEditTargets = false;
    
    /**
     * Constructor that initializes all GUI components.
     * @param step container step.
     */
    public InkRestrictionsEditor(NewInkRestrictionsStep step)
    {
        this.step = step;
        
        setOpaque(false);
        
        // Create the formatters.
        volumeFormatter = NumberFormat.getPercentInstance();
        volumeFormatter.setMaximumFractionDigits(1);
        volumeFormatter.setMinimumFractionDigits(1);
        densityFormatter = NumberFormat.getNumberInstance();
        densityFormatter.setMaximumFractionDigits(2);
        densityFormatter.setMinimumFractionDigits(1);
        
        // Initialize the components.
        graphPanels = new ArrayList<GraphPanel>();
        tabPane = new JTabbedPane();
        menuItems = new ArrayList<MenuItemWrapper>();
        JPopupMenu menu = configureSettingButton();
        settingButton = new DropDownButtonMenu(getString("gamut_size"), menu);
        settingButton.setOpaque(false);
        settingButton.addActionListener(this);
        focusableComponents.add(settingButton);
        
        focusableComponents.add(tabPane);
        
        setLayout(new StackedBorderLayout());
        setBorder(BorderFactory.createEmptyBorder(0, 28, 0, 0));
        add(tabPane, BorderLayout.CENTER);
    }
    
    /**
     * Getter method. This method determines the focusable components of this document.
     * @return an ArrayList of focusable components.
     */
    public ArrayList<Component> getFocusableComponents()
    {
        return focusableComponents;
    }
    
    /**
     * Gets the gamut button.
     * @return the gamut button.
     */
    public JComponent getGamutButton()
    {
    	if(menuItems.size() > 0)
    		return settingButton;
    	
    	return null;
    }
    
    /**
     * Update all graph panels.
     */
    public void updateMode()
    {
        // Rebuilds one GraphPanel per channel; graphPanels must stay index-aligned with
        // channelMap, since later lookups use the channel's position in channelMap as the panel
        // index.
        graphPanels.clear();
        tabPane.removeAll();
        
        // Get all channels.
        channelMap = step.getChannelItems();
        
        // Add overview panel.
        if(OnyxAppHelper.getBoolProperty("show_inkrestrictions_overviewtab", false) == true)
        	tabPane.addTab(getString("overview"), new JPanel());
        
        // Add GraphPanels.
        for(ChannelItem item : channelMap)
        {
            GraphPanel panel = new GraphPanel(this, item);
            graphPanels.add(panel);
            tabPane.addTab(item.getDisplayName(), panel);
        }
        
        // A mode change reloads every spinner, so the next read of the options is treated as the
        // initial settings again.
        initialSettings = true;
        
        update();
    }
    
    /**
     * Determines whether the edit control has been modified and needs to be saved.
     * @return boolean true if the control requires saving, false otherwise.
     */
    public boolean isDirty()
    {
        return dirty;
    }
    
    /**
     * Method should be run when a change has occured.
     * @param dirty specifies a change has occurred.
     */
    public void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }
    
    /**
     * Method for setting that the next set of spinboxes should be the initial.
     */
    public void setInitial()
    {
    	// This will assure that the next set of collected inkrestrictions is the initial settings.
        initialSettings = true;
    }
    
    /**
     * Force an update and reload all spinners of the selected swatch options.
     */
    public void update()
    {
    	updateGraph();
        
        String options = step.getSwatchOptions();
        
        int initialGamut = -1;
        String initialGamutId = null;
        
        // This local shadows the gamutVersion field. The swatch's GamutVersion decides how
        // InitialGamut is read, and the field (the highest target file version) decides whether
        // legacy selection runs.
        int gamutVersion = 0;
        
        try 
        {
        	if(options != null && options.length() > 0)
        	{
        		Document doc = XMLUtil.loadXML(options);
                
        		// item(0) is passed even when no GamutVersion node exists. A null attribute leaves
        		// the version at 0, which means legacy targets.
        		String value = XMLUtil.getAttributeValue(XMLUtil.getNodes(doc, "Swatch/Data/GamutVersion").item(0), "@value");
        		if(value != null)
        			gamutVersion = Integer.parseInt(value);
        		
                NodeList nl = XMLUtil.getNodes(doc, "Swatch/Data/InitialGamut");
                if(nl != null && nl.getLength() > 0) // InitialGamut available
                {
                	value = XMLUtil.getAttributeValue(nl.item(0), "@value");
                	// From version 1 on, InitialGamut holds a target id string. Before that it
                	// holds a numeric index.
                	if(gamutVersion > 0) // New ink targets.
                		initialGamutId = value;
                	else if(value != null) // Legacy ink target.
                		initialGamut = Integer.parseInt(value);
                }
        	}
        } 
        catch (XMLParsingException e) 
        {
        	ErrorLog.getInstance().logError("Could not parse the Ink Restriction options");
			e.printStackTrace();
		}
        
        if(initialGamutId != null) // New ink targets.
        {
        	for(MenuItemWrapper item : menuItems)
        	{
        		item.menuItem.setSelected(initialGamutId.equals(item.getId()));
        	}
        }
        else if(menuItems.size() > 0 && this.gamutVersion < 1) // Legacy ink targets.
        {
        	// A legacy index is shifted past the printer-specific targets. For example, with 3
        	// printer targets, a stored 2 selects menu position 5.
        	if(initialGamut > 0)
        		initialGamut = convertLegacyGamut(initialGamut);
        	for(MenuItemWrapper item : menuItems)
        	{
				// A legacy value of 0 or less selects nothing and leaves the current selection
				// unchanged.
				if(initialGamut > 0)
	        	{
	        		// This compares against the menu position after sorting, not against the
	        		// preset's own value.
	        		item.menuItem.setSelected(menuItems.indexOf(item) == initialGamut);
	        	}
        	}
		}
        
        updateSpinners(options);
        
        // Re-apply the enabled state so limited edit targets take effect.
        if(hasLimitedEditTargets && isEnabled() == true)
        	this.setEnabled(true);
    }

    private int convertLegacyGamut(int initialGamut)
    {
    	// Common targets are appended after the printer targets. Adding their count maps a legacy
    	// index into the combined list.
    	return nPrinterTargets + initialGamut;
	}
    
	/**
     * Obtains the ink-restriction swatch options based on the components selected.
     * @return String the XML representation of the swatch options.
     */
    public String getCurrentSwatchOptions()
    {
        StringBuilder builder = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        builder.append("<Swatch>\n");
        builder.append(" <Data>\n");
        builder.append("  <Channels>\n");
        for (ChannelItem item : channelMap)
        {
            builder.append(item.getChannelXML());
        }
        builder.append("  </Channels>\n");
        builder.append(" </Data>\n");
        builder.append("</Swatch>");
        return builder.toString();
    }
    
    /**
     * Updates all spinner boxes with new options.
     * @param options swatch options, or null to use those of the step.
     */
    final void updateSpinners(String options)
    {
    	 try 
         {
             // Check for null, otherwise use the options passed in.
             if(options == null)
                 options = step.getSwatchOptions();
             if(options != null && options.length() > 0)
             {
                 Document doc = XMLUtil.loadXML(options);
                 NodeList nl = XMLUtil.getNodes(doc, "Swatch/Data/Channels");
                 // Exactly one Channels node is required; with none or several, every spinner
                 // keeps its current value.
                 if(nl.getLength() == 1)
                 {
                     Node root = nl.item(0);
                     
                     if(root != null)
                     {
		                 // Update all channels.
		                 for(ChannelItem item : channelMap)
		                 {
		                     // The channel's position gives both the ChannelN element name and the
		                     // GraphPanel index. This assumes channelMap holds no duplicate items,
		                     // because indexOf returns the first match.
		                     int i = channelMap.indexOf(item);
		                     // A copy is taken so the reverse below does not reorder the channel's
		                     // own separation list.
		                     ArrayList<ChannelSeparation> channelSeps = new ArrayList<ChannelSeparation>(item.getChannelSeps());
		                     // A missing attribute stores null on the item, and the combo falls
		                     // back to index 0.
		                     String value = XMLUtil.getAttributeValue(root, "Channel"+i+"/@useInkVol");
		                     item.setInkVol(value);
		                     GraphPanel panel = graphPanels.get(i);
		                     if(value != null)
		                         panel.setInkVolumeIndex(Integer.parseInt(value));
		                     else
		                         panel.setInkVolumeIndex(0);
		                     
		                     value = XMLUtil.getAttributeValue(root, "Channel"+i+"/@linearProcess");
		                     item.setLinearProcess(value);
		                     if(value != null)
		                         panel.setLinearProcess(Integer.parseInt(value));
		                     else
		                         panel.setLinearProcess(0);
		                     
		                     // Separations are matched to the levels in reverse order.
		                     Collections.reverse(channelSeps);
		                     for(ChannelSeparation sep : channelSeps)
		                     {
		                         // indexOf returns the first match, so the level index is correct
		                         // only while separations are distinct objects.
		                         int j = channelSeps.indexOf(sep);
		                         String maxDen = XMLUtil.getAttributeValue(root, "Channel"+i+"/Level"+j+"/@maxDen");
		                         String start = XMLUtil.getAttributeValue(root, "Channel"+i+"/Level"+j+"/@start");
		                         String end = XMLUtil.getAttributeValue(root, "Channel"+i+"/Level"+j+"/@end");
		                         String transition = XMLUtil.getAttributeValue(root, "Channel"+i+"/Level"+j+"/@transition");
		                         
		                         // Accept a comma as decimal separator.
		                         if(maxDen != null) maxDen = maxDen.replace(',', '.');
		                         // Double.valueOf only accepts '.', so "0,85" is rewritten to
		                         // "0.85" before parsing.
		                         if(start != null) start = start.replace(',', '.');
		                         if(end != null) end = end.replace(',', '.');
		                         if(transition != null) transition = transition.replace(',', '.');
		                         
		                         // A missing attribute becomes 0. initialSettings tells the
		                         // separation whether these are the baseline values.
		                         sep.setValues(initialSettings, 
		                                 (maxDen != null) ? Double.valueOf(maxDen) : 0, 
		                                         (start != null) ? Double.valueOf(start) : 0, 
		                                                 (end != null) ? Double.valueOf(end) : 0,
		                                                         (transition != null) ? Double.valueOf(transition) : 0);
		                     }
		                 }
                     }
                     else
                     {
                    	 // This path zeroes every separation and selects relative density for
                    	 // every channel.
                    	 for(ChannelItem item : channelMap)
		                 {
		                     ArrayList<ChannelSeparation> channelSeps = new ArrayList<ChannelSeparation>(item.getChannelSeps());
		                     item.setInkVol("0");
		                     for(ChannelSeparation sep : channelSeps)
		                     {
		                         sep.setValues(initialSettings, 0, 0, 0, 0);
		                     }
		                 }
                     }
                 }
             }
         } 
         catch (XMLParsingException e) 
         {
        	 ErrorLog.getInstance().logError("Could not parse the Ink Restriction options");
        	 e.printStackTrace();
         }
         
         // Cleared even when parsing fails, so only the first load after updateMode or setInitial
         // counts as initial.
         initialSettings = false;
    }
    
    /**
     * Update all graphs and their graph tables.
     */
    public void updateGraph()
    {
    	// Update all channels and tabs.
    	for(ChannelItem item : channelMap)
		{
            int i = channelMap.indexOf(item);
            // Density point lists are fetched per channel position. They are reversed so they
            // follow the same level order as the separations in updateSpinners.
            ArrayList<ArrayList<DensityPoint>> list = DensityPoint.getDensityPoints(step.getSwatchSpecialInfo(i));
            Collections.reverse(list);
            graphPanels.get(i).updateGraph(list);
		}
    }
    
    @Override
    /** {@inheritDoc} */
	public void setEnabled(boolean enabled)
	{
    	super.setEnabled(enabled);
    	
    	settingButton.setEnabled(enabled);
    	
    	tabPane.setEnabled(enabled);
    	for(GraphPanel graph : graphPanels)
    		graph.setEnabled(enabled);
    	
    	boolean isLimitedTarget = false;
    	// Only the first selected menu item decides whether edits are restricted.
    	for(MenuItemWrapper item : menuItems)
    	{
    		if(item.menuItem.isSelected())
    		{
    			isLimitedTarget = !item.getEditable();
    			break;
    		}
    	}
    	
    	for(ChannelItem item : channelMap)
		{
    		for(ChannelSeparation chan : item.getChannelSeps())
    		{
    			// A restricted target enables separations only in their limited form.
    			if(isLimitedTarget)
    				chan.setLimitedEnabled(enabled);
    			else
    				chan.setEnabled(enabled);
    		}
		}
	}
    
    @Override
    public void actionPerformed(ActionEvent event)
    {
        if(event.getSource() instanceof JCheckBox) // Show advanced spinboxes.
        {
            boolean advanced = ((JCheckBox) event.getSource()).isSelected();
            for(GraphPanel panel : graphPanels)
                panel.setAdvanced(advanced);
            OnyxApp.setProperty("advanced_ir_panel", Boolean.toString(advanced));
        }
        else if(event.getSource() instanceof JCheckBoxMenuItem) // Menu item selected.
        {
            for(MenuItemWrapper item : menuItems)
            {
                // With no braces, only the step call depends on this condition. The setSelected
                // below runs for every item, keeping the menu single-select.
                if(item.menuItem == event.getSource())
                	
                    step.setGamutSetting(item.id);
                item.menuItem.setSelected(item.menuItem == event.getSource());
            }
        }
        else if(event.getSource().equals(settingButton))
        {
        	for(MenuItemWrapper item : menuItems)
        	{
        		if(item.menuItem.isSelected())
        		{
        			// Clicking the button body re-applies the currently selected target without
        			// opening the menu.
        			step.setGamutSetting(item.id);
        			break;
        		}
        	}
        }
    }

	/**
	 * Parses one InkTargets file and appends its presets to menuItems, shifting numeric values by
	 * offset. Returns the number of Preset nodes, including those skipped for lacking an id.
	 */
	private int addInkTargetsToMenu(Document infoTargetsDoc, String onyx3Language, int offset)
	{
		int amount = 0;
		NodeList nl = XMLUtil.getNodes(infoTargetsDoc, "InkTargets");
        if(nl != null) 
        {
        	String version = XMLUtil.getAttributeValue(nl.item(0), "@version");
        	// Keeps the highest version seen across all loaded target files.
        	if(version != null && !version.isEmpty() && gamutVersion < Integer.parseInt(version))
        		gamutVersion = Integer.parseInt(version);
        	String exclusive  = XMLUtil.getAttributeValue(nl.item(0), "@exclusive");
        	if(exclusive != null && !exclusive.isEmpty())
        		hasPrinterExclusiveTargets  = Boolean.parseBoolean(exclusive);
        }
		
		nl = XMLUtil.getNodes(infoTargetsDoc, "InkTargets/Preset");
        if(nl != null)
        {
            for(int i = 0 ; i < nl.getLength() ; i++)
            {
                Node item = nl.item(i);
                String title = XMLUtil.getAttributeValue(item, "@name");
                String localizedTitle = XMLUtil.getAttributeValue(item, "@" + onyx3Language + "_name");
                String id = XMLUtil.getAttributeValue(item, "@id");
                // A missing attribute parses as false, so editing is allowed by default.
                boolean disabledEdit = Boolean.parseBoolean(XMLUtil.getAttributeValue(item, "@disable_edit"));
                
                int value = -1;
                String valueString = XMLUtil.getAttributeValue(item, "@value");
                if(valueString != null)
                	value = Integer.parseInt(valueString) + offset;
               
        
                // Presets without an id get no menu entry but are still counted below.
                if(id != null)
                {
                	if(localizedTitle != null && localizedTitle.length() > 0)
                		menuItems.add(new MenuItemWrapper(this, localizedTitle, id, value, !disabledEdit));
                	else
                		menuItems.add(new MenuItemWrapper(this, title, id, value, !disabledEdit));
                }
                
                if(disabledEdit)
                	hasLimitedEditTargets = true;
                
                // The count feeds nPrinterTargets, which later serves as the offset for legacy
                // indexes.
                amount++;
            }
        }
        
        return amount;
	}
    
	/**
     * Configure the menu for the setting button.
     * @return JPopupMenu with all the menu items initialized.
     */
    private JPopupMenu configureSettingButton()
    {
        JPopupMenu menu = new JPopupMenu();
        
    	String onyx3Language = LocaleUtilities.getOnyx3Language(OnyxApp.getRunningLocale());
    	
    	FileObject printerTargetFile = null;
    	IPrinter activePrinter = MediaManagerApp.getActivePrinter();
        if (activePrinter != null)
    		printerTargetFile = activePrinter.getRepository().getDefaultFile("InkTargets.Info", null);
        
        if (printerTargetFile != null)
        {
        	try 
        	{
	    		Document infoTargetsDoc = XMLUtil.loadXML(printerTargetFile);
	    		// Printer targets load first with offset 0, so their values come before those of
	    		// the common targets.
	    		nPrinterTargets = addInkTargetsToMenu(infoTargetsDoc, onyx3Language, 0);
	    	} 
	    	// loadXML(FileObject) throws its XMLParsingException without declaring it.
	    	catch (Exception e) 
	    	{
	    		ErrorLog.getInstance().logError("Couldn't load " + printerTargetFile.toString());
	        	e.printStackTrace();
			}
        }
        
        // Retrieve inktargets file from Common directory if no printer targets is available or no exclusive printer targets.
        if(hasPrinterExclusiveTargets == false || nPrinterTargets == 0)
        {
        	// This is a relative path, resolved against the process working directory.
        	File inkTargetsFile = new File("../Common/InkTargets.Info");
            if(inkTargetsFile.exists())
            {
            	try
            	{
					Document infoFile;
            		infoFile = XMLUtil.loadXML(inkTargetsFile);
            		addInkTargetsToMenu(infoFile, onyx3Language, nPrinterTargets);
				} 
	    		catch (XMLParsingException e) 
	    		{
	    			ErrorLog.getInstance().logError("Couldn't load /Common/inktargets.info");
	    			e.printStackTrace();
				}
            	
            }
        }
        
        // Items are sorted using MenuItemWrapper's own ordering, so menu position may differ from
        // load order. Legacy selection in update() relies on this sorted position.
        Collections.sort(menuItems);
        for(MenuItemWrapper menuItem : menuItems)
        {
        	menu.add(menuItem.menuItem);
        }
        
        return menu;
    }
    
    /**
     * Method used by objects in this package to get language-sensitive strings.
     * @param key Key to search for.
     * @return String that has been found.
     */
    public static String getString(String key)
    {
        return Factory.getInstance().getString(InkRestrictionsEditor.class, key);
    }
}
