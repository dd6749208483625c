package onyx.framework.color.colorspace;

import java.awt.Color;
import java.awt.color.ColorSpace;

/**
 * Color that keeps its components in the color space it was made in, OnxColorSpaces included.
 * Components run 0..1 as in java.awt.Color; an OnxColorSpace works on 0..255 values, so they
 * are scaled by its maximum value on the way in and out. The sRGB value (getRGB, getRed...) is
 * the color space's own conversion.
 */
@SuppressWarnings("serial")
public class OnxColor extends Color
{
	/**
	 * Null for colors built from RGB ints; then every override defers to java.awt.Color.
	 */
	private final ColorSpace colorSpace;
	private final float[] components;
	private final float alpha;

	public OnxColor(int r, int g, int b)
	{
		this(r, g, b, 255);
	}

	public OnxColor(int r, int g, int b, int a)
	{
		super(r, g, b, a);
		colorSpace = null;
		components = null;
		alpha = a / 255f;
	}

	public OnxColor(int rgb)
	{
		super(rgb);
		colorSpace = null;
		components = null;
		alpha = 1f;
	}

	/**
	 * @param cs the color space
	 * @param components one value per component of cs, each 0..1
	 * @param alpha 0..1
	 */
	public OnxColor(ColorSpace cs, float[] components, float alpha)
	{
		// The packed ARGB is what getRGB and getRed report, built in a static helper because the
		// super call must come first.
		super(toARGB(cs, components, alpha), true);
		this.colorSpace = cs;
		// Cloned so later changes to the caller's array do not alter this color.
		this.components = components.clone();
		this.alpha = alpha;
	}

	/** The sRGB value (0..1 each) of the given components of cs. */
	private static float[] toRGB(ColorSpace cs, float[] components)
	{
		if (cs instanceof OnxColorSpace)
		{
			// OnxColorSpaces take 0..255 values, so the 0..1 components are scaled by each maximum
			// first.
			float[] values = new float[cs.getNumComponents()];
			for (int i = 0; i < values.length; i++)
				values[i] = components[i] * cs.getMaxValue(i);
			return cs.toRGB(values);
		}
		return cs.toRGB(components);
	}

	private static int toARGB(ColorSpace cs, float[] components, float alpha)
	{
		float[] rgb = toRGB(cs, components);
		return (channel(alpha) << 24) | (channel(rgb[0]) << 16) | (channel(rgb[1]) << 8) | channel(rgb[2]);
	}

	private static int channel(float f)
	{
		// Rounds and clamps, so 0.5 gives 128 and out-of-range values such as 1.02 give 255.
		return Math.max(0, Math.min(255, Math.round(f * 255f)));
	}

	/** The complement of a color: each RGB channel turned to 255 minus its value, alpha kept. */
	public static Color inverse(Color c)
	{
		// E.g. (10, 200, 255) becomes (245, 55, 0); the result is a plain Color.
		return new Color(255 - c.getRed(), 255 - c.getGreen(), 255 - c.getBlue(), c.getAlpha());
	}

	@Override
	public ColorSpace getColorSpace()
	{
		return colorSpace == null ? super.getColorSpace() : colorSpace;
	}

	@Override
	public float[] getColorComponents(float[] compArray)
	{
		if (colorSpace == null)
			return super.getColorComponents(compArray);
		// A given compArray must hold at least one value per component.
		float[] out = compArray == null ? new float[components.length] : compArray;
		System.arraycopy(components, 0, out, 0, components.length);
		return out;
	}

	@Override
	public float[] getComponents(float[] compArray)
	{
		if (colorSpace == null)
			return super.getComponents(compArray);
		float[] out = compArray == null ? new float[components.length + 1] : compArray;
		System.arraycopy(components, 0, out, 0, components.length);
		out[components.length] = alpha;
		return out;
	}

	/** The components converted into cspace (0..1 each), through sRGB. */
	@Override
	public float[] getColorComponents(ColorSpace cspace, float[] compArray)
	{
		// Only the same space returns the stored components unchanged. Any other space is reached
		// from the sRGB value, so a split among extra inks does not carry over.
		if (colorSpace != null && cspace.equals(colorSpace))
			return getColorComponents(compArray);
		float[] rgb = getRGBColorComponents(null);
		float[] result;
		if (cspace instanceof OnxColorSpace)
		{
			result = cspace.fromRGB(rgb);
			for (int i = 0; i < result.length; i++)
				result[i] /= cspace.getMaxValue(i);
		}
		else if (cspace.isCS_sRGB())
			result = rgb;
		else
			result = cspace.fromCIEXYZ(ColorSpace.getInstance(ColorSpace.CS_sRGB).toCIEXYZ(rgb));
		if (compArray == null)
			return result;
		System.arraycopy(result, 0, compArray, 0, result.length);
		return compArray;
	}

	@Override
	public float[] getComponents(ColorSpace cspace, float[] compArray)
	{
		float[] cc = getColorComponents(cspace, null);
		float[] out = compArray == null ? new float[cc.length + 1] : compArray;
		System.arraycopy(cc, 0, out, 0, cc.length);
		// Alpha comes from the packed 8-bit value here, not from the stored float.
		out[cc.length] = getAlpha() / 255f;
		return out;
	}
}
