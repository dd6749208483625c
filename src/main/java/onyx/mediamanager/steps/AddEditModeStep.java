package onyx.mediamanager.steps;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.ButtonPanel;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.mediamanager.helptopics.AddEditModeTopic;
import onyx.mediamanager.updates.IMediaUpdateListener;
import onyx.mediamanager.updates.MediaUpdateManager;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;
import onyx.printer.IMode;

public class AddEditModeStep extends BasicStep implements ActionListener, ListSelectionListener, IMediaUpdateListener
{
    private JButton addModeButton;
    JButton editModeButton;
    private JButton deleteModeButton;
  
    // KLUDGE
    JList  modeList;

    private IMedia media;
    
    private boolean addClicked = false;
    private boolean editClicked = false;

    @GuardedBy("AddEditModeStep.class")
    private static AddEditModeStep instance;
    
    /**
     * Singleton: the UI is built only once, and later calls just swap the wizard the step reports
     * to.
     */
    public static synchronized AddEditModeStep getInstance(IWizard wizard)
    {
    	if (instance == null)
    	{
    		instance = new AddEditModeStep(wizard);
    		// initUI runs after the constructor so the media listener is registered before any UI
    		// exists.
    		instance.initUI();
    	}
    	else
    	{
    		instance.wizard = wizard;
    	}
    	return instance;
    }

    private AddEditModeStep(IWizard wizard)
    {
        super(wizard,null);

        MediaUpdateManager.addListener(this);
    }

    private void initUI()
    {
        topics.clear();
    	focusableComponents.clear();
    	
        stepUI = new TransPanel(new StackedBorderLayout(10, 5));
        stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));

        JPanel modePanel = new TransPanel();
        modePanel.setLayout(new BoxLayout(modePanel, BoxLayout.Y_AXIS));

        JLabel headerlbl = new JLabel(StepUtils.getString("modes_for_media"));
    	headerlbl.setAlignmentX(0f);
    	modePanel.add(headerlbl);
    	modePanel.add(Box.createVerticalStrut(3));

        modeList = new JList();

        // Listen for click on list--if there is NO row at the clicked location, 
        // clear the selection.
        modeList.addMouseListener(new MouseAdapter() {
        	public void mousePressed(MouseEvent e)
        	{
        		if (e.getButton() != MouseEvent.BUTTON1) return; //button1 = left
        		int index = modeList.locationToIndex(e.getPoint());
        		if (index < 0) return;
        		// locationToIndex returns the nearest row even below the last one, so a click in
        		// empty space under the list is found by comparing with that row's bottom edge.
        		Rectangle rect = modeList.getCellBounds(index, index);
        		//the row denoted by rect does NOT contain point(e.getX,e.getY)
        		if (rect.y+rect.height < e.getY()) modeList.clearSelection();
        	}
        	public void mouseClicked(MouseEvent e)
        	{
        	    if (e.getClickCount() == 2 && 
        	        AddEditModeStep.this.modeList.getSelectedValue() != null)
        	    {
        	        // A double click does the same as pressing Edit.
        	        actionPerformed(new ActionEvent(editModeButton, 0, null));// == EDIT button
        	    }
        	}
        });
        
        
        modeList.addListSelectionListener(this);

    	// Put the JList in a JScrollPane.
    	JScrollPane scroller = new JScrollPane(modeList);
    	scroller.setAlignmentX(0f);
    	modePanel.add(scroller);

        // Build the Add/Edit/Delete button panel
        ButtonPanel buttonPanel = new ButtonPanel(this, 0, 0, 5);
    	buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.Y_AXIS));
    		
        addModeButton = createButton(StepUtils.getString("add"));
        
        editModeButton = createButton(StepUtils.getString("edit"));
        editModeButton.setEnabled(false); // initially, nothing is selected, so disable this button

        deleteModeButton = createButton(StepUtils.getString("delete"));
        deleteModeButton.setEnabled(false); // initially, nothing is selected, so disable this button

        buttonPanel.addButton(addModeButton);
        buttonPanel.addButton(editModeButton);
        buttonPanel.addButton(deleteModeButton);
        buttonPanel.add(Box.createVerticalGlue());

		// insert a strut of the header label's height at the top so that
		// the buttons line up with the list
    	buttonPanel.add(Box.createVerticalStrut(headerlbl.getPreferredSize().height),0);
    	Dimension prefSize = buttonPanel.getPreferredSize();
        buttonPanel.setSize(prefSize);
		buttonPanel.setMaximumSize(prefSize);
		buttonPanel.setMinimumSize(prefSize);
		
		// Build and Add the completed displays to the stepUI
        stepUI.add(buttonPanel,"East");
    	stepUI.add(modePanel,"Center");

    	focusableComponents.add(addModeButton);
    	focusableComponents.add(editModeButton);
    	focusableComponents.add(deleteModeButton);
    
        topics.add(new AddEditModeTopic());    	
    }
        
    /**
     * Fetches the headline text for this step
     * @return the headline of this step
     */
    public String getHeadline()
    {
        return StepDefinition.ADD_EDIT_MODE_STEP.getDescription();
    }
    
    /**
     * Fetches the name of this step
     * @return the name of this step
     */
    public String getName()
    {
        return StepDefinition.ADD_EDIT_MODE_STEP.getName();
    }
    
    /**
     * Provides the status information for the StatusPanel associated with this step
     * @return ArrayList of name/status attribute objects to be used in the StatusPanel 
     * associated with this step.
     * @see onyx.mediamanager.wizard.BasicStep#getStatusPanelEntries
     */
    public ArrayList<StatusPanelEntry> getStatusPanelEntries()
    {
        return StatusPanelCreator.createStatusPanels(media);
    }
   
    /**
     * Creates a non-opaque button with the given label
     * @param key the button label
     * @return the new button
     */
    private JButton createButton(String key)
    {
        JButton button = new JButton(key);
        button.setOpaque(false);
        return button;
    }
    
    public boolean addClicked() {
    	return addClicked; 
    }
    
    public boolean editClicked() {
        return editClicked;
    }
    
    public void reset()
    {
        addClicked = false;
        editClicked = false;
    }

    public void actionPerformed(ActionEvent e) 
    {
        if(e.getSource() == addModeButton)
        {
            addClicked = true;
            editClicked = false;
            // The wizard is told before the state becomes COMPLETED, so its handler sees the step
            // before it is completed.
            wizard.stepActivated(this);
            setState(StepState.COMPLETED);
        }
        else if(e.getSource() == editModeButton)
        {
            addClicked = false;
            editClicked = true;
            // Publishes the selected mode so listening steps load it before editing begins.
            ModeUpdateManager.setMode (this, (IMode)modeList.getSelectedValue());
            wizard.stepActivated(this);
            setState(StepState.COMPLETED);        
        }
        else if(e.getSource() == deleteModeButton)
        {
		    addClicked = false; 
		    editClicked = false;
		    Object selected = modeList.getSelectedValue();
		           
		    if (selected != null && selected instanceof IMode)
		    {
		    	IMode mode = (IMode)selected;
		    	// After removing the mode, the list is reloaded from the media so the deleted
		    	// entry goes away.
		    	mode.remove();
		
			    // New list only includes those modes that are "editable";
		        if(media != null)
		        {
		            ArrayList<IMode> modes = media.getEditableModes(false);
		            
		            if(modes != null)
		                modeList.setListData(modes.toArray());
		            else
		                modeList.setListData(new IMode[0]);
	            }
		    }
                    
            // Delete does not complete the step; it only tells the wizard to refresh.
            wizard.stepActivated(this);
        }
    }

    public void valueChanged(ListSelectionEvent e)
    {
        if(e.getSource() == modeList)
        {
            // selection cleared
            if(modeList.getSelectedIndex() == -1)
            {
                editModeButton.setEnabled(false);
                deleteModeButton.setEnabled(false);
            }
            else	// a new item was selected in the list
            {
                editModeButton.setEnabled(true);
                deleteModeButton.setEnabled(true);
            }
        }
    } 

    public void processMediaChange(Object source, IMedia media)
    {
        modeList.setListData(new IMode[0]);
        this.media = media;
        if(media != null)
        {
            ArrayList<IMode> modes = media.getEditableModes(false);
            // Only editable modes are shown; the false argument is passed through as it stands.
            modeList.setListData(modes.toArray());
        }
        
        // ALWAYS make sure some mode is selected!
        if (modeList.getModel().getSize() > 0) modeList.setSelectedIndex(0);
    }

    public boolean nextClickHandled()
    {
    	// Next is always handled here: it edits the selection, or adds a mode when nothing is
    	// selected.
    	if(modeList.getSelectedIndex() != -1)
        {
    		// simulate the Edit Button being clicked
            actionPerformed(new ActionEvent(editModeButton, 0, null));
        }
        else
        {
    		// simulate the Add Button being clicked
            actionPerformed(new ActionEvent(addModeButton, 0, null));
        }
    	return true;
    }
}
