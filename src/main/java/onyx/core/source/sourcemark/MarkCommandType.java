package onyx.core.source.sourcemark;

/**
 * Tags which mark kind a mark edit changes, passed to setSourceMarks.
 */
public enum MarkCommandType
{
	REGISTRATION, CROP, OUTLINE, CUSTOM, OVERLAP, ZERO_LINE, DOTTED_OVERLAP, DOTTED_TOP, DOTTED_LEFT, DOTTED_BOTTOM, DOTTED_RIGHT
}
