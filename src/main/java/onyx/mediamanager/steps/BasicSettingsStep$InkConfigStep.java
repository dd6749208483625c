/*
 * Builds and drives the ink configuration row of the media settings wizard: a combo box of the
 * active printer's enabled ink configurations, an icon button that opens the printer capabilities
 * dialog on its ink configurations tab, and a hidden warning panel. All widgets and media state
 * live on the shared BasicSettingsStep, so this step, the process colors step and the label color
 * step read and write the same combo boxes and media. Each method that refills or reselects the
 * combo first removes all of its action listeners and adds inkConfigStep back at the end, so its
 * own selections do not re-enter actionPerformed. Choosing a configuration stores it on the media,
 * rebuilds the spots and moves the process color and label color choices to fit it.
 */
package onyx.mediamanager.steps;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;

import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.MessagePanel;
import onyx.mediamanager.controls.PrinterCapabilitiesDialog;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.utils.InkRestrictionUtils;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;
import onyx.printer.IPrinter;
import onyx.printer.InkConfig;

	class BasicSettingsStep$InkConfigStep extends BasicStep implements ActionListener {

		final BasicSettingsStep settings;
		/**
		 * Runs inside BasicSettingsStep.initUI before any other sub-step of that build exists, and
		 * loadInkCfgs fills the combo at once, going through setMedia for whatever media is
		 * current.
		 */
		BasicSettingsStep$InkConfigStep(BasicSettingsStep settings) {
			super(settings.wizard, settings);
			this.settings = settings;
			StepProgressPanel stepUI = new StepProgressPanel(1,
					BasicSettingsStep.getString("ink_configs_select"));

			// Configure the ink config combo box
			settings.inkCfgsCombo = new JComboBox();
			settings.inkCfgsCombo.setOpaque(false);
			loadInkCfgs();
			// Whatever entry loadInkCfgs selected is cleared again, so the combo starts with no
			// selection.
			settings.inkCfgsCombo.setSelectedIndex(-1);
			settings.inkCfgsCombo.addActionListener(settings.inkConfigStep);
			Dimension d = settings.inkCfgsCombo.getPreferredSize();
			// The combo is at least 300 pixels wide, but a larger preferred width is kept: 250
			// becomes 300, while 340 stays 340.
			if (d.width < 300)
				d.width = 300;
			settings.inkCfgsCombo.setPreferredSize(d);


			// Icon-only button with no fill, border or focus ring, and a separate image while
			// pressed.
			settings.configureInkCfgsButton = new JButton(
					ImageUtil.createImageIcon(this.getClass(),
							"images/setup.png"));
			settings.configureInkCfgsButton.setPressedIcon(ImageUtil
					.createImageIcon(this.getClass(), "images/setupPressed.png"));
			settings.configureInkCfgsButton.setContentAreaFilled(false);
			settings.configureInkCfgsButton.setBorderPainted(false);
			settings.configureInkCfgsButton.setFocusPainted(false);
			settings.configureInkCfgsButton.setBorder(BorderFactory
					.createEmptyBorder());
			settings.configureInkCfgsButton.setToolTipText(
					StepUtils.getString("configure_ink_configs"));
			settings.configureInkCfgsButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					new PrinterCapabilitiesDialog(settings.configureInkCfgsButton, MediaManagerApp
							.getActivePrinter(),
							ConfigurePrinterCapabilitiesPanel.TAB.INKCONFIGS).setVisible(true);
					// When the dialog call returns, both combos are reloaded, because the enabled
					// ink configurations and color setups may have changed. Listeners on both
					// combos are removed first so the reloads trigger no step handler, and the two
					// step listeners are put back afterward.
					for (ActionListener l : settings.inkCfgsCombo.getActionListeners()) {
						settings.inkCfgsCombo.removeActionListener(l);
					}
					for (ActionListener l : settings.colorsCombo.getActionListeners()) {
						settings.colorsCombo.removeActionListener(l);
					}
					loadInkCfgs();
					settings.processColorsStep.loadColors();
					settings.inkCfgsCombo.addActionListener(settings.inkConfigStep);
					settings.colorsCombo.addActionListener(settings.processColorsStep);
				}
			});

			// Add stuff to the UI
			stepUI.addTop(settings.inkCfgsCombo);
			stepUI.addTop(settings.configureInkCfgsButton);

			// Starts empty and hidden; validateColorSetup sets its text and visibility later.
			settings.inkCfgWarning = new MessagePanel("", 1);
			settings.inkCfgWarning.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 20));
			settings.inkCfgWarning.setVisible(false);

			stepUI.add(settings.inkCfgWarning, "NorthRight");
			this.stepUI = stepUI;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see onyx.mediamanager.IStep#getHeadline()
		 */
		@Override
		public String getHeadline() {
			return BasicSettingsStep.getString("ink_configs");
		}

		/**
		 * This method is used to get the name of this media step.
		 * 
		 * @return A string for the name of the ink configurations step
		 */
		public String getName() {
			return BasicSettingsStep.getString("ink_configs");
		}

		/** {@inheritDoc} */
		@Override
		public StepState getState() {
			return StepState.COMPLETED;
		}

		/**
		 * Resolves the selected name to an InkConfig through getInkConfig, stores it on the media,
		 * and records it in savedInkConfig, which saveChanges restores when the media set fails
		 * validation. Does nothing when there is no media or the name does not resolve; for
		 * example, a null selection resolves to null.
		 */
		private void setInkConfigToActive() {
			if (settings.media == null)
				return;

			Object inkCfgObj = settings.inkCfgsCombo.getSelectedItem();
			InkConfig inkVo = settings.getInkConfig((String) inkCfgObj);
			if (inkVo == null)
				return;
			settings.media.setInkConfig(inkVo);
			settings.savedInkConfig = inkVo;
		}
		
		/**
		 * Refills the combo from the active printer's enabled ink configurations, then hands off
		 * to setMedia to select the entry for the current media. A null printer or a null list
		 * leaves the combo empty before setMedia runs.
		 */
		protected void loadInkCfgs() {
			for (ActionListener l : settings.inkCfgsCombo.getActionListeners()) {
				settings.inkCfgsCombo.removeActionListener(l);
			}
			settings.inkCfgsCombo.removeAllItems();
			IPrinter printer = MediaManagerApp.getActivePrinter();
			if (printer != null) {
				Collection<String> inkCfgs = printer.getEnabledInkConfigurations();
				if (inkCfgs != null)
				for (String ic : inkCfgs) {
					settings.inkCfgsCombo.addItem(ic);
				}
			}
			setMedia(settings.media);
			settings.inkCfgsCombo.addActionListener(settings.inkConfigStep);
		}
		
		/**
		 * Acts only on events from the ink combo, and only when a media is loaded. Listeners on
		 * both combos are removed while it runs, because updateSpots and the process color update
		 * reselect combo entries, and those selections would otherwise call this handler and the
		 * process colors handler again.
		 */
		public void actionPerformed(ActionEvent ae) {
			if (ae.getSource().equals(settings.inkCfgsCombo)) {
				if (settings.media == null)
					return;

				for (ActionListener l : settings.inkCfgsCombo.getActionListeners()) {
					settings.inkCfgsCombo.removeActionListener(l);
				}

				for (ActionListener l : settings.colorsCombo.getActionListeners()) {
					settings.colorsCombo.removeActionListener(l);
				}

				// Spots are rebuilt for the newly selected configuration before it is stored on
				// the media; updateSpots reads the combo's selection itself.
				settings.updateSpots();

				// With no selection, for example an empty combo, the media keeps its previous ink
				// configuration.
				if (settings.inkCfgsCombo.getSelectedItem() != null) {					
					//Media set screen needs to always have an ink config associated to it
					setInkConfigToActive();

					// Both this step and the parent step are refreshed, because the parent only
					// counts as complete when both combos have a selection.
					setState(getState());
					settings.setState(settings.getState());

					// handle the case where a new InkConfig is chosen from the combobox
					Object inkCfg = settings.inkCfgsCombo.getSelectedItem();
					InkConfig inkInfo = settings.getInkConfig((String) inkCfg);
					// The process color setup is chosen first, then the label color list is
					// rebuilt from the channels of the same configuration.
					settings.processColorsStep.updateProcessColorSelectionWithInkCfg(inkInfo);
					settings.printLabelColorStep.updateLabelColorSelectionWidthInkCfg(inkInfo);
				}
				
				settings.inkCfgsCombo.addActionListener(settings.inkConfigStep);
				settings.colorsCombo.addActionListener(settings.processColorsStep);
			}
		}
		
		/**
		 * Rebuilds the combo for the given media. If the media has an ink configuration, that
		 * configuration is selected, and it is appended by name when the printer no longer enables
		 * it. Otherwise the first enabled configuration is selected and pushed to the media. In
		 * both cases the media's ink configuration, the step states and the mixed-compatibility
		 * flag are refreshed afterward.
		 */
		public void setMedia(IMedia pMedia) {
			for (ActionListener l : settings.inkCfgsCombo.getActionListeners()) {
				settings.inkCfgsCombo.removeActionListener(l);
			}

			InkConfig inkCfg = (pMedia == null) ? null : pMedia.getInkConfig();
			if (inkCfg != null) {
				// The combo is enabled only while the media has no modes; processModeChange
				// applies the same rule when modes change.
				settings.inkCfgsCombo.setEnabled((pMedia==null || pMedia.getAllModes().isEmpty())?true:false);
				settings.inkCfgsCombo.removeAllItems();

				IPrinter printer = MediaManagerApp.getActivePrinter();
				if (printer != null) {
					Collection<String> inkCfgs = printer.getEnabledInkConfigurations();
					if (inkCfgs != null) {
						for (String ic : inkCfgs) {
							settings.inkCfgsCombo.addItem(ic);
						}
					}
				}

				// The combo holds configuration names, so the media's configuration is matched to
				// an entry by its toString value using equals.
				String inkCfgName = inkCfg.toString();

				boolean pcFound = false;
				for (int i=0; i<settings.inkCfgsCombo.getItemCount(); i++) {
					String inkName = (String) settings.inkCfgsCombo.getItemAt(i);
					if (inkName.equals(inkCfgName)) {
						pcFound = true;
						break;
					}
				}

				// A configuration the printer no longer lists as enabled is still appended, so the
				// media's saved choice stays visible and selected.
				if (!pcFound) {
					settings.inkCfgsCombo.addItem(inkCfgName);
				}
				

				settings.inkCfgsCombo.setSelectedItem(inkCfgName);
				// Spots come from the media's existing color info here, not regenerated from the
				// configuration's channels.
				settings.loadSpots();
			}
			else {
				settings.inkCfgsCombo.removeAllItems();

				IPrinter printer = MediaManagerApp.getActivePrinter();
				if (printer != null) {
					Collection<String> inkCfgs = printer.getEnabledInkConfigurations();
					if (inkCfgs != null)
					for (String ic : inkCfgs) {
						settings.inkCfgsCombo.addItem(ic);
					}
				}

				settings.inkCfgsCombo.setEnabled(true);
				// The first enabled configuration becomes the media's configuration and spots are
				// generated for it; an empty combo keeps no selection.
				if (settings.inkCfgsCombo.getItemCount() > 0) {
					settings.inkCfgsCombo.setSelectedIndex(0);
					setInkConfigToActive();
					settings.updateSpots();
				} else {
					settings.inkCfgsCombo.setSelectedIndex(-1);
				}
				// processColorsStep is null during the first initUI, because this step is
				// constructed before it.
				if(settings.processColorsStep != null) {
					Object inkCfgObj = settings.inkCfgsCombo.getSelectedItem();
					if (inkCfgObj != null) {
						InkConfig inkInfo = settings.getInkConfig((String) inkCfgObj);
						if (inkInfo != null) {
							settings.processColorsStep.updateProcessColorSelectionWithInkCfg(inkInfo);
							settings.printLabelColorStep.updateLabelColorSelectionWidthInkCfg(inkInfo);
						}
					}
				}
			}
			//Need to update the state now that the InkCfg item has potentially been set
			setInkConfigToActive();
			this.setState(getState());
			settings.setState(settings.getState());
			
			//Determine whether we certainly have mixed compatible ink configs, in order to decide 
			//whether to show the new ink restrictions not supported warning.
			IPrinter printer = MediaManagerApp.getActivePrinter();
			// All configurations are scanned, enabled or not. The flag is set only when at least
			// one supports the new ink restrictions and at least one does not, and this method
			// only ever sets it to true.
			if (printer != null) {
				Collection<InkConfig> inkCfgs = printer.getAllInkConfigurations();
				if (inkCfgs != null) {
					boolean hasSomeNotCompatibles = false; 
					boolean hasSomeCompatibles = false;
					for (InkConfig ic : inkCfgs) {
						if (!InkRestrictionUtils.supportsNewInkRestrictions(ic)) {
							hasSomeNotCompatibles = true; // found a not compatible one
						} else {
							hasSomeCompatibles = true; // found a compatible one
						}
					} // end loop through inkCfgs
					if (hasSomeNotCompatibles && hasSomeCompatibles) {
						settings.hasMixedCompatibleInkCfgs = true;
					}
				}
			}
			// Re-added last, so none of the selections made above reached this handler.
			settings.inkCfgsCombo.addActionListener(settings.inkConfigStep);

		}
	}
