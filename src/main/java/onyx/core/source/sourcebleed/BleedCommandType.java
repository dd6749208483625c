/*
 * Enumerates four bleed command kinds: type, color, size and placement.
 */
package onyx.core.source.sourcebleed;

public enum BleedCommandType
{
	TYPE, COLOR, SIZE, PLACEMENT
}
