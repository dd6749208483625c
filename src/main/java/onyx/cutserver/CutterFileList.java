/*
 * Keeps the list of cut files one cutter should see, feeds it to table proxies and drives that
 * cutter's background tasks. The constructor creates the cutter's driver, registers with the
 * hot-folder manager, builds the list, subscribes to admin-settings messages and schedules the
 * AutoCut, RollServer and InstanceFilter tasks, which read the list and flags held here.
 * Hot-folder changes rebuild the list through infoListChanged and refresh the registered proxies.
 * Settings changes refresh the proxies without rebuilding the list.
 */
package onyx.cutserver;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;

import onyx.core.cutfile.xml.CutFileInfo;
import onyx.core.cutter.ICutter;
import onyx.core.cutter.ICutterDriver;
import onyx.cutserver.hotfolder.CFIManager;
import onyx.cutserver.hotfolder.ICutFileInfoListener;
import onyx.framework.concurrency.PriorityThreadFactory;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.OnyxAppHelper;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;

@LanguageResourceKey("cutserver")
public class CutterFileList implements ICutFileInfoListener, ISubscriber
{
	public final static UIProperty UI_LISTPROXY = new UIProperty("onyx.cutserver.CutterFileList.UI_LISTPROXY");
	/**
	 * Static, so every CutterFileList shares one thread: all their scheduled tasks run one at a
	 * time, and a run blocked on an error dialog holds back the rest.
	 */
	private static ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new PriorityThreadFactory(2));
	/**
	 * Volatile because the configure button flips these flags on the UI thread while the scheduled
	 * tasks read them on the executor thread.
	 */
	volatile boolean autoCutRunning = true;
	volatile boolean rollServerRunning = true;
	
	public ICutter cutter;
    public ICutterDriver driver;
    
    VisualProxyManager proxyManager = new VisualProxyManager();
	CutJob job;
    
    private CFIManager hfManager;
	CutterFileListManager listManager;
	/**
	 * Suffix of the property key under which the list proxy stores the column layout.
	 */
	private static final String TABLE_PERSIST_STRING = " table";

	ArrayList<CutFileInfo> fileList = new ArrayList<CutFileInfo>();
	/**
	 * Files AutoCut has finished with. updateFileList leaves them out of fileList until the hot
	 * folder stops reporting them, then drops them from here.
	 */
	LinkedList<CutFileInfo> filesMarkedForRemoval = new LinkedList<CutFileInfo>();

	private CutterFileList()
	{	
	}
	   
	public CutterFileList(CutterFileListManager listManager, CutJob job, ICutter cutter, CFIManager hfManager) {
	    this();

		this.listManager = listManager;
		this.job = job;
	    this.cutter = cutter;
	    this.driver = cutter.createDriver();
	    this.hfManager = hfManager;
	    this.hfManager.addListener(this);

	    updateFileList();
	    
	    //Register for AdminSettingsChanged messages
	    Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
	    
	    //Start the AutoCut process.
	    int autoCutWaitTime = OnyxAppHelper.getIntProperty("autocut_delay", 1000);
	    // The delay is in milliseconds, default 1000, and is counted from the end of one run to
	    // the start of the next; the first run also waits one delay.
	    executor.scheduleWithFixedDelay(new CutterFileList$AutoCutRunnable(this), autoCutWaitTime, autoCutWaitTime, TimeUnit.MILLISECONDS);
	   
	    //Start the RollServer process.
	    int rollServerWaitTime = OnyxAppHelper.getIntProperty("rollserver_delay", 1000);
	    executor.scheduleWithFixedDelay(new CutterFileList$RollServerRunnable(this), rollServerWaitTime, rollServerWaitTime, TimeUnit.MILLISECONDS);
	    
	    //Start the InstanceFilter process.
	    int instanceFilterWaitTime = OnyxAppHelper.getIntProperty("instancefilter_delay", 1000);
	    executor.scheduleWithFixedDelay(new CutterFileList$InstanceFilterRunnable(this), instanceFilterWaitTime, instanceFilterWaitTime, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * Only UI_LISTPROXY gets a list proxy, registered with proxyManager so updateProxies reaches
	 * it; any other property, or null, gets an empty panel.
	 */
	public Component createProxy(UIProperty property, UIType type) 
    {
        Component proxy;
        if ((property != null) && (property.equals(UI_LISTPROXY))) {
            CutterFileList$ListProxy listProxy = new CutterFileList$ListProxy(this);
            proxy = proxyManager.addProxy(listProxy);
        } else {
            proxy = new JPanel();
        }
        return proxy;
    }
	
	final void startAutoCut()
	{
	    autoCutRunning = true;
	}
	
	public void stopAutoCut()
	{
	    autoCutRunning = false;
	}
	
	final void startRollServer()
	{
	    rollServerRunning = true;
	}
	
	public void stopRollServer()
	{
	    rollServerRunning = false;
	}
	
	public void update() {
        proxyManager.updateProxies();
    }
	
	/**
	 * The current job is cleared when this cutter is the list manager's active one and none of its
	 * file paths is left in the rebuilt list, for example when the loaded file was removed from
	 * the watched folder.
	 */
	final void updateFileList() {
        //clear the list
        fileList.clear();

        Collection<CutFileInfo> fileInfoCollection = null;
        //filter by type or instance
        if (cutter.getFilterByInstanceEnabled()) {
            fileInfoCollection = hfManager.getInfoByInstance(cutter.getActiveInstance());
        } else {
            fileInfoCollection = hfManager.getInfoByModel(cutter.getCutterType().getPShopID());
        }

        //add unmarked files to the list, don't add ones that have been marked for removal.
        for (CutFileInfo info : fileInfoCollection) {
            if (!filesMarkedForRemoval.contains(info)) {
                fileList.add(info);
            }
        }

        //remove files from our marked for removal list if they have been removed.
        for (Iterator<CutFileInfo> infoIterator = filesMarkedForRemoval.iterator(); infoIterator.hasNext();) {
            CutFileInfo info = infoIterator.next();
            if (!fileInfoCollection.contains(info)) {
                infoIterator.remove();
            }
        }

        //Check to see our current job was removed from the watched folder.
        if (listManager.getCutter() == cutter) {
            ArrayList<String> currentJobs = listManager.getCutFiles();
            for (CutFileInfo info : fileList) {
                if (currentJobs.contains(info.filePath)) {
                    return;
                }
            }
            job.setCutDocument(null);
        }
    }
	
	/**
	 * Returns a copy, so callers can iterate while the list is rebuilt.
	 */
	public Collection<CutFileInfo> getActiveFiles() {
		return new LinkedList<CutFileInfo>(fileList);
	}
	
	@Override
	public void receiveMessage(Object sender, Message message) 
	{
		if(message instanceof AdminSettingsChangedMessage)
		{
			//Something in our Admin settings has been modified, refresh the proxies. 
			proxyManager.updateProxies(AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
		}
	}
	
	@Override
    public void infoListChanged(Collection<String> pShopIDs) {
		//Filter the files
		if (pShopIDs != null) {
			// Reacts only when the changed set includes this cutter type's id, even when the list
			// is filtered by instance; a null set is ignored.
			if (pShopIDs.contains(cutter.getCutterType().getPShopID())) {
				updateFileList();
				proxyManager.updateProxies();
			}
		}
		
		return;
	}
	
	static String getString(String key)
	{
	    return ResourceProvider.Factory.getInstance().getString(CutterFileList.class, key);
	}
}
