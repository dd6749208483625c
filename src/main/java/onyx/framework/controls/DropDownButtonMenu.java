/*
 * Sets aside a strip on the right of a button for a divider line and a down arrow. A press in that
 * strip, or anywhere on the button if so chosen, opens the popup menu. The mouse listener tracks
 * the pointer over the strip to tint the arrow, and consumes the presses that open the menu. The
 * button keeps its own list of action listeners instead of the standard one, and
 * fireActionPerformed tells them with a copy of the event whose source is this button.
 */
package onyx.framework.controls;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * Button with a drop-down arrow area on its right side. Pressing the arrow area (or, with
 * {@link #setUseEntireButtonSurface}, anywhere) opens the popup menu; a click elsewhere fires
 * the action listeners.
 */
@SuppressWarnings("serial")
public class DropDownButtonMenu extends JButton
{
	protected static final int ARROW_SIZE = 7;
	protected static final int ARROW_SPACING = 8;
	protected static final int LINE_HEIGHT = 10;

	private JPopupMenu menu;
	/**
	 * The strip width is the arrow plus spacing on each side: 7 + 2*8 = 23 pixels.
	 */
	private int dropWidth = ARROW_SIZE + 2 * ARROW_SPACING;
	/**
	 * How far the pressed content shifts, so the arrow and the line can shift with it.
	 */
	private int shiftOffset = new DropDownButtonUI().getTextShiftOffset();
	private boolean useEntireButtonSurface;
	private boolean mouseOn;
	private Vector<ActionListener> actionListener = new Vector<ActionListener>();

	public DropDownButtonMenu(String text, JPopupMenu menu)
	{
		super(text);
		this.menu = menu;
		Insets m = getMargin();
		// Widens the right margin by the strip, so the text and icon don't run under the arrow.
		setMargin(new Insets(m.top, m.left, m.bottom, m.right + dropWidth));
		MouseAdapter mouse = new MouseAdapter()
		{
			@Override
			public void mouseMoved(MouseEvent e)
			{
				// The strip is the last dropWidth pixels, e.g. x above 77 on a 100-wide button.
				boolean on = e.getX() > getWidth() - dropWidth;
				if (on != mouseOn)
				{
					mouseOn = on;
					repaint();
				}
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
				mouseOn = false;
				repaint();
			}

			@Override
			public void mousePressed(MouseEvent e)
			{
				if (isEnabled() && (useEntireButtonSurface || e.getX() > getWidth() - dropWidth))
				{
					e.consume();
					showMenu();
				}
			}

			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (isEnabled() && !useEntireButtonSurface && e.getX() < getWidth() - dropWidth)
				{
					e.consume();
				}
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	public void setMenu(JPopupMenu menu)
	{
		this.menu = menu;
	}

	public JPopupMenu getMenu()
	{
		return menu;
	}

	/**
	 * @param flag true: a press anywhere on the button opens the menu; false (default): only
	 *            the arrow area does
	 */
	public void setUseEntireButtonSurface(boolean flag)
	{
		useEntireButtonSurface = flag;
	}

	protected void showMenu()
	{
		if (menu != null && menu.getComponentCount() > 0)
			menu.show(this, 0, getHeight());
	}

	/** The button's own listeners are kept here, so only clicks outside the arrow fire them. */
	@Override
	public void addActionListener(ActionListener l)
	{
		// A listener already in the list is not added again, so it is told once for each action.
		if (!actionListener.contains(l))
			actionListener.add(l);
	}

	@Override
	public void removeActionListener(ActionListener l)
	{
		actionListener.remove(l);
	}

	/** Tells this button's own listeners (see addActionListener). */
	@Override
	protected void fireActionPerformed(ActionEvent event)
	{
		ActionEvent e = new ActionEvent(this, event.getID(), event.getActionCommand(), event.getWhen(), event.getModifiers());
		// Iterates over a copy, so a listener may add or remove listeners while being told.
		for (ActionListener l : new Vector<ActionListener>(actionListener))
			l.actionPerformed(e);
	}

	@Override
	public void paint(Graphics g)
	{
		super.paint(g);
		ButtonModel model = getModel();
		// The drawing shifts only while the button is both armed and pressed, matching the shift
		// of its content.
		int offset = model.isArmed() && model.isPressed() ? shiftOffset : 0;
		int w = getWidth();
		int h = getHeight();
		int lineX = w - dropWidth + offset;
		g.setColor(model.isEnabled() ? Color.BLACK : Color.GRAY);
		g.drawLine(lineX, h / 2 - LINE_HEIGHT / 2 + offset, lineX, h / 2 + LINE_HEIGHT / 2 + offset);
		g.setColor(Color.LIGHT_GRAY);
		g.drawLine(lineX + 1, h / 2 - LINE_HEIGHT / 2 + offset, lineX + 1, h / 2 + LINE_HEIGHT / 2 + offset);

		int ax = lineX + ARROW_SPACING;
		// The triangle points down: its top edge is 7 pixels wide at ay, and its tip lies 4 pixels
		// below (7/2+1).
		int ay = h / 2 - ARROW_SIZE / 4 + offset;
		g.setColor(!model.isEnabled() ? Color.GRAY : mouseOn ? Color.BLUE.darker() : Color.DARK_GRAY);
		g.fillPolygon(new int[] { ax, ax + ARROW_SIZE, ax + ARROW_SIZE / 2 + 1 },
				new int[] { ay, ay, ay + ARROW_SIZE / 2 + 1 }, 3);
	}
}
