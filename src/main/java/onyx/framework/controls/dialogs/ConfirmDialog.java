package onyx.framework.controls.dialogs;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

import onyx.framework.controls.HTMLLabel;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;

/**
 *  A confirmation dialog which asks the user if they want to perform some
 *  action.
 *
 */
@LanguageResourceKey("framework/controls/dialogs")
public class ConfirmDialog extends BasicDialog
    implements DialogListener
{
    /**
     * Plain yes/no buttons; any optionType other than OK_CANCEL_OPTION also keeps the yes/no
     * labels.
     */
    public static final int YES_NO_OPTION = 0;

    public static final int OK_CANCEL_OPTION = 2;

    private JCheckBox dontShow;

    private boolean yesPressed = false;
    
    /**
     *  Creates the confirmation dialog.
     *  
     *  @param modal if the dialog should be modal or not.
     *  @param title the dialog's title.
     *  @param html the HTML text of the dialog.
     *  @param showDontShow if the "don't show again" option should be shown.
     *  @param optionType YES_NO_OPTION or OK_CANCEL_OPTION.
     */
    public ConfirmDialog(boolean modal, String title, String html, boolean showDontShow, int optionType)
    {
        // The delegated constructor builds the view and sets yes/no labels, so the relabelling
        // below must come after it.
        this(modal,title,html,showDontShow);
        
        switch (optionType)
        {
            case OK_CANCEL_OPTION:
                setAcceptText( getString("ok") );
                setCancelText( getString("cancel") );
                break;
        }
    }
    
    /**
     *  Creates the confirmation dialog.
     *  
     *  @param modal if the dialog should be modal or not.
     *  @param title the dialog's title.
     *  @param html the HTML text of the dialog.
     *  @param showDontShow if the "don't show again" option should be shown.
     */
    public ConfirmDialog(boolean modal, String title, String html, boolean showDontShow)
    {
        super(modal);
        setTitle(title);

        JPanel main = new JPanel();
        main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
        main.setBorder( BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), BorderFactory.createEmptyBorder(5, 5, 5, 5)) );
        main.setAlignmentX(JPanel.LEFT_ALIGNMENT);

        JLabel prompt = new HTMLLabel( html, UIManager.getIcon("OptionPane.questionIcon"), SwingConstants.LEFT);
        prompt.setAlignmentX(JLabel.LEFT_ALIGNMENT);

        // The check box is always created, even when hidden, so dontShowSelected never meets a
        // null field; hidden, it stays unselected and reports false.
        dontShow = new JCheckBox( getString("dont_show_again") );
        dontShow.setFocusable(false);
        dontShow.setAlignmentX(JCheckBox.LEFT_ALIGNMENT);

        main.add(prompt);

        if (showDontShow)
        {
            main.add(Box.createVerticalStrut(10));
            main.add(dontShow);
        }

        main.add(Box.createVerticalStrut(10));

        setView(main);

        // Calls go to super because this class overrides setAcceptVisible and setCancelVisible as
        // no-ops, which keeps both buttons shown for the dialog's whole life.
        super.setAcceptVisible(true);
        super.setCancelVisible(true);

        setDefaultButton(0);

        // These labels are set after setView, and the OK_CANCEL constructor overwrites them
        // afterwards.
        setAcceptText( getString("yes") );
        setCancelText( getString("no") );
        
        setIconsOnButtons(false);
        
        // The dialog is its own listener, so accept and cancel below record the answer and close
        // it.
        setListener(this);
        // Pack after every component and label is in place so the size fits the final text.
        pack();
    }

    /**
     * Only meaningful once the dialog has closed; it stays false when no button was pressed.
     */
    public boolean yesPressed()
    {
        return yesPressed;
    }

    public boolean dontShowSelected()
    {
        return dontShow.isSelected();
    }

    public void accept()
    {
        yesPressed = true;
        dispose();
    }

    public void cancel()
    {
        yesPressed = false;
        dispose();
    }

    public void help()
    {
    }

    /**
     * Left empty so callers cannot hide the yes or no button.
     */
    @Override
    public void setAcceptVisible(boolean visible)
    {

    }

    @Override
    public void setCancelVisible(boolean visible)
    {

    }

    @Override
    public void setHelpVisible(boolean visible)
    {

    }
    
    /**
     *  Gets a string from the resource bundle.
     *  
     *  @param key the key to the resource.
     */
    public static String getString(String key)
    {
        // Strings are looked up under ConfirmDialog's resource key, whichever subclass asks.
        return ResourceProvider.Factory.getInstance().getString(ConfirmDialog.class, key);
    }
}
