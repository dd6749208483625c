/*
 * Reads only the header attributes of a cut file's root cut-list element into a CutFileInfo, and
 * stops the SAX parse as soon as any other element starts. parse puts a fresh CutFileInfo into a
 * shared field, and startElement fills it. Stopping is signalled by throwing
 * CutFileParseCancelledException, which parse treats as the normal end; it then returns the info,
 * after trying to derive a missing device model from the folder layout. The same exception is
 * thrown when the worker asks to terminate. Because the result lives in a field, one instance must
 * not parse two files at once.
 */
package onyx.core.cutfile.svg;

import java.awt.Dimension;
import java.io.File;
import java.io.FileNotFoundException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import lombok.SneakyThrows;
import onyx.framework.activeobject.Worker;
import onyx.framework.utils.UnitConvert;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CutFileInfoSVGParser extends DefaultHandler
{
	/**
	 * Result under construction. It is replaced at each parse call and written by startElement.
	 */
	CutFileInfo cutFileInfo;
	/**
	 * Optional. When it is non-null, it is polled at every element start so that a terminate
	 * request stops the parse.
	 */
	private Worker worker;

	public CutFileInfoSVGParser(Worker worker)
	{
		this.worker = worker;
	}
	
	public CutFileInfo parse(String filePath)
	{		
		return parse(new File(filePath));
	}
	
	public CutFileInfo parse(File cutFile)
	{
		return parse(cutFile, 0);
	}
	
	/**
	 * attemptCount counts retries after a FileNotFoundException, with one second of sleep between
	 * them. Attempts are made with counts 0 to 3, so there are at most four tries before null is
	 * returned.
	 */
	private CutFileInfo parse(File cutFile, int attemptCount)
	{
		cutFileInfo = new CutFileInfo(cutFile); 
		
		if(cutFile.exists())
		{
			try 
			{
				SAXParserFactory factory = SAXParserFactory.newInstance();
				//Do not resolve external entities or fetch external DTDs
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				SAXParser parser = factory.newSAXParser();
				parser.parse(cutFile, this);
			}
			catch(CutFileParseCancelledException parsingCancelled)
			{
				//Most likely we parsed more than we need but a caught exception is the only way to tell the parser to stop
				if(cutFileInfo.deviceModel == null || cutFileInfo.deviceModel.equals(""))
				{
					// The device model is still empty here when the header had fewer than six
					// attributes, had no device attribute, or the root element was not cut-list.
					populateManually(cutFile);					
				}
				
				System.gc();
					
				return cutFileInfo;
			}
			catch(Throwable exThr)
			{
				// Any other failure, such as malformed XML, a parser configuration error or a
				// number that fails to parse in the header, gives null.
				if(exThr instanceof FileNotFoundException && attemptCount < 3 )
				{
					try {Thread.sleep(1000);} catch (InterruptedException e) {}	
					return parse(cutFile, ++attemptCount);
				}
				else
				{
					return null;
				}	
			}		
		}
		
		return null;
	}
	
	/**
	 * Fallback for the device model, based on the folder layout. If the folder two levels above
	 * the cut file holds an entry named Cutter.info, the name of the cut file's own folder becomes
	 * the model. For example, for 'D:\Temp\Device\job.xml' it checks 'D:\Temp' and sets the model
	 * to 'Device'.
	 */
	private void populateManually(File cutFile)
	{
		File cutFileParent = cutFile.getParentFile();
		if(cutFileParent == null)
			return;
		
		// index is the last separator in the parent's path. It is used both to cut off the
		// grandparent folder and to take the folder name that follows it.
		int index = cutFileParent.getAbsolutePath().lastIndexOf(File.separator);
		//get the folder above the cut file's folder e.g. from 'D:\Temp\Device' we'll get 'D:\Temp'
		File parentsParent = new File(cutFileParent.getAbsolutePath().substring(0,index));
		// list returns null when the folder cannot be read, and then nothing is set.
		String[] fileNames = parentsParent.list();
		if(fileNames == null)
			return;
		
		for(String fileName: fileNames)
		{
			if(fileName.equals("Cutter.info"))
			{
				//Take the last part of this cutFile's parent's path as the device model
				String cutFileParentPath = cutFileParent.getAbsolutePath();
				cutFileInfo.deviceModel = cutFileParentPath.substring(index+1,cutFileParentPath.length()); 
				return;
			}
		}	
	}

	/**
	 * Only the first element start does real work. A cut-list element loads the header, and any
	 * other element (the first child, or a root that is not cut-list) ends the parse by throwing.
	 * SneakyThrows lets the checked exception pass even though this override declares no throws
	 * clause.
	 */
	@Override
	@SneakyThrows
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		//Make sure we're not cancelled or some such thing
		if((worker != null && worker.checkTerminate()))
			throw new CutFileParseCancelledException();
		
		super.startElement(uri, localName, qName, attributes);
		// Uses localName when a namespace-aware parser fills it, and falls back to qName
		// otherwise.
		String elementName = localName.equals("") ? qName : localName;
		
		if(elementName.equals("cut-list"))
		{
   		   	if(attributes != null)
   		   	{
   		   		//Only read the header when at least 6 attributes are present
   		   		if(attributes.getLength() >= 6)
   		   		{
   		   			int departmentIndex = attributes.getIndex("source");
			    	cutFileInfo.applicationName = (departmentIndex != -1) ? attributes.getValue(departmentIndex) : "";
			    	
			    	int jobIndex = attributes.getIndex("job");
			    	cutFileInfo.jobName = (jobIndex != -1) ? attributes.getValue(jobIndex) : "";
			    	
			    	int mediaIndex = attributes.getIndex("media");
			    	cutFileInfo.mediaName = (mediaIndex != -1) ? attributes.getValue(mediaIndex) : "";
			    	
			    	int deviceIndex = attributes.getIndex("device");
			    	cutFileInfo.deviceModel = (deviceIndex != -1) ? attributes.getValue(deviceIndex) : ""; 
			    	
			    	int instanceIndex = attributes.getIndex("instance");
			    	cutFileInfo.deviceInstance = (instanceIndex != -1) ? attributes.getValue(instanceIndex) : ""; 
			    	
			    	int filenameIndex = attributes.getIndex("filename");
			    	cutFileInfo.fileName = (filenameIndex != -1) ? attributes.getValue(filenameIndex) : ""; 
			    	
			    	int widthIndex = attributes.getIndex("width");
			    	String tmpStr = (widthIndex != -1) ? attributes.getValue(widthIndex) : ""; 
			    	// Commas become dots so that decimal-comma values such as '12,5' parse as
			    	// 12.5.
			    	String width = tmpStr.replace(',', '.');
		
			    	int heightIndex = attributes.getIndex("height");
			    	tmpStr = (heightIndex != -1) ? attributes.getValue(heightIndex) : "";
			    	String height =  tmpStr.replace(',', '.');
			    	
			    	int unitsIndex = attributes.getIndex("units");
			    	// A missing units attribute means inches. Any value other than inches or
			    	// hundredths_mm leaves jobSize null.
			    	String units = (unitsIndex != -1) ? attributes.getValue(unitsIndex) : "inches";
			    	
			    	if(units != null)
			    	{
			    		if(units.equals("inches"))
			    		{
			    			// A missing width or height (an empty string) or a non-numeric one
			    			// throws here, and parse then returns null.
			    			int jobWidth_mm = UnitConvert.inches2mm(Double.parseDouble(width));
			    			int jobHeight_mm = UnitConvert.inches2mm(Double.parseDouble(height));
			    			
			    			cutFileInfo.jobSize = new Dimension(jobWidth_mm, jobHeight_mm);
			    		}
			    		else if(units.equals("hundredths_mm"))
			    		{
			    			// Hundredths of a millimetre are stored without conversion.
			    			// Integer.parseInt rejects decimals, so '2100,5' (already turned into
			    			// '2100.5') throws.
			    			cutFileInfo.jobSize = new Dimension(Integer.parseInt(width), Integer.parseInt(height));
			    		}
			    	}
   		   		}
   		   		
   		   	}
		}
		else
		{
			//If we have anything else than the cut-list tag, we're done parsing this file
			throw new CutFileParseCancelledException();
		}
	}

	//Just for testing
	public static void main(String[] args)
	{
		// Timing harness with no worker. It averages 1000 parses of each of eight fixed files and
		// prints the application and model from the last result.
		CutFileInfoSVGParser parser = new CutFileInfoSVGParser(null);
		CutFileInfo parsedCutFileInfo = new CutFileInfo();
		
		for(int i=1;i<9;i++)
		{
			long totalTime = 0;
			String fileName = "G:\\Cut Files\\Tagged CutFiles\\" + i + ".xml";
			
			for(int j=0;j<1000;j++)
			{		
				long start = System.currentTimeMillis();
				parsedCutFileInfo = parser.parse(fileName);
				totalTime += (System.currentTimeMillis() - start);
			}
			
			System.out.print("Parsed [" + fileName + "]: avg. time - " + totalTime / 1000.0  + "ms ");
			if(parsedCutFileInfo != null)
				System.out.println("{application - " + parsedCutFileInfo.applicationName + "} {model - " + parsedCutFileInfo.deviceModel + '}');
			else
				System.out.println("{device information not found!}");
		}	
	}

	//Thrown to stop the parser once the needed information has been read
	static class CutFileParseCancelledException extends SAXException{}
}
