package onyx.framework.ui;

import java.awt.Color;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Base of the applications' toolbars: a row of large buttons with the text under the icon.
 * One button can be marked as the selected one (e.g. the page shown).
 */
public abstract class AbstractToolBar extends JPanel
{
    /**
     * A flat toolbar button with its text under its icon.
     */
    public static class ToolbarButton extends JButton
    {
        public ToolbarButton()
        {
            setVerticalTextPosition(SwingConstants.BOTTOM);
            setHorizontalTextPosition(SwingConstants.CENTER);
            // Not focusable, so a click leaves the keyboard focus where it was.
            setFocusable(false);
            // Unfilled by default; setSelected fills the selected button and clears it again when
            // the selection moves.
            setContentAreaFilled(false);
            setBorderPainted(false);
            setOpaque(false);
        }
    }

    private JButton selected;

    public AbstractToolBar()
    {
        // One row, with the buttons in the order they were added.
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        // 2 pixels above and below, 4 at each side.
        setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
    }

    /** Make a button and add it to the toolbar. */
    protected ToolbarButton createButton(String text, Icon icon, Icon pressedIcon, Icon rolloverIcon,
            String toolTip, ActionListener listener)
    {
        // A null disabled icon lets Swing derive the greyed one from icon.
        return createButton(text, icon, null, pressedIcon, rolloverIcon, toolTip, listener, true);
    }

    /** Make a button, adding it to the toolbar when add is set. */
    protected ToolbarButton createButton(String text, Icon icon, Icon pressedIcon, Icon rolloverIcon,
            String toolTip, ActionListener listener, boolean add)
    {
        return createButton(text, icon, null, pressedIcon, rolloverIcon, toolTip, listener, add);
    }

    /** Make a button with a disabled icon as well, adding it to the toolbar when add is set. */
    protected ToolbarButton createButton(String text, Icon icon, Icon disabledIcon, Icon pressedIcon,
            Icon rolloverIcon, String toolTip, ActionListener listener, boolean add)
    {
        ToolbarButton button = new ToolbarButton();
        setUp(button, text, icon, disabledIcon, pressedIcon, rolloverIcon, toolTip, listener);
        if (add)
        {
            addButton(button);
        }
        return button;
    }

    /** Give a button made elsewhere (e.g. the undo button) its look and add it to the toolbar. */
    protected ToolbarButton createButton(ToolbarButton button, String text, Icon icon, Icon pressedIcon,
            Icon rolloverIcon, String toolTip, ActionListener listener)
    {
        // addActionListener does not drop duplicates, so setting up the same button twice runs the
        // listener twice per click.
        setUp(button, text, icon, null, pressedIcon, rolloverIcon, toolTip, listener);
        addButton(button);
        return button;
    }

    private void setUp(ToolbarButton button, String text, Icon icon, Icon disabledIcon, Icon pressedIcon,
            Icon rolloverIcon, String toolTip, ActionListener listener)
    {
        button.setText(text);
        // Set even when null, which clears any icon the button already had; the optional icons
        // below are only ever added.
        button.setIcon(icon);
        if (disabledIcon != null)
        {
            button.setDisabledIcon(disabledIcon);
        }
        if (pressedIcon != null)
        {
            button.setPressedIcon(pressedIcon);
        }
        if (rolloverIcon != null)
        {
            button.setRolloverIcon(rolloverIcon);
            button.setRolloverEnabled(true);
        }
        if (toolTip != null)
        {
            button.setToolTipText(toolTip);
        }
        if (listener != null)
        {
            button.addActionListener(listener);
        }
    }

    /** Add a button at the end of the toolbar. */
    public void addButton(JButton button)
    {
        add(button);
        // add alone does not lay out the toolbar again; revalidate makes a button added after
        // display appear.
        revalidate();
    }

    /** Mark the button as the selected one (drawn with its area filled); null for none. */
    public void setSelected(JButton button)
    {
        if (selected != null)
        {
            selected.setContentAreaFilled(false);
            // Restores the toolbar's current foreground, not whatever colour the button had before
            // it was selected.
            selected.setForeground(getForeground());
        }
        selected = button;
        if (button != null)
        {
            button.setContentAreaFilled(true);
            button.setForeground(Color.BLACK);
        }
        repaint();
    }
}
