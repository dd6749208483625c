/*
 * Fills the background layer under a component with a two-color linear gradient, either over its
 * whole bounds or inside an antialiased rounded rectangle. The type chosen at construction decides
 * both the gradient axis and the shape. paint reads the component's size on every call, so the
 * gradient always spans its current height or width.
 */
package onyx.framework.componentdecorator;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * Paints a gradient from one color to another under a component, top to bottom or left to
 * right, filling the component or a rounded rectangle in it.
 */
public class DecoratorUtils$GradientBackground extends AbstractComponentDecorator
{
  private final Color start;
  private final Color end;
  private final DecoratorUtils$GradientBackground$GradientType type;

  public DecoratorUtils$GradientBackground(JComponent xComponent, Color xStart, Color xEnd,
                                           DecoratorUtils$GradientBackground$GradientType xType)
  {
    super(xComponent, DecoratorUtils.BACKGROUND);
    start = xStart;
    end = xEnd;
    type = xType;
  }

  @Override
  public void paint(Graphics xGraphics)
  {
    int zW = getComponent().getWidth();
    int zH = getComponent().getHeight();
    // Works on a copy, so the paint and antialiasing hint set here don't carry over into the
    // caller's Graphics; the copy is disposed at the end.
    Graphics2D zG = (Graphics2D) xGraphics.create();
    boolean zVertical = type == DecoratorUtils$GradientBackground$GradientType.VERTICAL
        || type == DecoratorUtils$GradientBackground$GradientType.ROUNDED_VERTICAL;
    // Vertical runs from start at the top to end at the bottom edge; horizontal runs from the left
    // to the right edge.
    zG.setPaint(zVertical ? new GradientPaint(0, 0, start, 0, zH, end)
                          : new GradientPaint(0, 0, start, zW, 0, end));
    if (type == DecoratorUtils$GradientBackground$GradientType.ROUNDED_VERTICAL
        || type == DecoratorUtils$GradientBackground$GradientType.ROUNDED_HORIZONTAL)
    {
      zG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      // The corner arc is half the shorter side, e.g. a 200x40 component gets a 20-pixel arc.
      int zArc = Math.min(zW, zH) / 2;
      zG.fillRoundRect(0, 0, zW - 1, zH - 1, zArc, zArc);
    }
    else
    {
      zG.fillRect(0, 0, zW, zH);
    }
    zG.dispose();
  }
}
