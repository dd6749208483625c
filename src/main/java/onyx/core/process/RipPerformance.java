/*
 * Six rip performance levels, each holding the int it maps to; find converts an int back into a
 * level.
 */
package onyx.core.process;

public enum RipPerformance {
  off(0), lowest(1), low(2), mid(3), high(4), highest(5);

  private final int value;

  RipPerformance(int value) {
    this.value = value;
  }

  /**
   * Values outside 0 to 5 fall back to low, so both find(7) and find(-1) return low.
   */
  public static RipPerformance find(int value) {
    switch (value) {
      case 0:
        return off;
      case 1:
        return lowest;
      case 2:
        return low;
      case 3:
        return mid;
      case 4:
        return high;
      case 5:
        return highest;
    }
    return low;
  }

  public int getValue() {
    return value;
  }
  
}
