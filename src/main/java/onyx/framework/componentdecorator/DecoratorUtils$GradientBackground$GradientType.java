package onyx.framework.componentdecorator;

/**
 * Direction of a GradientBackground, in a plain or a rounded rectangle.
 */
public enum DecoratorUtils$GradientBackground$GradientType
{
  /**
   * The ROUNDED_ kinds also switch on antialiasing and use a corner arc.
   */
  VERTICAL, HORIZONTAL, ROUNDED_VERTICAL, ROUNDED_HORIZONTAL
}
