/*
 * Draws a template's layout scaled to fit and centred in the panel: its background colour fills
 * the fitted area, each cell's placement is outlined in light grey, and a black border goes on
 * top. getScaledArea computes the fitted rectangle, and drawTemplateOutline derives its scale from
 * that rectangle's width, so fill and outlines line up. setTemplate and resize events both just
 * repaint.
 */
package onyx.core.source.template;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.geom.AffineTransform;

import javax.swing.JPanel;

import onyx.core.template.IImageTemplate;
import onyx.core.template.ITemplateCell;

public class TemplatePreviewPanel extends JPanel implements ComponentListener {

	/**
	 * Fixed preferred size regardless of the template's proportions.
	 */
	private static final int PREFERRED_WIDTH = 100, PREFERRED_HEIGHT = 100;
	private IImageTemplate template;

	public TemplatePreviewPanel() {
		addComponentListener(this);
	}

	public TemplatePreviewPanel(IImageTemplate template) {
		this();
		this.template = template;
	}

	public void setTemplate(IImageTemplate template) {
		this.template = template;
		repaint();
	}

	public Dimension getPreferredSize() {
		return new Dimension(PREFERRED_WIDTH, PREFERRED_HEIGHT);
	}

	public void paint(Graphics g) {
		super.paint(g);
		Graphics2D graphics = (Graphics2D) g;
		if (template != null) {
			Rectangle templateBounds = getScaledArea();

			// Fill the background
			graphics.setColor(template.getBackgroundColor());
			graphics.fillRect(templateBounds.x, templateBounds.y, templateBounds.width, templateBounds.height);

			// Draw template outlines
			drawTemplateOutline(graphics, templateBounds);
		}
	}

	@Override
	public void componentResized(ComponentEvent e) {
		repaint();
	}

	@Override
	public void componentMoved(ComponentEvent e) {
	}

	@Override
	public void componentShown(ComponentEvent e) {
	}

	@Override
	public void componentHidden(ComponentEvent e) {
	}

	private Rectangle getScaledArea() {
		if (template == null) {
			return getBounds();
		} else {
			Dimension size = getSize();
			Dimension templateSize = template.getSize();

			// Calculate scale mag so template will be perfectly sized in panel
			double scaleMag = Math.min((double) (size.width - 5) / templateSize.width,
					(double) (size.height - 5) / templateSize.height);

			// Continuing the example, a 100 by 50 area leaves offsets of (105 - 100) / 2 = 2.5,
			// truncated to 2, and likewise 2 vertically.
			int widthOffset = (int) ((size.width - (scaleMag * templateSize.width)) / 2.0);
			int heightOffset = (int) ((size.height - (scaleMag * templateSize.height)) / 2.0);

			return new Rectangle(widthOffset, heightOffset, (int) (scaleMag * templateSize.width),
					(int) (scaleMag * templateSize.height));
		}
	}

	private void drawTemplateOutline(Graphics2D g, Rectangle templateBounds) {
		if (template == null) {
			return;
		}

		// Map Template to panel size
		AffineTransform scale = AffineTransform.getTranslateInstance(templateBounds.x, templateBounds.y);
		// Recovered from the truncated pixel width, so it can differ slightly from the scale used
		// in getScaledArea.
		double scaleMag = (double) templateBounds.width / template.getSize().width;
		scale.scale(scaleMag, scaleMag);
		g.setColor(Color.LIGHT_GRAY);
		for (ITemplateCell cell : template.getCells()) {
			// Scale each cell and paint it
			Shape scaledCell = scale.createTransformedShape(cell.getPlacement());
			g.draw(scaledCell);
		}

		g.setColor(Color.BLACK);
		// Drawn last so the border sits over any cell outline along the edge.
		g.drawRect(templateBounds.x, templateBounds.y, templateBounds.width, templateBounds.height);
	}
}
