package onyx.framework.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * A dialog that shows a view above a row of accept, cancel and help buttons. The buttons (and
 * the Escape key or closing the window, which count as cancel) are passed to the DialogListener;
 * unless setDisposeOnAction(false) was called, accept and cancel then dispose the dialog.
 */
@LanguageResourceKey("framework/ui")
public class BasicDialog extends JDialog implements ActionListener
{
    /**
     * Receives the dialog's button presses.
     */
    public interface DialogListener
    {
        void accept();

        void cancel();

        void help();
    }

    /**
     * Where the dialog is placed when shown: CENTER centres it on the screen, CENTERWINDOW on
     * the window of its parent (on the screen when it has none).
     */
    public enum WindowPosition
    {
        CENTER,
        CENTERWINDOW
    }

    private final JPanel buttonPanel;
    private final JButton acceptButton;
    private final JButton cancelButton;
    private final JButton helpButton;
    private Component view;
    private DialogListener listener;
    private WindowAdapter windowListener;
    private WindowPosition position = WindowPosition.CENTERWINDOW;
    private boolean disposeOnAction = true;
    private boolean iconsOnButtons = true;

    /** The component the dialog was made for (may be null); the window position is relative to it. */
    protected Component parent;

    /** The dialog window itself (for subclasses that pass it on as a parent). */
    protected JDialog dialog;

    public BasicDialog()
    {
        this(null, true);
    }

    public BasicDialog(boolean modal)
    {
        this(null, modal);
    }

    public BasicDialog(Component parent, boolean modal)
    {
        // The owner is the window containing parent. A window parent is used as it is, and a null
        // parent leaves the dialog without an owner.
        super(windowOf(parent));
        setModal(modal);
        this.parent = parent;
        // This is always the dialog itself, kept in a field so subclasses can pass it on as a
        // parent.
        this.dialog = this;

        getContentPane().setLayout(new BorderLayout());

        acceptButton = new JButton(getString("ok"));
        cancelButton = new JButton(getString("cancel"));
        helpButton = new JButton(getString("help"));
        acceptButton.addActionListener(this);
        cancelButton.addActionListener(this);
        helpButton.addActionListener(this);
        // Help stays hidden until setHelpVisible(true), and the listener's help is reached only
        // through this button.
        helpButton.setVisible(false);

        buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(acceptButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Only accept and cancel get option pane icons; help never gets one.
        setIconsOnButtons(true);

        // Escape and the window's close box cancel the dialog
        getRootPane().registerKeyboardAction(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                doCancel();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Closing must not dispose on its own, because the window listener routes the close box
        // through doCancel. doCancel disposes only when disposeOnAction is set. Any other close
        // operation given to setCloseOperation acts in addition to that cancel.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Replacing this listener through setWindowListener, or passing null, removes the cancel
        // on closing.
        setWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                doCancel();
            }
        });
    }

    private static Window windowOf(Component c)
    {
        // A window is its own window, and null stays null.
        if (c == null || c instanceof Window)
        {
            return (Window) c;
        }
        return SwingUtilities.getWindowAncestor(c);
    }

    /** Set the component shown above the buttons. */
    public void setView(Component view)
    {
        if (this.view != null)
        {
            // Only the previous view is removed; the button panel stays in the south.
            getContentPane().remove(this.view);
        }
        this.view = view;
        if (view != null)
        {
            getContentPane().add(view, BorderLayout.CENTER);
        }
        getContentPane().validate();
        // Already packed before the view came: size it again around the view.
        if (isDisplayable())
        {
            pack();
        }
    }

    public void setListener(DialogListener listener)
    {
        this.listener = listener;
    }

    /** Replace the listener of the window events (by default closing the window cancels). */
    public void setWindowListener(WindowAdapter windowListener)
    {
        if (this.windowListener != null)
        {
            removeWindowListener(this.windowListener);
        }
        this.windowListener = windowListener;
        if (windowListener != null)
        {
            addWindowListener(windowListener);
        }
    }

    /** Same as setDefaultCloseOperation. */
    public void setCloseOperation(int operation)
    {
        setDefaultCloseOperation(operation);
    }

    /** Whether accept and cancel dispose the dialog after the listener has been told. */
    public void setDisposeOnAction(boolean disposeOnAction)
    {
        this.disposeOnAction = disposeOnAction;
    }

    public void setAcceptVisible(boolean visible)
    {
        acceptButton.setVisible(visible);
    }

    public void setCancelVisible(boolean visible)
    {
        cancelButton.setVisible(visible);
    }

    public void setHelpVisible(boolean visible)
    {
        helpButton.setVisible(visible);
    }

    public void setAcceptText(String text)
    {
        acceptButton.setText(text);
    }

    public void setCancelText(String text)
    {
        cancelButton.setText(text);
    }

    public void setHelpText(String text)
    {
        helpButton.setText(text);
    }

    public void enableAcceptButton(boolean enable)
    {
        acceptButton.setEnabled(enable);
    }

    public void enableCancelButton(boolean enable)
    {
        cancelButton.setEnabled(enable);
    }

    /** Add a further button to the row of buttons, before accept, cancel and help. */
    public void addButton(JButton button)
    {
        // The last three components are always accept, cancel and help, and hidden ones still
        // count. The new button therefore goes just before accept, so added buttons keep their
        // order. For example, with two buttons already added the count is 5 and the index is 2.
        buttonPanel.add(button, buttonPanel.getComponentCount() - 3);
        buttonPanel.revalidate();
    }

    /** The dialog itself, for use as the parent of other dialogs. */
    public JDialog getDialog()
    {
        return this;
    }

    /** Change the component the dialog is placed relative to. */
    public void setParent(Component parent)
    {
        this.parent = parent;
    }

    /** Make a button the one pressed by Enter: 0 accept, 1 cancel, 2 help, other none. */
    public void setDefaultButton(int index)
    {
        JButton button = null;
        switch (index)
        {
            case 0:
                button = acceptButton;
                break;
            case 1:
                button = cancelButton;
                break;
            case 2:
                button = helpButton;
                break;
            default:
                break;
        }
        // Any other index leaves button null, which clears the default button.
        getRootPane().setDefaultButton(button);
    }

    /** Show the look and feel's option pane icons on the buttons, or none. */
    public void setIconsOnButtons(boolean iconsOnButtons)
    {
        this.iconsOnButtons = iconsOnButtons;
        acceptButton.setIcon(iconsOnButtons ? UIManager.getIcon("OptionPane.okIcon") : null);
        cancelButton.setIcon(iconsOnButtons ? UIManager.getIcon("OptionPane.cancelIcon") : null);
    }

    public void setButtonPanelColor(Color color)
    {
        buttonPanel.setBackground(color);
    }

    public void setPosition(WindowPosition position)
    {
        this.position = position;
    }

    /** Show the dialog. */
    public void showDialog()
    {
        showDialog(true);
    }

    /** Show (placed by the window position) or hide the dialog. */
    public void showDialog(boolean show)
    {
        if (show)
        {
            // Packing happens only on the first show or after a dispose, so later shows keep a
            // size the user set.
            if (!isDisplayable())
            {
                pack();
            }
            setWindowPosition();
        }
        setVisible(show);
    }

    /** Show the dialog centred on the given component. */
    public void showDialog(Component relativeTo, boolean show)
    {
        if (show)
        {
            if (!isDisplayable())
            {
                pack();
            }
            // This ignores the window position, and a null relativeTo centres the dialog on the
            // screen.
            setLocationRelativeTo(relativeTo);
        }
        setVisible(show);
    }

    /** Place the dialog by its window position. */
    public void setWindowPosition()
    {
        // The parent's window takes precedence over the owner because setParent may change the
        // parent after construction.
        Window owner = parent == null ? getOwner() : windowOf(parent);
        // The dialog is centred on the screen when the position is CENTER, when there is no
        // window, or when that window is not showing.
        if (position == WindowPosition.CENTERWINDOW && owner != null && owner.isShowing())
        {
            setLocationRelativeTo(owner);
        }
        else
        {
            Rectangle screen = getGraphicsConfiguration().getBounds();
            Dimension size = getSize();
            // This centres the dialog in the bounds of its screen. For example, a 1920x1080 screen
            // at 0,0 and a 400x300 dialog give location 760,390.
            setLocation(screen.x + (screen.width - size.width) / 2, screen.y + (screen.height - size.height) / 2);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        if (source == acceptButton)
        {
            doAccept();
        }
        else if (source == cancelButton)
        {
            doCancel();
        }
        else if (source == helpButton)
        {
            // Help never disposes the dialog.
            if (listener != null)
            {
                listener.help();
            }
        }
    }

    /** Accept: tell the listener, then dispose when set so. */
    private void doAccept()
    {
        if (listener != null)
        {
            listener.accept();
        }
        // The listener runs before dispose, so it can still read the view's state.
        if (disposeOnAction)
        {
            dispose();
        }
    }

    /** Cancel: tell the listener, then dispose when set so. */
    private void doCancel()
    {
        if (listener != null)
        {
            listener.cancel();
        }
        if (disposeOnAction)
        {
            dispose();
        }
    }

    private String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(BasicDialog.class, key);
    }
}
