/*
 * Holds an ink-limit setting and renders it as SCTB text and as a readable label. The setting has
 * three single-ink and three double-ink values, a plus3 value, black and chromatic values, and two
 * auto flags. Values come from explicit arguments, from defaults, or from a flat number array laid
 * out the way getRepresentation writes it. equals and hashCode compare every field, so limits with
 * the same numbers and flags match as map keys.
 */
package onyx.mediamanager.cms.inklimit;

import java.util.Arrays;

public class AdvancedInkLimit implements InkLimit {
  
  //all ink limit values are expressed as % / 100
  private static final double DEFAULT_INKLIMIT = 4.0;
  private static final double DEFAULT_BLACKCOMP = 1.0;
  private static final double DEFAULT_CHROMATIC = 1.0;
  
  /**
   * Three-slot arrays, all zeros until a constructor fills them.
   */
  private double[] singleInk = new double[3];
  private double[] doubleInk = new double[3];
  private double plus3Ink;
  private double chromatic;
  private double black;
  
  private boolean autoChromatic = true;
  private boolean autoBlack = true;
  
  /**
   * Arrays of any length other than three are ignored, leaving zeros. Accepted arrays are copied,
   * so later edits by the caller do not reach this object.
   */
  public AdvancedInkLimit(double[] s, double[] d, double plus, double chrom, 
      double blk, boolean autoCh, boolean autoBlk) {
    if (s.length == 3)
      singleInk = Arrays.copyOf(s, s.length);
    if (d.length == 3)
      doubleInk = Arrays.copyOf(d, d.length);
    plus3Ink = plus;
    chromatic = chrom;
    black = blk;
    autoChromatic = autoCh;
    autoBlack = autoBlk;
  }
  
  /**
   * The auto flags keep their initial true; black and chromatic are set to 1.
   */
  public AdvancedInkLimit(double A, double B, double C, double a, double b, double c, 
      double plus) {
    singleInk[0] = A;
    singleInk[1] = B;
    singleInk[2] = C;
    doubleInk[0] = a;
    doubleInk[1] = b;
    doubleInk[2] = c;
    plus3Ink = plus;
    chromatic = 1;
    black = 1;
  }
  
  /**
   * Reads the array through setAll, then turns both auto flags off.
   */
  public AdvancedInkLimit(double[] values) {
    setAll(values);
    autoChromatic = false;
    autoBlack = false;
  }
  
  public AdvancedInkLimit() {
    for (int i = 0; i < 3; i++) {
      singleInk[i] = DEFAULT_INKLIMIT;
      doubleInk[i] = DEFAULT_INKLIMIT;
    }
    plus3Ink = DEFAULT_INKLIMIT;
    chromatic = DEFAULT_CHROMATIC;
    black = DEFAULT_BLACKCOMP;
  }
  
  public void setAutoBlack(boolean a) {autoBlack = a;}
  
  public void setAutoChromatic(boolean a) {autoChromatic = a;}
  
  public boolean getAutoBlack() {return autoBlack;}
  
  public boolean getAutoChromatic() {return autoChromatic;}
  
  /**
   * Reads back the positions getRepresentation writes: 3 to 5 single, 6 to 8 double, 9 plus3, 10
   * black, 12 chromatic. With fewer than 11 numbers it returns and every value stays zero.
   * Chromatic falls back to 1 when index 12 is absent.
   */
  private void setAll(double[] values) {
    if (values.length < 11)
      return;
    singleInk[0] = values[3];
    singleInk[1] = values[4];
    singleInk[2] = values[5];
    doubleInk[0] = values[6];
    doubleInk[1] = values[7];
    doubleInk[2] = values[8];
    plus3Ink = values[9];
    black = values[10];
    if (values.length > 12) {
      chromatic = values[12];
    } else {
      chromatic = 1;
    }
  }

  @Override
  public String getRepresentation() {
    String s = "";
    
    // The first line has 13 numbers: singleInk[0] again, the constants 0 and 1, the three single
    // values, the three double values, plus3, black, 0.0 and chromatic. The second line gives
    // autoBlack then autoChromatic as 1 or 0.
    return String.format("SCTB { %f %d %d %f %f %f %f %f %f %f %f %f %f}\n" +
        "SCTBAUTOVALUES { %d %d }\n",
        singleInk[0], 0, 1, singleInk[0], singleInk[1], singleInk[2],
      doubleInk[0], doubleInk[1], doubleInk[2], plus3Ink, black, 0.0, chromatic,
      (autoBlack ? 1 : 0), (autoChromatic ? 1 : 0));
  }

  /**
   * Returns the stored array itself, so writes into it change the results of equals and hashCode.
   */
  public double[] getSingleInk() {
    return singleInk;
  }

  /**
   * Stores the given array itself; getLabel and getRepresentation read its indices 0 to 2.
   */
  public void setSingleInk(double[] singleInk) {
    this.singleInk = singleInk;
  }

  public double[] getDoubleInk() {
    return doubleInk;
  }

  public void setDoubleInk(double[] doubleInk) {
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
    String label = "Advanced Ink Limit";
    
    // Fractions print times 100, so the default 4.0 shows as 400; black and chromatic go through
    // toPercent.
    return String.format("[Advanced Ink Limit Settings: A1=%d, A2=%d, A3=%d, B1=%d, B2=%d, B3=%d, C=%d, D=%d%%, E=%d%%]", 
        Math.round(singleInk[0]*100), Math.round(singleInk[1]*100), Math.round(singleInk[2]*100),
        Math.round(doubleInk[0]*100), Math.round(doubleInk[1]*100), Math.round(doubleInk[2]*100),
        Math.round(plus3Ink*100),
        toPercent(black), toPercent(chromatic));
  }
  
  /**
   * Maps 1 to 0, 3 to 50 and 5 to 100.
   */
  private static int toPercent(double v) {
    return (int)Math.round(((v-1)/4.0)*100);
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // 1231 and 1237 are the values Boolean.hashCode uses; the fields hashed match those equals
    // compares.
    result = prime * result + (autoBlack ? 1231 : 1237);
    result = prime * result + (autoChromatic ? 1231 : 1237);
    long temp;
    temp = Double.doubleToLongBits(black);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(chromatic);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    result = prime * result + Arrays.hashCode(doubleInk);
    temp = Double.doubleToLongBits(plus3Ink);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    result = prime * result + Arrays.hashCode(singleInk);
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
    AdvancedInkLimit other = (AdvancedInkLimit) obj;
    if (autoBlack != other.autoBlack)
      return false;
    if (autoChromatic != other.autoChromatic)
      return false;
    if (Double.doubleToLongBits(black) != Double.doubleToLongBits(other.black))
      return false;
    if (Double.doubleToLongBits(chromatic) != Double
        .doubleToLongBits(other.chromatic))
      return false;
    if (!Arrays.equals(doubleInk, other.doubleInk))
      return false;
    if (Double.doubleToLongBits(plus3Ink) != Double
        .doubleToLongBits(other.plus3Ink))
      return false;
    if (!Arrays.equals(singleInk, other.singleInk))
      return false;
    return true;
  }
  
  

}
