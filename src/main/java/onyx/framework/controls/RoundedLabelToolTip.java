/*
 * Draws a tooltip as a rounded white bubble with a soft shadow and a shaded rim. Its content comes
 * from a JLabel held by a custom UI delegate, not from the tooltip's own tip text. The delegate
 * sizes the tooltip from the label's preferred size, paints the shape, and then lays out and draws
 * the label's icon and text inside it. Opacity is cleared on the tooltip and, once it is added, on
 * its parent, so neither fills the corners outside the rounded shape.
 */
package onyx.framework.controls;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicToolTipUI;

public class RoundedLabelToolTip
	extends JToolTip
{
	/**
	 * The label passes to the UI delegate, which both measures and paints it; all later text
	 * changes must reach it through setText below.
	 */
	public RoundedLabelToolTip(final JLabel label) {
		setUI(new RoundedLabelToolTipUI(label));

		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder());
		setBackground(Color.ORANGE);
	}

	/**
	 * Repeats setOpaque(false) after joining the hierarchy and also clears the enclosing
	 * container's opacity so the area around the rounded corners is not filled; a parent that is
	 * not a JComponent is left untouched.
	 */
	public void addNotify() {
		super.addNotify();

		setOpaque(false);

		Container parent = getParent();
		if (parent instanceof JComponent) {
			JComponent parentJc = (JComponent) parent;
			parentJc.setOpaque(false);
		}
	}

	/**
	 * Sets the label's text, which is what paint draws and getPreferredSize measures; neither
	 * reads the tip text from setTipText, so in the demo the shown text is the label's, not "duh".
	 */
	public void setText(final String text) {
		((RoundedLabelToolTipUI) getUI()).setText(text);
	}

	/**
	 * Opens a demo frame whose button and text field override createToolTip to return this
	 * tooltip; setToolTipText is still called because Swing shows tooltips only for components
	 * with non-null tip text.
	 */
	public static void main(String[] args) {
		JFrame frame;
		JButton button;
		JPanel panel;

		frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setSize(300, 300);
		frame.setTitle("Rounded Label ToolTip Example");

		button = new JButton("Hello, world") {
			public JToolTip createToolTip() {
				JLabel label;
				JToolTip ret;
				
				label = new JLabel("This is a JButton test",
								   null,
								   SwingConstants.LEFT);
				ret = new RoundedLabelToolTip(label);
				ret.setComponent(this);
				return ret;
			}
		};
		button.setToolTipText("duh");

		JTextField textField = new JTextField("Hello there") {
			public JToolTip createToolTip() {
				JLabel label;
				JToolTip ret;
				
				label = new JLabel("This is a JTextField test",
								   null,
								   SwingConstants.LEFT);
				ret = new RoundedLabelToolTip(label);
				ret.setComponent(this);
				return ret;
			}
		};
		textField.setToolTipText("duh");

		panel = new JPanel();
		panel.setBackground(Color.RED);
		panel.add(button);
		panel.add(textField);
		frame.getContentPane().add(panel);

		frame.setVisible(true);
	}

	protected static class RoundedLabelToolTipUI
		extends BasicToolTipUI
	{
		/**
		* In pixels.
		**/
		private static final int BORDER_WIDTH = 5;

		private JLabel label;
		private Font font = null;

		/**
		 * Gives the label the look-and-feel label font so its preferred size matches the font
		 * paint sets on the graphics; if the key yields no font, both keep their defaults.
		 */
		public RoundedLabelToolTipUI(JLabel label) {
			this.label = label;
			font = UIManager.getFont("Label.font");
			if (font != null)
				this.label.setFont(font);
		}

		public void setText(final String text) {
			label.setText(text);
		}

		public void paint(Graphics g, JComponent c) {
			Graphics2D g2D;
			Dimension sz;

			g2D = (Graphics2D) g;
			if (font != null)
				g2D.setFont(font);

			g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
								 RenderingHints.VALUE_ANTIALIAS_ON);

			sz = c.getSize();

			/*
			* Drop shadowish bits.
			**/
			g2D.setColor(new Color(0x0, 0x0, 0x0, 64));
			// The shadow has the outline's size (size minus BORDER_WIDTH) but is offset by 4 px,
			// so it shows beyond the right and bottom edges.
			g2D.fillRoundRect(4, 4, sz.width - BORDER_WIDTH,
							  sz.height - BORDER_WIDTH, 10, 10);

			/*
			* Finish the drop shadow.
			**/
			g2D.setColor(Color.WHITE);
			g2D.fillRoundRect(0, 0, sz.width - BORDER_WIDTH + 1,
							  sz.height - BORDER_WIDTH + 1, 10, 10);

			/*
			* The blurred white border.
			**/
			for (int i = 0; i < BORDER_WIDTH; i++) {
				int j;

				// Gray rises by 7 per step while each rect shrinks one pixel per side: with
				// BORDER_WIDTH 5, i=0 gives 220 at the edge and i=4 gives 248 innermost,
				// lightening toward the centre.
				j = 255 - 7 * (BORDER_WIDTH - i);

				g2D.setColor(new Color(j, j, j));
				g2D.fillRoundRect(i, i,
								  sz.width - BORDER_WIDTH + 1 - 2 * i,
								  sz.height - BORDER_WIDTH + 1 - 2 * i,
								  10, 10);
			}

			/*
			* Round corners the background.
			**/
			g2D.setColor(Color.WHITE);
			// Inset BORDER_WIDTH on every side: a 100 px wide tip gets a white body starting at
			// x=5 with width 86.
			g2D.fillRoundRect(BORDER_WIDTH, BORDER_WIDTH,
							  sz.width - BORDER_WIDTH * 3 + 1,
							  sz.height - BORDER_WIDTH * 3 + 1,
							  10, 10);

			/*
			* The crisp border.
			**/
			g.setColor(Color.BLACK);
			g.drawRoundRect(0, 0, sz.width - BORDER_WIDTH,
							sz.height - BORDER_WIDTH, 10, 10);

			/*
			* The text content.
			**/
			ImageIcon icon = (ImageIcon) label.getIcon();
			String text = label.getText();

			Rectangle iconRect = new Rectangle();
			Rectangle textRect = new Rectangle();
			Rectangle viewRect = new Rectangle();
			Insets viewInsets = new Insets(0, 0, 0, 0);
			// The text area is inset 10 px at top and left and 15 px at bottom and right, leaving
			// room for the rim and shadow.
			Insets insets = new Insets(10, 10, 15, 15);

			viewRect.x = insets.left;
			viewRect.y = insets.top;
			viewRect.width = sz.width - (insets.left + insets.right);
			viewRect.height = sz.height - (insets.top + insets.bottom);

			SwingUtilities.layoutCompoundLabel(label,
				g.getFontMetrics(), text, icon, label.getVerticalAlignment(),
				label.getHorizontalAlignment(),
				label.getVerticalTextPosition(), label.getHorizontalTextPosition(),
				viewRect, iconRect, textRect, label.getIconTextGap());

			g.setColor(Color.BLACK);
			// layoutCompoundLabel gives the top of the text box, so the font size is added as an
			// approximate baseline for drawString.
			g.drawString(text, textRect.x, textRect.y + g.getFont().getSize());

			if (icon != null)
				g.drawImage(icon.getImage(), iconRect.x, iconRect.y, null);
		}

		/**
		 * Null or empty label text yields 0x0; otherwise the label's preferred size grows by 25 px
		 * in width and 20 in height, so a 120x16 label gives a 145x36 tooltip.
		 */
		public Dimension getPreferredSize(JComponent c) {
			Dimension ret;

			if (label.getText() == null ||
				label.getText().length() == 0) {
				ret = new Dimension(0, 0);
			} else {
				ret = label.getPreferredSize();

				ret.width += 10;
				ret.height += 10;

				ret.width += 10;
				ret.height += 10;

				ret.width += BORDER_WIDTH;
			}

			return ret;
		}
	}
}
