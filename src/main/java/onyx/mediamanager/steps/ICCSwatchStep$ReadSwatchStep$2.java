/*
 * Swing-thread callback for the read step. With CMMType.ONYX it picks a preset through
 * ICCPresetsSelector, loads it from the printer preset directory or the default one, sets its
 * colour count and ink limit from the media and saves it into the shared profile's swatch.
 * Afterwards, for any CMM, it re-enables the step, reruns CMSSelected, removes the mode's SCET
 * tables and clears the busy flag.
 */
package onyx.mediamanager.steps;

import java.io.File;

import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.utils.SwingExecutor;
import onyx.mediamanager.utils.ICCOptions;
import onyx.mediamanager.utils.ICCPresetsSelector;
import onyx.mediamanager.utils.OnyxICCOptions;
import onyx.printer.CMMType;

class ICCSwatchStep$ReadSwatchStep$2 extends SwingExecutor {
	final ICCSwatchStep$ReadSwatchStep readStep;
	
	ICCSwatchStep$ReadSwatchStep$2(ICCSwatchStep$ReadSwatchStep readStep) {
		super();
		this.readStep = readStep;
	}
	
	public void performOnSwingThread() {
		if (readStep.swatchStep.cmmType.equals(CMMType.ONYX)) {
			// The printer path ends with a separator, so the file name is appended directly; when
			// it is empty, ICCOptions.path is used as given.
			String logo4cPresetPath = readStep.swatchStep.getPrinterIccPresetPath();
			if (logo4cPresetPath == null || logo4cPresetPath.isEmpty())
				logo4cPresetPath = ICCOptions.path;
			String preset = ICCPresetsSelector.getICCPreset(readStep.swatchStep.mode, readStep.swatchStep.hasPrinterPresets);
			if (preset != null) {
				String fileName = preset + ".xml";
				File file = new File(logo4cPresetPath + fileName);
				File file2 = new File(file.getAbsolutePath());
				// Falls back to the default directory only when the printer has presets but lacks
				// this file; a file missing there too leaves the swatch options untouched.
				if (!file2.exists() && readStep.swatchStep.hasPrinterPresets) {
					file = new File(ICCOptions.path + fileName);
					file2 = new File(file.getAbsolutePath());
				}
				if (file2.exists()) {
					// Loads the file.. 
					ICCOptions options =  OnyxICCOptions.createFromFile(file2);
					// Update the ink limit to correspond with the number of colorants selected
					int colors = readStep.swatchStep.mode.getMedia().getColorInfo().getNumColors();
					// Total ink limit is 100 per colour, as in the options step: 6 colours gives
					// 600.
					options.colors = colors;
					((OnyxICCOptions)options).totalInkLimit = colors * 100;	
					Profile aProfile = readStep.swatchStep.getProfile();
					try {
						aProfile.setSwatchOptions(options.createXMLString());
						aProfile.saveSwatch();
					} catch (ColorProcessException cpe) {
						cpe.printStackTrace();
					}
				}
			}
		}
		
		// Runs for every CMM type, even when no preset was written.
		readStep.swatchStep.enableComponents(true);
		// Refresh the sub-step states for the current ICC
		readStep.swatchStep.chooseICCStep.CMSSelected(readStep.swatchStep.defaultModeData());
		// Runs after the refresh, so the SC table step ends INCOMPLETE.
		readStep.swatchStep.clearSct();
		readStep.setBusy(false);
	}
}
