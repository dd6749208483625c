/*
 * Singleton wizard step that drives the ICC workflow: choosing an ICC mode data, printing and
 * reading a swatch, setting options, building the ICC and optionally building an SC table. It owns
 * the six sub-steps and the state they share: the current mode, the chosen cmmType, a lazily
 * created Profile, and the ICC and SCET defaults recorded at the last mode change or save. Mode
 * and mode-data update events reset that state and remove SCET tables when the ICC changes;
 * saveChanges makes the chosen ICC the mode default.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;

import net.jcip.annotations.GuardedBy;

import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.security.Definitions;
import onyx.framework.security.Definitions.ProfilerFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.updates.IModeDataUpdateListener;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeDataUpdateManager;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.CMMType;
import onyx.printer.CMSType;
import onyx.printer.ColorInfo;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.IPrinter;
import onyx.printer.TableFile;
import onyx.printer.modedata.ICCModeData;

import org.apache.commons.vfs.FileObject;

/**
 * The ICC Swatch step for the media manager wizard
 */
public class ICCSwatchStep extends BasicStep implements IModeDataUpdateListener, IModeUpdateListener {
	private static final CMSType stepType = CMSType.ICC;
	IMode mode;
	/**
	 * Written by the print button and the choose step; read when printing, editing options,
	 * managing presets and reading the swatch.
	 */
	CMMType cmmType = CMMType.ONYX; //default
	
	/**
	 * getInstance creates it once and only swaps the wizard on later calls.
	 */
	@GuardedBy("ICCSwatchStep.class") private static ICCSwatchStep instance; 	
	
	ICCSwatchStep$ChooseICCChooserStep chooseICCStep;
	ICCSwatchStep$PrintSwatchStep printSwatchStep;
	ICCSwatchStep$ReadSwatchStep readSwatchStep;
	ICCSwatchStep$BuildOptionsStep buildOptionsStep;
	ICCSwatchStep$BuildICCStep buildICCStep;
	ICCSwatchStep$CreateSCTableStep createSCTableStep;
	
	/**
	 * Created lazily by getProfile for the default mode data, replaced by the choose step on each
	 * selection and disposed by cleanup.
	 */
	Profile profile;
	
	/**
	 * Defaults at the last mode change or save; needsSaving compares the current choice with them.
	 */
	private IModeData originalIcc;
	private IModeData originalSct;
	
	/**
	 * Set as a side effect of getPrinterIccPresetPath and stays false until that method first
	 * runs.
	 */
	boolean hasPrinterPresets = false;
	
	/**
	 * Computed once and cached; an empty string means no printer presets.
	 */
	private String printerIccOptionPath = null;
	
	/**
	 * Retrieves the instance of the ICC Swatch step.
	 * @param wizard The wizard
	 */
	public static synchronized ICCSwatchStep getInstance(IWizard wizard) {
		if (instance == null) {
			instance = new ICCSwatchStep(wizard);
			// initUI runs only for the first instance; later calls keep the existing sub-steps.
			instance.initUI();
		} else {
			instance.wizard = wizard;
		}
		return instance;
	}
	
	/**
	 * Default constructor for the ICC Swatch step of the Media Manager cycle
	 * @param wizard The wizard
	 */
	private ICCSwatchStep(IWizard wizard) {
		super(wizard, null); 
					
		ModeUpdateManager.addListener(this);
		ModeDataUpdateManager.addListener(this);
		// The step is disabled when neither profiler feature is supported.
		if (!OnyxSecurityManager.getProvider().isProfilerFeatureSupported(Definitions.ProfilerFeature.PROFILERFEATURE_ONXBUILDICC) && !OnyxSecurityManager.getProvider().isProfilerFeatureSupported(Definitions.ProfilerFeature.PROFILERFEATURE_BUILDCOLOR)) {
			setEnabled(false);
		}
	}
	
	/**
	 * Gets the path where the printer presets are located.
	 * @return The path of the printer's ICC options ending with a separator, or an empty string if there is none.
	 */
	final String getPrinterIccPresetPath() {
		if (printerIccOptionPath == null) {
			IPrinter printer = MediaManagerApp.getActivePrinter();
			if (printer != null) {
				// A separator is appended when missing, so /repo/iccoptions becomes
				// /repo/iccoptions/ and callers can append file names directly.
				FileObject file = printer.getRepository().getDefaultFile(null, "iccoptions");
				hasPrinterPresets = (file != null);
				if (hasPrinterPresets) {
					printerIccOptionPath = file.getName().getPath();
					if (!printerIccOptionPath.endsWith("/") && !printerIccOptionPath.endsWith("\\"))
						printerIccOptionPath += "/";
				}
			}
			// With no active printer or no presets an empty string is cached, so the lookup is not
			// repeated.
			if (printerIccOptionPath == null) {
				hasPrinterPresets = false;
				printerIccOptionPath = "";
			}
		}
		
		return printerIccOptionPath;
	}
		
	private void initUI() {		
		stepUI = new TransPanel(new StackedBorderLayout(5, 5));
		stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));		
		// Cleared so a repeated initUI, as processModeChange does for a null mode, does not
		// duplicate entries.
		steps.clear();
		topics.clear();
		focusableComponents.clear();
		
		chooseICCStep = new ICCSwatchStep$ChooseICCChooserStep(this);
		printSwatchStep = new ICCSwatchStep$PrintSwatchStep(this);
		readSwatchStep = new ICCSwatchStep$ReadSwatchStep(this);
		buildOptionsStep = new ICCSwatchStep$BuildOptionsStep(this);
		buildICCStep = new ICCSwatchStep$BuildICCStep(this);	
		createSCTableStep = new ICCSwatchStep$CreateSCTableStep(this);
		
		steps.add(chooseICCStep);
		steps.add(printSwatchStep);
		steps.add(readSwatchStep);
		steps.add(buildOptionsStep);
		steps.add(buildICCStep);
		steps.add(createSCTableStep);
		
		// Sub-step panels are stacked in workflow order, with the test image panel at the bottom.
		stepUI.add(chooseICCStep.getUI(), BorderLayout.NORTH);
		stepUI.add(printSwatchStep.getUI(), BorderLayout.NORTH);
		stepUI.add(readSwatchStep.getUI(), BorderLayout.NORTH);
		stepUI.add(buildOptionsStep.getUI(), BorderLayout.NORTH);
		stepUI.add(buildICCStep.getUI(), BorderLayout.NORTH);
		stepUI.add(createSCTableStep.getUI(), BorderLayout.NORTH);
		stepUI.add(createTestImageStep(false, false, AddSelectModeDataPanel.BUTTON_WIDTH + 5), BorderLayout.SOUTH);
	}
	
	final void clearSct() {
		// Removes every SCET mode data of the current mode, so mode must be set.
		for (IModeData mModeData : mode.getModeData(CMSType.SCET)) {
			mModeData.remove();
		}
		this.originalSct = null;
		createSCTableStep.setState(StepState.INCOMPLETE);
		createSCTableStep.createTablePanel.setState(StepState.INCOMPLETE);
	}
	
	@Override
	public String getHeadline() {
		return StepDefinition.ICC_SWATCH_STEP.getDescription();
	}

	@Override
	public String getName() {
		return StepDefinition.ICC_SWATCH_STEP.getName();
	}

	@Override
	public boolean needsModeEvaluator() {
		return true;
	}

	@Override
	public ArrayList<StatusPanelEntry> getStatusPanelEntries() {
		return StatusPanelCreator.createStatusPanels(mode);
	}

	@Override
	public void processModeDataChange(Object source, CMSType type, IModeData modeData) {
		// A changed or removed ICC drops SCET tables built for it; reselecting the original ICC
		// keeps them.
		if (type == CMSType.ICC && (modeData == null || !modeData.equals(originalIcc))) {
			clearSct();
		}
	}

	@Override
	public void processModeChange(Object source, IMode mode) {
		// Early exit if no real mode change
		if (this.mode == mode) {
			return;
		}
		this.mode = mode;
		originalIcc = null;
		originalSct = null;
		if (mode != null) {
			// The first default ICC and SCET become the originals; a default SCET also marks the
			// SC table step complete.
			for (IModeData modeData : mode.getModeData(stepType)) {
				if (modeData.isDefault()) {
					originalIcc = modeData;
					break;
				}
			}
			
			for (IModeData mModeData : mode.getModeData(CMSType.SCET)) {
				if (mModeData.isDefault()) {
					originalSct = mModeData;
					createSCTableStep.scet = originalSct;
					createSCTableStep.setState(StepState.COMPLETED);
					createSCTableStep.createTablePanel.setState(StepState.COMPLETED);
					break;
				}
			}
		} else {
			// A null mode rebuilds all sub-steps through initUI, dropping their state.
			instance.initUI();
		}
		// Also called for a null mode; setMode ignores null.
		createSCTableStep.setMode(mode);
		super.processModeChange(source, mode);
	}
	
	/**
	 * Retrieves the string for the given key through StepUtils.
	 * @param aKey The message key
	 * @return The string
	 */
	final String getString(String aKey) {
		return StepUtils.getString(aKey);
	}
	
	@Override
	public void cleanup() {
		if (profile != null) {
			profile.dispose();
			profile = null;
		}
	}
	
	/**
	 * A load failure is printed, and the profile is still cached and returned.
	 */
	final Profile getProfile() {
		if (profile == null) {
			profile = new Profile(defaultModeData(), mode, false);
			try {
				profile.loadSwatch();
			} catch (ColorProcessException cpe) {
				cpe.printStackTrace();
			}
		}
		
		return profile;
	}
	
	/**
	 * Retrieves the ICC ModeData currently selected in the choose step.
	 */
	final IModeData defaultModeData() {
		return chooseICCStep.getDefault();
	}
	
	@Override
	public void enableComponents(boolean aEnabled) {
		chooseICCStep.enableComponents(aEnabled);
		printSwatchStep.enableComponents(aEnabled);
		readSwatchStep.enableComponents(aEnabled);
		buildOptionsStep.enableComponents(aEnabled);
		buildICCStep.enableComponents(aEnabled);
		createSCTableStep.enableComponents(aEnabled);
		// Test image is enabled only when requested and the default mode data is valid.
		enableTestImageStep(aEnabled && defaultModeData().isValid());
	}

	@Override
	public void prepareForDisplay() {
		if (mode == null) {
			enableComponents(false);
		} else {
			chooseICCStep.setMode(mode);
		}
		
		super.prepareForDisplay();
	}	

	@Override
	public boolean saveChanges() {
		if (mode != null) {
			IModeData cms = chooseICCStep.getCMS();
			if (cms != null) {
				TableFile tableFile = cms.getTable();

				// Saved only when the ICC has a valid table or a valid swatch; otherwise a message
				// is shown and false is returned.
				if ((tableFile != null && tableFile.isValid()) || 
						(cms.getSwatch() != null && cms.getSwatch().isValid())) {
					mode.setDefaultModeData(cms);
					mode.save();
					originalIcc = cms;
					originalSct = createSCTableStep.getSCT();
					return true;
				} else {
					new MessageDialog(getString("invalid_table_file"), "", 
							0, true, false).showDialog(true);
				}
			}
		}
		return false;
	}
	
	@Override
	public boolean needsSaving() {
		boolean result = false;
		ICCModeData cms = (ICCModeData)chooseICCStep.getCMS();
		// Needs saving when the ICC has readings and is not the default or differs from the
		// original, or when an SCET exists under the same condition.
		if (cms != null && (!cms.isDefault() || cms != originalIcc) && cms.hasReadings()) {
			result = true;
		}
		IModeData sct = createSCTableStep.getSCT();
		if (sct != null && (!sct.isDefault() || sct != originalSct)) {
			result = true;
		}
		return result;
	}
	
	@Override
	public boolean isEnabled() {
		boolean result = true;
		if (mode != null) {
			ColorInfo colorInfo = mode.getMedia().getColorInfo();
			int numColors = colorInfo.getNumColors();
			int numSpotColors = colorInfo.getNumSpotColors();
			// Needs at least 3 process colours: 5 colours with 2 spot gives 3 and is enabled, 4
			// with 2 spot gives 2 and is disabled; with no mode the step is enabled.
			if (numColors - numSpotColors < 3) {
				result = false;
			}
		}
		return result;
	}
}
