package onyx.cutters.languages.hpgl2;

import java.awt.Point;
import java.util.StringTokenizer;

/**
 * This interprets a response from the OD command and returns the pen's location
 * and the status of the pen as up or down.
 */
public class ODResponse {

    int x;
    int y;
    boolean isPenUp;

    /**
     * Create a ODResponse object from the response. If the response holds fewer
     * than three values, an InvalidResponseException is thrown.
     */
    public ODResponse(byte[] response) throws InvalidResponseException {
        String str = new String(response);
        // Commas, semicolons and whitespace other than space all separate fields, so "100,200,1;"
        // and "100\t200\t1" read the same.
        StringTokenizer st = new StringTokenizer(str, ",;\t\n\r\f");
        if (st.countTokens() < 3)
            throw new InvalidResponseException();
        String xstr = st.nextToken();
        String ystr = st.nextToken();
        String istr = st.nextToken();
        // A non-numeric or space-padded field throws NumberFormatException, not
        // InvalidResponseException.
        x = Integer.valueOf(xstr).intValue();
        y = Integer.valueOf(ystr).intValue();
        // Only a status of 0 counts as pen up; any other number means down.
        isPenUp = Integer.valueOf(istr).intValue() == 0;
    }

    /**
     * Get the pen's location as reported by the OD response.
     */
    public Point getPenLocation() {
        return new Point(x,y);
    }

    /**
     * Returns true if the pen is up, false if the pen is down.
     */
    public boolean isPenUp() {
        return isPenUp;
    }
}
