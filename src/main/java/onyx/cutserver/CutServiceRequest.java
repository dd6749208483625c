package onyx.cutserver;

import onyx.core.cutfile.CutFile;
import onyx.core.cutter.ICutter;
import onyx.core.cutter.ICutterSetting;
import onyx.core.cutter.ICutterDriver.Rotate;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.activeobject.IResponse;
import onyx.framework.serviceprovider.ServiceRequest;

/**
 * This class accepts a CutFile, a cutter to cut it on,
 * and a ICutterSetting to cut with.{@link CutFile}{@link ICutter}
 * {@link ICutterSetting}
 *
 * The request is then processed by a CutService.
 */
public class CutServiceRequest extends ServiceRequest
{
	/**
	 * Methods here run on the active object thread captured when the request is created.
	 */
	private IActiveObjectDelegate activeDelegate = ActiveObjectDelegate.getActiveDelegate();

	public boolean cancelled = false;
	private CutService service = null;
    private Status requestStatus = Status.IDLE;

    public ICutter cutter = null;
	/**
	 * Defaults to an empty cut file rather than null when the private constructor is used alone.
	 */
	public CutFile cutFile = new CutFile();
	public ICutterSetting cutterSetting = null;
	public Rotate rotateValue = Rotate.ROTATE_0;
	public int numCopies = 1;
	
	private CutServiceRequest(String name, IResponse response)
	{
		super(name, response);
	}


	/**
	 *
	 * @param response to be called when the request has been handled
	 * @param cutter cutter to use
	 * @param cutFile cut file
	 * @param cutterSetting cutter setting to use
	 */
	public CutServiceRequest(
		String name, IResponse response,
		ICutter cutter,CutFile cutFile, ICutterSetting cutterSetting)
	{
		this(name, response);
		this.cutter = cutter;
		this.cutFile = cutFile;
		this.cutterSetting = cutterSetting;

	}

	public CutServiceRequest(
		String name, IResponse response,
		ICutter cutter,CutFile cutFile, ICutterSetting cutterSetting, Rotate rotateValue, int numCopies)
	{
		this(name, response);
		this.cutter = cutter;
		this.cutFile = cutFile;
		this.cutterSetting = cutterSetting;
		this.rotateValue = rotateValue;
		this.numCopies = numCopies;
	}

	/**
     * This request notifies the response when the cut file service request has completed or
     * failed.
     */
    public void sendRequest()
    {
    	if(activeDelegate.queueActiveMethod(new Runnable()
		{
    		public void run()
			{
    			sendRequest();
			}
		}))
		{
			return;
		}

    	// PREPARING is set before the service exists; the service moves it to PROCESSING and then
    	// to a final state.
    	setStatus(Status.PREPARING);
        IResponse completion = new IResponse()
		{
			public void respond()
			{
				serviceComplete();
			}
		};
		// A new service is built per send, so cancelRequest only reaches the latest one.
		service = new CutService(cutter, completion);

		//process the request with the service
        if(service != null)
        	service.handleRequest(this);
        else
        	cancel();
    }

    public void cancelRequest()
    {
    	//active method
		if(activeDelegate.queueActiveMethod(new Runnable()
		{
			public void run()
			{
				cancelRequest();
			}
		}))
		{
			return;
		}
    	// Before sendRequest runs, there is no service and a cancel request does nothing.
    	if(service != null)
    	{
    		service.cancelService();
    	}
    }


    /**
     * this method should be called whenever the service that this request queues is completed
     */
    final void serviceComplete()
    {
        // Always responds, whatever final status the service set; callers read getStatus to tell
        // outcomes apart.
        complete();
    }
    /**
     * Completes the request with the completion response
     */
    private void complete()
    {

        getResponse().respond();
    }

    /**
     * Marks the request cancelled and responds
     */
    private void cancel()
    {
        cancelled = true;
        setStatus(Status.CANCELLED);
        getResponse().respond();
    }

    public void setStatus(Status status)
    {
    	requestStatus = status;
    }

    public Status getStatus()
    {
    	return requestStatus;
    }

    /**
     * Where a request stands in the cut service.
     */
    public enum Status
    {
        IDLE, PREPARING, PROCESSING, COMPLETED, CANCELLED, FAILED
    }
}
