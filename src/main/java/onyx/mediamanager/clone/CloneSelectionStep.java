/*
 * Wizard step that lists the modes that can serve as a clone source, lets the user pick one, and
 * asks whether all of that media's modes should be cloned. Each list entry is a PrintableMode, and
 * getCloneMode unwraps the selection to its IMode. The step's state follows the list selection:
 * each selection change recomputes the state and passes it to setState. saveChanges shows a
 * message dialog and fails when no mode is selected.
 */
package onyx.mediamanager.clone;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.mediamanager.helptopics.CloneSelectionAllModesTopic;
import onyx.mediamanager.helptopics.CloneSelectionTopic;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMode;

@LanguageResourceKey("mediamanager/clone")
public class CloneSelectionStep extends BasicStep
{
    /**
     * The step's own copy of the constructor's modes; the list below is built from the argument
     * itself, not from this collection.
     */
    protected Collection<PrintableMode> printedModes = new LinkedList<PrintableMode>();
    protected JList mediaList;
    protected JCheckBox allModesCheck;
    
    /**
     * Constructor.
     * @param wizard The clone wizard.
     */
    public CloneSelectionStep(IWizard wizard,
            Collection<PrintableMode> modes)
    {
        super(wizard, null);
        printedModes.addAll(modes);
        stepUI = new TransPanel(new StackedBorderLayout(5, 5));
        stepUI.setBorder(BorderFactory.createEmptyBorder(30, 40, 40, 40));
        
        // Media to clone label.
        JLabel label = new JLabel(getString("media_to_clone"));
        stepUI.add(label, BorderLayout.NORTH);
        
        // Media list.
        mediaList = new JList(modes.toArray());
        // Single selection means getSelectedValue returns the one mode to clone.
        mediaList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        mediaList.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Recomputes the state on every selection change, so the step turns COMPLETED as
                // soon as a mode is picked and INCOMPLETE again if the selection is cleared.
                setState(getState());
            }
        });
        JScrollPane scroller = new JScrollPane();
        scroller.setViewportView(mediaList);
        // Height is fixed at 100 pixels in every size hint, while the width keeps its preferred
        // value.
        Dimension dim = scroller.getPreferredSize();
        dim.height = 100;
        scroller.setPreferredSize(dim);
        scroller.setMaximumSize(dim);
        scroller.setMinimumSize(dim);
        stepUI.add(scroller, BorderLayout.NORTH);
        
        // All modes checkbox.
        allModesCheck = new JCheckBox(getString("clone_all_modes"));
        stepUI.add(allModesCheck, BorderLayout.NORTH);
        
        // Set up topics.
        topics.add(new CloneSelectionTopic());
        topics.add(new CloneSelectionAllModesTopic());
    }
    
    private String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(getClass(), key);
    }
    
    /**
     * {@inheritDoc}
     */
    public String getHeadline()
    {
        return getString("selection_step_headline");
    }
    
    /**
     * {@inheritDoc}
     */
    public String getName()
    {
        return getString("selection_step_title");
    }
    
    /**
     * {@inheritDoc}
     */
    public StepState getState()
    {
        return (mediaList.isSelectionEmpty() ? StepState.INCOMPLETE : StepState.COMPLETED);
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean saveChanges()
    {
        // Get data.
        IMode mode = getCloneMode();
        
        // Verify a mode is selected.
        if (mode == null)
        {
             new MessageDialog(getString("clone_mode_missing"), null,
                     0, true, false)
                    .showDialog(true);
            return false;
        }
        
        // Was not an error.
        return true;
    }
    
    /**
     * Gets the selected clone mode.
     * @return The mode.
     */
    public IMode getCloneMode()
    {
        IMode mode = null;
        // Guards against calls made before the list exists; a missing list and an empty selection
        // both yield null.
        if (mediaList != null)
        {
            PrintableMode mediaMode = (PrintableMode) mediaList.getSelectedValue();
            if (mediaMode != null)
                mode = mediaMode.getMode();
        }
        return mode;
    }
    
    /**
     * Checks if all modes should be generated.
     * @return <CODE>true</CODE> to do all modes, <CODE>false</CODE> for only
     *         the single mode.
     */
    public boolean getDoAllModes()
    {
        return allModesCheck.isSelected();
    }
}
