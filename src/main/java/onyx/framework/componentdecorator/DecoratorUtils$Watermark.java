/*
 * Draws a fixed text in the foreground layer, centred on the component and turned about its
 * centre. The font, color and angle are set at construction. Each paint moves and rotates a copied
 * Graphics, so the text is placed around the new origin.
 */
package onyx.framework.componentdecorator;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * Writes a text across a component, centred and turned by the given angle in degrees.
 */
public class DecoratorUtils$Watermark extends AbstractComponentDecorator
{
  private final String text;
  private final Font font;
  private final Color color;
  private final double angle;

  public DecoratorUtils$Watermark(JComponent xComponent, String xText, Font xFont, Color xColor,
                                  double xAngle)
  {
    super(xComponent, DecoratorUtils.FOREGROUND);
    text = xText;
    font = xFont;
    color = xColor;
    angle = xAngle;
  }

  @Override
  public void paint(Graphics xGraphics)
  {
    Graphics2D zG = (Graphics2D) xGraphics.create();
    zG.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    zG.setFont(font);
    zG.setColor(color);
    FontMetrics zFm = zG.getFontMetrics();
    zG.translate(getComponent().getWidth() / 2.0, getComponent().getHeight() / 2.0);
    zG.rotate(Math.toRadians(angle));
    // Shifting left by half the width and setting the baseline at half of ascent minus descent
    // centres the glyphs on the rotated origin.
    zG.drawString(text, -zFm.stringWidth(text) / 2, (zFm.getAscent() - zFm.getDescent()) / 2);
    zG.dispose();
  }
}
