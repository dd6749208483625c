/*
 * A transparent panel that paints a filled rounded box with a soft dark shadow, inset on every
 * side by a shadow margin. Every border set on it is wrapped in an outer empty margin, so children
 * sit inside the box. paintComponent layers translucent strokes of shrinking width and rising
 * opacity along the outline, then fills the box over them.
 */
package onyx.cutserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

import onyx.framework.utils.Customizer;

/**
 * This component is a panel with a 3D drop shadow. 
 */
public class ToolShadowPanel extends JPanel
{
    /**
     * Read once when the class loads and shared by all instances.
     */
    private static Color backgroundColor = Customizer.getInstance().getColor("desktop_color");
    private int shadowSize;

    public ToolShadowPanel(int shadowSize)
    {
        super();
        setOpaque(false);
        this.shadowSize = shadowSize;

        // Passes through the overridden setBorder, so the total inset is twice shadowSize per
        // side; shadowSize 4 gives 8 px.
        setBorder(BorderFactory.createEmptyBorder(shadowSize, shadowSize, shadowSize, shadowSize));
    }
    @Override
    public void setBorder(Border border) 
    {
        Border empty = BorderFactory.createEmptyBorder(shadowSize, shadowSize, shadowSize, shadowSize);
        super.setBorder(BorderFactory.createCompoundBorder(empty, border));
    }

    @Override
    public void paintComponent(Graphics g)
    {
        Graphics2D g2h = (Graphics2D)g.create();

        g2h.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        
        final double arc = 8.0;
        RoundRectangle2D.Double rect = new RoundRectangle2D.Double(
            shadowSize, 
            shadowSize, 
            getWidth() - (shadowSize << 1) - 1, 
            getHeight() - (shadowSize << 1) -1, 
            arc, 
            arc);
        
        // Strokes are centred on the outline, so the widest one (2 x shadowSize) reaches the
        // component edge. The inner width uses integer halving, so shadowSize 5 gives 2 px.
        BasicStroke stroke = new BasicStroke(shadowSize << 1);
        g2h.setColor(new Color(0, 0, 0, 16));        
        g2h.setStroke(stroke);        
        g2h.draw(rect);

        stroke = new BasicStroke(shadowSize);
        g2h.setColor(new Color(0, 0, 0, 32));        
        g2h.setStroke(stroke);        
        g2h.draw(rect);

        stroke = new BasicStroke(shadowSize / 2);
        g2h.setColor(new Color(0, 0, 0, 64));        
        g2h.setStroke(stroke);        
        g2h.draw(rect);

        g2h.setStroke(new BasicStroke(1F));
        // The fill covers the inner half of each stroke, so the shadow shows only outside the box.
        g2h.setColor(backgroundColor);
        g2h.fill(rect);
        g2h.setColor(Color.darkGray);
        g2h.draw(rect);
        
        // The panel is not opaque, so this call does not paint over the box.
        super.paintComponent(g);
    }
}
