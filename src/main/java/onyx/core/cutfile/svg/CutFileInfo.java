/*
 * Holds the header facts of one cut file as public fields that a parser fills in, and renders them
 * as one bracketed line of text. The no-argument constructor leaves the file and size null and
 * every string empty. The File constructor also records the file's absolute path.
 */
package onyx.core.cutfile.svg;

import java.awt.Dimension;
import java.io.File;

public class CutFileInfo
{
	public File file;
	public String filePath;
	public String deviceModel;	
	public String deviceInstance;		
	public String applicationName;
	public String jobName;
	public String mediaName;
	public Dimension jobSize;
	public String fileName;
	
	public CutFileInfo()
	{
		file = null;
		filePath = "";
		deviceModel = "";
		deviceInstance = "";
		applicationName = "";
		jobName = "";
		mediaName = "";
		jobSize = null;
		fileName = "";
	}
	
	public CutFileInfo(File cutFile)
	{
		this();
		this.file = cutFile;
		this.filePath = cutFile.getAbsolutePath();
	}
	
	public String toString()
	{
		StringBuffer returnValue = new StringBuffer();
		returnValue.append('[').append(filePath).append("] ");
		returnValue.append("{ Job: ").append(jobName).append(" } ");
		// jobSize is null unless the header supplied a size in known units, so the size is then
		// left out.
		if(jobSize != null)
		{
			returnValue.append("{ Size: Width-").append(jobSize.getWidth()).append(" Height-").append(jobSize.getHeight()).append(" } ");		
		}
		returnValue.append("{ App: ").append(applicationName).append(" } ");
		returnValue.append("{ Device: ").append(deviceModel).append(" }");
		returnValue.append("{ Instance: ").append(deviceInstance).append(" }");
		returnValue.append("{ Media: ").append(mediaName).append(" }");
		
		return returnValue.toString();		
	}

	/**
	 * Works from filePath rather than the stored File or the fileName field, and returns null when
	 * nothing exists at that path. Only a trailing ".xml" is stripped, so 'D:\Jobs\3.xml' gives
	 * '3' while '3.XML' is returned unchanged.
	 */
	public String getFileName()
	{
		File cutFile = new File(filePath);
		
		if(cutFile.exists())
		{
			String cutFileName = cutFile.getName();
			
			if(cutFileName.endsWith(".xml"))
			{
				cutFileName = cutFileName.substring(0, cutFileName.length()-4);
			}

			return cutFileName;				
		}
		else
		{
			return null;
		}
	}
}
