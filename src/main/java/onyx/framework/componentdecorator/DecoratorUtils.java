package onyx.framework.componentdecorator;

/**
 * Layer offsets for the decorators: BACKGROUND paints under a component's content, FOREGROUND
 * over it.
 */
public class DecoratorUtils
{
  /**
   * Layer arguments to AbstractComponentDecorator. Pulsor also accepts any other layer.
   */
  public static final int BACKGROUND = -1;
  public static final int FOREGROUND = 1;

  private DecoratorUtils()
  {
  }
}
