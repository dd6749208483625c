package onyx.framework.controls.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * FlowLayout for a panel inside a scroll pane: rows wrap at the width of the viewport, and the
 * preferred height is that of the wrapped rows, so the pane scrolls vertically only.
 */
@SuppressWarnings("serial")
public class FlowScrollPaneLayout extends FlowLayout
{
	public FlowScrollPaneLayout(int align)
	{
		super(align);
	}

	public FlowScrollPaneLayout(int align, int hgap, int vgap)
	{
		super(align, hgap, vgap);
	}

	@Override
	public Dimension preferredLayoutSize(Container target)
	{
		return wrappedSize(target, true);
	}

	@Override
	public Dimension minimumLayoutSize(Container target)
	{
		return wrappedSize(target, false);
	}

	private Dimension wrappedSize(Container target, boolean preferred)
	{
		synchronized (target.getTreeLock())
		{
			int width = target.getWidth();
			Container viewport = SwingUtilities.getAncestorOfClass(JViewport.class, target);
			if (viewport != null && viewport.getWidth() > 0)
				width = viewport.getWidth();
			if (width <= 0)
				width = Integer.MAX_VALUE;

			Insets insets = target.getInsets();
			int maxWidth = width - (insets.left + insets.right + getHgap() * 2);
			Dimension size = new Dimension(0, 0);
			int rowWidth = 0;
			int rowHeight = 0;
			for (Component c : target.getComponents())
			{
				if (!c.isVisible())
					continue;
				Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
				if (rowWidth > 0 && rowWidth + getHgap() + d.width > maxWidth)
				{
					size.width = Math.max(size.width, rowWidth);
					size.height += rowHeight + getVgap();
					rowWidth = 0;
					rowHeight = 0;
				}
				if (rowWidth > 0)
					rowWidth += getHgap();
				rowWidth += d.width;
				rowHeight = Math.max(rowHeight, d.height);
			}
			size.width = Math.max(size.width, rowWidth);
			size.height += rowHeight;
			size.width += insets.left + insets.right + getHgap() * 2;
			size.height += insets.top + insets.bottom + getVgap() * 2;
			return size;
		}
	}
}
