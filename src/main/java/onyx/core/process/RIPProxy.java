/*
 * Shows a rip provider's running services on one tab and its waiting requests on a second tab.
 * RIPProvider builds it through createProxy for RIP_UI with UI_NORMAL. updateProxy rebuilds both
 * lists from the provider's package-private services and requestQueue fields, so it shows their
 * state at the moment of the call.
 */
package onyx.core.process;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import onyx.framework.serviceprovider.ServiceRequest;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIType;
import onyx.framework.utils.Customizer;

class RIPProxy extends JPanel implements IVisualProxy {
	/**
	 * Read directly by updateProxy, which reaches the provider's package-private fields, so this
	 * class must stay in the same package as RIPProvider.
	 */
	final RIPProvider ripProvider;

	private JPanel ripsPanel;
	private JPanel queuePanel;

	public RIPProxy(RIPProvider ripProvider) {
		super();

		this.ripProvider = ripProvider;
		this.setOpaque(true);
		this.setBackground(Customizer.getInstance().getColor("desktop_color"));
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		this.setMinimumSize(new Dimension(50, 100));


		ripsPanel = new JPanel();
		ripsPanel.setOpaque(false);
		ripsPanel.setLayout(new BoxLayout(ripsPanel, BoxLayout.Y_AXIS));
		ripsPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		ripsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		JScrollPane ripScrollPanel = new JScrollPane(ripsPanel);
		ripScrollPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		ripScrollPanel.setAlignmentX(Component.LEFT_ALIGNMENT);


		queuePanel = new JPanel();
		queuePanel.setOpaque(false);
		queuePanel.setLayout(new BoxLayout(queuePanel, BoxLayout.Y_AXIS));
		queuePanel.setAlignmentY(Component.TOP_ALIGNMENT);
		queuePanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		JScrollPane queueScrollPanel = new JScrollPane(queuePanel);
		queueScrollPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		queueScrollPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		JTabbedPane ripsTab = new JTabbedPane();
		// Tab titles come from the provider's localized strings: index 0 holds the running rips,
		// index 1 the queued requests.
		ripsTab.insertTab(ripProvider.getString("rip_title"), null, ripScrollPanel, null, 0);
		ripsTab.insertTab(ripProvider.getString("queued_jobs"), null, queueScrollPanel, null, 1);
		this.add(ripsTab);

	}

	public JComponent getComponent() {
		return this;
	}

	public void updateProxy(Object o) {
		// Both panels are emptied and filled again on every call instead of being updated in
		// place, so no status component survives from one call to the next.
		ripsPanel.removeAll();

		// With no running service, the tab shows a single "no_rips" label instead of an empty
		// panel.
		if (ripProvider.services.size() == 0) {
			JLabel label = new JLabel(ripProvider.getString("no_rips"));
			ripsPanel.add(label);
		} else {
			for (RIPService service : ripProvider.services) {
				ripsPanel.add(service.createProxy(RIPService.SERVICE_STATUS, UIType.UI_NORMAL));
				ripsPanel.add(Box.createVerticalStrut(7));
			}
		}

		queuePanel.removeAll();

		// Requests appear in the queue's iteration order, which for the provider's LinkedList is
		// the order processNext will start them. The queue tab has no empty-state label, so it
		// stays blank when nothing is waiting.
		for (ServiceRequest ripRequest : ripProvider.requestQueue) {
			JPanel requestPanel = new JPanel();
			requestPanel.setOpaque(false);
			requestPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			requestPanel.setLayout(new BoxLayout(requestPanel, BoxLayout.X_AXIS));
			requestPanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 2));
			requestPanel.add(ripRequest.createProxy(ServiceRequest.UI_LIST_ITEM, UIType.UI_NORMAL));


			queuePanel.add(Box.createVerticalStrut(3));
			queuePanel.add(requestPanel);
		}

		// After removeAll and add, the layout is stale; updateUI resets the panel's UI delegate,
		// and through setUI this revalidates and repaints it.
		updateUI();
	}
}
