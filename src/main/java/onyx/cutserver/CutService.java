package onyx.cutserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.CutPathSorter;
import onyx.core.cutter.ICutter;
import onyx.core.cutter.ICutterDriver;
import onyx.core.cutter.ICutterSetting;
import onyx.core.cutter.exceptions.CutterException;
import onyx.core.cutter.exceptions.CutterSettingException;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;

/**
 * CutService controls and manages the cutting of data to the driver.
 */
@LanguageResourceKey("cutserver")
@Deprecated
public class CutService implements IVisualProxyProvider
{
	//Active Object
	private IActiveObjectDelegate	activeDelegate;
	private VisualProxyManager		proxyManager;
	private IResponse				serviceCompleteResponse;
	private ICutter					cutter;

	//Worker data
	CutServiceRequest request;
	CutWorkerMessage cutWorkerMessage = null;
	Worker worker = null;
	String workerProgressString = "";
	double workerProgressValue = 0.0;

	//Progress Dialog
	CutProgressDialog progressDialog = null;

	/**
	 * Accepts a cutter to which cut calls will be forwarded.
	 * @param cutter
	 */
	public CutService(ICutter cutter, IResponse serviceCompleteResponse)
	{
		this(cutter);
		this.serviceCompleteResponse = serviceCompleteResponse;
	}

	/**
	 * Accepts a cutter to which cut calls will be forwarded.
	 * @param cutter
	 */
	public CutService(ICutter cutter)
	{
		this();
		this.cutter = cutter;
	}

	private CutService()
	{
		activeDelegate = ActiveObjectDelegate.getActiveDelegate();
		proxyManager = new VisualProxyManager();
	}

	/**
	 * Handle the given request
	 * @param request
	 */
	public void handleRequest(final CutServiceRequest request)
	{
		// If the caller is not on the active object's thread, the call is queued to rerun there
		// and this invocation returns; every method using this pattern mutates state only on that
		// thread.
		if(activeDelegate.queueActiveMethod(new Runnable()
		{
			public void run()
			{
				handleRequest(request);
			}
		}))
		{
			return;
		}
		if(cutWorkerMessage != null) //a request is already being worked on
		{
			return;
		}
		this.request = request;

		//this will ensure that we are put into the swing event thread
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// Uses the stored field rather than the parameter, so a later handleRequest before
				// this runs replaces which request gets processed.
				CutService.this.processRequest(CutService.this.request);
			}
		});


	}

	public void processRequest(final CutServiceRequest request)
	{
		if(activeDelegate.queueActiveMethod(new Runnable()
		{
			public void run()
			{
				processRequest(request);
			}
		}))
		{
			return;
		}

		// Only one request is worked at a time; a second call while a worker message exists is
		// dropped without changing its status.
		if(cutWorkerMessage != null) //a request is already being worked on
		{
			return;
		}

		// Keeps a request already stored by handleRequest; the parameter is only adopted when
		// nothing is pending.
		if(this.request == null)
			this.request = request;

		request.setStatus(CutServiceRequest.Status.PROCESSING);

		//respond to completion of the worker by setting the message to null
		//notifying the service has complete and disposing of the
		//progress dialog
		IResponse workerResponse = new IResponse()
		{
			public void respond()
			{
				workerComplete();
			}
		};

		// The message captures cutter, driver and settings from the request now, so later edits to
		// the request's public fields do not reach this cut.
		cutWorkerMessage = new CutWorkerMessage(request);
		worker = new Worker(cutWorkerMessage, workerResponse);
		
		// Refreshes progress proxies so they can show the new driver's status UI.
		proxyManager.updateProxies();
	}


	/**
	 * Cancels a service. If the work has begun to be processed
	 * the worker is terminated.
	 */
	public void cancelService()
	{
		if(activeDelegate.queueActiveMethod(new Runnable()
		{
			public void run()
			{
				cancelService();
			}
		}))
		{
			return;
		}
		// With a worker present, cancellation is left to the worker, whose result later drives
		// workerComplete; otherwise the request is finished here directly.
		if(worker != null)
		{
			worker.cancel();
		} else //mark the request cancelled and tell the requestor of the cancellation.
		{
			// Assumes a request is pending; calling this with no request and no worker would throw
			// a NullPointerException.
			request.setStatus(CutServiceRequest.Status.CANCELLED);
			serviceCompleted();
		}
	}


	/**
	 * At the conclusion of a cut request's work dispose of the progress dialog
	 * and clear the reference to the cutWorkerMessage.
	 */
	final void workerComplete()
	{
		if(activeDelegate.queueActiveMethod(new Runnable()
		{
			public void run()
			{
				workerComplete();
			}
		}))
		{
			return;
		}
		//dispose of the progress dialog
		if(progressDialog != null)
		{
			progressDialog.setVisible(false);
			progressDialog.dispose();
			progressDialog = null;
		}
		//now that the worker has completed its work the response can be extracted
		//and the cutWorkerMessage reference nulled
		WorkerResult result = cutWorkerMessage.getResult();
		cutWorkerMessage = null;

		//depending on the response of the worker dispose of the request, etc
		switch(result)
		{
			case CANCELLED:
				request.setStatus(CutServiceRequest.Status.CANCELLED);
				serviceCompleted();
			break;

			case COMPLETED:
				request.setStatus(CutServiceRequest.Status.COMPLETED);
				serviceCompleted();
			break;

			case FAILED:
				request.setStatus(CutServiceRequest.Status.FAILED);
				// Completion after a failure is deferred to the Swing event queue, so any error
				// dialog raised in performWork is queued first.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						serviceCompleted();
					}
				});
			break;
		}
	}

	/**
	 * The current worker will call this function to relay its
	 * status to the service.
	 * @param string
	 * @param value
	 */
	final void setWorkerProgress(final String string, final double value)
	{
		if(activeDelegate.queueActiveMethod(new Runnable()
		{
			public void run()
			{
				setWorkerProgress(string,value);
			}
		}))
		{
			return;
		}

		workerProgressString = string;
		workerProgressValue = value;

		proxyManager.updateProxies();
	}

	/**
	 * Called when the Service has completed its last cut. This nulls
	 * the request field and calls response.
	 */
	final void serviceCompleted()
	{
		//active method
		if(activeDelegate.queueActiveMethod(new Runnable()
		{
			public void run()
			{
				serviceCompleted();
			}
		}))
		{
			return;
		}

		// Clearing the request lets the next handleRequest or processRequest start fresh.
		request = null;
		if(serviceCompleteResponse != null)
			serviceCompleteResponse.respond();
	}

	/**
	* The worker message for pushing a CutPath out to a cutter
	* on a worker thread.
	*/
	class CutWorkerMessage implements ActionListener, IWorkMessage
	{
		//cut data
		private CutFile				cutFile;
		private ICutter				cutter;
		ICutterDriver driver;
		private ICutterSetting				settings;
		private boolean				driverOpen;

		//Progress helpers.
		private int totalWorkCount;
		private int currentWorkCount;

		//Work response
		private WorkerResult workerResult;
		private javax.swing.Timer timer;

		public CutWorkerMessage(CutServiceRequest request)
		{
			driverOpen = false;

			this.cutFile = request.cutFile;
			this.cutter = request.cutter;
			// A driver is created per message, so each cut gets its own driver instance.
			driver = request.cutter.createDriver();
			this.settings = request.cutterSetting;

			workerResult = WorkerResult.WORKING;

			// Fires every 300 ms on the Swing event thread to publish percent progress; started
			// only once the driver is open.
			timer = new javax.swing.Timer(300, this);
		}

		public void performWork(Worker worker)
		{
			try
			{
				//if the driver supports the entire cutfile
				if(driver.driverSupports(ICutterDriver.SupportedFeature.CUTFILE))
				{
					cutFile();
				}
				//if the driver supports cutlayers
				else if(driver.driverSupports(ICutterDriver.SupportedFeature.CUTLAYER))
				{
					cutLayers();
				}
				//else default...cut single paths
				else
				{
					cutPaths();
				}
				setResult(WorkerResult.COMPLETED);
			}
			catch(CutterSettingException e)
			{
				//if the exception has a specific message display it to the user
				if(e.getMessage() != null)
					new onyx.framework.controls.dialogs.MessageDialog(e.getMessage(), "", JOptionPane.ERROR_MESSAGE).showDialog(true);
				setResult(WorkerResult.FAILED);
			}
			catch(IOException e)
			{
				//if the exception has a specific message display it to the user
				if(e.getMessage() != null)
					new onyx.framework.controls.dialogs.MessageDialog(e.getMessage(), "", JOptionPane.ERROR_MESSAGE).showDialog(true);
				setResult(WorkerResult.FAILED);
			}
			catch(CutterException e)
			{
				//if the exception has a specific message display it to the user
				if(e.getMessage() != null)
					new onyx.framework.controls.dialogs.MessageDialog(e.getMessage(), "", JOptionPane.ERROR_MESSAGE).showDialog(true);
				setResult(WorkerResult.FAILED);
			}
			catch(InterruptedException e) // the worker has been cancelled
			{
				setResult(WorkerResult.CANCELLED);
			}
			finally
			{
				try
				{
					if(timer.isRunning())
						timer.stop();
					// driverOpen is set before open() is called, so a driver whose open() threw is
					// still closed here; close errors are ignored so the result already set is
					// kept.
					if(driverOpen)
					{
						CutService.this.setWorkerProgress(CutService.this.getString("closing_comm"),0);
						driver.close();
						driverOpen = false;
					}
				}
				catch(IOException e){}
				catch(CutterException e){}
				catch(InterruptedException e){}//the worker has been cancelled so do nothing
			}
		}


		private void cutPaths() throws IOException, CutterException, InterruptedException
		{
			// Keys are cutter settings and values are path collections; two layers mapping to the
			// same setting share one collection holding both layers' paths.
			Map cutPathCutters = new HashMap();

			//pull out the required ICutterSettings for each CutPath
			//if multiple layer settings are supported then split the paths
			//up based on their cutlayer setting

			//get all the cutpaths and cutter settings
			if(driver.driverSupports(ICutterDriver.SupportedFeature.MULTILAYERSETTINGS))
			{
				for(Iterator layerIter = cutFile.getLayers().iterator();layerIter.hasNext();)
				{
					CutLayer layer = (CutLayer) layerIter.next();
					//add all of the paths from this layer to the driver's paths
					ICutterSetting layerSetting = cutter.getCutLayerSetting(layer.getCutLayerSettingName());
					Collection layerPaths = (Collection) cutPathCutters.get(layerSetting);
					if(layerPaths == null)
					{
						layerPaths = new LinkedList();
						cutPathCutters.put(layerSetting, layerPaths);
					}
					layerPaths.addAll(layer.getPaths());
				}
			} else
			//get all the paths, add them together. assign the setting
			{
				Collection paths = new LinkedList();
				for (Iterator layerIter = cutFile.getLayers().iterator(); layerIter.hasNext();) {
					CutLayer layer = (CutLayer) layerIter.next();
					//add all of the paths from this layer to the driver's paths
					paths.addAll(layer.getPaths());
				}
				// With a single setting, every path goes under one key; if settings is null here,
				// that key is null.
				cutPathCutters.put(settings, paths);
			}

			if(settings == null)
			{
				// Fallback to the cutter's first known layer setting; an empty setting collection
				// would throw NoSuchElementException.
				settings = cutter.getCutLayerSettings().iterator().next();
			}

			//pull out possible sorting algorithm request
			if(OnyxApp.getProperty("sort_cut_paths", "true").equals("true"))
			{
				//sort the paths in the driver
				Map newDriverCutPaths = new HashMap();
				Map.Entry entry;
				for (Iterator cutterIter = cutPathCutters.entrySet().iterator(); cutterIter.hasNext();)
				{
					entry = (Map.Entry)cutterIter.next();
					newDriverCutPaths.put(entry.getKey(), CutPathSorter.sortPaths(CutPathSorter.SortType.TOP_TO_BOTTOM, (Collection)entry.getValue()));
				}

				// Results go into a new map first because replacing values while iterating the
				// entry set is avoided.
				cutPathCutters.clear();
				cutPathCutters.putAll(newDriverCutPaths);
			}

			//count the number of paths to cut
			totalWorkCount = 0;
			Map.Entry entry;
			for (Iterator cutterIter = cutPathCutters.entrySet().iterator(); cutterIter.hasNext();)
			{
				entry = (Map.Entry) cutterIter.next();
				totalWorkCount += ((Collection)entry.getValue()).size();
			}
			currentWorkCount = 0;

			checkCancel(CutService.this.worker);
			CutService.this.setWorkerProgress(CutService.this.getString("loading_settings"),0);
			driver.loadLayerSettings(settings);

			//open the communication line
			checkCancel(CutService.this.worker);
			CutService.this.setWorkerProgress(CutService.this.getString("opening_comm"),0);
			// Marked open before the call so the finally block closes even a partially opened
			// driver.
			driverOpen = true;
			driver.open(cutFile);
			timer.start();

			if(driver.driverSupports(ICutterDriver.SupportedFeature.MULTILAYERSETTINGS))
			{
				for(Iterator cutPathCuttersIter = cutPathCutters.entrySet().iterator();cutPathCuttersIter.hasNext();)
				{
					Map.Entry layerEntry = (Map.Entry)cutPathCuttersIter.next();
					checkCancel(CutService.this.worker);
					CutService.this.setWorkerProgress(CutService.this.getString("loading_settings"),0);
					// Each setting group reloads its own settings before its paths; groups follow
					// HashMap order, not file order.
					driver.loadLayerSettings((ICutterSetting) layerEntry.getKey());

					//cut each path in the layer
					checkCancel(CutService.this.worker);
					CutService.this.setWorkerProgress(CutService.this.getString("send_layer"),0);
					for(Iterator pathIter = ((Collection)layerEntry.getValue()).iterator();pathIter.hasNext();)
					{
						checkCancel(CutService.this.worker);
						driver.cut((CutPath)pathIter.next());
						currentWorkCount++;
					}
				}
			}
			else
			{
				checkCancel(CutService.this.worker);
				CutService.this.setWorkerProgress(CutService.this.getString("send_cutpath"),0);
				for(Iterator cutPathCuttersIter = cutPathCutters.entrySet().iterator();cutPathCuttersIter.hasNext();)
				{
					Map.Entry layerEntry = (Map.Entry)cutPathCuttersIter.next();

					for(Iterator pathIter = ((Collection)layerEntry.getValue()).iterator();pathIter.hasNext();)
					{
						checkCancel(CutService.this.worker);
						driver.cut((CutPath)pathIter.next());
						currentWorkCount++;
					}
				}
			}
			// Stopping the timer before the closing message keeps a late percent update from
			// overwriting it.
			timer.stop();
			checkCancel(CutService.this.worker);
			CutService.this.setWorkerProgress(CutService.this.getString("closing_comm"),0);
		}

		private void cutLayers() throws IOException, CutterException, InterruptedException
		{
			List driverCuts = new LinkedList();
			Iterator cutIter;

			//pull out the required ICutterSettings for each cut (layer)
			for (Iterator layerIter = cutFile.getLayers().iterator(); layerIter.hasNext();) {
				CutLayer layer = (CutLayer) layerIter.next();
				//if no setting was given, use the first layer setting the cutter knows
				if(settings == null) {
					ICutterSetting startSetting = cutter.getCutLayerSetting(layer.getCutLayerSettingName());
					if(startSetting != null) {
						settings = startSetting;
					}
				}
				driverCuts.add(layer);
			}

			if(settings == null)
			{
				settings = cutter.getCutLayerSettings().iterator().next();
			}

			// Progress counts layers here, one step per layer cut.
			totalWorkCount = driverCuts.size();
			currentWorkCount = 0;

			checkCancel(CutService.this.worker);
			CutService.this.setWorkerProgress(CutService.this.getString("loading_settings"),0);
			driver.loadLayerSettings(settings);

			checkCancel(CutService.this.worker);
			CutService.this.setWorkerProgress(CutService.this.getString("opening_comm"),0);
			driverOpen = true;
			driver.open(cutFile);
			timer.start();

			CutLayer layer;

			for(cutIter = driverCuts.iterator();cutIter.hasNext();)
			{
				layer = (CutLayer)cutIter.next();

				checkCancel(CutService.this.worker);
				CutService.this.setWorkerProgress(CutService.this.getString("loading_settings"),0);
				ICutterSetting newSetting = cutter.getCutLayerSetting(layer.getCutLayerSettingName());
				//if the cuts setting didnt exist, use the original setting given
				//in the CutLayer request
				if(newSetting == null)
					newSetting = settings;
				driver.loadLayerSettings(newSetting);

				checkCancel(CutService.this.worker);
				CutService.this.setWorkerProgress(CutService.this.getString("sending_layer"),0);
				driver.cut(layer);

				currentWorkCount++;
			}

			timer.stop();
			checkCancel(CutService.this.worker);
			CutService.this.setWorkerProgress(CutService.this.getString("closing_comm"),0);
		}


		private void cutFile() throws IOException, CutterException, InterruptedException
		{
			//pull out the required ICutterSettings for each cut (layer)
			for (Iterator layerIter = cutFile.getLayers().iterator(); layerIter.hasNext();) {
				CutLayer layer = (CutLayer) layerIter.next();
				//if no setting was given, use the first layer setting the cutter knows
				if(settings == null) {
					ICutterSetting startSetting = cutter.getCutLayerSetting(layer.getCutLayerSettingName());
					if(startSetting != null) {
						settings = startSetting;
					}
				}
			}

			if(settings == null)
			{
				settings = cutter.getCutLayerSettings().iterator().next();
			}

			// The whole file is one unit of work, so progress jumps from 0% to 100%.
			totalWorkCount = 1;
			currentWorkCount = 0;

			checkCancel(CutService.this.worker);
			CutService.this.setWorkerProgress(CutService.this.getString("loading_settings"),0);
			driver.loadLayerSettings(settings);

			//open the communication line
			checkCancel(CutService.this.worker);
			CutService.this.setWorkerProgress(CutService.this.getString("opening_comm"),0);
			driverOpen = true;
			driver.open(cutFile);
			timer.start();

			checkCancel(CutService.this.worker);
			CutService.this.setWorkerProgress(CutService.this.getString("sending_cutfile"),0);
			driver.cut(cutFile);
			currentWorkCount++;

			timer.stop();
			checkCancel(CutService.this.worker);
			CutService.this.setWorkerProgress(CutService.this.getString("closing_comm"),0);
		}

		private void setResult(WorkerResult result)
		{
			workerResult = result;
		}

		final WorkerResult getResult()
		{
			return workerResult;
		}

		//called by the timer to update the progress of the current cut
		public void actionPerformed(ActionEvent e)
		{
			if(e.getSource() == timer)
			{
				DecimalFormat decimalFormat = new DecimalFormat("0.0");
				// If totalWorkCount is 0 (no paths or layers), this divides 0 by 0 and yields NaN,
				// shown as a NaN percentage.
				double percent = ((double)currentWorkCount) / totalWorkCount;
				String str = decimalFormat.format(percent * 100) + '%';

				CutService.this.setWorkerProgress(str, percent);
			}
		}

		//throws when the worker has been asked to terminate
		private void checkCancel(Worker worker) throws InterruptedException {
			if(worker.checkTerminate())
				throw new InterruptedException();
		}
	}

	/**
	 * This class dynamically creates a proxy component
	 * to show the progress of the worker. It shows a JProgress
	 * bar if the current worker's driver does not support
	 * its own UI. Otherwise the driver's UI is displayed along with
	 * a progress bar.
	 */
	class WorkerProgressProxy extends JPanel implements IVisualProxy
	{
		/**
		 * Progress is a 0..1 fraction scaled to 0..1000 bar steps; e.g. 0.375 becomes 375.
		 */
		private static final int RESOLUTION = 1000;
		private boolean constructed = false;
		private JProgressBar progressBar;
		public JComponent getComponent()
		{
			return this;
		}
		public void updateProxy(Object data)
		{
			//update structure of this proxy if required
			//changes are:
			//create a new progress bar since we are a new component
			if(!constructed)
			{
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				progressBar = new JProgressBar(0,RESOLUTION);
				progressBar.setStringPainted(false);
				constructed = true;
			}

			//remove all components
			removeAll();
			add(Box.createVerticalGlue());
			add(progressBar);
			//update the components in this proxy
			if(cutWorkerMessage != null && cutWorkerMessage.driver != null)
			if(cutWorkerMessage.driver.hasUI())
			{
				add(Box.createVerticalStrut(5));
				add(cutWorkerMessage.driver.createProxy(ICutterDriver.STATUS_UI, UIType.UI_NORMAL));
			}
			add(Box.createVerticalGlue());

			//update values of components
			if(workerProgressString != null)
			{
				progressBar.setString(workerProgressString);
				progressBar.setStringPainted(true);
			}
			else
			{
				progressBar.setStringPainted(false);
			}
			progressBar.setValue((int)(RESOLUTION*workerProgressValue));
			validate();
			repaint();
		}

		public WorkerProgressProxy() {
			super();
		}
	}

	public JComponent createProxy(UIProperty property, UIType type)
	{
		// Each proxy is registered so updateProxies refreshes it on progress and new requests.
		return proxyManager.addProxy(new WorkerProgressProxy());
	}

	final String getString(String key)
	{
		// Looks up strings by this class, so keys resolve under the "cutserver" resource key.
		return ResourceProvider.Factory.getInstance().getString(getClass(), key);
	}
}
