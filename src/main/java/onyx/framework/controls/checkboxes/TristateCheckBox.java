package onyx.framework.controls.checkboxes;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

/**
 * Check box with a third, "don't care" state (shown as a dash), used where several objects with
 * differing values are edited at once. A click steps NOT_SELECTED -> SELECTED -> DONT_CARE ->
 * NOT_SELECTED; with the default (two-state) behaviour it steps NOT_SELECTED -> SELECTED ->
 * NOT_SELECTED, and DONT_CARE, which then only code sets, goes to SELECTED. Every state change
 * reaches the item listeners; a click also reaches the action listeners.
 */
@SuppressWarnings("serial")
public class TristateCheckBox extends JCheckBox
{
	/** One of the three states. */
	public static class State
	{
		/**
		 * The constructor is private, so only the three constants exist and states compare by
		 * identity.
		 */
		private final String name;

		private State(String name)
		{
			this.name = name;
		}

		@Override
		public String toString()
		{
			return name;
		}
	}

	public static final State NOT_SELECTED = new State("NOT_SELECTED");
	public static final State SELECTED = new State("SELECTED");
	public static final State DONT_CARE = new State("DONT_CARE");

	private final TristateModel model;
	private boolean usingDefaultBehavior;

	public TristateCheckBox()
	{
		this(null, null, NOT_SELECTED);
	}

	public TristateCheckBox(String text)
	{
		this(text, null, NOT_SELECTED);
	}

	public TristateCheckBox(String text, State initial)
	{
		this(text, null, initial);
	}

	public TristateCheckBox(String text, Icon icon, State initial)
	{
		super(text, icon);
		// The model is installed before the initial state is set, because setState goes through
		// it.
		model = new TristateModel();
		setModel(model);
		if (icon == null)
			setIcon(new TristateIcon());
		setState(initial);
	}

	public void setState(State state)
	{
		model.setState(state);
	}

	public State getState()
	{
		return model.getState();
	}

	/** Whether a click only toggles between selected and not selected (see the class comment). */
	public void setUsingDefaultBehavior(boolean defaultBehavior)
	{
		usingDefaultBehavior = defaultBehavior;
	}

	/** Steps to the state a click leads to. */
	public void nextState()
	{
		model.nextState();
	}

	/** Model that holds the state; selected is true only in SELECTED. */
	private class TristateModel extends JToggleButton.ToggleButtonModel
	{
		private State state = TristateCheckBox.NOT_SELECTED;

		State getState()
		{
			return state;
		}

		/**
		 * Follows the cycle in the class comment; DONT_CARE goes to SELECTED only with the default
		 * behaviour.
		 */
		void nextState()
		{
			if (state == TristateCheckBox.NOT_SELECTED)
				setState(TristateCheckBox.SELECTED);
			else if (state == TristateCheckBox.SELECTED)
				setState(usingDefaultBehavior ? TristateCheckBox.NOT_SELECTED : TristateCheckBox.DONT_CARE);
			else if (usingDefaultBehavior)
				setState(TristateCheckBox.SELECTED);
			else
				setState(TristateCheckBox.NOT_SELECTED);
		}

		void setState(State newState)
		{
			State old = state;
			// The button's selected flag is true only in SELECTED; NOT_SELECTED and DONT_CARE both
			// read as not selected.
			boolean selected = newState == TristateCheckBox.SELECTED;
			// The state is set before super.setSelected so listeners calling getState see the new
			// state.
			state = newState;
			if (isSelected() != selected)
				super.setSelected(selected);
			else if (old != newState)
			{
				fireStateChanged();
				fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this,
						selected ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
			}
		}

		@Override
		public void setSelected(boolean b)
		{
			// Swing's own selection calls map only to the two plain states and never reach
			// DONT_CARE.
			setState(b ? TristateCheckBox.SELECTED : TristateCheckBox.NOT_SELECTED);
		}

		/** As the button model does, but a release while armed steps the state. */
		@Override
		public void setPressed(boolean b)
		{
			// Mirrors the default button model's setPressed, but a release steps the state instead
			// of toggling selection.
			if (isPressed() == b || !isEnabled())
				return;
			// The state is stepped before the pressed flag clears, so action listeners see the new
			// state.
			if (!b && isArmed())
				nextState();
			if (b)
				stateMask |= PRESSED;
			else
				stateMask &= ~PRESSED;
			fireStateChanged();
			if (!isPressed() && isArmed())
			{
				// Modifiers come from the current event, so listeners can tell, for example, that
				// Shift was held.
				int modifiers = 0;
				AWTEvent current = EventQueue.getCurrentEvent();
				if (current instanceof InputEvent)
					modifiers = ((InputEvent) current).getModifiersEx();
				else if (current instanceof ActionEvent)
					modifiers = ((ActionEvent) current).getModifiers();
				fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand(),
						EventQueue.getMostRecentEventTime(), modifiers));
			}
		}
	}

	/** The look and feel's check box icon, with a dash over it in the DONT_CARE state. */
	private class TristateIcon implements Icon
	{
		private Icon base()
		{
			// Looked up on each call so the icon follows look and feel changes.
			return UIManager.getIcon("CheckBox.icon");
		}

		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			Icon base = base();
			if (base != null)
				base.paintIcon(c, g, x, y);
			if (model.getState() == DONT_CARE)
			{
				int w = getIconWidth();
				int h = getIconHeight();
				g.setColor(isEnabled() ? Color.BLACK : Color.GRAY);
				// The dash is half the icon wide, centred and 2 px high. A 13 px icon gives a dash
				// at x+3, 7 px wide, at y+5.
				g.fillRect(x + w / 4, y + h / 2 - 1, w - w / 2, 2);
			}
		}

		public int getIconWidth()
		{
			Icon base = base();
			// Falls back to 13x13 when the look and feel has no check box icon.
			return base == null ? 13 : base.getIconWidth();
		}

		public int getIconHeight()
		{
			Icon base = base();
			return base == null ? 13 : base.getIconHeight();
		}
	}
}
