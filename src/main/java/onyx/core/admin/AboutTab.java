/*
 * Builds a fixed, read-only panel for the admin dialog showing an about image, a splash image or
 * an HTML pane, followed by an application version line and the running Java version. The
 * constructor assembles everything once, and getUI keeps returning that same panel. save reports
 * two false flags, and load, revert, reload and the units update do nothing, so the tab holds no
 * editable state.
 */
package onyx.core.admin;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLEditorKit;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.FileType;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey("core/admin")
public class AboutTab implements AdminTab
{
    /**
     * Built once in the constructor and handed out unchanged by every getUI call.
     */
    protected JPanel mainPanel;

    public AboutTab()
    {
        // Runs before mainPanel exists, so a subclass override of load would see a null panel.
        load();
        mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel,BoxLayout.Y_AXIS));
        mainPanel.setAlignmentX(0);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

        ImageIcon splashImage = Customizer.getInstance().getImage("application_splash_screen");
        String textFileName = Customizer.getInstance().getTextFileName("about_file");

        // Picks the content in priority order: a supported about file first, then the splash
        // image, and only then the HTML pane.
        if (textFileName != null && FileType.isSupported(textFileName))      // if a file exists use it
        {
            ImageIcon image = Customizer.getInstance().getImage("about_file",true);
            // The BorderLayout constraint is ignored because mainPanel uses a BoxLayout, so
            // children simply stack top to bottom in add order.
            mainPanel.add(new JLabel(image),BorderLayout.CENTER);
        }
        else if (splashImage != null)                                               // use splash if no about text
        {
            mainPanel.add(new JLabel(splashImage), BorderLayout.CENTER);
        }
        else
        {
            JEditorPane about = new JEditorPane();
            about.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
            about.setEditorKit(new HTMLEditorKit());
            about.setText(textFileName);
            about.setEditable(false);
            // Only this HTML branch pins the panel's preferred size, to 300 by 300.
            Dimension d = new Dimension(300,300);
            JScrollPane scrollPane = new JScrollPane(about);
            scrollPane.getVerticalScrollBar().setValue(0);
            scrollPane.setSize(d);
            mainPanel.setPreferredSize(d);
            mainPanel.add(scrollPane,BorderLayout.CENTER);
        }

        mainPanel.add(Box.createVerticalStrut(3));
        // The label reads the localized prefix, one space, then the version number.
        String string = getString("app_version");
        JLabel vlabel = new JLabel(string + ' ' + OnyxApp.getVersionNumber());
        mainPanel.add(vlabel);
        String jvm = System.getProperty("java.version");
        JLabel vmLabel = new JLabel("Java VM: " + jvm);
        mainPanel.add(vmLabel);
    }

    private String getString(String key)
    {
        // Looks up resources against AboutTab.class rather than getClass(), so subclasses still
        // resolve keys under this class.
        return ResourceProvider.Factory.getInstance().getString(AboutTab.class,key);
    }

    public String getName()
    {
        return getString("about");
    }

    public ImageIcon getImageIcon()
    {
        return ImageUtil.createImageIcon(getClass(),"images/About.png");
    }

    public JComponent getUI()
    {
        return mainPanel;
    }

    public TabState save()
    {
        // Nothing on this tab is editable, so it returns a state built from two false flags.
        return new TabState(false,false);
    }

    public void load()
    {
    }

    public void revert()
    {
    }

    public void reload()
    {
    }

    /**
     * Units and precision have no effect on this tab's content.
     */
    public void updateUnitsAndPrecision(boolean metric, int precision) {}
}
