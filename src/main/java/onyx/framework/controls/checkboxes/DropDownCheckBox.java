package onyx.framework.controls.checkboxes;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;

import onyx.framework.controls.DropDownButtonUI;
import onyx.framework.utils.ImageUtil;

/**
 * A check box with a drop-down arrow area on its right side
 */
@SuppressWarnings("serial")
public abstract class DropDownCheckBox extends JCheckBox implements MouseListener, MouseMotionListener
{

	protected int dropWidth;

	protected ImageIcon arrowIconOn;
	protected ImageIcon arrowIconOff;

	protected static final int ARROW_SPACING = 8;
	protected static final int LINE_HEIGHT = 10;

	private int shiftOffset;

	protected boolean mouseOn;
	protected boolean drawVerticalLine;
	protected boolean drawDropArrow;
	protected boolean useEntireButtonSurface;

	protected Vector<ActionListener> actionListener;

	protected Insets defaultInsets;

	// ************************************************************
	// * CONSTRUCTORS
	// ************************************************************
	public DropDownCheckBox()
	{
		super();
		configure();
	}

	public DropDownCheckBox(Icon icon)
	{
		super(icon);
		configure();
	}

	public DropDownCheckBox(String text)
	{
		super(text);
		configure();
	}

	public DropDownCheckBox(Action a)
	{
		super(a);
		configure();
	}

	public DropDownCheckBox(String text, Icon icon)
	{
		super(text, icon);
		configure();
	}

	// ************************************************************
	// * CONFIGURE THIS OBJECT
	// ************************************************************
	private void configure()
	{
		drawVerticalLine = true;
		drawDropArrow = true;
		useEntireButtonSurface = false;

		mouseOn = false;
		addMouseMotionListener(this);
		addMouseListener(this);

		// the list may already exist if the superclass constructor added a listener
		if (actionListener == null)
			actionListener = new Vector<ActionListener>();

		// the button UI uses this value for "text shift when armed" function
		shiftOffset = (new DropDownButtonUI()).getTextShiftOffset();

		arrowIconOn = ImageUtil.createImageIcon(DropDownCheckBox.class, "images/combo_down_arrow_on.png");
		arrowIconOff = ImageUtil.createImageIcon(DropDownCheckBox.class, "images/combo_down_arrow_off.png");

		// Tricky computation of the image width
		dropWidth = 0;
		// dropWidth stays 0 when the arrow image is missing or has no width. The arrow area then
		// takes no room.
		if (arrowIconOff.getImage() != null
				&& arrowIconOff.getImage().getWidth(null) != 0)
		{
			// The arrow is padded by ARROW_SPACING on both sides. A 9 pixel wide arrow gives a
			// dropWidth of 25.
			dropWidth = arrowIconOff.getImage().getWidth(null) + ARROW_SPACING
					* 2;
		}

		// prepare the margin for the button
		defaultInsets = getMargin();
		// The right margin is enlarged by dropWidth so the text never runs under the arrow area.
		// defaultInsets is kept so the margin can be restored.
		setMargin(new Insets(defaultInsets.top, defaultInsets.left,
				defaultInsets.bottom, defaultInsets.right + dropWidth));
	}

	// ************************************************************
	// * UTILITIY METHODS
	// ************************************************************
	/**
	 * Method to set if the vertical line must be painted or not
	 *
	 * @param visible - whether the vertical line must be painted
	 */
	public void setDrawVerticalLine(boolean visible)
	{
		drawVerticalLine = visible;
		// The line is only drawn together with the arrow. Enabling it while the arrow is hidden
		// has no effect.
		if (!drawDropArrow)
			drawVerticalLine = false;
		repaint();
	}

	/**
	 * Method to set if the drop-down arrow must be painted or not
	 *
	 * @param visible - whether the arrow must be painted
	 */
	public void setDrawDropArrow(boolean visible)
	{
		// Update the margin of the button if the setting has changed
		if (visible != drawDropArrow)
		{
			// The margin is changed only when the setting flips, so repeated calls do not keep
			// adding dropWidth.
			if (visible)
				setMargin(new Insets(defaultInsets.top, defaultInsets.left,
						defaultInsets.bottom, defaultInsets.right + dropWidth));
			else
				setMargin(defaultInsets);
		}

		// The vertical line follows the arrow setting
		drawVerticalLine = visible;
		drawDropArrow = visible;

		repaint();
	}

	/**
	 * When enabled, clicks anywhere on the button fire the action listeners
	 * and presses anywhere on the button perform the down action.
	 * 
	 * @param flag - false (only the arrow area triggers the down action - default) or 
	 * 		         true (the entire button surface is used)
	 */
	public void setUseEntireButtonSurface(boolean flag)
	{
		useEntireButtonSurface = flag;
	}

	/**
	 * What should happen when the mouse is pressed in the arrow area,
	 * for example opening a popup menu.
	 */
	protected abstract void performDownAction();

	// ************************************************************
	// * OVERRIDE PAINT METHODS
	// ************************************************************
	/**
	 * Method to paint the arrow and the vertical line by overriding paint method
	 *
	 * @param g - the Graphic Object to draw on
	 */
	@Override
	public void paint(Graphics g)
	{
		// Paint the button with its contents
		super.paint(g);
		Graphics2D g2 = (Graphics2D)g;

		int buttonWidth = getWidth();
		int buttonHeight = getHeight();

		//Get the button model - used to get many useful informations
		ButtonModel model = getModel();

		// We shift everything we painted with the buttonOffset if
		// the button is armed and pressed
		int buttonOffset = 0;
		if (model.isArmed() && model.isPressed())
		{
			buttonOffset = shiftOffset;
		}

		// draw the vertical line
		if (drawVerticalLine)
		{
			// draw the dark line
			Color lineColor = Color.BLACK;

			// Paint the line gray when the button is disabled
			if (!model.isEnabled())
			{
				lineColor = Color.GRAY;
			}

			// Draw the dark line first
			g2.setColor(lineColor);
			g2.drawLine(buttonWidth - dropWidth + buttonOffset, buttonHeight
					/ 2 - LINE_HEIGHT / 2 + buttonOffset, buttonWidth
					- dropWidth + buttonOffset, buttonHeight / 2 + LINE_HEIGHT
					/ 2 + buttonOffset);

			// draw the lighter gray line
			g2.setColor(Color.LIGHT_GRAY);

			// Draw the light line next to the dark one
			g2.drawLine(buttonWidth - dropWidth + buttonOffset + 1, buttonHeight
					/ 2 - LINE_HEIGHT / 2 + buttonOffset, buttonWidth
					- dropWidth + buttonOffset + 1, buttonHeight / 2 + LINE_HEIGHT
					/ 2 + buttonOffset);
		}

		// Draw the arrow
		if (drawDropArrow)
		{
			// The button is disabled
			if (!model.isEnabled())
			{
				// A disabled button uses the "on" arrow image.
				g2.drawImage(arrowIconOn.getImage(), buttonWidth - dropWidth
						+ ARROW_SPACING + buttonOffset, buttonHeight / 2
						- arrowIconOn.getIconHeight() / 2 + buttonOffset, this);
			}
			else
			// The mouse is on the down arrow
			if (mouseOn)
				g2.drawImage(arrowIconOn.getImage(), buttonWidth - dropWidth
						+ ARROW_SPACING + buttonOffset, buttonHeight / 2
						- arrowIconOn.getIconHeight() / 2 + buttonOffset, this);
			else
				g2.drawImage(arrowIconOff.getImage(), buttonWidth - dropWidth
						+ ARROW_SPACING + buttonOffset, buttonHeight / 2
						- arrowIconOff.getIconHeight() / 2 + buttonOffset, this);
		}
	}

	// ************************************************************
	// * IMPLEMENT THE MOUSE & MOUSEMOTION EVENTS
	// ************************************************************
	/**
	 * Initiate actions accordingly to the mouse move
	 *
	 * @param e - a MouseEvent object
	 */
	@Override
	public void mouseDragged(MouseEvent e)
	{
		int buttonWidth = getWidth();

		// Here is the definition of "on" variable - on to the down arrow
		if (e.getPoint().x > buttonWidth - dropWidth)
		{
			mouseOn = true;

			// repaint the button after this events
			repaint();
		}
		else
		{
			mouseOn = false;

			// repaint the button after this events
			repaint();
		}
	}

	/**
	 * Initiate actions accordingly to the mouse move
	 *
	 * @param e - a MouseEvent object
	 */
	@Override
	public void mouseMoved(MouseEvent e)
	{
		int buttonWidth = getWidth();

		// Here is the definition of "on" variable - on to the down arrow
		if (e.getPoint().x > buttonWidth - dropWidth)
		{
			mouseOn = true;

			// repaint the button after this events
			repaint();
		}
		else
		{
			mouseOn = false;

			// repaint the button after this events
			repaint();
		}
	}

	/**
	 * Add an actionListener to the button
	 */
	@Override
	public void addActionListener(ActionListener l)
	{
		// Check to see if the actionListener has already been added
		// and add it to the actionListeners
		if (actionListener == null)
			actionListener = new Vector<ActionListener>();
		if (!actionListener.contains(l))
		{
			actionListener.add(l);
		}
	}

	/**
	 * Remove an actionListener
	 */
	@Override
	public void removeActionListener(ActionListener l)
	{
		// Remove the actionListener from the actionListeners
		actionListener.remove(l);
	}

	/**
	 * Initiate the default action the button does and prevent the arrow act
	 */
	@Override
	public void mouseClicked(MouseEvent e)
	{
		int buttonWidth = getWidth();

		// Perform "normal" Button clicked actions if flag enabled
		// perform mouse clicked actions when:
		// 1. it is clicked outside the arrow area of the button and
		//		flag for completel button surface is disabled
		// 2. does not matter when the flag is enabled for the entire
		//		button area (this disables the need for an action when the arrow
		//		is clicked - otherwise this would fire two times)
		// 3. mouse can always be clicked on button when not draw Drop Arrow
		if ((e.getPoint().x < buttonWidth - dropWidth) || useEntireButtonSurface
				|| !drawDropArrow)
		{
			// Consume the event before sending actionPerformed event to all actionListeners
			e.consume();

			for (ActionListener listen : actionListener)
				listen.actionPerformed(new ActionEvent(this,
						MouseEvent.MOUSE_CLICKED, ""));
		}
	}

	/**
	 * Initiate the default pressed or disabled actions on the arrow button
	 */
	@Override
	public void mousePressed(MouseEvent e)
	{
		int buttonWidth = getWidth();

		// consume the events on the down arrow only not to fire the main
		//	button listeners
		if (((e.getPoint().x > buttonWidth - dropWidth) && drawDropArrow) || useEntireButtonSurface)
		{
			// Consume the event before performing the down action
			e.consume();

			performDownAction();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
	}

	/**
	 * Stop highlighting the arrow when the mouse exits the button
	 */
	@Override
	public void mouseExited(MouseEvent e)
	{
		mouseOn = false;

		// repaint the button after this events
		repaint();
	}
}
