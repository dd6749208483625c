/*
 * Runs the grey balance table wizard step: one shared parent step stacks three substeps (choose or
 * create a grey balance entry of the mode, print its swatch, read the swatch to build the table)
 * above a test-image section. Mode switches arrive through processModeChange, which records the
 * mode's default grey balance entry so needsSaving can tell whether the user picked something new.
 * The chooser's CMSSelected decides which later substeps are enabled and what state they show. The
 * print and read substeps get progress callbacks that may come off the Swing thread and re-post
 * them to the event dispatch thread. saveChanges makes the chosen entry the mode's default and
 * saves the mode.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.TableFile;
import javax.swing.Box;
import javax.swing.SwingUtilities;
import onyx.core.colorprocess.IProfileStep;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.ReadSwatchDropdownButton;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.ReadSwatchTopic;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;
import onyx.printer.IPrinter;
import onyx.repository.ModeRepository;
import onyx.mediamanager.controls.ICMSChooserStep;
import onyx.mediamanager.helptopics.SelectGreyBalanceTableTopic;
import onyx.mediamanager.controls.PrintSwatchDropdownButton;
import onyx.mediamanager.helptopics.PrintGreyBalanceSwatchTopic;

public class GreyBalanceTableStep extends BasicStep implements IModeUpdateListener {
	/**
	 * Filters the mode's data when processModeChange looks for the current default grey balance
	 * entry.
	 */
	private static final CMSType stepType = CMSType.GREYBAL;

    /**
     * Mode being edited; null until processModeChange supplies one, and read directly by the
     * substeps through greyBalanceStep.mode.
     */
    IMode mode;
		
	/**
	 * Single shared step, created lazily by getInstance and reused with whichever wizard asked
	 * last.
	 */
	@GuardedBy("GreyBalaceTableStep.class")
	private static GreyBalanceTableStep instance;
	
	private ChooseProfileChooserStep chooseProfileStep;
	PrintSwatchStep printSwatchStep;
	BuildTableStep buildTableStep;

	/**
	 * Grey balance entry that was the mode's default when the mode was set, or the entry last
	 * saved; needsSaving compares the current choice against it by identity.
	 */
	private IModeData originalModeData = null;
		
	/**
	 * The first call constructs the step and builds its UI, so the listener registration and
	 * substeps exist once; later calls only rebind the wizard field.
	 */
	public static synchronized GreyBalanceTableStep getInstance(IWizard wizard) {
		if (instance == null) {
			instance = new GreyBalanceTableStep(wizard);
			instance.initUI();
		} else {
			instance.wizard = wizard;
		}
		return instance;
	}
	
	/**
	 * Parent is null because this is a top-level step; registering here means every later mode
	 * switch reaches processModeChange.
	 */
	private GreyBalanceTableStep(IWizard wizard) {
		super(wizard, null);
		
		ModeUpdateManager.addListener(this);
	}

	/**
	 * Clears topics, focusables and steps before refilling them, so calling this again (as
	 * processModeChange does for a null mode) does not duplicate substeps. Print and build start
	 * disabled until a selection in the chooser enables them.
	 */
	private void initUI() {
		topics.clear();
		focusableComponents.clear();
		
		stepUI = new TransPanel(new StackedBorderLayout(5, 5));
		stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));
		
		chooseProfileStep = new ChooseProfileChooserStep(this);
		printSwatchStep = new PrintSwatchStep(this);
		printSwatchStep.enableComponents(false);
		buildTableStep = new BuildTableStep(this);
		buildTableStep.enableComponents(false);
		
		steps.clear();
		steps.add(chooseProfileStep);
		steps.add(printSwatchStep);
		steps.add(buildTableStep);

		// Each substep is added NORTH in list order, so chooser, print and build stack top to
		// bottom, and focus order follows the same sequence.
		for (IStep step : steps) {
			stepUI.add(step.getUI(), BorderLayout.NORTH);
			focusableComponents.addAll(step.getFocusableComponents());
		}
		
		stepUI.add(createTestImageStep(false, true, AddSelectModeDataPanel.BUTTON_WIDTH + 5), BorderLayout.SOUTH);
	}

	public String getHeadline() {
		return StepDefinition.GREY_BALANCE_TABLE_STEP.getDescription();
	}

	public String getName() {
		return StepDefinition.GREY_BALANCE_TABLE_STEP.getName();
	}
	
	@Override
	public ArrayList<StatusPanelEntry> getStatusPanelEntries() {
		return StatusPanelCreator.createStatusPanels(mode);
	}
	
	/**
	 * A repeated mode instance is ignored. For a new mode with entries A (not default) and B
	 * (default), originalModeData becomes B; with no default entry it stays null.
	 */
	public void processModeChange(Object sender, IMode mode) {
		if (this.mode == mode) {
			return;
		}
		
		this.mode = mode;
		originalModeData = null;
		
		if (mode != null) {			
			// look for a default greyBalTable
			for (IModeData modeData : mode.getModeData(stepType)) {
				if (modeData.isDefault()) {
					originalModeData = modeData;
					break;
				}
			}
		} else {
			// With no mode the shared instance rebuilds its UI, so substeps tied to the previous
			// mode are replaced by fresh, disabled ones.
			instance.initUI();
		}
		
		// Called after mode and originalModeData are updated, so the base class works with the new
		// values.
		super.processModeChange(sender, mode);
	}
	
	/**
	 * The test image section is enabled only when enabled is true and the chooser's current
	 * selection has a table file that is present and valid.
	 */
	public void enableComponents(boolean enabled) {
		chooseProfileStep.enableComponents(enabled);
		printSwatchStep.enableComponents(enabled);
		buildTableStep.enableComponents(enabled);
		
		boolean hasTable = false;
		
		IModeData defaultGreyBalanceTable = defaultModeData();
		if (defaultGreyBalanceTable != null) {
			TableFile tableFile = defaultGreyBalanceTable.getTable();
			if ((tableFile != null) && tableFile.isValid()) {
				hasTable = true;
			}
		}
		
		enableTestImageStep(enabled && hasTable);
	}
	
	/**
	 * Returns the chooser's current selection, not the mode's stored default; both substeps use it
	 * as the entry they print or read.
	 */
	final IModeData defaultModeData() {
		return chooseProfileStep.getDefault();
	}
	
	final String getString(String key) {
		return StepUtils.getString(key);
	}
	
	/**
	 * Without a mode every control is disabled; otherwise controls are enabled and the chooser
	 * panel is pointed at the mode before the base class prepares the display.
	 */
	public void prepareForDisplay() {
		if (mode == null) {
			enableComponents(false);
		} else {
			enableComponents(true);
			chooseProfileStep.setMode(mode);				
		}			
		
		super.prepareForDisplay();
	}
	
	/**
	 * No mode means nothing can be saved. No selection counts as success because the table is
	 * optional. A selection is rejected only when both its table and its swatch are missing or
	 * invalid, so an entry with a printed swatch but no table yet is still stored as the default.
	 */
	@Override
	public boolean saveChanges() {
		if (mode == null) {
			return false;
		}

		IModeData greyBalanceTable = chooseProfileStep.getCMS();
		if (greyBalanceTable == null) {
			// greyBalanceTable not required for Step to be complete
			ErrorLog.getInstance().logInfo("Grey Balance Table not specified, but not needed to complete the workflow.");
			return true;
		}
		
		TableFile table = greyBalanceTable.getTable();
		
		if (((table == null) || !table.isValid())
				&& ((greyBalanceTable.getSwatch() == null) || !greyBalanceTable.getSwatch().isValid())) {
				return false;
		}
		
		mode.setDefaultModeData(greyBalanceTable);
		mode.save();
		
		// Remembering the saved entry makes needsSaving return false until the user picks a
		// different one.
		originalModeData = greyBalanceTable;
		return true;
	}

	/**
	 * True when the current selection is valid and is either not yet the default or a different
	 * object from the remembered entry; re-picking the remembered default yields false.
	 */
	@Override
	public boolean needsSaving() {
		IModeData greyBalanceTable = chooseProfileStep.getCMS();
		if (greyBalanceTable == null) {
			return false;			
		}
		
		return ((greyBalanceTable.isDefault() == false) || (greyBalanceTable != originalModeData))
				&& greyBalanceTable.isValid();
	}

	/**
	 * Third substep: reads the printed swatch to build the table, reporting progress through the
	 * IProfileStep callbacks on the read button.
	 */
	static class BuildTableStep extends BasicStep implements IProfileStep {
		protected StepProgressPanel buildTablePanel;
	
		private ReadSwatchDropdownButton readButton;
	
		final GreyBalanceTableStep greyBalanceStep;
	
		BuildTableStep(GreyBalanceTableStep greyBalanceStep) {
			super(greyBalanceStep.wizard, greyBalanceStep);
		
			this.greyBalanceStep = greyBalanceStep;
		
			String instructionText = greyBalanceStep.getString("greybalancetable_read_instructions");
			String successText = greyBalanceStep.getString("greybalancetable_read_success");
			String failureText = greyBalanceStep.getString("greybalancetable_read_failure");
		
			// The first argument is 1, 2 and 3 for the chooser, print and build panels, matching
			// their stacking order.
			this.buildTablePanel = new StepProgressPanel(3, instructionText, successText, failureText);
			this.readButton = new ReadSwatchDropdownButton(this);
		
			buildTablePanel.addTop(readButton);
			// Pads the button row by the chooser panel's button width.
			buildTablePanel.addTop(Box.createHorizontalStrut(AddSelectModeDataPanel.BUTTON_WIDTH));

			stepUI = buildTablePanel;
		
			focusableComponents.add(readButton);
		
			topics.add(new ReadSwatchTopic());
		}

		public void enableComponents(boolean enabled) {
			readButton.setEnabled(enabled);
			buildTablePanel.setEnabled(enabled);
		}
	
		@Override
		public String getHeadline() {
			return greyBalanceStep.getString("read_swatch");
		}
	
		@Override
		public String getName() {
			return greyBalanceStep.getString("read_swatch");
		}
	
		/**
		 * Returns a copy so callers cannot change this step's own topic list.
		 */
		@Override
		public ArrayList<ITopic> getTopics() {
			return new ArrayList<ITopic>(topics);
		}
	
		/**
		 * Mirrors the state into the progress panel and reports it to the parent step, so the
		 * parent tracks each substep's state.
		 */
		@Override
		public void setState(StepState state) {
			super.setState(state);
			buildTablePanel.setState(state);
			if (parentStep != null) {
				parentStep.setSubstepState(this, state);
			}
		}

	// IProfileStep
		public IPrinter getPrinter() {
			return MediaManagerApp.getActivePrinter();
		
		}

		/**
		 * Requires a mode to be set; otherwise dereferencing greyBalanceStep.mode fails.
		 */
		public IMedia getMedia() {
			return greyBalanceStep.mode.getMedia();
		}

		public IMode getMode() {
			return greyBalanceStep.mode;
		}

		/**
		 * The call may come from a worker thread; it re-posts itself with the same message to the
		 * event dispatch thread and returns, so the Swing updates below run only on that thread.
		 */
		public void profileFailed(final String message) {
			if (SwingUtilities.isEventDispatchThread() == false) {
				SwingUtilities.invokeLater( new Runnable() {
					public void run() {
						profileFailed(message);								
					}
				});
				return;
			}

			buildTablePanel.setState(StepProgressPanel.State.FAILURE);
			// A null message keeps the panel's own failure text; otherwise the detail text and the
			// message, bold under a rule, replace it as HTML.
			if (message != null) {
				buildTablePanel.setFailureMessage("<html>" + greyBalanceStep.getString("read_swatch_failure_detail") + 
													"<hr><b>" + message + "</b></html>");
			}
		
			setState(StepState.COMPLETED_WITH_ERROR);

			if (parentStep != null) {
				parentStep.setSubstepState(this, StepState.COMPLETED_WITH_ERROR);
			}
		}

		/**
		 * Marks the read as complete, then persists the mode through saveTableInfo, again only on
		 * the event dispatch thread.
		 */
		public void profileSucceeded() {
			if (SwingUtilities.isEventDispatchThread() == false) {
				SwingUtilities.invokeLater( new Runnable() {
					public void run() {
						profileSucceeded();								
					}
				});
				return;
			}

			/* 
			 * update status to show what is now available
			 */
			buildTablePanel.setState(StepProgressPanel.State.COMPLETE);
			if (parentStep != null) {
				parentStep.setSubstepState(this, StepState.COMPLETED);
			}

			setState(StepState.COMPLETED);

			/*
			 * reload the mode from the mode repository and save it.
			 */
			saveTableInfo();
		}
	
		/**
		 * Shows the panel as busy while a read is running.
		 */
		public void profileStarted() {
			if (SwingUtilities.isEventDispatchThread() == false) {
				SwingUtilities.invokeLater( new Runnable() {
					public void run() {
						profileStarted();								
					}
				});
				return;
			}

			buildTablePanel.setState(StepProgressPanel.State.BUSY);
		}
	
		/**
		 * A canceled read returns the panel to incomplete, not failure.
		 */
		public void profileCanceled() {
			if (SwingUtilities.isEventDispatchThread() == false) {
				SwingUtilities.invokeLater( new Runnable() {
					public void run() {
						profileCanceled();								
					}
				});
				return;
			}
			buildTablePanel.setState(StepProgressPanel.State.INCOMPLETE);
		}

		/**
		 * Entry the read works on: the chooser's current selection.
		 */
		public IModeData getModeData() {
			return greyBalanceStep.defaultModeData();
		}

		/**
		 * Reloads the current mode through ModeRepository and then saves it, returning the save's
		 * result; requires a non-null mode.
		 */
		final boolean saveTableInfo() {	
			ModeRepository.reloadMode(greyBalanceStep.mode);
				
			return greyBalanceStep.mode.save();
		}
	}

	/**
	 * Lets the user choose, create or rename the grey balance table of the mode.
	 */
	static class ChooseProfileChooserStep extends BasicStep implements ICMSChooserStep {
		private StepProgressPanel choosePanel;
		private AddSelectModeDataPanel CMSPanel;
	
		final GreyBalanceTableStep greyBalanceStep;
	
		/**
		 * Starts as COMPLETED because choosing a table is optional; the same instruction text
		 * serves as instruction, success and failure text.
		 */
		ChooseProfileChooserStep(GreyBalanceTableStep greyBalanceStep) {
			super(greyBalanceStep.wizard, greyBalanceStep);
		
			this.greyBalanceStep = greyBalanceStep;
		
			String instructionText = greyBalanceStep.getString("select_rename_greybalancetable");
		
			choosePanel = new StepProgressPanel(1, instructionText, instructionText, instructionText);
			CMSPanel = new AddSelectModeDataPanel(this, null, CMSType.GREYBAL, greyBalanceStep.getString("greybalancetable_create"), greyBalanceStep.getString("greybalancetable_name_exists"));
			choosePanel.addTop(CMSPanel);
	
			stepUI = choosePanel;

			focusableComponents.addAll(CMSPanel.getFocusableComponents());
		
			topics.add(new SelectGreyBalanceTableTopic());
		
			choosePanel.setState(StepProgressPanel.State.COMPLETE);
			setState(StepState.COMPLETED);
		}
	
		/**
		 * Same as getCMS; the parent's defaultModeData calls it.
		 */
		public IModeData getDefault() {
			return getCMS();
		}
	
		@Override
		public String getName() {
			return greyBalanceStep.getString("choose_greybalancetable");
		}
	
		public void enableComponents(boolean enabled) {
			CMSPanel.enableComponents(enabled);
			choosePanel.setEnabled(enabled);
		}

		public void setMode(IMode mode) {
			CMSPanel.setMode(mode);
		}

		public IModeData getCMS() {
			return CMSPanel.getCMS();
		}

		// ICMSChooserStep
		public void CMSSelected(IModeData greyBalanceTable) {
			// A null selection marks the chooser and both later substeps INCOMPLETE and disables
			// print and build.
			if (greyBalanceTable == null) {
				choosePanel.setState(StepProgressPanel.State.INCOMPLETE);
				setState(StepState.INCOMPLETE);
			
				greyBalanceStep.printSwatchStep.setState(StepState.INCOMPLETE);
				greyBalanceStep.buildTableStep.setState(StepState.INCOMPLETE);
			
				greyBalanceStep.printSwatchStep.enableComponents(false);
				greyBalanceStep.buildTableStep.enableComponents(false);
				return;
			}

			// With a selection, everything is enabled first and then narrowed. Example: swatch
			// valid, table invalid gives print COMPLETED, build INCOMPLETE but enabled, and the
			// test image disabled; an invalid swatch disables build and the test image whatever
			// the table holds.
			setState(StepState.COMPLETED);
			choosePanel.setState(StepProgressPanel.State.COMPLETE);
		
			greyBalanceStep.printSwatchStep.enableComponents(true);
			greyBalanceStep.buildTableStep.enableComponents(true);
			greyBalanceStep.enableTestImageStep(true);
		
			if (greyBalanceTable.getSwatch().isValid()) {
				greyBalanceStep.printSwatchStep.setState(StepState.COMPLETED);
			} else {
				greyBalanceStep.printSwatchStep.setState(StepState.INCOMPLETE);
				greyBalanceStep.buildTableStep.enableComponents(false);
				greyBalanceStep.enableTestImageStep(false);
			}
		
			if (greyBalanceTable.getTable().isValid()) {
				greyBalanceStep.buildTableStep.setState(StepState.COMPLETED);
			} else {
				greyBalanceStep.buildTableStep.setState(StepState.INCOMPLETE);
				greyBalanceStep.enableTestImageStep(false);
			}
		}
	}

	/**
	 * Second substep: prints the swatch of the chosen entry, reporting progress through the
	 * IProfileStep callbacks on the print button.
	 */
	static class PrintSwatchStep extends BasicStep implements IProfileStep {
		protected StepProgressPanel printSwatchPanel;
		private PrintSwatchDropdownButton printButton;
	
		StepState tempState1;
		StepProgressPanel.State tempState2;
	
		final GreyBalanceTableStep greyBalanceStep;

		PrintSwatchStep(GreyBalanceTableStep greyBalanceStep) {
			super(greyBalanceStep.wizard, greyBalanceStep);
		
			this.greyBalanceStep = greyBalanceStep;
		
			String instructionText = greyBalanceStep.getString("greybalancetable_print_instructions");
			String successText = greyBalanceStep.getString("greybalancetable_print_success");
			String failureText = greyBalanceStep.getString("greybalancetable_print_failure");
		
			this.printSwatchPanel = new StepProgressPanel(2, instructionText, successText, failureText);
			this.printButton = new PrintSwatchDropdownButton(this);
		
			printSwatchPanel.addTop(printButton);
			printSwatchPanel.addTop(Box.createHorizontalStrut(AddSelectModeDataPanel.BUTTON_WIDTH));
		
		
			stepUI = printSwatchPanel;
		
			focusableComponents.add(printButton);
		
			topics.add(new PrintGreyBalanceSwatchTopic());
		}

		public void enableComponents(boolean enabled) {
			printButton.setEnabled(enabled);
			printSwatchPanel.setEnabled(enabled);
		}

		@Override
		public String getHeadline() {
			return greyBalanceStep.getString("print_swatch");
		}

		@Override
		public String getName() {
			return greyBalanceStep.getString("print_swatch");
		}

		@Override
		public ArrayList<ITopic> getTopics() {
			return new ArrayList<ITopic>(topics);
		}

		/**
		 * Keeps the progress panel and the parent step in step with this substep's state.
		 */
		@Override
		public void setState(StepState state) {
			super.setState(state);
			printSwatchPanel.setState(state);
			if (parentStep != null) {
				parentStep.setSubstepState(this, state);
			}
		}
	

		// IProfileStep
		public IPrinter getPrinter() {
			return MediaManagerApp.getActivePrinter();
		}

		/**
		 * Requires a mode to be set, as in the build substep.
		 */
		public IMedia getMedia() {
			return greyBalanceStep.mode.getMedia();
		}

		public IMode getMode() {
			return greyBalanceStep.mode;
		}
	
		/**
		 * Re-posts to the event dispatch thread when called elsewhere, then shows failure with the
		 * optional message appended as bold HTML.
		 */
		public void profileFailed(final String message) {
			if (SwingUtilities.isEventDispatchThread() == false) {
				SwingUtilities.invokeLater( new Runnable() {
					public void run() {
						profileFailed(message);								
					}
				});
				return;
			}

			printSwatchPanel.setState(StepProgressPanel.State.FAILURE);
			if (message != null) {
				printSwatchPanel.setFailureMessage("<html>" + greyBalanceStep.getString("print_swatch_failure_detail") + 
													"<hr><b>" + message + "</b></html>");
			}
		
			setState(StepState.COMPLETED_WITH_ERROR);
			if (parentStep != null) {
				parentStep.setSubstepState(this, StepState.COMPLETED_WITH_ERROR);
			}
		}

		/**
		 * Marks printing complete; unlike the build substep it does not save the mode.
		 */
		public void profileSucceeded() {
			if (SwingUtilities.isEventDispatchThread() == false) {
				SwingUtilities.invokeLater( new Runnable() {
					public void run() {
						profileSucceeded();								
					}
				});
				return;
			}

			printSwatchPanel.setState(StepProgressPanel.State.COMPLETE);
			setState(StepState.COMPLETED);
			if (parentStep != null) {
				parentStep.setSubstepState(this, StepState.COMPLETED);
			}
		}

		public void profileStarted() {
			if (SwingUtilities.isEventDispatchThread() == false) {
				SwingUtilities.invokeLater( new Runnable() {
					public void run() {
						profileStarted();								
					}
				});
				return;
			}

			printSwatchPanel.setState(StepProgressPanel.State.BUSY);
		}
	
		public void profileCanceled() {
			if (SwingUtilities.isEventDispatchThread() == false) {
				SwingUtilities.invokeLater( new Runnable() {
					public void run() {
						profileCanceled();								
					}
				});
				return;
			}

			printSwatchPanel.setState(StepProgressPanel.State.INCOMPLETE);
		}

		/**
		 * Entry whose swatch is printed: the chooser's current selection.
		 */
		public IModeData getModeData() {
			return greyBalanceStep.defaultModeData();
		}
	}
}
