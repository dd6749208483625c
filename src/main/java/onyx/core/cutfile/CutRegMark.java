/*
 * Stores a registration mark as an integer point plus a type label. The copy constructor
 * duplicates both, and toString prints all three fields.
 */
package onyx.core.cutfile;

import java.awt.Point;

/**
 * Class for holding information for a registration mark.
 *
 */
public class CutRegMark extends Point {
    public String type = null;
    
    public CutRegMark(int x, int y, String type) {
        super(x, y);
        this.type = type;
    }
    
    public CutRegMark(CutRegMark regmark) {
        super(regmark.x, regmark.y);
        this.type = regmark.getType();
    }
    
    public String getType() {
        return type;
    }
    
    /**
     * Replaces Point's text form so the type appears alongside x and y.
     */
    @Override
    public String toString() {
    	StringBuilder sb = new StringBuilder();
    	sb.append("CutRegMark[");
    	sb.append("x=");
    	sb.append(this.x);
    	sb.append(",y=");
    	sb.append(this.y);
    	sb.append(",type=");
    	sb.append(this.type);
    	sb.append(']');
    	return sb.toString();
    }
}
