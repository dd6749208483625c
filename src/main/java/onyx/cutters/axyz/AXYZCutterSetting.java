/*
 * Stores this cutter's device configuration: a list of HPGLSetting entries, the media feed
 * direction, and device units per inch in X and Y, plus a Swing panel that edits them.
 * convertPoint uses the feed direction and unit fields to turn cut-path values into device
 * coordinates, swapping axes unless feed is along X. The nested ConfigurationProxy builds its
 * controls once and writes edits straight back into the outer fields. The name is stored on every
 * keystroke, the feed direction on each radio click, and unit values when a field loses focus.
 * main shows the panel in a window with two sample entries.
 */
package onyx.cutters.axyz;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.core.cutter.ICutterSetting;
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.controls.textfields.DoubleTextField;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ProxyUtils;
import onyx.framework.utils.UnitConvert;

/**
 * 
 *         <P>
 *         This class represents a singular cutter setting.
 */
public class AXYZCutterSetting extends AbstractCutterSetting {

	/**
	 * A list containing the settings.
	 */
	private LinkedList<HPGLSetting> settings;

	/** Whether feed dir is x or y. */
	private boolean xFeedDirection;

	/**
	 * The units per inch on the plotter in x.
	 */
	private double pUnitX;

	/**
	 * The units per inch on the plotter in y.
	 */
	private double pUnitY;

	/**
	 * Creates a new setting as elements are to be added later.
	 */
	public AXYZCutterSetting() {
		super();
		// Runs while settings is still null, so only the superclass part takes effect at this
		// point.
		this.initTransients();
		settings = new LinkedList<HPGLSetting>();
		settingName = "Default";
		xFeedDirection = false;
		// Both default to 2540 / 2.5 = 1016 units per inch.
		pUnitX = (double) 2540 / 2.5;
		pUnitY = (double) 2540 / 2.5;
	}

	/**
	 * Creates a new setting with an initial list of settings.
	 * 
	 * @param keys
	 *            the keys to the settings
	 */
	public AXYZCutterSetting(LinkedList<HPGLSetting> keys) {
		this();
		// These entries are added after initTransients ran in this(), so their own initTransients
		// is not called here.
		settings.addAll(keys);

	}

	@Override
	public void initTransients() {
		super.initTransients();
		// The null check covers the call from the no-argument constructor. Otherwise each stored
		// entry is refreshed along with this setting.
		if (settings != null) {
			for (HPGLSetting set : settings) {
				set.initTransients();
			}
		}
	}

	/**
	 * Returns a copy of the list of settings.
	 * 
	 * @return a copy of the list of settings
	 */
	public Collection<HPGLSetting> getSettings() {
		return new LinkedList<HPGLSetting>(settings);
	}

	/**
	 * Converts from CutPath points, to HPGL2 points.
	 * 
	 * @param p
	 *            the point in cutpath coorinates
	 * @return the point in HPGL coordinates
	 */
	public Point convertPoint(Point p) {
		// Each value passes through UnitConvert.mm2inches and is scaled by the unit count of its
		// input axis, then truncated by the int cast. With xFeedDirection false (the default),
		// output x comes from p.y and output y from p.x. With 1016 units per inch, a value
		// mm2inches turns into 2.0 inches becomes 2032, and 1.5 inches becomes 1524.
		int xlen, ylen;
		if (xFeedDirection) {
			xlen = (int) (UnitConvert.mm2inches((double) p.x) * pUnitX);
			ylen = (int) (UnitConvert.mm2inches((double) p.y) * pUnitY);
		} else {
			xlen = (int) (UnitConvert.mm2inches((double) p.y) * pUnitY);
			ylen = (int) (UnitConvert.mm2inches((double) p.x) * pUnitX);
		}
		return new Point(xlen, ylen);
	}

	public JComponent createProxy(UIProperty uiType, UIType style) {
		// The property is compared by reference. Only CONFIGURATION_UI gets the editor, registered
		// through proxyManager; any other request gets an empty panel, so a component is always
		// returned.
		if (uiType == CONFIGURATION_UI)
			return proxyManager.addProxy(new ConfigurationProxy());
		else
			return new JPanel();
	}

	/**
	 * Wraps two sample entries in a setting, shows its configuration panel in a frame, and exits
	 * the JVM when the frame closes.
	 */
	public static void main(String args[]) {
		LinkedList list = new LinkedList();
		list.add(new AXYZForceSetting(0, 100, 50, 1));
		list.add(new AXYZVelocitySetting(0, 100, 50, 1));
		JComponent c = new AXYZCutterSetting(list).createProxy(
				ICutterSetting.CONFIGURATION_UI, UIType.UI_NORMAL);
		JFrame f = ProxyUtils.getProxyFrame(c, 500, 500);

		f.pack();
		f.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		f.setVisible(true);
	}

	/**
	 * The proxy for this element.
	 */
	private class ConfigurationProxy extends JPanel implements ActionListener,
			FocusListener, IVisualProxy {

		JTextField nameField;
		DoubleTextField plotterUnitXField, plotterUnitYField;
		JRadioButton xFeedButton, yFeedButton;

		/**
		 * The focus listener sits on the name field and both unit fields, so whichever gains focus
		 * first triggers the one-time selectAll on the name field.
		 */
		boolean firstTime = true;

		/**
		 * Guards updateProxy so the panels are built once and later calls only reload values.
		 */
		boolean constructed = false;

		/**
		 * Construct the proxy.
		 */
		public ConfigurationProxy() {

			// updateProxy ignores its argument; this call builds the panels and loads the current
			// values.
			updateProxy(new Object());
		}

		public JComponent getComponent() {
			return this;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see onyx.framework.ui.IVisualProxy#updateProxy(java.lang.Object)
		 */
		public void updateProxy(Object obj) {
			if (!constructed) { // first time through
				this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
				this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				this.setAlignmentX(0.5f);

				JPanel namePanel = createNamePanel();
				namePanel.setAlignmentX(0.5f);

				JPanel settingsPanel = createHPGLSettingsPanel();
				settingsPanel.setAlignmentX(0.5f);

				JPanel feedDirPanel = createFeedDirSettingPanel();
				feedDirPanel.setAlignmentX(0.5f);

				JPanel plotterPanel = createPlotterUnitsPanel();
				plotterPanel.setAlignmentX(0.5f);

				// now size them all to the max
				int maxW = Math.max(namePanel.getPreferredSize().width,
						settingsPanel.getPreferredSize().width);
				maxW = Math.max(maxW, feedDirPanel.getPreferredSize().width);
				maxW = Math.max(maxW, plotterPanel.getPreferredSize().width);

				// Fixing each section to the widest preferred width keeps all stacked sections
				// equally wide, since the vertical BoxLayout would otherwise use each panel's own
				// width.
				setAbsoluteSize(namePanel, new Dimension(maxW, namePanel
						.getPreferredSize().height));
				setAbsoluteSize(settingsPanel, new Dimension(maxW, settingsPanel
						.getPreferredSize().height));
				setAbsoluteSize(feedDirPanel, new Dimension(maxW, feedDirPanel
						.getPreferredSize().height));
				setAbsoluteSize(plotterPanel, new Dimension(maxW, plotterPanel
						.getPreferredSize().height));

				// Struts put 10 pixels after the name and 5 between sections. The trailing glue
				// absorbs spare height so the sections stay at the top.
				add(namePanel);
				add(Box.createVerticalStrut(10));
				add(settingsPanel);
				add(Box.createVerticalStrut(5));
				add(feedDirPanel);
				add(Box.createVerticalStrut(5));
				add(plotterPanel);
				add(Box.createVerticalGlue());

				constructed = true;
			}

			// Runs on every call to reload the name, direction and units from the outer setting.
			// setText can fire LabelListener, which writes the same text back to settingName.
			// setSelected fires no ActionEvent, so actionPerformed is not triggered.
			nameField.setText(settingName);

			if (xFeedDirection)
				xFeedButton.setSelected(true);
			else
				yFeedButton.setSelected(true);

			plotterUnitXField.setValue(pUnitX);

			plotterUnitYField.setValue(pUnitY);
		}

		private JPanel createNamePanel() {
			JLabel label = new JLabel(AXYZCutter.getString("name"));
			nameField = new JTextField();
			// The document listener stores the name on each edit, while the focus listener only
			// handles the first-focus selection.
			nameField.getDocument().addDocumentListener(new LabelListener());
			nameField.addFocusListener(this);

			JPanel p = new JPanel();
			p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			p.add(label);
			p.add(Box.createHorizontalStrut(5));
			p.add(nameField);
			return p;
		}

		private JPanel createHPGLSettingsPanel() {
			// if empty, return an empty panel
			if (AXYZCutterSetting.this.settings.size() <= 0)
				return new JPanel();

			CompoundBorder cb = BorderFactory.createCompoundBorder(
					BorderFactory
							.createTitledBorder(AXYZCutter
									.getString("device_settings")), BorderFactory
							.createEmptyBorder(5, 5, 5, 5));
			JPanel p = new JPanel();
			p.setBorder(cb);

			p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
			// Each HPGLSetting contributes its own configuration panel, stacked in list order. An
			// empty list yields the plain panel returned above, with no titled border.
			Iterator it = AXYZCutterSetting.this.settings.iterator();
			while (it.hasNext()) {
				HPGLSetting set = (HPGLSetting) it.next();
				p.add(set.createProxy(HPGLSetting.CONFIGURATION_UI,
						UIType.UI_NORMAL));
			}

			return p;
		}

		private JPanel createPlotterUnitsPanel() {
			CompoundBorder cb = BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(AXYZCutter
							.getString("plotter_units")), BorderFactory
							.createEmptyBorder(5, 5, 5, 5));
			JPanel p = new JPanel();
			p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
			p.setBorder(cb);
			// The unit fields have no document listener, so their values reach pUnitX and pUnitY
			// only in focusLost.
			plotterUnitXField = new DoubleTextField(15);
			plotterUnitXField.addFocusListener(this);
			plotterUnitYField = new DoubleTextField(15);
			plotterUnitYField.addFocusListener(this);

			JLabel xLabel = new JLabel(AXYZCutter.getString("x_dir"));
			JLabel yLabel = new JLabel(AXYZCutter.getString("y_dir"));

			// Both labels get the wider label's width so the two text fields start at the same x
			// position.
			Dimension d = xLabel.getPreferredSize();
			d.width = Math.max(d.width, yLabel.getPreferredSize().width);
			setAbsoluteSize(xLabel, d);
			setAbsoluteSize(yLabel, d);

			JPanel y = new JPanel();
			y.setLayout(new BoxLayout(y, BoxLayout.X_AXIS));
			y.add(xLabel);
			y.add(Box.createHorizontalStrut(5));
			y.add(plotterUnitXField);

			p.add(y);

			y = new JPanel();
			y.setLayout(new BoxLayout(y, BoxLayout.X_AXIS));
			y.add(yLabel);
			y.add(Box.createHorizontalStrut(5));
			y.add(plotterUnitYField);

			p.add(y);

			return p;
		}

		/**
		 * Setting minimum, maximum and preferred size together keeps BoxLayout from stretching or
		 * shrinking the component.
		 */
		private void setAbsoluteSize(Component c, Dimension d) {
			c.setSize(d);
			c.setMinimumSize(d);
			c.setMaximumSize(d);
			c.setPreferredSize(d);
		}

		private JPanel createFeedDirSettingPanel() {
			CompoundBorder cb = BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(AXYZCutter
							.getString("media_feed_dir")), BorderFactory
							.createEmptyBorder(5, 5, 5, 5));

			JPanel p = new JPanel();

			p.setBorder(cb);
			p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));

			// The group keeps at most one direction selected, and updateProxy selects one of them
			// on every call.
			ButtonGroup fdGroup = new ButtonGroup();

			xFeedButton = new JRadioButton(AXYZCutter.getString("x_dir"));
			xFeedButton.addActionListener(this);
			yFeedButton = new JRadioButton(AXYZCutter.getString("y_dir"));
			yFeedButton.addActionListener(this);

			fdGroup.add(xFeedButton);
			fdGroup.add(yFeedButton);

			p.add(xFeedButton);
			p.add(yFeedButton);

			return p;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
		 */
		public void focusGained(FocusEvent e) {
			if (firstTime) {
				nameField.selectAll();
				firstTime = false;
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
		 */
		public void focusLost(FocusEvent e) {
			// Only the unit fields change state here; the name field also reports lost focus but
			// matches neither branch. A value typed without leaving its field is not stored.
			if (e.getSource() == plotterUnitXField)
				pUnitX = plotterUnitXField.getValue();
			else if (e.getSource() == plotterUnitYField)
				pUnitY = plotterUnitYField.getValue();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {

			// Reading the X button covers both clicks, because the group deselects X when Y is
			// chosen: X gives true and Y gives false.
			if (e.getSource() == xFeedButton || e.getSource() == yFeedButton)
				xFeedDirection = xFeedButton.isSelected();

		}

		/**
		 * Listens for changes in the text field.
		 */
		private class LabelListener implements DocumentListener {

			/*
			 * (non-Javadoc)
			 * 
			 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
			 */
			public void insertUpdate(DocumentEvent e) {

				// All three events copy the whole field text, so settingName follows each insert,
				// removal or attribute change at once.
				settingName = nameField.getText();

			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
			 */
			public void removeUpdate(DocumentEvent e) {
				settingName = nameField.getText();

			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
			 */
			public void changedUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}
		}

	}

}
