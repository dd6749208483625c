package onyx.core.source.postscript;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import onyx.core.source.ISource;
import onyx.core.source.ISourceAccepter;
import onyx.core.source.ISourcePage;
import onyx.core.source.SourceState;
import onyx.core.source.messages.SourcePageDataChangedMessage;
import onyx.core.util.ITool;
import onyx.framework.controls.textfields.IntegerTextField;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.ImageUtil;

/**
 * Tool that allows a user to render a postscript in its entirety (all pages)
 * or select an individual page for rendering. Also includes
 * accompanying radio buttons and label in order to do this.
 */
@LanguageResourceKey("core/sourcetool/postscript")
public class PostscriptTool extends JPanel implements ActionListener, ISourceAccepter, ITool, ISubscriber
{
	/**
	 * It holds at most one source, and only a vector one; see setSources.
	 */
	private ArrayList<ISource> sources;

	// Multipage panel
	private TitledBorder multiPageBorder;

    // Page render controls
    private JRadioButton renderAllButton;
    
    // Control components
    private JRadioButton renderPageButton;
	IntegerTextField pageField;

    // Selected page (-1 for all pages) and number of pages
	int pageNum;
	/**
	 * This is 0 when no single vector source is selected, and validatePageNumber then returns 0.
	 */
	private int numPages;
    private JButton applyButton;
    private JLabel pagesLabel;
    // Title colors for the enabled and disabled state
    private Color fg = UIManager.getDefaults().getColor("Label.foreground");
	private Color fgd = UIManager.getDefaults().getColor("Label.disabledForeground");
	private boolean renderAll;

    /***********************************************************************************
     * Constructor(s)
     ***********************************************************************************/
    
    /**
     * Constructs an instance of the PostscriptTool.
     */
    public PostscriptTool()
    {
        super();
        ToolPanelUI.setStackedBorderPanel(this);
        
        this.sources = new ArrayList<ISource>();
		this.renderAll = true;
                
        // Add multi page controls
        this.add(this.createMultiPagePanel(), "North");
        
        // Add apply button
        this.add(this.createApplyPanel(), "South");
        
        // Subscribe to source page data changes
        Messenger.subscribe(this, SourcePageDataChangedMessage.MESSAGE_SOURCE_PAGE_DATA_CHANGED);
    }

	/**
     * Creates the panel holding the multi-page controls.
     * 
     * @return the panel holding the multi-page controls
     */
    private JPanel createMultiPagePanel()
    {
        /**
		 * Toggle button to render all pages.
		 */
        this.multiPageBorder = ToolPanelUI.getTitledBorder(getString("multipage_options"));
        JPanel multiPagePanel = ToolPanelUI.getStackedBorderTitledPanel(this.multiPageBorder);
        
        this.renderAllButton = ToolPanelUI.getRadioButton(getString("render_all"));
        this.renderAllButton.addActionListener(this);
        this.renderAllButton.setSelected(true);

        /**
		 * Toggle button to render individual page.
		 */
        this.renderPageButton = ToolPanelUI.getRadioButton(getString("render_page"));
        this.renderPageButton.addActionListener(this);
        
        // Group radio buttons
        ButtonGroup renderButtons = new ButtonGroup();
        renderButtons.add(this.renderAllButton);
        renderButtons.add(this.renderPageButton);
        
        /**
		 * Text field to specify individual page to render.
		 */
        this.pageField = new IntegerTextField("1", 2); //$NON-NLS-1$
        this.pageField.setInputVerifier(new InputVerifier()
        {
			public boolean verify(JComponent arg0)
            {
				// The entered value is clamped and written back, and focus is always allowed to
				// leave because verify returns true.
				pageNum = validatePageNumber(pageField.getValue());
				pageField.setValue(pageNum);
                // Validate the page number regardless of whether or not they re-draw
				return true;
            }
        });
        
        // Add a listener for key typed (e.g. 'enter' typed) to the text field
        KeyAdapter keyListener = new KeyAdapter()
        {
            public void keyTyped(KeyEvent e)
            {
                // If enter hit
                if(e.getKeyChar() == '\n')
                {
                    // Validate page number and add to text field
						pageNum = validatePageNumber(pageField.getValue());
                        pageField.setValue(pageNum);
                    }
            }
        };
        this.pageField.addKeyListener(keyListener);

        // The width of 10 is applied to the size, preferred, maximum and minimum settings, so
        // BoxLayout cannot stretch the field.
        Dimension fieldSize = new Dimension(10, this.pageField.getPreferredSize().height);
        this.pageField.setSize(fieldSize);
        this.pageField.setPreferredSize(fieldSize);
        this.pageField.setMaximumSize(fieldSize);
        this.pageField.setMinimumSize(fieldSize);
        this.pageField.setEnabled(this.renderPageButton.isSelected());

        /**
		 * Label for '/ 1' (where the 1 is the number of pages)
		 */
        this.pagesLabel = ToolPanelUI.getLabel("/ 1");
        
        // Add page field and pages label
        JPanel multiPanel = ToolPanelUI.getPanel();
        multiPanel.setLayout(new BoxLayout(multiPanel, BoxLayout.X_AXIS));
        multiPanel.add(this.renderPageButton);
        multiPanel.add(this.pageField);
        multiPanel.add(this.pagesLabel);
        multiPanel.add(Box.createHorizontalGlue());
        
        // Add radio buttons and page panel to multi page panel
        multiPagePanel.add(this.renderAllButton, "North");
        multiPagePanel.add(multiPanel, "North");
        
        return multiPagePanel;
    }

    /**
	 * Creates the panel holding the apply buttons.
	 * 
	 * @return the panel holding the apply buttons
	 */
	private JPanel createApplyPanel() {
		this.applyButton = ToolPanelUI.getButton(getString("apply"), null);
		this.applyButton.addActionListener(this);

		// Add button to panel
		return ToolPanelUI.getGlueCenterPanel(this.applyButton);
	}

	/**
	 * Sets printable policy on source pages based on the selected page
	 */
	private void applyPrintableSourcePages(){
		if (this.sources != null && this.sources.size() == 1) {
			//The source pages are set to printable (or not) based on the
			//changing pageNumber variable
			ISource source = this.sources.get(0);
			Collection<ISourcePage> sourcePages = source.getSourcePageList();
			for (ISourcePage sourcePage : sourcePages) {
				boolean toBePrinted = sourcePage.isToBePrinted();
				// With pageNum at -1 every page is printable; otherwise only the matching page is.
				// For example, pageNum 3 prints page 3 only.
				boolean newPolicy = pageNum == -1 || pageNum == sourcePage.getPageNumber();
				// A message is published only for pages whose policy actually changes, so
				// unchanged pages send nothing.
				if (newPolicy != toBePrinted) { //the value has changed
					sourcePage.setPrintPolicy(newPolicy);
					//boradcast that source page has changed
					Messenger.publish(this, new SourcePageDataChangedMessage(sourcePage));
				}
			}
		}
	}

    /***********************************************************************************
     * Helper Methods
     ***********************************************************************************/
    
    /**
     * Validates a page number given a current page number. The page number is
     * disallowed if it is either zero or negative, in which case page 1 is
     * returned; it is also disallowed if it is beyond the final page, in which
     * case the final page number is returned.
     * 
     * @param page
     *            the page number to validate
     * 
     * @return the page number after validation
     */
    final int validatePageNumber(int page)
    {
        // If a page number below the acceptable range is typed then reset to page 1
        if(page < 1)
        {
            // This floor is applied before the ceiling, so when numPages is 0 the result is 0
            // rather than 1.
            page = 1;
        }
        
        // If a page number beyond the acceptable range is typed then reset to the last page
        if(page > this.numPages)
        {
            page = this.numPages;
        }        
        
        return page;
    }

    
    /**
     * Enables/disables the components of the panel. The controls are only enabled for a single, interpreted vector source.
	 * 
	 * @param active
	 *            specifies whether to enable or disable the controls
	 */
	private void enableControls(boolean active)
    {
        // The checks turn an enable request into a disable when the selection is not one
        // interpreted vector source. The recursion ends because a disable call skips these checks.
        if(active) // These are the tests for when it is 'active'
        {
            // If multiple sources are selected then this means this panel is 'disabled'
            if(this.sources.size() != 1)
            {
                this.enableControls(false);
                return;
            }
            
            // If the source is not a vector source then this means this panel is 'disabled'
            if(this.sources.get(0).isVector() == false)
            {
				this.enableControls(false);
                return;
            }
			
			if(this.sources.get(0).getSourceState() == SourceState.UNINTERPRETED)
            {
				this.enableControls(false);
                return;
            }
        }
        
        if(active)
        {
            this.multiPageBorder.setTitleColor(this.fg);
            this.renderAllButton.setEnabled(true);
            this.renderPageButton.setEnabled(true);
            this.applyButton.setEnabled(true);
			this.pageField.setEnabled(this.renderPageButton.isSelected());
			this.updatePagesLabel();
			this.pagesLabel.setEnabled(this.renderPageButton.isSelected());
		}
		else
		{
            // Disabling also resets the page choice to all pages.
            this.pageNum = -1;
            this.multiPageBorder.setTitleColor(this.fgd);
            this.renderAllButton.setEnabled(false);
            this.renderPageButton.setEnabled(false);
            this.applyButton.setEnabled(false);
			this.pageField.setEnabled(false);
			this.pagesLabel.setEnabled(false);
        }
	}
	
	private void updatePagesLabel()
	{
	    this.pagesLabel.setText("/ " + this.numPages); //$NON-NLS-1$
   }
	   /***********************************************************************************
     * ITool Methods
     ***********************************************************************************/
    
    /**
     * {@inheritDoc}
     */
    public String getToolName()
    {
        return getString("postscript_tool_name"); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    public ImageIcon getToolIcon()
    {
        return ImageUtil.createImageIcon(this.getClass(), "images/source_postscript_tool.png"); //$NON-NLS-1$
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
     * Enables the panel if a single source is selected, otherwise disables it.
     * 
     * @param media
     *            not used
     */
    public void updateProxy(Object media)
    {
		if(this.sources != null && this.sources.size() == 1)
		{
			this.enableControls(true);
		}
        else
        {
			this.enableControls(false);
        }
    }
    
    public void receiveMessage(Object emitter, Message message)
    {
        if(message instanceof SourcePageDataChangedMessage)
        {
            // Calls enableControls(true) directly; the checks inside it still disable the panel
            // when the selection does not qualify.
            this.enableControls(true);
        }
    }
    
    private static String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(PostscriptTool.class, key);
    }

    /***********************************************************************************
     * ActionListener Methods
     ***********************************************************************************/
    /**
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        if(source instanceof JRadioButton)
        {
            // If there is not a single source then do nothing
            if(this.sources != null && this.sources.size() == 1)
            {
				// Both buttons fire this event, so the selected state is read here rather than
				// taken from the event source.
				this.renderAll = this.renderAllButton.isSelected();
                if(this.renderAll)
                {
                    this.pageNum = -1;
                }
                else
                {
                    // Switching to a single page takes the field value clamped to the page range.
                    this.pageNum = validatePageNumber(this.pageField.getValue());                
                }
				this.pageField.setEnabled(!this.renderAll);
            }
        }
		else if(source instanceof JButton)
		{
			JButton button = (JButton) source;
			if(button == this.applyButton)
			{
				applyPrintableSourcePages();
			}
        }
    }
    
    /***********************************************************************************
     * ISourceAccepter Methods
     ***********************************************************************************/
    /**
     * {@inheritDoc}
     */
    public void setSources(Collection<ISource> proxyList)
    {
        // These are reset first so a non-vector or multiple selection leaves all pages selected
        // and a page count of 0.
        this.pageNum = -1;
        this.numPages = 0;
        this.sources.clear();
        // If a single vector source is passed then take over its printed page and page count
        if(proxyList != null && proxyList.size() == 1)
        {
            ISource proxy = proxyList.iterator().next();
            
            if(proxy.isVector())
            {
				this.sources.add(proxy);
				Collection<ISourcePage> pages = proxy.getSourcePageList();
                int page = 0;
				for(ISourcePage sourcePage : pages)
                {
					// pageNum is the last printable page found. If more than one page is
					// printable, the choice falls back to all pages.
					if(sourcePage.isToBePrinted())
                    {
                        page++;
						this.pageNum = sourcePage.getPageNumber();
                    }
                }
                if(page > 1)
                {
                    this.pageNum = -1;
                }
				this.numPages = proxy.getSourcePageList().size();
            }
            else
            {
                this.pageNum = -1;
            }            
        }
		// The field never shows a value below 1, even when all pages are selected.
		this.pageField.setValue(this.pageNum >= 1 ? this.pageNum : 1);
		this.renderAll = this.pageNum == -1;
		this.renderAllButton.setSelected(this.renderAll);
		this.renderPageButton.setSelected(!this.renderAll);
        this.updatePagesLabel();
        this.updateProxy(null);
    }
}
