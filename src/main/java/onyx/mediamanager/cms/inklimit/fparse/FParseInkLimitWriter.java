/*
 * Writes the text from the held InkLimit's getRepresentation into a table file, creating the file
 * first if it does not exist. setInkLimit must be called before write. write returns true only
 * when FileUtils.write reports success; null inputs, a missing file or a FileSystemException all
 * give false.
 */
package onyx.mediamanager.cms.inklimit.fparse;

import java.io.OutputStream;
import java.io.StringReader;

import onyx.framework.utils.FileUtils;
import onyx.mediamanager.cms.inklimit.InkLimit;
import onyx.mediamanager.cms.inklimit.InkLimitWriter;
import onyx.printer.TableFile;

import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;

/**
 * Writes the representation of an ink limit to the table file.
 *
 */
public class FParseInkLimitWriter implements InkLimitWriter
{

	//-----------------------------------------------------------------------------
	// Member Data.
	//-----------------------------------------------------------------------------

	private InkLimit inkLimit = null;

	//-----------------------------------------------------------------------------
	// Public methods (implements InkLimitWriter)
	//-----------------------------------------------------------------------------

	@Override
	public void setInkLimit(InkLimit inkLimit)
	{
		this.inkLimit = inkLimit;
	}

	@Override
	public boolean write(TableFile tableFile)
	{
		if (inkLimit == null || tableFile == null)
		{
			return false;
		}
        try
		{
			FileObject file = tableFile.getFile();
			// Creates a missing file first. The second check then catches a null file, or a
			// creation after which the file still does not exist.
			if(file != null && !file.exists())
			{
				file.createFile();
			}
			if(file == null || !file.exists())
			{
				return false;
			}
			FileContent inkLimitStream = file.getContent();
			OutputStream contents = inkLimitStream.getOutputStream();
			String representation = inkLimit.getRepresentation();
			// The content and file are closed only when the write succeeds. A FileSystemException
			// is swallowed and the method ends with false.
			if (FileUtils.write(new StringReader(representation), contents))
			{
				inkLimitStream.close();
				file.close();
				return true;
			}
		}
		catch (FileSystemException e)
		{
		}
		return false;
	}

}
