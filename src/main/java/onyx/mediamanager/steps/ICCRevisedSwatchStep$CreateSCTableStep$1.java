/*
 * Handles the build button of the SC table substep by turning the table file of the chosen ICC
 * mode data into a named colour table in the mode's repository root, using the engine picked in
 * the combo box. On success it creates SCET mode data under a fixed name, makes it the mode's
 * default and marks the step completed. A failed build or a null result marks it failed, and the
 * panel is then updated to match.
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

class ICCRevisedSwatchStep$CreateSCTableStep$1 implements ActionListener
{
	final ICCRevisedSwatchStep swatchStep;
	final ICCRevisedSwatchStep$CreateSCTableStep createStep;

	ICCRevisedSwatchStep$CreateSCTableStep$1(
			ICCRevisedSwatchStep$CreateSCTableStep createSCTableStep, ICCRevisedSwatchStep swatchStep) {
		this.createStep = createSCTableStep;
		this.swatchStep = swatchStep;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// No table file on the chosen data means the click does nothing and the state is left as
		// it was.
		TableFile file = createStep.swatchStep.chooseICCStep.getCMS().getTable();
		if (file != null)
		{
			try
			{
				URL tableFile = file.getFile().getURL();
				URL repo = createStep.swatchStep.mode.getRepository().getRoot().getURL();
				
				if (tableFile != null)
				{
					String input = StringUtils.decodeURL(tableFile.getPath());
					// Both URL paths are decoded, and a slash is appended so the output name joins
					// the repository root as a file inside it.
					String outdir = StringUtils.decodeURL(repo.getPath()) + "/";
					String engine = createStep.engineCombo.getSelectedItem();

					boolean success = createStep.namedColorManager.makeNamedColorTable(engine, outdir + "HP Professional PANTONE Emulation" + ".NmClr", input);
					if (success)
					{
						createStep.scet = createStep.swatchStep.mode.createModeData(CMSType.SCET, "HP Professional PANTONE Emulation");
						if (createStep.scet != null)
						{								
							createStep.swatchStep.mode.setDefaultModeData(createStep.scet);
							createStep.setState(StepState.COMPLETED);
						}
						else
						{
							createStep.setState(StepState.FAILED);
						}
					}
					else
					{
						createStep.setState(StepState.FAILED);
					}
					createStep.createTablePanel.setState(createStep.getState());
				}
			}
			catch (FileSystemException e1)
			{
				e1.printStackTrace();
			}
		}	
	}
}
