/*
 * The list holds the mode's entries for one colour management type in the order the mode returns
 * them. Nothing is changed until OK; cancel and help do nothing. On OK the mode is only written
 * when a different entry was picked.
 */
package onyx.mediamanager.steps;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.BasicDialog;
import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.IModeData;

/**
 * Modal editor of the mode data of one colour management type of a mode: lists them with the
 * default one selected; OK makes the selected entry the mode's default and saves the mode.
 */
class CCProfileModeDataDialog extends BasicDialog implements BasicDialog.DialogListener
{
    private final IMode mode;
    private final JList<IModeData> list;

    CCProfileModeDataDialog(Component owner, IMode mode, CMSType cmsType)
    {
        super(owner, true);
        this.mode = mode;
        setTitle(StepUtils.getString("edit_mode_data"));
        DefaultListModel<IModeData> model = new DefaultListModel<IModeData>();
        // If several entries report isDefault, the last one met is selected.
        IModeData selected = null;
        Collection<IModeData> modeData = mode.getModeData(cmsType);
        // A null collection just leaves the list empty and nothing selected.
        if (modeData != null)
        {
            for (IModeData data : modeData)
            {
                model.addElement(data);
                if (data.isDefault())
                {
                    selected = data;
                }
            }
        }
        list = new JList<IModeData>(model);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        if (selected != null)
        {
            // The second argument scrolls the list so the default entry is in view.
            list.setSelectedValue(selected, true);
        }
        JScrollPane scroll = new JScrollPane(list);
        scroll.setPreferredSize(new Dimension(300, 200));
        JPanel view = new JPanel(new StackedBorderLayout(5, 3));
        view.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        view.add(new JLabel(mode.getName()), "North");
        view.add(scroll, "North");
        setListener(this);
        setView(view);
        pack();
    }

    public void accept()
    {
        IModeData data = list.getSelectedValue();
        // No selection, or picking the entry that is already default, leaves the mode unsaved.
        if (data != null && !data.isDefault())
        {
            // The default is set before save so the saved mode holds the new choice.
            mode.setDefaultModeData(data);
            mode.save();
        }
    }

    /**
     * Nothing was changed before OK, so there is nothing to undo.
     */
    public void cancel()
    {
    }

    public void help()
    {
    }
}
