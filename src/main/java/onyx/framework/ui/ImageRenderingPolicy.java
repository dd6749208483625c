package onyx.framework.ui;

/**
 * What an ImageRenderingCanvas draws: nothing, the low-resolution stub image, a wireframe
 * (outline and diagonals), or the full image (the stub while the full image is missing).
 */
public enum ImageRenderingPolicy
{
	EMPTY_POLICY,
	STUB_POLICY,
	WIREFRAME_POLICY,
	HIGHRES_POLICY
}
