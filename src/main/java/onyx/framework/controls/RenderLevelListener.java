package onyx.framework.controls;

/**
 * Told when the rendering level (high or low resolution previews) changes.
 */
public interface RenderLevelListener
{
	/**
	 * Runs on the thread that called setHighRes; read RenderLevel.doHighRes for the new level.
	 */
	void renderLevelChanged();
}
