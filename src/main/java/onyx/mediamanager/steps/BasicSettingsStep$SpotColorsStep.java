/*
 * Shows a button that opens the spot list dialog, plus an info panel with the spot count of the
 * media's color info. updateSpotCount is called by the shared step and the other sub-steps
 * whenever spots are rebuilt, and by the dialog when it is accepted.
 */
package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.mediamanager.controls.MessagePanel;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.wizard.BasicStep;
import onyx.printer.ColorInfo;
import onyx.printer.IMedia;
import onyx.printer.InkConfig;

class BasicSettingsStep$SpotColorsStep extends BasicStep {
		
		final BasicSettingsStep settings;
		BasicSettingsStep$SpotColorsStep(BasicSettingsStep settings) {
			super(settings.wizard, settings);
			this.settings = settings;
			JPanel stepUI = new TransPanel(
					new StackedBorderLayout(5, 5));
			stepUI.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			settings.spotsButton = new JButton(BasicSettingsStep.getString("spot_color_setup"));
			settings.spotsButton.setOpaque(false);
			
			settings.spotsButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {								
					// A new dialog is built on each click, and its constructor replaces the shared
					// spotList with a new list.
					BasicSettingsStep$SpotListDialog dialog = new BasicSettingsStep$SpotListDialog(settings);		

					dialog.showDialog(true);	
				}		
			});
			
			settings.spotCountInfo = new MessagePanel("", 1);
			settings.spotCountInfo.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 24));
			StepProgressPanel pnlStepUI = new StepProgressPanel(0, StepUtils.getString("spot_setup_desc"));
			pnlStepUI.setOptional(true, null);
			pnlStepUI.addTop(settings.spotsButton);
			pnlStepUI.addTop(Box.createHorizontalStrut(20));
			pnlStepUI.add(settings.spotCountInfo, "NorthRight");
			stepUI.add(pnlStepUI);
			this.stepUI = stepUI;
		
		}

		public void setMedia(IMedia pMedia) {
			if (pMedia != null) {				
				updateSpotCount();
			}
		}
		
		
		/**
		 * Hides the panel when there is no color info; getColorInfo may create and store one on
		 * the media first.
		 */
		public void updateSpotCount() {			
			ColorInfo info = settings.getColorInfo();

			if (info == null) {				
				settings.spotCountInfo.setVisible(false);
			} else {
				Object selectedObject = settings.inkCfgsCombo.getSelectedItem();
				InkConfig ink = settings.getInkConfig((String)selectedObject);
				int spotColors = 0;
				if(ink != null) {
					spotColors = ink.getNumSpotColors();
				}
				
				int countSpot = info.getNumSpotColors();				
				// The panel is shown when either the color info or the selected ink configuration
				// has at least one spot; for example, counts of 0 and 2 show it. Its text is
				// always filled with the color info's own count.
				settings.spotCountInfo.setVisible( countSpot > 0 || spotColors > 0);
			
				String spotCount = String.format(StepUtils.getString("spot_count_fmt"), info.getNumSpotColors());
				settings.spotCountInfo.setText(spotCount);
			}
		}
	}
