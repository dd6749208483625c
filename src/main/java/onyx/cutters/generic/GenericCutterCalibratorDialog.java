/*
 * Opens a calibration dialog that lets the user jog a cutter by hand over its port. Cut and Move
 * choose whether later jogs draw with the pen down or travel with it up, and the first of them
 * opens the port and sends the setting's init sequence. Each arrow click shifts the tracked x or y
 * by stepSize, and doAction then writes a line-to or move-to command for the new position. The
 * distance spinner feeds stateChanged, which scales the spinner's value by 1000 into stepSize. Any
 * other action writes the end sequence and closes the port if it is open, then hands the event to
 * BasicDialog.
 */
package onyx.cutters.generic;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.comm.IPort;
import onyx.core.comm.PortManager;
import onyx.core.comm.PortType;
import onyx.core.util.ByteString;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.HTMLWrapper;
import onyx.framework.utils.ImageUtil;

/**
 * The dialog listens to the distance spinner and, through addActionListener(this), to all six
 * buttons, so every button click arrives at actionPerformed.
 */
public class GenericCutterCalibratorDialog extends BasicDialog implements
		ChangeListener {

	private GenericCutterSetting setting;
	private JPanel content;
	private JButton cutButton, moveButton, upButton, downButton, leftButton, rightButton;
	private JSpinner distanceSpinner;
	private static final ImageIcon upArrow = ImageUtil.createImageIcon(GenericCutterCalibratorDialog.class, "resources/Up_Arrow.png");
	private static final ImageIcon downArrow = ImageUtil.createImageIcon(GenericCutterCalibratorDialog.class, "resources/Down_Arrow.png");
	private static final ImageIcon leftArrow = ImageUtil.createImageIcon(GenericCutterCalibratorDialog.class, "resources/Left_Arrow.png");
	private static final ImageIcon rightArrow = ImageUtil.createImageIcon(GenericCutterCalibratorDialog.class, "resources/Right_Arrow.png");
	/**
	 * Port used for every command: the manager's active port, or a new RS232 port when no manager
	 * is given. It stays closed until Cut or Move is pressed.
	 */
	private IPort port;
	/**
	 * Current cutter position in steps, starting at 0,0; moving up or left never takes a
	 * coordinate below 0.
	 */
	private int x, y;
	/**
	 * Set by the latest Cut (true) or Move (false) click and read by doAction to pick a line-to or
	 * a move-to command.
	 */
	private boolean penDown = false;
	/**
	 * Guards the arrow branches and the close path; it is set as soon as open() returns, before
	 * the init sequence is written.
	 */
	private boolean portIsOpen = false;
	/**
	 * Must agree with the spinner's initial 1.0, which stateChanged would turn into the same 1000.
	 */
	private int stepSize = 1000; // by default, set to 1 inch

	public GenericCutterCalibratorDialog(Component parent,
			boolean graphicResources, GenericCutterSetting setting, PortManager commManager) {
		super(parent, graphicResources);
		this.setting = setting;
		// Without a manager, an RS232 port with an empty name is made, so the dialog still has a
		// port to open.
		if (commManager != null) {
			port = commManager.getActivePort();
		} else {
			port = IPort.Factory.getPort(PortType.RS232, "");
		}
		x = y = 0;
		setupUI();
	}

	private void setupUI() {
		setTitle(GenericCutter.getString("calibrate_dialog_title"));

		// Text
		String s = HTMLWrapper.wrap("<center>" + "<b>"
				+ GenericCutter.getString("cutter_instruction0") + "</b><br>"
				+ GenericCutter.getString("cutter_instruction1") + "<br>"
				+ GenericCutter.getString("cutter_instruction2") + "<br>"
				+ GenericCutter.getString("cutter_instruction3") + "<br>"
				+ "</center>");
		JLabel helpText = new JLabel(s);
		helpText.setBackground(Customizer.getInstance().getColor("desktop_color"));
		helpText.setOpaque(true);
		helpText.setAlignmentY(JLabel.CENTER_ALIGNMENT);

		// The label's natural size is padded by 30 pixels each way and pinned as preferred,
		// minimum and maximum, so BoxLayout neither stretches nor squeezes the help text.
		Dimension dim = helpText.getPreferredSize();
		helpText.setHorizontalAlignment(JLabel.CENTER);
		dim.width += 30;
		dim.height += 30;
		helpText.setPreferredSize(dim);
		helpText.setMaximumSize(dim);
		helpText.setMinimumSize(dim);
		
		// Distance in inches from 0.05 to 10 in 0.05 steps, starting at 1.0 to match the initial
		// stepSize of 1000.
		SpinnerNumberModel spinnerModel = new SpinnerNumberModel(1.0, .05, 10.0, 0.05);

		distanceSpinner = new JSpinner(spinnerModel);
		distanceSpinner.addChangeListener(this);
		distanceSpinner.setAlignmentY(JLabel.CENTER_ALIGNMENT);
		// Fixing the spinner to its preferred size keeps the horizontal BoxLayout from stretching
		// it across the panel.
		Dimension size = distanceSpinner.getPreferredSize();
		distanceSpinner.setPreferredSize(size);
		distanceSpinner.setMinimumSize(size);
		distanceSpinner.setMaximumSize(size);
		
		// Buttons
		cutButton = new JButton(GenericCutter.getString("cut_button_label"));
		cutButton.addActionListener(this);
		cutButton.setAlignmentY(JButton.CENTER_ALIGNMENT);

		moveButton = new JButton(GenericCutter.getString("move_button_label"));
		moveButton.addActionListener(this);
		moveButton.setAlignmentY(JButton.CENTER_ALIGNMENT);

		// All four arrow buttons share this fixed 68x68 size so the cross of buttons keeps its
		// shape.
		Dimension buttonSize = new Dimension(68, 68);

		// Picture buttons
		if (upArrow != null) {
			upButton = new JButton(upArrow);
		} else {
			upButton = new JButton(GenericCutter.getString("up_lbl"));
		}
		upButton.setToolTipText(GenericCutter.getString("move_up_tool_tip"));
		upButton.addActionListener(this);
		upButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
		upButton.setPreferredSize(buttonSize);
		upButton.setMinimumSize(buttonSize);
		upButton.setMaximumSize(buttonSize);

		if (downArrow != null) {
			downButton = new JButton(downArrow);
		} else {
			downButton = new JButton(GenericCutter.getString("down_lbl"));
		}
		downButton.setToolTipText(GenericCutter.getString("move_down_tool_tip"));
		downButton.addActionListener(this);
		downButton.setAlignmentY(JButton.CENTER_ALIGNMENT);
		downButton.setPreferredSize(buttonSize);
		downButton.setMinimumSize(buttonSize);
		downButton.setMaximumSize(buttonSize);

		if (leftArrow != null) {
			leftButton = new JButton(leftArrow);
		} else {
			leftButton = new JButton(GenericCutter.getString("left_lbl"));
		}
		leftButton.setToolTipText(GenericCutter.getString("move_left_tool_tip"));
		leftButton.addActionListener(this);
		leftButton.setAlignmentY(JButton.CENTER_ALIGNMENT);
		leftButton.setPreferredSize(buttonSize);
		leftButton.setMinimumSize(buttonSize);
		leftButton.setMaximumSize(buttonSize);

		if (rightArrow != null) {
			rightButton = new JButton(rightArrow);
		} else {
			rightButton = new JButton(GenericCutter.getString("right_lbl"));
		}
		rightButton.setToolTipText(GenericCutter.getString("move_right_tool_tip"));
		rightButton.addActionListener(this);
		rightButton.setAlignmentY(JButton.CENTER_ALIGNMENT);
		rightButton.setPreferredSize(buttonSize);
		rightButton.setMinimumSize(buttonSize);
		rightButton.setMaximumSize(buttonSize);

		// Top button panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
		buttonPanel.setOpaque(false);
		buttonPanel.add(cutButton);
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(moveButton);
		
		JLabel distanceLabel = new JLabel(GenericCutter.getString("distance_lbl"));
		distanceLabel.setAlignmentY(JLabel.CENTER_ALIGNMENT);
		JPanel distancePanel = new JPanel();
		distancePanel.setOpaque(false);
		distancePanel.setLayout(new BoxLayout(distancePanel, BoxLayout.X_AXIS));
		distancePanel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
		distancePanel.add(distanceLabel);
		distancePanel.add(Box.createHorizontalStrut(10));
		distancePanel.add(distanceSpinner);

		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
		leftPanel.setOpaque(false);
		leftPanel.setAlignmentY(JPanel.CENTER_ALIGNMENT);
		leftPanel.add(buttonPanel);
		leftPanel.add(Box.createVerticalGlue());
		leftPanel.add(distancePanel);
		
		// Middle row panel
		JPanel middleRowPanel = new JPanel();
		middleRowPanel.setLayout(new BoxLayout(middleRowPanel, BoxLayout.X_AXIS));
		middleRowPanel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
		middleRowPanel.setOpaque(false);
		middleRowPanel.add(Box.createHorizontalStrut(10));
		middleRowPanel.add(helpText);
		middleRowPanel.add(Box.createHorizontalStrut(10));
		middleRowPanel.add(leftPanel);
		middleRowPanel.add(Box.createHorizontalStrut(10));

		// Bottom row panel
		JPanel bottomRowPanel = new JPanel();
		bottomRowPanel.setLayout(new BoxLayout(bottomRowPanel, BoxLayout.X_AXIS));
		bottomRowPanel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
		bottomRowPanel.setOpaque(false);
		bottomRowPanel.add(leftButton);
		bottomRowPanel.add(downButton);
		bottomRowPanel.add(rightButton);

		// Content
		content = new JPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		content.setOpaque(false);

		content.add(Box.createVerticalStrut(10));
		content.add(middleRowPanel);
		content.add(Box.createVerticalStrut(10));
		content.add(upButton);
		content.add(Box.createVerticalStrut(10));
		content.add(bottomRowPanel);
		content.add(Box.createVerticalStrut(10));
		setView(content);
		setAcceptVisible(true);
	}

	/**
	 * Button State Machine
	 * 
	 * How does this machine work?
	 * 
	 * 1) The "PenDown" flag is always set according to the most recent Cut/Move button activation.
	 * 2) If the port is not open, then attempt to open the port and set the portIsOpen flag
	 * 3) Next initialize the cutter.  If initialization fails an error dialog is shown.
	 * 4) While the port is open, the arrow buttons function.
	 * 5) Arrow buttons function to alter the current cutter x and y position variables 
	 * 6) these current x and y values are used in conjunction with the penDown flag to create
	 *    line/move commands
	 * 7) the method for executing the above is "doAction", which writes a command directly to the port.
	 * 8) If an exception occurs during port operation or initialization, it is reported via a dialog.
	 * 9) Any other button sends the end sequence, closes the port and is then handled by the dialog.
	 * 10) Finally, the distanceSpinner value determines how far each arrow button click moves the cutter relative
	 *    to its current location.  This is the stepSize variable.
	 */
	public void actionPerformed(ActionEvent e) {
		// Arrow branches only fire while the port is open. With a closed port, an arrow click
		// matches none of them nor the Cut/Move branch, and falls through to the final else.
		if (portIsOpen && e.getSource() == upButton) {
			// Moving up or left clamps at 0: with y = 500 and stepSize = 1000, y becomes 0, not
			// -500. Down and right have no upper bound.
			y = ((y - stepSize) > 0) ? (y - stepSize) : 0;
			doAction();
		}
		else if (portIsOpen && e.getSource() == downButton) {
			y += stepSize;
			doAction();
		}
		else if (portIsOpen && e.getSource() == leftButton) {
			x = ((x - stepSize) > 0) ? (x - stepSize) : 0;
			doAction();
		}
		else if (portIsOpen && e.getSource() == rightButton) {
			x += stepSize;
			doAction();
		}
		else if (e.getSource() == cutButton || e.getSource() == moveButton) {
			// Cut and Move only set penDown and, the first time, open the port; they send no
			// motion command themselves.
			if (e.getSource() == cutButton) {
				penDown = true;
			} else {
				penDown = false;
			}

			// portIsOpen is set only after open() succeeds, and the init sequence is written after
			// that. If the write fails, portIsOpen is already true, so the arrows work and the
			// close path still sends the end sequence.
			if (!portIsOpen) {
				try {
					port.open();
					portIsOpen = true;	
					port.write(setting.getInit());
				
				} catch (IOException | InterruptedException e1) {
					// The failure is shown in an error dialog over the content panel, and the
					// click has no other effect.
					new MessageDialog(
							content,
							GenericCutter
										.getString("calibrator_io_error_message"),
								GenericCutter
										.getString("calibrator_io_error_title"),
								MessageDialog.ERROR_MESSAGE).showDialog(true);
				}
			}
		}

		// TODO: Find a more robust way to do this.
		else {
			// Any action that is not a handled arrow, Cut or Move click lands here. The end
			// sequence is written and the port closed only if it is open.
			try {
				if (portIsOpen) {
					port.write(setting.getEnd());
					port.close();
					portIsOpen = false;	
				}
			} catch (IOException e1) {
				new MessageDialog(content, GenericCutter
						.getString("calibrator_io_error_message"),
						GenericCutter.getString("calibrator_io_error_title"),
						MessageDialog.ERROR_MESSAGE).showDialog(true);
			}
			// Reached even when writing the end sequence or closing fails, so the dialog still
			// handles the event after the error is shown.
			super.actionPerformed(e);
		}
	}

	/**
	 * Builds one command for the current x and y from the setting: a line-to when Cut was the last
	 * choice, a move-to when Move was. A write failure is shown in an error dialog, and x and y
	 * keep their new values.
	 */
	private void doAction() {
		try {
			ByteString bs = null;
			if (penDown) {
				bs = setting.getLineTo(x, y);
			} else {
				bs = setting.getMoveTo(x, y);
			}
			port.write(bs);
		} catch (IOException e) {
			new MessageDialog(content, GenericCutter
					.getString("calibrator_io_error_message"), GenericCutter
					.getString("calibrator_io_error_title"),
					MessageDialog.ERROR_MESSAGE).showDialog(true);
		}
	}

	/**
	 * Only the distance spinner is handled; its new value takes effect on the next arrow click,
	 * while x and y keep their positions.
	 */
	public void stateChanged(ChangeEvent event) {
		
		if (event.getSource() == distanceSpinner) {
			SpinnerNumberModel model = (SpinnerNumberModel) distanceSpinner.getModel();
			// convert inches to thousanths ("steps" used by the cutter)
			double value = model.getNumber().doubleValue() * 1000;
			
			// The product is turned into a string and parsed back, then intValue truncates toward
			// zero: a spinner value of 2.5 gives 2500.0, "2500.0" and a stepSize of 2500.
			String intermediate = value + "";
			
			stepSize = Double.valueOf(intermediate).intValue();
		}
	}
}
