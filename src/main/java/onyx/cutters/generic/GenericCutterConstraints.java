package onyx.cutters.generic;

import onyx.cutters.generichpgl.GenericHPGLCutterConstraints;

/**
 * Registration marks for the generic cutter: the corner marks of the generic HPGL cutters; the
 * driver takes the top left one as its origin.
 */
public class GenericCutterConstraints extends GenericHPGLCutterConstraints {

	/**
	 * Every margin and mark comes unchanged from GenericHPGLCutterConstraints.
	 */
	public GenericCutterConstraints() {
		super();
	}
}
