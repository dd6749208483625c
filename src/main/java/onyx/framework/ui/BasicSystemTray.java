package onyx.framework.ui;

import java.awt.Frame;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.ErrorLog;

/**
 * The application's icon in the system tray with its menu: "show" (brings the main window to
 * the front) first and "exit" last; applications insert their own entries in between.
 */
@LanguageResourceKey("framework/ui")
public class BasicSystemTray
{
    /** The first entry: show the application's window. */
    public JMenuItem showItem;
    /** The last entry: end the application (handled by getActionListener). */
    public JMenuItem exitItem;

    private JPopupMenu appMenu;
    private TrayIcon trayIcon;

    /** The tray menu, made on first use. */
    public JPopupMenu getAppMenu()
    {
        // The menu is made once, so entries the application inserts stay on later calls.
        if (appMenu == null)
        {
            appMenu = new JPopupMenu();
            showItem = new JMenuItem(getString("show"));
            showItem.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    Frame frame = OnyxApp.getOwningFrame();
                    if (frame != null)
                    {
                        frame.setVisible(true);
                        // Only the iconified bit is cleared, so a maximized state is kept.
                        frame.setExtendedState(frame.getExtendedState() & ~Frame.ICONIFIED);
                        frame.toFront();
                    }
                }
            });
            appMenu.add(showItem);
            exitItem = new JMenuItem(getString("exit"));
            // The listener is taken at creation, so an override must be in place before the menu
            // is first made.
            exitItem.addActionListener(getActionListener());
            appMenu.add(exitItem);
        }
        return appMenu;
    }

    /** Handles the exit entry: ends the program. Applications override it to shut down first. */
    public ActionListener getActionListener()
    {
        return new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                System.exit(0);
            }
        };
    }

    /**
     * Put the icon into the system tray, or take it out. Nothing happens where the platform has
     * no tray or the "use_system_tray" property is false.
     */
    public void enableSystemTray(boolean enable)
    {
        if (!SystemTray.isSupported())
        {
            return;
        }
        SystemTray tray = SystemTray.getSystemTray();
        // The property counts as true when unset. When it is false, an icon already shown is
        // removed just as when disabling.
        if (!enable || !Boolean.parseBoolean(OnyxApp.getProperty(OnyxApp.USE_SYSTEM_TRAY, "true")))
        {
            if (trayIcon != null)
            {
                tray.remove(trayIcon);
                trayIcon = null;
            }
            return;
        }
        // The icon is already in the tray, so it is not added twice.
        if (trayIcon != null)
        {
            return;
        }
        Frame frame = OnyxApp.getOwningFrame();
        Image image = frame == null ? null : frame.getIconImage();
        if (image == null)
        {
            // A blank 16x16 image is used when the frame has no icon, because TrayIcon needs an
            // image.
            image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        }
        trayIcon = new TrayIcon(image, frame == null ? "" : frame.getTitle());
        trayIcon.setImageAutoSize(true);
        final JPopupMenu menu = getAppMenu();
        trayIcon.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseReleased(final MouseEvent e)
            {
                // This checks the popup trigger on release, and the right button for platforms
                // that report the trigger on press.
                if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))
                {
                    menu.setInvoker(menu);
                    menu.setLocation(e.getX(), e.getY());
                    menu.setVisible(true);
                }
            }
        });
        try
        {
            tray.add(trayIcon);
        }
        catch (Exception ex)
        {
            ErrorLog.getInstance().logWarning("Unable to add the system tray icon: " + ex);
            // The field is reset so a later call can try again.
            trayIcon = null;
        }
    }

    private static String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(BasicSystemTray.class, key);
    }
}
