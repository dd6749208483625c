package onyx.repository;

import java.util.Collection;
import java.util.Vector;

import onyx.framework.repository.NamedNode;
import onyx.printer.Curve;
import onyx.printer.VarDotCurve;

public abstract class VarDotCurveParser
{
	// how to load a VarDotCurve
	//	<name>
	//		<Coverage> (optional)
	//		<Lo>Collection of leaf Nodes, 1 per channel</Lo>
	//		<Mid>Collection of leaf Nodes, 1 per channel</Mid>
	//		<Hi>Collection of leaf Nodes, 1 per channel</Hi>
	//	</name>
	public static final String TAG_LOW				= "Lo";
	public static final String TAG_MID				= "Mid";
	public static final String TAG_HIGH				= "Hi";
	public static final String TAG_COVERAGE			= "Coverage";
	public static final String TAG_TRANSITION		= "Transition";
	public static final String TAG_POINT			= "Point";


	private static void getTransitions(Vector<Curve> c, NamedNode node)
	{
		if(c == null || node == null) return;
		
		Collection<NamedNode> childNodes = node.getChildren();
		for(NamedNode tempNode : childNodes)
		{
			Curve curve = CurveParser.load(tempNode);
			if(curve != null)
				c.add(curve);
		}
	}
	
	public static VarDotCurve load(NamedNode node)
	{
		if(node == null) return null;
		
		VarDotCurve varDot = null;

		// get the coverage value
		NamedNode coverageNode = node.getChild(TAG_COVERAGE);
		Curve coverage = null;
		// Coverage is optional here, unlike in VarDotChannelParser.
		if(coverageNode != null)
			coverage = CurveParser.load(coverageNode);
	
		// get low transitions
		Vector<Curve> low = new Vector<Curve>();
		NamedNode lowNode = node.getChild(TAG_LOW);
		// if we don't have a lowNode return null
		if(lowNode == null) return null;
		getTransitions(low, lowNode);
		
		// get mid transitions
		Vector<Curve> mid = new Vector<Curve>();
		NamedNode midNode = node.getChild(TAG_MID);
		// if we don't have a midNode return null
		if(midNode == null) return null;
		getTransitions(mid, midNode);

		// get high transitions
		Vector<Curve> high = new Vector<Curve>();
		NamedNode highNode = node.getChild(TAG_HIGH);
		// if we don't have a highNode return null
		if(highNode == null) return null;
		getTransitions(high, highNode);

		// build the new varDot
		varDot = new VarDotCurve(node.getName());
		
		// add the coverage and transitions
		varDot.setCoverage(coverage);
		varDot.setLow(low);
		varDot.setMid(mid);
		varDot.setHigh(high);
		
		return varDot;
	}

	public static void save(VarDotCurve varDot, NamedNode parent)
	{
		if(varDot == null || parent == null)
			return;
		
		// The node is named after the curve, so load() must be given a node with that name.
		NamedNode varDotNode = parent.createNamedNode(varDot.getName());
		Curve curve;
		
		// add coverage
		Curve coverage = varDot.getCoverage();
		if (coverage != null)
			CurveParser.save(TAG_COVERAGE, coverage, varDotNode);

		// add low curves
		Vector<Curve> low = varDot.getLow();
		NamedNode lowNode = varDotNode.createNamedNode(TAG_LOW);
		for(int i = 0; i < low.size(); i++)
		{
			curve = low.get(i);
			CurveParser.save(TAG_TRANSITION + i, curve, lowNode);
		}
		lowNode.addTo(varDotNode);

		// add mid
		Vector<Curve> mid = varDot.getMid();
		NamedNode midNode = varDotNode.createNamedNode(TAG_MID);
		for(int i = 0; i < mid.size(); i++)
		{
			curve = mid.get(i);
			CurveParser.save(TAG_TRANSITION + i, curve, midNode);
		}
		midNode.addTo(varDotNode);
		
		// add high
		Vector<Curve> high = varDot.getHigh();
		NamedNode highNode = varDotNode.createNamedNode(TAG_HIGH);
		for(int i = 0; i < high.size(); i++)
		{
			curve = high.get(i);
			CurveParser.save(TAG_TRANSITION + i, curve, highNode);
		}
		highNode.addTo(varDotNode);

		
		varDotNode.addTo(parent);
	}
}
