/*
 * Runs one wizard step where the user picks a media group, optionally picks a media type from a
 * list the printer supplies, and types a media name, then creates a new media or renames the
 * current one on save. getInstance builds a single shared instance and its Swing panel once; later
 * calls only swap the wizard. The media type list comes from SPPrinter and is held in a
 * RichDataList, and choosing an entry suggests a unique name for the name field. The step listens
 * to the group, media and printer update managers and publishes its own choices through them,
 * passing itself as source so it ignores its own events when they come back. A null media field
 * means create mode, and a set one means rename mode.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;

import net.jcip.annotations.GuardedBy;

import onyx.core.printer.SPPrinter;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.comboboxes.ExpandingComboBox;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.textfields.FileNameTextField;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.MediaGroupTopic;
import onyx.mediamanager.helptopics.MediaNameTopic;
import onyx.mediamanager.helptopics.NewMediaGroupTopic;
import onyx.mediamanager.printer.WorkflowMedia;
import onyx.mediamanager.printer.WorkflowMediaGroup;
import onyx.mediamanager.updates.IMediaGroupUpdateListener;
import onyx.mediamanager.updates.IMediaUpdateListener;
import onyx.mediamanager.updates.IPrinterUpdateListener;
import onyx.mediamanager.updates.MediaGroupUpdateManager;
import onyx.mediamanager.updates.MediaUpdateManager;
import onyx.mediamanager.updates.PrinterUpdateManager;
import onyx.mediamanager.utils.RichDataList;
import onyx.mediamanager.utils.RichDataList.RichDataItem;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.ColorInfo;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IPrinter;
import onyx.printer.InkConfig;

/**
 * Serves as the ActionListener for both the group combo and the media type combo, and tells their
 * events apart by source in actionPerformed.
 */
public class NewMediaStep extends BasicStep implements ActionListener, IMediaGroupUpdateListener, IMediaUpdateListener, IPrinterUpdateListener{

	
	protected FileNameTextField nameField;
	protected JComboBox groupCombo;
	protected JButton newGroupBtn;
	
	protected IMedia media;
    private IMediaGroup selectedGroup;
    
    protected ExpandingComboBox  mediaTypeCombo;
    protected JButton refreshButton;

    StepProgressPanel namePanel = null;
    StepProgressPanel mediaTypePanel = null;
    /**
     * Media type list for the active printer; null when none is available, in which case the type
     * panel is hidden and the name panel is numbered 2.
     */
    RichDataList  mediaList = null;
    /**
     * Name suggestion held back when the name field reported not valid; prepareForDisplay puts it
     * in the field and then clears it.
     */
    String strAutoDefaultName;
    /**
     * Cleared by saveChanges and processPrinterChange and set after every processMediaChange, so
     * the first cleared media change after a save or printer switch does not rebuild the type
     * combo.
     */
    boolean shouldReloadForMediaChange = false;
    
	@GuardedBy("NewMediaStep.class")
	
	private static NewMediaStep instance;
	
	/**
	 * Builds the instance and its UI only on the first call, under the class lock; later calls
	 * keep the existing panel and state and only replace the wizard reference.
	 */
	public synchronized static NewMediaStep getInstance(IWizard wizard) {
		if (instance == null) {
			instance = new NewMediaStep(wizard);
			instance.initUI();
		} else {
			instance.wizard = wizard;
		}
		return instance;
	}
	
	/**
	 * Private so that instances come only through getInstance, which keeps the update manager
	 * registrations to one per instance.
	 */
	private NewMediaStep(IWizard wizard) {
		super(wizard, null);
		MediaGroupUpdateManager.addListener(this);
		MediaUpdateManager.addListener(this);
		PrinterUpdateManager.addListener(this);
	}
	
	private void initUI() {
		// Clears the inherited topic and focus lists before they are filled again at the end of
		// this method.
		topics.clear();
		focusableComponents.clear();
		
		media = null;
		
		// instantiate the main step panel
		stepUI = new TransPanel();
		stepUI.setLayout(new StackedBorderLayout(5, 5));
		stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));
		
		// add the media group selection 
		StepProgressPanel groupPanel = new StepProgressPanel(1, StepUtils.getString("select_media_group"));
		groupCombo = new JComboBox();
		groupCombo.setOpaque(false);
		resetGroupsCombo(null);
		
		newGroupBtn = new JButton(ImageUtil.createImageIcon(getClass(), "images/add.png"));
		newGroupBtn.setPressedIcon(ImageUtil.createImageIcon(getClass(), "images/addPressed.png"));
		
		newGroupBtn.setContentAreaFilled(false);
		newGroupBtn.setBorderPainted(false);
		newGroupBtn.setFocusPainted(false);
		newGroupBtn.setBorder(BorderFactory.createEmptyBorder());
		newGroupBtn.setOpaque(false);
		newGroupBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Switches the wizard to the new group step and then prepares it, which by that
				// point has become the current step.
				MediaManagerApp.displayStep(StepDefinition.NEW_MEDIA_GROUP_STEP.getName());
				MediaManagerApp.getWizard().getCurrentStep().prepareForDisplay();
			}
			
		});
		
		Dimension groupComboSize = groupCombo.getPreferredSize();
		// Widens the combo to at least 300 pixels: a preferred width of 180 becomes 300, while 350
		// is kept.
		if (groupComboSize.width < 300) {
			groupComboSize.width = 300;
		}
		groupCombo.setPreferredSize(groupComboSize);

		TransPanel groupButtonPanel = new TransPanel();
		groupButtonPanel.setLayout(new StackedBorderLayout(5, 5));
		groupButtonPanel.add(groupCombo, BorderLayout.WEST);
		groupButtonPanel.add(newGroupBtn, BorderLayout.WEST);
		groupPanel.addTop(groupButtonPanel);
		
		
		// add the name field
		nameField = new FileNameTextField(57);
		nameField.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				// Enter advances the wizard straight from the name field; any other key hides the
				// step tip.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					MediaManagerApp.getWizard().next();
				} else
					MediaManagerApp.hideStepTip();
			}

		});
		
		Dimension nameFieldSize = nameField.getPreferredSize();
		if (nameFieldSize.width < 300) {
			nameFieldSize.width = 300;
		}
		nameField.setPreferredSize(nameFieldSize);
		nameField.requestFocusInWindow();
		
		namePanel = new StepProgressPanel(2, StepUtils.getString("media_name_create"));
		namePanel.addTop(nameField);
				
		refreshButton = new JButton(ImageUtil.createImageIcon(getClass(), "images/refresh.png"));
	    refreshButton.setPressedIcon(ImageUtil.createImageIcon(getClass(), "images/refreshPressed.png"));
		
	    refreshButton.setContentAreaFilled(false);
	    refreshButton.setBorderPainted(false);
	    refreshButton.setFocusPainted(false);
	    refreshButton.setBorder(BorderFactory.createEmptyBorder());
	    refreshButton.setToolTipText(StepUtils.getString("refresh"));
	    
	    refreshButton.addActionListener(new ActionListener() {

	    	//Reload the media list for the active printer.
			public void actionPerformed(ActionEvent e) {
				if (mediaList != null) {   		
					IPrinter p = MediaManagerApp.getActivePrinter();
					if (p != null) {
						String smedia = "";
			   			if (media != null) {
			   				smedia = media.getName();
			   			}
			   			//Set the MediaManagerApp to display as wait cursor
			   			Cursor cur = stepUI.getCursor();
			   			// The component two levels above the step panel gets the wait cursor, and
			   			// afterwards it gets the cursor that was read from stepUI.
			   			Component wizard = stepUI.getParent().getParent();
			   			if (wizard != null) {
			   				wizard.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
			   			}
			   			// Fetches the list again, using the current media's name or "" in create
			   			// mode, then refills the combo for the active printer.
			   			mediaList = RichDataList.updateList(SPPrinter.getMediaTypeList(p.getName(), smedia), mediaList); 
			   			resetMediaTypeCombo(p);
			   			
			   			//revert to regular cursor
			   			if(wizard != null)
			   			wizard.setCursor(cur);
					}
				}
			}
			
		});
	    
		mediaTypePanel = new StepProgressPanel(2, StepUtils.getString("select_media_type"));
		mediaTypeCombo = new ExpandingComboBox();
		
		// Reuses the name field's widened size so the type combo and the name field line up.
		mediaTypeCombo.setPreferredSize(nameFieldSize);

		mediaTypeCombo.setMaximumRowCount(28);
		
		mediaTypePanel.addTop(mediaTypeCombo);
		mediaTypePanel.addTop(refreshButton);
		
		// initialize the media quick list
		IPrinter p = MediaManagerApp.getActivePrinter();
		if (p != null) {
			String smedia = "";
			if (media != null) {
				smedia = media.getName();
			}  
			
			if (mediaList == null) {
				mediaList = RichDataList.createFromXML(SPPrinter.getMediaTypeList(p.getName(), smedia));
			} else {
				mediaList = RichDataList.updateList(SPPrinter.getMediaTypeList(p.getName(), smedia), mediaList);
			}
			/*
			 * Don't show the mediaTypePanel if there is no mediaList.
			 */
			if(mediaList != null) {
				// With a type list, the type panel is step 2 and the name becomes step 3; without
				// one, the panel is hidden and the name stays step 2.
				namePanel.setStepNumber(3);
				// Passing null skips fetching the list again and only fills the combo from the
				// list just loaded.
				resetMediaTypeCombo(null);
			} else {
				mediaTypePanel.setVisible(false);
			}
		}
		
		// add all panels
		stepUI.add(groupPanel, BorderLayout.NORTH);
		stepUI.add(mediaTypePanel, BorderLayout.NORTH);
		stepUI.add(namePanel, BorderLayout.NORTH);
			    
		// add all focusable components
		focusableComponents.add(groupCombo);
		focusableComponents.add(newGroupBtn);
		focusableComponents.add(nameField);
		
		topics.add(new MediaGroupTopic());
		topics.add(new NewMediaGroupTopic());
		topics.add(new MediaNameTopic());
		
	}
	
	@Override
	public void prepareForDisplay() {
		setFocusedComponent(nameField);
		// A pending suggestion is put in the field and fully selected, so typing replaces it, and
		// is then used up. Otherwise, in rename mode, the type combo is rebuilt, which also locks
		// it because media is set.
		if (mediaList != null && strAutoDefaultName.isEmpty() == false) {
			nameField.setText(strAutoDefaultName);
			nameField.setSelectionStart(0);
			nameField.setSelectionEnd(strAutoDefaultName.length()); 
			strAutoDefaultName = "";
		} else if (media != null && mediaList != null) {   		
			IPrinter p = MediaManagerApp.getActivePrinter();
			resetMediaTypeCombo(p);
		}
		super.prepareForDisplay();
	}
	
	/**
	 * Detaches this listener while the items are rebuilt, so filling and selecting publishes no
	 * group change on its own. It selects the given group, or otherwise the first item, then
	 * publishes the result and records it in selectedGroup. actionPerformed and
	 * processMediaGroupChange compare against that record.
	 */
	protected void resetGroupsCombo(IMediaGroup selectedGroup) {
		groupCombo.removeActionListener(this);
		
		// clear the groups combo box
		groupCombo.removeAllItems();
		
		// add all mediagroups to the combo box
		if (MediaManagerApp.getActivePrinter() != null) {
			// Casts the printer's group collection so that each element can be iterated as an
			// IMediaGroup.
			for (IMediaGroup g : (Collection<IMediaGroup>) (Collection) MediaManagerApp.getActivePrinter().getMediaGroups()) {
				groupCombo.insertItemAt(g, groupCombo.getItemCount());
			}
		}
		
		// set the selection if it was given
		if (selectedGroup != null)
			groupCombo.getModel().setSelectedItem(selectedGroup);
		else
			groupCombo.setSelectedIndex(-1);
		
		// if noting is selected then select the first item
		if (groupCombo.getSelectedItem() == null && groupCombo.getItemCount() > 0)
			groupCombo.setSelectedIndex(0);
		
		// reset the mediagroup manager
		MediaGroupUpdateManager.setMediaGroup(this, (IMediaGroup) groupCombo.getSelectedItem());
		this.selectedGroup = (IMediaGroup) groupCombo.getSelectedItem();
		
		groupCombo.addActionListener(this);
	}
	
	/**
	 * Returns false and hides the type panel, renumbering the name to step 2, when no list is
	 * available. With a printer, it first fetches the list again using the media's group-qualified
	 * name. Otherwise it shows the panel, refills the combo and selects the list's default index.
	 */
	protected boolean resetMediaTypeCombo(IPrinter printer) {
		int defaultIndex = -1;
		strAutoDefaultName = "";
		
		if (printer != null) {
			String smedia = "";
			if (media != null) {
				smedia = media.getNameWithMediaGroup();
			}
			if (mediaList == null) {
				mediaList = RichDataList.createFromXML(SPPrinter.getMediaTypeList(printer.getName(), smedia));
			} else {
				mediaList = RichDataList.updateList(SPPrinter.getMediaTypeList(printer.getName(), smedia), mediaList);
			}
			
			if(mediaList == null) {
				mediaTypePanel.setVisible(false);
				namePanel.setStepNumber(2);
				stepUI.validate();
				return false;
			}
			
		}
		
		// if its null then hide the combo and elements associated with it
		if (mediaList == null) {
			mediaTypePanel.setVisible(false);
			namePanel.setStepNumber(2);
			stepUI.validate();
			return false;
		}
		
		// otherwise make sure its visible
		if (!mediaTypePanel.isVisible()) {
			mediaTypePanel.setVisible(true);
			namePanel.setStepNumber(3);
			stepUI.validate();
		}
		
		// clear the media type combo box
		mediaTypeCombo.removeAllItems();
		// Detached while items are added and the default is selected, so these changes do not
		// reach actionPerformed and autoFillName; it is attached again before returning true.
		mediaTypeCombo.removeActionListener(this);
		
		defaultIndex = mediaList.getDefaultIndex();
		
		for (RichDataItem item : mediaList.getDataItems()) {
			mediaTypeCombo.addItem(item.displayName);
		}
		
		mediaTypeCombo.resizePopup();
		
		// by default enable the media type selection and refresh button
		mediaTypeCombo.setEnabled(true);
		refreshButton.setEnabled(true);
		
		// select the default index
		mediaTypeCombo.setSelectedIndex(defaultIndex);
		
		// In create mode the default entry suggests a name without a duplicate dialog; in rename
		// mode the combo and refresh button are locked so the type of an existing media can't
		// change.
		if (defaultIndex > -1) {
			if (media == null) {
				autoFillName(mediaList.getName(defaultIndex), false);
			} else {
				mediaTypeCombo.setEnabled(false);
				refreshButton.setEnabled(false);
			}
		}
		
		mediaTypeCombo.addActionListener(this);
		return true;
	}
	
	@Override
	public Component getDefaultFocusedComponent() {
		return nameField;
	}
	
	@Override
	public String getHeadline() {
		return StepDefinition.NEW_MEDIA_STEP.getDescription();
	}
	
	@Override
	public String getName() {
		return StepDefinition.NEW_MEDIA_STEP.getName();
	}
	
	@Override
	public StepState getState() {
		String nameFieldText = nameField.getText();
		
		// Needs a name that is not blank and a selected group; COMPLETED is reported only once the
		// step has also been visited.
		boolean complete = (nameFieldText != null && nameFieldText.trim().length() > 0 && groupCombo.getSelectedItem() != null);
		
		return (isVisited() && complete ? StepState.COMPLETED : StepState.INCOMPLETE);
	}

	/**
	 * An empty name or one ending in "." always shows an error dialog; a null group fails
	 * silently. A name equal, ignoring case, to another editable media in the group fails, and
	 * display decides only whether that dialog is shown. Renaming "Gloss" to "gloss" passes,
	 * because the only match is media itself.
	 */
	private boolean nameIsValid(IMediaGroup group, String name, boolean display) {
		if (name != null)
			name = name.trim();
		
		if (name == null || name.length() == 0) {
			new MessageDialog(StepUtils.getString("no_name"), null, MessageDialog.ERROR_MESSAGE, true, false).showDialog(true);
			return false;
		}
		
		if (name.endsWith(".")) {
			new MessageDialog(StepUtils.getString("no_end_period"), null, MessageDialog.ERROR_MESSAGE, true, false).showDialog(true);
			return false;
		}
		
		if (group == null)
			return false;
		
		// check if its a bad media name
		for (IMedia m : (Collection<IMedia>) (Collection) group.getEditableMedias(true)) {
			if (m.getName().equalsIgnoreCase(name) && (media == null || media != m)) {
				if (display) {
					MessageDialog dialog = new MessageDialog(StepUtils.getString("bad_media_name"), null, MessageDialog.ERROR_MESSAGE, true, false);
					dialog.showDialog(true);
				}
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	public boolean saveChanges() {
		shouldReloadForMediaChange = false;
		// get the selected media group
		IMediaGroup group = (IMediaGroup) groupCombo.getSelectedItem();

		// if no available mediagroups make one and add it to the printer
		if (group == null) {
			IPrinter printer = MediaManagerApp.getActivePrinter();
			
			if (printer == null) {
				return false;
			} else {
				group = new WorkflowMediaGroup("Default", printer);
				printer.addMediaGroup(group);
				group.save();
				MediaGroupUpdateManager.setMediaGroup(this, group);
			}
		}
		
		// get the new media name
		String name = nameField.getText();
		if (name != null)
			name = name.trim();
		
		if (!nameIsValid(group, name, true)) {
			return false;
		}

		// if there is no media, create one and add it to the selected mediagroup
		if (media == null) {
			// The selected type index picks the ink setting (custom1) and the color setting
			// (custom2); the color is looked up only when an ink value exists.
			int idx = mediaTypeCombo.getSelectedIndex();
			WorkflowMedia m = new WorkflowMedia(name, group);
			group.addMedia(m);
			if (mediaList != null) {

				String sInk = mediaList.getCustom1(idx);
				if (sInk != null ) {
					// findInkConfig returns null when no configuration has that exact name.
					m.setInkConfig(findInkConfig(sInk));
					
					String sColor = mediaList.getCustom2(idx);
					if (sColor != null) {
						m.setColorInfo(findColorInfo(sColor));
					}
				}
			}
			// Keeping the new media switches the step to rename mode, so a later save renames it
			// and does not create a second one.
			media = m;
			m.save();
			if (mediaList != null) {
				String id = mediaList.getId(idx);
				if (id != null) {
					// Uses the list entry's id with the media's group-qualified name, and runs
					// only after the media has been saved.
					SPPrinter.autoMediaOptions(MediaManagerApp.getActivePrinter().getName(), m.getNameWithMediaGroup(), id);
				}
			}
		}
		// else rename the mediaName
		else {
			if (name == null)
				return false;
			// check if it has changed
			if (!name.equalsIgnoreCase(media.getName())) {
				// its a new name, so rename the media
				media.rename(name);
			}
		}
		// Published with this step as source, so its own processMediaChange returns at once.
		MediaUpdateManager.setMedia(this, media);
		return true;
	}
	
	/**
	 * Searches the active printer's ink configurations one by one for an exact, case-sensitive
	 * name; returns null when there is no list or no match.
	 */
	private InkConfig findInkConfig(String sInk) {
		Collection<onyx.printer.InkConfig> cfgs = MediaManagerApp.getActivePrinter().getAllInkConfigurations();
		if (cfgs != null) {
			for (onyx.printer.InkConfig cfg : cfgs) {
				if (cfg.getName().equals(sInk)) {
					return cfg;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Same exact-name search over the printer's color setups.
	 */
	private ColorInfo findColorInfo(String sColor) {
		Collection<onyx.printer.ColorInfo> cis = MediaManagerApp.getActivePrinter().getAllColorSetups();
		if (cis == null) {
			return null;
		}
		
		for (onyx.printer.ColorInfo ci : cis) {
			if (ci.getName().equals(sColor)) {
				return ci;
			}
		}
		return null;
	}
	
	/**
	 * @see IMediaGroupUpdateListener.processMediaGroupChange
	 */
	@Override
	public void processMediaGroupChange(Object source, IMediaGroup mediaGroup) {
		// Skips its own events and those for the group already selected. Media is cleared,
		// returning to create mode, only when the incoming group differs from the current
		// selection; then the combo is rebuilt with that group selected.
		if (source == this || mediaGroup == selectedGroup)
			return;
		
		// reset the media if the selected group changes
		if (groupCombo != null) {
			IMediaGroup group = (IMediaGroup) groupCombo.getSelectedItem();
			if (group != null && !group.equals(mediaGroup))
				media = null;
		}
		
		resetGroupsCombo(mediaGroup);
	}
	
	/**
	 * @see IMediaUpdateListener.processMediaChange
	 */
	@Override
	public void processMediaChange(Object source, IMedia mediaChanged) {
		if (source == this)
			return;
		
		// A null media clears the name and may rebuild the type combo; a non-null media loads its
		// name and selects its group, and through actionPerformed that publishes a group change if
		// the group differs.
		media = mediaChanged;
		if (mediaChanged == null) {
			// clear the field
			nameField.setText("");
	   		if (mediaList != null && shouldReloadForMediaChange == true) { 		
					IPrinter p = MediaManagerApp.getActivePrinter();
					resetMediaTypeCombo(p);
			}
		}
		else {
			nameField.setText(mediaChanged.getName());
			groupCombo.setSelectedItem(mediaChanged.getMediaGroup());
		}
		// Set after handling, so only a cleared media that follows an earlier change triggers the
		// reload above.
		shouldReloadForMediaChange = true;
	}
	
	public void setMediaGroup(IMediaGroup group) {
		resetGroupsCombo(group);
	}
	
	/**
	 * @see ActionListener
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// The group is published only when it differs from the recorded one; a media type choice
		// suggests a name and may show one duplicate dialog.
		if (event.getSource() == groupCombo) {
			IMediaGroup group = (IMediaGroup) groupCombo.getSelectedItem();
			if (group != selectedGroup) {
				selectedGroup = group;
				MediaGroupUpdateManager.setMediaGroup(this, group);
			}
		} else if (event.getSource() == mediaTypeCombo) {  
			int index = mediaTypeCombo.getSelectedIndex();
			autoFillName(mediaList.getName(index), true);
		}
	}

	/**
	 * Starts from the trimmed entry name and appends " - 2", " - 3" and so on until nameIsValid
	 * accepts it: if "Matte" and "Matte - 2" exist, "Matte - 3" results. depth is set to false
	 * after the first try, so at most one duplicate dialog appears.
	 */
	private void autoFillName(String strName, boolean depth)
	{
		if (strName == null)
			return;
		String strAutoname = strName.trim();
		
		IMediaGroup mg = (IMediaGroup) groupCombo.getSelectedItem();
		if (mg != null) {
			int autoID = 2;
			String strOrig = strAutoname;
			while (nameIsValid(mg, strAutoname, depth) == false) {
				strAutoname = String.format("%s - %d", strOrig, autoID++);
				depth = false;
			}
		}
		// When the field reports not valid, the suggestion waits in strAutoDefaultName for
		// prepareForDisplay; otherwise it is written straight in.
		if (!nameField.isValid()) {
			strAutoDefaultName = strAutoname;
		} else {
			nameField.setText(strAutoname);
		}
		nameField.requestFocusInWindow();
	}
	
	@Override
	public void processPrinterChange(Object source, IPrinter printer) {
		// On a printer change the groups are rebuilt selecting the first one, the type list is
		// fetched for the new printer, and the reload flag is cleared.
		resetGroupsCombo(null);
		resetMediaTypeCombo(printer);
		shouldReloadForMediaChange = false;
	}
}
