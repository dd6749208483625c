/*
 * Reads an XML printer status file into a PrinterStatusReport, using this object as the SAX
 * handler. Its parse method clears the shared state and creates the SAX parser once, with external
 * entities and DTD loading turned off. It then streams the file through startElement and
 * endElement. Container elements open a new report, ink or media record. Every other element
 * carries its data in a "value" attribute, which goes to the open ink record, else the open media
 * record, else the printer info. A missing file or any exception during parsing yields null.
 */
package onyx.core.printer.hp8000;

import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PrinterStatusReportXMLParser extends DefaultHandler {

    /**
     * The report being filled. It is replaced at the start of parse and again whenever a
     * printer_status_report element opens.
     */
    PrinterStatusReport report;
    /**
     * Built on the first parse and reused by later calls on the same instance.
     */
    SAXParser                       saxParser;
    /**
     * Non-null only between an ink start tag and its end tag, and its presence routes child
     * elements into the ink record.
     */
    InkRecord                       currInk;
    MediaRecord                currMedia;


    public PrinterStatusReport parse(String fname) {
      return parse(new File(fname));
    }

     public PrinterStatusReport parse(File fn) {

     // Resetting first keeps a half-built record from an earlier, failed parse out of this result.
     report = new PrinterStatusReport();
     currInk = null;
     currMedia = null;
     PrinterStatusReport ret = null;
     // A nonexistent file returns null without touching the parser.
     if (fn.exists()) {
          try {
             if (saxParser == null) {
                 // Get the SAXParser and turn the document into a Report
                 SAXParserFactory spf = SAXParserFactory.newInstance();
                 // Do not resolve external entities or DTDs
                 spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                 spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                 spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                 saxParser = spf.newSAXParser();
               }
             saxParser.parse(fn, this);
             // Set only after parsing completes, so a malformed file or I/O error caught below
             // leaves ret null.
             ret = report;
          } catch (Throwable t) { }
      }
      return ret;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      super.startElement(uri, localName, qName, attributes);
      // A parser that is not namespace-aware, which is the factory default, reports an empty
      // localName, so the qualified name is used instead.
      if (localName.equals(""))
        localName = qName;

      if (localName.equals("printer_status_report"))
      {
        // Any printer-info data seen before the root element is discarded here.
        report = new PrinterStatusReport();
      }
      else if (localName.equals("ink"))
      {
        currInk = new InkRecord();
      }
      else if (localName.equals("media"))
      {
        currMedia = new MediaRecord();
      }
      else if ( currInk != null )
      {
        // The open ink takes priority over the open media. Unrecognised child names are ignored,
        // and a child without a value attribute stores null.
        String tempString = getValue(attributes);
        if (localName.equals("slot_number"))
            currInk.slot = tempString;
        else if (localName.equals("color"))
            currInk.color = tempString;
        else if (localName.equals("type"))
            currInk.type = tempString;
        else if (localName.equals("status"))
            currInk.status = tempString;
        else if (localName.equals("oem_code"))
            currInk.oemCode = tempString;
        else if (localName.equals("total_amount"))
            currInk.totalAmount = tempString;
        else if (localName.equals("used_amount"))
            currInk.usedAmount = tempString;
        else if (localName.equals("genuine"))
            currInk.genuine = tempString;
        else if (localName.equals("manufacture_date"))
            currInk.manufactureDate = tempString;
        else if (localName.equals("expiration_date"))
            currInk.expirationDate = tempString;
      }
      else if ( currMedia != null )
      {
        String tempString = getValue(attributes);
        if (localName.equals("reg_number"))
            currMedia.regNumber = tempString;
        else if (localName.equals("name"))
            currMedia.name = tempString;
        else if (localName.equals("front_heater"))
            currMedia.frontHeater = tempString;
        else if (localName.equals("print_heater"))
            currMedia.printHeater = tempString;
        else if (localName.equals("rear_heater"))
            currMedia.rearHeater = tempString;
        else if (localName.equals("print_direction"))
            currMedia.printDirection = tempString;
        else if (localName.equals("feed_length"))
            currMedia.feedLength = tempString;
        else if (localName.equals("feed_adjust_value"))
            currMedia.feedAdjustvalue = tempString;
        else if (localName.equals("dry_wait_time"))
            currMedia.dryWaitTime = tempString;
        else if (localName.equals("feed_mode"))
            currMedia.feedMode = tempString;
        else if (localName.equals("tur_mode"))
            currMedia.turMode = tempString;
        else if (localName.equals("leading_edge"))
            currMedia.leadingEdge = tempString;
        else if (localName.equals("print_mode"))
            currMedia.printMode = tempString;
        else if (localName.equals("vacuum_level"))
            currMedia.vacuumLevel = tempString;
        else if (localName.equals("color_stripe"))
            currMedia.colorStripe = tempString;
        else if (localName.equals("image_gradient"))
            currMedia.imageGradient = tempString;
        else if (localName.equals("print_head_height"))
            currMedia.printHeadHeight = tempString;
        else if (localName.equals("feed_priority"))
            currMedia.feedPriority = tempString;
        else if (localName.equals("print_mode_priority"))
            currMedia.printModePriority = tempString;
        else if (localName.equals("heater_priority"))
            currMedia.heaterPriority = tempString;
      }
      else
      {
        String tempString = getValue( attributes );
        // Any element outside an ink or media block lands here. For example, <serial_number
        // value="X"/> sets serialNumber to "X", and unknown names change nothing.
        PrinterStatusReport.PrinterInfo pi = report.printerInfo;
        if ( localName.equals("serial_number") )
            pi.serialNumber = tempString;
        else if (localName.equals("temp_units"))
            pi.tempUnits = tempString;
        else if (localName.equals("fw_system_version"))
            pi.fwSystemVersion = tempString;
        else if (localName.equals("fw_boot_version"))
            pi.fwBootVersion = tempString;
        else if (localName.equals("heater_fw_version"))
            pi.heaterFWVersion = tempString;
        else if (localName.equals("heater_hw_version"))
            pi.heaterHWVersion = tempString;
        else if (localName.equals("media_type"))
            pi.mediaType = tempString;
        else if (localName.equals("curr_media_width"))
            pi. mediaWidth = tempString;
        else if (localName.equals("curr_media_reg_number"))
            pi.currMediaRegNumber = tempString;
      }
    }

    // Element data comes in the "value" attribute
    private static String getValue(Attributes attributes) {
      if (attributes != null) {
        if (attributes.getLength() > 0) {
          // The lookup is by the qualified attribute name "value", and an index of -1 means the
          // attribute is absent.
          int vindex = attributes.getIndex("value");
          if (vindex != -1)
            return attributes.getValue(vindex);
        }
      }
      return null;
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
      super.endElement(uri, localName, qName);
      if (localName.equals(""))
        localName = qName;

      // Records are appended only when they close, so each list keeps document order, and an
      // unclosed block never reaches the report.
      if (localName.equals("ink"))
      {
        // The null check ignores a stray closing tag that had no matching opening tag.
        if ( currInk != null )
        {
          report.inks.add( currInk );
          currInk = null;
        }
      }
      else if (localName.equals("media"))
      {
        if ( currMedia != null )
        {
          report.medias.add( currMedia );
          currMedia = null;
        }
      }
    }

    public static void main(String args[]) {
    }
}
