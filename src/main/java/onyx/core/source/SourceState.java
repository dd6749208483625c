/*
 * The interpretation states a source can be in, including failure.
 */
package onyx.core.source;

public enum SourceState
{
	UNINTERPRETED,
	INTERPRETED,
	INTERPRETING_FAILED;
}
