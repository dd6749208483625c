/*
 * Converts a VarDotResCurve to and from one named node that holds the resolution in its "value"
 * attribute and the curve set as its children. Load returns null if the node, the resolution or
 * the curve set is missing.
 */
package onyx.repository;

import onyx.framework.repository.NamedNode;
import onyx.printer.VarDotCurves;
import onyx.printer.VarDotResCurve;

public abstract class VarDotResCurveParser
{
	// how to load a VarDotResCurve
	//	<ResCurves# value=resolution>
	//		<VarDotCurves>
	//	</ResCurves#>

	public static final String TAG_RESCURVES			= "ResCurves";

	public static VarDotResCurve load(NamedNode node)
	{
		if(node == null) return null;
		// get resolution
		String res = node.getAttribute("value");
		if(res == null || res.length() == 0)
			return null;

		// The curve children sit directly under this node, not under a separate wrapper node.
		VarDotCurves curves = VarDotCurvesParser.load(node);
		if(curves == null)
			return null;

		VarDotResCurve resCurve;
		resCurve = new VarDotResCurve(res, curves);

		return resCurve;
	}

	public static void save(VarDotResCurve resCurve, int index, NamedNode parent)
	{
		if(resCurve == null || parent == null)
			return;
		
		// The index is appended to the tag, so index 2 gives "ResCurves2"; load ignores the
		// number.
		NamedNode resCurveNode = parent.createNamedNode(TAG_RESCURVES + index);
		resCurveNode.setAttribute("value", resCurve.getRes());
		VarDotCurvesParser.save(resCurve.getVarDotCurves(), resCurveNode);
		resCurveNode.addTo(parent);
	}
}
