/*
 * Holds per-layer cutter options (a name, a mode code, a default through-cut flag, a 180-degree
 * rotate flag and a trim choke) and builds a Swing panel that edits them in place. createProxy
 * registers a ConfigurationProxy with the inherited proxyManager. updateProxy builds the controls
 * on its first call, and on every call it copies the setting name into the text field. The panel's
 * listeners write each user edit straight back into the outer object's public fields, so the
 * setting and every panel built for it share one set of values. setName changes the name and asks
 * proxyManager to refresh the registered panels.
 */
package onyx.cutters.icut;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.LayoutUtil;

public class ZCCCutLayerSetting extends AbstractCutterSetting {

	/**
	 * Mode code: 0 selects the speed button, 2 the quality button, and any other value the
	 * standard button; the panel only ever writes back 0, 1 or 2.
	 */
	public int mode;
	private static final String ROOT_DATA_STORE = System
			.getProperty("user.dir") + File.separator + ".." + File.separator + "Settings";
	private static final String APP_DATA_STORE = "CutServerAppData";

	public boolean UseCutterDefault;
	public boolean defaultThruCut;
	public boolean rotate180;
	/**
	 * The panel's spinner limits edits to 0.0 through 0.25 in steps of 0.005; a stored value
	 * outside that range makes the SpinnerNumberModel constructor throw IllegalArgumentException
	 * when the panel is built.
	 */
	public double trimChoke;

	/**
	 * initTransients is called before any default is assigned; the defaults give the name Default,
	 * through-cut on, no rotation, zero choke and standard mode 1.
	 */
	public ZCCCutLayerSetting() {
		initTransients();
		settingName = "Default";
		defaultThruCut = true;
		rotate180 = false;
		trimChoke = 0.0;
		mode = 1;
		UseCutterDefault = false;
	}

	/**
	 * After the name changes, proxyManager is asked to refresh the registered panels so they can
	 * show it.
	 */
	public void setName(String name) {
		settingName = name;
		proxyManager.updateProxies();
	}

	/**
	 * prop and type are not consulted: each call builds a new ConfigurationProxy and returns
	 * whatever addProxy gives back for it.
	 */
	public JComponent createProxy(UIProperty prop, UIType type) {
		return proxyManager.addProxy(new ConfigurationProxy());
	}

	private class ConfigurationProxy extends JPanel implements ActionListener,
			FocusListener, ChangeListener, IVisualProxy {

		/**
		 * Set once the controls exist, so later updateProxy calls only refresh values instead of
		 * adding a second set of controls.
		 */
		private boolean constructed = false;
		/**
		 * True while updateProxy runs; stateChanged returns early during that time, so change
		 * events fired by a refresh are not copied into trimChoke.
		 */
		private boolean updating = false;
		private JTextField nameField;
		/**
		 * Lets focusGained select the whole name only the first time the field gains focus in this
		 * panel.
		 */
		private boolean firstTime = true;

		private JLabel layerInstructions;

		private JRadioButton modeSpeed;
		private JRadioButton modeStandard;
		private JRadioButton modeQuality;

		private JLabel defaultThruCutLabel;
		private JCheckBox defaultThruCutCheck;

		private JLabel rotate180Label;
		private JCheckBox rotate180Check;

		private JLabel trimChokeLabel;
		private JSpinner trimChokeSpin;

		private JButton mediaMatchButton;

		public JComponent getComponent() {
			return this;
		}

		/**
		 * The first call builds the layout, and the mode, through-cut, rotation and choke controls
		 * read the outer fields only at that point; later calls re-copy just the name and
		 * re-derive mode from the buttons.
		 */
		public void updateProxy(Object source) {

			updating = true;

			if (!constructed) {

				Dimension dims;

				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setOpaque(false);

				nameField = new JTextField();
				// Each edit of the text is copied to settingName through LabelListener, including
				// the setText call near the end of this method.
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);

				JLabel l = new JLabel(ZCCCutter.getString("name"));
				JPanel p = new JPanel();
				p.setOpaque(false);
				p.setLayout(new BorderLayout());

				p.add(l, BorderLayout.WEST);
				p.add(nameField, BorderLayout.CENTER);
				add(p);

				JPanel propPanel = new JPanel();
				propPanel.setBorder(getTitledBorder(ZCCCutter.getString("settings")));
				propPanel.setLayout(new SpringLayout());
				propPanel.setOpaque(false);

				JPanel speedPanel = new JPanel();
				speedPanel.setBorder(getTitledBorder(ZCCCutter.getString("mode")));
				speedPanel.setLayout(new SpringLayout());
				speedPanel.setOpaque(false);

				JPanel midPanel = new JPanel();
				midPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
				midPanel.setLayout(new SpringLayout());
				midPanel.setOpaque(false);

				JPanel scalePanel = new JPanel();
				scalePanel.setBorder(getTitledBorder(ZCCCutter.getString("scale")));
				scalePanel.setLayout(new SpringLayout());
				scalePanel.setOpaque(false);

				JPanel optionsPanel = new JPanel();
				optionsPanel.setLayout(new SpringLayout());
				optionsPanel.setOpaque(false);

				modeSpeed = new JRadioButton(ZCCCutter.getString("setting_speed"));
				modeStandard = new JRadioButton(ZCCCutter.getString("setting_standard"));
				modeQuality = new JRadioButton(ZCCCutter.getString("setting_quality"));
				speedPanel.add(modeSpeed);
				speedPanel.add(modeStandard);
				speedPanel.add(modeQuality);

				ButtonGroup speedGroup = new ButtonGroup();
				speedGroup.add(modeSpeed);
				speedGroup.add(modeStandard);
				speedGroup.add(modeQuality);

				modeSpeed.addActionListener(this);
				modeStandard.addActionListener(this);
				modeQuality.addActionListener(this);

				// Standard is selected first and may then be replaced; the ButtonGroup keeps only
				// one of the three buttons on.
				modeStandard.setSelected(true);

				// Maps the stored code to a button: for example, 2 selects quality, while 5 or -1
				// fall through to standard.
				if (mode == 0) {
					modeSpeed.setSelected(true);
				} else if( mode == 2) {
					modeQuality.setSelected(true);
				} else {
					modeStandard.setSelected(true);
				}

				// Lay out the panel.
				LayoutUtil.makeCompactGrid(speedPanel, 3, 1, // rows, cols
						5, 5, // initX, initY
						3, 3); // xPad, yPad

				mediaMatchButton = new JButton(ZCCCutter.getString("media_match"));
				mediaMatchButton.addActionListener(this);

				layerInstructions = new JLabel(ZCCCutter.getString("layer_override_instructions"));
				layerInstructions.setAlignmentX(CENTER_ALIGNMENT);

				defaultThruCutLabel = new JLabel(ZCCCutter.getString("default_thrucut_layer"));
				defaultThruCutCheck = new JCheckBox();
				defaultThruCutCheck.addActionListener(this);
				optionsPanel.add(defaultThruCutCheck);
				optionsPanel.add(defaultThruCutLabel);
				defaultThruCutCheck.setSelected(defaultThruCut);

				rotate180Label = new JLabel(ZCCCutter.getString("rotate_180"));
				rotate180Check = new JCheckBox();
				rotate180Check.addActionListener(this);
				optionsPanel.add(rotate180Check);
				optionsPanel.add(rotate180Label);
				rotate180Check.setSelected(rotate180);

				// The model starts at the current trimChoke and holds Double values, which is what
				// lets stateChanged cast getValue to Double.
				SpinnerNumberModel spModel = new SpinnerNumberModel(trimChoke, 0.0, 0.25, 0.005);
				trimChokeLabel = new JLabel(ZCCCutter.getString("trim_choke"));
				trimChokeSpin = new JSpinner(spModel);
				dims = trimChokeSpin.getPreferredSize();
				dims.width = dims.width+0;
				trimChokeSpin.setPreferredSize(dims);
				trimChokeSpin.setMinimumSize(dims);
				trimChokeSpin.setMaximumSize(dims);
				trimChokeSpin.addChangeListener(this);
				optionsPanel.add(trimChokeSpin);
				optionsPanel.add(trimChokeLabel);

				// Lay out the panel.
				LayoutUtil.makeCompactGrid(optionsPanel, 3, 2, // rows, cols
						5, 5, // initX, initY
						3, 3); // xPad, yPad

				// propPanel stacks four rows in this order: options, the mode group, a 10-pixel
				// strut and the media match button, matching the 4-by-1 grid laid out below.
				propPanel.add(optionsPanel);
				propPanel.add(speedPanel);
				propPanel.add(Box.createVerticalStrut(10));
				propPanel.add(mediaMatchButton);

				// Lay out the panel.
				LayoutUtil.makeCompactGrid(propPanel, 4, 1, // rows, cols
						5, 5, // initX, initY
						3, 3); // xPad, yPad

				add(Box.createVerticalStrut(5));
				add(propPanel);

				add(Box.createVerticalStrut(5));

				// Marked only after everything is added, so an exception during building leaves
				// the next call to try again.
				constructed = true;
			}

			// setText fires document events, so LabelListener rewrites settingName with this same
			// text.
			nameField.setText(settingName);

			// Re-reads the radio group so that mode ends up as 0, 1 or 2; for example, a stored 7
			// selected standard above and becomes 1 here.
			if (modeSpeed.isSelected()) {
				mode = 0;
			} else if (modeQuality.isSelected()) {
				mode = 2;
			} else {
				mode = 1;
			}

			// Cleared last so that user edits after the refresh reach stateChanged again.
			updating = false;

		}

		/**
		 * Copies the spinner's value into trimChoke, unless updateProxy is running at the time.
		 */
		public void stateChanged(ChangeEvent e) {
			if (updating) {
				return;
			}

			if (e.getSource() == trimChokeSpin) {
				trimChoke = (Double) trimChokeSpin.getValue();
			}
		}


		public void actionPerformed(ActionEvent ae) {
			// The media match branch logs, shows the wait cursor and restores the default cursor
			// in finally, then returns before mode is re-read.
			if (ae.getSource() == mediaMatchButton) {

				ErrorLog.getInstance().logDebug("Creating ZCCMediaMatchDialog");

				ErrorLog.getInstance().logDebug("Entering Try block");

				try {
					ErrorLog.getInstance().logDebug("setCursor");
					ZCCCutLayerSetting.ConfigurationProxy.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					ErrorLog.getInstance().logDebug("dlg = new ZCCMediaMatchDialog");
				} finally{

					ZCCCutLayerSetting.ConfigurationProxy.this.setCursor(Cursor.getDefaultCursor());

				}

				return;
			}

			// Each check box writes its own flag only when it is the event's source.
			if (ae.getSource() == defaultThruCutCheck && defaultThruCutCheck != null ) {
				defaultThruCut = defaultThruCutCheck.isSelected();
			}

			if (ae.getSource() == rotate180Check && rotate180Check != null ) {
				rotate180 = rotate180Check.isSelected();
			}

			// Runs for every event except the media match button, including check box clicks, so
			// mode is re-derived from the radio group each time.
			if (modeSpeed.isSelected()) {
				mode = 0;
			} else if (modeQuality.isSelected()) {
				mode = 2;
			} else {
				mode = 1;
			}

		}

		/**
		 * Selecting all only on the first focus lets the user replace the default name with one
		 * keystroke, while later visits keep the caret where it was.
		 */
		public void focusGained(FocusEvent e) {
			if (e.getSource() == nameField) {
				if (firstTime) {
					nameField.selectAll();
					firstTime = false;
				}
			}
		}

		public void focusLost(FocusEvent e) {
		}

		/**
		 * Titled, lowered etched border with a 5-pixel empty inset on each side inside it.
		 */
		private Border getTitledBorder(String s) {
			return BorderFactory.createCompoundBorder(new TitledBorder(
					BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), s),
					BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}

		/**
		 * All three callbacks copy the field's full text into the outer settingName, so the name
		 * always matches what is typed, empty text included.
		 */
		private class LabelListener implements DocumentListener {

			public void insertUpdate(DocumentEvent evt) {
				ZCCCutLayerSetting.this.settingName = nameField.getText();
			}

			public void removeUpdate(DocumentEvent evt) {
				ZCCCutLayerSetting.this.settingName = nameField.getText();
			}

			public void changedUpdate(DocumentEvent evt) {
				ZCCCutLayerSetting.this.settingName = nameField.getText();
			}
		}

	}

}
