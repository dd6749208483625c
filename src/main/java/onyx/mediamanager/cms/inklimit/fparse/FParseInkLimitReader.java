/*
 * Reads the ink limit stored in a table file's SCTB record and builds the matching InkLimit
 * subtype. It picks the subtype from the record's length and from its type ID at index 2. For the
 * advanced, basic and multichannel types, it then copies the two flags from an optional
 * SCTBAUTOVALUES record. The result stays in inkLimit for getInkLimit, and I/O failures are logged
 * and reported as false.
 */
package onyx.mediamanager.cms.inklimit.fparse;

import java.io.FileNotFoundException;

import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.fparse.FParse;
import onyx.mediamanager.cms.inklimit.AdvancedInkLimit;
import onyx.mediamanager.cms.inklimit.BasicInkLimit;
import onyx.mediamanager.cms.inklimit.InkLimit;
import onyx.mediamanager.cms.inklimit.InkLimitReader;
import onyx.mediamanager.cms.inklimit.LegacyInkLimit;
import onyx.mediamanager.cms.inklimit.MultiChannelInkLimit;
import onyx.printer.TableFile;

import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;

public class FParseInkLimitReader implements InkLimitReader
{

	//-----------------------------------------------------------------------------
	// Member Data.
	//-----------------------------------------------------------------------------

	private InkLimit inkLimit;

	//-----------------------------------------------------------------------------
	// Public methods (implements InkLimitReader)
	//-----------------------------------------------------------------------------

	@Override
	public InkLimit getInkLimit()
	{
		return inkLimit;
	}

	@Override
	public boolean parse(TableFile tableFile)
	{
		FileObject file = null;
		file = tableFile.getFile();
        try
		{
			if(file != null && file.exists())
			{
				FileContent inkLimitStream = file.getContent();
				// The tree is built from the stream before any getValues call, which looks records
				// up by key.
				FParse fparse = new FParse(inkLimitStream.getInputStream());
				fparse.open();
				fparse.createTree();
	
				double[] values = fparse.getValues("SCTB");
	
				// A two-value SCTB record is taken as legacy: index 0 is passed through unchanged,
				// and any nonzero index 1 becomes true.
				if (values.length == 2)
				{
					inkLimit = new LegacyInkLimit(values[0], values[1] != 0.0);
				}
				else if (values.length >= 11)
				{
	                // Records of 11 or more values dispatch on index 2: 0 is legacy, 1 advanced, 2
	                // basic and 3 multichannel. Other IDs, and lengths from 3 to 10, create
	                // nothing, so inkLimit keeps its earlier value, which is null on a first
	                // parse.
	                if(values[2] == 0)
	                {
	    				inkLimit = new LegacyInkLimit(values[0], values[1] != 0.0);
	                }
	                else if(values[2] == 1)
	                {
						inkLimit = new AdvancedInkLimit(values);
	                }
	                else if (values[2] == 2)
	                {
	                    inkLimit = new BasicInkLimit(values);
	                }
	                else if (values[2] == 3)
	                {
						inkLimit = new MultiChannelInkLimit(values);
	                }
				}
	
				if (inkLimit instanceof AdvancedInkLimit
					|| inkLimit instanceof BasicInkLimit
					|| inkLimit instanceof MultiChannelInkLimit)
				{
					
					// The flags are applied only when SCTBAUTOVALUES has exactly two entries;
					// otherwise each object keeps the flags its constructor set. Any nonzero value
					// counts as on, so { 1 0 } sets autoBlack only.
					double[] autovalues = fparse.getValues("SCTBAUTOVALUES");
					boolean autoBlack = false;
					boolean autoChromatic = false;
					if((autovalues != null) && (autovalues.length == 2))
					{
						autoBlack = (autovalues[0] != 0) ? true : false;
						autoChromatic = (autovalues[1] != 0) ? true : false;
	
						if(inkLimit instanceof AdvancedInkLimit)
						{
							((AdvancedInkLimit)inkLimit).setAutoBlack(autoBlack);
							((AdvancedInkLimit)inkLimit).setAutoChromatic(autoChromatic);
						}
						else if(inkLimit instanceof BasicInkLimit)
						{
							((BasicInkLimit)inkLimit).setAutoBlack(autoBlack);
							((BasicInkLimit)inkLimit).setAutoChromatic(autoChromatic);
						}
						else if(inkLimit instanceof MultiChannelInkLimit)
						{
							((MultiChannelInkLimit)inkLimit).setAutoBlack(autoBlack);
							((MultiChannelInkLimit)inkLimit).setAutoChromatic(autoChromatic);
						}
					}
				}
			}
			// Also reached when the file is absent or no SCTB case matched, so true does not mean
			// getInkLimit returns non-null.
			return true;
		}
		catch (FileSystemException e)
		{
			ErrorLog.getInstance().logError("Unable to parse tablefile: " + tableFile.getPath() + "[" + e.getMessage() + "]");
			return false;
		}
		catch (FileNotFoundException e)
		{
			ErrorLog.getInstance().logError("Unable to find tablefile: " + tableFile.getPath() + "[" + e.getMessage() + "]");
			return false;
		}
	}

}
