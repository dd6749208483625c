package onyx.framework.controls.sliders;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Custom slider that paints its track with color gradients.
 * The track can be rectangular or triangular.
 */

public class ColorSlider extends JSlider implements ChangeListener
{
    // the track shapes
    public static final int HORIZONTAL = 0;
    /**
     * VERTICAL and HORIZONTAL share the values 1 and 0 with the track-shape constants. Which
     * meaning applies depends on the call they are passed to.
     */
    public static final int VERTICAL = 1;
    public static final int RECTANGLE = 0;
    public static final int TRIANGLE = 1;
    public static final int DOUBLE_TRIANGLE = 2;

    // define the corners
    public static final int TOPLEFT = 0;
    public static final int TOPRIGHT = 1;
    public static final int BOTTOMLEFT = 2;
    public static final int BOTTOMRIGHT = 3;
    /**
     * Values 4 to 7 name sides and are valid only in useIsoscelesTriangleTrack. Values 0 to 3 name
     * corners.
     */
    public static final int LEFT = 4;
    public static final int TOP = 5;
    public static final int RIGHT = 6;
    public static final int BOTTOM = 7;

    // colors
    private Color gradientStart1, gradientEnd1, gradientStart2, gradientEnd2, spectrumGradient, thumbGradientStart,
            thumbGradientEnd, thumbFontColor;

    // shape trackers
    private int trackShape;
    /**
     * Stays null until a triangle track is set. After that, index 0 is the blend point and indices
     * 1 and 2 are the fill corners.
     */
    private int[] corner;
    private boolean useCustomThumb, paintValueOnThumb, thumbDrawShadow, drawTriangleBorder;
    private boolean hasTwoGradients, hasSpectrumGradient;

    // thumb font
    private Font thumbFont;

    // tie in the Custom SliderUI
    CustomSliderUI customSliderUI;


    /**
     * Every constructor sets the same white defaults and then calls setup, which installs the
     * custom UI. thumbFont and thumbFontColor stay null.
     */
    public ColorSlider(int orientation)
    {
        super(orientation);

        // set the values
        hasTwoGradients = hasSpectrumGradient = false;
        trackShape = 0;
        gradientStart1 = Color.white;
        gradientEnd1 = Color.white;
        gradientStart2 = Color.white;
        gradientEnd2 = Color.white;
        spectrumGradient = Color.white;
        thumbGradientStart = Color.white;
        thumbGradientEnd = Color.white;
        this.setup();
    }


    public ColorSlider(int min, int max)
    {
        super(min, max);

        // set the values
        hasTwoGradients = hasSpectrumGradient = false;
        trackShape = 0;
        gradientStart1 = Color.white;
        gradientEnd1 = Color.white;
        gradientStart2 = Color.white;
        gradientEnd2 = Color.white;
        spectrumGradient = Color.white;
        thumbGradientStart = Color.white;
        thumbGradientEnd = Color.white;
        this.setup();
    }


    public ColorSlider(int min, int max, int value)
    {
        super(min, max, value);

        // set the values
        hasTwoGradients = hasSpectrumGradient = false;
        trackShape = 0;
        gradientStart1 = Color.white;
        gradientEnd1 = Color.white;
        gradientStart2 = Color.white;
        gradientEnd2 = Color.white;
        spectrumGradient = Color.white;
        thumbGradientStart = Color.white;
        thumbGradientEnd = Color.white;
        this.setup();
    }


    public ColorSlider(int orientation, int min, int max, int value)
    {
        super(orientation, min, max, value);

        // set the values
        hasTwoGradients = hasSpectrumGradient = false;
        trackShape = 0;
        gradientStart1 = Color.white;
        gradientEnd1 = Color.white;
        gradientStart2 = Color.white;
        gradientEnd2 = Color.white;
        spectrumGradient = Color.white;
        thumbGradientStart = Color.white;
        thumbGradientEnd = Color.white;
        this.setup();

    }


    /**
     * Setup the SliderUI
     **/

    private void setup()
    {
        // set defaults
        useCustomThumb = paintValueOnThumb = thumbDrawShadow = false;
        drawTriangleBorder = true;
        // Kept in a field so setThumbSize can reach the UI later. Calling setUI again elsewhere
        // would leave this reference stale.
        customSliderUI = new CustomSliderUI(this);
        this.setUI(customSliderUI);
    }


    // implement ChangeListener
    public void stateChanged(ChangeEvent e)
    {
        // this code will tie the slider to a JSpinner
        if (e.getSource() instanceof JSpinner)
        {
            // Assumes the spinner holds an Integer. Any other model value throws
            // ClassCastException.
            setValue(((Integer) ((JSpinner) e.getSource()).getValue()).intValue());
        }
    }


    /**
     * Accessors
     **/

    public Color getPrimaryGradientStart()
    {
        return gradientStart1;
    }


    public Color getPrimaryGradientEnd()
    {
        return gradientEnd1;
    }


    public Color getSecondaryGradientStart()
    {
        return gradientStart2;
    }


    public Color getSecondaryGradientEnd()
    {
        return gradientEnd2;
    }


    public Color getSpectrumGradient()
    {
        return spectrumGradient;
    }


    public Color getThumbGradientStart()
    {
        return thumbGradientStart;
    }


    public Color getThumbGradientEnd()
    {
        return thumbGradientEnd;
    }


    public int getTrackShape()
    {
        return trackShape;
    }


    public boolean getUsesSecondaryGradient()
    {
        return hasTwoGradients;
    }


    public boolean getUsesSpectrumGradient()
    {
        return hasSpectrumGradient;
    }


    public int[] getTriangleTrackPoints()
    {
        // Returns the live array, not a copy, and it is null for a rectangle track.
        return corner;
    }


    public boolean getUseCustomThumb()
    {
        return useCustomThumb;
    }


    public boolean getPaintValueOnThumb()
    {
        return paintValueOnThumb;
    }


    public boolean getDrawThumbShadow()
    {
        return thumbDrawShadow;
    }


    public Color getThumbFontColor()
    {
        return thumbFontColor;
    }


    public Font getThumbFont()
    {
        return thumbFont;
    }


    public boolean getDrawTriangleBorder()
    {
        return drawTriangleBorder;
    }

    
    /**
     * Set the primary gradient that will be used for the slider track
     * 
     * @param start The primary color at the first end of the gradient
     * @param end The primary color at the last end of the gradient
     **/
    public void createPrimaryGradient(Color start, Color end)
    {
        gradientStart1 = start;
        gradientEnd1 = end;
    }


    /**
     * Set the secondary gradient that will be used for the slider track
     **/
    public void createSecondaryGradient(Color start, Color end)
    {
        gradientStart2 = start;
        gradientEnd2 = end;
    }


    /**
     * Set the spectrum gradient color that will be used for the slider track
     **/
    public void createSpectrumGradient(Color spectrum)
    {
        spectrumGradient = spectrum;
    }


    /**
     * Set whether to use the secondary gradient for the track
     * @param use True causes the slider track to be painted with a secondary gradient
     */
    public void useSecondaryGradient(boolean use)
    {
        hasTwoGradients = use;
    }


    /**
     * Set whether to view the spectrum gradient for the track
     * @param use True causes the slider track to be painted with a spectrum gradient
     */
    public void useSpectrumGradient(boolean use)
    {
        hasSpectrumGradient = use;
    }


    /**
     * Set the track to a rectangular shape
     **/
    public void useRectangleTrack()
    {
        trackShape = ColorSlider.RECTANGLE;
    }


    /**
     * Set the track to a single triangle shape
     * Pick the corner where the colors will be blended at
     * Then choose the two corners where the background fill will occur at
     * Choose from predefined constants:
     * ColorSlider.TOPLEFT
     * ColorSlider.TOPRIGHT
     * ColorSlider.BOTTOMLEFT
     * ColorSlider.BOTTOMRIGHT
     * @param blendCorner The corner where the color blending will occur and the tip of the triangle will vanish to
     * @param fillCorner1 The first background fill corner
     * @param fillCorner2 The second background fill corner
     * @param drawBorder True if the triangle border should be drawn
     */
    public void useTriangleTrack(int blendCorner, int fillCorner1, int fillCorner2, boolean drawBorder)
    {
        // Only corner values 0 to 3 are accepted. The side constants are rejected here.
        if (blendCorner < 0 || blendCorner > 3 || fillCorner1 < 0 || fillCorner1 > 3 || fillCorner2 < 0 ||
            fillCorner2 > 3)
        {
            throw new IllegalArgumentException("The corner parameters must be TOPLEFT, " +
                "TOPRIGHT, BOTTOMLEFT, or BOTTOMRIGHT");
        }
        else if (blendCorner == fillCorner1 || blendCorner == fillCorner2 || fillCorner1 == fillCorner2)
        {
            throw new IllegalArgumentException("All three corner parameters must be different");
        }

        // The shape is assigned only after both checks pass, so invalid input leaves the previous
        // track unchanged.
        trackShape = ColorSlider.TRIANGLE;
        corner = new int[3];
        corner[0] = blendCorner;
        corner[1] = fillCorner1;
        corner[2] = fillCorner2;
        drawTriangleBorder = drawBorder;
    }


    /**
     * Set the track to a double-triangle shape.
     * The corners are chosen the same way as for {@link #useTriangleTrack}.
     * Choose from predefined constants:
     * ColorSlider.TOPLEFT
     * ColorSlider.TOPRIGHT
     * ColorSlider.BOTTOMLEFT
     * ColorSlider.BOTTOMRIGHT
     * @param blendCorner Blending corner
     * @param fillCorner1 The first background fill corner
     * @param fillCorner2 The second background fill corner
     * @param drawBorder True if the triangle border should be drawn
     */
    public void use2TriangleTrack(int blendCorner, int fillCorner1, int fillCorner2, boolean drawBorder)
    {
        if (blendCorner < 0 || blendCorner > 3 || fillCorner1 < 0 || fillCorner1 > 3 || fillCorner2 < 0 ||
            fillCorner2 > 3)
        {
            throw new IllegalArgumentException("The corner parameters must be TOPLEFT, " +
                "TOPRIGHT, BOTTOMLEFT, or BOTTOMRIGHT");
        }
        else if (blendCorner == fillCorner1 || blendCorner == fillCorner2 || fillCorner1 == fillCorner2)
        {
            throw new IllegalArgumentException("All three corner parameters must be different");
        }

        trackShape = ColorSlider.DOUBLE_TRIANGLE;
        corner = new int[3];
        corner[0] = blendCorner;
        corner[1] = fillCorner1;
        corner[2] = fillCorner2;
        drawTriangleBorder = drawBorder;
    }


    /**
     * A simpler way to create an isosceles triangle where the tip will vanish to the top, bottom, left, or right
     * @param triangleCorner The side where the color blending will occur and the tip of the triangle will vanish to
     * @param drawBorder True if the triangle border should be drawn
     */
    public void useIsoscelesTriangleTrack(int triangleCorner, boolean drawBorder)
    {
        // Only the side constants 4 to 7 are accepted. The two fill corners are then derived as
        // the ends of the opposite side.
        if (triangleCorner < 4 || triangleCorner > 7)
        {
            throw new IllegalArgumentException("The point argument is out of bounds");
        }

        trackShape = ColorSlider.TRIANGLE;
        drawTriangleBorder = drawBorder;
        corner = new int[3];
        corner[0] = triangleCorner;

        if (triangleCorner == LEFT)
        {
            corner[1] = TOPRIGHT;
            corner[2] = BOTTOMRIGHT;
        }
        else if (triangleCorner == TOP)
        {
            corner[1] = BOTTOMLEFT;
            corner[2] = BOTTOMRIGHT;
        }
        else if (triangleCorner == RIGHT)
        {
            corner[1] = TOPLEFT;
            corner[2] = BOTTOMLEFT;
        }
        else if (triangleCorner == BOTTOM)
        {
            corner[1] = TOPLEFT;
            corner[2] = TOPRIGHT;
        }
    }


    /**
     * Set up the custom thumb graphics for the slider
     * @param use True will cause the thumb to be drawn with the custom graphics
     */
    public void useCustomThumb(boolean use)
    {
        useCustomThumb = use;
    }


    /**
     * Set up the custom thumb graphics for the slider
     * @param use True will cause the thumb to be drawn with the custom graphics
     * @param thumbGradientStart Starting color of the gradient you're using to paint the thumb
     * @param thumbGradientEnd Ending color of the gradient you're using to paint the thumb
     */
    public void useCustomThumb(boolean use, Color thumbGradientStart, Color thumbGradientEnd)
    {
        useCustomThumb = use;
        this.thumbGradientStart = thumbGradientStart;
        this.thumbGradientEnd = thumbGradientEnd;
    }


    /**
     * Choose to paint the value on your thumb
     * @param paint True will cause the thumb to draw the value on your thumb
     * @param thumbFont The font you'll use for painting the value
     * @param thumbFontColor The color you'll use for painting the value
     * @param paintDropShadow True will cause the thumb to paint a shadow
     */
    public void setPaintValueOnThumb(boolean paint, Font thumbFont, Color thumbFontColor, boolean paintDropShadow)
    {
        paintValueOnThumb = paint;
        this.thumbFont = thumbFont;
        this.thumbFontColor = thumbFontColor;
        thumbDrawShadow = paintDropShadow;
    }


    /**
     * Set the thumb size
     * @param width Width of the thumb
     * @param height Height of the thumb
     */
    public void setThumbSize(int width, int height)
    {
        // Passes the size straight to the UI installed in setup.
        customSliderUI.setThumbSize(width, height);
    }
}
