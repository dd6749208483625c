/*
 * Serves the top-level GET endpoint, which lists available versions, answers key checks and routes
 * every other request to a per-version handler chosen by the version parameter. The constructor
 * reads the version file and log directory from a properties resource and builds a map from
 * version number to VersionedMedia. It then starts a file monitor that rebuilds the map whenever
 * the version file changes. A read-write lock keeps request lookups from seeing the map while it
 * is cleared and refilled.
 */
package onyx.web.media.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;
import onyx.web.media.logging.DownloadLogger;
import onyx.web.media.logging.FileLogger;

import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.vfs.FileChangeEvent;
import org.apache.commons.vfs.FileListener;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.VFS;
import org.apache.commons.vfs.impl.DefaultFileMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

// Creates media objects by versionNum.

public class Media extends HttpServlet{
    private static  String logPath;
    private static File versionFile;
    
    /**
     * Parsed version file, kept so getVersions can return it as XML; it is replaced on each
     * successful rebuild.
     */
    private Document versions;
    private final ReentrantReadWriteLock versionLock = new ReentrantReadWriteLock();

    private DownloadLogger logger;
    
    private final ConcurrentHashMap<String, VersionedMedia> versionMap = new ConcurrentHashMap<String, VersionedMedia>();
    private VersionedMedia defaultVersionedMedia;
    private static final String PATHS_FILE = "paths.properties";
    
    public Media() {
        super();
        
        loadPaths();
        // Paths must be loaded before the logger is created, and the logger must exist before the
        // map is built, because each VersionedMedia receives it and an empty version list is
        // logged through it.
        logger = FileLogger.getInstance(logPath);
        updateVersionMap();
        
        // Reload the version map whenever the version file changes
        if(versionFile != null) {
            DefaultFileMonitor fm = new DefaultFileMonitor(new FileListener() {
     
                @Override
                public void fileCreated(FileChangeEvent arg0) throws Exception {
                }
     
                @Override
                public void fileDeleted(FileChangeEvent arg0) throws Exception {
                }
     
                /**
                 * Rebuild the version map on version file change.
                 */
                @Override
                public void fileChanged(FileChangeEvent event) throws Exception {
                    updateVersionMap();
                }
                
            });
            
            try {
                // Monitor setup errors are ignored, so the servlet still serves the map built
                // above but no longer reloads it.
                fm.addFile(VFS.getManager().resolveFile("file:" + versionFile.getPath()));
                fm.start();
            } catch (FileSystemException e) {
            }
        }
    } // end Constructor.
    
    /**
     * Holds the write lock for the whole rebuild. Each version element's versionNum attribute
     * becomes a key with its own VersionedMedia, and a repeated number keeps only the later
     * element. Parse failures in loadXML or getNodes occur before clear, so the previous map
     * stays.
     */
    final void updateVersionMap() {
        versionLock.writeLock().lock();

        try {
        	versions = XMLUtil.loadXML(getVersionFile());
        	NodeList nodes = XMLUtil.getNodes(versions,"versions/version");

        	String lastVersion;

        	versionMap.clear();
        	if (nodes.getLength() != 0) {
        		for ( int j = 0; j < nodes.getLength(); j++) {
        			lastVersion = XMLUtil.getAttributeValue(nodes.item(j),"@versionNum");
        			versionMap.put(lastVersion,new VersionedMedia(logger, lastVersion));
        		}
        	} else { // no children are present.

        		logger.logInfo("*ERROR*: Nothing in childVersions.");
        	}
        } catch (XMLParsingException e) {
        	e.printStackTrace();
        	return;
        } finally {
        	versionLock.writeLock().unlock();
        }
    }

    private void getVersions(HttpServletResponse resp) {
        try {
            XMLUtil.saveXML(versions, resp.getOutputStream());
            resp.flushBuffer();        
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * May still return null when the properties resource is missing or has no versionFile key.
     */
    private synchronized File getVersionFile() {
        if(versionFile == null) {
            loadPaths();
        }
        
        return versionFile;
    }
    
    // Reads the version file and log path from paths.properties
    private synchronized void loadPaths() {
        Properties props = new Properties();
        
        FileInputStream in = null;

        try {
            // The resource is looked up next to this class, and its URL path is decoded so that an
            // encoded space reads as a space. It must be a plain file on disk to be opened. A
            // missing versionFile key keeps the earlier value, whereas logPath is overwritten even
            // with null.
            URL urlPro = Media.class.getResource(PATHS_FILE);
            
            if(urlPro != null) {
                in = new FileInputStream(new File(URLDecoder.decode(urlPro.getPath(), "UTF-8")));
                props.load(in);
    
                String tVersionFile = props.getProperty("versionFile");
                
                if(tVersionFile != null) {
                   versionFile = new File(tVersionFile);
                }
                
                logPath = props.getProperty("logPath");
            }
        } catch(IOException e) {
            
        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch(IOException e) {
                    
                }
            }
        }
    }
    
    /**
     * Reports whether a result set has at least one row. Any Throwable is rethrown unchanged
     * through sneakyThrow, whose unchecked cast lets checked exceptions pass without being
     * declared, so the null return is never reached.
     */
    private static class KeyIdValidator implements ResultSetHandler {
    	public Object handle(ResultSet rs) {
    		try {
    			boolean next = rs.next();

    			return new Boolean(next);
    		} catch(Throwable t) {
    			sneakyThrow(t);
    			return null;
    		}
    	}
    	
    	private <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    	    throw (T)t;
    	}
    	
    	
    }
    
    private void validateKey(String keyId, HttpServletResponse resp) throws IOException {
    	// Replies with status 200 and an empty body; keyId is not consulted.
    	resp.setStatus(HttpServletResponse.SC_OK);
		resp.flushBuffer();
    	
    }
    
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) {
        
        return;
    }
    
    // Takes a media object and retrieves a file.
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
    	String getVersions;
        String keyId; 
        String download;
        String getMedias;
        boolean hasDownload;
        boolean getMedia;

        getVersions = req.getParameter("getVersions");


        if (getVersions != null && getVersions.equals("true")) { // if true, return all available versions
            getVersions(resp);
            return;
        }

        // Determine if they are just requesting the list of versions or if they want to actually download a media distribution.

        keyId = req.getParameter("key");
        download = req.getParameter("download");
        getMedias = req.getParameter("getMedias");

        hasDownload = download != null && download.length() > 0;
        getMedia = getMedias != null && getMedias.equals("true");

       // A key alone is answered by validateKey. Adding download or getMedias=true sends the
       // request on to the version handler, for example key=k&download=a.bin&version=2.
       if(keyId != null && !hasDownload && !getMedia) {
            validateKey(keyId, resp);
            return;
        }
        versionLock.readLock().lock();

        VersionedMedia vSvc = null;
        if (req.getParameter("version") != null) {
            String requestedVersion;
            requestedVersion = req.getParameter("version");
            vSvc = versionMap.get(requestedVersion); // get the correct version, pass off the call.
        }
        versionLock.readLock().unlock();

        // A missing version parameter, or one not in the map, gets 400.
        if (vSvc == null) {
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            resp.flushBuffer();
            return;
        }
        vSvc.doGet(req,resp);
    }

}
