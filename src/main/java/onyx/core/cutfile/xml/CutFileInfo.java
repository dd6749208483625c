package onyx.core.cutfile.xml;

import java.awt.Dimension;
import java.io.File;

/**
 * Data holder of CutFile metadata.
 * Instances of this class should be populated by calling
 * the <i>parse</i> method of a parser specific to the cutfile format
 * in which the cutfile is encoded (for example <i>CutFileInfoXMLParser</i> 
 * for the <i>CutFile</i> XML format).
 */
public class CutFileInfo {

    public File file = null;
    public String filePath = "";
    public String deviceModel = "";
    public String deviceInstance = "";
    public String applicationName = "";
    public String jobName = "";
    public String mediaName = "";
    public Dimension jobSize = null;
    public String fileName = "";
	
    /** Creates a new instance of <i>CutFileInfo</i>. */
    public CutFileInfo()
    {
    }
    
    /** Creates a new instance of <i>CutFileInfo</i> based on 
     * the given cutfile <i>file</i>. */
    public CutFileInfo(File file)
    {
    	this();
    	this.file = file;
    	this.filePath = file.getAbsolutePath();
    }
    
    /** Returns string that identifies this CutFileInfo instance. */
    public String toString()
    {
    	// jobSize stays null unless a cut-list with recognised units was parsed,
    	// and then the size is left out.
    	StringBuffer buff = new StringBuffer();
    	
    	buff.append('[').append(filePath).append("] ");
    	buff.append("{ Job: ").append(jobName).append(" } ");
    	if (jobSize != null)
    		buff.append("{ Size: Width-").append(jobSize.getWidth())
    			.append(" Height-").append(jobSize.getHeight()).append(" } ");
    	buff.append("{ App: ").append(applicationName).append(" } ");
    	buff.append("{ Device: ").append(deviceModel).append(" }");
    	buff.append("{ Instance: ").append(deviceInstance).append(" }");
    	buff.append("{ Media: ").append(mediaName).append(" }");
    	
    	return buff.toString();
    }
    /**
     * Returns the name of the file at <i>filePath</i>, or null if it does not exist.
     * @return file name (without .xml)
     */
	public String getFileName() {
		// Built from filePath rather than file, so it works for instances made with the
		// no-argument constructor as long as filePath is set.
		File f = new File(this.filePath);
		if (f.exists()) {
			String fName = f.getName();
			// Only a lowercase ".xml" suffix is removed; "job.xml" gives "job" while "job.XML" is
			// returned unchanged.
			if (fName.endsWith(".xml"))
				return fName.substring(0, fName.length()-4);
			return fName;
		}
		
		return null;
	}
}
