/*
 * Paints a horizontal bar for a MemoryMonitor. The filled width is the used share of used plus
 * free memory, shaded with two mirrored gradients, and the monitor's info string is centred over
 * it in black.
 */
package onyx.framework.monitoring;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

class InfoPanel extends JComponent
{
    final MemoryMonitor memoryMonitor;

    InfoPanel(final MemoryMonitor mem) {
        memoryMonitor = mem;
    }

    public void paintComponent(Graphics g)
    {
        Graphics2D g2 = (Graphics2D)g;

        int w = getWidth();
        int h = getHeight();

        // With free memory at zero, including before the first update, the bar is skipped and only
        // the text is drawn; e.g. used 300, free 700 and width 100 give a filled width of 30
        // pixels.
        if (memoryMonitor.freeMemory != 0)
        {
            // Fill turned on part
            int wOn = (int) (((double)memoryMonitor.usedMemory / (memoryMonitor.freeMemory + memoryMonitor.usedMemory)) * w);

            int middle = h / 2;

            // The top half runs dark to light down to the middle and the bottom half light back to
            // dark, so the bar reads as rounded.
            g2.setPaint(new GradientPaint(0.0f, 0.0f, memoryMonitor.darkColor, 0.0f, middle, memoryMonitor.lightColor));
            g2.fillRect(0, 0, wOn, middle + 1);

            g2.setPaint(new GradientPaint(0.0f, middle + 1, memoryMonitor.lightColor, 0.0f, h, memoryMonitor.darkColor));
            g2.fillRect(0, middle + 1, wOn, h - middle);
        }

        // Draw text
        FontMetrics fm = g2.getFontMetrics();

        Rectangle2D r2d = fm.getStringBounds(memoryMonitor.infoString, g2);

        g2.setColor(Color.black);
        // Subtracting the bounds' y, which is negative by the ascent, turns the centred box top
        // into a baseline, so the text sits vertically centred.
        g2.drawString(memoryMonitor.infoString, (int)((w - r2d.getWidth()) / 2.0),
            (int)((h - r2d.getHeight()) / 2.0 - r2d.getY()));
    }
}    // /InfoPanel
