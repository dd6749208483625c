package onyx.core.util;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;

/**
 * A tool panel shown in the tools area of a program, with its name, icon and menu.
 */
public interface ITool
{
    String getToolName();

    ImageIcon getToolIcon();

    /** The tool's menu, or null when it has none. */
    JMenu getToolMenu();

    /**
     * The Swing component placed in the tools area for this tool.
     */
    JComponent getComponent();

    /** Tells the tool that the object it works on (its proxy) changed. */
    void updateProxy(Object proxy);
}
