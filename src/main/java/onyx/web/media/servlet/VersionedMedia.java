/*
 * Handles requests for one media version: it lists printers, reports the files available to a
 * printer, and streams a requested file from disk while logging the download. Paths come from a
 * properties resource whose templates take the version number. The mapping from file names to disk
 * comes from a SAXFileStrategy built from the version's media map. A file monitor rebuilds that
 * strategy when the map file changes, and strategyLock makes readers wait while it is swapped.
 */
package onyx.web.media.servlet;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import onyx.web.media.data.DataStrategy;
import onyx.web.media.data.SAXFileStrategy;
import onyx.web.media.logging.DownloadLogger;
import onyx.web.media.util.WebUtils;

import org.apache.commons.vfs.FileChangeEvent;
import org.apache.commons.vfs.FileListener;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.VFS;
import org.apache.commons.vfs.impl.DefaultFileMonitor;

/**
 * Implements the servlets functions.
 *
 */
public class VersionedMedia  // carries out the business logic for media objects. Takes in Requests and provides responses.
{
    /**
     * The roots and the map file are filled by loadPaths and refreshed on every getter call.
     */
    String mediaRoot;
    private File mediaFile;
    private String prninstPath;
    DataStrategy strategy;
    /**
     * Guards strategy: writers replace it, and the request paths that list printers or media hold
     * the read lock.
     */
    final ReentrantReadWriteLock strategyLock = new ReentrantReadWriteLock();
    final DownloadLogger logger;
    private String version;
    private static final String PATHS_FILE = "paths.properties";

    public VersionedMedia(DownloadLogger auditLogger, String versionNum) {
        super();        
        logger = auditLogger;
        version = versionNum;
        loadPaths();
        
        strategyLock.writeLock().lock();
        
        try {
            // Built under the write lock, the same lock the monitor's reload takes, so a reader
            // never meets a half-built strategy.
            strategy = new SAXFileStrategy(getMediaFile());
        } finally {
            strategyLock.writeLock().unlock();
        }
       
        strategy.checkFiles(mediaRoot, logger); // Check that the files listed in the map exist.

        if(mediaFile != null) {
            DefaultFileMonitor fm = new DefaultFileMonitor(new FileListener() {
     
                @Override
                public void fileCreated(FileChangeEvent event) throws Exception {
                }
     
                @Override
                public void fileDeleted(FileChangeEvent event) throws Exception {
                }
     
                /**
                 * Reinitialize the media service on media map change.
                 * 
                 */
                @Override
                public void fileChanged(FileChangeEvent event) throws Exception {
                    strategyLock.writeLock().lock();
                    strategy = null;
                    
                    try {
                        strategy = new SAXFileStrategy(mediaFile);                        
                    } finally {
                        strategyLock.writeLock().unlock();
                    }
                }
                
            });
            
            try {
                // Monitor setup errors are ignored; the strategy from construction is then never
                // reloaded.
                fm.addFile(VFS.getManager().resolveFile("file:" + mediaFile.getPath()));
                fm.start();
            } catch (FileSystemException e) {
            }
        }

    }

    // Pull the file from the media strategy and send it.
    private void downloadFile(String keyserial, String printer, boolean prninst, String media, String file, HttpServletResponse resp) {
        // Make sure we have a filename.
        if(file == null || file.length() == 0) {
            logger.logInfo("filePath was null or length was 0");
            return;
        }
        try {
            // Decoding comes before the path checks, so an encoded form such as %2E%2E is caught
            // as "..".
            file = URLDecoder.decode(file, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        // We only want files below our default directory
        if(file.contains("..") || file.startsWith("/") || file.startsWith("\\")) {
            logger.logInfo("Invalid characters in filePath");
            return;
        }
        
        // Only media downloads are recorded. Prninst downloads are served without a download
        // entry, though the info log still notes them.
        if(logger != null && prninst == false) {
            // We create a log entry of the download
            logger.logDownload(keyserial, printer, media, version);
        }
        
        // Each getter rereads paths.properties, so changes to the roots apply to the next download
        // without a restart.
        String prninstRoot = getPrninstRoot();
        String mediaRoot = getMediaRoot();
        logger.logInfo("Requesting version " + version + " " + file);

        // Find the file on disk. Locate the actual file we want to download
        // based on the proper prefix and what type of object is requested.
        String actualPath = strategy.getBackingMediaPath(file);
        logger.logInfo("Got " + actualPath);
        File requestedFile;

        // The same mapped path resolves under either the prninst root or the media root; for
        // example, actualPath a/b.bin with media root m/2 gives m/2/a/b.bin.
        if(prninst) {
            requestedFile = new File(prninstRoot, actualPath);
        } else {
            requestedFile = new File(mediaRoot, actualPath);
        }

        // Set up the response stream.
        resp.setContentType("application/octet-stream");
        // Headers are set before the file is opened. A missing file therefore still yields these
        // headers with a zero length, and the error goes only to the info log.
        resp.setHeader("Content-Disposition", "attachment;filename=\"" + requestedFile.getName() + "\"");
        resp.setContentLength((int)requestedFile.length());


        try {            // Send the file.
            FileInputStream fis;
            fis = new FileInputStream(requestedFile);
            BufferedInputStream bis = new BufferedInputStream(fis);

            ServletOutputStream os;
            int read;

            os = resp.getOutputStream();


            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until the end of the stream, which read signals with -1.
            while ( (read = bis.read(buffer, 0, 4096)) >= 0 ) {
                os.write(buffer, 0, read);
            }

            bis.close();
            os.flush();
        } catch(IOException e) {
            if(logger != null) {
                logger.logInfo("*ERROR*: " + e);
            }
        }
    }

    /**
     * Synchronized on the same monitor as loadPaths, so a caller never sees roots from two
     * different reads.
     */
    private synchronized String getMediaRoot() {
        loadPaths();
        
        return mediaRoot;
    }
    
    private synchronized String getPrninstRoot() {
        loadPaths();
        
        return prninstPath;
    }
    
    final synchronized File getMediaFile() {
        loadPaths();
        
        return mediaFile;
    }
    
    // Reads the media root, media map and prninst paths for this version from paths.properties
    private synchronized void loadPaths() {
        Properties props = new Properties();
        
        FileInputStream in = null;

        try {
            URL urlPro = VersionedMedia.class.getResource(PATHS_FILE);
            
            if(urlPro != null) {
                in = new FileInputStream(new File(URLDecoder.decode(urlPro.getPath(), "UTF-8")));
                props.load(in);
    
                // Each property is a format template whose %s takes the version; for example,
                // mediaPath media/%s with version 2 gives media/2. All three keys must be present,
                // because String.format with a null template throws NullPointerException, which
                // the IOException handler does not catch.
                mediaRoot = String.format(props.getProperty("mediaPath"), version);
                String tMediaFile = String.format(props.getProperty("mediaMap"),version);
                
                if(tMediaFile != null) {
                   mediaFile = new File(tMediaFile);
                }
                
                prninstPath = String.format(props.getProperty("prninstPath"), version);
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
    // Takes in a request and works accordingly.
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
        String getPrinters;
        String printer;
        String keyserial;
        String media;
        String download;
        String prninst;
        String getMedias;
        boolean hasDownload;
        boolean getMedia;
        boolean nullParam;

        // Request handling follows a fixed order: getPrinters=true wins, then any download, then a
        // missing printer ends with no body, and only then does getMedias=true return that
        // printer's info.
        getPrinters = req.getParameter("getPrinters");
        if(getPrinters != null && getPrinters.equals("true")) { // If getPrinters is set return a list of all active printers.
            strategyLock.readLock().lock();
            try {
                strategy.getPrinterList(resp);
            } finally {
                strategyLock.readLock().unlock();
            }
            return;
        }

        printer = req.getParameter("printer");
        // The client address logged as keyserial is taken from the X-Forwarded-For header, so it
        // is null when no proxy sets it.
        keyserial = req.getHeader("X-Forwarded-For");
        // media and download are parsed from the raw query string by WebUtils rather than by
        // getParameter.
        media = WebUtils.getRequestParameterWithUTF8Decoder(req.getQueryString(),"media");
        download = WebUtils.getRequestParameterWithUTF8Decoder(req.getQueryString(),"download");
        prninst = req.getParameter("prninst");
        getMedias = req.getParameter("getMedias");

        hasDownload = download != null && download.length() > 0;
        getMedia = getMedias != null && getMedias.equals("true");
        nullParam = printer == null || printer.length() == 0;


        // Download the requested file.
        if(hasDownload) { // If a file is included download it specifically.
            // Any prninst parameter, even an empty one, selects the prninst root, and a download
            // needs no printer parameter.
            downloadFile(keyserial, printer, (prninst != null), media, download, resp);
            return;
        }

        if(nullParam) { 
            return;
        }

        if(getMedia) { // Retrieve info about all files available to this user.
            strategyLock.readLock().lock();
            try {
                strategy.getPrinterInfo(printer, resp);
            } finally {
                strategyLock.readLock().unlock();
            }
            return;
        }
    }
}
