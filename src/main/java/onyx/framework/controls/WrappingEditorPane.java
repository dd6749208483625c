package onyx.framework.controls;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JEditorPane;
import javax.swing.text.View;

/**
 * Editor pane whose text wraps to the width of a reference component (usually the panel that
 * holds it); its preferred height is the height of the wrapped text at that width.
 */
@SuppressWarnings("serial")
public class WrappingEditorPane extends JEditorPane
{
	private Component widthSource;

	public WrappingEditorPane(String contentType, String text, Component widthSource)
	{
		super(contentType, text);
		this.widthSource = widthSource;
	}

	@Override
	public Dimension getPreferredSize()
	{
		int width = 0;
		if (widthSource != null)
		{
			width = widthSource.getWidth();
			if (widthSource instanceof java.awt.Container)
			{
				Insets in = ((java.awt.Container) widthSource).getInsets();
				// The width available inside the source's insets.
				width -= in.left + in.right;
			}
		}
		// Before the source has been laid out its width is 0, so the usual preferred size is used.
		if (width <= 0)
			return super.getPreferredSize();
		Insets in = getInsets();
		View root = getUI().getRootView(this);
		// Laying out the root view at the wrap width with unbounded height makes its Y span the
		// wrapped text height. The width is at least 1 px.
		root.setSize(Math.max(1, width - in.left - in.right), Integer.MAX_VALUE);
		int height = (int) Math.ceil(root.getPreferredSpan(View.Y_AXIS)) + in.top + in.bottom;
		return new Dimension(width, height);
	}

	@Override
	public boolean getScrollableTracksViewportWidth()
	{
		// Tracking the viewport width makes a scroll pane wrap the text instead of scrolling
		// sideways.
		return true;
	}
}
