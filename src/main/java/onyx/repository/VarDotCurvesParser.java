package onyx.repository;

import onyx.framework.repository.NamedNode;
import onyx.printer.VarDotCurve;
import onyx.printer.VarDotCurves;

public abstract class VarDotCurvesParser
{
	// how to load VarDotCurves
	//	<parent>
	//		<SingleCurve>
	//		<FirstCurve>
	//		<NextCurve>
	//	</parent>
	public static final String TAG_SINGLECURVE	= "SingleCurve";
	public static final String TAG_FIRSTCURVE	= "FirstCurve";
	public static final String TAG_NEXTCURVE	= "NextCurve";
	
	public static VarDotCurves load(NamedNode node)
	{
		// All three curves must be found and load, or the result is null.
		if(node == null) return null;
		VarDotCurves varDot = null;

		// get SingleCurve value from node
		NamedNode tempNode = node.getChild(TAG_SINGLECURVE);
		if(tempNode == null)
			return null;
			
		VarDotCurve singleCurve = VarDotCurveParser.load(tempNode);
		if(singleCurve == null)
			return null;
		
		// get FirstCurve value from node
		tempNode = node.getChild(TAG_FIRSTCURVE);
		if(tempNode ==  null)
			return null;
		VarDotCurve firstCurve = VarDotCurveParser.load(tempNode);
		if(firstCurve == null)
			return null;

		// get NextCurve value from node
		tempNode = node.getChild(TAG_NEXTCURVE);
		if(tempNode == null)
			return null;
		VarDotCurve nextCurve = VarDotCurveParser.load(tempNode);
		if(nextCurve == null)
			return null;
		
		
		// create and set values
		varDot = new VarDotCurves(singleCurve, firstCurve, nextCurve);
		return varDot;
	}

	public static void save(VarDotCurves varDot,NamedNode parent)
	{
		if(varDot == null || parent == null)
			return;
		
		// save singlecurve
		VarDotCurveParser.save(varDot.getSingleCurve(), parent); 
		
		// save firstCurve
		VarDotCurveParser.save(varDot.getFirstCurve(), parent);

		// save nextCurve
		VarDotCurveParser.save(varDot.getNextCurve(), parent);
	}
}
