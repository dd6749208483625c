package onyx.framework.media.jai.operator;

/**
 * The settings parameter of the OpenGLRender operation. The operation requires one, but its op
 * image reads no setting from it: the defaults are all there is.
 */
public class OpenGLRenderSettings
{
	/**
	 * Nothing to set: any instance serves as the required parameter.
	 */
	public OpenGLRenderSettings()
	{
	}
}
