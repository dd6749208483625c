/*
 * Holds a simpler ink-limit setting with one single-ink value, one double-ink value, a plus3
 * value, black and chromatic values, and two auto flags. getRepresentation writes the single and
 * double values three times each, using the same SCTB layout as AdvancedInkLimit but with 2 in the
 * third slot. The array constructor reads that layout back. equals and hashCode cover every field.
 */
package onyx.mediamanager.cms.inklimit;

public class BasicInkLimit implements InkLimit {
  
  //all ink limit values are expressed as % / 100
  private static final double DEFAULT_INKLIMIT = 4.0;
  private static final double DEFAULT_BLACKCOMP = 1.0;
  private static final double DEFAULT_CHROMATIC = 1.0;
  
  private double singleInk;
  private double doubleInk;
  private double plus3Ink;
  private double chromatic;
  private double black;
  
  private boolean autoChromatic = true;
  private boolean autoBlack = true;
  
  public BasicInkLimit(double s, double d, double plus, double chrom, 
      double blk, boolean autoCh, boolean autoBlk) {
    singleInk = s;
    doubleInk = d;
    plus3Ink = plus;
    chromatic = chrom;
    black = blk;
    autoChromatic = autoCh;
    autoBlack = autoBlk;
  }
  
  /**
   * Auto flags keep their initial true; black and chromatic become 1.
   */
  public BasicInkLimit(double s, double d, double plus) {
    singleInk = s;
    doubleInk = d;
    plus3Ink = plus;
    chromatic = 1;
    black = 1;
  }
  
  /**
   * Parses through setAll, then clears both auto flags.
   */
  public BasicInkLimit(double[] values) {
    setAll(values);
    autoChromatic = false;
    autoBlack = false;
  }
  
  public BasicInkLimit() {
    singleInk = DEFAULT_INKLIMIT;
    doubleInk = DEFAULT_INKLIMIT;
    plus3Ink = DEFAULT_INKLIMIT;
    chromatic = DEFAULT_CHROMATIC;
    black = DEFAULT_BLACKCOMP;
  }
  
  /**
   * Accepts only arrays whose index 2 holds 2, the marker getRepresentation writes; any other
   * array leaves every value at zero. It reads up to index 10, so at least 11 numbers are needed,
   * and takes chromatic from index 12 only when present, else 1. Of each repeated trio, only the
   * first entry, at index 3 or 6, is read.
   */
  private void setAll(double[] values) {
    if (values[2] != 2)
      return;
    singleInk = values[3];
    doubleInk = values[6];
    plus3Ink = values[9];
    black = values[10];
    if (values.length > 12) {
      chromatic = values[12];
    } else {
      chromatic = 1;
    }
  }
  
  public void setAutoBlack(boolean a) {autoBlack = a;}
  
  public void setAutoChromatic(boolean a) {autoChromatic = a;}
  
  public boolean getAutoBlack() {return autoBlack;}
  
  public boolean getAutoChromatic() {return autoChromatic;}

  @Override
  public String getRepresentation() {
    String s = "";
    
    // Slot 0 and slots 3 to 5 all carry singleInk, and 6 to 8 carry doubleInk, followed by plus3,
    // black, the constant 0.0 and chromatic. The second line holds the auto flags as 1 or 0.
    return String.format("SCTB { %f %d %d %f %f %f %f %f %f %f %f %f %f }\n" +
        "SCTBAUTOVALUES { %d %d }\n",
        singleInk, 0, 2, singleInk, singleInk, singleInk,
      doubleInk, doubleInk, doubleInk, plus3Ink, black, 0.0, chromatic,
      (autoBlack ? 1 : 0), (autoChromatic ? 1 : 0));
  }

  public double getSingleInk() {
    return singleInk;
  }

  public void setSingleInk(double singleInk) {
    this.singleInk = singleInk;
  }

  public double getDoubleInk() {
    return doubleInk;
  }

  public void setDoubleInk(double doubleInk) {
    this.doubleInk = doubleInk;
  }

  public double getPlus3Ink() {
    return plus3Ink;
  }

  public void setPlus3Ink(double plus3Ink) {
    this.plus3Ink = plus3Ink;
  }

  public double getChromatic() {
    return chromatic;
  }

  public void setChromatic(double chromatic) {
    this.chromatic = chromatic;
  }

  public double getBlack() {
    return black;
  }

  public void setBlack(double black) {
    this.black = black;
  }

  @Override
  public String getLabel() {
    String label = "Basic Ink Limit";
    
    // Example: singleInk 0.75, doubleInk 1.5, plus3 2.0, black 3 and chromatic 1 print A=75,
    // B=150, C=200, D=50%, E=0%.
    return String.format("[Basic Ink Limit Settings: A=%d, B=%d, C=%d, D=%d%%, E=%d%%]", 
        Math.round(singleInk*100), Math.round(doubleInk*100),
        Math.round(plus3Ink*100), toPercent(black), toPercent(chromatic));
  }
  
  /**
   * Linear map of 1 to 5 onto 0 to 100 percent.
   */
  private static int toPercent(double v) {
    return (int)Math.round(((v-1)/4.0)*100);
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Uses Boolean.hashCode's 1231 and 1237 and the same fields equals compares, so equal limits
    // hash alike.
    result = prime * result + (autoBlack ? 1231 : 1237);
    result = prime * result + (autoChromatic ? 1231 : 1237);
    long temp;
    temp = Double.doubleToLongBits(black);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(chromatic);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(doubleInk);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(plus3Ink);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(singleInk);
    result = prime * result + (int) (temp ^ (temp >>> 32));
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
    BasicInkLimit other = (BasicInkLimit) obj;
    if (autoBlack != other.autoBlack)
      return false;
    if (autoChromatic != other.autoChromatic)
      return false;
    if (Double.doubleToLongBits(black) != Double.doubleToLongBits(other.black))
      return false;
    if (Double.doubleToLongBits(chromatic) != Double
        .doubleToLongBits(other.chromatic))
      return false;
    if (Double.doubleToLongBits(doubleInk) != Double
        .doubleToLongBits(other.doubleInk))
      return false;
    if (Double.doubleToLongBits(plus3Ink) != Double
        .doubleToLongBits(other.plus3Ink))
      return false;
    if (Double.doubleToLongBits(singleInk) != Double
        .doubleToLongBits(other.singleInk))
      return false;
    return true;
  }
  
  

}
