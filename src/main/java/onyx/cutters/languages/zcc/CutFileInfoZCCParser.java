/*
 * Reads only the header of a ZCC cut file, the attributes of its root cut-list element, into a
 * CutFileInfo, and stops the SAX parse as soon as any other element starts. Public parse creates a
 * fresh CutFileInfo in the shared cutFileInfo field, and startElement fills it while the parse
 * runs. The parse ends by throwing CutFileInfoParseCancelledException, which parse treats as
 * success. When the header names no device, the model is taken from the folder layout on disk
 * instead. A missing-file error is retried after a one-second pause, up to four attempts in all.
 */
package onyx.cutters.languages.zcc;

import java.awt.Dimension;
import java.io.File;
import java.io.FileNotFoundException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import onyx.framework.activeobject.Worker;
import onyx.framework.utils.UnitConvert;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CutFileInfoZCCParser extends DefaultHandler
{

	/**
	 * Polled at every element start so a caller can abort the parse; when null, the parse cannot
	 * be cancelled.
	 */
	private Worker worker;

	/**
	 * The result being built; each parse call replaces it and startElement writes into it, so one
	 * instance can run only one parse at a time.
	 */
	CutFileInfo cutFileInfo;

	public CutFileInfoZCCParser(Worker processor)
	{
		this.worker = processor;
	}

	public CutFileInfo parse(String fileName)
	{
		return parse(new File(fileName));
	}

	public CutFileInfo parse(File cutFile)
	{
		return parse(cutFile, 0);
	}

	/**
	 * tries counts retries already made after FileNotFoundException.
	 */
	private CutFileInfo parse(File cutFile, int tries)
	{
		cutFileInfo = new CutFileInfo(cutFile);

		if (!cutFile.exists())
			return null;

		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		try
		{
			// keep external entities out of the parse
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = saxParserFactory.newSAXParser();
			saxParser.parse(cutFile, this);
		}
		catch (CutFileInfoParseCancelledException cfiexc)
		{
			// OK. Parse Cancelled on encountering other children in hierarchy.

			if (cutFileInfo.deviceModel == null || cutFileInfo.deviceModel.equals(""))
			{
				// Only reached when the header left the device empty, so a device attribute in the
				// file always takes precedence over the folder name.
				populateManually(cutFile);
			}

			System.gc();

			return cutFileInfo;
		}
		catch (Throwable e)
		{
			if (e instanceof FileNotFoundException)
			{
				// tries 0, 1 and 2 each retry, giving at most four attempts; on the fourth failure
				// the code falls through to return null.
				if (tries < 3)
				{
					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e1)
					{
						// do nothing
					}
					return parse(cutFile, ++tries);
				}
			}
			// Any other failure also yields null, including a NumberFormatException thrown from
			// startElement when width or height cannot be parsed.
			return null;
		}

		return null;
	}

	/**
	 * Uses the cut file's parent folder name as the device model when the grandparent folder
	 * contains an entry named Cutter.info; for example, /data/cutters/ModelX/job.zcc gives
	 * "ModelX" if /data/cutters holds Cutter.info.
	 */
	private void populateManually(File cutFile)
	{
		// get the directory name
		File parentDirectory = cutFile.getParentFile();

		if (parentDirectory == null)
			return;

		String folderName = parentDirectory.getAbsolutePath();

		// get index of the last separator
		int lastSeparatorIndex = parentDirectory.getAbsolutePath().lastIndexOf(File.separator);

		// get path of the parent directory
		String parentDirectoryPath = parentDirectory.getAbsolutePath().substring(0, lastSeparatorIndex);

		// get all entries in the parent directory
		File parentDirectoryFile = new File(parentDirectoryPath);
		// list() returns null when the grandparent is not a readable directory, and then nothing
		// is set.
		String[] directories = parentDirectoryFile.list();
		if (directories == null)
			return;

		// look for Cutter.info file
		for (int i = 0; i < directories.length; i++)
		{
			// lastSeparatorIndex was taken from the parent path, so the substring below is exactly
			// the parent folder's own name.
			if (directories[i].equals("Cutter.info"))
			{
				// this is the directory
				folderName = parentDirectory.getAbsolutePath();

				// device model is the folder name
				cutFileInfo.deviceModel = folderName.substring(lastSeparatorIndex + 1, folderName.length());
				break;
			}
		}
	}

	public void startElement(String namespaceURI, String localName, String rawName, Attributes attrs) throws SAXException
	{
		if (worker != null && worker.checkTerminate())
			throw new CutFileInfoParseCancelledException();

		super.startElement(namespaceURI, localName, rawName, attrs);
		// A parser that is not namespace-aware, which is the factory default, reports an empty
		// localName, so the raw name is used then.
		String qName = localName;
		if (qName.equals(""))
			qName = rawName;

		// Only the root cut-list element is read; the first element with any other name throws the
		// cancel exception and ends the parse early.
		if (qName.equals("cut-list"))
		{
			if (attrs != null)
			{
				// With fewer than six attributes every field keeps its default and jobSize stays
				// null.
				if (attrs.getLength() >= 6)
				{
					int index;

					index = attrs.getIndex("source");
					cutFileInfo.applicationName = index != -1 ? attrs.getValue(index) : "";

					index = attrs.getIndex("job");
					cutFileInfo.jobName = index != -1 ? attrs.getValue(index) : "";

					index = attrs.getIndex("media");
					cutFileInfo.mediaName = index != -1 ? attrs.getValue(index) : "";

					index = attrs.getIndex("device");
					cutFileInfo.deviceModel = index != -1 ? attrs.getValue(index) : "";

					index = attrs.getIndex("filename");
					cutFileInfo.fileName = index != -1 ? attrs.getValue(index) : "";

					index = attrs.getIndex("width");
					String width = index != -1 ? attrs.getValue(index) : "";

					// Decimal commas become points before parsing, so "8,5" is read as 8.5.
					width = width.replace(',', '.');

					index = attrs.getIndex("height");
					String height = index != -1 ? attrs.getValue(index) : "";

					height = height.replace(',', '.');

					index = attrs.getIndex("units");
					// A missing units attribute is treated as inches; any value other than inches
					// or hundredths_mm leaves jobSize null.
					String units = index != -1 ? attrs.getValue(index) : "inches";

					if (units != null)
					{
						if (units.equals("inches"))
						{
							// Inch sizes are turned into whole millimetres by UnitConvert before
							// the Dimension is built.
							int widthMM = UnitConvert.inches2mm(Double.parseDouble(width));
							int heightMM = UnitConvert.inches2mm(Double.parseDouble(height));
							cutFileInfo.jobSize = new Dimension(widthMM, heightMM);
						}
						else if (units.equals("hundredths_mm"))
						{
							// Here the values must be whole numbers; "12.5" or an empty string
							// throws NumberFormatException.
							cutFileInfo.jobSize = new Dimension(Integer.parseInt(width), Integer.parseInt(height));
						}
					}
				}
			}
			return;
		}
		else
		{
			throw new CutFileInfoParseCancelledException();
		}
	}

	/**
	 * Benchmark: parses each of eight sample files 1000 times and prints the average time and the
	 * last result.
	 */
	public static void main(String[] cmd)
	{
		CutFileInfoZCCParser parser = new CutFileInfoZCCParser(null);
		CutFileInfo info = new CutFileInfo();
		long st, tt;
		for (int i = 1; i < 9; i++)
		{
			String path = "G:\\Cut Files\\Tagged CutFiles\\" + i + ".zcc";
			tt = 0;
			for (int j = 0; j < 1000; j++)
			{
				st = System.currentTimeMillis();
				info = parser.parse(path);
				tt += (System.currentTimeMillis() - st);
			}
			System.out.print("Parsed [" + path + "]: avg. time - " + ((double) tt / 1000.0) + "ms ");
			if (info != null)
			{
				System.out.println("{application - " + info.applicationName + "} {model - " + info.deviceModel + '}');
			}
			else
			{
				System.out.println("{device information not found!}");
			}
		}
	}
}
