/*
 * Holds the settings for one piece of variable text (placement rectangle, fit mode, justification,
 * font name, weight, posture, size and colors) and turns them into a ParagraphAnnotation for a
 * given string and resolution. Instances are filled by the field initializers, the
 * optional-argument constructor, setProperties or clone. getAnnotation then scales the placement
 * and font to the target resolution and builds the annotation. The copy constructor and clone both
 * go through setProperties, so a copy gets its own Rectangle while Justification and Color
 * references are shared.
 */
package onyx.core.source.variabledata;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.util.HashMap;

import javax.swing.JLabel;

import onyx.core.source.variabledata.IVariableDataFactory.IVariableDataProperty;
import onyx.core.source.variabledata.IVariableDataFactory.Type;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.ParagraphAnnotation;
import onyx.framework.media.jai.annotations.ParagraphAnnotation.Fit;
import onyx.framework.utils.FontUtil;
import onyx.framework.utils.Justification;
import onyx.framework.utils.Resolution;

public class TextAnnotationProperties implements Cloneable, IVariableDataProperty {

	/**
	 * Used when getAnnotation receives no resolution: 72 per inch on both axes, so the font size
	 * is applied in points.
	 */
	protected final static Resolution pointResolution = new Resolution(72, 72);

	public Rectangle placement = new Rectangle();
	public Fit placeFit = Fit.WrapX;

	public Justification justification = new Justification();

	public String fontName = defaultFontName;
	public float fontWeight = TextAttribute.WEIGHT_REGULAR;
	public float fontPosture = TextAttribute.POSTURE_REGULAR;
	public int fontSize = 12;

	public Color foregroundColor = Color.BLACK;
	public boolean extendedFont = false;

	public Color backgroundColor = null;

	/**
	 * Taken from the default Swing label font when the class loads; fontName starts from this
	 * value.
	 */
	private static String defaultFontName = new JLabel().getFont()
			.getFontName();

	public TextAnnotationProperties() {
	};

	/**
	 * A null reference or a zero number keeps the field's default, so passing null and 0
	 * everywhere gives the same state as the no-argument constructor. extendedFont is the one
	 * value always taken. The placement is copied, while the justification reference is stored as
	 * given.
	 */
	public TextAnnotationProperties(Rectangle placement, Fit placeFit,
			Justification justification, String fontName, float fontWeight,
			float fontPosture, int fontSize, Color foregroundColor,
			Color backgroundColor, boolean extendedFont) {

		this();

		if (placement != null) {
			this.placement = new Rectangle(placement);
		}

		if (placeFit != null) {
			this.placeFit = placeFit;
		}

		if (justification != null) {
			this.justification = justification;

		}

		if (fontName != null) {
			this.fontName = fontName;
		}

		if (fontWeight != 0) {
			this.fontWeight = fontWeight;
		}

		if (fontPosture != 0) {
			this.fontPosture = fontPosture;
		}

		if (fontSize != 0) {
			this.fontSize = fontSize;
		}

		if (foregroundColor != null) {
			this.foregroundColor = foregroundColor;
		}

		if (backgroundColor != null) {
			this.backgroundColor = backgroundColor;
		}

		this.extendedFont = extendedFont;

	}

	/**
	 * A null source leaves every field at its default.
	 */
	public TextAnnotationProperties(TextAnnotationProperties other) {
		this();
		if (other != null) {
			setProperties(other);
		}
	}

	/**
	 * Builds a ParagraphAnnotation for the text from this object's placement, font and colors,
	 * converted for the given resolution; a null resolution falls back to pointResolution.
	 */
	public Annotation getAnnotation(String text, Resolution resolution) {
		if (resolution == null) {
			resolution = pointResolution;
		}

		// Replaces a null placement in the field itself, so the conversion below never sees null.
		if (placement == null)
			placement = new Rectangle();

		// This local shadows the field, so the stored placement keeps its units and is not changed
		// by the conversion.
		Rectangle placement = resolution.mm2Pixels(this.placement);

		// A plain base font of size 12 with the chosen name goes to FontUtil.getFont, which
		// derives the font for fontSize at this resolution.
		Font scalableFont = new Font(fontName, Font.PLAIN, 12);
		Font font = FontUtil.getFont(scalableFont, fontSize, resolution);

		final HashMap<TextAttribute, Object> textAttributeMap = new HashMap<TextAttribute, Object>();

		textAttributeMap.put(TextAttribute.FONT, font);
		textAttributeMap.put(TextAttribute.FAMILY, font.getFamily());
		textAttributeMap.put(TextAttribute.FOREGROUND, foregroundColor);
		textAttributeMap.put(TextAttribute.WEIGHT, fontWeight);
		textAttributeMap.put(TextAttribute.POSTURE, fontPosture);
		textAttributeMap.put(TextAttribute.SIZE, font.getSize());
		textAttributeMap.put(TextAttribute.TRANSFORM, font.getTransform());

		// Rebuilds the font from the map so the stored weight and posture apply on top of the
		// scaled size and transform.
		font = new Font(textAttributeMap);

		return new ParagraphAnnotation(text, font, placement, backgroundColor,
				placeFit, justification);
	}

	@Override
	public Type getType() {
		return Type.text;
	}

	/**
	 * Returns the stored rectangle itself, so a caller's edits change this object; only a null
	 * field yields a fresh empty one.
	 */
	@Override
	public Rectangle getPlacement() {
		if (placement == null)
			return new Rectangle();

		return placement;
	}

	/**
	 * Stores a copy; a null argument throws NullPointerException from the Rectangle copy
	 * constructor.
	 */
	@Override
	public void setPlacement(Rectangle placement) {
		this.placement = new Rectangle(placement);
	}

	@Override
	public void setProperties(IVariableDataProperty item) {

		if (item == null) {
			return;
		}

		// Any other IVariableDataProperty type fails here with ClassCastException, and a source
		// with a null placement fails on the copy below.
		TextAnnotationProperties other = (TextAnnotationProperties) item;

		this.placement = new Rectangle(other.placement);
		this.placeFit = other.placeFit;

		this.justification = other.justification;

		this.fontName = other.fontName;
		this.fontWeight = other.fontWeight;
		this.fontPosture = other.fontPosture;
		this.fontSize = other.fontSize;

		this.foregroundColor = other.foregroundColor;
		this.backgroundColor = other.backgroundColor;
		this.extendedFont = other.extendedFont;
	}

	@Override
	public TextAnnotationProperties clone() {
		TextAnnotationProperties clone;
		try {
			clone = (TextAnnotationProperties) super.clone();

			// super.clone shares the placement Rectangle with this object; copying from this gives
			// the clone its own rectangle.
			clone.setProperties(this);
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
		return clone;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;

		TextAnnotationProperties that = (TextAnnotationProperties) obj;

		if (extendedFont != that.extendedFont)
			return false;
		// Float.compare treats NaN as equal to NaN and tells 0.0f apart from -0.0f, unlike ==.
		if (Float.compare(that.fontPosture, fontPosture) != 0)
			return false;
		if (fontSize != that.fontSize)
			return false;
		if (Float.compare(that.fontWeight, fontWeight) != 0)
			return false;
		if (backgroundColor != null ? !backgroundColor
				.equals(that.backgroundColor) : that.backgroundColor != null)
			return false;
		if (fontName != null ? !fontName.equals(that.fontName)
				: that.fontName != null)
			return false;
		if (foregroundColor != null ? !foregroundColor
				.equals(that.foregroundColor) : that.foregroundColor != null)
			return false;
		if (justification != null ? !justification.equals(that.justification)
				: that.justification != null)
			return false;
		if (placeFit != that.placeFit)
			return false;
		if (placement != null ? !placement.equals(that.placement)
				: that.placement != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = placement != null ? placement.hashCode() : 0;
		result = 31 * result + (placeFit != null ? placeFit.hashCode() : 0);
		result = 31 * result
				+ (justification != null ? justification.hashCode() : 0);
		result = 31 * result + (fontName != null ? fontName.hashCode() : 0);
		// A zero weight adds 0, and since -0.0f != 0.0f is false, -0.0f also adds 0; objects that
		// equals treats as equal still get equal hashes.
		result = 31 * result
				+ (fontWeight != 0.0f ? Float.floatToIntBits(fontWeight) : 0);
		result = 31 * result
				+ (fontPosture != 0.0f ? Float.floatToIntBits(fontPosture)
						: 0);
		result = 31 * result + fontSize;
		result = 31 * result
				+ (foregroundColor != null ? foregroundColor.hashCode() : 0);
		result = 31 * result + (extendedFont ? 1 : 0);
		result = 31 * result
				+ (backgroundColor != null ? backgroundColor.hashCode() : 0);
		return result;
	}
}
