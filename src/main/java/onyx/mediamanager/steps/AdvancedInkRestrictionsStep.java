/*
 * A wizard step, kept as a single shared instance, for editing the current mode's ink restrictions
 * and transitions, printing a test swatch and saving the result. Its UI stacks two sub-steps,
 * choose image and choose restrictions, above a status area. Restrictions, transitions and
 * per-channel transition lists are kept as original/new pairs: needsSaving compares them, and
 * saveChanges merges the new values and writes them to the mode. The print runnable reads
 * useDefaultSwatch, imageProducer, mode and pageSize from here and writes printOptions,
 * sourcePreviewImage and swatchPrinted.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JPanel;

import net.jcip.annotations.GuardedBy;

import onyx.core.sourceimage.ISourceImage;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.repository.NamedNode;
import onyx.mediamanager.controls.StatusDisplayPanel;
import onyx.mediamanager.helptopics.ChooseRestrictionsValueAdvancedTopic;
import onyx.mediamanager.helptopics.LevelsTopic;
import onyx.mediamanager.helptopics.MeasurementToolTopic;
import onyx.mediamanager.helptopics.PrintRestrictionsSwatchTopic;
import onyx.mediamanager.helptopics.ResetAllValuesTopic;
import onyx.mediamanager.helptopics.SetAllTo100Topic;
import onyx.mediamanager.helptopics.SetLightsTopic;
import onyx.mediamanager.helptopics.UseDarksOnlyTopic;
import onyx.mediamanager.helptopics.UseDefaultSwatchTopic;
import onyx.mediamanager.process.ImageProducer;
import onyx.mediamanager.process.PrintOptions;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.InkRestriction;
import onyx.printer.MLInfo.Channel;
import onyx.printer.Transition;

public class AdvancedInkRestrictionsStep extends AbstractInkRestrictionsStep {

    /**
     * Class-level locking guards the shared instance. The UI is built only on first creation;
     * later calls just swap in the wizard, and the wrapper argument is used only the first time.
     */
    public static synchronized AdvancedInkRestrictionsStep getInstance(IWizard wiz, InkRestrictionsWrapperStep wrapper) {
        if (instance == null) {
            instance = new AdvancedInkRestrictionsStep(wiz, wrapper);
            instance.initUI();
        } else {
            instance.wizard = wiz;
        }
        return instance;
    }

    private AdvancedInkRestrictionsStep(IWizard wiz, InkRestrictionsWrapperStep wrapper) {
        super(wiz);
        this.wrapper = wrapper;
    }
    /**
     * Set by changeMode so that the next prepareForDisplay re-runs setMode once.
     */
    private boolean reset = false;
    /**
     * Chooses between the generated swatch and the user's image in the print runnable.
     */
    boolean useDefaultSwatch = true;
    JPanel statusArea;
    StatusDisplayPanel statusPanel;
    AdvancedInkRestrictionsStep$ChooseImageStep chooseImageStep;
    AdvancedInkRestrictionsStep$ChooseRestrictionsStep chooseRestrictionsStep;
    @GuardedBy("AdvancedInkRestrictionsStep.class")
    private static AdvancedInkRestrictionsStep instance;
    InkRestrictionsWrapperStep wrapper;
    /**
     * Set by loadStepStatus so that setMode keeps the restored sub-step states. It is cleared
     * after the next prepareForDisplay.
     */
    private boolean loadedFromDisk;
    boolean swatchPrinted = false;
    PrintOptions printOptions;
    ImageProducer imageProducer;
    ISourceImage sourcePreviewImage;
    File file;
    Vector<Transition> originalTransitions;
    Vector<Transition> newTransitions;
    HashMap<Channel, Vector<Transition>> originalChannelTransitionList;
    HashMap<Channel, Vector<Transition>> newChannelTransitionList;
    /**
     * A single worker thread, so at most one task submitted to it runs at a time.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    AdvancedInkRestrictionsStep$AdvancedInkRestrictionsRunnable advancedInkRestrictionsRunnable;

    /**
     * Inherited collections are cleared first so that the lists start empty. Each sub-step UI is
     * added to NORTH in list order, followed by the status area, and each sub-step's focusable
     * components are gathered in the same order.
     */
    private void initUI() {
        focusableComponents.clear();
        originalRestrictions.clear();
        topics.clear();

        stepUI = new TransPanel(new StackedBorderLayout(5, 5));
        stepUI.setBorder(null);

        chooseImageStep = new AdvancedInkRestrictionsStep$ChooseImageStep(this);
        chooseRestrictionsStep = new AdvancedInkRestrictionsStep$ChooseRestrictionsStep(this);
        chooseRestrictionsStep.enableComponents(true);
        steps.clear();
        steps.add(chooseImageStep);
        steps.add(chooseRestrictionsStep);

        for (IStep step : steps) {
            stepUI.add(step.getUI(), BorderLayout.NORTH);
            focusableComponents.addAll(step.getFocusableComponents());
        }

        statusArea = new JPanel(new StackedBorderLayout());
        stepUI.add(statusArea, BorderLayout.NORTH);

        topics.add(new UseDefaultSwatchTopic());
        topics.add(new ChooseRestrictionsValueAdvancedTopic());
        topics.add(new LevelsTopic());
        topics.add(new ResetAllValuesTopic());
        topics.add(new UseDarksOnlyTopic());

        topics.add(new SetLightsTopic());
        topics.add(new SetAllTo100Topic());
        topics.add(new PrintRestrictionsSwatchTopic());
        topics.add(new MeasurementToolTopic());
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(620, 500);
    }

    @Override
    public String getHeadline() {
        return getString("restrictions_step_headline");
    }

    @Override
    public String getName() {
        return getString("restrictions_step_title");
    }

    @Override
    public ArrayList<StatusPanelEntry> getStatusPanelEntries() {
        return StatusPanelCreator.createStatusPanels(mode);
    }

    /**
     * Without a loaded state, both sub-steps return to INCOMPLETE and enabled. The new
     * restrictions and transitions are copies, so edits to them leave the originals unchanged. The
     * graph is reset with nulls, and the status area is emptied.
     */
    private void setMode() {
        if (!loadedFromDisk) {
            // initialize defaults
            chooseImageStep.setState(StepState.INCOMPLETE);
            chooseImageStep.enableComponents(true);
            chooseRestrictionsStep.setState(StepState.INCOMPLETE);
            chooseRestrictionsStep.enableComponents(true);
        }

        if (mode != null) {
            originalRestrictions = getModeRestrictions();
            newRestrictions = cloneRestrictions(originalRestrictions);
            originalTransitions = mode.getTransitions();
            // A new Vector holding the same Transition references, so adding or removing entries
            // does not change originalTransitions.
            newTransitions = new Vector<Transition>(originalTransitions);
        } else {
            // no mode
            originalRestrictions.clear();
            newRestrictions.clear();
        }
        chooseRestrictionsStep.updateGraphData(null, null);
        statusArea.removeAll();
    }

    /**
     * Stores the edited data, then redraws the graph with it and the current newTransitions.
     */
    public void updateInkRestrictions(LinkedHashMap<Channel, Vector<InkRestriction>> data) {
        setNewRestrictions(data);
        chooseRestrictionsStep.updateGraphData(data, newTransitions);
    }

    /**
     * Saving is refused while the image sub-step is unfinished, or when there are neither new nor
     * original restrictions. With only originals present, they are cloned and saved unchanged.
     */
    @Override
    public boolean saveChanges() {
        if (chooseImageStep.needsSaving())
        {
            new MessageDialog(getString("complete_all_steps"), "", MessageDialog.ERROR_MESSAGE, true, false).showDialog(true);
            return false;
        } else if (newRestrictions.isEmpty()) {
            if (originalRestrictions.isEmpty()) {
                new MessageDialog(getString("restrictions_needed"), "", MessageDialog.ERROR_MESSAGE, true, false).showDialog(true);
                return false;
            } else // fall back to the original restrictions
            {
                newRestrictions = cloneRestrictions(originalRestrictions);
                chooseRestrictionsStep.setState(StepState.COMPLETED);
                setState(getState());
            }
        }
        
        // Per-channel transitions are appended to newTransitions, skipping any that it already
        // holds.
        for(Vector<Transition> temp: newChannelTransitionList.values())
            for(Transition t : temp)
                if (!newTransitions.contains(t))
                    newTransitions.add(t);

        // After the copies, the restriction and per-channel comparisons in needsSaving() match
        // again. The needsSaving flag is still set to true, so needsSaving() keeps returning true.
        originalRestrictions = cloneRestrictions(newRestrictions);
        originalTransitions = cloneTransitions(newTransitions);
        // Each channel's list is cloned, so later edits to the new lists do not reach the saved
        // originals.
        originalChannelTransitionList.clear();
        for(Map.Entry<Channel, Vector<Transition>> entry : newChannelTransitionList.entrySet())
            originalChannelTransitionList.put(entry.getKey(), cloneTransitions(entry.getValue()));
        chooseRestrictionsStep.updateGraphData(originalRestrictions, originalTransitions);
        saveInkRestrictions(newRestrictions);
        mode.setTransitions(newTransitions);
        mode.save();
        setState(StepState.COMPLETED);
        needsSaving = true;
        return true;
    }

    @Override
    public boolean needsSaving() {
        // Compares restrictions and per-channel transition lists; the top-level newTransitions
        // vector is not compared.
        return needsSaving || !equalRestrictions(newRestrictions, originalRestrictions) || 
          !equalTransitions(newChannelTransitionList, originalChannelTransitionList);
    }

    @Override
    public void prepareForDisplay() {
        // A pending mode change is applied before the swatch choice is handled and before the
        // superclass display logic runs. loadedFromDisk is cleared last, so later setMode calls
        // reset the sub-step states again.
        if (reset) {
            setMode();
            reset = false;
        }
        chooseImageStep.handleUseDefaultSwatchClick();
        super.prepareForDisplay();
        loadedFromDisk = false;
    }

    @Override
    public void changeMode() {
        // setMode runs now and, because reset is set, runs again on the next prepareForDisplay.
        reset = true;
        setMode();
    }

    @Override
    public void changePageSize() {
    }
    @Override
    public boolean loadStepStatus(NamedNode node) {
        // The flag is set before delegating, and the status area is emptied whatever the load
        // result.
        loadedFromDisk = true;
        boolean ret = super.loadStepStatus(node);
        statusArea.removeAll();
        return ret;
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled();
    }

}
