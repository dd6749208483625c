/*
 * Builds a demo window that stacks a column of labels. Each label gets a border naming one
 * decorator and is then passed to a new decorator object with that decorator's settings. The
 * decorator instances are never stored, so binding them to their label is left to their
 * constructors. The frame is packed to the labels' preferred sizes before it is shown.
 */
package onyx.framework.componentdecorator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.utils.ImageUtil;

public class DecoratorTest extends JFrame
{
  public DecoratorTest()
  {
    super();
    // Closing the window exits the JVM rather than only hiding the frame.
    setDefaultCloseOperation(EXIT_ON_CLOSE);

    JPanel zPanel = new JPanel();
    // Every label below is handed to this layout at BorderLayout.NORTH, one after another in the
    // order of the add calls.
    zPanel.setLayout(new StackedBorderLayout(5, 5));

    JLabel zLabel = new JLabel("This is the Dimmer Decorator");
    zLabel.setBorder(BorderFactory.createTitledBorder("Dimmer Decorator"));
    zPanel.add(zLabel, BorderLayout.NORTH);
    // Each label is added to the panel first and decorated second, and the same order is kept for
    // every label below.
    new DecoratorUtils$Dimmer(zLabel, 150);

    zLabel = new JLabel("This is the Pulsor Decorator painting under the label");
    zLabel.setBorder(BorderFactory.createTitledBorder("Pulsor - BACKGROUND"));
    zPanel.add(zLabel, BorderLayout.NORTH);
    new DecoratorUtils$Pulsor(zLabel, new Color(255, 100, 100, 150), 60, DecoratorUtils.BACKGROUND);

    zLabel = new JLabel("This is the Pulsor Decorator painting over the label");
    zLabel.setBorder(BorderFactory.createTitledBorder("Pulsor - FOREGROUND"));
    zPanel.add(zLabel, BorderLayout.NORTH);
    new DecoratorUtils$Pulsor(zLabel, new Color(100, 100, 150, 150), 30, DecoratorUtils.FOREGROUND);

    zLabel = new JLabel("This is the Watermark Decorator");
    zLabel.setBorder(BorderFactory.createTitledBorder("Watermark Decorator"));
    zPanel.add(zLabel, BorderLayout.NORTH);
    Font zFont = zLabel.getFont();
    // The watermark font is the label's own font made bold at twice its size, so a 12-point label
    // font gives 24-point bold text.
    zFont = zFont.deriveFont(Font.BOLD, zFont.getSize() * 2.0f);
    new DecoratorUtils$Watermark(zLabel, "DRAFT", zFont, new Color(100, 100, 100, 150), -20.0);

    // One image is loaded once, relative to this class, and shared by the three image background
    // decorators below.
    Image zImage = (ImageUtil.createImageIcon(getClass(),
                                              "images/test_square.jpg")).getImage();

    zLabel = new JLabel("This is the Image Background Decorator - NORMAL");
    zLabel.setBorder(BorderFactory.createTitledBorder("Image Background Decorator"));
    // A fixed preferred height of 50 pixels gives the image room to show, while the width of 1
    // adds almost nothing to the width the frame packs to.
    zLabel.setPreferredSize(new Dimension(1, 50));
    zPanel.add(zLabel, BorderLayout.NORTH);
    new DecoratorUtils$ImageBackground(zLabel, zImage, 0.5f,
                                       DecoratorUtils$ImageBackground$DisplayType.NORMAL);

    zLabel = new JLabel("This is the Image Background Decorator - STRETCHED");
    zLabel.setBorder(BorderFactory.createTitledBorder("Image Background Decorator"));
    zLabel.setPreferredSize(new Dimension(1, 50));
    zPanel.add(zLabel, BorderLayout.NORTH);
    new DecoratorUtils$ImageBackground(zLabel, zImage, 0.5f,
                                       DecoratorUtils$ImageBackground$DisplayType.STRETCHED);

    zLabel = new JLabel("This is the Image Background Decorator - TILED");
    zLabel.setBorder(BorderFactory.createTitledBorder("Image Background Decorator"));
    zLabel.setPreferredSize(new Dimension(1, 50));
    zPanel.add(zLabel, BorderLayout.NORTH);
    new DecoratorUtils$ImageBackground(zLabel, zImage, 0.5f,
                                       DecoratorUtils$ImageBackground$DisplayType.TILED);

    Color zColor1 = new Color(140, 140, 255, 160);
    Color zColor2 = new Color(255, 255, 255, 160);
    // One border instance, a black line around a 5-pixel empty inset, is shared by all four
    // gradient labels in place of titled borders.
    CompoundBorder zBorder = new CompoundBorder(new LineBorder(Color.black),
                                                new EmptyBorder(5, 5, 5, 5));

    zLabel = new JLabel("Gradient Decorator - VERTICAL");
    zLabel.setBorder(zBorder);
    zPanel.add(zLabel, BorderLayout.NORTH);
    new DecoratorUtils$GradientBackground(zLabel, zColor1, zColor2,
                           DecoratorUtils$GradientBackground$GradientType.VERTICAL);

    zLabel = new JLabel("Gradient Decorator - HORIZONTAL");
    zLabel.setBorder(zBorder);
    zPanel.add(zLabel, BorderLayout.NORTH);
    new DecoratorUtils$GradientBackground(zLabel, zColor1, zColor2,
                           DecoratorUtils$GradientBackground$GradientType.HORIZONTAL);

    zLabel = new JLabel("Gradient Decorator - ROUNDED_VERTICAL");
    zLabel.setBorder(zBorder);
    zPanel.add(zLabel, BorderLayout.NORTH);
    new DecoratorUtils$GradientBackground(zLabel, zColor1, zColor2,
                           DecoratorUtils$GradientBackground$GradientType.ROUNDED_VERTICAL);

    zLabel = new JLabel("Gradient Decorator - ROUNDED_HORIZONTAL");
    zLabel.setBorder(zBorder);
    zPanel.add(zLabel, BorderLayout.NORTH);
    new DecoratorUtils$GradientBackground(zLabel, zColor1, zColor2,
                           DecoratorUtils$GradientBackground$GradientType.ROUNDED_HORIZONTAL);

    setContentPane(zPanel);

    // Packing before showing sizes the frame to the panel's preferred size.
    pack();
    setVisible(true);
  }

  public static void main(String[] xArgs)
  {
    new DecoratorTest();
  }
}
