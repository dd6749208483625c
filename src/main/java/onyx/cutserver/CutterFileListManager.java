/*
 * Keeps one CutterFileList for each cutter known to CutProvider and offers a scrollable view of
 * them. buildFileLists reconciles the lists with the provider's cutters at construction and again
 * when admin settings or the cut list change, then re-sorts by description and refreshes every
 * registered view. Cut-file selection only asks each list to update itself. The other methods pass
 * through to the shared CutJob.
 */
package onyx.cutserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import javax.swing.JComponent;

import onyx.core.cutfile.CutRotation;
import onyx.core.cutfile.xml.CutFileInfo;
import onyx.core.cutter.CutListChangedMessage;
import onyx.core.cutter.CutProvider;
import onyx.core.cutter.ICutter;
import onyx.cutserver.hotfolder.CFIManager;
import onyx.cutserver.messages.CutFileSelectedMessage;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;

/**
 * This class is responsible for creating a file list for each cutter installed on the system
 * and adding it to the UI.
 */

@LanguageResourceKey("cutserver")
public class CutterFileListManager implements ISubscriber, IVisualProxyProvider {
	/**
	 * Starting capacity of fileLists; the list grows past it when there are more cutters.
	 */
	private static final int INITIAL_CAPACITY = 4;
    private VisualProxyManager proxyManager = new VisualProxyManager(); 
	/**
	 * Package-private so UIProxy can read it; after buildFileLists it holds exactly one list for
	 * each cutter reported by the provider, sorted by description.
	 */
	ArrayList<CutterFileList> fileLists = new ArrayList<CutterFileList>(INITIAL_CAPACITY);
    private CutJob job = null;
    /**
     * Static, so every CutterFileList created by any manager shares this single CFIManager.
     */
    public static CFIManager cfiManager = new CFIManager();
    
    private CutterFileListManager() {}
    
    public CutterFileListManager(CutJob job) {
    	this();
    	
    	this.job = job;
    	// The lists are built before subscribing, so the first message finds them populated.
    	buildFileLists();

        Messenger.subscribe(this, CutFileSelectedMessage.MESSAGE_CUT_FILE_SELECTED);
        Messenger.subscribe(this, CutListChangedMessage.MESSAGE_CUT_LIST_CHANGED);
        Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
    }

    public ICutter getCutter() {
        return job.getCutter();
    }
    
    /**
     * Returns the absolute paths of the job's documents, in the job's order.
     */
    public ArrayList<String> getCutFiles() {
    	ArrayList <CutDocument> docs = job.getCutDocuments();    	
    	ArrayList <String> files = new ArrayList <String>();
    	
    	for( CutDocument d : docs ) {
    		String f = d.getFile().getAbsolutePath();
    		files.add( f );
    	}
    	
    	return files;
    }
    
    public void setRotation(CutRotation rotation) { 
    	job.setRotation(rotation);
    }
       
    /**
     * Concatenates each list's active files in sorted list order into one new list.
     */
    public Collection<CutFileInfo> getAllActiveFiles() {
    	LinkedList<CutFileInfo> list = new LinkedList<CutFileInfo>();
    	
    	for (CutterFileList cfl : fileLists) {
    		list.addAll(cfl.getActiveFiles());
    	}
    	
    	return list;
    }
    
    /**
     * Reconciles fileLists with the provider. For example, with lists for cutters A and B and the
     * provider now reporting B and C, A's list is dropped, B's is kept, a list for C is added, and
     * the result is sorted.
     */
    private void buildFileLists() {
    	Collection<ICutter> cutters = CutProvider.getInstance().getAllCutters();

        // Removals are collected first and applied afterwards, because removing from fileLists
        // while iterating over it would throw ConcurrentModificationException.
        LinkedList<CutterFileList> removeList = new LinkedList<CutterFileList>();
        
        for (CutterFileList cfl : this.fileLists) {
        	if (!cutters.contains(cfl.cutter)) {
        		removeList.add(cfl);
        	}
        }
        
        for (CutterFileList cfl : removeList) {
        	fileLists.remove(cfl);
        }
        
        for (ICutter cutter : cutters) {
        	boolean found = false;
            for (CutterFileList cfl : fileLists) {
                // Matches by identity, so only the same cutter instance counts as already having a
                // list.
                if (cfl.cutter == cutter) {
                	found = true;
                }
            }
        
            if (!found) {
                fileLists.add(new CutterFileList(this, job, cutter, cfiManager));
            }    
        }
        
        Collections.sort(fileLists, new CutterFileListManager$CutterFileListComparator());
    }

    /**
     * @see onyx.framework.ui.IVisualProxyProvider#createProxy
     */
    public JComponent createProxy(UIProperty uiProperty, UIType uiType) {
       // Each call registers a new view with the proxy manager, so updateProxies refreshes every
       // view created so far.
       return proxyManager.addProxy(new CutterFileListManager$UIProxy(this));
    }

    /**
     * @see onyx.framework.messenger.ISubscriber#receiveMessage(Object, Message)
     */
    public void receiveMessage(Object sender, Message message) {
    	if (message.type.equals(AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED)) {
    		buildFileLists();
            // If the job's cutter no longer exists after the settings change, the job's cut
            // document is cleared.
            if (job != null && job.getCutter() != null) {
                if (!CutProvider.getInstance().getAllCutters().contains(job.getCutter())) {
                	job.setCutDocument(null);
                }
            }
            proxyManager.updateProxies();
            return;
        }
    	
    	if (message.type.equals(CutFileSelectedMessage.MESSAGE_CUT_FILE_SELECTED)) {
    		// Selection does not change which cutters exist, so the lists are only updated, not
    		// rebuilt.
    		for (CutterFileList fileList : fileLists) {
    			fileList.update();
    		}   
    		return;
    	}
    	
    	
    	// A changed cut list may add or remove cutters, so the lists are reconciled and every view
    	// is rebuilt.
    	if (message.type.equals(CutListChangedMessage.MESSAGE_CUT_LIST_CHANGED)) {
    		buildFileLists();
    		proxyManager.updateProxies();
    	}
    }  
}
