package onyx.framework.controls.layout;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

/**
 * CardLayout whose preferred size is that of the card on show rather than the largest card.
 */
@SuppressWarnings("serial")
public class OnyxCardLayout extends CardLayout
{
	@Override
	public Dimension preferredLayoutSize(Container parent)
	{
		synchronized (parent.getTreeLock())
		{
			Component visible = visibleCard(parent);
			if (visible == null)
				return super.preferredLayoutSize(parent);
			Insets insets = parent.getInsets();
			Dimension d = visible.getPreferredSize();
			return new Dimension(d.width + insets.left + insets.right + getHgap() * 2,
					d.height + insets.top + insets.bottom + getVgap() * 2);
		}
	}

	private static Component visibleCard(Container parent)
	{
		for (Component c : parent.getComponents())
		{
			if (c.isVisible())
				return c;
		}
		return null;
	}
}
