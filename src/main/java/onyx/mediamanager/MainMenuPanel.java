package onyx.mediamanager;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import onyx.framework.controls.layout.StackedBorderLayout;

/**
 * A page of the main window: a title (icon, name and headline, each optional) above either the
 * given content or a grid of large buttons that send their action commands to a listener.
 */
public class MainMenuPanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * A page showing the given content under the title.
     */
    public MainMenuPanel(JComponent content, String name, String headline, Icon icon)
    {
        setLayout(new StackedBorderLayout());
        setOpaque(false);
        addTitle(name, headline, icon);
        // null content leaves the centre empty, giving a page with only a title.
        if (content != null)
            add(content, BorderLayout.CENTER);
    }

    /**
     * A menu page: one large button per entry, in the given order, each sending its action
     * command to the listener.
     */
    public MainMenuPanel(List<MainMenuButtonInfo> buttons, String name, String headline, Icon icon,
            ActionListener listener)
    {
        setLayout(new StackedBorderLayout());
        setOpaque(false);
        addTitle(name, headline, icon);

        // Zero rows lets the grid grow as needed, two buttons per row with 20-pixel gaps. For
        // example, five buttons make three rows.
        JPanel buttonPanel = new JPanel(new GridLayout(0, 2, 20, 20));
        buttonPanel.setOpaque(false);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(20, 70, 20, 50));
        // Fonts are derived from a plain label's font, so they follow the look and feel in use.
        Font font = new JLabel().getFont();
        for (MainMenuButtonInfo info : buttons)
        {
            JButton button = new JButton(info.getText(), info.getIcon());
            // Bold and two points larger than the label font, so a 12-point font becomes 14-point
            // bold.
            button.setFont(font.deriveFont(font.getStyle() | Font.BOLD, font.getSize() + 2));
            button.setHorizontalAlignment(SwingConstants.LEFT);
            // No fill, border or focus ring, so only the icon and text show on the page
            // background.
            button.setContentAreaFilled(false);
            button.setBorderPainted(false);
            button.setFocusPainted(false);
            button.setActionCommand(info.getActionCommand());
            // Without a listener the buttons still show but send nothing.
            if (listener != null)
                button.addActionListener(listener);
            buttonPanel.add(button);
        }
        JPanel holder = new JPanel(new BorderLayout());
        holder.setOpaque(false);
        // Placed at NORTH so the grid keeps its preferred height instead of stretching its rows
        // over the page.
        holder.add(buttonPanel, BorderLayout.NORTH);
        add(holder, BorderLayout.CENTER);
    }

    private void addTitle(String name, String headline, Icon icon)
    {
        // With no title parts, no title panel is added at all.
        if (name == null && headline == null && icon == null)
            return;

        JPanel titlePanel = new JPanel(new StackedBorderLayout(10, 5));
        titlePanel.setOpaque(false);
        titlePanel.setBorder(BorderFactory.createEmptyBorder(15, 20, 5, 20));
        Font font = new JLabel().getFont();
        if (icon != null)
            titlePanel.add(new JLabel(icon), "West");
        if (name != null)
        {
            JLabel nameLabel = new JLabel(name);
            // The name is drawn bold and 10 points larger than the label font.
            nameLabel.setFont(font.deriveFont(font.getStyle() | Font.BOLD, font.getSize() + 10));
            // Name and headline both go to NorthLeft, with the name added first.
            titlePanel.add(nameLabel, "NorthLeft");
        }
        if (headline != null)
            titlePanel.add(new JLabel(headline), "NorthLeft");
        add(titlePanel, "North");
    }
}
