/*
 * Shows the registered proxy items in a scrolling list on a debug monitor panel, and adds or
 * removes list entries as proxies come and go.
 */
package onyx.framework.ui;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import onyx.framework.monitoring.DebugMonitor;

/*
 * Visual Proxy Monitor
 */
class VisualProxyMonitor {
	// the registered proxy items shown in the monitor
	final DefaultListModel listModel;
	
	public VisualProxyMonitor() {
		this.listModel = new DefaultListModel();
		
		JPanel pnl = new JPanel(new BorderLayout(5, 5));
		pnl.add(new JScrollPane(new JList(listModel)), BorderLayout.CENTER);
		
		DebugMonitor.addMonitor(pnl, "Visual Proxies");
	}
	
	/** Proxy has been added
	 */
	public void proxyAdded(Object o) {
		// invokeLater queues the change so the JList's model is only touched on the Swing event
		// thread, whichever thread calls this.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				listModel.addElement(o);
			}
		});
	}
	
	/** Proxy has been removed
	 */
	public void proxyRemoved(Object o) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// removeElement drops only the first entry equal to o and leaves the list
				// unchanged if none matches.
				listModel.removeElement(o);
			}
		});
	}
}
