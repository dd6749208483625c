package onyx.cutters.languages.xml;

import java.awt.Dimension;
import java.io.File;
import java.io.FileNotFoundException;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import onyx.framework.activeobject.Worker;
import onyx.framework.utils.UnitConvert;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * CutFile xml parser class for retrieving cut file metadata to <code>CutFileInfo</code> object
 * XML parser used is SAXParser (fast, memory efficient, low level parser)<br><br>
 */
public class CutFileInfoXMLParser extends DefaultHandler
{
	/**
	 * Thrown from startElement to stop the SAX parse early, either on cancellation or once the
	 * first element has been read; parse() treats it as the normal end.
	 */
	static class CutFileParseCancelledException extends SAXException {};
	
	// Parse manager object
	private Worker worker;
	
	CutFileInfo cutFileInfo;
	
	public CutFileInfoXMLParser(Worker parseTask)
	{
		this.worker = parseTask;
	}
	
	public CutFileInfo parse(String filename)
	{
		return parse(new File(filename));
	}
	
	public CutFileInfo parse(File xmlfile)
	{
		return parse(xmlfile, 0);
	}
	
	/**
	 * Returns null when the file is missing or parsing fails; a FileNotFoundException is retried
	 * up to three more times, one second apart, for four attempts in all.
	 */
	private CutFileInfo parse(File xmlfile, int parseAttemptCount)
	{
		// Replaced on every call, so one parser instance must not run two parses at once.
		cutFileInfo = new CutFileInfo(xmlfile);
		
		if (!xmlfile.exists()) {
			return null;
		}
		
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// External entities and external DTD loading are switched off, so parsing only reads
			// the given file.
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(xmlfile, this);
		} 
		catch (CutFileParseCancelledException e)
		{
			// Early break out of parsing for efficiency
			if (cutFileInfo.deviceModel == null || cutFileInfo.deviceModel.equals("")) {
				// Fallback only when the root element gave no device attribute, including the case
				// where it had fewer than six attributes.
				populateManually(xmlfile);
			}
			
			// Parsing has already ended by the exception at this point; the result is returned
			// whether or not the fallback set a model.
			System.gc();
			
			return cutFileInfo;
		}
		catch (Throwable t)
		{
			// Only a missing file is retried; any other error, including an attribute value that
			// fails to parse as a number, drops through to return null.
			if (t instanceof FileNotFoundException)
			{
				if (parseAttemptCount < 3)
				{
					try {Thread.sleep(1000);}
					catch (InterruptedException interrupt) {}
					
					parseAttemptCount++;
					return parse(xmlfile, parseAttemptCount);
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Sets deviceModel to the name of the file's parent folder when a "Cutter.info" file sits in
	 * the folder above it. For example, .../Cutters/ModelX/job.xml with .../Cutters/Cutter.info
	 * gives "ModelX".
	 */
	private void populateManually(File xmlfile)
	{
		File parent = xmlfile.getParentFile();
		if (parent == null) {return;}
		int grandparentIndex = parent.getAbsolutePath().lastIndexOf(File.separator);
		
		String grandparent = parent.getAbsolutePath().substring(0, grandparentIndex);
		File grandparentFile = new File(grandparent);
		// list() returns null when the folder can't be read, and then nothing is set.
		String[] files = grandparentFile.list();
		if (files == null) {return;}
		
		// Try to find the Cutter device info file one level up; the parent folder name is the device model
		for (String file : files) 
		{
			if (file.equals("Cutter.info")) 
			{
				String fullPath = parent.getAbsolutePath();
				cutFileInfo.deviceModel = fullPath.substring(grandparentIndex + 1, fullPath.length());
				return;
			}
		}
	}
	
	/**
	 * A document-handler can receive information about the opening tag of an element through the 
	 * startElement event handler, which is part of the org.xml.sax.ContentHandler interface. It
	 * looks like: <br><code>
		public void startElement(java.lang.String namespaceURI, java.lang.String localName, 
														 	   java.lang.String qName, org.xml.sax.Attributes attributes 
													 ) throws SAXException
	   </code>
	   <br>The attributes object that's supplied with the Attributes parameter contains the 
	 * various attribute name ­values caught up in the tag in the document.
	 */
	@Override
	public void startElement(java.lang.String namespaceURI, java.lang.String localName, 
						     java.lang.String qName, org.xml.sax.Attributes attributes 
						    ) throws SAXException
    {
			// Cancellation is checked on every element, but only the first element is ever reached
			// before the parse stops.
			if (worker != null)
			{
				if (worker.checkTerminate())
				{
					throw new CutFileParseCancelledException();
				}
			}
			
			super.startElement(namespaceURI, localName, qName, attributes);
	
			// localName is empty when the parser is not namespace aware, so the qualified name is
			// used instead.
			String tagname = (localName.equals("")) ? qName : localName;
			
			if (!tagname.equals("cut-list"))
			{
				// Only want first tag - don't bother parsing anything else.
				throw new CutFileParseCancelledException();
			}
			else
			{
				// With fewer than six attributes nothing is copied, and parse() then takes the
				// folder-name fallback.
				if (attributes == null || attributes.getLength() < 6)
				{
					return;
				}
				String attrValue = "";
				
				int attrIndex = attributes.getIndex("source");
				if (attrIndex != -1) {attrValue = attributes.getValue(attrIndex);}
				else {attrValue = "";}
				cutFileInfo.applicationName = attrValue;
				
				attrIndex = attributes.getIndex("job");
				if (attrIndex != -1) {attrValue = attributes.getValue(attrIndex);}
				else {attrValue = "";}
				cutFileInfo.jobName = attrValue;
				
				attrIndex = attributes.getIndex("media");
				if (attrIndex != -1) {attrValue = attributes.getValue(attrIndex);}
				else {attrValue = "";}
				cutFileInfo.mediaName = attrValue;
				
				attrIndex = attributes.getIndex("device");
				if (attrIndex != -1) {attrValue = attributes.getValue(attrIndex);}
				else {attrValue = "";}
				cutFileInfo.deviceModel = attrValue;
				
				attrIndex = attributes.getIndex("filename");
				if (attrIndex != -1) {attrValue = attributes.getValue(attrIndex);}
				else {attrValue = "";}
				cutFileInfo.fileName = attrValue;
				
				String widthStr = "";
				String heightStr = "";
				attrIndex = attributes.getIndex("width");
				if (attrIndex != -1) {widthStr = attributes.getValue(attrIndex);}
				// Accepts a decimal comma, so "12,5" is read as 12.5.
				widthStr = widthStr.replace(',','.');
				attrIndex = attributes.getIndex("height");
				if (attrIndex != -1) {heightStr = attributes.getValue(attrIndex);}
				heightStr = heightStr.replace(',','.');
				
				attrIndex = attributes.getIndex("units");
				if (attrIndex != -1) {attrValue = attributes.getValue(attrIndex);}
				else {attrValue = "inches";}
				
				if (attrValue != null)
				{
					if (attrValue.equals("inches"))
					{
						// An absent or empty width or height reaches parseDouble as "" and throws
						// NumberFormatException, and the whole parse then returns null.
						int width = UnitConvert.inches2mm(Double.parseDouble(widthStr));
						int height = UnitConvert.inches2mm(Double.parseDouble(heightStr));
						cutFileInfo.jobSize = new Dimension(width, height);
					}
					else if (attrValue.equals("hundredths_mm"))
					{
						// In hundredths of a millimetre the values must be whole numbers, so
						// "1000.5" fails to parse here.
						int width = Integer.parseInt(widthStr);
						int height = Integer.parseInt(heightStr);
						// Any other unit value leaves jobSize unset.
						cutFileInfo.jobSize = new Dimension(width, height);
					}
				}
				
			}
    }
    
	
	
	
	/**
	 * A main method to test the merits of this parser
	 * @param args
	 */
	public static void main(String[] args)
	{
		// Passing a null worker means cancellation is never checked.
		CutFileInfoXMLParser parser = new CutFileInfoXMLParser(null);
		CutFileInfo cutFileInfo = new CutFileInfo();
		for (int i = 1; i < 9; i++)
		{
			final int ITERATIONS = 1000;
			String filename = "G:\\Cut Files\\Tagged CutFiles\\"+i+".xml";
			long sum = 0;
			for (int j = 0; j < ITERATIONS; j++)
			{
				long startTime = System.currentTimeMillis();
				cutFileInfo = parser.parse(filename);
				sum += System.currentTimeMillis() - startTime;
			}
			System.out.print("Parsed ["+filename+"]: avg. time - "+(sum/(double)ITERATIONS)+"ms ");
			if (cutFileInfo != null) {
				System.out.println("{application - "+cutFileInfo.applicationName+"} {model - "+cutFileInfo.deviceModel+'}');
			} else {
				System.out.println("{device information not found!}");
			}
		}
	}

	
	
}
