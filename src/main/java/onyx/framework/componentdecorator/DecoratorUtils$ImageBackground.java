/*
 * Paints a component's background by filling it with the component's background colour and then
 * drawing an image over it at a set transparency. The image is centred at natural size, stretched
 * to the component or tiled from the top-left corner.
 */
package onyx.framework.componentdecorator;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.JComponent;

public class DecoratorUtils$ImageBackground extends AbstractComponentDecorator
{
  private Image image;
  private float transparency = 1.0f;
  private DecoratorUtils$ImageBackground$DisplayType type;

  public DecoratorUtils$ImageBackground(JComponent xComponent, Image xImage,
                         float xTransparency, DecoratorUtils$ImageBackground$DisplayType xType)
  {
    super(xComponent, -1);
    image = xImage;
    transparency = xTransparency;
    type = xType;
  }

  @Override
  public void paint(Graphics xGraphics)
  {
    JComponent zComponent = getComponent();
    int zW = zComponent.getWidth();
    int zH = zComponent.getHeight();
    int zPW = image.getWidth(null);
    int zPH = image.getHeight(null);
    // The fill happens before the alpha composite is set, so the background stays opaque, and the
    // caller's colour is put back afterwards.
    Color zBg = xGraphics.getColor();
    xGraphics.setColor(zComponent.getBackground());
    xGraphics.fillRect(0, 0,
                       zComponent.getWidth(), zComponent.getHeight());
    xGraphics.setColor(zBg);

    Graphics2D zDeriveGraphics = (Graphics2D) xGraphics;
    Composite zComposite = zDeriveGraphics.getComposite();
    // AlphaComposite rejects values outside 0.0 to 1.0, and 0.5 draws the image at half strength.
    zDeriveGraphics.setComposite(AlphaComposite.getInstance(
        AlphaComposite.SRC_OVER, transparency));

    // A 100x100 image centred in a 200x50 component lands at (50, -25) and is cropped. Tiling
    // needs positive sizes because getWidth(null) gives -1 until the image is known, and a step of
    // zero or less would never end the loops.
    if (type == DecoratorUtils$ImageBackground$DisplayType.NORMAL)
      xGraphics.drawImage(image, (zW - zPW) / 2, (zH - zPH) / 2, null);
    else if (type == DecoratorUtils$ImageBackground$DisplayType.STRETCHED)
      xGraphics.drawImage(image, 0, 0, zW, zH, null);
    else if (type == DecoratorUtils$ImageBackground$DisplayType.TILED && zPW > 0 && zPH > 0)
    {
      for (int zY = 0; zY < zH; zY += zPH)
        for (int zX = 0; zX < zW; zX += zPW)
          xGraphics.drawImage(image, zX, zY, null);
    }

    // Restoring the composite keeps the transparency out of later painting with this Graphics.
    zDeriveGraphics.setComposite(zComposite);
  }
}
