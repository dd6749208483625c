package onyx.framework.controls.menupanel;

/**
 * Side of a MenuPanel on which its button bar sits.
 */
public enum NavigatorLocation
{
    LEFT, RIGHT, TOP, BOTTOM
}
