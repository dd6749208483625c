package onyx.framework.controls;

/**
 * The panel with a 3D drop shadow; it is onyx.cutserver.ToolShadowPanel, under the name the
 * other programs use.
 */
@SuppressWarnings("serial")
public class ToolShadowPanel extends onyx.cutserver.ToolShadowPanel
{
	public ToolShadowPanel(int shadowSize)
	{
		// shadowSize is passed through unchanged.
		super(shadowSize);
	}
}
