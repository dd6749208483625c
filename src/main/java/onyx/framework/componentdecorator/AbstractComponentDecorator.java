package onyx.framework.componentdecorator;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Paints a decoration over a component without changing it: a transparent painter sits in the
 * window's layered pane exactly over the component and calls {@link #paint}, with the
 * component's own coordinates. A decorator with a negative layer offset decorates the
 * background: the decoration is painted first and the component drawn over it. The painter
 * follows the component as it moves, resizes, shows and hides, and takes no mouse events.
 */
public abstract class AbstractComponentDecorator
{
  private final JComponent component;
  private final int layerOffset;
  private final Painter painter = new Painter();
  private final ComponentAdapter componentListener;
  private final HierarchyListener hierarchyListener;

  /**
   * @param component the component to decorate
   * @param layerOffset negative to paint under the component's content, otherwise over it
   */
  public AbstractComponentDecorator(JComponent component, int layerOffset)
  {
    this.component = component;
    this.layerOffset = layerOffset;
    componentListener = new ComponentAdapter()
    {
      @Override
      public void componentResized(ComponentEvent e) { synch(); }

      @Override
      public void componentMoved(ComponentEvent e) { synch(); }

      @Override
      public void componentShown(ComponentEvent e) { synch(); }

      @Override
      public void componentHidden(ComponentEvent e) { synch(); }
    };
    component.addComponentListener(componentListener);
    hierarchyListener = new HierarchyListener()
    {
      public void hierarchyChanged(HierarchyEvent e) { synch(); }
    };
    component.addHierarchyListener(hierarchyListener);
    // Listeners report only later changes, so the painter is placed now in case the component is
    // already showing.
    synch();
  }

  public JComponent getComponent()
  {
    return component;
  }

  /** Paints the decoration; the graphics use the decorated component's coordinates. */
  public abstract void paint(Graphics g);

  /** Paints the decoration again. */
  public void repaint()
  {
    painter.repaint();
  }

  /** Takes the decoration off the component. */
  public void dispose()
  {
    // Removing the listeners first keeps a later event from putting the painter back.
    component.removeComponentListener(componentListener);
    component.removeHierarchyListener(hierarchyListener);
    if (painter.getParent() != null)
    {
      painter.getParent().remove(painter);
    }
  }

  /** Places the painter over the component in its window's layered pane. */
  private void synch()
  {
    JRootPane root = SwingUtilities.getRootPane(component);
    // With no window, or while hidden, there is nothing to cover; the painter is hidden but kept.
    if (root == null || !component.isShowing())
    {
      painter.setVisible(false);
      return;
    }
    JLayeredPane layers = root.getLayeredPane();
    // The component may have moved to another window, and the painter follows it into that layered
    // pane.
    if (painter.getParent() != layers)
    {
      if (painter.getParent() != null)
      {
        painter.getParent().remove(painter);
      }
      // Negative offsets still land on the palette layer above the component, which is why
      // paintComponent redraws the component for them.
      layers.add(painter, Integer.valueOf(JLayeredPane.PALETTE_LAYER.intValue() + Math.max(0, layerOffset)));
    }
    // getBounds is in the parent's coordinates, so the conversion starts from the parent.
    Rectangle r = SwingUtilities.convertRectangle(component.getParent(), component.getBounds(), layers);
    painter.setBounds(r);
    painter.setVisible(true);
    painter.repaint();
  }

  @SuppressWarnings("serial")
  private class Painter extends JComponent
  {
    @Override
    public boolean contains(int x, int y)
    {
      // Never contains a point, so clicks and hovers reach whatever lies underneath.
      return false;
    }

    @Override
    protected void paintComponent(Graphics g)
    {
      // Separate copies keep the decoration's changes to the graphics out of the component's
      // painting.
      Graphics g2 = g.create();
      AbstractComponentDecorator.this.paint(g2);
      g2.dispose();
      if (layerOffset < 0)
      {
        Graphics g3 = g.create();
        component.paint(g3);
        g3.dispose();
      }
    }
  }
}
