package onyx.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.printer.ScreenData;
import onyx.printer.ScreenSetup;

public abstract class ScreenSetupParser 
{
	/*******************************
	 * Begin "constants" for the dtd
	 *******************************/	
    public static final String TAG_LPI = "lpi";
    public static final String TAG_ANGLE = "angle";
    public static final String TAG_FUNCTION = "function";
    public static final String TAG_PLACEMENT = "placement";
    public static final String TAG_SHADES = "shades";
    
    
    /**
     * Returns null when no child has lpi, angle and function all set.
     */
    public static ScreenSetup load(NamedNode screenSetupNode) {
    	
    	// get this one set with all of its screen data
    	ScreenSetup result;
    	
    	// for each one, build the screendata and add
    	NamedNode tempNode;
    	
    	double lpi;
    	double angle;
    	int function;
    	int placement = -1; // not all screen types support this field
    	int shades = -1; // not all screen types support this field
    	
    	// will hold data to pass to SS
    	ArrayList<ScreenData> data = new ArrayList<ScreenData>();
    	
    	for (Iterator it = screenSetupNode.getChildren().iterator(); it.hasNext();)
    	{
    		tempNode = (NamedNode)it.next();
    		// Reset for each child so optional values from one screen do not carry into the next.
    		placement = -1;
    		shades = -1;
    		
    		// we need 3 things ... lpi, angle, function - don't just take -1 for them
    		
    		if ((tempNode.getAttribute(ScreenSetupParser.TAG_LPI) != null) && (tempNode.getAttribute(ScreenSetupParser.TAG_LPI).length() > 0))
    			lpi = DefaultParser.parseDouble(tempNode.getAttribute(ScreenSetupParser.TAG_LPI));
    		else continue;
    		
    		if ((tempNode.getAttribute(ScreenSetupParser.TAG_ANGLE) != null) && (tempNode.getAttribute(ScreenSetupParser.TAG_ANGLE).length() > 0))
    			angle = DefaultParser.parseDouble(tempNode.getAttribute(ScreenSetupParser.TAG_ANGLE));
    		else continue;
    		
    		if ((tempNode.getAttribute(ScreenSetupParser.TAG_FUNCTION) != null) && (tempNode.getAttribute(ScreenSetupParser.TAG_FUNCTION).length() > 0))
    			function = DefaultParser.parseInt(tempNode.getAttribute(ScreenSetupParser.TAG_FUNCTION));
    		else continue; 
    		
    		// Placement and shades are optional and stay -1 when absent.
    		if ((tempNode.getAttribute(ScreenSetupParser.TAG_PLACEMENT) != null) && (tempNode.getAttribute(ScreenSetupParser.TAG_PLACEMENT).length() > 0))
    			placement = DefaultParser.parseInt(tempNode.getAttribute(ScreenSetupParser.TAG_PLACEMENT));
    		if ((tempNode.getAttribute(ScreenSetupParser.TAG_SHADES) != null) && (tempNode.getAttribute(ScreenSetupParser.TAG_SHADES).length() > 0))
    			shades = DefaultParser.parseInt(tempNode.getAttribute(ScreenSetupParser.TAG_SHADES));
    		
    		data.add(new ScreenData(tempNode.getName(),lpi,angle,function,placement, shades));
    	}
    	
    	// if there is no data, don't try and make a SS
    	if (data.size() > 0)
    		result = new ScreenSetup(screenSetupNode.getName(), data);
    	else return null;
    	
    	return result;        	
    }
    
    public static void save(ScreenSetup ss, NamedNode nodeToAddTo) {
    	// so we can add the new branch
    	if ((ss == null) || (nodeToAddTo == null)) return;
    	
    	// set the proposed node to create
    	NamedNode nodeToCreate = nodeToAddTo.createNamedNode(ss.getName());
    	
    	// pull out the data
    	Collection data = ss.getData();
    	if (data != null)
    	{
        	for (Iterator it = data.iterator(); it.hasNext(); )
        	{
        		ScreenData sd = (ScreenData)it.next();
            	
            	NamedNode node = nodeToCreate.createNamedNode(sd.getName());
            	node.setAttribute(ScreenSetupParser.TAG_LPI, DefaultParser.standardizeFloat(String.valueOf(sd.getLPI())));
            	node.setAttribute(ScreenSetupParser.TAG_ANGLE, DefaultParser.standardizeFloat(String.valueOf(sd.getAngle())));
            	node.setAttribute(ScreenSetupParser.TAG_FUNCTION, String.valueOf(sd.getFunction()));
            	int shades = sd.getShades();
            	// -1 marks an unused field, so leaving it out on save gives -1 again on load.
            	if (shades != -1) node.setAttribute(ScreenSetupParser.TAG_SHADES, String.valueOf(shades));
            	int placement = sd.getPlacement();
            	if (placement != -1) node.setAttribute(ScreenSetupParser.TAG_PLACEMENT, String.valueOf(placement));
            	node.addTo(nodeToCreate);
        	}
    	}
    	// The setup node is attached even when it has no screen data, and such a node loads back
    	// as null.
    	nodeToCreate.addTo(nodeToAddTo);
    }
}
