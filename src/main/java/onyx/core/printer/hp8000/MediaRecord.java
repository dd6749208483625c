package onyx.core.printer.hp8000;

/**
 * One media preset of a printer status report; values are the raw strings read from the report.
 */
public class MediaRecord {

  /**
   * Every value is kept as the report's text, unparsed, and stays null until filled. Readers parse
   * the heater, length and time values themselves.
   */
  public String regNumber; /* Registration number */
  public String name; /* Media name */
  public String frontHeater; /* Front heater */
  public String printHeater; /* Print heater */
  public String rearHeater; /* Rear heater */
  public String printDirection; /* Print direction */
  public String feedLength; /* Feed length */
  public String feedAdjustvalue; /* Feed adjust value */
  public String dryWaitTime; /* Dry wait time */
  public String feedMode; /* Feed mode */
  public String turMode; /* TUR mode */
  public String leadingEdge; /* Leading edge */
  public String printMode; /* Print mode */
  public String vacuumLevel; /* Vacuum level */
  public String colorStripe; /* Colour stripe */
  public String imageGradient; /* Image gradient */
  public String printHeadHeight; /* Print head height */
  public String feedPriority; /* Feed priority */
  public String printModePriority; /* Print mode priority */
  public String heaterPriority; /* Heater priority */
}
