/*
 * Draws a histogram band that is fixed at construction. setHeight and setBinWidth change the
 * preferred size, so they call revalidate, while a colour change only needs repaint. The height
 * field sets only the preferred height; painting scales the bars to the height the layout actually
 * gives the component.
 */
package onyx.core.source.colorlevels;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

import javax.media.jai.Histogram;

/**
 * Draws one band of a histogram as vertical bars, one bar of binWidth pixels per bin, scaled so
 * the fullest bin reaches the panel height; with logScale the bar heights follow log(count + 1).
 */
public class HistogramPanel extends JPanel {

   private static final long serialVersionUID = 1L;

   private final Histogram histogram;
   private final int band;
   private final boolean logScale;
   private int height = 100;
   private int binWidth = 1;
   private Color histogramColor = Color.BLACK;

   public HistogramPanel(Histogram histogram, String title, int band, boolean logScale) {
      this.histogram = histogram;
      this.band = band;
      this.logScale = logScale;
      setToolTipText(title == null || title.length() == 0 ? null : title);
   }

   public void setHeight(int height) {
      this.height = height;
      revalidate();
   }

   public void setBinWidth(int binWidth) {
      this.binWidth = binWidth;
      revalidate();
   }

   public void setHistogramColor(Color color) {
      histogramColor = color;
      repaint();
   }

   @Override
   public Dimension getPreferredSize() {
      // Width is bins times binWidth, for example 256 bins at width 2 ask for 512 pixels.
      return new Dimension(histogram.getNumBins(band) * binWidth, height);
   }

   private double value(int count) {
      // Adding 1 keeps empty bins at zero under log scaling; counts 0, 9 and 99 become 0, about
      // 2.30 and about 4.61.
      return logScale ? Math.log(count + 1.0) : count;
   }

   @Override
   protected void paintComponent(Graphics g) {
      super.paintComponent(g);
      int bins = histogram.getNumBins(band);
      double max = 0;
      for (int i = 0; i < bins; i++) {
         max = Math.max(max, value(histogram.getBinSize(band, i)));
      }
      // When every bin is empty the maximum stays 0, so nothing is drawn and the division below
      // never divides by zero.
      if (max <= 0) {
         return;
      }
      int h = getHeight();
      g.setColor(histogramColor);
      for (int i = 0; i < bins; i++) {
         // With max 200, a count of 50 and a height of 100, the bar is 25 pixels and is filled
         // from y 75 down to the bottom.
         int bar = (int) Math.round(value(histogram.getBinSize(band, i)) / max * h);
         g.fillRect(i * binWidth, h - bar, binWidth, bar);
      }
   }
}
