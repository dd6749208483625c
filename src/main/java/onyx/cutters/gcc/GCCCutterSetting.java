/*
 * Holds a named list of HPGL settings and an adjustment value with min, max and step bounds, and
 * builds a Swing panel for editing them. The two state setters first offer themselves to the
 * active delegate. When queueActiveMethod accepts the message, the call returns at once and runs
 * again later. Only a call that is not queued writes the fields and calls
 * proxyManager.updateProxies, which refreshes every registered panel. The configuration panel
 * builds its components once, on its first update, and after that only reloads the name field.
 * Typing in that field writes settingName straight back.
 */
package onyx.cutters.gcc;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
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

/**
 * setting implementation for GCC cutters, holding a list of HPGL settings
 */
public class GCCCutterSetting extends AbstractCutterSetting {

	/*
	 * backing store of the HPGL settings
	 */
	public LinkedList<HPGLSetting> settings;

	/**
	 * Current adjustment; it changes only through setAdjustment, which stores the value as given.
	 */
	public int adjustment;

	/**
	 * Lower bound of the adjustment, -100 until setAdjustmentConstraints replaces all three bounds
	 * together.
	 */
	private int adjustmentMin;

	private int adjustmentMax;

	private int adjustmentIncrement;

	public GCCCutterSetting() {
		// Runs while settings is still null, so only the superclass transients are set up and the
		// child loop is skipped.
		initTransients();
		adjustmentMin = -100;
		adjustmentMax = 100;
		adjustmentIncrement = 1;
		settings = new LinkedList<HPGLSetting>();
		settingName = "Default";
	}

	/**
	 * Constructor for the GCCCutterSetting object
	 * 
	 * @param settings
	 *            the settings to add
	 */
	public GCCCutterSetting(LinkedList<HPGLSetting> settings) {
		// Runs the default constructor first so the list exists, then appends the given settings
		// in order; a null argument makes addAll throw.
		this();
		this.settings.addAll(settings);
	}

	/**
	 * Re-creates transient state for this object, then for each held HPGL setting; the null check
	 * lets the constructor call this before the list is assigned.
	 */
	public void initTransients() {
		super.initTransients();
		// initialize any child transients
		if (settings != null) {
			for (HPGLSetting setting : settings) {
				setting.initTransients();
			}
		}
	}

	/**
	 * Returns the backing list itself, so a caller that changes the collection changes this
	 * setting.
	 */
	public Collection<HPGLSetting> getSettings() {
		return this.settings;
	}

	public JComponent createProxy(UIProperty location, UIType contentType) {
		// Locations are compared by identity; only the configuration location gets a panel
		// registered with proxyManager, so updateProxies reaches it, while any other gets a fresh
		// empty JPanel.
		if (location == ICutterSetting.CONFIGURATION_UI) {
			return proxyManager.addProxy(new ConfigurationProxy());
		}
		return new JPanel();
	}

	private void setAdjustment(final int adjustment) {
		// run on the active object's thread
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setAdjustment(adjustment);
			}
		})) {
			return;
		}

		this.adjustment = adjustment;
		proxyManager.updateProxies();
	}

	/**
	 * Sets the adjustment constraints of the GCCCutterSetting object
	 * 
	 * @param min
	 *            the minimum adjustment
	 * @param max
	 *            the maximum adjustment
	 * @param step
	 *            the adjustment step
	 */
	public void setAdjustmentConstraints(final int min, final int max,
			final int step) {
		// Queued the same way as setAdjustment; when not queued, the three bounds are replaced
		// together and every proxy is refreshed.
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setAdjustmentConstraints(min, max, step);
			}
		})) {
			return;
		}
		this.adjustmentMin = min;
		this.adjustmentMax = max;
		this.adjustmentIncrement = step;

		proxyManager.updateProxies();
	}

	/**
	 * Configuration panel; its constructor calls updateProxy once so the components exist before
	 * the panel is shown.
	 */
	private class ConfigurationProxy extends JPanel implements
			FocusListener, ChangeListener, IVisualProxy {

		boolean constructed = false;

		JTextField nameField;

		/**
		 * Lets only the first focus gain select the whole name.
		 */
		boolean firstTime = true;

		private JSpinner adjustmentSpinner;

		private boolean updating = false;

		public ConfigurationProxy() {
			updateProxy(new Object());
		}

		public JComponent getComponent() {
			return this;
		}

		public void stateChanged(ChangeEvent e) {
			if (updating)
				return;
		}

		public void updateProxy(Object event) {
			// The first call builds a name row and a two-column grid with one label and one editor
			// per user-configurable setting; later calls only copy settingName into the field.
			if (!constructed) {
				this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				this.setAlignmentX(0.5f);

				{
					// make the setting name field
					JLabel nameLabel = new JLabel(GCCCutter.getString("name"));
					nameField = new JTextField();
					nameField.getDocument().addDocumentListener(
							new LabelListener());
					nameField.addFocusListener(this);

					JPanel wrapper = new JPanel();
					wrapper.setLayout(new BoxLayout(wrapper, BoxLayout.X_AXIS));
					wrapper.add(nameLabel);
					wrapper.add(Box.createHorizontalStrut(5));
					wrapper.add(nameField);

					this.add(wrapper);
					this.add(Box.createVerticalStrut(10));
				}

				{
					// make settings panel
					JPanel sectionPanel = new JPanel();
					sectionPanel.setLayout(new SpringLayout());

					// Counts the grid rows; makeCompactGrid needs this count to match the two
					// components added per row.
					int nFields = 0;
					for (Iterator<HPGLSetting> sectionIter = settings
							.iterator(); sectionIter.hasNext();) {
						// build section panel
						HPGLSetting setting = sectionIter.next();
						// Hidden settings add no row, so nFields stays equal to the number of
						// label and editor pairs.
						if (!setting.isUserConfigurable())
							continue;

						JLabel label = new JLabel();
						Icon cutterIcon = null;
						label.setText(setting.getName());

						Object result = setting.createProxy(
								HPGLSetting.CONFIGURATION_UI, null);
						JComponent uiComponent = null;
						if (result instanceof JComponent) {
							uiComponent = (JComponent) result;
							uiComponent.setOpaque(false);

							Dimension minimumSize = uiComponent
									.getMinimumSize();
							// Widens the editor's minimum width tenfold, so a 12 pixel minimum
							// becomes 120 and the grid cannot squeeze it.
							minimumSize.width = minimumSize.width * 10;
							uiComponent.setMinimumSize(minimumSize);
						}

						// pack into the padded panel
						sectionPanel.add(label);
						sectionPanel.add(uiComponent);
						nFields++;
					}

					LayoutUtil.makeCompactGrid(sectionPanel, nFields, 2, 5, 5,
							3, 3);
					sectionPanel.setOpaque(false);

					// this is a hacked up way of getting the panel to center
					JPanel wrapper = new JPanel();
					wrapper.setOpaque(false);
					wrapper.setLayout(new BoxLayout(wrapper, BoxLayout.X_AXIS));
					wrapper.add(Box.createHorizontalGlue());
					wrapper.add(sectionPanel);
					wrapper.add(Box.createHorizontalGlue());

					// hard code some component alignment
					int width = Math.max(sectionPanel.getPreferredSize().width,
							nameField.getPreferredSize().width);
					// Gives the grid and the name field one fixed width, the larger of their
					// preferred widths; for example, 300 and 180 both become 300, so the two rows
					// line up.
					Dimension size = sectionPanel.getPreferredSize();
					size.width = width;
					sectionPanel.setSize(size);
					sectionPanel.setMaximumSize(size);
					sectionPanel.setMinimumSize(size);
					size = nameField.getPreferredSize();
					size.width = width;
					nameField.setSize(size);
					nameField.setMaximumSize(size);
					nameField.setMinimumSize(size);

					this.add(wrapper);
				}

				constructed = true;
			}

			// Runs on every update, so a name changed elsewhere shows here; setText fires the
			// document listener, which writes the same text back.
			nameField.setText(settingName);
		}

		public void focusGained(FocusEvent focusEvent) {
			if (firstTime) {
				nameField.selectAll();
				firstTime = false;
			}
		}

		public void focusLost(FocusEvent focusEvent) {
		}

		/**
		 * Copies the field text into settingName on every insert, removal or attribute change, so
		 * no separate commit step is needed.
		 */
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

}
