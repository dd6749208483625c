package onyx.mediamanager.wizard;

import com.smardec.mousegestures.MouseGestures;
import com.smardec.mousegestures.MouseGesturesListener;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Formatter;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.repository.NamedNode;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.HTMLWrapper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Abstract base class for wizards made up of steps.
 */
@LanguageResourceKey("mediamanager/wizard")
public abstract class AbstractWizard implements MouseGesturesListener, IWizard
{
    protected IWizardManager manager;
    /**
     * Step order here defines the back and next navigation order and which step counts as the last
     * one.
     */
    protected Vector<IStep> steps = new Vector<IStep>();
    protected MouseGestures mouseGestures = new MouseGestures();

    public final static String LAST_WORKFLOW      = "_LastWorkflow";

    /**
     * Constructs the wizard
     */
    public AbstractWizard()
    {
        mouseGestures.addMouseGesturesListener(this);
        // Gesture recognition starts as soon as the wizard is constructed, before any manager is
        // set; processGesture ignores gestures until a BasicWizardManager is attached.
        mouseGestures.start();
    }

    /**
     * Gets the steps for this entrty.
     * 
     * @return list of steps that make up this entry
     */
    public ArrayList<IStep> getSteps()
    {
        // Returns a copy, so callers cannot reorder or alter the steps.
        return new ArrayList<IStep>(steps);
    }

    /**
     * Sets the state of a step in this entry.
     * 
     * @param step
     *            to set the state on
     * @param state
     *            to set the step to
     */
    public void setStepState(IStep step, StepState state)
    {
        // The step and state parameters are not used here; this only asks the manager to refresh.
        if (manager != null)
        {
            manager.updateManagerUI();
        }
    }

    /**
     * Called when a step is clicked by a user.
     * 
     * @param step
     *            that was clicked
     */
    public void stepClicked(IStep step)
    {
        // The current step is saved or validated before the target step is checked. A failed save
        // aborts navigation, and the current step is cleaned up even when the clicked step is
        // disabled or fails its prerequisites.
        if (manager != null && steps != null)
        {
            IStep current = manager.getCurrentStep();
            if (current != null)
            {
                if (current.isBusy())
                {
                    return;
                }

                if (current.needsSaving())
                {
                    // These log messages name the clicked step, not the current step being saved.
                    ErrorLog.getInstance().logDebug("Step [" + step.getName() + "] needs saving");
                    if (!current.saveChanges())
                    {
                        ErrorLog.getInstance().logDebug("Step [" + step.getName() + "] save failed");
                        return; // Don't navigate if the save fails.
                    }
                    ErrorLog.getInstance().logDebug("Step [" + step.getName() + "] save succeeded");
                    // Dependents are updated only after a successful save, so they never see
                    // partly saved data.
                    current.updateDependents(this);
                }
                else
                {
                    ErrorLog.getInstance().logDebug(
                            "Step [" + step.getName() + "] does not need to be saved");
                }
            }
            if (current != null)
            {
                current.cleanup();
            }

            // Is the step in this entry?
            if (steps.contains(step))
            {
                if (step.isEnabled())
                {
                    // Are the prereqs there for this step?
                    if (!checkPrereqs(step))
                    {
                        return;
                    }

                    manager.setCurrentStep(step);
                }
            }
        }
    }

    /**
     * Sets the parent manager for the wizard.
     * 
     * @param manager
     *            of the step
     */
    public void setWizardManager(IWizardManager manager)
    {
        this.manager = manager;

        if (manager instanceof BasicWizardManager)
        {
            ((BasicWizardManager) manager).setWindowListener(new WindowAdapter()
            {
                @Override
                public void windowClosing(WindowEvent e)
                {
                    cancelClicked();
                }
            });
        }
    }

    /**
     * Gets the manager that manages this wizard
     */
    public IWizardManager getWizardManager()
    {
        return manager;
    }

    /**
     * Indicates that a step has been activated.
     * 
     * @param step
     *            that was activated
     */
    public void stepActivated(IStep step)
    {
        // The parent and its direct children are marked visited; grandchildren are not.
        step.setVisited(true);

        // Set all children steps to visited
        for (IStep child : step.getSteps())
        {
            child.setVisited(true);
        }

        // Activating a step upgrades INVALID to INCOMPLETE, but never touches COMPLETE or other
        // states.
        if (step.getState() == StepState.INVALID)
        {
            step.setState(StepState.INCOMPLETE);
        }
    }

    /**
     * Indicates that the 'Back' button was clicked.
     */
    public void backClicked()
    {
        if (manager != null)
        {
            IStep current = manager.getCurrentStep();
            if (current != null)
            {
                if (current.isBusy())
                {
                    ErrorLog.getInstance().logDebug(
                            "Step [" + current.getName() + "] is busy, unable to go back.");
                    return;
                }
                current.cleanup();

                // A step can take over Back by returning true; otherwise navigation moves to the
                // nearest enabled earlier step. The first step has nowhere to go.
                if (!current.backClickHandled())
                {
                    int index = steps.indexOf(current); // Get the current index

                    while (index > 0)
                    {
                        IStep prev = steps.get(index - 1);
                        if (prev != null && prev.isEnabled())
                        {
                            manager.setCurrentStep(prev);
                            return;
                        }
                        index--;
                    }
                }
            }
        }
    }

    /**
     * Indicates that the 'Cancel' button was clicked; discards the changes of the current step.
     */
    public void cancelClicked()
    {
        if (manager != null)
        {
            IStep current = manager.getCurrentStep();
            if (current != null)
            {
                if (current.isBusy())
                {
                    ErrorLog.getInstance().logDebug(
                            "Step [" + current.getName() + "] is busy, unable to go stop.");
                    return;
                }
                // clear is always true, so the manager is disposed whether or not discardChanges
                // succeeded, unless the step handles stop itself.
                boolean clear = true;

                if (current.discardChanges())
                {
                    ErrorLog.getInstance()
                            .logDebug("Step [" + current.getName() + "] discard changes succeeded");
                    current.updateDependents(this);
                    clear = true;
                }
                else
                {
                    ErrorLog.getInstance().logDebug(
                            "Step [" + current.getName() + "] needs no discarding");
                }

                if (clear)
                {
                    // The stopClickHandled hook is consulted for cancel as well, so a step that
                    // returns true keeps the dialog open.
                    if (!current.stopClickHandled() && manager instanceof BasicWizardManager)
                    {
                        ((BasicWizardManager) manager).cleanupListeners();
                        ((BasicWizardManager) manager).dispose();
                        mouseGestures.stop();
                    }
                    cleanup();
                }
                else
                {
                    cleanup();
                }
            }
        }
    }

    /**
     * Indicates that the 'Stop' button was clicked.
     * 
     * @return 0 if no save is required, otherwise, -1 if the changes were saved, and 0 if they
     *         failed
     */
    public int stopClicked()
    {
        if (manager != null)
        {
            IStep current = manager.getCurrentStep();
            if (current != null)
            {
                if (current.isBusy())
                {
                    ErrorLog.getInstance().logDebug(
                            "Step [" + current.getName() + "] is busy, unable to go stop.");
                    return 0;
                }
                boolean ret = true;

                if (current.needsSaving())
                {
                    ErrorLog.getInstance().logDebug("Step [" + current.getName() + "] needs saving");
                    if (!current.saveChanges())
                    {
                        ErrorLog.getInstance()
                                .logDebug("Step [" + current.getName() + "] save failed");
                        ret = false; // Don't navigate if the save fails.
                    }
                    else
                    {
                        ErrorLog.getInstance()
                                .logDebug("Step [" + current.getName() + "] save succeeded");
                        current.updateDependents(this);
                    }
                }
                else
                {
                    ErrorLog.getInstance().logDebug(
                            "Step [" + current.getName() + "] does not need to be saved");
                }

                if (ret)
                {
                    if (!current.stopClickHandled() && manager instanceof BasicWizardManager)
                    {
                        ((BasicWizardManager) manager).cleanupListeners();
                        ((BasicWizardManager) manager).dispose();
                        mouseGestures.stop();
                    }
                    cleanup();

                    return -1;
                }
                cleanup();
            }
        }
        return 0;
    }

    /**
     * Indicates that the 'Next' button was clicked.
     */
    public void nextClicked()
    {
        if (manager != null)
        {
            IStep current = manager.getCurrentStep();
            if (current != null)
            {
                if (current.isBusy())
                {
                    return;
                }

                boolean ret = true;

                if (current.needsSaving())
                {
                    ErrorLog.getInstance().logDebug("Step [" + current.getName() + "] needs saving");
                    if (!current.saveChanges())
                    {
                        ErrorLog.getInstance()
                                .logDebug("Step [" + current.getName() + "] save failed");
                        ret = false; // Don't navigate if the save fails.
                    }
                    else
                    {
                        ErrorLog.getInstance().logDebug(
                                "Step [" + current.getName() + "] save suceeded");
                        current.updateDependents(this);
                    }
                }
                else
                {
                    ErrorLog.getInstance().logDebug(
                            "Step [" + current.getName() + "] does not need to be saved");
                }

                // Cleanup happens before the save result is checked, so the step is cleaned up
                // even when its save failed and it stays current.
                current.cleanup();

                if (ret && !current.nextClickHandled())
                {
                    int index = steps.indexOf(current); // Get the current index

                    // Go upward.
                    while (index >= 0 && index < steps.size() - 1)
                    {
                        IStep next = steps.get(index + 1);
                        if (next != null && next.isEnabled())
                        {
                            // Are the prereqs there for this step?
                            if (!checkPrereqs(next))
                            {
                                // A prerequisite failure stops navigation instead of trying the
                                // following enabled step.
                                return;
                            }

                            manager.setCurrentStep(next);
                            return;
                        }
                        index++;
                    }
                }
            }
        }
    }

    /**
     * Indicates that the 'Finish' button was clicked.
     */
    public void finishClicked()
    {
        if (manager != null)
        {
            IStep current = manager.getCurrentStep();
            if (current != null)
            {
                if (current.isBusy())
                {
                    return;
                }

                boolean ret = true;

                if (current.needsSaving())
                {
                    if (!current.saveChanges())
                    {
                        ret = false; // Don't navigate if the save fails.
                    }
                    else
                    {
                        current.updateDependents(this);
                    }
                }

                // No navigation follows the finish hook; every outcome, including a failed save,
                // ends in cleanup. A busy step returns before cleanup.
                if (ret && !current.finishClickHandled())
                {
                }
            }
        }
        cleanup();
    }

    /**
     * Processes a mouse gesture
     * 
     * @param gestureName
     *            gesture description
     */
    public void processGesture(String gestureName)
    {
        // Gestures act only when the BasicWizardManager dialog exists and has focus, so gestures
        // made in other windows are ignored.
        if (manager != null && manager instanceof BasicWizardManager)
        {
            JDialog dialog = ((BasicWizardManager) manager).getDialog();
            if (dialog != null)
            {
                // Make sure the dialog is focued
                if (!dialog.isFocused())
                {
                    return;
                }
            }
            else
            {
                return;
            }

            IStep current = manager.getCurrentStep();
            int index = steps.indexOf(current); // Get the current index
            if (gestureName.equals("L")) // Left mouse gesture
            {
                if (index > 0)
                {
                    backClicked();
                }
            }
            else if (gestureName.equals("R")) // Right mouse gesture
            {
                // With more than one step, "R" moves next before the last step and finishes on it.
                // When the current step is not in steps, index is -1 and is ignored.
                if (index >= 0 && index < steps.size() - 1)
                {
                    nextClicked();
                }
                else if (index == steps.size() - 1)
                {
                    finishClicked();
                }
            }
            else if (gestureName.equals("DR")) // Down-right mouse gesture
            {
                stopClicked();
            }
        }
    }

    /* (non-Javadoc)
     * @see com.smardec.mousegestures.MouseGesturesListener#gestureMovementRecognized(java.lang.String)
     */
    public void gestureMovementRecognized(String currentGesture)
    {
        // Ignored
    }

    /**
     * Saves the wizard.
     * 
     * @param parent
     *            to save the step flow information to
     */
    public void saveWizard(NamedNode parent)
    {
        if (parent == null)
        {
            return;
        }

        // The workflow marker and every step's status are written under the same parent node.
        NamedNode node = parent.createNamedNode(LAST_WORKFLOW);
        node.setAttribute("value", getName());
        node.addTo(parent);

        for (IStep step : this.steps)
        {
            step.saveStepStatus(parent);
        }
    }

    /**
     * Loads the wizard.
     * 
     * @param parent
     *            to load the steps from
     * @return last step whose status load reported true, or null
     */
    public IStep loadWizard(NamedNode parent)
    {
        if (parent == null)
        {
            return null;
        }
        IStep topStep = null;

        // Every step is loaded, even after earlier matches; the last one that returns true wins,
        // so later steps take precedence.
        for (IStep step : this.steps)
        {
            if (step.loadStepStatus(parent))
            {
                topStep = step;
            }
        }
        return topStep;
    }
    
    /**
     * Checks the step's prereqs and reports back to the user.
     * 
     * @param toCheck
     *            to make sure the prereqs are there
     * @return true if the prereqs are ok
     */
    private boolean checkPrereqs(IStep toCheck)
    {
        // An unmet prerequisite with an empty missing list is treated as passing, and no dialog is
        // shown.
        if (!toCheck.meetsPrerequisites(this))
        {
            // Build the message
            StringBuffer tmp = new StringBuffer();
            Formatter formatter = new Formatter(tmp);
            String fmtMessage = Factory.getInstance().getString(AbstractWizard.class, "prereqs_needed_fmt");
            formatter.format(fmtMessage, toCheck.getName());
            formatter.close();
            tmp.append("\n");

            Collection missing = toCheck.getMissingPrerequisites(this);
            if (missing.size() == 0)
            {
                return true;
            }

            for (IStep step : (Collection<IStep>) missing)
            {
                tmp.append("\n" + step.getName());
            }

            String str = tmp.toString();
            // Newlines are turned into <br> after wrapping, because the dialog renders HTML and
            // would otherwise collapse them.
            str = HTMLWrapper.wrap(str);
            str = str.replaceAll("\n", "<br>");

            MessageDialog messageDialog = new MessageDialog(str, "", JOptionPane.ERROR_MESSAGE,
                    true, false);
            messageDialog.showDialog(true);
            return false;
        }

        return true;
    }
    
    public Element getAsDocumentElement(Document doc)
    {
        // Always returns null in this class.
        return null;
    }
    
    /**
     * Cleaup all the steps.
     */
    public void cleanup()
    {
        // The loop runs over a copy of steps, so a step's cleanup can modify steps without
        // breaking the iteration.
        for (IStep step : getSteps())
        {
            step.cleanup();
        }
    }

    /**
     * A key was released in a step's field: the manager refreshes what it shows.
     */
    public void processKeyRelease(KeyEvent event)
    {
        if (manager != null)
        {
            manager.updateManagerUI();
        }
    }

    /**
     * @return the wizard dialog's main panel, or the manager itself when it is a component
     */
    public Component getWizardPanel()
    {
        if (manager instanceof BasicWizardManager)
        {
            return ((BasicWizardManager) manager).mainPanel;
        }
        return (manager instanceof Component) ? (Component) manager : null;
    }

    /**
     * A step finished its work: the manager refreshes the step states it shows.
     */
    public void showComplete()
    {
        if (manager != null)
        {
            manager.updateManagerUI();
        }
    }

    /**
     * Shows the message in a message dialog (an error dialog when error is true).
     */
    public void showMessage(String message, boolean error)
    {
        MessageDialog messageDialog = new MessageDialog(HTMLWrapper.wrap(message), "",
                error ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE, true, false);
        messageDialog.showDialog(true);
    }

    /**
     * Messages are shown in dialogs that the user closes, so none stays to be taken away.
     */
    public void clearMessage()
    {
    }
}
