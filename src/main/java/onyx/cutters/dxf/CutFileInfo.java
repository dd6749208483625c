package onyx.cutters.dxf;

import java.awt.Dimension;
import java.io.File;

/**
 * 
 * CutFileInfo - This class stores the 'header' information about a cut 
 *  file, such as its path, job name, size, application, device and media.
 */
public class CutFileInfo 
{
	public File file								= null;
 	public String filePath 							= "";
 	public String deviceModel 						= "";
	public String applicationName 					= "";
	public String jobName 							= "";
	public String mediaName							= "";
	public Dimension jobSize						= null;
	public String fileName							= "";
	
	/**
	 * public CutFileInfo() -
	 * 
	 * Default Constructor.
	 */
	public CutFileInfo()
	{
		mediaName									= "";
		jobSize										= null;
	}
	
	/**
	 * public CutFileInfo(File) -
	 * 
	 * Specific Constructor.
	 * 
	 * @param file - The file that this header info applies to.
	 */
	public CutFileInfo(File file)
	{
		// this() is called first so that the defaults are set before the file fields are filled
		// in.
		this();
		
		this.file 									= file;
		// A null file throws NullPointerException here.
		this.filePath 								= file.getAbsolutePath();
	}
	
	/**
	 * public String toString() - 
	 * 
	 * Get the formatted information about this cut file.
	 * 
	 * @return The formatted information on a single line.
	 */
	@Override
	public String toString()
	{
		
		StringBuffer headerInfo						= new StringBuffer();
		headerInfo.append('[').append(filePath).append("] ");
		headerInfo.append("{ Job: ").append(jobName).append(" } ");
		// jobSize is null after both constructors, so the size is left out until it is set.
		if(jobSize != null)
			headerInfo.append("{ Size: Width-").append(jobSize.getWidth()).
				append(" Height-").append(jobSize.getHeight()).append(" } ");
		headerInfo.append("{ App: ").append(applicationName).append(" } ");
		headerInfo.append("{ Device: ").append(deviceModel).append(" }");
		headerInfo.append("{ Media: ").append(mediaName).append(" }");
		
		return headerInfo.toString();
	}
	
	/**
	 * Get the file name for this CutFile object, taken from the file
	 * path stored in this object.
	 * 
	 * @return The file name without the ".xml" extension, or null if the file does not exist.
	 */
	public String getFileName()
	{
		// The name comes from filePath, not from the file field, so the two can disagree if either
		// is changed.
		File file									= new File(filePath);
		if(file.exists())
		{
			String name								= file.getName();
			
			// The check is case-sensitive, so a name ending in ".XML" keeps its extension. For
			// example, "job.xml" becomes "job".
			if(name.endsWith(".xml"))
			{
				return name.substring(0, name.length() - 4); 
			}
			
			return name;
		}
		
		return null;
	}
}
