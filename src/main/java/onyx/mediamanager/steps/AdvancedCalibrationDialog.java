/*
 * The constructor builds one labelled combo box per calibration type, fills it from the mode's
 * data for that type and records it in a map keyed by the type. Accept later walks that map and
 * makes each newly chosen entry the mode's default. Cancel and help do nothing, so the mode is
 * left untouched.
 */
package onyx.mediamanager.steps;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.IModeData;

/**
 * Modal choice of the calibration, media model and linearization data a mode uses: one list per
 * type, the current default preselected. OK makes the chosen entries the defaults; the calling
 * step saves the mode afterwards.
 */
class AdvancedCalibrationDialog extends BasicDialog implements BasicDialog.DialogListener
{
    private final IMode mode;
    /**
     * A LinkedHashMap keeps the LNCALB, LNMODEL, LINEAR order, so accept visits the types in the
     * order their rows are shown.
     */
    private final Map<CMSType, JComboBox<IModeData>> choices = new LinkedHashMap<CMSType, JComboBox<IModeData>>();

    AdvancedCalibrationDialog(IMode mode)
    {
        super(OnyxApp.getOwningFrame(), true);
        this.mode = mode;
        setTitle(StepUtils.getString("advanced"));
        JPanel view = new JPanel(new StackedBorderLayout(5, 3));
        view.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        for (CMSType type : new CMSType[] { CMSType.LNCALB, CMSType.LNMODEL, CMSType.LINEAR })
        {
            JComboBox<IModeData> combo = new JComboBox<IModeData>();
            // A null mode, or a type with no data, leaves its box empty.
            Collection<IModeData> modeData = mode == null ? null : mode.getModeData(type);
            if (modeData != null)
            {
                for (IModeData data : modeData)
                {
                    combo.addItem(data);
                    if (data.isDefault())
                    {
                        // When several entries are marked default, the last one wins; when none
                        // is, the combo box keeps its first added item selected.
                        combo.setSelectedItem(data);
                    }
                }
            }
            // A box with zero or one entries is shown but locked, since there is nothing to
            // choose.
            combo.setEnabled(combo.getItemCount() > 1);
            choices.put(type, combo);
            view.add(new JLabel(String.valueOf(type)), "North");
            view.add(combo, "North");
        }
        setListener(this);
        setView(view);
    }

    public void accept()
    {
        for (JComboBox<IModeData> combo : choices.values())
        {
            IModeData data = (IModeData) combo.getSelectedItem();
            // An empty box yields null and is skipped, so a null mode is never called here;
            // entries that are already default are skipped too.
            if (data != null && !data.isDefault())
            {
                mode.setDefaultModeData(data);
            }
        }
    }

    public void cancel()
    {
    }

    public void help()
    {
    }
}
