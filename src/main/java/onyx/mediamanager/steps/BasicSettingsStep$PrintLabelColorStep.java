package onyx.mediamanager.steps;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComboBox;

import onyx.framework.utils.NameValuePair;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;
import onyx.printer.InkConfig;
import onyx.printer.MLInfo;
import onyx.printer.MLInfo.Channel;
import onyx.printer.PrinterCapabilities;

class BasicSettingsStep$PrintLabelColorStep extends BasicStep
implements ActionListener {
	final BasicSettingsStep settings;

		BasicSettingsStep$PrintLabelColorStep(BasicSettingsStep settings) {
			super(settings.wizard, settings);
			this.settings = settings;
			settings.labelColorCombo = new JComboBox();
			settings.labelColorCombo.setOpaque(false);
			settings.labelColorCombo.setSelectedIndex(-1);
			settings.labelColorCombo.addActionListener(this);
			Dimension d = settings.labelColorCombo.getPreferredSize();
			d.width = 300;
			settings.labelColorCombo.setPreferredSize(d);
			StepProgressPanel pnlStepUI = new StepProgressPanel(0, BasicSettingsStep.getString("label_color_select"));
			pnlStepUI.setOptional(true, null);
			pnlStepUI.addTop(settings.labelColorCombo);
			stepUI = pnlStepUI;
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// Selection is not stored here; saveChanges reads the combo's selected index.
			if (ae.getSource().equals(settings.labelColorCombo)) {
				
			}
		}
		
		
		/**
		 * This method is used to set the description or title of this media step.
		 * 
		 * @return A string for the caption of media settings
		 */
		public String getHeadline() {
			return BasicSettingsStep.getString("label_color_config");
		}

		/**
		 * This method is used to set the name of this media step. 
		 * 
		 * @return A string for the name of media settings
		 */
		public String getName() {
			return BasicSettingsStep.getString("label_color_config");
		}

		/**
		 * This method is used to set the state of this step to be visited.  The
		 * labels has no required choices so it returns good as default.
		 *  
		 * @return StepState
		 */
		public StepState getState() {
			return StepState.COMPLETED;
		}
		
		public void setMedia(IMedia pMedia) {
			if (pMedia != null)
				updateLabelColorSelection(pMedia.getInkConfig(), pMedia.getLabelColor());
		}
		
		public void updateLabelColorSelectionWidthInkCfg(InkConfig inkInfo) {
			updateLabelColorSelection(inkInfo, settings.labelColorCombo.getSelectedIndex());
		}
		
		/**
		 * Lists each channel's dominant color name with the fourth channel moved to the front.
		 * With three process colors, or when the printer can mark all separations, only a disabled
		 * default entry is shown.
		 */
		public void updateLabelColorSelection(InkConfig inkInfo, int labelColor) {
			settings.labelColorCombo.removeAllItems();
			ArrayList<NameValuePair> currentColorlist = inkInfo.getColorOrder();
			ArrayList<String> colorList = null;
			boolean enabled = false;
			// e.g. 7 colors with 4 spots leaves 3 process colors, which allows only the default
			// entry.
			boolean enableTripleOnly = (inkInfo.getNumColors() - inkInfo.getNumSpotColors() == 3 || MediaManagerApp.getActivePrinter().hasAbility(PrinterCapabilities.SP_MARK_ALL_SEPS))?true:false;
			if (currentColorlist != null && !enableTripleOnly) {				
				MLInfo mlInfo = inkInfo.getMLInfo();
				colorList = new ArrayList<String>();
				for (Channel c : mlInfo.getChannelsPresent()) {
					ArrayList<NameValuePair> values = mlInfo.getChannelData(c);
					int biggest = 0;
					String high = "";
					for (NameValuePair nvp : values) {
						// Channel values must be Integers; a channel with no value above 0 adds an
						// empty name.
						if ((Integer) nvp.getValue() > biggest) {
							biggest = (Integer) nvp.getValue();
							high = nvp.getName();
						}
					}
					colorList.add(high);
				}

				/*
				 * Move the fourth channel color to the front of the list.
				 */
				if (colorList.size() > 3) {
					String lc = colorList.get(3);
					colorList.remove(3);
					colorList.add(0, lc);
				}
				for (String item : colorList) {
					settings.labelColorCombo.addItem(item);
					enabled = true;
				}
			}
			settings.labelColorCombo.setEnabled(enabled);
			if (!enabled) {
				settings.labelColorCombo.addItem(BasicSettingsStep.getString("label_color_default"));
			}
			
			//Update the selection
			if (currentColorlist == null || labelColor >= settings.labelColorCombo.getItemCount() || labelColor < 0) {
				labelColor = 0;
			}
			settings.labelColorCombo.setSelectedIndex(labelColor);
		}
	}
