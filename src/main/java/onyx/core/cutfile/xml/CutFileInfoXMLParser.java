package onyx.core.cutfile.xml;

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

/**
 * Parses XML file to create instances of <i>CutFileInfo</i> which
 * contain metadata for CutFiles. Only the <i>cut-list</i> element
 * is read; parsing stops at the element after it.
 */
public class CutFileInfoXMLParser 
extends DefaultHandler
{
	private Worker worker;
	CutFileInfo cutFileInfo;	
	
	/** Creates a new instance of <i>CutFileInfoXMLParser</i>. */
	public CutFileInfoXMLParser(Worker worker)
	{
		this.worker = worker;
	}
	
	/** Returns <i>CutFileInfo</i> instance from <i>filePath</i>. */
	public CutFileInfo parse(String filePath)
	{
		File file = new File(filePath);		
		return parse(file);
	}	
	
	/** Returns <i>CutFileInfo</i> instance from cutfile <i>file</i>. */
	public CutFileInfo parse(File file)
	{
		return parse(file, 0);
	}
	
	private CutFileInfo parse(File file, int tryCount)
	{
		// A fresh holder is made on every call, including each retry, so nothing carries over from
		// an earlier file.
		this.cutFileInfo = new CutFileInfo(file);
		if (!file.exists())
			return null;
		
		try
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = spf.newSAXParser();
			parser.parse(file, this);
			// Reaching here means the document ended without this handler throwing, which happens
			// only for an empty document; every start element throws, so a normal result arrives
			// through the cancel exception below.
			return null;
		}
		catch (CutFileInfoParseCancelledException cfic)
		{
			// The cancel exception is the normal exit after cut-list has been read; it is also
			// thrown at the first element if that element is not cut-list or the worker asks to
			// stop, and in both cases the partly filled holder is returned.
			if (cutFileInfo.deviceModel == null || 
				cutFileInfo.deviceModel.equals(""))
			{
				populateManually(file);
			}
			System.gc();
			return (cutFileInfo);
		}
		catch (Throwable e)
		{
			if (e instanceof FileNotFoundException)
			{
				// A missing file is retried up to three more times, one second apart, so a cutfile
				// that is still appearing gets about three seconds before null is returned.
				if (tryCount < 3)
				{
					try
					{
						Thread.sleep(1000);
					}
					catch(InterruptedException ie) {}
					tryCount++;
					return parse(file, tryCount);
				}
			}
			// Any other failure, including number format errors from the size attributes, yields
			// null.
			return null;
		}
	}
	
	/**
	 * Method used as backup to populate <i>deviceModel</i> in case
	 * SAX parser cannot retrieve a value from the <i>cut-list</i> XML 
	 * element. If the folder above the one holding this file contains
	 * a <i>Cutter.info</i> file, the name of the folder holding this file
	 * is used as <i>deviceModel</i>.
	 */
	private void populateManually(File file)
	{
		File parentFile = file.getParentFile();
		if (parentFile == null)
			return;
				
		// Index of the last separator in the parent path; the text before it names the grandparent
		// folder and the text after it is the parent folder's own name.
		int separatorIndex = 
			parentFile.getAbsolutePath().lastIndexOf(File.separator);
		String grandfather = 
			parentFile.getAbsolutePath().substring(0, separatorIndex);
		File grandFatherFile = new File(grandfather);
		// list() returns null if the grandparent is not a readable directory, and then nothing is
		// set.
		String[] filesList = grandFatherFile.list();
		if (filesList == null)
			return;
		for (String filename : filesList)
		{
			if (filename.equals("Cutter.info"))
			{
				String parentName = parentFile.getAbsolutePath();
				cutFileInfo.deviceModel = parentName.substring(
					separatorIndex + 1, parentName.length());
				
				return;
			}
		}
	}	
	
	// Overriden base methods
	public void startElement(String uri, 
							 String localName, String qName, 
							 Attributes attributes) throws SAXException 
	{
		if (worker != null)
		{
			if (worker.checkTerminate())
				throw new CutFileInfoParseCancelledException();
		}
		
		super.startElement(uri, localName, qName, attributes);
		// Without namespace awareness localName is empty, so the qualified name is used instead.
		String element = localName.equals("") ? qName : localName;
		if (element.equals("cut-list"))
		{
			// A cut-list with fewer than six attributes is left unread, so every field keeps its
			// default and jobSize stays null.
			if (attributes == null || attributes.getLength() < 6)
				return;
			
			int index = -1;
			
			// application name
			index = attributes.getIndex("source");
			cutFileInfo.applicationName = 
				(index != -1) ? attributes.getValue(index) : "";
			
			// job name
			index = attributes.getIndex("job");
			cutFileInfo.jobName = 
				(index != -1) ? attributes.getValue(index) : "";
			
			// media name
			index = attributes.getIndex("media");
			cutFileInfo.mediaName = 
				(index != -1) ? attributes.getValue(index) : "";
			
			// device model
			index = attributes.getIndex("device");
			cutFileInfo.deviceModel = 
				(index != -1) ? attributes.getValue(index) : "";
			
			// device instance
			index = attributes.getIndex("instance");
			cutFileInfo.deviceInstance = 
				(index != -1) ? attributes.getValue(index) : "";
			
			// file name
			index = attributes.getIndex("filename");
			cutFileInfo.fileName = 
				(index != -1) ? attributes.getValue(index) : "";
			
			// job size
			index = attributes.getIndex("width");
			String strWidth = 
				(index != -1) ? attributes.getValue(index) : "";
			// change , to . the number format uses dots not commas
			strWidth = strWidth.replace(',', '.');
			
	        index = attributes.getIndex("height");
	        String strHeight = 
	        	(index!= -1) ? attributes.getValue(index) : "";
	        // change , to . the number format uses dots not commas
	        strHeight = strHeight.replace(',', '.');
			
	        index = attributes.getIndex("units");
			// A missing units attribute counts as inches.
			String units = (index != -1) ? 
				attributes.getValue(index) : "inches";
			
			if (units != null)
			{
				// These end in hundredths of a millimetre, the same unit as the "hundredths_mm"
				// branch.
				int jobWidth_mm = 0;
				int jobHeight_mm = 0;
				
				if (units.equals("inches"))
				{
					jobWidth_mm = 
						UnitConvert.inches2mm(Double.parseDouble(strWidth));
					jobHeight_mm = 
						UnitConvert.inches2mm(Double.parseDouble(strHeight));
					
					cutFileInfo.jobSize = 
						new Dimension(jobWidth_mm, jobHeight_mm);
				}
				else if (units.equals("hundredths_mm"))
				{
					// In hundredths_mm the values must be plain integers; "1050,0" would become
					// "1050.0" and fail Integer.parseInt.
					jobWidth_mm = Integer.parseInt(strWidth);
					jobHeight_mm = Integer.parseInt(strHeight);
					cutFileInfo.jobSize = 
						new Dimension(jobWidth_mm, jobHeight_mm);
				}
				
			}
		}
		else
		{
			// Every element other than cut-list ends the parse at once; the root element is
			// therefore expected to be cut-list.
			throw new CutFileInfoParseCancelledException();
		}
	}		
	
	public static void main(String[] args) 
	{
		CutFileInfoXMLParser parser = new CutFileInfoXMLParser(null);
		String filePath;
		long sum = 0;
		
		CutFileInfo cfi = new CutFileInfo();
		
		// Times 1000 parses of each of eight sample files and prints the average per file.
		for (int file = 1; file < 9; file++)
		{
			filePath = 
				"G:\\Cut Files\\Tagged CutFiles\\" + file + ".xml";
			for (int i = 0; i < 1000; i++)
			{
				long startTime = System.currentTimeMillis();
				cfi = parser.parse(filePath);
				sum += System.currentTimeMillis() - startTime;
			}
			System.out.print("Parsed [" + filePath + "]: avg. time - " + 
				sum / 1000.0 +"ms ");
			if (cfi != null)
				System.out.println("{application - " + cfi.applicationName + 
					"} {model - " + cfi.deviceModel + '}');
			else
	        	System.out.println("{device information not found!}");
			sum = 0;
		}
	}
}
