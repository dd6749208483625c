/*
 * Builds a Swing panel of four spinners for a Roberts edge detector's blur, brightness, contrast
 * and threshold, and keeps spinners and detector in step in both directions. A spinner edit
 * reaches stateChanged, which passes the new value to the matching detector setter; updateProxy
 * copies the detector's current fields back into the spinners. The updating flag mutes the change
 * events that those setValue calls fire, so copying values back does not re-enter the setters. The
 * constructor runs createPanel first because every other method reads the spinners it creates.
 */
package onyx.core.cutpath.edgedetection;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.ui.IVisualProxy;
import onyx.framework.utils.LayoutUtil;

/**
 * The <code>RobertsEdgeDetectorAdvancedConfiguration</code> class is used to
 * create the UI for an advanced <code>IEdgeDetector</code> configuration.
 * 
 */
class RobertsEdgeDetectorAdvancedConfiguration implements ChangeListener,
		IVisualProxy {
	/** contains the components */
	private JPanel panel;

	/** the spinner for the blur parameter */
	private JSpinner blurSpinner;

	/** the spinner for the brightness parameter */
	private JSpinner brightnessSpinner;

	/** the spinner for the contrast parameter */
	private JSpinner contrastSpinner;

	/** the spinner for the threshold parameter */
	private JSpinner thresholdSpinner;

	/** set while the spinners are being updated from the detector */
	private boolean updating;

	/**
	 * the parent <code>RobertsEdgeDetector</code>
	 */
	final RobertsEdgeDetector detector;

	/**
	 * Constructs an instance, initializes the state of the component, and
	 * creates the components associated with this.
	 * 
	 * @param parent
	 *            the parent <code>RobertsEdgeDetector</code>
	 */
	public RobertsEdgeDetectorAdvancedConfiguration(
			RobertsEdgeDetector parent) {
		detector = parent;
		// Starting false lets the very first spinner edit reach the detector.
		updating = false;

		createPanel();
	}

	/**
	 * Lays out the components and initializes state.
	 */
	public void createPanel() {
		panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		// create the components

		// blurSpinner
		blurSpinner = new JSpinner();
		blurSpinner.setOpaque(false);

		// Each model starts at the detector's current field value; SpinnerNumberModel rejects a
		// start value outside its minimum and maximum, so the detector's fields must already lie
		// in these ranges.
		SpinnerNumberModel blurModel = new SpinnerNumberModel(detector.blur, 0,
				RobertsEdgeDetector.MAXIMUM_BLUR, 2);
		blurSpinner.setModel(blurModel);
		blurSpinner.setToolTipText(detector.getString("blur_tip"));
		blurSpinner.addChangeListener(this);

		// brightnessSpinner
		brightnessSpinner = new JSpinner();
		brightnessSpinner.setOpaque(false);
		// The minimum of 1 keeps the 255/brightness scale in createLUT finite, and with step 2
		// from the default 1 the arrow buttons give odd widths 1, 3, 5 and so on.
		SpinnerNumberModel brightnessModel = new SpinnerNumberModel(
				detector.brightness, 1, RobertsEdgeDetector.MAXIMUM_BRIGHTNESS, 2);
		brightnessSpinner.setModel(brightnessModel);
		brightnessSpinner.setToolTipText(detector.getString("brightness_tip"));
		brightnessSpinner.addChangeListener(this);

		// contrastSpinner
		contrastSpinner = new JSpinner();
		contrastSpinner.setOpaque(false);
		SpinnerNumberModel contrastModel = new SpinnerNumberModel(
				detector.contrast, 1, RobertsEdgeDetector.MAXIMUM_CONTRAST, 2);
		contrastSpinner.setModel(contrastModel);
		contrastSpinner.setToolTipText(detector.getString("contrast_tip"));
		contrastSpinner.addChangeListener(this);

		// thresholdSpinner
		thresholdSpinner = new JSpinner();
		thresholdSpinner.setOpaque(false);

		SpinnerNumberModel thresholdModel = new SpinnerNumberModel(
				detector.threshold, 0, RobertsEdgeDetector.MAXIMUM_THRESHOLD, 1);
		thresholdSpinner.setModel(thresholdModel);
		thresholdSpinner.setToolTipText(detector.getString("threshold_tip"));
		thresholdSpinner.addChangeListener(this);

		// create labels
		JLabel blurLabel = new JLabel(detector.getString("blur"));
		JLabel brightnessLabel = new JLabel(detector.getString("brightness"));
		JLabel contrastLabel = new JLabel(detector.getString("contrast"));
		JLabel thresholdLabel = new JLabel(detector.getString("threshold"));

		
		// layout the brightness components
		JPanel brightnessPanel = new JPanel();
		brightnessPanel.setOpaque(false);
		brightnessPanel.setLayout(new SpringLayout());
		brightnessPanel.setAlignmentY(Component.TOP_ALIGNMENT);

		brightnessPanel.add(brightnessLabel);
		brightnessPanel.add(brightnessSpinner);
		brightnessPanel.add(blurLabel);
		brightnessPanel.add(blurSpinner);

		// Components were added as label, spinner, label, spinner, so a 2 by 2 grid puts each
		// label on the left of its spinner.
		LayoutUtil.makeCompactGrid(brightnessPanel, 2, 2, 0, 0, 5, 5);

		JPanel contrastPanel = new JPanel();
		contrastPanel.setOpaque(false);
		contrastPanel.setLayout(new SpringLayout());
		contrastPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		contrastPanel.add(contrastLabel);
		contrastPanel.add(contrastSpinner);
		contrastPanel.add(thresholdLabel);
		contrastPanel.add(thresholdSpinner);

		LayoutUtil.makeCompactGrid(contrastPanel, 2, 2, 0, 0, 5, 5);

		JPanel spinners = new JPanel();
		spinners.setOpaque(false);
		spinners.setLayout(new BoxLayout(spinners, BoxLayout.X_AXIS));
		spinners.setAlignmentX(Component.CENTER_ALIGNMENT);

		spinners.add(brightnessPanel);
		spinners.add(Box.createHorizontalStrut(25));
		spinners.add(contrastPanel);

		// Fixing the row at its preferred size stops the vertical BoxLayout of the outer panel
		// from stretching it.
		Dimension size = spinners.getPreferredSize();
		spinners.setMaximumSize(size);
		spinners.setMinimumSize(size);
		spinners.setPreferredSize(size);

		panel.add(spinners);
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Ignores events caused by updateProxy; without this each setValue there would call a
		// detector setter, which updates the proxies again.
		if (updating) {
			return;
		}

		// The casts hold because every model was built from int values, so getValue yields an
		// Integer.
		if (e.getSource() == blurSpinner) {
			detector.setBlur(((Integer) blurSpinner.getValue()).intValue());
		}

		if (e.getSource() == brightnessSpinner) {
			detector.setBrightness(((Integer) brightnessSpinner.getValue())
					.intValue());
		}

		if (e.getSource() == contrastSpinner) {
			detector.setContrast(((Integer) contrastSpinner.getValue())
					.intValue());
		}

		if (e.getSource() == thresholdSpinner) {
			detector
					.setThreshold(((Integer) thresholdSpinner.getValue())
							.intValue());
		}
	}

	@Override
	public JComponent getComponent() {
		return panel;
	}

	public void updateProxy(Object state) {
		// Must be set before the setValue calls and cleared after, so only changes made by the
		// user reach the detector.
		updating = true;

		blurSpinner.setValue(detector.blur);
		brightnessSpinner.setValue(detector.brightness);
		contrastSpinner.setValue(detector.contrast);
		thresholdSpinner.setValue(detector.threshold);

		updating = false;
	}
}
