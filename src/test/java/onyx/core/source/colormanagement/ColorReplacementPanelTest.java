/*
 * Checks the colour swatch that the replacement table draws for an sRGB pixel, and that the add
 * button stays enabled after a click when the source has no colour space.
 */
package onyx.core.source.colormanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import onyx.framework.color.spotcolor.ColorReplace;

import org.junit.jupiter.api.Test;

/**
 * The swatch the color replacement table shows for a picked source pixel, and the add button.
 */
class ColorReplacementPanelTest
{
    @Test
    void pickedPixelOfAnRgbImageShowsItsOwnColor()
    {
        ColorReplacementPanel panel = new ColorReplacementPanel(null);
        // picked 128, 51, 0 in an sRGB image
        float[] pixel = { 128 / 255f, 51 / 255f, 0f };
        panel.setReplacements(Collections.singleton(
                new ColorReplacement(new ColorReplace(ColorSpace.getInstance(ColorSpace.CS_sRGB), pixel, null))));

        // The cell value passed is null, so the swatch colour has to come from the panel's
        // replacement row, not from the value argument.
        ColorReplacementPanel.ColorReplacementToolCellRenderer renderer =
                (ColorReplacementPanel.ColorReplacementToolCellRenderer) panel.table.getCellRenderer(0, 0)
                        .getTableCellRendererComponent(panel.table, null, false, false, 0, 0);

        assertEquals(new Color(128, 51, 0), renderer.colorPanel.getBackground());
    }

    @Test
    void addWhileTheSourceHasNoColorSpaceLeavesTheControlsUsable() throws Exception
    {
        // the default user has no source color space
        ColorReplacementPanel panel = new ColorReplacementPanel(null);
        panel.enableControls(true);
        // The add button is found by position, the first child of the panel's first child, so
        // changing that layout breaks this lookup.
        JButton add = (JButton) ((JPanel) panel.getComponent(0)).getComponent(0);

        add.doClick();
        // let the queued add run
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
            }
        });

        assertTrue(add.isEnabled());
    }
}
