/*
 * Paints a black veil over the component in the foreground layer; paint covers the component's
 * current full size on each call.
 */
package onyx.framework.componentdecorator;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Dims a component with a black veil of the given alpha (0..255).
 */
public class DecoratorUtils$Dimmer extends AbstractComponentDecorator
{
  private final int alpha;

  public DecoratorUtils$Dimmer(JComponent xComponent, int xAlpha)
  {
    super(xComponent, DecoratorUtils.FOREGROUND);
    // Clamped to the Color alpha range, so 300 becomes 255 and -5 becomes 0.
    alpha = Math.max(0, Math.min(255, xAlpha));
  }

  @Override
  public void paint(Graphics xGraphics)
  {
    xGraphics.setColor(new Color(0, 0, 0, alpha));
    xGraphics.fillRect(0, 0, getComponent().getWidth(), getComponent().getHeight());
  }
}
