/*
 * Builds the wizard substep where the user picks the active page size from a combo box that
 * belongs to the parent PrinterSettingsStep. The parent refills the combo through updatePageSizes
 * when its media changes. Each selection goes to PageSizeUpdateManager, and then this step's state
 * and the parent's state are recomputed. Completion depends only on whether the combo has a
 * selected item.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.updates.PageSizeUpdateManager;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.PageSize;

class ActivePageSizeStep extends BasicStep {

    final PrinterSettingsStep settingsStep;

    ActivePageSizeStep(PrinterSettingsStep parent) {

        super(parent.wizard, parent);
        settingsStep = parent;
        String text = parent.getString("active_page_size_description");
        StepProgressPanel panel = new StepProgressPanel(2, text);
        panel.setState(StepProgressPanel.State.COMPLETE);

        // The combo is stored on the parent, so the parent, this step and PrinterMediaOptionsStep
        // all read this one instance, and the parent's field stays null until this constructor
        // runs.
        parent.pageSizeCombo = new JComboBox();
        parent.pageSizeCombo.setOpaque(false);
        focusableComponents.add(parent.pageSizeCombo);

        parent.pageSizeCombo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                PageSize newPageSize = (PageSize)settingsStep.pageSizeCombo.getSelectedItem();
                
                // A null selection, as after removeAllItems, is not forwarded; inside this
                // anonymous class this is the listener, so the listener becomes the update's
                // source.
                if(newPageSize != null) {
                    PageSizeUpdateManager.setPageSize(this, newPageSize);
                }
                
                // Setting each state to its own freshly computed value pushes the new completion
                // status out to this step and its parent.
                ActivePageSizeStep.this.setState(ActivePageSizeStep.this.getState());
                settingsStep.setState(settingsStep.getState());
            }
        });

        panel.add(new JLabel(parent.getString("active_page_size_colon")),
            BorderLayout.NORTH);
        panel.add(parent.pageSizeCombo, BorderLayout.NORTH);
        stepUI = panel;
    }

    public void updatePageSizes() {
        settingsStep.pageSizeCombo.removeAllItems();

        // With no media set the combo stays empty, so getState reports INCOMPLETE.
        if (settingsStep.media != null) {

            for (PageSize pageSize : (Collection<PageSize>) (Collection) settingsStep.media.getPageSizes()) {
                settingsStep.pageSizeCombo.addItem(pageSize);
            }
        }
    }

    @Override
    public String getHeadline() {

        return settingsStep.getString("active_page_size_description");
    }

    @Override
    public String getName() {
        return settingsStep.getString("active_page_size");
    }

    @Override
    public StepState getState() {

        return settingsStep.pageSizeCombo.getSelectedItem() != null ? StepState.COMPLETED
            : StepState.INCOMPLETE;
    }
}
