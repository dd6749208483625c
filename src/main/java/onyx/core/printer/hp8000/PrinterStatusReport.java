package onyx.core.printer.hp8000;

import java.util.Iterator;
import java.util.LinkedList;

public class PrinterStatusReport {

  public PrinterInfo printerInfo = new PrinterInfo();
  public int printerInfoRevision;

  public LinkedList<InkRecord> inks = new LinkedList<InkRecord>();
  public int inkInfoRevision;

  public LinkedList<MediaRecord> medias = new LinkedList<MediaRecord>();
  public int mediaInfoRevision;

  /**
   * Returns the first media whose reg number equals the printer's current one, or null when none
   * match; a media with a null regNumber throws here.
   */
  public MediaRecord getCurrentMediaRecord() {

    Iterator<MediaRecord> iter = medias.iterator();
    while (iter.hasNext()) {

      MediaRecord mediaRecord = iter.next();
      if (mediaRecord.regNumber.equals(printerInfo.currMediaRegNumber)) {

        return mediaRecord;
      }
    }

    return null;
  }

  /**
   * All values are kept as the raw strings read from the report, with no parsing or checks.
   */
  public static class PrinterInfo {

    public String serialNumber; /* Serial number */
    public String tempUnits; /* Temperature units */
    public String fwSystemVersion; /* Firmware system version */
    public String fwBootVersion; /* Firmware boot version */
    public String heaterFWVersion; /* Heater firmware version */
    public String heaterHWVersion; /* Heater hardware version */
    public String mediaType; /* Media type */
    public String mediaWidth; /* Current media width */
    public String currMediaRegNumber; /* Current media registration number */
    public String revision; /* Printer information revision */
  }
}
