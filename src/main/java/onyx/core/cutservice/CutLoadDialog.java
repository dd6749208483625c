/*
 * A modal dialog lets the user pick one of the cutter's cut job settings and a rotation before
 * loading media, and records whether the dialog was accepted. The constructor reads the settings
 * from the cutter, picks defaults, installs the accept and cancel handlers, then builds the view.
 * The combo box listeners write the user's choices back into selectedJobSetting and
 * selectedRotation. Callers read those fields, and the accept flag, through the getters once the
 * dialog has closed.
 */
package onyx.core.cutservice;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.border.Border;

import onyx.core.cutter.ICutter;
import onyx.core.cutter.ICutterDriver.Rotate;
import onyx.core.cutter.ICutterSetting;
import onyx.framework.controls.comboboxes.WideComboBox;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;

@LanguageResourceKey("core/cutpath")
@SuppressWarnings("serial")
public class CutLoadDialog extends BasicDialog {
	/** The current cutter being used */
	final ICutter cutter;
	
	/** The selected job setting */
	ICutterSetting selectedJobSetting;
	
	/** The current rotation */
	Rotate selectedRotation;
	
	/** A list of Cut job settings */
	private final Collection<ICutterSetting> jobSettings;
	
	/** Whether or not the accept button was pressed */
	AtomicBoolean acceptPressed;
	
	/**
	 * Creates an instance of {@code CutLoadDialog}
	 */
	public CutLoadDialog(ICutter cutter) {
		super(OnyxApp.getOwningFrame(), true);
		
		this.cutter = cutter;
		// The cutter may return null or an empty collection; both cases leave selectedJobSetting
		// null here, and createUI then leaves the setting combo empty.
		this.jobSettings = cutter.getCutJobSettings();
		
		// Starts false, so wasAcceptPressed reports false until the accept handler runs.
		this.acceptPressed = new AtomicBoolean(false);
		
		// Sets job setting
		if (jobSettings == null || jobSettings.isEmpty()) {
			this.selectedJobSetting = null;
		} else {
			// Defaults to the first setting in the collection's iteration order; for settings [A,
			// B] the dialog opens with A selected.
			this.selectedJobSetting = jobSettings.iterator().next();
		}
		
		// Sets the selected rotation to 0
		this.selectedRotation = Rotate.ROTATE_0;
		
		setListener(new DialogListener() {
			@Override
			public void accept() {
				// The flag is set before the dialog is hidden and disposed, so a caller waiting on
				// the modal dialog sees the final value.
				acceptPressed.set(true);
				showDialog(false);
				dispose();
			}
			
			@Override
			public void help() {
			}
			
			@Override
			public void cancel() {
				// Cancel writes false explicitly, so the flag reflects the most recent button
				// pressed.
				acceptPressed.set(false);
				showDialog(false);
				dispose();
			}
		});
		
		// createUI() reads jobSettings and selectedJobSetting, so it must run after both are
		// assigned. It skips filling the setting combo when the cutter returns a null collection.
		setView(createUI());
		setTitle(getString("cutter_load_media_title"));
		setAcceptVisible(true);
		setCancelVisible(true);
		setHelpVisible(false);
	}
	
	/**
	 * @return - The selected job settings
	 */
	public ICutterSetting getSelectedJobSetting() {
		return selectedJobSetting;
	}
	
	/**
	 * @return - The selected {@link Rotate}
	 */
	public Rotate getSelectedRotation() {
		return selectedRotation;
	}
	
	/**
	 * @return {@code True} if the accept button was pressed, {@code false} otherwise
	 */
	public boolean wasAcceptPressed() {
		return acceptPressed.get();
	}
	
	private JPanel createUI() {
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		new WideComboBox();
		
		// The current setting
		final JComboBox currentCutJobSetting = new WideComboBox();
		if (jobSettings != null) {
			for (ICutterSetting cutterConfig : jobSettings) {
				currentCutJobSetting
						.addItem(cutterConfig.getName());
			}
		}
		
		if (selectedJobSetting != null) {
			// Selection is matched by name equality against the items added above.
			currentCutJobSetting.setSelectedItem(selectedJobSetting.getName());
		}
		
		currentCutJobSetting.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String name = (String) currentCutJobSetting.getSelectedItem();
				// A null lookup keeps the previous selection, so an unknown name never clears a
				// setting that was already chosen.
				ICutterSetting setting = cutter.getCutJobSetting(name);
				if (setting != null) {
					selectedJobSetting = setting;
				}
			}
		});
		
		// The rotation
		final JComboBox rotateOrientation = new WideComboBox();
		
		// Sets the JComboBox Model
		for (Rotate rotate : Rotate.values()) {
			// Each wrapper shows localized text through toString, while the listener reads the
			// enum from its rotate field.
			rotateOrientation.addItem(new RotationComboEntry(rotate));
		}
		rotateOrientation.setSelectedItem(selectedRotation);
		
		// Adds an action listener
		rotateOrientation.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Rotate rotation = ((RotationComboEntry)rotateOrientation.getSelectedItem()).rotate;
				if (rotation != null) {
					selectedRotation = rotation;
				}
			}
		});
		
		// Panel containing configurable options
		JPanel optionsPanel = new JPanel();
		optionsPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
		Border innerBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
		optionsPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(getString("settings")),
				innerBorder));
		optionsPanel.setLayout(new SpringLayout());
		optionsPanel.add(new JLabel(getString("cutter_setting")));
		optionsPanel.add(currentCutJobSetting);
		optionsPanel.add(new JLabel(getString("rotate_orientation")));
		optionsPanel.add(rotateOrientation);
		// Arranges the four components above as two rows of label and combo pairs, in the order
		// they were added.
		SpringUtilities.makeCompactGrid(optionsPanel, 2, 2, 0, 0, 8, 10);

		// Glue above and below lets the options and message sit centred vertically when the dialog
		// is taller than its content.
		panel.add(Box.createVerticalGlue());
		panel.add(optionsPanel);
		panel.add(Box.createVerticalStrut(10));
		JLabel loadMediaTxt = new JLabel(getString("cutter_load_media"));
		loadMediaTxt.setAlignmentX(Component.CENTER_ALIGNMENT);
		panel.add(loadMediaTxt);
		panel.add(Box.createVerticalGlue());
		
		return panel;
	}
	
	static String getString(String key) {
		// Text is looked up under this class, which carries the core/cutpath resource key.
		return Factory.getInstance().getString(CutLoadDialog.class, key);
	}
	
	@SuppressWarnings("javadoc")
	static class RotationComboEntry {
		public final Rotate rotate;
		
		public RotationComboEntry(Rotate rotate) {
			this.rotate = rotate;
		}
		
		@Override
		public String toString() {
			switch (this.rotate) {
			case ROTATE_0:
				return getString("rotate_0");
			case ROTATE_90:
				return getString("rotate_90");
			case ROTATE_180:
				return getString("rotate_180");
			case ROTATE_270:
				return getString("rotate_270");
			}
			
			// Any Rotate constant without a case above reaches this line, is logged, and is shown
			// as "ERROR" rather than throwing.
			ErrorLog.getInstance().logError("CutLoadDialog tried to load an invalid Rotation!");
			return "ERROR";
		}
	}
}
