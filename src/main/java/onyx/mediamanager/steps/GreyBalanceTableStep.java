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

/**
 * Wizard step for the grey balance table: it nests the choose, print-swatch and build-table
 * substeps and follows mode changes so it can track the default table of the current mode.
 */
public class GreyBalanceTableStep extends BasicStep implements IModeUpdateListener {
	private static final CMSType stepType = CMSType.GREYBAL;

    IMode mode;
		
	@GuardedBy("GreyBalaceTableStep.class")
	private static GreyBalanceTableStep instance;
	
	private ChooseProfileChooserStep chooseProfileStep;
	PrintSwatchStep printSwatchStep;
	BuildTableStep buildTableStep;

	private IModeData originalModeData = null;
		
	/**
	 * Single shared instance; a later call keeps the built UI and only rebinds the wizard passed
	 * in.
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
	
	private GreyBalanceTableStep(IWizard wizard) {
		super(wizard, null);
		
		// Registered once, from the constructor, so the singleton gets mode changes for the whole
		// life of the process.
		ModeUpdateManager.addListener(this);
	}

	/**
	 * Rebuilds every substep from scratch, so it also serves as a reset; the lists are cleared
	 * first so components are not added twice.
	 */
	private void initUI() {
		topics.clear();
		focusableComponents.clear();
		
		stepUI = new TransPanel(new StackedBorderLayout(5, 5));
		stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));
		
		chooseProfileStep = new ChooseProfileChooserStep(this);
		printSwatchStep = new PrintSwatchStep(this);
		// Printing and building stay disabled until a table is chosen;
		// ChooseProfileChooserStep.CMSSelected turns them on.
		printSwatchStep.enableComponents(false);
		buildTableStep = new BuildTableStep(this);
		buildTableStep.enableComponents(false);
		
		steps.clear();
		steps.add(chooseProfileStep);
		steps.add(printSwatchStep);
		steps.add(buildTableStep);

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
	
	public void processModeChange(Object sender, IMode mode) {
		// A repeat of the same mode instance is ignored, which also skips the UI reset for a
		// second null.
		if (this.mode == mode) {
			return;
		}
		
		this.mode = mode;
		// Cleared before the lookup so a mode with no default table leaves originalModeData null.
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
			// A null mode resets the substeps, dropping whatever they showed for the old mode.
			instance.initUI();
		}
		
		super.processModeChange(sender, mode);
	}
	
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
		
		// The test image needs a valid table on the current selection, not just enabled
		// components.
		enableTestImageStep(enabled && hasTable);
	}
	
	final IModeData defaultModeData() {
		return chooseProfileStep.getDefault();
	}
	
	final String getString(String key) {
		return StepUtils.getString(key);
	}
	
	public void prepareForDisplay() {
		if (mode == null) {
			enableComponents(false);
		} else {
			enableComponents(true);
			chooseProfileStep.setMode(mode);				
		}			
		
		super.prepareForDisplay();
	}
	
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
		
		// A selection with neither a valid table nor a valid swatch is refused and the mode is
		// left unsaved.
		if (((table == null) || !table.isValid())
				&& ((greyBalanceTable.getSwatch() == null) || !greyBalanceTable.getSwatch().isValid())) {
				return false;
		}
		
		mode.setDefaultModeData(greyBalanceTable);
		mode.save();
		
		// Recorded after the save so needsSaving reports false until the selection changes again.
		originalModeData = greyBalanceTable;
		return true;
	}

	@Override
	public boolean needsSaving() {
		IModeData greyBalanceTable = chooseProfileStep.getCMS();
		if (greyBalanceTable == null) {
			return false;			
		}
		
		// Saving is needed when the selection is not yet the default or differs from the last
		// saved one, and only if it is valid.
		return ((greyBalanceTable.isDefault() == false) || (greyBalanceTable != originalModeData))
				&& greyBalanceTable.isValid();
	}
}
