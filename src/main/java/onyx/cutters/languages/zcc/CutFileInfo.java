package onyx.cutters.languages.zcc;

import java.awt.Dimension;
import java.io.File;

/**
 * Holds the header details of one cut file; string fields start empty and jobSize starts null
 * until a parser fills it.
 */
public class CutFileInfo
{
	public File file = null;
    public String filePath = "";
    public String deviceModel = "";
    public String applicationName = "";
    public String jobName = "";
	public String mediaName = "";
    public Dimension jobSize = null;
	public String fileName = "";

    public CutFileInfo()
    {
    }
    
    public CutFileInfo(File f)
	{
        this();
		this.file = f;
        this.filePath = f.getAbsolutePath();
    }

    public String toString()
	{
        StringBuffer sb = new StringBuffer();
        sb.append('[').append(filePath).append("] ");
        sb.append("{ Job: ").append(jobName).append(" } ");
        // The size is left out if jobSize was never set, for example when the cut-list
        // element lacked units or had fewer than six attributes.
        if (jobSize != null)
            sb.append("{ Size: Width-").append(jobSize.getWidth()).append(" Height-").append(jobSize.getHeight()).append(" } ");
        sb.append("{ App: ").append(applicationName).append(" } ");
        sb.append("{ Device: ").append(deviceModel).append(" }");
		sb.append("{ Media: ").append(mediaName).append(" }");
        return sb.toString();
    }
	
	/**
	 * get File Name from file path.
	 * @return the name of the cut file
	 */
	public String getFileName()
	{
		// Rebuilds the name from filePath, so it returns null when the file no longer exists even
		// if the object still holds it.
		File f = new File(filePath);
		if (f.exists())
		{
			String filename = f.getName();
			
			if (filename.endsWith(".zcc"))
			{
				// Strips only a lowercase ".zcc" suffix, so "job.zcc" gives "job" and "job.ZCC" is
				// kept whole.
				filename = filename.substring(0, filename.length()-4);
			}
			return filename;
		}
		else
			return null;
	}
}
