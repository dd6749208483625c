/*
 * Keeps a media match tree that gives each printer, media group and media a ZCC mode name, stored
 * as ZCCmatch.xml under Settings/CutServerAppData. loadMediaMatch reads that file. If the read
 * returns null, it writes a default file from the printer repositories and reads it again.
 * mergeMediaMatches then rebuilds the tree from the current printers and carries over stored mode
 * names by looking them up by name. The second writeMatch saves an edited tree back, and both
 * writers and readMediaMatch build the same path from the two static constants.
 */
package onyx.cutters.languages.zcc;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Iterator;

import onyx.framework.utils.ErrorLog;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IPrinter;
import onyx.repository.PrinterRepository;


public class MediaMatchZCCUtils {
	/**
	 * Resolved once, when the class loads, from the working directory's parent; a working
	 * directory of /app/bin gives /app/bin/../Settings.
	 */
	private static final String ROOT_DATA_STORE = System.getProperty("user.dir") + File.separator + ".." +
			File.separator + "Settings";
	private static final String APP_DATA_STORE = "CutServerAppData";
	
	/**
	 * Builds the default match file from live printer data, setting Match to ".xml" for every
	 * media listed. It lists each printer, each of its media groups that has media, and each media
	 * in those groups that has at least one mode. An existing file is truncated and rewritten; on
	 * a stream failure the error is logged and false is returned.
	 */
	public boolean writeMatch(String printerIndex, Collection<PrinterRepository> printerRepositories ) {
		try {
			// Create file
			File appDataDirectory	= new File(new File(ROOT_DATA_STORE), APP_DATA_STORE);					
			File outFile = new File(appDataDirectory, "ZCCmatch.xml");
			// Only the file is created here, not the CutServerAppData directory, so that directory
			// must already exist.
			outFile.createNewFile(); 	
			FileOutputStream fstream = new FileOutputStream(outFile);			
			BufferedOutputStream bstream = new BufferedOutputStream(fstream);
			OutputStreamWriter out = new OutputStreamWriter(bstream,"UTF-8");
			DecimalFormat colorFormat = new DecimalFormat();
			colorFormat.applyPattern("0");
			// Tab depth is 1 for Printer, 2 for Mediagroup and 3 for Media. Each loop raises it
			// before writing children and lowers it before the closing tag, so each closing tag
			// lines up with its opening tag.
			int indent = 1;
			
			out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");		
			
			Iterator<IMedia> itM;
			Iterator<IMediaGroup> itMG;
			String zccModeName = null;
			String matchValue = ".xml";
			out.write("<MediaMatch>\n");
			for ( Iterator<PrinterRepository> itPRL = printerRepositories.iterator(); itPRL.hasNext(); ) {
				PrinterRepository pr = itPRL.next();
				IPrinter p = pr.createPrinter();
				out.write(getIndentString(indent));
				// Printer, group and media names are escaped, so a quote or '<' in a name keeps
				// the XML well formed.
				out.write("<Printer Name=\"" + sanitizeXMLString(p.getName()) + "\">\n");
				Collection<IMediaGroup> mg = p.getMediaGroups();				
				itMG = mg.iterator();				
				indent++;
				while (itMG.hasNext()) {
					IMediaGroup mediaGroup = itMG.next();						
					// A group with no media gets no Mediagroup element at all; the same two
					// emptiness filters are used in mergeMediaMatches.
					if (!mediaGroup.getAllMedias().isEmpty()) {
						out.write(getIndentString(indent));
						out.write("<Mediagroup Name=\"" + sanitizeXMLString(mediaGroup.getName()) + "\">\n");
						
						itM = mediaGroup.getAllMedias().iterator();						
						indent++;
						while (itM.hasNext()) {
							
							IMedia med = itM.next();							
							if (!med.getAllModes().isEmpty()) {
								out.write(getIndentString(indent));
								out.write("<Media Name=\"" + sanitizeXMLString(med.getName()) + "\" Match=\"" + matchValue + "\"/>\n");
							}
						}
						indent--;
						out.write(getIndentString(indent));
						out.write("</Mediagroup>\n");
					}
				}
				indent--;
				out.write(getIndentString(indent));
				out.write("</Printer>\n");											
			}
			indent--;
			out.write("</MediaMatch>\n");						
	
			// Closing the writer first flushes its encoder and the buffer into the file; closing
			// fstream first would drop the bytes still buffered.
			out.close();
			bstream.close();
			fstream.close();
		}
		catch(FileNotFoundException e) {
			ErrorLog.getInstance().logError("" + CutFileZCCUtils.class + ": Could not find the file specified.");	
			return false;
		}
		catch(UnsupportedEncodingException e) {
			ErrorLog.getInstance().logError("" + CutFileZCCUtils.class + ": Unsupported Encoding Error.");		
			return false;
		}
		catch(IOException e) {
			ErrorLog.getInstance().logError("" + CutFileZCCUtils.class + ": I/O Error.");			
			return false;
		}
		return true;
	}
		
	/**
	 * Writes the given linked match tree back to ZCCmatch.xml, escaping the names and Match values.
	 * Returns false after logging on failure.
	 */
	public boolean writeMatch(ZCCMediaMatch iMatch ) {
		try {
			// Create file
			File appDataDirectory	= new File(new File(ROOT_DATA_STORE), APP_DATA_STORE);					
			File outFile = new File(appDataDirectory, "ZCCmatch.xml");
			outFile.createNewFile(); 	
			FileOutputStream fstream = new FileOutputStream(outFile);			
			BufferedOutputStream bstream = new BufferedOutputStream(fstream);
			OutputStreamWriter out = new OutputStreamWriter(bstream,"UTF-8");		
			DecimalFormat colorFormat = new DecimalFormat();
			colorFormat.applyPattern("0");
			int indent = 1;
			
			out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");		
			out.write("<MediaMatch>\n");
			ZCCPrinterInfo p = iMatch.printer;
			ZCCMediaGroupInfo mg;
			ZCCMediaInfo m;
			// Walks the next links at each level. Unlike the first writer, a group with no media
			// still gets an empty Mediagroup element here.
			while (p != null) {
				out.write(getIndentString(indent));
				out.write("<Printer Name=\"" + sanitizeXMLString(p.printerName) + "\">\n");
				mg = p.MediaGroup;
				indent++;
				while (mg != null) {
						out.write(getIndentString(indent));
						out.write("<Mediagroup Name=\"" + sanitizeXMLString(mg.mediaGroupName) + "\">\n");
						
						m = mg.Media;
						indent++;
						while (m != null) {
							
								out.write(getIndentString(indent));
								out.write("<Media Name=\"" + sanitizeXMLString(m.mediaName) + "\" Match=\"" + sanitizeXMLString(m.ZCCModeName) + "\"/>\n");
							m = m.next;
						}
						indent--;
						out.write(getIndentString(indent));
						out.write("</Mediagroup>\n");
					mg = mg.next;
				}
				indent--;
				out.write(getIndentString(indent));
				out.write("</Printer>\n");											
				p = p.next;
			}
			out.write("</MediaMatch>\n");						
	
			out.close();
			bstream.close();
			fstream.close();
		}
		catch(FileNotFoundException e) {
			ErrorLog.getInstance().logError("" + CutFileZCCUtils.class + ": Could not find the file specified.");	
			return false;
		}
		catch(UnsupportedEncodingException e) {
			ErrorLog.getInstance().logError("" + CutFileZCCUtils.class + ": Unsupported Encoding Error.");		
			return false;
		}
		catch(IOException e) {
			ErrorLog.getInstance().logError("" + CutFileZCCUtils.class + ": I/O Error.");			
			return false;
		}
		return true;
	}
	/**
	 * Builds a string of indent tab characters, so 3 gives three tabs; zero or a negative value
	 * gives the empty string.
	 */
	private static String getIndentString(int indent) {
		StringBuffer space = new StringBuffer("");
		for(int i=0; i<indent; i++) {
			space.append('\t');
		}
		return space.toString();
	}


	
	/**
	 * The result is never null, because mergeMediaMatches always returns a new tree. Stored mode
	 * names survive only for entries whose names still match a current printer, group and media.
	 */
	public ZCCMediaMatch loadMediaMatch( String printerIndex, Collection<PrinterRepository> printerRepositories ) {
		ZCCMediaMatch media = readMediaMatch();
		if (media == null) {
			writeMatch(printerIndex, printerRepositories);
			media = readMediaMatch();			
		}
		// If the second read also returns null, an empty match tree is merged instead.
		if (media == null) {
			media = new ZCCMediaMatch();
		}
		media = mergeMediaMatches(media, printerIndex, printerRepositories);
		return media;
	}
	
	/**
	 * Builds a new tree in repository order and only reads the old one. Printers, groups or media
	 * that no longer exist are dropped. New media whose names are absent from the old tree get
	 * "{undefined}".
	 */
	public ZCCMediaMatch mergeMediaMatches(ZCCMediaMatch media, String printerIndex, Collection<PrinterRepository> printerRepositories) {
		//Use temporary structures to create new match structure
		ZCCMediaMatch newMedia = new ZCCMediaMatch();
		
		//Iterate through collection of printer repositories		
		Iterator<IMediaGroup> itMG;
		String zccModeName = null;		
		for ( Iterator<PrinterRepository> itPRL = printerRepositories.iterator(); itPRL.hasNext(); ) {
			PrinterRepository pr = itPRL.next();
			IPrinter p = pr.createPrinter();			
			String np = p.getName();
						
			// The current* fields are tail pointers. The first node becomes both head and tail,
			// and each later node is linked to tail.next and then becomes the tail.
			if (newMedia.printer == null) {
				newMedia.printer = new ZCCPrinterInfo();
				newMedia.currentPrinter = newMedia.printer;
			} else {
				newMedia.currentPrinter.next = new ZCCPrinterInfo();
				newMedia.currentPrinter = newMedia.currentPrinter.next;
			}			
			newMedia.currentPrinter.printerName = np;
						
			Collection<IMediaGroup> mediaGroupCollection = p.getMediaGroups();
			itMG = mediaGroupCollection.iterator();
			while (itMG.hasNext()) {
				IMediaGroup mediaG = itMG.next();				
				if (!mediaG.getAllMedias().isEmpty()) {
					String currentMedia = mediaG.getName();
					//Keep only the part of the name between the angle brackets
					if(currentMedia.contains("<")) {						
						// For example, "Roll <Vinyl>" becomes "Vinyl", and that stripped name is
						// what getZCCMatchName compares against the stored group name.
						currentMedia = currentMedia.substring(currentMedia.indexOf('<')+1,currentMedia.indexOf('>'));						
					}							
					// The tail being null marks the first group of this freshly created printer,
					// since each new ZCCPrinterInfo is filled from empty.
					if (newMedia.currentPrinter.currentMediaGroup == null) {
						newMedia.currentPrinter.MediaGroup = new ZCCMediaGroupInfo();
						newMedia.currentPrinter.currentMediaGroup = newMedia.currentPrinter.MediaGroup;
					} else {
						newMedia.currentPrinter.currentMediaGroup.next = new ZCCMediaGroupInfo();
						newMedia.currentPrinter.currentMediaGroup = newMedia.currentPrinter.currentMediaGroup.next;
					}								
					newMedia.currentPrinter.currentMediaGroup.mediaGroupName = currentMedia;
					
										
					Iterator<IMedia> itM = mediaG.getAllMedias().iterator();						
					while (itM.hasNext()) {

						IMedia m = itM.next();							
						if (!m.getAllModes().isEmpty()) {
							// currentMedia is reused here and now holds the media name, not the
							// group name.
							currentMedia = m.getName();
							if (newMedia.currentPrinter.currentMediaGroup.currentMedia == null) {
								newMedia.currentPrinter.currentMediaGroup.Media = new ZCCMediaInfo();
								newMedia.currentPrinter.currentMediaGroup.currentMedia = 
									newMedia.currentPrinter.currentMediaGroup.Media;
							} else {
								newMedia.currentPrinter.currentMediaGroup.currentMedia.next = new ZCCMediaInfo();
								newMedia.currentPrinter.currentMediaGroup.currentMedia = 
									newMedia.currentPrinter.currentMediaGroup.currentMedia.next;
							}
							
							newMedia.currentPrinter.currentMediaGroup.currentMedia.mediaName = currentMedia;
							// Looked up by printer name, stripped group name and media name in the
							// tree passed in, not in newMedia.
							newMedia.currentPrinter.currentMediaGroup.currentMedia.ZCCModeName = 
								getZCCMatchName(media, np, newMedia.currentPrinter.currentMediaGroup.mediaGroupName, currentMedia);
						}
					}
				}
			}
		}			 
		return newMedia;
	}
	

	
	
	/**
	 * Linear search through the three lists in turn; a name missing at any level ends the search
	 * with "{undefined}". The search terms are the receivers of equals, so a null name stored in
	 * the tree simply fails to match.
	 */
	private String getZCCMatchName(ZCCMediaMatch media, String pName, String mgName, String mName) {
		//Only the first printer and media group with a matching name are searched
		ZCCPrinterInfo p = media.printer;
		while (p != null && !pName.equals(p.printerName)) {
			p = p.next;
		}
		if (p != null) {
			ZCCMediaGroupInfo mg = p.MediaGroup;				
			while (mg != null && !mgName.equals(mg.mediaGroupName)) {
				mg = mg.next;
			}
			if (mg != null) {
				ZCCMediaInfo med = mg.Media;
				while (med != null && !mName.equals(med.mediaName)) {
					med = med.next;
				}
				if (med != null) {
					return med.ZCCModeName;
				}
			}
		}			
		return "{undefined}";
	}
	

	//Parses the stored ZCCmatch.xml file of the settings folder.
	public ZCCMediaMatch readMediaMatch() {		
		ZCCMediaMatch m;			
		String zccFileName = null;
		
		{
			// The path is built with File.separator, like the writer.
			zccFileName = new String(ROOT_DATA_STORE+File.separator+APP_DATA_STORE+File.separator+"ZCCmatch.xml"); 
		}
		
		// Whatever parse returns, including null, is passed on unchanged; loadMediaMatch treats
		// null as a missing file.
		MediaMatchZCCParserNew mediaMatchZCCFileParser = new MediaMatchZCCParserNew(null);
		m = mediaMatchZCCFileParser.parse(zccFileName);
		
		return m;
	}	
	
	
	public static void main(String[] args) {		
	}
	/**
	 * Prints a completion message and then ends the JVM with status 0, so no code after a call to
	 * done runs.
	 */
	public static void done() {
		System.out.println("CutComplete!");
		System.exit(0);

	}
    /**
     * A null argument is returned as null. Markup characters become entities and characters 161 to
     * 255 become numeric references.
     */
    public static String sanitizeXMLString(String xml_string)
    {

		if(xml_string == null)
		return xml_string;

        if(xml_string.contains("&") || xml_string.contains("'") || xml_string.contains("\"") ||
		xml_string.contains(">") || xml_string.contains("<")) {
			// The ampersand is replaced first, so ampersands added by the later entities are not
			// escaped again. For example, "A&B<" becomes "A&amp;B&lt;" rather than
			// "A&amp;B&amp;lt;".
			xml_string = xml_string.replace("&","&amp;");
			xml_string = xml_string.replace("'","&apos;");
			xml_string = xml_string.replace("\"","&quot;");
			xml_string = xml_string.replace(">","&gt;");
			xml_string = xml_string.replace("<","&lt;");
		}


        // Characters 161 to 255 are written as numeric references, so "é" (233) becomes "&#233;"
        // whatever the file's declared encoding.
        for(int c=161; c<256; ++c)
            {
            // This pass runs after the entity pass; the entities added there are plain ASCII, so
            // they are never rewritten by this loop.
            String chr = "" + (char)c;

            if(xml_string.contains(chr))
				xml_string = xml_string.replace(chr,"&#" + c + ";");
           }

        return xml_string;
    }

}
