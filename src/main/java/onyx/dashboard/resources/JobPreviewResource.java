package onyx.dashboard.resources;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import onyx.dashboard.AutoServ;
import onyx.dashboard.utils.EncodingUtils;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.PreviewTimestampCache;
import onyx.dashboard.utils.Printer;
import onyx.dashboard.utils.RQXUtils;

import org.restlet.Response;
import org.restlet.data.CacheDirective;
import org.restlet.data.MediaType;
import org.restlet.data.Parameter;
import org.restlet.data.Status;
import org.restlet.representation.FileRepresentation;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;

/**
 * Serves a job's preview image, or with an "update" query a small XML note on whether the preview
 * file changed.
 */
public class JobPreviewResource extends ServerResource {
	//CORS-related methods
	@Override
	protected Representation options() {
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}
	protected Representation options(Variant variant) {
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}
	//End of CORS-related methods
	
	@Override
	protected Representation get() {
		return getPreview();
	}

	@Override
	protected Representation get(Variant variant) {
		return getPreview();
	}

	private Representation getPreview() {
		// Path attributes are decoded here, once, and getPreviewName and getPreviewWorkPath
		// use the decoded names as given.
		String printerName = EncodingUtils.decode((String)getRequest().getAttributes().get("printerid"));
		String jobName = EncodingUtils.decode((String)getRequest().getAttributes().get("jobid"));
		
		//check for query operations
		String updateString = getParameter("update");
		boolean update = false;
		long lastTime = -1;
		if (updateString != null) {
			update = true;
			if (!updateString.equalsIgnoreCase("none")) {
				// A value that is not a number falls back to -1, the same as "none", which makes
				// getPreviewString report the current modification time.
				try { lastTime = Long.parseLong(updateString); } catch (NumberFormatException e) { lastTime = -1; }
			}
		}
		
		Representation rep = null;
		Response response = getResponse();
		// Every answer is marked no-cache, since the preview file and its timestamps change while
		// the URL stays the same.
		response.getCacheDirectives().add(CacheDirective.noCache());
        //Add CORS headers to the response
        HTTPUtils.addCORSResponseHeaders(this.getRequest(), response);
        
		//no query operation returns the preview image itself
		if (update) {
	        String header = null;
	        //create the information from the update information requested
			String info = getPreviewString(printerName, jobName, update, lastTime);
            StringBuilder respEntity = new StringBuilder();
            
            //create header
            respEntity.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
            respEntity.append("<previewupdate>");
            String fullUrl = getReference().getBaseRef().toString();
    	    header = "<uri>" + fullUrl + "</uri>";
    	    respEntity.append(header);
    	    // The mod element holds a millisecond timestamp, "no" when unchanged, or "yes" when no
    	    // preview file exists yet.
    	    info = "<mod>" + info + "</mod>";
    	    respEntity.append(info);

            //close header and entity
            respEntity.append("</previewupdate>\n");
            
			//Add CORS headers to the response
            HTTPUtils.addCORSResponseHeaders(this.getRequest(), this.getResponse());
            
            StringRepresentation sr = new StringRepresentation(respEntity.toString(), MediaType.TEXT_XML);
            sr.setExpirationDate(new Date());
    
            return sr;
		} else {
			//create the information from the update information requested
			String path = getPreviewString(printerName, jobName, update, lastTime);
			// A null path means the preview path escaped its folder or the work file never
			// appeared, and both end in 404 with no body.
			File thumb = path != null ? new File(path) : null;
    		if (thumb != null && thumb.exists()) {
    			rep = new FileRepresentation(thumb, MediaType.IMAGE_JPEG);
    		} else {
    			setStatus(Status.CLIENT_ERROR_NOT_FOUND);
    		}
    		return rep;
		}
	}

	public List<Variant> getVariants() {
		List<Variant> variants = new LinkedList<Variant>();
		variants.add(new Variant(MediaType.IMAGE_JPEG));
		return variants;
	}
	
	/**
	 * With update false this returns a file path, or the literal "Preview Not Available", which
	 * the caller treats as a missing file. With update true it returns a timestamp, "no" or "yes".
	 */
	private String getPreviewString(String printerName, String jobName, boolean update, long lastTime) {
		//if we're not looking for updated previews then send back the preview
		if (!update) {
			String path = "Preview Not Available";
			String previewPath = getPreviewPath(printerName, jobName);
			//if the preview is located in the Preview folder
	    	if (previewPath != null) {
	    		File thumb = new File(previewPath);

	    		//return the path
	    		if (thumb.exists()) {
	    			// The timestamp cache is keyed by file name alone, for example "P1_job.jpg",
	    			// so the printer name in the file name keeps jobs on different printers apart.
	    			PreviewTimestampCache.getInstance().setPreviewTimestamp(thumb.getName(), thumb.lastModified());
	    			return previewPath;
	    		}
	    	}
			
			//else it might be in the working folder (newly created)
			String previewWorkPath = getPreviewWorkPath(printerName, jobName);
			if (previewWorkPath != null) {
		    	if (new File(previewWorkPath).exists()) {
		    		// A preview already rendered in the work folder is moved into ../Preview, so
		    		// later requests take the faster branch above.
		    		path = moveThumb(previewWorkPath, printerName, jobName);
		    	} else {
		    		//send a request for a preview
			    	Printer p = AutoServ.getPrinter(printerName);
			    	if (p != null) {
			    		// Writing the request is not enough by itself. The wait below blocks this
			    		// request for up to about five seconds for the renderer to write the file.
			    		RQXUtils.CreatePreviewRequest(p, jobName);
					
			    		//check to see if the preview was created
			    		waitForRequestToBeProcessed(previewWorkPath);
			    	}
			    	if (previewWorkPath != null) {
			    		if (new File(previewWorkPath).exists()) {
			    			path = moveThumb(previewWorkPath, printerName, jobName);
			    		}
			    	}
		    	}
	    	}
			
			return path;
		} else {
			//check whether the preview file changed since the given time
			String previewPath = getPreviewPath(printerName, jobName);
			if (previewPath != null) {
	    		File thumb = new File(previewPath);

	    		//return the modification time or "no" if unchanged
	    		if (thumb.exists()) {
	    			// This reads as (update && lastTime == -1) || (lastTime > 0 && lastTime <
	    			// modified). Since update is always true here, -1 or "none" always returns the
	    			// time, and 0 or a negative value other than -1 returns "no".
	    			if (update && lastTime == -1 || lastTime > 0 && lastTime < thumb.lastModified()) {
	    				return String.valueOf(thumb.lastModified());
	    			} else {
	    				return "no";
	    			}
	    		}
			}
			// "yes" is sent when the preview path is rejected or no preview file exists, so the
			// client is told to fetch it again.
			return "yes";
		}
	}

	/**
	 * Gets the path to the jobs preview stored in the Preview directory
	 * @param printerName
	 * @param jobName
	 * @return
	 */
	public String getPreviewPath(String printerName, String jobName) {
		String path = new String("../Preview/" + getPreviewName(printerName, jobName));
		// Names come from the URL, so the canonical path must stay under ../Preview. A job name
		// such as "../x" makes this return null.
		if (!isWithinFolder(new File("../Preview"), new File(path))) {
			return null;
		}
		return path;
	}
	
	private static boolean isWithinFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			// The trailing separator stops a sibling such as "../PreviewOld" from passing the
			// prefix test.
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Gets the name of a previews file
	 * @param printerName
	 * @param jobName
	 * @return
	 */
	public String getPreviewName(String printerName, String jobName) {
		return new String(printerName + "_" + jobName + ".jpg"); 
	}
	
	/**
	 * Gets the location of the preview located in the work folder (newly created)
	 * @param printerName
	 * @param jobName
	 * @return null if the printer is unknown
	 */
	private String getPreviewWorkPath(String printerName, String jobName) {
		Printer p = AutoServ.getPrinter(printerName);
		if (p == null) {
			return null;
		}
		// workFolder is joined with no separator, so it must end with one. When it is null the
		// path starts with the text "null".
		String path = new String(p.workFolder + jobName + ".WebJpg");
		// An empty or null work folder is checked against the current directory.
		String folder = (p.workFolder == null || p.workFolder.isEmpty()) ? "." : p.workFolder;
		if (!isWithinFolder(new File(folder), new File(path))) {
			return null;
		}
		return path;
	}
	
	public String moveThumb(String path, String printerName, String jobName) {
		//The path to return (null if the file is missing)
		String imgPath = path;
		
		//If we're given a valid file path
		File img = new File(path);
		if (img.exists()) {
			//Check to see that the Preview folder exists
			File previewFolder = new File("../Preview");
			// A plain file named ../Preview is removed so that the directory can be created in its
			// place.
			if (!previewFolder.isDirectory()) {
				previewFolder.delete();
			}
			if (!previewFolder.exists()) {
				previewFolder.mkdir();
			}
			
			//Determine the location to move the JPEG to
			imgPath = getPreviewPath(printerName, jobName);
			if (imgPath == null) {
				return null;
			}
			File f = new File(imgPath);
			
			//Move the JPEG
			if (!f.exists()) {
				// An existing preview is never overwritten, and a failed rename is ignored. The
				// file at f is then used as it stands.
				img.renameTo(f);
			}
			
			//we have to set the file time for
			//the computers time
			PreviewTimestampCache.getInstance().setPreviewTimestamp(f.getName(), f.lastModified());
			
		} else {
			imgPath = null;
		}
		
		return imgPath;
	}
	
	/**
	 * Polls once a second, at most five times. An interrupt does not count toward the limit, so
	 * repeated interrupts keep the loop going.
	 */
	private synchronized void waitForRequestToBeProcessed(String rq) {
		if (rq != null) {
			File f = new File(rq);
			int i = 0;
			while (!f.exists() && i < 5000) {
				try {
					Thread.sleep(1000);
					i = i + 1000;
				} catch (InterruptedException e) {
					System.out.println("InterruptedException" + e.getMessage());
				}
			}
		}
	}
	
	private String getParameter(String name) {
		Parameter param = getRequest().getResourceRef().getQueryAsForm().getFirst(name);
		String value = null;
		if (param != null)
			value = param.getValue();
		return value;
	}
}
