/*
 * Asks the user whether to save, discard or keep working before a session stops, and keeps the
 * answer for the caller to read once the dialog has closed. Each button maps to one Selection
 * value in actionPerformed, and closing the window maps to CONTINUE. Every one of these outcomes
 * disposes the dialog, after which getSelection returns the recorded choice. The middle (discard)
 * button is optional.
 */
package onyx.mediamanager.workflow;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.controls.ButtonPanel;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;

public class StopSessionDialog extends BasicDialog implements ActionListener, DialogListener {

    private JButton yesButton;
    private JButton noButton;
    private JButton cancelButton;
    private ButtonPanel buttons;

    public enum Selection {

        SAVE, DISCARD, CONTINUE
    };
    /**
     * Starts as SAVE; a button press or a window close overwrites it before the dialog is
     * disposed.
     */
    Selection selection = Selection.SAVE;

    private JButton createButton(String text) {
        JButton btn = new JButton(text);
        btn.setOpaque(false);
        return btn;
    }

    /**
     * Passing null for no leaves out the middle button, so only the SAVE and CONTINUE choices are
     * offered.
     */
    public StopSessionDialog(Component parent, String title, String message, String yes, String no, String cancel) {
        super(parent, true);

        buttons = new ButtonPanel(this);
        buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));

        // Buttons are added left to right in the order yes, no, cancel.
        yesButton = createButton(yes);
        if (no != null) {
            noButton = createButton(no);
        }
        cancelButton = createButton(cancel);
        buttons.addButton(yesButton);
        if (no != null) {
            buttons.addButton(noButton);
        }
        buttons.addButton(cancelButton);

        JPanel view = new JPanel();
        view.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        view.setLayout(new StackedBorderLayout(5, 10));

        JLabel textLabel = new JLabel(message);
        textLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        view.add(textLabel, "North");

        TransPanel buttonPanel = new TransPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        // Glue on both sides centres the row of buttons horizontally.
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(buttons);
        buttonPanel.add(Box.createHorizontalGlue());

        view.add(textLabel, "North");
        view.add(buttonPanel, "North");

        setTitle(title);
        setIconsOnButtons(false);
        // Automatic disposal and the default close action are switched off so that every exit
        // first records a selection and then disposes explicitly.
        setDisposeOnAction(false);
        setCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        // Closing the window keeps the session running
        setWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                selection = Selection.CONTINUE;
                dispose();
            }
        });
        setView(view);
    }

    public Selection getSelection() {
        return selection;
    }

    /**
     * The event source is compared by identity with the button fields. When no was omitted,
     * noButton is null and never matches a real source. Events from any other source go to the
     * superclass handler, and accept() then disposes the dialog in every case.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == yesButton) {
            selection = Selection.SAVE;
        } else if (e.getSource() == noButton) {
            selection = Selection.DISCARD;
        } else if (e.getSource() == cancelButton) {
            selection = Selection.CONTINUE;
        } else {
            super.actionPerformed(e);
        }
        accept();
    }

    public void accept() {
        dispose();
    }

    /**
     * cancel and help do nothing; a choice is made only through the buttons or the window-close
     * listener.
     */
    public void cancel() {
    }

    public void help() {
    }
}
