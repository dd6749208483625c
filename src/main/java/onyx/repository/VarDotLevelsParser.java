package onyx.repository;

import java.util.Map;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;

/**
 * varDotLevels are saved as an array of ints.
 * These are saved as attributes of a named node with the tag name VarDotLvls. 
 **/
public abstract class VarDotLevelsParser
{
	// Varible Dot Level Tag
	private static final String		TAG_VARDOTLEVEL				= "VarDotLvls";
	
	public static int[] load(NamedNode node)
	{
		if(node == null) return null;

		// get all the levels
		Map<String,String> attributes = node.getAttributes();
		// The array size is the attribute count, so levels are expected to be named L0 up to
		// L(n-1); a missing index stays 0.
		int numLevels = attributes.size();
		int[] levels = new int[numLevels];
		String value = null;
		for(int i = 0; i < numLevels; i ++)
		{
			// With attributes L0 and L2 only, the size is 2 and L2 is never read.
			value = attributes.get("L" + i);
			if(value != null && value.length() > 0)
			{
				levels[i] = DefaultParser.parseInt(value);
			}
		}
		return levels;
	}

	public static void save(int[] levels, NamedNode parent)
	{
		if(levels == null || parent == null)
			return;

		// add level attributes
		NamedNode varDotNode = parent.createNamedNode(TAG_VARDOTLEVEL); 
		for(int i = 0; i < levels.length; i++)
		{
			// Each level is saved as attribute "L" plus its index, so {5, 7} is saved as L0="5"
			// and L1="7".
			varDotNode.setAttribute("L" + i, String.valueOf(levels[i]));		
		}
		varDotNode.addTo(parent);
	}

}
