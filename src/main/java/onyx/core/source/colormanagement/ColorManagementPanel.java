/*
 * Swing panel for choosing a color-management profile from a fixed list of presets plus one
 * "Custom" entry, editing it in a dialog, and toggling named color mapping. The combo box, the
 * configure button and the checkbox all report to actionPerformed, which tells the listener of
 * user changes. Programmatic setters clear doActionListener around their own changes so that the
 * combo and checkbox events they fire do not notify the listener. currentCCX holds the profile
 * last applied and seeds the edit dialog, and the listener is always handed copies.
 */
package onyx.core.source.colormanagement;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import onyx.framework.controls.checkboxes.TristateCheckBox;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.security.Definitions;
import onyx.framework.security.Definitions.LayoutFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.security.OnyxSecurityManager.Application;
import onyx.framework.ui.ToolPanelUI;

@LanguageResourceKey("core/sourcetool/colormanagment")
public class ColorManagementPanel extends JPanel implements ActionListener {

	public interface IColorManagementListener {
		public void selectedProfileChanged(CCXData ccx);
		public void useColorTableChanged();
	}
	
	/**
	 * Never null after construction, because a no-op listener replaces a null argument.
	 */
	IColorManagementListener changedListener;
	
	/**
	 * When false, actionPerformed neither reapplies the selection nor notifies the listener. The
	 * setters clear it only for the span of their own updates.
	 */
	boolean doActionListener;
	
	// combo/button
	private JComboBox profilesCombo;
	private JButton configureButton;
	
	private CCXData defaultCustom;
	/**
	 * Cleared only while setSelectedProfile selects the custom entry, so that programmatic
	 * selection does not open the edit dialog.
	 */
	private boolean doCustomDialog;
	
	/**
	 * May be null, either initially or after setSelectedProfile(null). In that case the dialogs
	 * start from a copy of defaultCustom.
	 */
	private CCXData currentCCX;
	private TristateCheckBox useColorTableCheck;

	public ColorManagementPanel(IColorManagementListener changedListener) {
		this.changedListener = changedListener;
		if (this.changedListener == null) this.changedListener = new IColorManagementListener() {

			@Override
			public void selectedProfileChanged(CCXData ccx) {}

			@Override
			public void useColorTableChanged() {}
			
		};
		
		// Notify the listener about changes unless this is cleared
		doActionListener = true;
		
		// Default "Custom" setting
		defaultCustom = new CCXData(getString("custom"), ICCProfile.DefaultCMYKProfile,
				ICCProfile.DefaultCMYKProfile, ICCProfile.DefaultRGBProfile, ICCProfile.DefaultRGBProfile,
				ICCProfile.NoProfile, false, CCXData.PERCEPTUAL_INTENT, CCXData.SATURATION_INTENT,
				CCXData.PERCEPTUAL_INTENT, CCXData.SATURATION_INTENT, CCXData.PERCEPTUAL_INTENT, false, false,
				false, false, false, false);
		
		doCustomDialog = true;
		
		initUI();
	}
	
	private void initUI() {
		setLayout(new StackedBorderLayout(5, 5));
		setOpaque(false);
		
		// Profiles combo
		profilesCombo = ToolPanelUI.getComboBox();
		// Index 0 of this list becomes the initial selection.
		profilesCombo.addItem(CCXData.default_3MMatchPrintCMYK);
		profilesCombo.addItem(CCXData.default_16BitRGBWebStandard);
		profilesCombo.addItem(CCXData.default_AllICCsOn);
		profilesCombo.addItem(CCXData.default_LighterImages);
		profilesCombo.addItem(CCXData.default_TiffWithEmbeddedICC);
		profilesCombo.addItem(CCXData.default_JapanColor);
		profilesCombo.addItem(CCXData.default_EuropeanPerceptual);
		profilesCombo.addItem(CCXData.default_EuropeanColorimetric);
		profilesCombo.addItem(CCXData.default_SaturationBoost);
		profilesCombo.addItem(CCXData.default_SaturationExtreme);
		profilesCombo.addItem(CCXData.default_AllICCsOff);
		profilesCombo.addItem(CCXData.default_RecommendedG7Profiles);
		profilesCombo.addItem(CCXData.default_PremiumCoated);
		
		// Add our custom one
		profilesCombo.addItem(defaultCustom);
		
		// Default
		profilesCombo.setSelectedIndex(0);
		// Registered after the initial selection, so selecting index 0 neither notifies the
		// listener nor opens a dialog.
		profilesCombo.addActionListener(this);
		add(profilesCombo, "North");
		
		// Configure button
		configureButton = new JButton(getString("configure"));
		configureButton.addActionListener(this);
		add(configureButton, "NorthCenter");
		
		// Use color table
		useColorTableCheck = new TristateCheckBox(getString("named_color_mapping"));
		useColorTableCheck.setOpaque(false);
		useColorTableCheck.setFocusPainted(false);
		// The checkbox is always created, because setEnabled and getUseColorTable use it. It is
		// only shown and wired for events when the application's licensing allows spot color
		// matching (layout) or the profiler (other applications).
		if ((OnyxSecurityManager.getApplication().equals(Application.LAYOUT) &&
				// Its layout, so only add if it supports this layout feature
				OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_SPOT_COLOR_MATCHING)) ||

				// Otherwise, only add if profiler is supported
				(!OnyxSecurityManager.getApplication().equals(Application.LAYOUT) &&
						OnyxSecurityManager.getProvider().isApplicationSupported(Definitions.Application.APPLICATION_PROFILER))) {
			
			useColorTableCheck.addActionListener(this);
			add(useColorTableCheck, "North");
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		profilesCombo.setEnabled(enabled);
		useColorTableCheck.setEnabled(enabled);
		// With no selection the configure button stays disabled even when the panel is enabled.
		if (profilesCombo.getSelectedIndex() == -1) {
			configureButton.setEnabled(false);
		} else {
			configureButton.setEnabled(enabled);
		}
	}
	
	private String getString(String key) {
		return Factory.getInstance().getString(getClass(), key);
	}
	
	public void setSelectedProfile(CCXData ccx) {
		this.currentCCX = ccx;
		if (ccx == null) {
			profilesCombo.setSelectedIndex(-1);
			configureButton.setEnabled(false);
		} else {
			doActionListener = false;
			// The custom entry is matched by display name rather than by equals. For example, an
			// edited profile whose name is the localized "custom" string selects the custom entry
			// without reopening the dialog.
			if (ccx.toString().equals(defaultCustom.toString())) {
				doCustomDialog = false;
				profilesCombo.setSelectedItem(defaultCustom);
			} else {
				profilesCombo.setSelectedItem(ccx);
			}
			// Both flags are restored, so later user selections behave normally again.
			doCustomDialog = true;
			doActionListener = true;
		}
	}
	
	public void setUseColorTable(TristateCheckBox.State mode) {
		doActionListener = false;
		useColorTableCheck.setState(mode);
		doActionListener = true;
	}
	
	public void setUseColorTable(boolean on) {
		doActionListener = false;
		useColorTableCheck.setState(on ? TristateCheckBox.SELECTED : TristateCheckBox.NOT_SELECTED);
		doActionListener = true;
	}
	
	public CCXData getSelectedProfile() {
		// The custom combo entry is only a placeholder, so the edited data stored in currentCCX is
		// returned instead.
		if (Objects.equals(profilesCombo.getSelectedItem(), defaultCustom)) {
			// The custom selection may have been canceled, so the current
			// value can be null here.
			return currentCCX == null ? null : currentCCX;
		} else {
			return (CCXData) profilesCombo.getSelectedItem();
		}
	}
	
	public boolean getUseColorTable() {
		return useColorTableCheck.isSelected();
	}
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == profilesCombo) {
			// happens when the selection has been cleared
			if (profilesCombo.getSelectedIndex() == -1) return;
			CCXData ccx = (CCXData) profilesCombo.getSelectedItem();
			
			boolean changed = false;
			// Choosing Custom opens a dialog seeded from a copy of currentCCX renamed to "custom",
			// or from a copy of the defaults. The dialog's data is cloned as the new profile.
			if (ccx.equals(defaultCustom)) {
				if (doCustomDialog) {
					Point mousePos = profilesCombo.getLocation();
					SwingUtilities.convertPointToScreen(mousePos, profilesCombo);
					EditProfileDialog dialog;
					if (currentCCX == null) {
						dialog = new EditProfileDialog(mousePos, new CCXData(defaultCustom));
					} else {
						dialog = new EditProfileDialog(mousePos, new CCXData(getString("custom"), currentCCX));
					}
					
					// If the dialog was not saved, changed stays false, so neither currentCCX nor
					// the listener is updated.
					changed = dialog.saved();
					// clone
					ccx = new CCXData(dialog.getCCXData());
				}
			} else {
				// Any preset choice counts as a change.
				changed = true;
			}
			
			// setSelectedProfile stores the profile and reselects it with notifications off, so
			// the event it triggers does not notify the listener a second time.
			if (changed && doActionListener) {
				setSelectedProfile(ccx);
				// Send a copy of ccx
				changedListener.selectedProfileChanged(new CCXData(ccx));
			}
		} else if (evt.getSource() == useColorTableCheck) {
			// Without the spot color matching feature the toggle is never reported, even when the
			// checkbox was shown because the profiler is supported.
			if (!OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_SPOT_COLOR_MATCHING)) return;
			
			if (doActionListener)
				changedListener.useColorTableChanged();
		} else if (evt.getSource() == configureButton) {
			// open edit dialog
			
			Point mousePos = profilesCombo.getLocation();
			SwingUtilities.convertPointToScreen(mousePos, profilesCombo);
			EditProfileDialog dialog;
			if (currentCCX == null) {
				dialog = new EditProfileDialog(mousePos, new CCXData(defaultCustom));
			} else {
				dialog = new EditProfileDialog(mousePos, new CCXData(getString("custom"), currentCCX));
			}
			if (dialog.saved()) {
				// The listener is detached while the combo switches to Custom, so that switch
				// cannot open a second dialog. setSelectedProfile then stores the edited data
				// before the listener is notified with a copy.
				profilesCombo.removeActionListener(this);
				profilesCombo.setSelectedItem(defaultCustom);
				setSelectedProfile(dialog.getCCXData());
				changedListener.selectedProfileChanged(new CCXData(dialog.getCCXData()));
				profilesCombo.addActionListener(this);
			}
		}
	}

}
