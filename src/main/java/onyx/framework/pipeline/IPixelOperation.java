package onyx.framework.pipeline;

/**
 * A renderable step that changes pixel values only, not the geometry.
 */
public interface IPixelOperation extends IRenderableOperation
{
}
