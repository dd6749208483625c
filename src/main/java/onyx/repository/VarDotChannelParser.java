package onyx.repository;

import java.util.Collection;
import java.util.Vector;

import onyx.framework.repository.NamedNode;
import onyx.printer.Curve;
import onyx.printer.VarDotChannel;

/**
 * A VarDotChannel is wrapper containing a coverage Curve and a set of transitions.
 */
public abstract class VarDotChannelParser
{
	// how to load a VarDotChannel
	//	<Chan#>
	//		<Coverage>
	//		<Transitions>
	
	public static final String ATTRIBUTE_INK		= "ink";
	public static final String TAG_CHAN				= "Chan";
	public static final String TAG_TRANSITIONS		= "Transitions";
	public static final String TAG_COVERAGE			= "Coverage";
	public static final String TAG_TRANSITION		= "Transition";
	public static final String TAG_POINT			= "Point";


	private static void getTransitions(Vector<Curve> c, NamedNode node)
	{
		// Every child is read as a curve in child order; children that give no curve are left out.
		if(c == null || node == null) return;
		
		Collection<NamedNode> childNodes = node.getChildren();
		for(NamedNode tempNode : childNodes)
		{
			Curve curve = CurveParser.load(tempNode);
			if(curve != null)
				c.add(curve);
		}
	}
	
	public static VarDotChannel load(NamedNode node)
	{
		if(node == null) return null;
		
		VarDotChannel varDot = null;

		// get the coverage value
		NamedNode coverageNode = node.getChild(TAG_COVERAGE);
		// if we don't have a value node then the load failed.
		if(coverageNode == null) return null;
		Curve coverage = CurveParser.load(coverageNode);
		
		// get transitions
		Vector<Curve> transitions = new Vector<Curve>();
		NamedNode transitionsNode = node.getChild(TAG_TRANSITIONS);
		// if we don't have a transitionsNode node return null
		if(transitionsNode == null) return null;
		getTransitions(transitions, transitionsNode);
		
		// build the new varDot
		varDot = new VarDotChannel(node.getAttribute(ATTRIBUTE_INK));
		
		// add the coverage and transitions
		varDot.setCoverage(coverage);
		varDot.setTransitions(transitions);
		
		return varDot;
	}

	public static void save(VarDotChannel varDot, int channel, NamedNode parent)
	{
		if(varDot == null || parent == null)
			return;

		// Channel tags carry the index, so channel 2 is saved as "Chan2".
		NamedNode channelNode = parent.createNamedNode(TAG_CHAN + channel);
		channelNode.setAttribute(ATTRIBUTE_INK,  varDot.getName());

		// add coverage
		Curve coverage = varDot.getCoverage();
		if (coverage != null)
		{
			CurveParser.save(TAG_COVERAGE, coverage, channelNode);
		}

		// add transitions
		Vector<Curve> transitions = varDot.getTransitions();
		// The Transitions node is always written, even when empty, so load() can find it.
		NamedNode transitionsNode = channelNode.createNamedNode(TAG_TRANSITIONS);

		// Transitions are saved as Transition0, Transition1 and so on; load reads them back in
		// child order, not by these names.
		for(int i = 0; i < transitions.size(); i++)
		{
			Curve curve = transitions.get(i);
			CurveParser.save(TAG_TRANSITION + i, curve, transitionsNode);
		}
		transitionsNode.addTo(channelNode);
		channelNode.addTo(parent);
	}
}
