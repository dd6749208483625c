package onyx.core.process;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Queue;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Timer;

import onyx.core.requests.RipServiceRequest;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.serviceprovider.ServiceRequest;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;

/*
This class manages a set of RIP Services.
*/

@LanguageResourceKey("core/process")
public class RIPProvider implements IVisualProxyProvider {

	/**
		Allows for a one time choice at instance creation of the Rip type.
	*/
	public enum RIPType {

		/** If this value is used when creating the RIPProvider object it will create 
		* and manage services for ripping preview images.
		*/
		RIP_PREVIEW,

		/** If this value is used when creating the RIPProvider object it will create
		* and manage services for ripping print images.
		*/
		RIP_PRINT;
	}

	public static final UIProperty RIP_UI = new UIProperty("onyx.core.process.RIP_UI");

	final Queue<RipServiceRequest> requestQueue;
	final Collection<RIPService> services;
	private final int maxRips;
	private final RIPType ripType;
	private int numServices = 0;			// these two are used to keep percentage complete
	private int numServicesDone = 0;		// only used for the progress bar
	private final IActiveObjectDelegate activeDelegate;
	private VisualProxyManager proxyManager;

	boolean doneRipping;
	boolean wasCanceled = false;
	Timer timer;

	protected RIPProvider(RIPType type, int numServices) {
		this.activeDelegate = ActiveObjectDelegate.getActiveDelegate();
		this.proxyManager = new VisualProxyManager();

		this.requestQueue = new LinkedList<RipServiceRequest>();
		this.services = new ArrayList<RIPService>();

		this.maxRips = numServices;
		this.ripType = type;
	}

	/* Requests a rip of a Ripable Object with rip data
		@param request a RipServiceRequest with data needed to perform the rip
		*/

	public void requestRip(final RipServiceRequest request) {
		// If the call is not on the active object's thread, the same call is queued to run there
		// and this one returns; the queued call then passes this check and does the work, so all
		// state below is touched from that one thread.
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				requestRip(request);
			}
		})) {
			return;
		}

		// The request is queued before processNext runs, so it may start at once if fewer than
		// maxRips services are running.
		requestQueue.offer(request);

		// if previous ripping had finished or was canceled, start a new run
		if (doneRipping || wasCanceled) {
			doneRipping = false;
			wasCanceled = false;
		}

		// track num services
		numServices++;

		// this timer updates the percentage complete
		if (!doneRipping && request.getPrintSettings() != null) {
			// A new timer is made for every request that has print settings, and each one writes
			// the overall percentage into its own request's settings every 400 ms until ripping is
			// done or canceled.
			timer = new Timer(400, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (doneRipping || wasCanceled) {
						((Timer) e.getSource()).stop();
						if (timer == e.getSource()) {
							timer = null;
						}
					} else {
						if (request.getPrintSettings() != null)
							request.getPrintSettings().setCompletedPercent(getPercentageComplete());
					}
				}
			});
			timer.start();
		}

		processNext();
		// Proxies are refreshed after processNext so they show the services it just started and
		// the shorter queue.
		proxyManager.updateProxies();
	}

	/**
	* Cancels the specified Rip request
	* @param request the request to cancel.  This is the request that was passed in requestRip
	*/
	public void cancelRip(final ServiceRequest request) {
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				cancelRip(request);
			}
		})) {
			return;
		}

		if (requestQueue.remove(request)) {
			numServices--;
		}

		// cancel every running service that is working on this request
		for (RIPService service : services) {
			if (service.isServicing(request)) {
				service.cancelService();
			}
		}
	}

	/* This method is called to notify the RipProvider that a RIPService object has completed.
	* This should only be called by the RIPService
	 * @param service the ripService that has completed
	 */
	public void ripComplete(final RIPService service) {
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				ripComplete(service);
			}
		})) {
			return;
		}

		// The finished service is removed first so its slot is free when processNext refills up to
		// maxRips.
		services.remove(service);
		numServicesDone++;

		processNext();
		proxyManager.updateProxies();
	}

	private void processNext() {
		// Services start in queue order until maxRips are running; with maxRips of 0 nothing ever
		// starts.
		while (services.size() < this.maxRips && requestQueue.peek() != null) {
			RipServiceRequest request = requestQueue.remove();

			RIPService service = new RIPService(request.getRipable(), this, request);

			if (ripType == RIPType.RIP_PREVIEW) {
				service.ripPreview();
			} else {
				service.ripPrint();
			}

			services.add(service);
		}

		// if nothing is left to run, the process is finished, also after a cancel
		if (services.size() == 0 && requestQueue.peek() == null) {
			doneRipping = true;
			numServices = 0;
			numServicesDone = 0;
		}
	}

	public void cancelAll() {
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				cancelAll();
			}
		})) {
			return;
		}

		// Queued requests are dropped without being counted as done, so the percentage stays below
		// 1 after a cancel.
		wasCanceled = true;
		requestQueue.clear();
		for (RIPService service : services) {
			service.cancelService();
		}
	}

	/** Returns a double value representing the percent complete of all currently ripping services
	* as well as finished rips since ripping last finished.
	* @return the percent complete.  Represented from [0,1]
	*/
	public double getPercentageComplete() {
		double progress = 0;
		RipStatus status;

		for (RIPService service : services) {
			status = service.getRipStatus();
			progress += status.progress;
		}

		// 1 is done, 0 is not done
		return (progress + numServicesDone) / numServices;
	}

	public JComponent createProxy(UIProperty key, UIType context) {
		// Keys are compared by identity, so only the RIP_UI instance itself selects a proxy; any
		// other key or context gets an empty panel that is not registered for updates.
		if ((key == RIP_UI) && (context == UIType.UI_NORMAL)) {
			return proxyManager.addProxy(new RIPProxy(this));
		} else if ((key == RIP_UI) && (context == UIType.UI_SUMMARY)) {
			return proxyManager.addProxy(new SummaryRIPProxy(this));
		} else {
			return new JPanel();
		}
	}

	public String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(RIPProvider.class, key);
	}

	/**
	 * Only running services count; requests still queued do not make this true.
	 */
	public boolean isRipping() {
		return services.size() > 0;
	}

	public boolean isCanceled() {
		return wasCanceled;
	}
}
