package onyx.core.source.colorlevels;

/**
 * A levels adjustment: input black, mid and white points mapped to output black, mid and white
 * points (all 0..255).
 */
public class LevelsSettings {

   /**
    * Values are not checked; points() skips any input point that is not above the one before it.
    */
   private int inLow = 0;
   private int inMid = 128;
   private int inHigh = 255;
   private int outLow = 0;
   private int outMid = 128;
   private int outHigh = 255;

   public LevelsSettings() {
   }

   public LevelsSettings(LevelsSettings other) {
      inLow = other.inLow;
      inMid = other.inMid;
      inHigh = other.inHigh;
      outLow = other.outLow;
      outMid = other.outMid;
      outHigh = other.outHigh;
   }

   public int getInLow() { return inLow; }
   public void setInLow(int inLow) { this.inLow = inLow; }
   public int getInMid() { return inMid; }
   public void setInMid(int inMid) { this.inMid = inMid; }
   public int getInHigh() { return inHigh; }
   public void setInHigh(int inHigh) { this.inHigh = inHigh; }
   public int getOutLow() { return outLow; }
   public void setOutLow(int outLow) { this.outLow = outLow; }
   public int getOutMid() { return outMid; }
   public void setOutMid(int outMid) { this.outMid = outMid; }
   public int getOutHigh() { return outHigh; }
   public void setOutHigh(int outHigh) { this.outHigh = outHigh; }

   /**
    * Input breakpoints for a piecewise mapping over 0..255: values below the input low map to the
    * output low, values above the input high to the output high. Matches getOutLevels point for
    * point; repeated end points are left out so the breakpoints keep rising.
    */
   public float[] getInLevels() {
      return points(true);
   }

   /** Output breakpoints matching getInLevels. */
   public float[] getOutLevels() {
      return points(false);
   }

   private float[] points(boolean in) {
      // The fixed ends 0 and 255 make the parts below inLow and above inHigh flat at outLow and
      // outHigh.
      int[] ins = { 0, inLow, inMid, inHigh, 255 };
      int[] outs = { outLow, outLow, outMid, outHigh, outHigh };
      float[] result = new float[5];
      int n = 0;
      int lastIn = -1;
      for (int i = 0; i < 5; i++) {
         // Skips an input and its output together, so both arrays stay aligned; the defaults give
         // {0,128,255} to {outLow,outMid,outHigh}.
         if (ins[i] <= lastIn) {
            continue;
         }
         lastIn = ins[i];
         result[n++] = in ? ins[i] : outs[i];
      }
      // Both arrays have the same length, because in and out skip the same entries.
      float[] trimmed = new float[n];
      System.arraycopy(result, 0, trimmed, 0, n);
      return trimmed;
   }
}
