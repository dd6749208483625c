/*
 * Finds the JPEG print preview for a job and keeps a copy under ../Preview in step with the source
 * under ../../Server/CFG, with both paths resolved against the working directory. hasPrintPreview
 * calls getPrintPreviewFile, so just checking for a preview may copy or delete files.
 */
package onyx.dashboard.utils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class PrintPrevUtil 
{
	public static boolean hasPrintPreview (String printerName, String jobName)
	{
		File printPreviewFile = getPrintPreviewFile(printerName,jobName);

		if (printPreviewFile != null && printPreviewFile.exists()
		    && printPreviewFile.exists())
			return true ;
		
		return false ;
	}

	public static File getPrintPreviewFile (String printerName, String jobName) 
	{
		// A job name that is the printer name followed by "(A)" uses the printer name's preview
		if (jobName != null && printerName != null &&
            jobName.length() > printerName.length())
		{
			// With printer "Laser" and job "Laser(A)", the remainder is "(A)", so the job uses
			// "Laser"'s preview. "Laser(B)" keeps its own name.
			String printFullName = jobName.substring( printerName.length() );

			if (printFullName.compareTo("(A)") == 0)
			    jobName = printerName;
		}
		
		File cfgImage = new File( "../../Server/CFG/" + jobName + ".PrintPrev.jpg" ) ;
		File prevImage = new File( "../Preview/" + jobName + ".PrintPrev.jpg" ) ;

		boolean cfgImgExists = cfgImage.exists() && cfgImage.isFile() ;
		boolean prevImgExists = prevImage.exists() && prevImage.isFile() ;

		// FileUtils.copyFile keeps the source's modification time by default. After one copy the
		// timestamps match, so later calls return the cached file without copying.
		if (cfgImgExists && prevImgExists && cfgImage.lastModified() == prevImage.lastModified())
		    return prevImage ;

		// When there is no source image, the cached copy is deleted and null is returned.
		if (!cfgImgExists)
		{
			if (prevImage != null)
				prevImage.delete() ;
			return null ;
		}

		try
		{
			FileUtils.copyFile(cfgImage, prevImage);
		} catch ( IOException e )
		{
			e.printStackTrace() ;
		}

		return prevImage ;
	}
}
