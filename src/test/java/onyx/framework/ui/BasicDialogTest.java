/*
 * Drives dialogs through their buttons and saved state: BasicDialog callbacks and disposal, a size
 * dialog that offers back a size accepted earlier in the same folder, and an InchEdit whose shown
 * millimetre text must parse back to the same value. Controls are found by walking the content
 * pane, by exact button text or by the order they are met, so renaming a label or reordering the
 * layout changes what a test acts on.
 */
package onyx.framework.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static onyx.framework.ui.ComponentFinder.all;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import onyx.framework.controls.dialogs.SetImageSizeDialog;
import onyx.framework.controls.spinners.InchEdit;

/** Needs a display: a dialog cannot be made in a headless JVM, so headless runs skip it. */
class BasicDialogTest {

    /**
     * Records each callback by name in call order; one instance serves both dialogs below, so the
     * list accumulates across them.
     */
    static class Listener implements BasicDialog.DialogListener {
        final List<String> calls = new ArrayList<String>();

        public void accept() {
            calls.add("accept");
        }

        public void cancel() {
            calls.add("cancel");
        }

        public void help() {
            calls.add("help");
        }
    }

    /**
     * Depth-first search for the first JButton whose text equals the given text exactly; returns
     * null when none matches, and the caller's doClick then throws.
     */
    private static JButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof JButton && text.equals(((JButton) child).getText())) {
                return (JButton) child;
            }
            if (child instanceof Container) {
                JButton b = button((Container) child, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    void acceptAndCancelReachTheListenerAndDispose() {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Listener listener = new Listener();

        BasicDialog dialog = new BasicDialog(false);
        dialog.setView(new JLabel("view"));
        dialog.setListener(listener);
        dialog.setAcceptText("OK");
        dialog.setCancelText("Cancel");
        dialog.showDialog(true);
        // Clicking OK must reach accept once and dispose the dialog, which is why isDisplayable
        // turns false.
        button(dialog.getContentPane(), "OK").doClick();
        assertEquals(List.of("accept"), listener.calls);
        assertFalse(dialog.isDisplayable());

        BasicDialog kept = new BasicDialog(false);
        kept.setListener(listener);
        kept.setCancelText("Cancel");
        // With dispose on action turned off, Cancel must still call the listener but leave the
        // dialog displayable, so the test disposes it itself.
        kept.setDisposeOnAction(false);
        kept.showDialog(true);
        button(kept.getContentPane(), "Cancel").doClick();
        assertEquals(List.of("accept", "cancel"), listener.calls);
        assertTrue(kept.isDisplayable());
        kept.dispose();
    }

    @Test
    void aSizeAcceptedInTheSizeDialogIsOfferedAgainWhenItOpensNextTime(@TempDir Path store) {
        assumeFalse(GraphicsEnvironment.isHeadless());
        File dir = store.toFile();
        // Both dialogs get the same temporary folder; the second can only offer the earlier size
        // if the first stored it there on accept.
        SetImageSizeDialog first = new SetImageSizeDialog(dir);
        all(first.getContentPane(), JCheckBox.class).get(0).doClick();
        // The width is read as the edit's shown text, so the saved entry is compared with exactly
        // what was displayed.
        String width = all(first.getContentPane(), InchEdit.class).get(0).toString();
        first.accept();

        SetImageSizeDialog next = new SetImageSizeDialog(dir);
        // the prompt, then the size saved by the first dialog, shown as it was entered
        JComboBox<?> previous = all(next.getContentPane(), JComboBox.class).get(0);
        assertEquals(2, previous.getItemCount());
        assertTrue(previous.getItemAt(1).toString().startsWith("Width: " + width + " "), previous.getItemAt(1) + " / " + width);
        next.dispose();
    }

    @Test
    void aSizeOfAThousandMillimetresWithAFractionKeepsItWhenTheShownTextIsCommitted() throws Exception {
        Locale locale = Locale.getDefault();
        // Locale.US fixes the comma as grouping separator and the point as decimal mark; the
        // finally block restores the saved default for other tests.
        Locale.setDefault(Locale.US);
        try {
            InchEdit edit = new InchEdit();
            edit.setDisplay(InchEdit.DISPLAY_TYPE.MILLIMETERS);
            // The value is in hundredths of a millimetre: 123450 is 1234.5mm.
            edit.setmmValue(123450);
            // shown as "1,234.5mm"; committing that text must not drop ".5mm"
            edit.commitEdit();
            assertEquals(123450, edit.getmmValue(), 0.01, edit.toString());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
