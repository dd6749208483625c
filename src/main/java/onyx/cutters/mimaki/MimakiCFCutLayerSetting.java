/*
 * Holds one layer-level cutter setting, made of a list of HPGL settings plus a manual-alignment
 * flag, and builds the Swing panel that edits them. createProxy registers a ConfigurationProxy
 * with proxyManager, and that panel builds its widgets on its first updateProxy call. Typing in
 * the name field writes settingName at once through a document listener, while the check box goes
 * through setManualMarkDetect. That method may be queued on the active object before it stores the
 * flag and asks proxyManager to refresh the panels. doSoftwareMarkDetect returns the negated flag.
 */
package onyx.cutters.mimaki;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.core.cutter.ICutterSetting;
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class MimakiCFCutLayerSetting extends AbstractCutterSetting {

	/**
	 * Defaults to true, so a new layer setting does not request software mark detection.
	 */
	private boolean manualMarkDetect;
	/**
	 * The same list object is returned by getSettings, so changes made through it affect this
	 * setting.
	 */
	private LinkedList<HPGLSetting> settings;



	public MimakiCFCutLayerSetting() {
		// settings is still null here, so initTransients only reaches the superclass part on
		// construction.
		initTransients();
		settings = new LinkedList<HPGLSetting>();

		settingName = MimakiCutter.getString("default");
		manualMarkDetect = true;
	}

	/**
	 * After the defaults are set, the given HPGLSetting references are added; the objects
	 * themselves are shared with ss.
	 */
	public MimakiCFCutLayerSetting(LinkedList<HPGLSetting> ss) {
		this();

		settings.addAll(ss);
	}


	public void initTransients() {
		super.initTransients();

		// The guard covers the call from the no-arg constructor, made before the list exists.
		if(settings != null) {
			for(HPGLSetting s : settings)
				s.initTransients();
		}
	}




	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, IVisualProxy {

		/**
		 * Makes the widget build in updateProxy happen once per panel.
		 */
		boolean constructed = false;

		JTextField nameField;

		/**
		 * Cleared after the first focus so later focus changes keep the user's selection.
		 */
		boolean firstTime = true;

		/**
		 * While true, actionPerformed ignores events, so a refresh never feeds back into the
		 * setting.
		 */
		private boolean updating = false;

		private JCheckBox manualMarkDetectChk;


		public ConfigurationProxy() {

			// Triggers the initial build; the Object passed is not read.
			updateProxy(new Object());

		}

		public JComponent getComponent() {
			return this;
		}

		public void updateProxy(Object property) {

			updating = true;

			if (!constructed) {
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setAlignmentX(CENTER_ALIGNMENT);


				JLabel namelbl = new JLabel(MimakiCutter.getString("name"));
				nameField = new JTextField();
				// Each edit, and the setText in updateProxy, copies the whole field text into
				// settingName.
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);
				JPanel namePnl = new JPanel();
				namePnl.setLayout(new BoxLayout(namePnl, BoxLayout.X_AXIS));
				namePnl.add(namelbl);
				namePnl.add(Box.createHorizontalStrut(5));
				namePnl.add(nameField);

				add(namePnl);
				add(Box.createVerticalStrut(10));

				JPanel p = new JPanel();

				p.setLayout(new SpringLayout());

				// one grid row per user-configurable setting, plus the alignment check box
				int settingCount = 0;
				for (HPGLSetting setting : settings) {
					if (setting.isUserConfigurable()) {
						JLabel label = new JLabel();
						label.setText(setting.getName());
						JComponent panel = setting.createProxy(HPGLSetting.CONFIGURATION_UI, null);
						if (panel instanceof JComponent) {
							panel.setOpaque(false);
						}
						p.add(label);
						p.add(panel);
						settingCount++;
					}
				}

				manualMarkDetectChk = new JCheckBox();
				manualMarkDetectChk.addActionListener(this);
				p.add(new JLabel(MimakiCutter.getString("manual_alignment")));
				p.add(manualMarkDetectChk);
				manualMarkDetectChk.setSelected(manualMarkDetect);
				// Adds the manual-alignment row to the count, e.g. two user-configurable settings
				// give 3 rows in total.
				settingCount++;

				// The row count has to equal the number of label/component pairs placed in p.
				LayoutUtil.makeCompactGrid(p, settingCount, 2, 5, 5, 3, 3);

				p.setOpaque(false);
				JPanel panel = new JPanel();

				panel.setOpaque(false);
				panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
				panel.add(Box.createHorizontalGlue());
				panel.add(p);
				panel.add(Box.createHorizontalGlue());

				// Gives the grid and name field one common fixed width; a 20-pixel field beside a
				// 240-pixel grid becomes 240 wide, and the matching minimum and maximum keep
				// BoxLayout from resizing either.
				int maxWidth = Math.max(p.getPreferredSize().width, nameField.getPreferredSize().width);

				Dimension d = p.getPreferredSize();
				d.width = maxWidth;

				p.setSize(d);
				p.setMaximumSize(d);
				p.setMinimumSize(d);

				d = nameField.getPreferredSize();
				d.width = maxWidth;

				nameField.setSize(d);
				nameField.setMaximumSize(d);
				nameField.setMinimumSize(d);


				add(panel);

				constructed = true;
			}


			// Each refresh copies only the name into the field; the check box state set at
			// construction is not reloaded.
			nameField.setText(MimakiCFCutLayerSetting.this.settingName);

			updating = false;

		}


		public void actionPerformed(ActionEvent event) {

			if (updating) {
				return;
			}

			// Only the check box has this listener attached.
			if (event.getSource() == manualMarkDetectChk) {
				setManualMarkDetect(manualMarkDetectChk.isSelected());
			}


		}


		public void focusGained(FocusEvent e) {

			// The whole name is selected on the first focus so a new name can be typed straight
			// over the default.
			if (firstTime) {
				nameField.selectAll();
				firstTime = false;
			}

		}

		public void focusLost(FocusEvent e) {
		}

		private class LabelListener implements DocumentListener {

			public void insertUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}

			public void removeUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}

			public void changedUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}

		}

	}

	private void setManualMarkDetect(final boolean d) {

		// when called from another thread the call is queued to the active object
		if (activeDelegate.queueActiveMethod(
				new IActiveMessage() {
					public void performAction() {
						setManualMarkDetect(d);
					}
				})) {
			return;
		}

		// Reached only when queueActiveMethod returns false.
		manualMarkDetect = d;

		// Refreshes each panel registered with proxyManager.
		proxyManager.updateProxies();

	}

	public Collection<HPGLSetting> getSettings() {
		return settings;
	}


	public boolean doSoftwareMarkDetect() {
		return !manualMarkDetect;
	}

	public JComponent createProxy(UIProperty property, UIType type) {
		// Only the configuration property gets a registered panel; type is ignored, and every
		// other property gets a plain empty JPanel.
		if (property == ICutterSetting.CONFIGURATION_UI) {
			return proxyManager.addProxy(new ConfigurationProxy());
		}

		return new JPanel();
	}



}
