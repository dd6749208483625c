/*
 * Gives a summary view of the same provider, created by createProxy for RIP_UI with UI_SUMMARY.
 * The queued requests and the running services sit side by side in a horizontal split pane rather
 * than on tabs. updateProxy rebuilds both lists on each call from the provider's services and
 * requestQueue fields, just as the normal view does.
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
import javax.swing.JSplitPane;

import onyx.framework.serviceprovider.ServiceRequest;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIType;

class SummaryRIPProxy extends JPanel implements IVisualProxy {
	final RIPProvider ripProvider;

	private JPanel ripsPanel;
	private JPanel queuePanel;

	public SummaryRIPProxy(RIPProvider ripProvider) {
		super();

		this.ripProvider = ripProvider;
		this.setOpaque(true);
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// The minimum size is larger than the normal view's 50 by 100, since both lists are
		// visible at once.
		this.setMinimumSize(new Dimension(300, 500));


		ripsPanel = new JPanel();
		// Unlike the normal view, both inner panels are opaque and keep their default background,
		// as no desktop colour is set here.
		ripsPanel.setOpaque(true);
		ripsPanel.setLayout(new BoxLayout(ripsPanel, BoxLayout.Y_AXIS));
		ripsPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		ripsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		JScrollPane ripScrollPanel = new JScrollPane(ripsPanel);
		ripScrollPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		ripScrollPanel.setAlignmentX(Component.LEFT_ALIGNMENT);


		queuePanel = new JPanel();
		queuePanel.setOpaque(true);
		queuePanel.setLayout(new BoxLayout(queuePanel, BoxLayout.Y_AXIS));
		queuePanel.setAlignmentY(Component.TOP_ALIGNMENT);
		queuePanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		JScrollPane queueScrollPanel = new JScrollPane(queuePanel);
		queueScrollPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		queueScrollPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		// The queue scroll pane is the left component and the running rips the right; the divider
		// starts 150 pixels from the left, so at first the queue list is 150 pixels wide.
		JSplitPane ripSplitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, queueScrollPanel, ripScrollPanel);
		ripSplitter.setDividerLocation(150);
		this.add(ripSplitter);
	}

	public JComponent getComponent() {
		return this;
	}

	public void updateProxy(Object o) {
		ripsPanel.removeAll();

		// An empty services collection shows only the "no_rips" label. The queue panel below gets
		// no such label and stays blank when nothing is queued.
		if (ripProvider.services.size() == 0) {
			JLabel label = new JLabel(ripProvider.getString("no_rips"));
			ripsPanel.add(label);
		} else {
			for (RIPService service : ripProvider.services) {
				ripsPanel.add(service.createProxy(RIPService.SERVICE_STATUS, UIType.UI_NORMAL));
				// The spacing between status components is 4 pixels, tighter than the 7 pixels
				// used in the normal view.
				ripsPanel.add(Box.createVerticalStrut(4));
			}
		}

		queuePanel.removeAll();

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

		// updateUI resets the UI delegate, which revalidates and repaints the panel after its
		// children were replaced.
		updateUI();
	}
}
