package onyx.framework.componentdecorator;

/**
 * How an ImageBackground lays its image: centred at its own size, stretched over the
 * component, or tiled across it.
 */
public enum DecoratorUtils$ImageBackground$DisplayType
{
  NORMAL, STRETCHED, TILED
}
