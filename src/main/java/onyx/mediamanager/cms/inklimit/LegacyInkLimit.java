/*
 * Holds a single ink-limit value and a GCR flag, writes them as a two-number SCTB line and as a
 * label, and compares limits by both fields.
 */
package onyx.mediamanager.cms.inklimit;

public class LegacyInkLimit implements InkLimit {
  
  //all ink limit values are expressed as % / 100
  private static final double DEFAULT_INKLIMIT = 4.0;
  private static final boolean DEFAULT_MODIFYGCR = false;
  
  private double inkLimit;
  private boolean modifyGCR;  
  
  public LegacyInkLimit(double limit, boolean mod) {
    inkLimit = limit;
    modifyGCR = mod;
  }
  
  /**
   * Defaults to 4.0 with the GCR flag off.
   */
  public LegacyInkLimit() {
    inkLimit = DEFAULT_INKLIMIT;
    modifyGCR = DEFAULT_MODIFYGCR;
  }

  public double getInkLimit() {
    return inkLimit;
  }

  public boolean isModifyGCR() {
    return modifyGCR;
  }
  
  @Override
  public String getRepresentation() {
    // Example: limit 3.5 with the flag on gives SCTB { 3.500000 1 } in a locale that uses a
    // decimal point.
    return String.format("SCTB { %f %d }\n", inkLimit, (modifyGCR ? 1 : 0));
  }

  @Override
  public String getLabel() {
    String label = "Legacy Ink Limit";
    
    // The limit prints with two decimals, for example 3.50, and the flag as true or false.
    return 
    String.format("[Legacy Ink Limit Settings: Limit=%.2f, Modify GCR=%s]", 
        inkLimit, (modifyGCR ? "true" : "false"));
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    long temp;
    temp = Double.doubleToLongBits(inkLimit);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    result = prime * result + (modifyGCR ? 1231 : 1237);
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    LegacyInkLimit other = (LegacyInkLimit) obj;
    if (Double.doubleToLongBits(inkLimit) != Double
        .doubleToLongBits(other.inkLimit))
      return false;
    if (modifyGCR != other.modifyGCR)
      return false;
    return true;
  }
}
