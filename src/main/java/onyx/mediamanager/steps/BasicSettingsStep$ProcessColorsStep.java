/*
 * Drives the process color row: a combo of the active printer's enabled ColorInfo setups, an icon
 * button that opens the printer capabilities dialog on its options tab, a layers button placed
 * only for printers with the multi-plane ability, and a hidden warning panel. The selected setup
 * is padded with spot definitions and stored on the shared media. The ink configuration step calls
 * updateProcessColorSelectionWithInkCfg to pick the setup that best fits a newly chosen ink
 * configuration. As in the ink step, each method that changes the combo removes all of its
 * listeners first and re-adds processColorsStep at the end, so its own selections do not re-enter
 * actionPerformed.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import onyx.framework.color.spotcolor.SpotDefinition;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.MessagePanel;
import onyx.mediamanager.controls.PrinterCapabilitiesDialog;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.ColorInfo;
import onyx.printer.IMedia;
import onyx.printer.IPrinter;
import onyx.printer.InkConfig;
import onyx.printer.PrinterCapabilities;

class BasicSettingsStep$ProcessColorsStep extends BasicStep
	implements ActionListener {


		final BasicSettingsStep settings;
		BasicSettingsStep$ProcessColorsStep(BasicSettingsStep settings) {
			super(settings.wizard, settings);
			this.settings = settings;
			// Configure the colors combo box
			StepProgressPanel stepUI = new StepProgressPanel(2,BasicSettingsStep.getString("process_colors_select"));

			settings.colorsCombo= new JComboBox();
			settings.colorsCombo.setOpaque(false);
			// loadColors runs before setSelectedIndex(-1), so whatever it selected is cleared and
			// the combo starts unselected.
			loadColors();
			settings.colorsCombo.setSelectedIndex(-1);
			settings.colorsCombo.addActionListener(this);
			Dimension d = settings.colorsCombo.getPreferredSize();
			// Always exactly 300 pixels wide, whereas the ink combo uses 300 as a minimum.
			d.width = 300;
			settings.colorsCombo.setPreferredSize(d);

			settings.configureColorsButton = new JButton(ImageUtil.createImageIcon(this.getClass(), 
			"images/setup.png"));
			settings.configureColorsButton.setPressedIcon(ImageUtil.createImageIcon(this.getClass(), 
			"images/setupPressed.png"));
			settings.configureColorsButton.setContentAreaFilled(false);
			settings.configureColorsButton.setBorderPainted(false);
			settings.configureColorsButton.setFocusPainted(false);
			settings.configureColorsButton.setBorder(BorderFactory.createEmptyBorder());
			settings.configureColorsButton.setToolTipText(StepUtils.getString("configure_process_colors"));
			settings.configureColorsButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					new PrinterCapabilitiesDialog(settings.configureInkCfgsButton, MediaManagerApp.getActivePrinter(),
							ConfigurePrinterCapabilitiesPanel.TAB.OPTIONS).setVisible(true);
					// When the capabilities dialog call returns, both the color setups and the ink
					// configurations are reloaded with every listener on both combos removed; the
					// two step listeners are restored afterward.
					for (ActionListener l : settings.inkCfgsCombo.getActionListeners()) {
						settings.inkCfgsCombo.removeActionListener(l);
					}
					for (ActionListener l : settings.colorsCombo.getActionListeners()) {
						settings.colorsCombo.removeActionListener(l);
					}
					loadColors();
					settings.inkConfigStep.loadInkCfgs();
					settings.inkCfgsCombo.addActionListener(settings.inkConfigStep);
					settings.colorsCombo.addActionListener(settings.processColorsStep);
				}
			});
			stepUI.addTop(settings.colorsCombo);
			stepUI.addTop(settings.configureColorsButton);

			settings.passInfoButton = new JButton(BasicSettingsStep.getString("configure_layers"));
			settings.passInfoButton.setOpaque(false);
			settings.passInfoButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// Opens the layer dialog on the current color info, passing the media's gray
					// scale, or 0 when there is no media. If the dialog was confirmed, its gray
					// scale goes to the media's color map; otherwise the dialog is reset to the
					// map's value.
					ColorInfo info = settings.getColorInfo();
					if (info == null)
						return;
					int gs = 0;
					if (settings.media != null) {
						gs = settings.media.getGrayScale();
					}
					ColorInfoDialog dlg = new ColorInfoDialog(settings.passInfoButton, info, gs, false, true);
					dlg.showDialog(true);
					
					AbstractColorMapImpl map = settings.media.getColorMap();
					if (map != null) {
						if(dlg.okPressed()) {		
							map.setGrayScale(dlg.getGrayScale());
						} else if(map != null) {
							dlg.setGrayScale(map.getGrayScale());
						}
					}
				}
			});
			// The layers button is created regardless, but it is placed in the panel only when the
			// active printer reports SP_MULTI_PLANE.
			if (MediaManagerApp.getActivePrinter().hasAbility(PrinterCapabilities.SP_MULTI_PLANE)) {
				JPanel multipassFields = new JPanel();
				multipassFields.setOpaque(false);
				multipassFields.setLayout(new StackedBorderLayout());
				multipassFields.add(settings.passInfoButton, BorderLayout.EAST);
				multipassFields.add(Box.createHorizontalStrut(21), BorderLayout.EAST);
				stepUI.add(multipassFields, "NorthRight");
			}

			settings.colorsWarning = new MessagePanel("", 1);
			settings.colorsWarning.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 20));
			settings.colorsWarning.setVisible(false);

			stepUI.add(settings.colorsWarning, "NorthRight");
			
			this.stepUI = stepUI;
		}

		
		/**
		 * Refills the combo from the printer's enabled color setups, then lets setMedia reselect
		 * the setup that matches the media.
		 */
		protected void loadColors() {
			for (ActionListener l : settings.colorsCombo.getActionListeners()) {
				settings.colorsCombo.removeActionListener(l);
			}
			settings.colorsCombo.removeAllItems();
			IPrinter printer = MediaManagerApp.getActivePrinter();
			if (printer != null) {
				Collection<ColorInfo> colors = printer.getEnabledColorSetups();
				if (colors != null)
				for (ColorInfo c : colors) {
					settings.colorsCombo.addItem(c);
				}
			}
			setMedia(settings.media);
			settings.colorsCombo.addActionListener(settings.processColorsStep);
		}
		
		/**
		 * This method is used to set the description or title of this media step.
		 * 
		 * @return A string for the caption of media settings
		 */
		public String getHeadline() {
			return BasicSettingsStep.getString("process_colors");
		}

		/**
		 * This method is used to set the name of this media step. 
		 * 
		 * @return A string for the name of media settings
		 */
		public String getName() {
			return BasicSettingsStep.getString("process_colors");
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

		/**
		 * Returns ci unchanged when the spot list is empty or holds no more spots than ci already
		 * defines. Otherwise it returns a clone of ci padded up to the list's spot count, reusing
		 * activeCi's definitions by position and creating random-colored spots for the rest.
		 * Example: ci has 1 spot, the list has 3, and activeCi holds 2 definitions; the clone gets
		 * activeCi's definition at index 1 plus one new spot for index 2.
		 */
		private ColorInfo wrapColorInfo(ColorInfo ci, ColorInfo activeCi) {
			if (ci == null)
				return null;
			int spots = settings.listModel.getSize();
			if (spots == 0 || spots <= ci.getNumSpotColors())
				return ci;
			ArrayList<SpotDefinition> defs;
			if (activeCi == null) {
				defs = new ArrayList<SpotDefinition>();
			} else {
				defs = activeCi.getSpotDefinitions();
			}
			ci = ci.clone();
			for (int i = ci.getNumSpotColors(); i < spots; i++) {
				if (defs.size() > i) {
					ci.addSpotDefinition(defs.get(i), true);
				} else {
					SpotDefinition def = settings.newSpot(ci, null, null, null, null);
					ci.addSpotDefinition(def, true);
				}
			}
			return ci;
		}
		/**
		 * On a selection change with a media loaded, every spot is removed from the current color
		 * info and the spot list is cleared. Spots are then regenerated from the selected ink
		 * configuration, and the new setup is stored on the media and validated. Only this combo's
		 * listeners are removed here.
		 */
		public void actionPerformed(ActionEvent ae) {
			if (ae.getSource().equals(settings.colorsCombo)) {
				if (settings.media == null)
					return;

				for (ActionListener l : settings.colorsCombo.getActionListeners()) {
					settings.colorsCombo.removeActionListener(l);
				}
				// getColorInfo may create a color info and store it on the media when the media
				// has none.
				ColorInfo info = settings.getColorInfo();

				if (info != null)	{
					ArrayList<SpotDefinition> defs = info.getSpotDefinitions();
					for(SpotDefinition def:defs) {
						info.removeSpotDefinition(def,true);
					}
					settings.listModel.clear();
					settings.insertedSpots = 0;
					settings.spotColorsStep.updateSpotCount();
				}
				// updateSpots refills the current color info with spots for the ink configuration;
				// setColorInfoToActive then pads the newly selected setup from that color info
				// through wrapColorInfo.
				settings.updateSpots();
				if (settings.colorsCombo.getSelectedItem() != null) {
					setColorInfoToActive();
					setState(getState());
					settings.setState(settings.getState());
					settings.validateColorSetup();
				}
				settings.colorsCombo.addActionListener(settings.processColorsStep);
			}
		}
		
		/**
		 * Stores the selected setup on the media and in savedColorInfo, padded by wrapColorInfo to
		 * the current spot count, with the media's existing color info as the source of
		 * definitions. With no media or no selection, both are left untouched.
		 */
		private void setColorInfoToActive() {
			if (settings.media == null)
				return;
			ColorInfo colorInfo = wrapColorInfo(
					(ColorInfo)settings.colorsCombo.getSelectedItem(),
					settings.getColorInfo());
			if (colorInfo == null)
				return;
			settings.media.setColorInfo(colorInfo);
			settings.savedColorInfo = colorInfo;
		}
		
		/**
		 * Method called to update the color combo box 
		 *
		 */
		public boolean updateProcessColorSelectionWithInkCfg(InkConfig inkInfo) {
			// Walks the combo from index 1, keeping the best pick so far and starting from index
			// 0. A COLOR_COMPATIBLE setup beats any setup that is not compatible, and a
			// COLOR_SEPS_ONLY setup beats a COLOR_INCOMPATIBLE one. Within the same class, a
			// candidate wins when its process color count exceeds the current pick's total color
			// count. Returns true when the final pick is past index 0. Example: for [A
			// incompatible, B seps-only, C compatible], B replaces A and then C replaces B.
			boolean isChanged = false;
			int newSelectedIndex = 0;
			if (settings.colorsCombo != null && inkInfo != null) {
				for (int i = 1; i < settings.colorsCombo.getItemCount(); i++) {
					ColorInfo ciToCheck = (ColorInfo)settings.colorsCombo.getItemAt(i);
					ColorInfo newSelectedCI = (ColorInfo)settings.colorsCombo.getItemAt(newSelectedIndex);
					//Make sure we are dealing with valid items 
					if (ciToCheck == null || newSelectedCI == null) {
						break;
					}

					int numCheckProcessColors = ciToCheck.getNumColors() - ciToCheck.getNumSpotColors();
					ColorInfo.Compatibility compatCheck = ciToCheck.checkCompatibility(inkInfo);
					
					int numNewSelectedColors = newSelectedCI.getNumColors();
					ColorInfo.Compatibility compatNewSelected = newSelectedCI.checkCompatibility(inkInfo);
					
					if (compatCheck == ColorInfo.Compatibility.COLOR_COMPATIBLE) {
						if (compatNewSelected == ColorInfo.Compatibility.COLOR_COMPATIBLE) {
							if (numCheckProcessColors > numNewSelectedColors) {
								newSelectedIndex = i;
								isChanged = true;
							}
						} else {
							//Pick the Color Compatible Color if the new selected one is not color compatible
							newSelectedIndex = i;
							isChanged = true;
						}
					} else if (compatCheck == ColorInfo.Compatibility.COLOR_SEPS_ONLY) {
						if (compatNewSelected == ColorInfo.Compatibility.COLOR_SEPS_ONLY) {
							if (numCheckProcessColors > numNewSelectedColors) {
								newSelectedIndex = i;
								isChanged = true;
							}
						} else {
							if (compatNewSelected == ColorInfo.Compatibility.COLOR_INCOMPATIBLE) {
								newSelectedIndex = i;
								isChanged = true;
							}
						}
					}
				}
				// The selection, storage on the media and validation all run even when nothing
				// changed, in which case index 0 is reselected.
				if (settings.colorsCombo.getItemCount() > 0)
					settings.colorsCombo.setSelectedIndex(newSelectedIndex);
				setColorInfoToActive();
				settings.validateColorSetup();
				
			}
			return isChanged;
		}
		
		
		
		/**
		 * This method is used to set the media for the media settings object.
		 * 
		 * @param pMedia The IMedia that this step will be using
		 */
		public void setMedia(IMedia pMedia) {
			// Refills the spot list from the media's color info, then selects the combo entry with
			// the same process color count, photometric value and HiFi mode. Without a color info,
			// it selects the best setup for the selected ink configuration, falling back to index
			// 0. When the media's color info matches no combo entry, a matching setup from all of
			// the printer's setups is appended and selected.
			for (ActionListener l : settings.colorsCombo.getActionListeners()) {
				settings.colorsCombo.removeActionListener(l);
			}

			settings.listModel.clear();
			boolean newColorSelected = false;
			ColorInfo colorVo = (pMedia == null) ? null
					: pMedia.getColorInfo();
			
			if (colorVo != null) {
				ArrayList<SpotDefinition> defs =  colorVo.getSpotDefinitions();
				if(defs != null) {
					settings.listModel.clear();
					settings.insertedSpots = 0;
					for(SpotDefinition def:defs) {
						settings.insertedSpots++;
						settings.listModel.addElement(def);
					}
				}

				//Select the currently used color info from the list in the UI
				int itemCount = settings.colorsCombo.getItemCount();
				// Entries are matched by process color count (total colors minus spots), not by
				// identity, so a setup with added spots still matches its base setup. Example: a
				// media color info with 6 colors and 2 spots matches a 4-color entry with the same
				// photometric value and HiFi mode.
				int numProcessColors = colorVo.getNumColors() - colorVo.getNumSpotColors();
				int photometric = colorVo.getPhotometric();
				int hifi = colorVo.getHiFiMode();
				for (int i=0; i<itemCount; i++) {
					ColorInfo info = (ColorInfo) settings.colorsCombo.getItemAt(i);
					if (info == null) {
						continue;
					}
					if (( (info.getNumColors() - info.getNumSpotColors()) == numProcessColors &&
							info.getPhotometric() == photometric &&
							info.getHiFiMode() == hifi )) {
						settings.colorsCombo.setSelectedIndex(i);
						setColorInfoToActive();
						newColorSelected = true;
						break;
					}
				}
			}
			else {
				//Set the selected index to something out of range so we don't pick anything offhand
				settings.colorsCombo.setSelectedIndex(-1);
				Object inkCfgObj = settings.inkCfgsCombo.getSelectedItem();
				if (inkCfgObj != null) {
					//Set the ProcessColor Combo box to be the first color compatible color, if one exists
					String inkCfgName = (String) inkCfgObj;
					// The media's own InkConfig object is used when its name equals the selection.
					// Otherwise the name is looked up among all of the printer's configurations,
					// and every match is applied.
					if(pMedia != null && pMedia.getInkConfig() != null && pMedia.getInkConfig().getName().equals(inkCfgName)) {
						updateProcessColorSelectionWithInkCfg(pMedia.getInkConfig());
						settings.printLabelColorStep.updateLabelColorSelectionWidthInkCfg(pMedia.getInkConfig());
					} else {
						IPrinter printer = MediaManagerApp.getActivePrinter();
						if (printer != null) {
							Collection<InkConfig> inkCfgs = printer.getAllInkConfigurations();

							for (InkConfig ic : inkCfgs) {
								if (inkCfgName.equals(ic.getName())) {
									updateProcessColorSelectionWithInkCfg(ic);
									settings.printLabelColorStep.updateLabelColorSelectionWidthInkCfg(ic);
								}
							}
						}
					}
				}
				// Falls back to the first setup when the ink configuration led to no selection.
				if(settings.colorsCombo.getSelectedIndex() == -1 && settings.colorsCombo.getItemCount() > 0) {
					newColorSelected = true;
					settings.colorsCombo.setSelectedIndex(0);
					setColorInfoToActive();
				}
			}

			// The media's setup is not among the enabled setups, so all setups of the media
			// group's printer are searched by the same criteria. The first match is appended and
			// selected. pMedia is non-null here because colorVo came from it.
			if (!newColorSelected && colorVo != null) {
				//Add the extra color info to the combobox
				ColorInfo selectedCI = null;	
				Collection<ColorInfo> allColorSetups = pMedia.getMediaGroup().getPrinter().getAllColorSetups();
				int numProcessColors = colorVo.getNumColors() - colorVo.getNumSpotColors();
				int photometric = colorVo.getPhotometric();
				int pSimulate = colorVo.getHiFiMode();
				for(ColorInfo info:allColorSetups) {
					if ((info.getNumColors() - info.getNumSpotColors() == numProcessColors && 
							info.getPhotometric() == photometric &&
							info.getHiFiMode() == pSimulate)){
						selectedCI = info;
						break;
					}
				}
				if(selectedCI != null) {
					settings.colorsCombo.addItem(selectedCI);
					settings.colorsCombo.setSelectedItem(selectedCI);
				}				
				
			}
			
			settings.colorsCombo.addActionListener(settings.processColorsStep);
		}
	}
