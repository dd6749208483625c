/*
 * Declares the contract for an image template: a named, sized layout with a fit choice, a rotation
 * choice, a background color and an ordered list of cells that can be reached either as objects or
 * by index. Fit also turns each of its constants into a localized tooltip text, and
 * implementations are expected to provide clone so callers can copy a template through the
 * interface.
 */
package onyx.core.template;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Collection;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * Interface layer for the ImageTemplate class.
 *
 */
@LanguageResourceKey("core/template")
public interface IImageTemplate {

    /**
     * Enum constants for ImageTemplate fitting options.
     *
     */
    public enum Fit {

        TO_LONG_SIDE,
        TO_SHORT_SIDE,
        TO_BOTH_SIDES,
        TO_ORIG_SIZE;

        /**
         * Compares against each constant in turn and looks up its key; a null argument matches
         * none of them and falls through to the empty string.
         */
        public static String getToolTipHint(Fit fit) {
            if (fit == Fit.TO_LONG_SIDE) {
                return getString("fit_long");
            }
            if (fit == Fit.TO_SHORT_SIDE) {
                return getString("fit_short");
            }
            if (fit == Fit.TO_BOTH_SIDES) {
                return getString("fit_both");
            }
            if (fit == Fit.TO_ORIG_SIZE) {
                return getString("fit_orig");
            }
            return "";
        }

        /**
         * Passes IImageTemplate.class as the lookup class, so the keys are looked up for the
         * annotated interface rather than for this nested enum.
         */
        private static String getString(String key) {
            // get string from i18n resource file
            return ResourceProvider.Factory.getInstance().getString(IImageTemplate.class, key);
        }
    }

    /**
     * Constant enum values of choices for image rotation.
     *
     */
    public enum Rotation {

        ROTATE_0,
        ROTATE_90,
        ROTATE_180,
        ROTATE_270,
        ROTATE_AUTO
    }

    public IImageTemplate clone();

    public String getName();

    public void setName(String name);

    public Dimension getSize();

    public void setSize(Dimension size);

    public Fit getFit();

    public void setFit(Fit fit);

    public Rotation getRotation();

    public void setRotation(Rotation rotation);

    public Color getBackgroundColor();

    public void setBackgroundColor(Color bg);

    public boolean addCell(ITemplateCell cell);

    public boolean removeCell(ITemplateCell cell);

    /**
     * Index-based overload; the Integer parameter lets implementations reject a null index.
     */
    public boolean removeCell(Integer i);

    public ITemplateCell getCell(Integer i);

    public Collection<ITemplateCell> getCells();

    public int getNumberOfCells();
}
