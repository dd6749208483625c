/*
 * Builds and shows the main application window. The title comes from customization strings, the
 * job manager panel fills the center, and a preferences dialog with its tabs is prepared once for
 * reuse. The constructor registers the frame as its own window listener and as a messenger
 * subscriber. Opening the window publishes a window-opened message, and a show-admin-tool message
 * later opens the preferences dialog on the Swing event thread. A closing flag, set from
 * windowClosing, lets other code ask whether the frame is being closed.
 */
package onyx.preflight;

import java.awt.AWTKeyStroke;
import java.awt.BorderLayout;
import java.awt.GraphicsConfiguration;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import onyx.core.admin.AdminDialog;
import onyx.core.admin.QualityTab;
import onyx.core.admin.ShortcutsTab;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messages.ShowAdminToolMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.FramePlacement;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIType;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ImageUtil;
import onyx.preflight.admin.AppearanceTab;
import onyx.preflight.admin.CuttersTab;
import onyx.preflight.admin.ImageOptionsTab;
import onyx.preflight.admin.PreflightAboutTab;
import onyx.preflight.job.JobManager;
import onyx.preflight.job.messages.PreflightWindowOpenedMessage;

@LanguageResourceKey("preflight/admin")
public class PreflightFrame extends JFrame implements WindowListener, ISubscriber {

    /**
     * Kept from the constructor argument, though the constructor reads the job manager straight
     * from that argument rather than through this field.
     */
    final PreflightApp app;
    /**
     * Preferences dialog built once in the constructor and reused each time a show-admin-tool
     * message arrives.
     */
    AdminDialog adminDialog;
    /**
     * True only while the runnable in showAdminDialog is inside adminDialog.setVisible.
     */
    boolean adminShowing;

    /**
     * Set by windowClosing and never cleared again; isClosing reports it.
     */
    private boolean closing = false;

    protected PreflightFrame(PreflightApp serverApp, GraphicsConfiguration gc) {
        super(gc);
        app = serverApp;

        // A customized name takes priority, and the bundled application_name string is used only
        // when the customizer has none.
        String title = Customizer.getInstance().getString("application_name");
        if (title == null) {
            title = PreflightApp.getString("application_name");
        }

        String beta = Customizer.getInstance().getString("Beta");
        // Only the exact, case-sensitive text Yes marks a beta build, because compareTo returns 0
        // only for equal strings.
        if (beta != null && beta.compareTo("Yes") == 0) {
            title = title + " (Beta)";
        }

        setTitle(title);

        setSize(FramePlacement.defaultFrameSize);
        setLocation(PreflightApp.getStartingLocation());

        FramePlacement.trackFramePlacement(this);

        // Defines what to do when the user closes the frame with the X (system menu)
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // FrameCloser is added before this frame, so it receives each window event before this
        // frame's own handlers.
        addWindowListener(new FrameCloser(this));
        addWindowListener(this);

        // create the JobManagerPanel and display it
        JComponent jobManagerPanel = serverApp.jobManager.createProxy(JobManager.UI_JOBMANAGER, 
                                                                      UIType.UI_NORMAL);

        add(jobManagerPanel, BorderLayout.CENTER);
        
        ImageIcon appIcon = Customizer.getInstance().getImage("application_icon");

        // set the icon right here..
        if ( appIcon == null) {
        	appIcon = ImageUtil.createImageIcon(getClass(), "resources/icon_s.png");
        }

        // appIcon is dereferenced without a null check, so the bundled icon resource must exist
        // whenever no customized icon is set.
        this.setIconImage(appIcon.getImage());


        adminDialog = new AdminDialog(jobManagerPanel, ResourceProvider.Factory.getInstance().getString(PreflightFrame.class, "preferences"), true);

        adminDialog.addTab(new AppearanceTab(adminDialog));
        adminDialog.addTab(new QualityTab());
        adminDialog.addTab(new ImageOptionsTab());
        // The cutters tab appears only when the security provider reports the cut layout feature.
        // Tabs appear in the order of the addTab calls.
        if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_CUT)) {
            adminDialog.addTab(new CuttersTab());
        }
        adminDialog.addTab(new ShortcutsTab());
        adminDialog.addTab(new PreflightAboutTab());

        OnyxApp.setOwningFrame(this);

        // From here on, receiveMessage opens the preferences dialog whenever a show-admin-tool
        // message is published.
        Messenger.subscribe(this, ShowAdminToolMessage.MESSAGE_SHOW_ADMIN_TOOL);

        {
			// getFocusTraversalKeys returns an unmodifiable set, so it is copied before Ctrl+Tab
			// is removed. With that key and Ctrl+Shift+Tab out of the traversal sets, they are
			// delivered as ordinary key events instead of moving focus.
			Set<AWTKeyStroke> defaultKeyStrokes = new HashSet<AWTKeyStroke>(getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
			defaultKeyStrokes.remove(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_MASK));
			setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, defaultKeyStrokes);
			defaultKeyStrokes = new HashSet<AWTKeyStroke>(getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));
			defaultKeyStrokes.remove(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
			setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, defaultKeyStrokes);
		}

        // The frame becomes visible only after its listeners and message subscription are in
        // place, so the opened event is not missed.
        setVisible(true);

        // display demo message if any
        if (OnyxApp.getInstance().isDemoKey()) {
            Integer expire = OnyxApp.getInstance().getDaysLeftToExpire();
            if (expire != null) {
                String msg = null;
                // Only exactly 1, 2, 5 or 10 days left produce a warning. Any other count leaves
                // msg null, and no dialog is shown; for example, 3 days left shows nothing.
                switch (expire) {
                case 1:
                    msg = PreflightApp.getString("demo_expire_1_day");
                    break;
                case 2:
                    msg = PreflightApp.getString("demo_expire_2_days");
                    break;
                case 5:
                    msg = PreflightApp.getString("demo_expire_5_days");
                    break;
                case 10:
                    msg = PreflightApp.getString("demo_expire_10_days");
                    break;
                }

                if (msg != null) {
                	MessageDialog diag = new MessageDialog(this, msg, "", JOptionPane.WARNING_MESSAGE);
                	diag.showDialog(true);
                }
            }
        }
    }

    public boolean isClosing() {
        return closing;
    }

    public void windowOpened(WindowEvent evt) {
        // Announce that the Preflight window is open
        Messenger.publish(this, new PreflightWindowOpenedMessage());
    }

    public void windowClosing(WindowEvent evt) {
        closing = true;
    }

    public void windowClosed(WindowEvent evt) {
    }

    public void windowIconified(WindowEvent evt) {
    }

    public void windowDeiconified(WindowEvent evt) {
    }

    public void windowActivated(WindowEvent evt) {
    	this.repaint();
    }

    public void windowDeactivated(WindowEvent evt) {
    }

    public void receiveMessage(Object sender, Message msg) {
        // Message types other than show-admin-tool are ignored.
        if (msg.type.equals(ShowAdminToolMessage.MESSAGE_SHOW_ADMIN_TOOL)) {
            showAdminDialog();
        }
    }

    private void showAdminDialog() {
        // Deferred to the Swing event thread, where the flag is both read and written, so the
        // dialog is always shown from that thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // A request that arrives while an earlier one is still inside setVisible is
                // dropped instead of showing the dialog again.
                if (adminShowing) {
                    return;
                }
                adminShowing = true;
                adminDialog.setVisible(true);
                adminShowing = false;
            }
        });

    }

}
