package onyx.framework.color;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import onyx.framework.ui.LookAndFeelManager;

/**
 * This class defines a button which shows the currently selected color.
 * The color may appear in the first column or last column of the button,
 * as specified by a parameter in the constructor.
 *
 */
public class ColorButton extends JButton
{
    /**
     * Swatch placement values; any other value paints the swatch at the left like COLOR_FIRST.
     */
    public static final int COLOR_FIRST = 0;
    public static final int COLOR_LAST = 1;

	protected Color color;

    /**
     * The swatch column width in pixels, added to every size hint so the text keeps its own space.
     */
    protected int colorWidth;
    protected int colorPlacement;

	/**
	 * Constructs a ColorButton which displays the specified color.
	 * The color swatch will appear in the first column of the button.
	 */
	public ColorButton(Color initColor)
	{
        this(initColor, 30, COLOR_FIRST);
	}

	/**
	 * Constructs a ColorButton which displays the specified color.
	 * The color swatch will appear as close to the specified horizontal
	 * placement value possible.
	 *
	 * @param initColor The color to be displayed
	 * @param placement Placement of button swatch in column either
	 *		<code>COLOR_FIRST</code> or <code>COLOR_LAST</code>.
	 */
	public ColorButton(Color initColor, int width, int placement)
	{
		// The given color is kept as is, alpha included, whereas setColor always stores an opaque
		// copy.
		color = initColor;
        colorWidth = width;
        colorPlacement = placement;

        // The text is aligned to the side away from the swatch.
        if(colorPlacement == COLOR_FIRST)
        	setHorizontalAlignment(RIGHT);
        else
        	setHorizontalAlignment(LEFT);

	}

	public void setColor(Color newColor)
	{
		// Alpha is dropped, so the swatch is always opaque. A null color throws
		// NullPointerException.
		color = new Color(newColor.getRed(), newColor.getGreen(), newColor.getBlue());
		repaint();
	}

	public Dimension getMinimumSize()
	{
		Dimension dim = super.getMinimumSize();
        dim.width += colorWidth;
		return dim;
	}

	public Dimension getMaximumSize()
	{
		Dimension dim = super.getMaximumSize();
        dim.width += colorWidth;
		return dim;
	}

	public Dimension getPreferredSize()
	{
		Dimension dim = super.getPreferredSize();
        dim.width += colorWidth;
        return dim;
	}

	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		Graphics2D g2 = (Graphics2D)g;
		Dimension size = getSize();
		int x = 0;

        switch(colorPlacement)
        {
            case COLOR_FIRST:   x = 0; break;
            case COLOR_LAST:    x = size.width - colorWidth; break;
        }

		g2.setColor(color);
		// The swatch is inset 2 pixels on each side. With width 30 on a 24-pixel-high button this
		// fills 26x20; widths below 5 leave nothing to draw.
		g2.fillRect(x + 2, 2, colorWidth - 4, size.height - 4);
	}

	/**
	 * Main routine to test ColorButton class.
	 * <BR>java ColorButton
	 */
	public static void main(String args[])
    {
        // Use the cross-platform look and feel
        LookAndFeelManager.setCrossPlatformLookAndFeel();

        JButton nullColor = null;
        JButton first = null;
        JButton last = null;

        String text = "Sample Text";

        nullColor = new JButton(text);
		first = new ColorButton(Color.blue, 40, COLOR_LAST);
		last = new ColorButton(Color.blue, 30, COLOR_FIRST);

		first.setText(text);
		last.setText(text);

		JPanel panel = new JPanel();
		BoxLayout boxLayout = new BoxLayout(panel, BoxLayout.Y_AXIS);
		panel.setLayout(boxLayout);

		panel.add(nullColor);
		panel.add(first);
		panel.add(last);

		JFrame mainFrame = new JFrame();
		mainFrame.setTitle("Color Button Test");
		mainFrame.setSize(new Dimension(200,200));
		mainFrame.setLocation(400, 400);
		mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		mainFrame.getContentPane().add(panel);
		mainFrame.setVisible(true);
    }
}
