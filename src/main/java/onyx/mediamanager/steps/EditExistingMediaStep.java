/*
 * A single shared step renames an editable media through three numbered inputs: a media-group
 * combo, a media combo, and a new-name field. prepareForDisplay refills the group combo from the
 * active printer, keeping only groups that have editable medias. Changing the group runs
 * setMedias, which refills the media combo, copies the selected name into the text field and
 * publishes the group and media to the update managers. Each combo's action listener is detached
 * while that combo is refilled, so programmatic changes do not re-enter actionPerformed.
 * saveChanges rejects an empty name or one already used in the group, then renames or saves the
 * media.
 */
package onyx.mediamanager.steps;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Collection;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.textfields.FileNameTextField;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.MediaNameNewTopic;
import onyx.mediamanager.helptopics.SelectMediaGroupTopic;
import onyx.mediamanager.helptopics.SelectMediaTopic;
import onyx.mediamanager.updates.MediaGroupUpdateManager;
import onyx.mediamanager.updates.MediaUpdateManager;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IPrinter;

public class EditExistingMediaStep extends BasicStep implements ActionListener
{
	private JComboBox     groupCombo;
	private JComboBox     mediaCombo;
	FileNameTextField                    nameField;
	/**
	 * The media last given to setMedia or captured by saveChanges. setMedias tries to keep it
	 * selected when the media combo is refilled.
	 */
	private IMedia                       media;
	
	@GuardedBy("EditExistingMediaStep.class")
	private static EditExistingMediaStep   instance;

	public static synchronized EditExistingMediaStep getInstance(IWizard wizard)
	{
		if(instance==null)
		{
			instance = new EditExistingMediaStep(wizard);
			instance.initUI();
		}
		else
		{
			instance.wizard = wizard;
		}
		
		return instance;
	}
	
	private EditExistingMediaStep(IWizard wizard)
	{
		// The step is built with a null parent, so the Enter key reports completion only if
		// parentStep is set by other means.
		super(wizard, null);
	}
	
	
	private void initUI()
	{
		topics.clear();
		focusableComponents.clear();
		
		stepUI = new TransPanel();
        stepUI.setLayout(new StackedBorderLayout(5, 5));
        stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));
        
        IPrinter activePrinter = MediaManagerApp.getActivePrinter();
        if(activePrinter!=null)
        {
        	Collection<IMediaGroup> mediaGroups = activePrinter.getMediaGroups();
        	Vector<IMediaGroup> filteredGroups = new Vector<IMediaGroup>();
			if(mediaGroups!=null)
			{
				for(IMediaGroup group:mediaGroups)
				{
					//only add groups that have editable medias
					Collection<IMedia> medias = group.getEditableMedias(false);
					if(medias!=null && medias.size()>0)
						filteredGroups.add(group);
				}
			}
	        groupCombo = new JComboBox(filteredGroups);
        }
        else
        	groupCombo = new JComboBox();

        groupCombo.setOpaque(false);
        groupCombo.addActionListener(this);
        // Only the width is raised, to a minimum of 300 while the preferred height is kept: a
        // preferred width of 180 becomes 300, and 420 stays 420.
        Dimension comboSize = groupCombo.getPreferredSize();
        if(comboSize.width<300)
        	comboSize.width=300;
        groupCombo.setPreferredSize(comboSize);

    	StepProgressPanel mediaGroupNumberedLabelPanel = new StepProgressPanel(1, StepUtils.getString("media_group_colon"));
    	mediaGroupNumberedLabelPanel.addTop(groupCombo);
        
        mediaCombo = new JComboBox();
        mediaCombo.setOpaque(false);
        mediaCombo.addActionListener(this);
        StepProgressPanel mediaNumberedLabelPanel = new StepProgressPanel(2, StepUtils.getString("media_name"));
        mediaNumberedLabelPanel.addTop(mediaCombo);
        
        nameField = new FileNameTextField(57);
        nameField.addKeyListener(new KeyListener()
        {
			@Override public void keyPressed(KeyEvent e)
			{
				// Enter is handled on key press to report COMPLETED to the parent. keyReleased
				// then skips filtering for that same key.
				if(e.getKeyCode()==KeyEvent.VK_ENTER && parentStep!=null)
					parentStep.setSubstepState(EditExistingMediaStep.this, StepState.COMPLETED);
			}
			@Override public void keyReleased(KeyEvent e)
			{
				// The first key release marks the step as being edited; once isEditing is true, no
				// further event is fired.
				if(!isEditing())
					fireEditingEvent();

				if(e.getKeyCode()==KeyEvent.VK_ENTER)
					return;
				// Invalid characters are stripped after every non-Enter key, so pasted or typed
				// text is cleaned as it arrives.
				nameField.filterInvalidCharacters();
			}
			@Override public void keyTyped(KeyEvent e)
			{
			}
        });
        nameField.addFocusListener(new FocusListener()
        {
			@Override public void focusGained(FocusEvent e)
			{
			}
			@Override public void focusLost(FocusEvent e)
			{
				// Losing focus also starts editing, which covers changes made without a key
				// release, for example by mouse.
				if(!isEditing())
					fireEditingEvent();
			}
        });
        Dimension fieldSize = nameField.getPreferredSize();
        // Unlike the combos, the name field is forced to exactly 300 wide, whatever its column
        // count would give.
        fieldSize.width=300;
        nameField.setPreferredSize(fieldSize);
        StepProgressPanel nameNumberedLabelPanel = new StepProgressPanel(3, StepUtils.getString("new_media_name"));
        nameNumberedLabelPanel.addTop(nameField);
        
        stepUI.add(mediaGroupNumberedLabelPanel, "North");
        stepUI.add(mediaNumberedLabelPanel, "North");
        stepUI.add(nameNumberedLabelPanel, "North");
        
        // The numbered inputs are listed in display order: group, media, then name.
        focusableComponents.add(groupCombo);
        focusableComponents.add(mediaCombo);
        focusableComponents.add(nameField);

        //add help topics
		topics.add(new SelectMediaGroupTopic());
		topics.add(new SelectMediaTopic());
		topics.add(new MediaNameNewTopic());
	}
	
	private void setMedias()
	{
		if(groupCombo==null || mediaCombo==null)
			return;
		
		// The listener is removed so that removeAllItems, addItem and setSelectedItem do not
		// re-enter actionPerformed. It is added back at the end of the method.
		mediaCombo.removeActionListener(this);
		//calculate a representative mediaCombo so we can resize correctly
        JComboBox tempMediaCombo = new JComboBox();
        //get selected group from combo
        IMediaGroup group = (IMediaGroup) groupCombo.getSelectedItem();
        if(group!=null)
        {
        	// The combo is cleared only when a group is selected. With no group, the old items
        	// remain and nulls are published instead.
        	mediaCombo.removeAllItems();
        	Collection<IMedia> medias = group.getEditableMedias(false);
        	
        	if(medias!=null && medias.size()>0)
        	{
		        //get the editable medias in the selected media group
        		for(IMedia media:medias)
		        {
		        	mediaCombo.addItem(media);
		        	tempMediaCombo.addItem(media);
		        }
		        
		        // The remembered media is preferred. If it is not in the new list the selection
		        // stays as it was, and index 0 is the fallback when nothing is selected.
		        if(media!=null)
		        	mediaCombo.setSelectedItem(media);
		        if(mediaCombo.getSelectedItem()==null && mediaCombo.getItemCount()>0)
		        	mediaCombo.setSelectedIndex(0);

		        // The name field always starts from the selected media's toString, or stays empty
		        // when there is none.
		        nameField.setText("");
		        IMedia selectedMedia = (IMedia) mediaCombo.getSelectedItem();
				if(selectedMedia!=null)
					nameField.setText(selectedMedia.toString());
				
				// Group and media are published with this step as the source. When the group has
				// no editable medias, nothing is published.
				MediaGroupUpdateManager.setMediaGroup(EditExistingMediaStep.this, group);
				MediaUpdateManager.setMedia(EditExistingMediaStep.this, selectedMedia);
        	}
        }
        else
        {
			MediaGroupUpdateManager.setMediaGroup(EditExistingMediaStep.this, null);
			MediaUpdateManager.setMedia(EditExistingMediaStep.this, null);
        }

        Dimension comboSize = tempMediaCombo.getPreferredSize();
        if(comboSize.width<300)
        	comboSize.width=300;
        mediaCombo.setPreferredSize(comboSize);

		mediaCombo.addActionListener(this);
	}
	
	public IMedia getMedia()
	{
		return (IMedia) mediaCombo.getSelectedItem();
	}
	
	@Override public boolean saveChanges()
	{
		// The media is taken from the combo at save time, so any value set earlier through
		// setMedia is replaced.
		media = (IMedia) mediaCombo.getSelectedItem();
		
		// The name is trimmed before it is checked, so "  " becomes "" and the save is refused.
		String name = nameField.getText()==null ? "" : nameField.getText().trim();
		if(name.length()==0)
			return false;
		
		IMediaGroup selectedGroup = (IMediaGroup) groupCombo.getSelectedItem();
		if(selectedGroup!=null)
		{
	    	//check to see if a media with that name already exists
	    	Collection<IMedia> medias = selectedGroup.getEditableMedias(false);
			// The loop variable shadows the field. this.media is the media being renamed, and it
			// is skipped so that keeping its own name is allowed. The check is case-sensitive:
			// with "Gloss" already in the group, renaming another media to "Gloss" shows the
			// error, but "gloss" passes.
			for(IMedia media:medias)
			{
				if(!media.equals(this.media) && name.equals(media.getName()))
				{
					new MessageDialog(StepUtils.getString("bad_media_name"), null, MessageDialog.ERROR_MESSAGE, true, false).showDialog(true);
					return false;
				}
			}
		}

		//change to new "name" -- unless we are just changing the casing on the string
		if(!name.equalsIgnoreCase(media.getName()))
			media.rename(name);
		else
			media.save();
			
		// The saved media is published so that listeners of the media update manager see it.
		MediaUpdateManager.setMedia(this, media);

		return true;
    }

	@Override public String getHeadline()
	{
		return StepDefinition.EDIT_MEDIA_STEP.getDescription();
	}

	public String getName()
	{
		return StepDefinition.EDIT_MEDIA_STEP.getName();
	}

	@Override public String getID()
	{
		return StepDefinition.EDIT_MEDIA_STEP.getID();
	}
    
    @Override public StepState getState()
    {
		//This step is only complete if a new name has been entered
		boolean complete = groupCombo.getSelectedItem()!=null && mediaCombo.getSelectedItem()!=null && nameField.getText().trim().length()>0; 
		// Completion also requires that the step has been visited; a filled-in form on an
		// unvisited step still counts as INCOMPLETE.
		if(isVisited() && complete)
			return StepState.COMPLETED;
		
		return StepState.INCOMPLETE;
    }

	@Override public void actionPerformed(ActionEvent e)
	{
		// A group change rebuilds the media list. A media change copies that media's name into the
		// field, or clears the field when there is no selection, and publishes the media.
		if(e.getSource()==groupCombo)
		{
        	setMedias();
		}
		else if(e.getSource()==mediaCombo)
		{
			IMedia selectedMedia = (IMedia)mediaCombo.getSelectedItem();
			if(nameField!=null && selectedMedia!=null)
				nameField.setText(selectedMedia.toString());
			else if(nameField!=null)
				nameField.setText("");
			
			MediaUpdateManager.setMedia(this, selectedMedia);
		}
	}

    @Override public void prepareForDisplay()
    {
		IPrinter activePrinter = MediaManagerApp.getActivePrinter();
		// With no active printer, the combos keep whatever they held before.
		if(activePrinter==null)
			return;

    	//save current selection before removing items
    	groupCombo.removeActionListener(this);
        JComboBox tempGroupCombo = new JComboBox();
        // The earlier group is remembered so it can be reselected, through the model, if it is
        // still among the filtered groups.
        IMediaGroup previousGroup = (IMediaGroup) groupCombo.getSelectedItem();
        Collection<IMediaGroup> mediaGroups = activePrinter.getMediaGroups();
        groupCombo.removeAllItems();
        if(mediaGroups!=null)
        {
	    	for(IMediaGroup group:mediaGroups)
	    	{
	        	//only add groups that have editable medias
				Collection<IMedia> medias = group.getEditableMedias(false);
				if(medias!=null && medias.size()>0)
	    		{
	    			groupCombo.addItem(group);
	    			tempGroupCombo.addItem(group);
	    			
	    			if(previousGroup!=null && group.equals(previousGroup))
		        		groupCombo.getModel().setSelectedItem(group);
	    		}
	    	}
        }
    	// Index 0 is forced only when nothing was selected before, and only if at least one group
    	// survived the filter.
    	if(previousGroup==null && groupCombo.getItemCount()>0)
    		groupCombo.setSelectedIndex(0);
    		
        Dimension comboSize = tempGroupCombo.getPreferredSize();
        if(comboSize.width<300)
        	comboSize.width=300;
        groupCombo.setPreferredSize(comboSize);
    	groupCombo.addActionListener(this);
    	
        // setMedias is called directly because the listener was off while the group combo changed.
        setMedias();
    }
    
    public void setMedia(IMedia media)
    {
    	this.media = media;
    	if(media!=null)
    	{
	    	// Selecting the media's group may reach setMedias through actionPerformed. The
	    	// explicit call below makes sure the media list is rebuilt around this.media in every
	    	// case.
	    	IMediaGroup selectedGroup = media.getMediaGroup();
	    	if(selectedGroup!=null)
	    		groupCombo.setSelectedItem(selectedGroup);
    	}
    	
    	setMedias();
    }
}
