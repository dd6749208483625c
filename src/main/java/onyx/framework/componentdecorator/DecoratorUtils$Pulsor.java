/*
 * Animates a translucent color in the layer passed in. A 50 ms Swing timer moves a step counter up
 * and down between 0 and steps, and repaints on each tick. A hierarchy listener starts the timer
 * when the component becomes displayable and stops it when it no longer is. dispose removes that
 * listener and stops the timer before the base dispose.
 */
package onyx.framework.componentdecorator;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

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
  private final Timer timer;
  private final HierarchyListener displayListener;

  public DecoratorUtils$Pulsor(JComponent xComponent, Color xColor, int xSteps, int xLayer)
  {
    super(xComponent, xLayer);
    color = xColor;
    // At least one step, so the division in paint never divides by zero.
    steps = Math.max(1, xSteps);
    timer = new Timer(50, new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        step += direction;
        // Reverses at either end; with steps 3 the counter runs 1,2,3,2,1,0,1 and so on.
        if (step >= steps || step <= 0)
          direction = -direction;
        repaint();
      }
    });
    displayListener = new HierarchyListener()
    {
      public void hierarchyChanged(HierarchyEvent e)
      {
        if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0)
        {
          if (getComponent().isDisplayable())
            timer.start();
          else
            timer.stop();
        }
      }
    };
    xComponent.addHierarchyListener(displayListener);
    if (xComponent.isDisplayable())
      timer.start();
  }

  @Override
  public void dispose()
  {
    getComponent().removeHierarchyListener(displayListener);
    timer.stop();
    super.dispose();
  }

  @Override
  public void paint(Graphics xGraphics)
  {
    // Scales the color's own alpha by the step fraction, e.g. alpha 200 at step 2 of 4 gives
    // 200*2/4 = 100.
    int alpha = color.getAlpha() * step / steps;
    xGraphics.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha));
    xGraphics.fillRect(0, 0, getComponent().getWidth(), getComponent().getHeight());
  }
}
