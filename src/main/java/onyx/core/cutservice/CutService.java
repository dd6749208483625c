package onyx.core.cutservice;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import onyx.core.util.UsageReport;
import onyx.framework.security.Definitions.LayoutFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;

/**
 * This singleton class is responsible for running a cut in a background thread
 * and can be cancelled via {@link Future#cancel(boolean)}
 * <p>
 * To use:<p>
 * <code>Future<Boolean> cut = CutService.getInstance().submitRequest(request, listener);</code><p>
 * And to cancel: <p>
 * <code>cut.cancel(true);</code>
 */
public class CutService {
	/** Instance variable for singleton */
	private static CutService instance;
	
	/** The single-thread executor running the cuts */
	private final ExecutorService executor;
	
	/**
	 * @return - The single instance of this class
	 */
	public static synchronized CutService getInstance() {
		// The method is synchronized, so concurrent first calls still create only one instance.
		if (instance == null) {
			instance = new CutService();
		}
		return instance;
	}
	
	/**
	 * Creates an instance of {@code CutService}
	 */
	private CutService() {
		// A single worker thread means submitted cuts run one at a time, in the order they were
		// submitted.
		executor = Executors.newSingleThreadExecutor();
	}
	
	/** Submits the {@link CutRequest} to a thread to be cut */
	public Future<Boolean> submitRequest(final CutRequest request,
			ICutStatusListener listener) {
		// The cut server path is used only when the licence feature is enabled, the property
		// cut_to_cutserver is "true", and the cutter is not a flatbed. Otherwise cutting goes
		// through the driver.
		ICutServicePlugin plugin;
		// use Cutserver via XMLCutServicePlugin for cut files, except flatbed cutters.
		if ((OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_CUT_TO_CUTSERVER))
			&& Boolean.parseBoolean(OnyxApp.getProperty("cut_to_cutserver","false"))
			&& ! request.cutter.getCutterType().isFlatbed()) {
			plugin = new XMLCutServicePlugin(true);
		} else {
			plugin = new DriverCutServicePlugin();
		}
		Future<Boolean> future = new CutServiceFutureTask(plugin, request, listener);
		// CutServiceFutureTask is a FutureTask and so a Runnable. Passing it to execute instead of
		// submit keeps the overridden cancel on the returned Future.
		executor.execute((Runnable) future);
		return future;
	}
	
	// Cancelling the task also cancels the cut in the plugin
	static class CutServiceFutureTask extends FutureTask<Boolean> {
		private ICutServicePlugin plugin;
		public CutServiceFutureTask(final ICutServicePlugin plugin, final CutRequest request,
				final ICutStatusListener listener) {
			// create a Callable to be wrapped by the future
			super(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					ErrorLog.getInstance().logDebug("CutService handling CutRequest: " + request);
					boolean cutSuccessful = plugin.doCut(request, listener);
					// Usage is reported only for successful cuts. An exception from doCut skips
					// the report and is thrown from Future.get.
					if (cutSuccessful) {
						// Report usage
						String cutterUsed = request.cutter.getCutterType().getModelName();
						HashMap<String, String> reportFields = new HashMap<String, String>();
						reportFields.put("cutterUsed", cutterUsed);
	
						UsageReport report = new UsageReport(reportFields);
						report.submit();
					}
					
					return cutSuccessful;
				}
			});
			
			this.plugin = plugin;
		}
		
		@Override
		public boolean cancel(boolean interrupt) {
			// The plugin is told to stop first, so a cut already in progress is asked to stop even
			// though FutureTask.cancel alone might only interrupt the thread.
			plugin.cancelCut();
			return super.cancel(interrupt);
		}
	}
}
