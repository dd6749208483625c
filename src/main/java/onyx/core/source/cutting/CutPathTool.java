/*
 * Panel that lets the user switch the weed border on the sources of the selected pages and
 * generate or remove a page's cut file. setSourcePages moves this tool's change listener from the
 * old pages to the new ones, then refreshes. Refreshes also follow completed page changes and user
 * actions, and each runs through updateProxy, which raises the updating flag while enableTools
 * rewrites the controls from the pages. Generate and remove act on the first page only. Cut path
 * generation is posted to the Swing event queue through a CutPathGenerator.
 */
package onyx.core.source.cutting;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import onyx.core.source.ISourcePage;
import onyx.core.source.ISourcePageAccepter;
import onyx.core.source.SourcePageChangeListener;
import onyx.core.source.SourceRenderHint;
import onyx.core.util.ITool;
import onyx.framework.controls.checkboxes.TristateCheckBox;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.ImageUtil;

/**
 * Tool that allows a user to enable a weed border on the selected sources and to generate or remove the cut path of a source page.
 */
@LanguageResourceKey("core/sourcetool/cutting")
public class CutPathTool extends JPanel implements ActionListener, ISourcePageAccepter, SourcePageChangeListener, ITool
{
    /**
     * Replaced on each deferred generate request, so it holds only the latest generator.
     */
    CutPathGenerator cutGen;
    /**
     * Replaced on each deferred expand request.
     */
    CutPathExpander  cutExp;
    
    /**
     * Current selection; this tool is registered as change listener on every page in it.
     */
    LinkedList<ISourcePage> sourcePages;
    
    private JButton generateButton;
    private JButton removeButton;
    
    private TristateCheckBox weedborderCB;
    
    /**
     * Set by createCutPanel; enableTools returns early until the controls it dereferences exist.
     */
    private boolean initialized = false;
    /**
     * True while updateProxy runs enableTools, so action and change events caused by those control
     * updates are ignored instead of being taken as user input.
     */
    private boolean updating = false;
    
    /************************************************************************************* 
     Public Methods
     *****************************************************************************************/

    public CutPathTool()
    {
        super();
        
        this.sourcePages = new LinkedList<ISourcePage>();
        
        this.setLayout(new StackedBorderLayout());
        this.setOpaque(false);
        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        // Building the panel here sets initialized before the constructor returns.
        this.add(this.createCutPanel(), "North");
    }


	/**
     * Creates the panel holding the cut path controls.
     * 
     * @return the panel holding the cut path controls
     */
    public JPanel createCutPanel()
    {
        // AddLabels and fields to the content pane
    	weedborderCB = new TristateCheckBox(this.getString("enable_weedborder")); //$NON-NLS-1$
        // One listener serves all three controls; actionPerformed tells them apart by event
        // source.
        weedborderCB.addActionListener(this);
        
        this.removeButton = ToolPanelUI.getButton(this.getString("remove_path"), null);
        this.removeButton.addActionListener(this);
        // Both buttons start disabled; enableTools enables them only for exactly one page that has
        // a preview image.
        this.removeButton.setEnabled(false);
        
        this.generateButton = ToolPanelUI.getButton(this.getString("generate_path"), null);
        this.generateButton.addActionListener(this);
        this.generateButton.setEnabled(false);
        
     	// Make cut panel
        JPanel cutPanel = new JPanel();
        cutPanel.setLayout(new StackedBorderLayout(5, 5));
        cutPanel.setOpaque(false);
        
        JPanel cutButtons = new JPanel();
        cutButtons.setLayout(new BoxLayout(cutButtons, BoxLayout.X_AXIS));
        cutButtons.setOpaque(false);
        cutButtons.add(this.generateButton);
        cutButtons.add(Box.createHorizontalStrut(5));
        cutButtons.add(this.removeButton);
        
        cutPanel.add(weedborderCB, "NorthCenter");
        cutPanel.add(cutButtons, "NorthCenter");
        
        // Must come after all three controls are assigned, because enableTools uses them as soon
        // as this is true.
        this.initialized = true;
        
        return cutPanel;
    }
    
    private String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(CutPathTool.class, key);
    }

    /***********************************************************************************
     * ITool Methods
     ************************************************************************************/
    /**
     * {@inheritDoc}
     */
    public String getToolName()
    {
        return this.getString("cut_tool_name"); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    public ImageIcon getToolIcon()
    {
        return ImageUtil.createImageIcon(CutPathTool.class, "images/cut_small.png"); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    public JMenu getToolMenu()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public JComponent getComponent()
    {
        return this;
    }

    /**
     * Updates the state of the controls of this tool.
     * 
     * @param proxy
     *            not used
     */
    public void updateProxy(Object proxy)
    {
        updating = true;
        this.enableTools();
        updating = false;
    }

    
	/*************************************************************************************************
	 * ISourcePageAccepter Methods
	 *************************************************************************************************/
	public void setSourcePages(Collection<ISourcePage> newSources)
	{
	    // Detach from the old pages before clearing, otherwise they would keep calling
	    // sourcePageChanged on a tool that no longer shows them.
	    for(ISourcePage sourcePage: this.sourcePages)
	    {
	        sourcePage.removeSourcePageChangeListener(this);
	    }
	    
		this.sourcePages.clear();
		
		// A null collection leaves the selection empty, and enableTools then disables every
		// control.
		if(newSources != null)
		{
			this.sourcePages.addAll(newSources);
		}
		
        for(ISourcePage sourcePage: this.sourcePages)
        {
            sourcePage.addSourcePageChangeListener(this);
        }
		
		this.updateProxy(null);
	}
	
	/****************************************************************************************************************
	 * SourcePageChangeListener Methods
	 ****************************************************************************************************************/    
	 public void sourcePageChanged(ISourcePage sourcePage, boolean sourcePageDataChanged, boolean sourceCompleted)
	    {
	        // Notifications fired by the tool's own refresh are skipped.
	        if(this.updating)
	            return;

	        // Only completion notifications refresh the controls; the data-changed flag alone
	        // triggers nothing.
	        if(sourceCompleted)
	        {
	            // Pages outside the current selection are ignored.
	            if(sourcePage != null && this.sourcePages.contains(sourcePage))
	            {
	              this.updateProxy(null);
	            }
	        }
	    }
	
	/***********************************************************************************
	 * ActionListener Methods
	 ************************************************************************************/
	public void actionPerformed(ActionEvent e)
    {
        // Control events raised while enableTools adjusts the controls are dropped.
        if(this.updating)
            return;
        
        if(e.getSource() == this.generateButton)
        {
           generateCutFile();           
        }
        
        else if(e.getSource() == this.removeButton)
        {
            // The remove button is enabled only when exactly one page is selected, so the first
            // page is that page.
            this.sourcePages.getFirst().setGeneratedCutFile(null);
        }
        else if(e.getSource() == weedborderCB)
        {
            // Only SELECTED turns the border on; every other state, including DONT_CARE, turns it
            // off for all selected pages.
            boolean hasWeedBorder = weedborderCB.getState() == TristateCheckBox.SELECTED;
            
            for(ISourcePage sourcePage: sourcePages)
            {
               
                sourcePage.getSource().setCutImageBorder(hasWeedBorder);
            }
        }
        
        // Refresh so the controls show the new state; generation is deferred, so this runs before
        // the generator does.
        this.updateProxy(null);
    }
	   
	/**
	 * Enables or disables the controls depending on the selected source pages.
	 */
	public void enableTools()
	{
	    if(this.initialized == false)
	        return;
	    
	    // No pages: everything is disabled and the check box is cleared.
	    if(this.sourcePages.isEmpty())
	    {
	        this.generateButton.setEnabled(false);
	        
	        this.weedborderCB.setSelected(false);
	        this.weedborderCB.setEnabled(false);
	        
            this.removeButton.setEnabled(false);
	    }
	    else if(this.sourcePages.size() == 1)
	    {
	        this.weedborderCB.setEnabled(true);
	        ISourcePage sourcePage = this.sourcePages.getFirst();
	        
	        // The listener is detached around setSelected so the programmatic change cannot reach
	        // actionPerformed, on top of the updating guard.
	        this.weedborderCB.removeActionListener(this);
	        this.weedborderCB.setSelected(sourcePage.getSource().hasCutImageBorder());
	        this.weedborderCB.addActionListener(this);
	        
	        // Without a preview image both buttons stay disabled.
	        if(sourcePage.hasPreviewImage())
            {
	            this.generateButton.setEnabled(true);
	            
	            this.removeButton.setEnabled(sourcePage.hasGeneratedCutFile());
	            
	            sourcePage.getUnRenderedSourceImage(SourceRenderHint.PREVIEW);
            }
            else
            {
                this.generateButton.setEnabled(false);
                this.removeButton.setEnabled(false);
            }	        
	    }
	    else
	    {
	        this.weedborderCB.setEnabled(true);
	        // Count pages whose source has a border: all of them gives SELECTED, some gives
	        // DONT_CARE, none gives NOT_SELECTED. For 3 pages with 2 bordered, numborder is 2, not
	        // 3, so the box shows DONT_CARE.
	        int     numborder = 0;
	        for(ISourcePage sourcePage: this.sourcePages)
	        {
	            if(sourcePage.getSource().hasCutImageBorder())
	            {
	                numborder++;   
	            }
	        }
	        this.weedborderCB.removeActionListener(this);
	        if(numborder > 0)
	        {
	            if(numborder == sourcePages.size())
	                weedborderCB.setState(TristateCheckBox.SELECTED);
	            else
	                weedborderCB.setState(TristateCheckBox.DONT_CARE);        
	        }
	        else
	        {
	            weedborderCB.setState(TristateCheckBox.NOT_SELECTED);
	        }
	 
	        this.weedborderCB.addActionListener(this);
	        
	        // Generate and remove work on a single page, so they are disabled for a multi-page
	        // selection.
	        this.generateButton.setEnabled(false);
            this.removeButton.setEnabled(false);
	    }
	}
	
	
	/**
	 * Creates a CutPathGenerator for the first source page and generates its cut file with UI.
	 */
	public void generateCutFile()
	{
	    // The page is read when the runnable runs, so it is the first page of the selection at
	    // that time, not at the click.
	    SwingUtilities.invokeLater(new Runnable()
	    {
	        public void run()
	        {
	            // Display dialog box and generate cut file
	            cutGen = new CutPathGenerator(sourcePages.getFirst());
	            cutGen.generateCutFileWithUI();
	        }
	    });
	   
	}

	/**
	 * Creates a CutPathExpander for the first source page and expands its cut file with UI.
	 */
	public void expandCutFile()
	{
	    // Deferred like generation; the first page is read when the runnable runs.
	    SwingUtilities.invokeLater(new Runnable()
	    {
	        public void run()
	        {
	            // Display dialog box and expand cut file
	            cutExp = new CutPathExpander(sourcePages.getFirst());
	            cutExp.expandCutFileWithUI();
	        }
	    });
	   
	}
}
