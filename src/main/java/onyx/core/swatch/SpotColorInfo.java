package onyx.core.swatch;

/**
 * A spot (named) colour of a swatch.
 */
public class SpotColorInfo
{
}
