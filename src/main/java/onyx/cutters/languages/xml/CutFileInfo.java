/*
 * Holds the summary fields of one cut file, filled in directly by callers. It formats them for
 * display and derives a display file name from the stored path.
 */
package onyx.cutters.languages.xml;

import java.awt.Dimension;
import java.io.File;

/** 
 * Summary information about a cut file.
 */
public class CutFileInfo {

	public File			   file			   = null;
	public String		   filePath		   = "";
	public String		   deviceModel	   = "";
	public String		   applicationName = "";
	public String		   jobName		   = "";
	public String		   mediaName	   = "";
	/**
	 * Left null by both constructors; toString leaves the size out until jobSize is set.
	 */
	public Dimension       jobSize		   = null;
	public String		   fileName		   = "";
	/**
	 * Constructor
	 */
	public CutFileInfo() {
		super();
		mediaName		=	""; 
		jobSize			=   null;
	}
	
	/**
	 * @param file the cut file described by this instance
	 */
	public CutFileInfo(File file) {
		// Runs the no-argument constructor first so the other fields get their defaults; a null
		// file throws a NullPointerException at getAbsolutePath.
		this();
		this.file			=   file;
		filePath			=   file.getAbsolutePath();		
	}
	
	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append('[').append(this.filePath).append("] ");
		buff.append("{ Job: ").append(this.jobName).append(" } ");
		// Dimension reports its width and height as doubles, so a 100 by 50 size prints as
		// "Width-100.0 Height-50.0".
		if (this.jobSize != null)
			buff.append("{ Size: Width-").append(this.jobSize.getWidth()).append(" Height-").append(this.jobSize.getHeight()).append(" } ");
		buff.append("{ App: ").append(this.applicationName).append(" } ");
		buff.append("{ Device: ").append(this.deviceModel).append(" }");
		buff.append("{ Media: ").append(this.mediaName).append(" }");
		return buff.toString();
	}
	
	/**
	 * Returns null when no file exists at filePath. Otherwise it returns the file's name with a
	 * trailing ".xml" removed, a case-sensitive check: "job.xml" gives "job" and "job.XML" is
	 * returned unchanged.
	 */
	public String getFileName() {
		String fileName = null;
		File file = new File(this.filePath);
		if (file.exists()) {
			String name = file.getName();
			if (name.endsWith(".xml")) {
				name = name.substring(0, name.length() - 4);
			}
			fileName = name;
		}
		return fileName;
	}
}
