package onyx.core.cutpath.edgedetection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import onyx.framework.ui.IVisualProxy;

/**
 * Compact configuration offering a choice between simple and complex objects; the choice is not
 * yet passed to the detector.
 */
class RobertsEdgeDetectorSimpleConfiguration implements ActionListener,
		IVisualProxy {
	/** contains the components */
	private JPanel panel;

	/** the UX for the simpleButton */
	private JRadioButton simpleButton;

	/** the UX for the complexButton */
	private JRadioButton complexButton;

	/**
	 * the parent <code>RobertsEdgeDetector</code>
	 */
	final RobertsEdgeDetector detector;

	/**
	 * Constructs an instance for the given detector and creates its panel
	 */
	public RobertsEdgeDetectorSimpleConfiguration(
			RobertsEdgeDetector parent) {
		this.detector = parent;

		createPanel();
	}

	/**
	 * Creates the panel and initializes the child components
	 */
	public void createPanel() {
		panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		simpleButton = new JRadioButton(detector
				.getString("simple_objects"));
		simpleButton.setOpaque(false);
		simpleButton.setToolTipText(detector
				.getString("simple_objects_tip"));
		simpleButton.addActionListener(this);
		// Simple is the default selection; the group keeps exactly one of the two buttons
		// selected.
		simpleButton.setSelected(true);

		complexButton = new JRadioButton(detector
				.getString("complex_objects"));
		complexButton.setOpaque(false);
		complexButton.setToolTipText(detector
				.getString("complex_objects_tip"));
		complexButton.addActionListener(this);

		ButtonGroup group = new ButtonGroup();
		group.add(simpleButton);
		group.add(complexButton);

		panel.add(simpleButton);
		panel.add(complexButton);
	}

	@Override
	public JComponent getComponent() {
		return panel;
	}

	/**
	 * Nothing to refresh, since no detector field is shown by this panel.
	 */
	public void updateProxy(Object state) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// the selection currently has no effect
		if (e.getSource() == simpleButton) {
		}
		if (e.getSource() == complexButton) {
		}
	}
}
