package onyx.framework.controls.dialogs;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.BasicDialog.WindowPosition;
import onyx.framework.ui.OnyxApp;

/**
 * A message dialog.  Message dialogs display a message and provide options for
 * the user to take some action on that message.
 */
public class MessageDialog extends BasicDialog implements DialogListener
{
    /**
     * Used for information messages.
     */
    public static final int INFORMATION_MESSAGE = 1;

    /**
     * Used for warning messages.
     */
    public static final int WARNING_MESSAGE = 2;

    /**
     * Used for error messages.
     */
    public static final int ERROR_MESSAGE = 0;

    /**
     * Used for plain messages with no icons.
     */
    public static final int PLAIN_MESSAGE = -1;

    /** A message shown with the warning icon (the same as WARNING_MESSAGE). */
    public static final int WARNING_MESSAGE_ICON = WARNING_MESSAGE;

    /** A confirmation with an OK button only. */
    public static final int OK_DIALOG = 0;

    /**
     * Shows a modal confirmation over the owner and returns when the user closes it.
     */
    public static void showConfirmation(Component owner, String message, int dialogType)
    {
        new MessageDialog(owner, message, "", INFORMATION_MESSAGE).showDialog(true);
    }

    /**
     * Construct a modal message dialog.
     *
     * @param message The message to display.
     * @param title   The title of the dialog.
     * @param type    The type of message to display.
     */
    public MessageDialog(String message,
                         String title,
                         int    type)
    {
        // Uses the application's owning frame as parent and makes the dialog modal.
        this(
            OnyxApp.getOwningFrame(),
            message,
            title,
            type,
            true);
    }
    
    public MessageDialog(String message,
                         String title,
                         int    type,
                         boolean isModal,
                         boolean iconlessButtons)
    {
        this(
            OnyxApp.getOwningFrame(),
            message,
            title,
            type,
            isModal);
        
        // The flag is handed to setIconsOnButtons as given, despite its name.
        setIconsOnButtons(iconlessButtons);
    }

    public MessageDialog(String message,
                         String title,
                         int    type,
                         boolean isModal)
    {
        this(
             OnyxApp.getOwningFrame(),
             message,
             title,
             type,
             isModal);
    }
    
    /**
     * Construct a modal message dialog with a parent associated with the
     * dialog.
     *
     * @param owner   The parent of this dialog.
     * @param message The message to display.
     * @param title   The title of the dialog.
     * @param type    The type of message to display.
     */
    public MessageDialog(Component owner,
                         String message,
                         String title,
                         int    type)
    {
        this(owner, message, title, type, true);
    }
    
    public MessageDialog(Component owner,
                         String message,
                         String title,
                         int    type,
                         boolean isModal,
                         boolean iconlessButtons)
    {
        this(owner, message, title, type, isModal);
        setIconsOnButtons(iconlessButtons);
    }
    
    public MessageDialog(Component owner,
                         String message,
                         String title,
                         int    type,
                         boolean isModal)
    {
        super(owner, isModal);

        // With no owner to centre on, the dialog centres itself.
        if (owner == null)
        {
            super.setPosition(WindowPosition.CENTER);
        }

        setTitle(title);

        String[] lines;

        if (message != null)
        {
            // Each line of the message becomes its own label, because a plain JLabel shows no line
            // breaks; for example "a\nb" gives two labels.
            lines = message.split("\\n");
        }
        else
        {
            // A null message gives an empty text panel, not an exception.
            lines = new String[0];
        }

        JPanel main = new JPanel();
        main.setLayout(new BoxLayout(main, BoxLayout.X_AXIS));
        main.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // PLAIN_MESSAGE and any unknown type add neither icon nor spacing.
        switch (type)
        {
            case ERROR_MESSAGE:
                {
                    main.add(new JLabel(UIManager.getIcon("OptionPane.errorIcon")));
                    main.add(Box.createHorizontalStrut(10));
                }
                break;

            case INFORMATION_MESSAGE:
                {
                    main.add(new JLabel(UIManager.getIcon("OptionPane.informationIcon")));
                    main.add(Box.createHorizontalStrut(10));
                }
                break;

            case WARNING_MESSAGE:
                {
                    main.add(new JLabel(UIManager.getIcon("OptionPane.warningIcon")));
                    main.add(Box.createHorizontalStrut(10));
                }
                break;
        }

        JPanel textPanel = new JPanel();
        textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));
        textPanel.setAlignmentX(JPanel.CENTER_ALIGNMENT);

        for (String line : lines)
        {
            textPanel.add(new JLabel(line));
            textPanel.add(Box.createVerticalStrut(2));
        }

        main.add(textPanel);

        setView(main);

        // Goes to super because the override below is a no-op; only the accept button is shown by
        // default.
        super.setAcceptVisible(true);

        setDefaultButton(0);
        setListener(this);
        pack();
    }
    
    /**
     * Construct a message dialog whose cancel button may be shown.
     *
     * @param message     The message to display.
     * @param title       The title of the dialog.
     * @param type        The type of message to display.
     * @param isModal     Whether the dialog is modal.
     * @param cancellable Whether the cancel button is visible.
     */
    public MessageDialog(String message,
                         String title,
                         int    type,
                         boolean isModal,
                         boolean iconlessButtons, 
                         boolean cancellable)
    {
        // The delegated constructor hides cancel through the overrides, so only this super call
        // can show it.
        this(message, title, type, isModal, iconlessButtons);            
        super.setCancelVisible(cancellable);
    }
    
    public void setListener(DialogListener listener)
    {
        super.setListener(listener);
    }

    public void setPosition(WindowPosition position)
    {
        super.setPosition(position);
    }

    /**
     * Left empty so callers cannot change the button layout set up here.
     */
    public void setAcceptVisible(boolean visible)
    {
    }

    public void setCancelVisible(boolean visible)
    {
    }

    public void setHelpVisible(boolean visible)
    {
    }

    public void accept()
    {
        dispose();
    }

    /**
     * Does nothing, so cancel never closes the dialog on its own.
     */
    public void cancel()
    {
    }

    public void help()
    {
    }
}
