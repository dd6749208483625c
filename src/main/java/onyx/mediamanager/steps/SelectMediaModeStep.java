/*
 * A wizard step with three linked combo boxes: media group, media and mode. They are filled from
 * the active printer, and a group or media is listed only when it contains at least one editable
 * mode. Choosing an item refills only the boxes below it, and while the shared static active flag
 * is set, the choice is sent through the media-group, media and mode update managers. One instance
 * is created lazily and reused. It listens for printer changes, which rebuild the boxes, and for
 * mode changes from elsewhere, which reselect all three. In recalibration use, every mode choice
 * is checked and the navigation buttons and an error label are updated.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import net.jcip.annotations.GuardedBy;

import onyx.core.printer.SPPrinter;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.SelectMediaGroupTopic;
import onyx.mediamanager.helptopics.SelectMediaTopic;
import onyx.mediamanager.helptopics.SelectModeTopic;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.IPrinterUpdateListener;
import onyx.mediamanager.updates.MediaGroupUpdateManager;
import onyx.mediamanager.updates.MediaUpdateManager;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.updates.PrinterUpdateManager;
import onyx.mediamanager.wizard.AbstractWizard;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.BasicWizardManager;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.IWizardManager;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.CMSType;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.IPrinter;

public class SelectMediaModeStep extends BasicStep implements
		ActionListener, IModeUpdateListener, IPrinterUpdateListener 
{
	private JComboBox mediaGroupCombo;
	private JComboBox mediaCombo;
	private JComboBox modeCombo;
	
	/**
	 * Hidden when created and shown only by modeSelected in recalibration use, when the selected
	 * mode fails the recalibration check.
	 */
	private JLabel invalidRecalibrationErrorLabel;
	
	/**
	 * Static flag shared by all callers. While it is false, combo changes still refill the boxes
	 * but nothing is sent to the update managers. It is set by prepareForDisplay, cleared by
	 * cleanup, and cleared for a moment by setMode.
	 */
	private static boolean active = false;
	
	/**
	 * Overwritten on every getInstance call, so the shared instance follows the value from the
	 * most recent caller.
	 */
	private static boolean recalibration = false;
	@GuardedBy("SelectMediaModeStep.class")
	private static SelectMediaModeStep instance;
	
	/**
	 * Only the first call runs the constructor, which registers the listeners, and initUI. Every
	 * later call just swaps in the new wizard, so the boxes keep their items and selections
	 * between uses.
	 */
	public synchronized static SelectMediaModeStep getInstance(IWizard wizard, boolean recalibration) {
		if(instance == null) {
			instance = new SelectMediaModeStep(wizard);
			instance.initUI();
		} else {
			instance.wizard = wizard;
		}
		
		SelectMediaModeStep.recalibration = recalibration;
		
		return instance;
	}
	
	/**
	 * Registers with the mode and printer update managers. Since instance is only assigned while
	 * null, this happens once for the life of the class.
	 */
	private SelectMediaModeStep(IWizard wizard) {
		super(wizard, null);
		
		ModeUpdateManager.addListener(this);
		PrinterUpdateManager.addListener(this);
	}
	
	/**
	 * Sets active before the rest so that later combo changes are broadcast, then re-runs the
	 * recalibration check for the mode already selected.
	 */
	public void prepareForDisplay() {
		active = true;
		
		super.prepareForDisplay();
		
		modeSelected();
	}
	
	/**
	 * Returns the first LNCALB entry marked default, or null when none is. The next two helpers do
	 * the same for LNMODEL and LINEAR.
	 */
	private IModeData defaultModeData(IMode mode) {
		Collection col = mode.getModeData(CMSType.LNCALB);
		
		Iterator it = col.iterator();
		
		while(it.hasNext()) {
			IModeData data = (IModeData)it.next();
			
			if(data.isDefault()) {
				return data;
			}
		}
		
		return null;
	}
	
	private IModeData defaultDensitiesModeData(IMode mode) {
		Collection col = mode.getModeData(CMSType.LNMODEL);
		
		Iterator it = col.iterator();
		
		while(it.hasNext()) {
			IModeData data = (IModeData)it.next();
			
			if(data.isDefault()) {
				return data;
			}
		}
		
		return null;
	}
	
	private IModeData defaultLinearizationModeData(IMode mode) {
		Collection col = mode.getModeData(CMSType.LINEAR);
		
		Iterator it = col.iterator();
		
		while(it.hasNext()) {
			IModeData data = (IModeData)it.next();
			
			if(data.isDefault()) {
				return data;
			}
		}
		
		return null;
	}
	
	/**
	 * Does nothing unless recalibration is set and a mode is selected. The mode counts as valid
	 * when its default LNCALB data has a valid swatch and at least one of the default LNMODEL or
	 * LINEAR data has a valid table. Example: valid swatch, no LNMODEL data, valid LINEAR table
	 * gives valid. A valid swatch with neither table gives invalid.
	 */
	public void modeSelected() {
		if(recalibration) {
			IMode mode = (IMode)modeCombo.getSelectedItem();

			if(mode != null) {
				IModeData data = defaultModeData(mode);
				IModeData densitiesData = defaultDensitiesModeData(mode);
				IModeData linearizationData = defaultLinearizationModeData(mode);
				
				boolean valid = false;
				
				if(data != null && data.getSwatch() != null &&
						data.getSwatch().isValid() 
							&& ((densitiesData != null && densitiesData.getTable() != null 
								&& densitiesData.getTable().isValid()) || (linearizationData != null
								&& linearizationData.getTable() != null 
								&& linearizationData.getTable().isValid()))) {
					valid = true;
				}
				
				// The printer query can only turn valid on, never off. For example, a mode with no
				// swatch still passes when the printer answers SP_PRINTER_RECALIBRATE_YES_EX.
				int canRecalibrate = SPPrinter.canPrinterRecalibrate(MediaManagerApp.getActivePrinter().getName(), 
						mode.getMedia().getNameWithMediaGroup(), 
						mode.getName());
				
				if(canRecalibrate == SPPrinter.SP_PRINTER_RECALIBRATE_YES || 
						canRecalibrate == SPPrinter.SP_PRINTER_RECALIBRATE_YES_EX) {
					valid = true;
				}
				
				// Navigation buttons are changed only for an AbstractWizard whose manager is a
				// BasicWizardManager; otherwise only the error label reflects the result.
				if(wizard instanceof AbstractWizard) {
					IWizardManager wizMan = ((AbstractWizard)wizard).getWizardManager();
					
					if(wizMan instanceof BasicWizardManager) {
						((BasicWizardManager)wizMan).enableNavigationButtons(false, true, valid, false);
					}
				}
	
				invalidRecalibrationErrorLabel.setVisible(!valid);
			}
		}
	}
	
	/**
	 * Removes the action listener while rebuilding, so that removeAllItems and addItem do not fire
	 * actionPerformed and cascade or broadcast for every item. It then reattaches the listener and
	 * refills the media and mode boxes through updateMediaCombo. A null printer gives an empty
	 * list.
	 */
	private void updateMediaGroupCombo() {
		if (mediaGroupCombo == null) {
			return;
		}

		IPrinter curPrinter = MediaManagerApp.getActivePrinter();
		// A throwaway combo with the same items measures the width the items need. The real combo
		// cannot be measured because its fixed preferred size from the last rebuild would be
		// returned. The width is never less than 300: items needing 180 give 300, items needing
		// 420 keep 420.
		JComboBox computeSizeCombo = new JComboBox();

		mediaGroupCombo.removeActionListener(this);
		mediaGroupCombo.removeAllItems();

		Collection mediaGroups;

		if (curPrinter != null)
			mediaGroups = curPrinter.getMediaGroups();
		else
			mediaGroups = new ArrayList();

		if (mediaGroups != null) {
			Iterator mediaGroupIt = mediaGroups.iterator();

			while (mediaGroupIt.hasNext()) {
				IMediaGroup mediaGroup = (IMediaGroup) mediaGroupIt.next();

				boolean groupHasModes = false;

				Collection medias = mediaGroup.getEditableMedias(false);

				if (medias != null) {
					Iterator mediaIt = medias.iterator();

					while (mediaIt.hasNext()) {
						IMedia media = (IMedia) mediaIt.next();

						ArrayList modeList = media.getEditableModes(false);

						if (modeList != null && modeList.size() > 0) {
							groupHasModes = true;
							break;
						}
					}
				}

				if (groupHasModes) {
					computeSizeCombo.addItem(mediaGroup);
					mediaGroupCombo.addItem(mediaGroup);
				}
			}
		}

		Dimension minSize = computeSizeCombo.getPreferredSize();

		if (minSize.width < 300) {
			minSize.width = 300;
		}
		mediaGroupCombo.setPreferredSize(minSize);
		mediaGroupCombo.addActionListener(this);

		updateMediaCombo();
	}
	
	/**
	 * Refills the media box from the selected group, keeping only media with editable modes. If no
	 * group is selected, the existing items are left in place. It then continues the cascade into
	 * the mode box.
	 */
	private void updateMediaCombo() {
		if(mediaCombo == null) {
			return;
		}
		
		JComboBox computeSizeCombo = new JComboBox();
		
		mediaCombo.removeActionListener(this);
		
		IMediaGroup mediaGroup = (IMediaGroup)mediaGroupCombo.getSelectedItem();
		
		if(mediaGroup != null) {
			mediaCombo.removeAllItems();
			
			Collection medias = mediaGroup.getEditableMedias(false);
			
			if(medias != null && medias.size() > 0) {
				Iterator mediaIt = medias.iterator();
				
				while(mediaIt.hasNext()) {
					IMedia media = (IMedia)mediaIt.next();
					
					ArrayList modeList = media.getEditableModes(false);
					
					if(modeList != null && modeList.size() > 0) {
						computeSizeCombo.addItem(media);
						mediaCombo.addItem(media);
					}
				}
				
				// Adding items to an emptied JComboBox selects the first one, so the media
				// broadcast here is the first listed media.
				if(active) {
					MediaUpdateManager.setMedia(this, (IMedia)mediaCombo.getSelectedItem());
				}
			}
		}
		
		Dimension minSize = computeSizeCombo.getPreferredSize();

		if (minSize.width < 300) {
			minSize.width = 300;
		}
		mediaCombo.setPreferredSize(minSize);
		mediaCombo.addActionListener(this);

		updateModeCombo();
	}

	/**
	 * Lists every editable mode of the selected media without filtering. When active, it
	 * broadcasts the first mode, then re-runs the recalibration check for it.
	 */
	private void updateModeCombo() {
		if (modeCombo == null) {
			return;
		}

		JComboBox computeSizeCombo = new JComboBox();

		modeCombo.removeActionListener(this);

		IMedia media = (IMedia) mediaCombo.getSelectedItem();

		if (media != null) {
			modeCombo.removeAllItems();

			ArrayList modes = media.getEditableModes(false);

			Iterator it = modes.iterator();

			while (it.hasNext()) {
				IMode mode = (IMode) it.next();

				modeCombo.addItem(mode);
				computeSizeCombo.addItem(mode);
			}

			if (active) {
				ModeUpdateManager.setMode(this, (IMode) modeCombo
						.getSelectedItem());
			}
			modeSelected();
		}

		Dimension minSize = computeSizeCombo.getPreferredSize();

		if (minSize.width < 300) {
			minSize.width = 300;
		}

		modeCombo.setPreferredSize(minSize);

		modeCombo.addActionListener(this);
	}
	
	public String getHeadline() {
		return StepDefinition.SELECT_MODE_STEP.getDescription();
	}

	public String getName() {
		return StepDefinition.SELECT_MODE_STEP.getName();
	}
	
	/**
	 * An unvisited step is always INCOMPLETE. A visited step is COMPLETED only when all three
	 * boxes have a selection.
	 */
	public StepState getState() {
		if (!isVisited())
			return StepState.INCOMPLETE;

		boolean completed = mediaGroupCombo.getSelectedItem() != null &&
							 mediaCombo.getSelectedItem() != null &&
							 modeCombo.getSelectedItem() != null;
		
		if (completed && isVisited())
			return StepState.COMPLETED;
		else
			return StepState.INCOMPLETE;
	}
	
	/**
	 * Each box refills only the boxes below it. When active, broadcasts go out top-down: the group
	 * first, then the media and mode that the cascade selects. A mode change neither refills
	 * anything nor, when inactive, re-checks recalibration.
	 */
	public void actionPerformed(ActionEvent e) {
		Object selected = null;
		JComboBox source = null;

		if (e.getSource() instanceof JComboBox) 
			source = (JComboBox) e.getSource();
		else
			return;

		if (source == mediaGroupCombo) {
			if (active) {
				selected = mediaGroupCombo.getSelectedItem();
				MediaGroupUpdateManager.setMediaGroup(this, (IMediaGroup) selected);
			}
			
			updateMediaCombo();
		} else if (source == mediaCombo) {
			if (active) {
				selected = mediaCombo.getSelectedItem();
				MediaUpdateManager.setMedia(this, (IMedia) selected);
			}
			
			updateModeCombo();
		} else if(source == modeCombo) {
			if(active) {
				ModeUpdateManager.setMode(this, (IMode)modeCombo.getSelectedItem());
				
				modeSelected();
			}
		}
	}
	
	/**
	 * Brings all three boxes in line with the given mode. Nothing happens if the mode, its media
	 * or its media group is null. Active is cleared during the rebuild so that the cascading
	 * events do not broadcast intermediate picks. The final group, media and mode are then sent
	 * once, if the step was active.
	 */
	public void setMode(IMode mode) {
		if (mode == null)
			return;

		IMedia media = mode.getMedia();

		if (media != null) {
			IMediaGroup mediaGroup = media.getMediaGroup();

			if (mediaGroup != null) {
				boolean oldActive = active;
				active = false;

				updateMediaGroupCombo();

				// Selecting the group fires actionPerformed, which refills the media box for that
				// group before the media is selected on the next line; the same happens for media
				// and mode. So this order matters.
				mediaGroupCombo.setSelectedItem(mediaGroup);
				mediaCombo.setSelectedItem(media);
				modeCombo.setSelectedItem(mode);

				active = oldActive;

				modeSelected();

				if (active) {
					MediaGroupUpdateManager.setMediaGroup(this,
							(IMediaGroup) mediaGroupCombo.getSelectedItem());

					MediaUpdateManager.setMedia(this,
							(IMedia) mediaCombo.getSelectedItem());

					ModeUpdateManager.setMode(this,
							(IMode) modeCombo.getSelectedItem());
				}
			}
		}
	}
	
	/**
	 * Clears the help topics and focusable components first, so that a repeated call does not add
	 * them twice. The listeners are attached before updateMediaGroupCombo fills the boxes.
	 */
	public void initUI()
	{	
		topics.clear();
		focusableComponents.clear();

		stepUI = new TransPanel();
		stepUI.setLayout(new StackedBorderLayout( 5, 5 ));
		stepUI.setBorder(BorderFactory.createEmptyBorder( 20, 15, 0, 15 ));
		
		mediaGroupCombo = new JComboBox();
		mediaGroupCombo.setOpaque( false );
		mediaGroupCombo.addActionListener(this);

		mediaCombo = new JComboBox();
		mediaCombo.setOpaque(false);
		mediaCombo.addActionListener( this );
		
		modeCombo = new JComboBox();
		modeCombo.setOpaque(false);
		modeCombo.addActionListener( this );
		
		invalidRecalibrationErrorLabel = new JLabel(StepUtils.getString("recalibrate_mode_error"));
		invalidRecalibrationErrorLabel.setVisible(false);
		invalidRecalibrationErrorLabel.setForeground(Color.red);
		
		StepProgressPanel mediaGroupPanel = new StepProgressPanel( 1, StepUtils.getString("media_group_colon"));
		mediaGroupPanel.addTop( mediaGroupCombo );
		StepProgressPanel mediaPanel = new StepProgressPanel( 2, StepUtils.getString("media_name"));
		mediaPanel.addTop( mediaCombo );
		StepProgressPanel modePanel = new StepProgressPanel( 3, StepUtils.getString("mode_name_colon"));
		modePanel.addTop( modeCombo );
		stepUI.add( mediaGroupPanel, BorderLayout.NORTH );
		stepUI.add( mediaPanel, BorderLayout.NORTH );
		stepUI.add( modePanel, BorderLayout.NORTH );
		
		stepUI.add( invalidRecalibrationErrorLabel, BorderLayout.NORTH);
		
		updateMediaGroupCombo();
		
		focusableComponents.add( mediaGroupCombo );
		focusableComponents.add( mediaCombo );
		focusableComponents.add( modeCombo );

		topics.add( new SelectMediaGroupTopic() );
		topics.add( new SelectMediaTopic() );
		topics.add( new SelectModeTopic() );
	}
	
	/**
	 * Shows an error dialog and refuses unless getState is COMPLETED. Otherwise it sends the media
	 * and mode whether or not the step is active; the group is not sent.
	 */
	public boolean saveChanges()
	{
		if ( getState() != StepState.COMPLETED )
		{
			new MessageDialog(
					StepUtils.getString("empty_fields_error"),
					"", 0, true, false ).showDialog( true );
			return false;
		}

		MediaUpdateManager.setMedia( this, (IMedia)mediaCombo.getSelectedItem() );
		ModeUpdateManager.setMode( this, (IMode)modeCombo.getSelectedItem() );
		
		return true;
	}

	/**
	 * Ignores both arguments and rebuilds from MediaManagerApp.getActivePrinter().
	 */
	public void processPrinterChange( Object source, IPrinter printer )
	{
		updateMediaGroupCombo();
	}

	public void processModeChange( Object source, IMode mode )
	{
		// setMode broadcasts with this step as the source. Without this check, each of those
		// broadcasts would come back and call setMode again.
		if ( source == this )
			return;

		setMode( mode );
	}

	/**
	 * Stops broadcasting, but the shared instance stays registered and still reacts to printer and
	 * mode updates.
	 */
	public void cleanup()
	{
		active = false;
	}
}
