package onyx.mediamanager;

import javax.swing.Icon;

/**
 * One button of a main menu page: its icon, its text and the action command it sends to the
 * page's listener.
 */
public class MainMenuButtonInfo
{
    private final Icon icon;
    private final String text;
    /**
     * Set as the button's action command, so the listener tells buttons apart by it rather than by
     * their text.
     */
    private final String actionCommand;

    public MainMenuButtonInfo(Icon icon, String text, String actionCommand)
    {
        this.icon = icon;
        this.text = text;
        this.actionCommand = actionCommand;
    }

    public Icon getIcon()
    {
        return icon;
    }

    public String getText()
    {
        return text;
    }

    public String getActionCommand()
    {
        return actionCommand;
    }
}
