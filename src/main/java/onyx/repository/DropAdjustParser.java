package onyx.repository;

import java.util.Collection;
import java.util.Vector;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.printer.DropAdjust;

/**
 * Parser for loading drop adjust values.
 * 
 */
public abstract class DropAdjustParser {
    
    /**
     * Add the DropAdjust to the vector at the specified index. 
     * If the vector size is smaller than index, then it will be expanded to index.
     * 
     * @param vector Vector<DropAdjust> to have the adjust added at the specified index
     * @param index int where to add the DropAdjust
     * @param da DropAdjust to be added to the specified Vector
     */
    private static void addDropAdjust(Vector<DropAdjust> vector, int index, DropAdjust da) {
        // Places da at the given index, growing the vector with null slots as needed. An equal
        // entry already present is not added twice.
        if(vector == null || da == null)
            return;
        
        if(vector.contains(da))
            return;
        
        if(index >= vector.size()) {
            
            if(index >= vector.capacity())
                vector.ensureCapacity(index + 1);
            
            // Grows the size to index + 1, so null slots remain only below index.
            vector.setSize(index + 1);
            
        }
        
        // An occupied index is overwritten by the later entry.
        vector.set(index, da);
        
    } //end addDropAdjust

    /**
     * An example of a correct XML tree with 3 drop adjust values:
     *
     * <DropAdjusts>
     *     <C position="0" value="13">
     *     <M position="2" value="255">
     *     <Y position="1" value="-123">
     * </DropAdjusts>
     *
     * @param root node holding the drop adjust values
     * @return the loaded drop adjust values
     */
    public static Vector<DropAdjust> load(NamedNode root) {
        
        Vector<DropAdjust> vector = new Vector<DropAdjust>();
        
        if(root != null)
        {
            // Children are read in document order. Positioned entries go to their index;
            // unpositioned ones are appended at the current end, after any padding.
            for(NamedNode child : root.getChildren()) {

            	int pos = -1;
                String attrVal = child.getAttribute("position");
                if(attrVal != null && attrVal.length() > 0)
                	pos = DefaultParser.parseInt(attrVal);

                attrVal = child.getAttribute("value");
                // A child without a value attribute is skipped entirely, even when it has a
                // position.
                if(attrVal != null && attrVal.length() > 0) {
	                int value = DefaultParser.parseInt(attrVal);
	                
	                DropAdjust dropAdjust = new DropAdjust(child.getName(), value);

                	if(pos >= 0) 
                		addDropAdjust(vector, pos, dropAdjust);
                	else
	                	//add the DropAdjust to the vector
	                	vector.add(dropAdjust);
	            }
            }
        }

        // Never null. A null root gives an empty vector, which may also contain null gaps.
        return vector;

    } //end load

} //end DropAdjustParser
