/*
 * Builds a Swing panel that shows the local machine's printers, printer drivers, ports and
 * monitors, as returned by VirtualPrinter's enumeration calls, and installs or uninstalls a
 * printer by name. Selecting an entry in the printer list copies its name into the text field. The
 * install and uninstall buttons read that field and call VirtualPrinter with a null machine name.
 * They then report the outcome in a dialog and enumerate all four lists again.
 */
package onyx.core.windows;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class InstallUtil extends JPanel implements ActionListener, ListSelectionListener
{
	private JList printerList;

	private JList driverList;

	private JList portList;

	private JList monitorList;

	private JButton installButton, uninstallButton;

	private JTextField printerName;

	public InstallUtil()
	{
		// A null or empty result falls back to an empty JList instead of passing the array to the
		// JList constructor.
		String[] printers = VirtualPrinter.enumPrinters(null);
		if (printers != null && printers.length > 0)
			printerList = new JList(printers);
		else
			printerList = new JList();
		VirtualPrinter.getPrinterDriverDir(null);
		String[] drivers = VirtualPrinter.enumPrinterDrivers(null);
		if (drivers != null && drivers.length > 0)
			driverList = new JList(drivers);
		else
			driverList = new JList();
		String[] ports = VirtualPrinter.enumPorts(null);
		if (ports != null && ports.length > 0)
			portList = new JList(ports);
		else
			portList = new JList();
		String[] monitors = VirtualPrinter.enumMonitors(null);
		if (monitors != null && monitors.length > 0)
			monitorList = new JList(monitors);
		else
			monitorList = new JList();
		JScrollPane printerPanel = new JScrollPane();
		printerPanel.setViewportView(printerList);
		JScrollPane driverPanel = new JScrollPane();
		driverPanel.setViewportView(driverList);
		JScrollPane portPanel = new JScrollPane();
		portPanel.setViewportView(portList);
		JScrollPane monitorPanel = new JScrollPane();
		monitorPanel.setViewportView(monitorList);
		// One shared Dimension pins each scroll pane at 200 by 300 as preferred, minimum and
		// maximum size, so BoxLayout neither stretches nor shrinks them. Four panes plus three
		// 15-pixel struts make an 845-pixel row.
		Dimension d = new Dimension(200, 300);
		printerPanel.setPreferredSize(d);
		printerPanel.setMaximumSize(d);
		printerPanel.setMinimumSize(d);
		driverPanel.setPreferredSize(d);
		driverPanel.setMaximumSize(d);
		driverPanel.setMinimumSize(d);
		portPanel.setPreferredSize(d);
		portPanel.setMaximumSize(d);
		portPanel.setMinimumSize(d);
		monitorPanel.setPreferredSize(d);
		monitorPanel.setMaximumSize(d);
		monitorPanel.setMinimumSize(d);
		installButton = new JButton("Install Printer");
		uninstallButton = new JButton("Uninstall Printer");
		installButton.addActionListener(this);
		uninstallButton.addActionListener(this);
		// Only the printer list feeds the name field; selections in the other three lists have no
		// effect.
		printerList.addListSelectionListener(this);
		printerName = new JTextField();
		JPanel panel1 = new JPanel();
		panel1.setLayout(new BoxLayout(panel1, BoxLayout.X_AXIS));
		panel1.setAlignmentX(JPanel.CENTER_ALIGNMENT);
		panel1.add(printerPanel);
		panel1.add(Box.createHorizontalStrut(15));
		panel1.add(driverPanel);
		panel1.add(Box.createHorizontalStrut(15));
		panel1.add(portPanel);
		panel1.add(Box.createHorizontalStrut(15));
		panel1.add(monitorPanel);
		JPanel panel2 = new JPanel();
		panel2.setLayout(new BoxLayout(panel2, BoxLayout.X_AXIS));
		panel2.setAlignmentX(JPanel.CENTER_ALIGNMENT);
		panel2.add(installButton);
		panel2.add(Box.createHorizontalStrut(15));
		panel2.add(uninstallButton);
		// Stacks the four lists, the name field and the button row vertically, with 5-pixel struts
		// between them.
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.add(panel1);
		this.add(Box.createVerticalStrut(5));
		this.add(printerName);
		this.add(Box.createVerticalStrut(5));
		this.add(panel2);
		this.add(Box.createVerticalStrut(5));
	}

	public void actionPerformed(ActionEvent ae)
	{
		if (ae.getSource() == installButton)
		{
			// An empty name returns at once, with no dialog and no refresh of the lists.
			if (printerName.getText().equals(""))
			{
				return;
			}
			// installPrinter also returns true when a printer with this name, compared ignoring
			// case, already exists, so the success dialog covers that case too.
			if (VirtualPrinter.installPrinter(null, printerName.getText()))
				JOptionPane.showMessageDialog(this, "Printer Installed Successfully");
			else
				JOptionPane.showMessageDialog(this, "Printer Install Failed");
		}
		else
		{
			// Any source other than installButton is handled as uninstall, since only the two
			// buttons register this listener. uninstallPrinter returns true when no printer of
			// that name is found.
			if (printerName.getText().equals(""))
			{
				return;
			}
			if (VirtualPrinter.uninstallPrinter(null, printerName.getText()))
				JOptionPane.showMessageDialog(this, "Printer Uninstalled Successfully");
			else
				JOptionPane.showMessageDialog(this, "Printer Uninstall Failed");
		}
		// Each list is replaced only when its new enumeration is non-null and non-empty; otherwise
		// it keeps its previous entries.
		String[] printers = VirtualPrinter.enumPrinters(null);
		if (printers != null && printers.length > 0)
			printerList.setListData(printers);
		String[] drivers = VirtualPrinter.enumPrinterDrivers(null);
		if (drivers != null && drivers.length > 0)
			driverList.setListData(drivers);
		String[] ports = VirtualPrinter.enumPorts(null);
		if (ports != null && ports.length > 0)
			portList.setListData(ports);
		String[] monitors = VirtualPrinter.enumMonitors(null);
		if (monitors != null && monitors.length > 0)
			monitorList.setListData(monitors);
		printerList.revalidate();
		printerList.repaint();
		driverList.revalidate();
		driverList.repaint();
		portList.revalidate();
		portList.repaint();
		monitorList.revalidate();
		monitorList.repaint();
	}

	public void valueChanged(ListSelectionEvent e)
	{
		// Selection events also fire when the selection is cleared, for example when setListData
		// replaces the model. This guard leaves the field unchanged in that case.
		if (printerList.isSelectionEmpty())
			return;
		// With JList's default multiple-interval selection mode, getSelectedValue gives only the
		// first selected name, so only that one is copied.
		String name = (String) printerList.getSelectedValue();
		printerName.setText(name);
	}
}
