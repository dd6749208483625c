package onyx.core.printer;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.jcip.annotations.GuardedBy;

import onyx.core.requests.PrintServiceRequest;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.CompoundResponse;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.activeobject.IResponse;
import onyx.framework.serviceprovider.ServiceRequest;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;

/**
 * The Print Service facilitates printing of images. It accepts print jobs,
 * hands them to the configured print engine and serially schedules the calls
 * to print one image after another. Calling clients are notified that their
 * print job has completed via the response of their request.
 */
public class PrintProvider implements IVisualProxyProvider
{
	/**
	 * UI property for the control UI for the Print Service. This should be
	 * shown somewhere in the application so the user can cancel print jobs.
	 */
	public final static UIProperty PRINTER_CONTROL_UI = new UIProperty(
			"onyx.core.printer.PRINTER_CONTROL_UI");
	/**
	 * This debug monitor is useful for diagnosing the state of the printer at
	 * any given moment.
	 */
	public final static UIProperty PRINTER_DEBUG_MONITOR = new UIProperty(
			"onyx.core.printer.PRINTER_DEBUG_MONITOR");
	// Singleton object
	@GuardedBy("PrintProvider.class")
	private static PrintProvider instance;
	// Number of printers
	private static final int numPrinters = 1;
	// ActiveMethod support
	private final IActiveObjectDelegate activeDelegate;
	// We own the Visual Proxy that implements the PRINTER_CONTROL_UI property
	private final VisualProxyManager proxyManager;
	// Contains jobs which are waiting to run.
	private final LinkedList<ArgumentHolder> callList;
	// Used for keeping track of which printers are used for which print service
	// requests
	private final HashMap<ServiceRequest, Integer> serviceMap;
	// This is used for feeding the print mechanisms.
	private final IPrintService[] services = new IPrintService[numPrinters];
	// This is used as the file output print engine.
	private final IPrintService[] fileServices = new IPrintService[numPrinters];
	// This is used as the screen write print engine.
	private final IPrintService[] screenPrinters = new IPrintService[numPrinters];
	// This is used for communciating with the SystemPrinterUI print engine
	private final IPrintService[] systemPrinters = new IPrintService[numPrinters];
	// Contains a flag designating whether a particular printer is currently
	// busy.
	private final boolean[] inUse = new boolean[numPrinters];

	/**
	 * Returns an instance of the PrintService.
	 * 
	 * @return Print Service instance
	 */
	public synchronized static PrintProvider getInstance()
	{
		// Synchronized on the class, so concurrent first calls create only one provider.
		if (instance == null)
			instance = new PrintProvider();
		return instance;
	}

	private PrintProvider()
	{
		activeDelegate = ActiveObjectDelegate.getActiveDelegate();
		proxyManager = new VisualProxyManager();
		callList = new LinkedList<ArgumentHolder>();
		serviceMap = new HashMap<ServiceRequest, Integer>();

		// With no property set, the default "true" selects the pluggable raster service; any value
		// other than "true", ignoring case, selects the JNI service.
		boolean useAlternate = Boolean.parseBoolean(OnyxApp.getProperty("use_alternate_printservice", "true"));
		for (int i = 0; i < numPrinters; i++)
		{
			if (useAlternate)
				services[i] = new PluggablePrintService(new RasterServicePlugin());
			else
				services[i] = new JNIPrintService();
			fileServices[i] = new FilePrintThread();
			screenPrinters[i] = new ScreenPrinter();
			systemPrinters[i] = new SystemPrintThread();
			inUse[i] = false;
		}
		// Runs once, when the singleton is first created.
		resetPrinterConfigFlag();
	}
	
	// Deletes the printer configured flag file in the records directory,
	// or schedules it for deletion on exit if it cannot be deleted now.
	private void resetPrinterConfigFlag(){
		String printerConfgFilePath = new File(new File(OnyxApp.getProperty("onyx_home_dir"), "records"), "opchbr.utd")
				.getAbsolutePath();
		if (printerConfgFilePath != null) {
			File printerConfgFile = new File(printerConfgFilePath);
			// If the flag file exists but cannot be deleted now, for example because it is still
			// open, it is removed when the JVM exits instead.
			if (printerConfgFile.exists() && !printerConfgFile.delete())
				printerConfgFile.deleteOnExit();
		}
	}
	/**
	 * This class holds a response and the parameters for the request for
	 * passing around the request and handling responses on print events.
	 */
	static class ArgumentHolder
	{
		public IResponse response;
		public PrintServiceRequest request;

		public ArgumentHolder(PrintServiceRequest request, IResponse response)
		{
			this.request = request;
			this.response = response;
		}
	}

	/**
	 * Processes the print service request and submits the request to the print
	 * engine. Queues this call and ensures the print request is processed in
	 * the order it is sent and only when the printer is ready to handle it.
	 * Since this call is queued, any calls made in this method may execute at
	 * an arbitrary time in the future.
	 * 
	 * @param request
	 */
	public void requestPrint(final PrintServiceRequest request)
	{
		// If the call was handed to the active-object thread, return now; the queued copy reruns
		// this method there, so the queue and the inUse flags are only touched on that thread.
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {

			public void performAction()
			{
				requestPrint(request);
			}

		}))
			return;

		// The job is always queued first and then taken from the head, so a free printer picks up
		// the oldest waiting job rather than this one, keeping jobs in the order they were sent.
		callList.addLast(new ArgumentHolder(request, request.getResponse()));
		for (int i = 0; i < numPrinters; i++)
		{
			if (!inUse[i])
			{
				inUse[i] = true;
				// The printer is marked busy before the job starts, so a second request arriving
				// before completion waits in callList instead of sharing the printer.
				startNextPrint(callList.removeFirst(), i);
				break;
			}
		}
	}

	/**
	 * This call attempts to cancel the print. This may fail if the print
	 * request is in progress or finished or if the print was never submitted to
	 * the Print Service.
	 * 
	 * @param request
	 *            ServiceRequest which the client wishes to cancel. NOTE: there
	 *            is no response for this operation since the response is the
	 *            failure of the cancelation.
	 */
	public void cancelPrint(final ServiceRequest request)
	{
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {

			public void performAction()
			{
				cancelPrint(request);
			}

		}))
			return;

		// A request still waiting in the queue is taken out so it never starts.
		for (Iterator<ArgumentHolder> it = callList.iterator(); it.hasNext();)
			if (request.equals(it.next().request))
				it.remove();
		// A request that was never started has no entry here, so only a running job
		// reaches cancelService.
		Integer printerID = serviceMap.get(request);
		if (printerID != null && printerID >= 0 && services != null && services[printerID] != null)
		{
			PrintMethod method = PrintMethod.getAppPrintMethod();
			if (method == PrintMethod.SCREEN_PRINTER)
				screenPrinters[printerID].cancelService();
			else if (method == PrintMethod.SYSTEM_DRIVER)
				systemPrinters[printerID].cancelService();
			else if (method == PrintMethod.IMAGE_WRITER)
				fileServices[printerID].cancelService();
			else
				services[printerID].cancelService();
			// Freeing the printer here does not remove the job's completion response, so printDone
			// may still run for it later.
			inUse[printerID] = false;
		} 

	}

	/**
	 * Called when a print job on the given printer has completed. Starts the
	 * next waiting job on that printer, or marks the printer as free.
	 * 
	 */
	final void printDone(final int i)
	{
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction()
			{
				printDone(i);
			}
		}))
			return;
		// The printer keeps its busy flag while it moves straight on to the next queued job; it is
		// cleared only once the queue is empty.
		serviceMap.values().removeAll(Collections.singleton(i));
		if (!callList.isEmpty())
			startNextPrint(callList.removeFirst(), i);
		else
			inUse[i] = false;
	}

	/**
	 * Private helper method to do the actual repetitive work of starting the
	 * next print job. This exists primarily to simplify the code.
	 * 
	 */
	private void startNextPrint(ArgumentHolder h, final int i)
	{
		// Wrap the response so that after the client is notified, the next
		// print job in the queue is started.
		h.request.setResponse(new CompoundResponse(new IResponse() {

			public void respond()
			{
				// printDone queues itself onto the active-object thread, so this callback may come
				// from any print engine thread.
				printDone(i);
			}
		}, h.request.getResponse()));

		// Records which printer holds this request so cancelPrint can find it; entries are
		// removed when the job on that printer completes.
		serviceMap.put(h.request, i);
		// The engine is chosen from the application print method each time a job starts, not once
		// at construction, so the four engine arrays are all filled in the constructor.
		switch(PrintMethod.getAppPrintMethod()){
		case IMAGE_WRITER:
			fileServices[i].doService(h.request);
			break;
		case SCREEN_PRINTER:
			screenPrinters[i].doService(h.request);
			break;
		case SYSTEM_DRIVER:
			systemPrinters[i].doService(h.request);
			break;
			default:
			services[i].doService(h.request);
		}
	}

	/**
	 * Returns a visual component associated with the UI property specified.
	 * 
	 * @param property
	 *            The UI property for which the caller wants to create a visual
	 *            proxy.
	 *            
	 * @param type          Not used.
	 * 
	 * @return JComponent which is the visual proxy for the property.
	 */
	public JComponent createProxy(final UIProperty property, final UIType type)
	{
		// We only know what to do if this is the CONTROL_UI property
		if (property == PrintProvider.PRINTER_CONTROL_UI)
			switch(PrintMethod.getAppPrintMethod()){
			case IMAGE_WRITER:
				return proxyManager.addProxy(new FileServiceProxy());
			case SCREEN_PRINTER:
				//TODO:shift to a real UI engine.
				return new JPanel();
			default:
				return proxyManager.addProxy(new ServiceProxy());
			}
		// We have no knowledge of this property -- just return an empty panel
		return new JPanel();
	}

	/**
	 * Control panel for the print service.
	 */
	static class ServiceProxy extends JPanel implements IVisualProxy
	{
		boolean constructed = false;
		JButton cancelButton;

		public JComponent getComponent()
		{
			return this;
		}

		public void updateProxy(Object o)
		{
			// The layout is set up on the first update only, not in the constructor.
			if (!constructed)
			{
				initializeUI();
				constructed = true;
			}
		}

		private void initializeUI()
		{
			setLayout(new BorderLayout());
		}

	}

	/**
	 * Control panel for the file output print engine.
	 */
	static class FileServiceProxy extends JPanel implements IVisualProxy
	{
		boolean constructed = false;
		JButton cancelButton;

		public JComponent getComponent()
		{
			return this;
		}

		public void updateProxy(Object o)
		{
			if (!constructed)
			{
				initializeUI();
				constructed = true;
			}
		}

		private void initializeUI()
		{
			setLayout(new BorderLayout());
		}

	}
}
