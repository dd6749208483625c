/*
 * Modal-style dialog offering a combo box of cutter family names. The given collection is copied
 * into a Vector that also fills the combo, so combo indexes and Vector indexes line up. On accept
 * the chosen name is stored and the dialog disposed; on cancel nothing is stored. Callers read the
 * result afterwards through getSelectedCutterFamily.
 */
package onyx.cutserver;

import java.util.Collection;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;

/**
 * 
 * A simple dialog which lets the user choose a cutter family.
 */
@LanguageResourceKey("cutserver")
public class CutterChoiceDialog extends BasicDialog implements BasicDialog.DialogListener {
    /**
     * Its items are in the same order as cutterFamilies, which accept relies on to map an index
     * back to a name.
     */
    private JComboBox cutterCombo;
    /**
     * Copy of the families passed to the constructor, in that collection's iteration order.
     */
    private Vector<String> cutterFamilies;
    /**
     * Null until accept runs; stays null if the user cancels.
     */
    private String selectedCutterFamily;

    /**
     * Constructor
     */
    public CutterChoiceDialog(String title, Collection<String> families) {
        super(true);

        if (title != null) {
            setTitle(title);
        }

        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        p.setAlignmentX(0);
        p.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        // label
        p.add(new JLabel(ResourceProvider.Factory.getInstance()
                .getString(CutterChoiceDialog.class, "choose_cutter")));
        
        if (families != null) {
            // The copy means later changes to the caller's collection do not affect the dialog.
            cutterFamilies = new Vector<String>(families);
        }

        // cutter combo box
        String[] list = new String[cutterFamilies.size()];
        // Copies the Vector into an array for the JComboBox; with no families the combo is simply
        // empty.
        int length = cutterFamilies.size();
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                list[i] =cutterFamilies.get(i);
            }
        }           
        p.add(Box.createVerticalStrut(5));
        // The combo opens with index 0 selected when there is at least one family.
        cutterCombo = new JComboBox(list);
        cutterCombo.setAlignmentX(0);
        p.add(cutterCombo);
        
        // set the panel as the view
        setView(p);

        setAcceptVisible(true);
        setCancelVisible(true);

        // make ok the default button
        setDefaultButton(0);

        // The dialog is its own listener, so its OK and Cancel buttons call accept() and cancel()
        // below.
        setListener(this);

        // Sizes the dialog to the panel set as its view above.
        pack();
    }

    /**
     * @return the selected cutter family
     */
	public String getSelectedCutterFamily() {
		// Returns the stored name only after accept; read it once the dialog has closed.
		return selectedCutterFamily;
	}

	/**
     * @see onyx.framework.ui.BasicDialog.DialogListener#accept()
     */
    public void accept() {        
        int cSel = cutterCombo.getSelectedIndex();
        
        // The combo index maps directly to the Vector, for example index 2 gives the third family
        // passed in.
        selectedCutterFamily = cutterFamilies.get(cSel);
        dispose();
    }

    /**
     * @see onyx.framework.ui.BasicDialog.DialogListener#cancel()
     */
    public void cancel() {
        // Closes without setting selectedCutterFamily, so the caller sees null.
        dispose();
    }

    /**
     * @see onyx.framework.ui.BasicDialog.DialogListener#help()
     */
    public void help() {
    }
}
