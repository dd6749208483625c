/*
 * Build-button listener of the SC table step. It takes the table file of the selected ICC mode
 * data and asks the named colour manager to write a named-colour table, with the chosen engine,
 * into the mode's repository root. On success it creates an SCET mode data under a fixed name,
 * makes it the mode's default and records COMPLETED; otherwise the step becomes FAILED, and the
 * panel mirrors the result.
 */
package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import onyx.framework.utils.StringUtils;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.CMSType;
import onyx.printer.TableFile;

import org.apache.commons.vfs.FileSystemException;

class ICCSwatchStep$CreateSCTableStep$1 implements ActionListener {
	final ICCSwatchStep swatchStep;
	final ICCSwatchStep$CreateSCTableStep tableStep;
	
	ICCSwatchStep$CreateSCTableStep$1(ICCSwatchStep$CreateSCTableStep tableStep, ICCSwatchStep swatchStep) {       
		this.tableStep = tableStep;
		this.swatchStep = swatchStep;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		TableFile tableFile = tableStep.swatchStep.chooseICCStep.getCMS().getTable();
		// Nothing happens when the selected ICC has no table file.
		if (tableFile != null) {
			try {
				URL tableURL = tableFile.getFile().getURL();
				URL tableDir = tableStep.swatchStep.mode.getRepository().getRoot().getURL();
				if (tableURL != null) {
					// The target is the decoded repository root path plus the fixed table name and
					// the .NmClr extension; the source is the decoded path of the ICC table file.
					if (tableStep.namedColorManager.makeNamedColorTable(tableStep.engineCombo.getSelectedItem(), 
							StringUtils.decodeURL(tableDir.getPath()) + "/" + 
							"HP Professional PANTONE Emulation" + ".NmClr", StringUtils.decodeURL(tableURL.getPath()))) {
						// Kept in the step's scet field, which getSCT hands to needsSaving and
						// saveChanges.
						tableStep.scet = tableStep.swatchStep.mode.createModeData(CMSType.SCET, "HP Professional PANTONE Emulation");
						if (tableStep.scet != null) {
							tableStep.swatchStep.mode.setDefaultModeData(tableStep.scet);
							tableStep.setState(StepState.COMPLETED);
						} else {
							tableStep.setState(StepState.FAILED);
						}
					} else {
						tableStep.setState(StepState.FAILED);
					}
					// A null table URL leaves both the step and the panel unchanged.
					tableStep.createTablePanel.setState(tableStep.getState());
				}
			} catch (FileSystemException e1) {
				e1.printStackTrace();
			}
		}
	}
}
