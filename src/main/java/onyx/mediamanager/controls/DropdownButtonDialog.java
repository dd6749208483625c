package onyx.mediamanager.controls;

import java.awt.Dimension;
import java.awt.Frame;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import onyx.core.colorprocess.IProfileStep;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.printer.IModeData;

/**
 * Modal list of the swatch tables (mode data) a profile step can tweak; the user picks one. The
 * step's own mode data is preselected.
 */
@LanguageResourceKey("mediamanager/controls")
public class DropdownButtonDialog extends BasicDialog implements BasicDialog.DialogListener
{
    private final JList<IModeData> list;
    private boolean successful = false;

    public DropdownButtonDialog(Frame owner, IProfileStep step, List<IModeData> swatchTables)
    {
        // Modal, so showing the dialog blocks until OK or Cancel; then read isSuccessful and
        // getModeData.
        super(owner, true);
        setTitle(ResourceProvider.Factory.getInstance().getString(DropdownButtonDialog.class, "read_swatch"));
        DefaultListModel<IModeData> model = new DefaultListModel<IModeData>();
        // A null list gives an empty dialog in which nothing can be chosen.
        if (swatchTables != null)
        {
            for (IModeData modeData : swatchTables)
            {
                model.addElement(modeData);
            }
        }
        list = new JList<IModeData>(model);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Selects the step's own mode data and scrolls to it; if the list lacks it, nothing is
        // selected.
        if (step.getModeData() != null)
        {
            list.setSelectedValue(step.getModeData(), true);
        }
        JScrollPane scroll = new JScrollPane(list);
        scroll.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        scroll.setPreferredSize(new Dimension(300, 200));
        setView(scroll);
        setListener(this);
        pack();
    }

    /**
     * @return true if the dialog was closed with OK
     */
    public boolean isSuccessful()
    {
        return successful;
    }

    /**
     * @return the chosen mode data, null when none was selected
     */
    public IModeData getModeData()
    {
        // The selection stays after Cancel, so check isSuccessful before using this.
        return list.getSelectedValue();
    }

    @Override
    public void accept()
    {
        successful = true;
    }

    @Override
    public void cancel()
    {
        successful = false;
    }

    @Override
    public void help()
    {
    }
}
