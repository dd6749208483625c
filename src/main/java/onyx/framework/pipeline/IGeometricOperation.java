package onyx.framework.pipeline;

/**
 * A renderable step that changes the geometry (position, size, region) of its source.
 */
public interface IGeometricOperation extends IRenderableOperation
{
}
