package onyx.framework.controls;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JSplitPane;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Split pane look whose divider is drawn raised: light on the top/left edge, dark on the
 * bottom/right edge, with no border around the split pane itself.
 */
public class RaisedSplitPaneUI extends BasicSplitPaneUI
{
	public RaisedSplitPaneUI(JSplitPane splitPane)
	{
		super();
	}

	@Override
	public BasicSplitPaneDivider createDefaultDivider()
	{
		return new RaisedDivider(this);
	}

	@Override
	protected void installDefaults()
	{
		super.installDefaults();
		// Cleared after super.installDefaults, which sets the look and feel's border, so the
		// removal is not overwritten.
		splitPane.setBorder(null);
	}

	private static class RaisedDivider extends BasicSplitPaneDivider
	{
		RaisedDivider(BasicSplitPaneUI ui)
		{
			super(ui);
		}

		@Override
		public void setBorder(Border border)
		{
			// Any border passed in is ignored, so no border is drawn around the divider; the
			// raised edges below are painted instead.
			super.setBorder(null);
		}

		@Override
		public void paint(Graphics g)
		{
			int w = getWidth();
			int h = getHeight();
			Color bg = getBackground() != null ? getBackground() : Color.LIGHT_GRAY;
			g.setColor(bg);
			g.fillRect(0, 0, w, h);
			// Bright top and left edges with dark bottom and right edges give the raised look.
			g.setColor(bg.brighter());
			g.drawLine(0, 0, w - 1, 0);
			g.drawLine(0, 0, 0, h - 1);
			g.setColor(bg.darker());
			g.drawLine(0, h - 1, w - 1, h - 1);
			g.drawLine(w - 1, 0, w - 1, h - 1);
			// Super paints afterwards so the divider's own children appear over the fill.
			super.paint(g);
		}
	}
}
