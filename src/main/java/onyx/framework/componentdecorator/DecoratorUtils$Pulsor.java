package onyx.framework.componentdecorator;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Pulses a color over (or under) a component: its alpha swells from nothing to the color's own
 * alpha and back, in the given number of steps each way, one step every 50 ms.
 */
public class DecoratorUtils$Pulsor extends AbstractComponentDecorator
{
  private final Color color;
  private final int steps;
  private int step;
  private int direction = 1;

  public DecoratorUtils$Pulsor(JComponent xComponent, Color xColor, int xSteps, int xLayer)
  {
    super(xComponent, xLayer);
    color = xColor;
    steps = Math.max(1, xSteps);
    Timer timer = new Timer(50, new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        step += direction;
        if (step >= steps || step <= 0)
          direction = -direction;
        repaint();
      }
    });
    timer.start();
  }

  @Override
  public void paint(Graphics xGraphics)
  {
    int alpha = color.getAlpha() * step / steps;
    xGraphics.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha));
    xGraphics.fillRect(0, 0, getComponent().getWidth(), getComponent().getHeight());
  }
}
