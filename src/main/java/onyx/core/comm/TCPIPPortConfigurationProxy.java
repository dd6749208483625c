/*
 * Builds a Swing panel that edits a TCPIPPort's host and port number and tests whether that
 * address accepts a TCP connection. The components are created lazily by the first updateProxy
 * call, which then copies the port's current values into the fields, so updateProxy must run
 * before any listener fires. Edits are written straight back into the port's package-visible
 * fields when a field loses focus or receives Enter or Tab. The ping button runs a connection
 * attempt on a background thread and hands the result back to the event thread, which swaps the
 * status icon.
 */
package onyx.core.comm;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.net.Socket;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import onyx.framework.controls.textfields.IntegerTextField;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.utils.ImageUtil;

/**
 * TCPIPPortConfigurationProxy is a proxy for TCPIPPort configuration purposes.
 */
class TCPIPPortConfigurationProxy extends JPanel implements ActionListener, FocusListener, KeyListener, IVisualProxy {
	/**
	 * Guards initializeUI so it runs once; without it every updateProxy call would add another
	 * full set of components to the panel.
	 */
	private boolean constructed = false;
	
	//GUI components
	private JTextField addressField;
	private IntegerTextField portField;
	
	private JButton testButton;
	private JLabel testStatusLabel;
	
	final TCPIPPort port;
	
	/**
	 * Constructs a TCPIPPortConfigurationProxy
	 * @param port - TCPIP port to create a proxy for
	 */
	TCPIPPortConfigurationProxy(TCPIPPort port) {
		super();
		
		this.port = port;
	}
	
	@Override
	public JComponent getComponent() {
		return this;
	}
	
	/**
	 * The first call builds the UI, and every call refreshes both fields from the port, discarding
	 * any uncommitted typing.
	 */
	public void updateProxy(Object info) {
		if (!constructed) {
			initializeUI();
			constructed = true;
		}
		
		//Initialize input fields to display values of port
		this.addressField.setText(this.port.inetAddress);
		this.portField.setValue(this.port.portNumber);
	}
	
	/**
	 * Initializes the UI.
	 */
	private void initializeUI() {
		this.addressField = new JTextField(15);
		this.addressField.addFocusListener(this);
		this.addressField.addKeyListener(this);
		this.addressField.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		this.portField = new IntegerTextField(15);
		this.portField.addFocusListener(this);
		this.portField.addKeyListener(this);
		this.portField.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		JLabel addressLabel = new JLabel(this.getString("host"));
		addressLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		JLabel portLabel = new JLabel(this.getString("port_number"));
		portLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Both labels get the width of the wider one (say 40 and 70 pixels both become 70), so the
		// two text fields start at the same x position.
		Dimension labelPreferredSize = addressLabel.getPreferredSize();
		labelPreferredSize.width = Math.max(portLabel.getPreferredSize().width, labelPreferredSize.width);
		addressLabel.setPreferredSize(labelPreferredSize);
		addressLabel.setMaximumSize(labelPreferredSize);
		addressLabel.setMinimumSize(labelPreferredSize);
		addressLabel.setSize(labelPreferredSize);
		portLabel.setPreferredSize(labelPreferredSize);
		portLabel.setMaximumSize(labelPreferredSize);
		portLabel.setMinimumSize(labelPreferredSize);
		portLabel.setSize(labelPreferredSize);
		
		// Both fields take the wider preferred width, and fixed min, max and preferred sizes stop
		// BoxLayout from stretching them.
		Dimension fieldPreferredSize = addressField.getPreferredSize();
		fieldPreferredSize.width = Math.max(this.portField.getPreferredSize().width, fieldPreferredSize.width);
		this.addressField.setPreferredSize(fieldPreferredSize);
		this.addressField.setMaximumSize(fieldPreferredSize);
		this.addressField.setMinimumSize(fieldPreferredSize);
		this.addressField.setSize(fieldPreferredSize);
		this.portField.setPreferredSize(fieldPreferredSize);
		this.portField.setMaximumSize(fieldPreferredSize);
		this.portField.setMinimumSize(fieldPreferredSize);
		this.portField.setSize(fieldPreferredSize);
		
		this.testButton = new JButton(this.getString("ping"));
		this.testButton.addActionListener(this);
		this.testButton.setEnabled(true);
		Dimension buttonPreferredSize = testButton.getPreferredSize();
		// The button is at least 100 pixels wide and its size is pinned, so swapping its text to
		// the wait message does not resize the row.
		buttonPreferredSize.width = Math.max(100, buttonPreferredSize.width);
		this.testButton.setPreferredSize(buttonPreferredSize);
		this.testButton.setMinimumSize(buttonPreferredSize);
		this.testButton.setMaximumSize(buttonPreferredSize);
		this.testButton.setSize(buttonPreferredSize);
		
		this.testStatusLabel = new JLabel();
		// Grey is the neutral state shown before any test and while one is running.
		ImageIcon imageIcon = ImageUtil.createImageIcon(this.getClass(), "resources/greyBtn.png");
		this.testStatusLabel.setIcon(imageIcon);
		
		JPanel addrPanel = new JPanel();
		addrPanel.setLayout(new BoxLayout(addrPanel, BoxLayout.X_AXIS));
		addrPanel.add(Box.createHorizontalGlue());
		addrPanel.add(addressLabel);
		addrPanel.add(Box.createHorizontalStrut(5));
		addrPanel.add(addressField);
		addrPanel.add(Box.createHorizontalGlue());
		
		JPanel portPanel = new JPanel();
		portPanel.setLayout(new BoxLayout(portPanel, BoxLayout.X_AXIS));
		portPanel.add(Box.createHorizontalGlue());
		portPanel.add(portLabel);
		portPanel.add(Box.createHorizontalStrut(5));
		portPanel.add(portField);
		portPanel.add(Box.createHorizontalGlue());
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(this.testButton);
		buttonPanel.add(Box.createHorizontalStrut(10));
		buttonPanel.add(this.testStatusLabel);
		buttonPanel.add(Box.createHorizontalGlue());
		
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.setOpaque(false);
		
		this.add(addrPanel);
		this.add(Box.createVerticalStrut(5));
		this.add(portPanel);
		this.add(Box.createVerticalStrut(15));
		this.add(buttonPanel);
		this.add(Box.createVerticalGlue());
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == this.testButton) {
			// Disabling the button prevents a second test thread from starting from it;
			// updateTestButton re-enables it when the result arrives.
			this.testButton.setEnabled(false);
			this.testButton.setText(this.getString("please_wait"));
			ImageIcon imageIcon = ImageUtil.createImageIcon(this.getClass(), "resources/greyBtn.png");
			this.testStatusLabel.setIcon(imageIcon);
			
			// Connecting can block until the socket times out, so it runs off the event thread; it
			// reads the port's address and number as they are when the thread runs.
			new Thread(new Runnable() {
				@SuppressWarnings("unused")
				@Override
				public void run() {
					boolean connected = false;
					Socket socket = null;
					// The Socket constructor either connects or throws, so any IOException leaves
					// connected false and the status turns red.
					try {
						socket = new Socket(port.inetAddress, port.portNumber);
						if (socket.isConnected()) {
							connected = true;
							socket.close();
						}
					} catch (IOException e) {
					} finally {
						// The socket may already be closed by the success path; closing a closed
						// Socket has no effect, so this close only matters when isConnected was
						// false.
						if (socket != null) {
							try {
								socket.close();
							} catch (IOException e) {}
						}
					}
					
					// The result is posted with invokeLater because Swing components may only be
					// changed on the event dispatch thread.
					if (connected) {
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								updateTestButton(true);
							}
						});
					} else {
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								updateTestButton(false);
							}
						});
					}
				}
			}).start();
		}
	}
	
	/**
	 * Updates the test button
	 * @param flag - indicating if the test was successful or not.
	 */
	final void updateTestButton(boolean flag) {
		this.testButton.setText(this.getString("ping"));
		this.testButton.setEnabled(true);
		
		ImageIcon imageIcon = null;
		if (!flag) {
			imageIcon = ImageUtil.createImageIcon(this.getClass(), "resources/redBtn.png");
		} else {
			imageIcon = ImageUtil.createImageIcon(this.getClass(), "resources/greenBtn.png");
		}
		// A null icon leaves the grey icon in place rather than clearing the label.
		if (imageIcon != null)
			this.testStatusLabel.setIcon(imageIcon);
	}

	@Override
	public void keyTyped(KeyEvent keyEvent) {
		// Enter and Tab commit the field's value immediately, matching what focusLost does, so the
		// port is updated even if focus does not move.
		if (keyEvent.getKeyChar() == KeyEvent.VK_ENTER || keyEvent.getKeyChar() == KeyEvent.VK_TAB) {
			if (keyEvent.getSource() == this.addressField) {
				this.port.inetAddress = this.addressField.getText();
			} else if (keyEvent.getSource() == this.portField) {
				// A value of zero or below is replaced with 515, the same default TCPIPPort uses;
				// entering -3 stores and displays 515.
				this.port.portNumber = this.portField.getValue();
				
				//If the number is 0 or less, we'll assume the user miscalculated, and put in
				//the LPD port number as the port number.
				if (this.port.portNumber <= 0)
					this.port.portNumber = 515;
				// Writing the value back keeps the field showing exactly what the port now holds.
				this.portField.setValue(this.port.portNumber);
			}
		}
		
	}

	@Override
	public void keyPressed(KeyEvent keyEvent) {}

	@Override
	public void keyReleased(KeyEvent keyEvent) {}

	@Override
	public void focusGained(FocusEvent focusEvent) {
		if (focusEvent.getSource() == this.addressField) {
			// Selecting the whole text on focus lets typing replace the old value instead of
			// appending to it.
			this.addressField.setSelectionStart(0);
			this.addressField.setSelectionEnd(addressField.getText().length());
		} else if (focusEvent.getSource() == this.portField) {
			this.portField.setSelectionStart(0);
			this.portField.setSelectionEnd(this.portField.getText().length());
		}
	}

	@Override
	public void focusLost(FocusEvent focusEvent) {
		// The address is stored as typed, with no validation; a bad host only shows up when the
		// ping test or the port's open fails.
		if (focusEvent.getSource() == this.addressField) {
			this.port.inetAddress = this.addressField.getText();
		} else if (focusEvent.getSource() == this.portField) {
			// Same commit and non-positive fallback as the Enter/Tab path, so leaving the field is
			// enough to apply a change.
			this.port.portNumber = this.portField.getValue();
			
			//If the number is 0 or less, we'll assume the user miscalculated, and put in
			//the LPD port number as the port number.
			if (this.port.portNumber <= 0)
				this.port.portNumber = 515;
			this.portField.setValue(this.port.portNumber);
		}
	}
	
	/**
	 * Gets the string associated with the given property name.
	 * @param propName - Name of property
	 * @return String representation of property
	 */
	private String getString(String propName) {
		// Label and button texts are looked up by key through PortManager.
		return PortManager.getString(propName);
	}
}
