package onyx.framework.color.spotcolor;

import java.awt.Color;

/**
 * A named spot color and the color that shows it. Spot colors sort by name.
 */
public class SpotColor implements Comparable<SpotColor>
{
	private final String name;
	private final Color color;

	public SpotColor(String name, Color color)
	{
		this.name = name;
		this.color = color;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * @return The colour's components in the given colour space.
	 */
	public float[] getPixel(java.awt.color.ColorSpace colorSpace)
	{
		return color.getColorComponents(colorSpace, null);
	}

	public Color getColor()
	{
		return color;
	}

	public int compareTo(SpotColor other)
	{
		// Ignores case, while equals needs the same case and the same color, so two colors can
		// compare as 0 without being equal.
		return String.CASE_INSENSITIVE_ORDER.compare(name, other.name);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof SpotColor))
			return false;
		SpotColor other = (SpotColor) obj;
		return (name == null ? other.name == null : name.equals(other.name))
				&& (color == null ? other.color == null : color.equals(other.color));
	}

	@Override
	public int hashCode()
	{
		// Built from the same fields as equals, so equal colors hash alike.
		return (name == null ? 0 : name.hashCode()) * 31 + (color == null ? 0 : color.hashCode());
	}

	@Override
	public String toString()
	{
		return name;
	}
}
