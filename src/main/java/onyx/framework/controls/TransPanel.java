package onyx.framework.controls;

import java.awt.FlowLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Transparent panel: paints no background, so the parent's shows through.
 */
public class TransPanel extends JPanel
{
	public TransPanel()
	{
		// FlowLayout, the same default as JPanel.
		this(new FlowLayout());
	}

	public TransPanel(LayoutManager layout)
	{
		super(layout);
		setOpaque(false);
	}
}
