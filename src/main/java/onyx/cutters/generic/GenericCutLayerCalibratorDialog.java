/*
 * Provides a calibration dialog that jogs a cutter head by sending move or line commands, whose
 * bytes come from a GenericCutLayerSetting, over a communication port. The constructor picks the
 * port and builds the UI. Pressing Cut or Move opens the port on first use, sends the setting's
 * init sequence and chooses the pen mode. Arrow buttons then shift x and y by stepSize and send
 * the matching command, while the spinner sets stepSize. Arrows do nothing until Cut or Move has
 * opened the port. Any other action source writes the end sequence, closes the port and hands the
 * event to BasicDialog.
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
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

public class GenericCutLayerCalibratorDialog extends BasicDialog implements ChangeListener {
    /**
     * Supplies every byte sequence written to the port: init, end, move-to and line-to.
     */
    private GenericCutLayerSetting setting;

    private JPanel content;
    private JButton cutButton;
    private JButton moveButton;
    private JButton upButton;
    private JButton downButton;
    private JButton leftButton;
    private JButton rightButton;
    private JSpinner distanceSpinner;

    /**
     * If an icon cannot be loaded it is null, and the matching arrow button falls back to a text
     * label.
     */
    private static final ImageIcon upArrow =
            ImageUtil.createImageIcon(GenericCutterCalibratorDialog.class, "resources/Up_Arrow.png");
    private static final ImageIcon downArrow =
            ImageUtil.createImageIcon(GenericCutterCalibratorDialog.class, "resources/Down_Arrow.png");
    private static final ImageIcon leftArrow =
            ImageUtil.createImageIcon(GenericCutterCalibratorDialog.class, "resources/Left_Arrow.png");
    private static final ImageIcon rightArrow =
            ImageUtil.createImageIcon(GenericCutterCalibratorDialog.class, "resources/Right_Arrow.png");

    private IPort port; // The port
    /**
     * Starts at 0 and is kept at or above 0 by the up and left arrows, with no upper limit.
     */
    private int x; // The x coordinate, (in hardware units!!!)
    private int y; // The y coordinate, (in hardware units!!!)

    /**
     * Chooses between line-to (cutting) and move-to (travel) in doAction; false by default, so
     * arrows travel until Cut is pressed.
     */
    private boolean penDown = false;
    /**
     * Gates the four arrows and tells the close path whether an end sequence must be written; set
     * only once port.open() has returned.
     */
    private boolean portIsOpen = false;
    /**
     * Matches the spinner's starting value of 1.0 times the factor of 1000 applied in
     * stateChanged.
     */
    private int stepSize = 1000; // in hardware units.

    public GenericCutLayerCalibratorDialog(Component parent,
                                           boolean modal,
                                           GenericCutLayerSetting setting,
                                           PortManager manager) {

        super(parent, modal);
        this.setting = setting;
        // Get the port
        if (manager != null) {
            port = manager.getActivePort();
        } else {
            port = IPort.Factory.getPort(PortType.RS232, "");
        }
        x = 0;
        y = 0;
        setupUI();
    }

    private void setupUI() {

        setTitle(GenericCutter.getString("calibrate_dialog_title"));

        // The four instruction strings are joined as centered HTML lines, the first in bold, so
        // the JLabel renders them on separate lines.
        StringBuffer buffer = new StringBuffer();
        buffer.append("<center>");
        buffer.append("<b>");
        buffer.append(GenericCutter.getString("cutter_instruction0"));
        buffer.append("</b><br>");
        buffer.append(GenericCutter.getString("cutter_instruction1"));
        buffer.append("<br>");
        buffer.append(GenericCutter.getString("cutter_instruction2"));
        buffer.append("<br>");
        buffer.append(GenericCutter.getString("cutter_instruction3"));
        buffer.append("<br>");
        buffer.append("</center>");
        String s = buffer.toString();
        s = HTMLWrapper.wrap(s);
        JLabel label = new JLabel(s);
        label.setBackground(Customizer.getInstance().getColor("desktop_color"));
        label.setOpaque(true);
        label.setAlignmentY(Component.CENTER_ALIGNMENT);
        Dimension dim = label.getPreferredSize();
        label.setHorizontalAlignment(SwingConstants.CENTER);
        // Adds 30 pixels of padding, then pins preferred, minimum and maximum to the same size so
        // BoxLayout neither stretches nor shrinks the label.
        dim.width += 30;
        dim.height += 30;
        label.setPreferredSize(dim);
        label.setMaximumSize(dim);
        label.setMinimumSize(dim);

        // Spinner runs from 0.05 to 10.0 in 0.05 steps, starting at 1.0; after the factor of 1000
        // in stateChanged this gives steps of 50 to 10000 hardware units.
        SpinnerModel model = new SpinnerNumberModel(1.0, 0.05, 10.0, 0.05);
        distanceSpinner = new JSpinner(model);
        distanceSpinner.addChangeListener(this);
        distanceSpinner.setAlignmentY(Component.CENTER_ALIGNMENT);
        dim = distanceSpinner.getPreferredSize();
        distanceSpinner.setPreferredSize(dim);
        distanceSpinner.setMinimumSize(dim);
        distanceSpinner.setMaximumSize(dim);

        cutButton = new JButton(GenericCutter.getString("cut_button_label"));
        cutButton.addActionListener(this);
        cutButton.setAlignmentY(Component.CENTER_ALIGNMENT);
        moveButton = new JButton(GenericCutter.getString("move_button_label"));
        moveButton.addActionListener(this);
        moveButton.setAlignmentY(Component.CENTER_ALIGNMENT);

        // Add the buttons
        dim = new Dimension(68, 68);
        if (upArrow != null) {
            upButton = new JButton(upArrow);
        } else {
            upButton = new JButton(GenericCutter.getString("up_lbl"));
        }
        upButton.setToolTipText(GenericCutter.getString("move_up_tool_tip"));
        upButton.addActionListener(this);
        upButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        upButton.setPreferredSize(dim);
        upButton.setMinimumSize(dim);
        upButton.setMaximumSize(dim);

        if (downArrow != null) {
            downButton = new JButton(downArrow);
        } else {
            downButton = new JButton(GenericCutter.getString("down_lbl"));
        }
        downButton.setToolTipText(GenericCutter.getString("move_down_tool_tip"));
        downButton.addActionListener(this);
        downButton.setAlignmentY(Component.CENTER_ALIGNMENT);
        downButton.setPreferredSize(dim);
        downButton.setMinimumSize(dim);
        downButton.setMaximumSize(dim);

        if (leftArrow != null) {
            leftButton = new JButton(leftArrow);
        } else {
            leftButton = new JButton(GenericCutter.getString("left_lbl"));
        }
        leftButton.setToolTipText(GenericCutter.getString("move_left_tool_tip"));
        leftButton.addActionListener(this);
        leftButton.setAlignmentY(Component.CENTER_ALIGNMENT);
        leftButton.setPreferredSize(dim);
        leftButton.setMinimumSize(dim);
        leftButton.setMaximumSize(dim);

        if (rightArrow != null) {
            rightButton = new JButton(rightArrow);
        } else {
            rightButton = new JButton(GenericCutter.getString("right_lbl"));
        }
        rightButton.setToolTipText(GenericCutter.getString("move_right_tool_tip"));
        rightButton.addActionListener(this);
        rightButton.setAlignmentY(Component.CENTER_ALIGNMENT);
        rightButton.setPreferredSize(dim);
        rightButton.setMinimumSize(dim);
        rightButton.setMaximumSize(dim);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
        buttonPanel.setOpaque(false);

        // Cut and Move sit at either end of one row, pushed apart by the glue.
        buttonPanel.add(cutButton);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(moveButton);
        JLabel distanceLabel = new JLabel(GenericCutter.getString("distance_lbl"));
        distanceLabel.setAlignmentY(Component.CENTER_ALIGNMENT);
        JPanel distancePanel = new JPanel();
        distancePanel.setOpaque(false);
        distancePanel.setLayout(new BoxLayout(distancePanel, BoxLayout.X_AXIS));
        distancePanel.setAlignmentX(Component.CENTER_ALIGNMENT);
        distancePanel.add(distanceLabel);
        distancePanel.add(Box.createHorizontalStrut(10));
        distancePanel.add(distanceSpinner);

        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
        centerPanel.setOpaque(false);
        centerPanel.setAlignmentY(Component.CENTER_ALIGNMENT);
        centerPanel.add(buttonPanel);
        centerPanel.add(Box.createVerticalGlue());
        centerPanel.add(distancePanel);

        JPanel centerRowPanel = new JPanel();
        centerRowPanel.setLayout(new BoxLayout(centerRowPanel, BoxLayout.X_AXIS));
        centerRowPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
        centerRowPanel.setOpaque(false);
        centerRowPanel.add(Box.createHorizontalStrut(10));
        centerRowPanel.add(label);
        centerRowPanel.add(Box.createHorizontalStrut(10));
        centerRowPanel.add(centerPanel);
        centerRowPanel.add(Box.createHorizontalStrut(10));

        JPanel lowerRowPanel = new JPanel();
        lowerRowPanel.setLayout(new BoxLayout(lowerRowPanel, BoxLayout.X_AXIS));
        lowerRowPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
        lowerRowPanel.setOpaque(false);
        lowerRowPanel.add(leftButton);
        lowerRowPanel.add(downButton);
        lowerRowPanel.add(rightButton);

        content = new JPanel();
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        content.setOpaque(false);

        content.add(Box.createVerticalStrut(10));
        content.add(centerRowPanel);
        content.add(Box.createVerticalStrut(10));
        // The up button stands alone above the left, down and right row, so the arrows form a
        // cross.
        content.add(upButton);
        content.add(Box.createVerticalStrut(10));
        content.add(lowerRowPanel);
        content.add(Box.createVerticalStrut(10));

        setView(content);
        setAcceptVisible(true);
    }

    public void actionPerformed(ActionEvent event) {
        // Up lowers y, clamped at zero: with y at 500 and a step of 1000 the result is 0, not
        // -500. Each arrow returns right after sending, so it never reaches the open or close
        // paths below.
        if (portIsOpen && event.getSource() == upButton) {
            y = (y - stepSize) > 0 ? y - stepSize : 0;
            doAction();
            return;
        } else if (portIsOpen && event.getSource() == downButton) {
            // Down raises y with no upper bound.
            y += stepSize;
            doAction();
            return;
        } else if (portIsOpen && event.getSource() == leftButton) {
            // Left lowers x, clamped at zero the same way as up.
            x = (x - stepSize) > 0 ? x - stepSize : 0;
            doAction();
            return;
        } else if (portIsOpen && event.getSource() == rightButton) {
            x += stepSize;
            doAction();
            return;
        } else {
            // Cut and Move only set the pen mode here, then fall through to open the port if it is
            // still closed.
            if (event.getSource() == cutButton) {
                penDown = true;
            } else if (event.getSource() == moveButton) {
                penDown = false;
            } else {
                // Every other source reaches this branch, including arrows pressed before the port
                // is open. The end sequence is written only when the port is open.
                try {
                    if (portIsOpen) {
                        port.write(setting.getEnd());
                        port.close();
                        portIsOpen = false;
                    }
                } catch (IOException ioException) {
                    MessageDialog dlg = new MessageDialog(content,
                            GenericCutter.getString("calibrator_io_error_message"),
                            GenericCutter.getString("calibrator_io_error_title"),
                            JOptionPane.ERROR_MESSAGE);
                    dlg.showDialog(true);
                }
                // Runs after the port is closed, so BasicDialog's own handling of the event comes
                // only after the end sequence has been sent.
                super.actionPerformed(event);
                return;
            }
            // Port already open: Cut or Move has changed only the pen mode, and init is not sent
            // again.
            if (portIsOpen) {
                return;
            }
            try {
                // If open() throws, portIsOpen stays false and the next Cut or Move tries again.
                // If only the init write throws, the flag is already true.
                port.open();
                portIsOpen = true;
                port.write(setting.getInit());
            } catch (IOException | InterruptedException ioException) {
                MessageDialog dlg = new MessageDialog(content,
                        GenericCutter.getString("calibrator_io_error_message"),
                        GenericCutter.getString("calibrator_io_error_title"),
                        JOptionPane.ERROR_MESSAGE);
                dlg.showDialog(true);
            }
        }
    }

    /**
     * Builds a single command for the current x and y with the pen mode chosen by Cut or Move, and
     * writes it; failures show an error dialog and the coordinates keep their new values.
     */
    private void doAction() {
        try {
            ByteString message = null;
            if (penDown) {
                message = setting.getLineTo(x, y);
            } else {
                message = setting.getMoveTo(x, y);
            }
            port.write(message);
        } catch (IOException ioException) {
            MessageDialog dlg = new MessageDialog(content,
                    GenericCutter.getString("calibrator_io_error_message"),
                    GenericCutter.getString("calibrator_io_error_title"),
                    JOptionPane.ERROR_MESSAGE);
            dlg.showDialog(true);
        }
    }

    public void stateChanged(ChangeEvent event) {
        // Only spinner changes are handled; this dialog registers itself on no other change
        // source.
        if (event.getSource() == distanceSpinner) {
            SpinnerNumberModel model = (SpinnerNumberModel) distanceSpinner.getModel();
            double distance = model.getNumber().doubleValue();
            // Convert to hardware units
            distance = distance * 1000;
            // Spinner millimetre-style values become hardware units: 0.05 gives 50.0, then 50.
            // intValue truncates, so a product that lands just under a whole number after
            // floating-point steps drops by one unit.
            stepSize = new Double("" + distance).intValue();
        }
    }
}
