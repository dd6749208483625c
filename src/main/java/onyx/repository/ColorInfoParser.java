/*
 * Converts a ColorInfo to and from a NamedNode tree. load reads four required integer children,
 * NumColor, NumSpotColor, HiFiMode and Photometric, each from its "value" attribute, then an
 * optional SpotNames node whose children each become a SpotDefinition. It then reconciles the
 * declared spot count with the number of definitions it built. save writes the same layout,
 * recording each non-null definition's list index as its position, so load puts definitions back
 * at the same indices with null gaps.
 */
package onyx.repository;

import java.util.ArrayList;
import java.util.Collection;

import onyx.framework.color.spotcolor.SpotDefinition;
import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.printer.ColorInfo;

public abstract class ColorInfoParser {

    //ColorInfo's tags
    public static final String TAG_COLORINFO = "ColorInfo";
    public static final String TAG_NUMCOLOR = "NumColor";
    public static final String TAG_NUMSPOTCOLOR = "NumSpotColor";
    public static final String TAG_HIFIMODE = "HiFiMode";
    public static final String TAG_PHOTOMETRIC = "Photometric";
    public static final String TAG_SPOTNAMES = "SpotNames";

    //SpotDefinition's tags
    private static final String TAG_SPOT_POSITION = "position", TAG_SPOT_SAMPLES = "samples", TAG_SPOT_OPACITY = "opacity",
    TAG_SPOT_PHOTO = "photometric", TAG_SPOT_BPS = "bitspersample", TAG_SPOT_PREFIX = "S",
    TAG_SPOT_CIEL = "CIEL", TAG_SPOT_CIEA = "CIEa", TAG_SPOT_CIEB = "CIEb",
    TAG_SPOT_RED = "R", TAG_SPOT_GREEN = "G", TAG_SPOT_BLUE = "B";

    /**
     * Expects the ColorInfo node itself, whose direct children are the count tags, and returns
     * null for a null root or for any required tag that is missing or has an empty "value".
     */
    public static ColorInfo load(NamedNode root) {

        if(root == null)
            return null;

        int numSpotColors = 0;
        int hifiMode = 0;
        int photometric = 0;

        // The literal equals TAG_NUMCOLOR, so changing that constant would change what save writes
        // but not what this lookup reads.
        NamedNode nde = root.getChild("NumColor");
        if(nde==null)
            return null;
        String attr = nde.getAttribute("value");
        if(attr==null || attr.length()<=0)
            return null;

        int numColors = DefaultParser.parseInt(attr);

        //get the number of spot colors
        nde = root.getChild(TAG_NUMSPOTCOLOR);
        if(nde==null)
            return null;
        attr = nde.getAttribute("value");
        if(attr==null || attr.length()<=0)
            return null;
        numSpotColors = DefaultParser.parseInt(attr);

        nde = root.getChild(TAG_HIFIMODE);
        if(nde==null)
            return null;
        attr = nde.getAttribute("value");
        if(attr==null || attr.length()<=0)
            return null;
        hifiMode = DefaultParser.parseInt(attr);

        // Only this lookup ignores case, so a child named "photometric" also matches; when several
        // children match, the first in child order wins.
        nde = root.getChild(TAG_PHOTOMETRIC, true);
        if(nde==null)
            return null;
        attr = nde.getAttribute("value");
        if(attr==null || attr.length()<=0)
            return null;
        photometric = DefaultParser.parseInt(attr);

        //load list of definitions if available
        ArrayList<SpotDefinition> spotDefinitions = null;
        // SpotNames is optional; without it spotDefinitions stays null, and the reconciliation
        // below treats that as zero definitions.
        NamedNode spotsRoot = root.getChild(TAG_SPOTNAMES);
        if(spotsRoot != null) {
            Collection<NamedNode> children = spotsRoot.getChildren();
            if(children != null) {
                spotDefinitions = new ArrayList<SpotDefinition>(children.size());

                for(NamedNode child : children) {
                    // An index of -1 means the child has no usable position, so its definition is
                    // appended after the current end of the list.
                    int index = -1;
                    int samples = 0;

                    // The child's node name becomes the spot name.
                    SpotDefinition def = new SpotDefinition(child.getName());

                    String value = child.getAttribute(TAG_SPOT_POSITION);
                    if(value != null && value.length()>0)
                        index = DefaultParser.parseInt(value);

                    value = child.getAttribute(TAG_SPOT_SAMPLES);
                    if(value != null && value.length()>0)
                        samples = DefaultParser.parseInt(value);

                    value = child.getAttribute(TAG_SPOT_OPACITY);
                    if(value != null && value.length()>0)
                        def.setOpacity(DefaultParser.parseDouble(value));

                    value = child.getAttribute(TAG_SPOT_PHOTO);
                    if(value != null && value.length()>0)
                        def.setPhotometric(DefaultParser.parseInt(value));

                    value = child.getAttribute(TAG_SPOT_BPS);
                    if(value != null && value.length()>0)
                        def.setBitsPerSample(DefaultParser.parseInt(value));

                    // The samples count decides how many S0..S(n-1) attributes are read, and
                    // missing ones stay 0; samples=3 with only S0="10" and S2="30" gives {10, 0,
                    // 30}. With no samples, setValues is never called.
                    if(samples > 0) {
                        int[] vals = new int[samples];
                        for(int j=0; j<samples; j++) {
                            value = child.getAttribute(TAG_SPOT_PREFIX + j);

                            if(value != null && value.length()>0)
                                vals[j] = DefaultParser.parseInt(value);
                        }
                        def.setValues(vals);
                    }
                    
                    String labL = child.getAttribute(TAG_SPOT_CIEL);
                    String labA = child.getAttribute(TAG_SPOT_CIEA);
                    String labB = child.getAttribute(TAG_SPOT_CIEB);
                    
                    // Lab values are set only when all three attributes are non-empty, and they
                    // are parsed with Double.parseDouble, so malformed text throws
                    // NumberFormatException here.
                    if((labL != null && labL.length() > 0) &&
                    		  (labA != null && labA.length() > 0) &&
                    		  (labB != null && labB.length() > 0)) {
                    	Double[] labValues = new Double[3];
                    	labValues[0] = Double.parseDouble(labL);
                    	labValues[1] = Double.parseDouble(labA);
                    	labValues[2] = Double.parseDouble(labB);
                    	def.setLabValues(labValues);
                    }
                    
                    String red = child.getAttribute(TAG_SPOT_RED);
                    String green = child.getAttribute(TAG_SPOT_GREEN);
                    String blue = child.getAttribute(TAG_SPOT_BLUE);
                	// RGB follows the same all-three rule and is parsed with Integer.parseInt, so
                	// non-numeric text throws.
                	if((red != null && red.length() > 0) 
                			&& (green != null && green.length() > 0) 
                			&& (blue != null && blue.length() > 0)) {
                		Integer[] rgb = new Integer[3];
                		rgb[0] = Integer.parseInt(red);
                		rgb[1] = Integer.parseInt(green);
                		rgb[2] = Integer.parseInt(blue);
                		def.setOriginalRGBValues(rgb);
                	}
                    
                	// The list is padded with nulls up to the index before set; from size 1 with
                	// index 3, nulls fill slots 1 to 3 and then slot 3 gets the definition. A
                	// later child with an equal or lower index overwrites that slot, even one
                	// filled by an append.
                	if(index >= 0) {
                		spotDefinitions.ensureCapacity(index + 1);
                		//expand array if necessary
                		for(int i=spotDefinitions.size(); i<=index; i++)
                			spotDefinitions.add(null);
                		
                		spotDefinitions.set(index, def);
                	}
                	else {
                		spotDefinitions.add(def);
                	}
                		
                	
                } //end foreach child of spotsRoot
            } //end if children != null
        } //end if spotsRoot != null

        ColorInfo colorInfo = new ColorInfo(numColors, numSpotColors, hifiMode, photometric);
        if(spotDefinitions!=null)
            colorInfo.setSpotDefinitions(spotDefinitions);

        // size counts null gaps too; with NumSpotColor=2 and definitions at positions 0 and 3,
        // size is 4, so spot count becomes 4 and NumColor grows by 2.
        int size = (spotDefinitions==null) ? 0 : spotDefinitions.size();
        if(numSpotColors != size) {
        	
        	if(size > numSpotColors) {
        		colorInfo.setNumSpotColors(size);
        		int diff = size - numSpotColors;
        		colorInfo.setNumColors(colorInfo.getNumColors() + diff);
        	}
        	else {
	            //make sure all spot colors exist
	            for(int i=size; i<numSpotColors; i++)
	                colorInfo.addSpotDefinition(new SpotDefinition(colorInfo.getNextSpotName()), false);
        	}
            
        }

        return colorInfo;

    } //end load


    /**
     * Does nothing if either argument is null; the whole ColorInfo subtree is built detached and
     * attached to parent only at the end.
     */
    public static void save(ColorInfo ci, NamedNode parent) {
        if(ci == null || parent == null)
            return;

        NamedNode colorInfo = parent.createNamedNode(TAG_COLORINFO);

        // Children are attached with addTo, which appends, so the order written is NumColor,
        // NumSpotColor, HiFiMode, Photometric and then SpotNames.
        NamedNode nde = colorInfo.createNamedNode(TAG_NUMCOLOR);
        nde.setAttribute("value", String.valueOf(ci.getNumColors()));
        nde.addTo(colorInfo);

        nde = colorInfo.createNamedNode(TAG_NUMSPOTCOLOR);
        nde.setAttribute("value", String.valueOf(ci.getNumSpotColors()));
        nde.addTo(colorInfo);

        nde = colorInfo.createNamedNode(TAG_HIFIMODE);
        nde.setAttribute("value", String.valueOf(ci.getHiFiMode()));
        nde.addTo(colorInfo);

        nde = colorInfo.createNamedNode(TAG_PHOTOMETRIC);
        nde.setAttribute("value", String.valueOf(ci.getPhotometric()));
        nde.addTo(colorInfo);
        
        // position advances for every list slot, null or not, so written positions match list
        // indices.
        int position = 0;

        ArrayList<SpotDefinition> definitions = ci.getSpotDefinitions();
        if(definitions != null && definitions.size() > 0) {
            NamedNode spotNames = colorInfo.createNamedNode(TAG_SPOTNAMES);

            for(SpotDefinition def : definitions) {
                // A null slot writes nothing but still uses up a position number, leaving a gap
                // that load refills with null.
                if(def == null) {
                    position++;
                    continue;
                }
            	
                NamedNode nm = spotNames.createNamedNode(def.getName());
                nm.setAttribute(TAG_SPOT_POSITION, Integer.toString(position++));
                
                // load reads only as many S attributes as this samples value gives, whatever the
                // length of the values array written below.
                nm.setAttribute(TAG_SPOT_SAMPLES,
                        Integer.toString(def.getSamples()));
                nm.setAttribute(TAG_SPOT_OPACITY,
                        Double.toString(def.getOpacity()));
                nm.setAttribute(TAG_SPOT_PHOTO,
                        Integer.toString(def.getPhotometric()));
                nm.setAttribute(TAG_SPOT_BPS,
                        Integer.toString(def.getBitsPerSample()));

                int[] values = def.getValues();
                if(values != null) {
                    for(int j=0; j<values.length; j++)
                        nm.setAttribute(TAG_SPOT_PREFIX + j,
                                Integer.toString(values[j]));
                }
                
                Integer[] rgbValues = def.getOriginalRGBValues();
                // RGB is written only when the array and all three entries are non-null, mirroring
                // the all-three check in load.
                if((rgbValues != null) && 
                    (rgbValues[0]!=null) && (rgbValues[1]!=null) && (rgbValues[2]!=null)) {
                		nm.setAttribute(TAG_SPOT_RED, Integer.toString(rgbValues[0]));
                		nm.setAttribute(TAG_SPOT_GREEN, Integer.toString(rgbValues[1]));
                		nm.setAttribute(TAG_SPOT_BLUE, Integer.toString(rgbValues[2]));
                }
                
                Double[] labVals = def.getLabValues();
                if((labVals != null) &&
                	(labVals[0] != null) && (labVals[1] != null) && (labVals[2] != null)) {
                		nm.setAttribute(TAG_SPOT_CIEL, Double.toString(labVals[0]));
                		nm.setAttribute(TAG_SPOT_CIEA, Double.toString(labVals[1]));
                		nm.setAttribute(TAG_SPOT_CIEB, Double.toString(labVals[2]));
                }
                
                nm.addTo(spotNames);
            } //end foreach definition

            // A list holding only nulls still produces an empty SpotNames node, which load reads
            // back as an empty list.
            spotNames.addTo(colorInfo);
        } //end if definitions != null

        colorInfo.addTo(parent);

    } //end save(ci, parent)

} //end ColorInfoParser
