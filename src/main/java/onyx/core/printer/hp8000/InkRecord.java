package onyx.core.printer.hp8000;

/**
 * One ink slot of a printer status report; values are the raw strings read from the report.
 */
public class InkRecord {

  /**
   * Every field is null until it is filled from a report; numbers and dates stay as text.
   */
  public String slot; /* Slot number */
  public String color; /* Ink colour name, e.g. "Cyan" */
  public String type; /* Ink type */
  public String status; /* Ink status */
  public String oemCode; /* OEM code */
  public String totalAmount; /* Total amount */
  public String usedAmount; /* Used amount */
  public String genuine; /* Genuine ink */
  public String manufactureDate; /* Manufacture date */
  public String expirationDate; /* Expiration date */
}
