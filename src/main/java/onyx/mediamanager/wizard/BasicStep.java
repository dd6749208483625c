package onyx.mediamanager.wizard;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.Icon;
import javax.swing.JComponent;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.repository.NamedNode;
import onyx.mediamanager.steps.GeneralPrintTestImageStep;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.printer.IMode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Resource strings such as busy_warning are looked up under this key.
 */
@LanguageResourceKey("mediamanager/wizard")
/**
 * This class is intended to be subclassed for use as an actual step
 */
public class BasicStep extends AbstractStep implements IModeUpdateListener {

    public IWizard wizard = null;
    public JComponent stepUI = null;
    public IStep parentStep = null;
    protected ArrayList<IStep> steps = new ArrayList<IStep>();
    protected ArrayList<ITopic> topics = new ArrayList<ITopic>();
    protected boolean enabled = true;
    private boolean busy = false;
    private HashMap<IWizard, ArrayList<IStep>> dependentSteps = new HashMap<IWizard, ArrayList<IStep>>();
    @GuardedBy("stateLock")
    private StepState state = StepState.INCOMPLETE;
    protected WorkflowType allowedWorkflowType = WorkflowType.BASIC;
    protected WorkflowType currentWorkflowType = WorkflowType.BASIC;
    private boolean visited = false;
    private HashMap<IWizard, ArrayList<StepDependency>> dependencies = new HashMap<IWizard, ArrayList<StepDependency>>();
    private final ReentrantLock stateLock = new ReentrantLock();
    protected ArrayList<Component> focusableComponents = new ArrayList<Component>();
    protected Component focusedComponent = null;
    private GeneralPrintTestImageStep testImageStep = null;
    private JComponent testImagePanel = null;

    protected BasicStep(IWizard wizard, IStep parentStep) {
        this.wizard = wizard;
        this.parentStep = parentStep;
    }

    /**
     * @see IStep#getHeadline()
     */
    public String getHeadline() {
        return "";
    }

    /**
     * @see IStep#getName()
     */
    public String getName() {
        return "";
    }

    /**
     * @see IStep#getID()
     */
    public String getID() {
        return getShortName();
    }

    /**
     * @see IStep#getUI()
     */
    public JComponent getUI() {
        return stepUI;
    }

    /**
     * @see IStep#getTopics()
     */
    public ArrayList<ITopic> getTopics() {
        // Topics are gathered from sub steps only once, while the list is empty, and then cached.
        // Topics added to sub steps later are not picked up. A copy is returned so callers cannot
        // change the cache.
        if (topics.size() == 0) {
            if (steps != null && steps.size() > 0) {
                for (IStep step : steps) {
                    ArrayList<ITopic> subtopics = step.getTopics();
                    if (subtopics != null)
                        topics.addAll(subtopics);
                }
            }
        }
        return new ArrayList<ITopic>(topics);
    }

    /**
     * @see IStep#getSteps()
     */
    public ArrayList<IStep> getSteps() {
        return new ArrayList<IStep>(steps);
    }

    /**
     * @see IStep#setState(StepState)
     */
    public void setState(StepState state) {
        setState(state, false);
    }

    // sets the state; an INCOMPLETE step is not made INVALID unless the force parameter is true
    private void setState(StepState state, boolean force) {
        // The lock guards only the field. The wizard is notified after it is released with the
        // requested state, even when the guard below kept the old one.
        stateLock.lock();
        try {
            // Without force, an INCOMPLETE step ignores INVALID. For example, INCOMPLETE plus
            // INVALID stays INCOMPLETE, while COMPLETED plus INVALID becomes INVALID. Loading
            // saved status passes force so the stored value wins.
            if (force
                    || (this.state != StepState.INCOMPLETE || state != StepState.INVALID))
                this.state = state;
        }
        finally {
            stateLock.unlock();
        }

        if (wizard != null)
            wizard.setStepState(this, state);
    }

    /**
     * @see IStep#getState()
     */
    public StepState getState() {
        // always return incomplete if step is not visited
        // it's not even a valid step yet really...
        if (!visited)
            return StepState.INCOMPLETE;
        // The state lock is reentrant, so a sub step that shares this lock can be queried while it
        // is held. Sub steps are marked visited only for the query, because an unvisited step
        // always reports INCOMPLETE, and their own flag is restored in the finally block even if
        // getState throws.
        StepState newState = StepState.INCOMPLETE;

        stateLock.lock();
        try {
            // check if the state is FAILED first
            if (state != StepState.FAILED) {
                // check if any of the contained steps have "failed" state
                if (steps != null) {
                    for (IStep step : steps) {
                        boolean stepVisited = step.isVisited();
                        step.setVisited(true);
                        try {
                            if (step.getState().equals(StepState.FAILED)) {
                                // a sub step failed, so set the entire step to FAILED
                                // and exit the for loop
                                state = StepState.FAILED;
                                break;
                            }
                        }
                        finally {
                            step.setVisited(stepVisited);
                        }
                    }
                }
            }
            else // the state IS failed, so check if any of the steps have failed subtasks
                // and if not, set the state correctly                 
            {
                if (steps != null && steps.size() > 0) {
                    boolean subStepsFailed = false;
                    for (IStep step : steps) {
                        boolean stepVisited = step.isVisited();
                        step.setVisited(true);
                        try {
                            if (step.getState() == StepState.FAILED) {
                                subStepsFailed = true;
                                break;
                            }
                        }
                        finally {
                            step.setVisited(stepVisited);
                        }
                    }
                    if (!subStepsFailed) // no steps failed, so the state must not be FAILED
                        state = StepState.INCOMPLETE;
                }
            }

            // This runs after the FAILED pass, so a FAILED state that was just cleared to
            // INCOMPLETE is re-evaluated here. A step with no sub steps keeps whatever was last
            // set.
            if (state == StepState.INCOMPLETE || state == StepState.COMPLETED) {
                // the step is COMPLETED only if all its sub steps are COMPLETED
                if (steps.size() > 0) {
                    boolean allSubStepsCompleted = true;
                    for (IStep step : steps) {
                        boolean stepVisited = step.isVisited();
                        step.setVisited(true);
                        try {
                            if (step.getState() != StepState.COMPLETED) {
                                allSubStepsCompleted = false;
                                break;
                            }
                        }
                        finally {
                            step.setVisited(stepVisited);
                        }
                    }
                    if (allSubStepsCompleted)
                        state = StepState.COMPLETED;
                    else
                        state = StepState.INCOMPLETE;
                }
            }

            newState = state;
        }
        finally {
            stateLock.unlock();
        }

        return newState;
    }

    /**
     * @see IStep#setSubstepState(IStep, StepState)
     */
    public void setSubstepState(IStep step, StepState state) {
        if (wizard != null)
            wizard.setStepState(step, state);
    }

    /**
     * @see IStep#getSmallIcon()
     */
    public Icon getSmallIcon() {
        return null;
    }

    /**
     * @see IStep#getLargeIcon()
     */
    public Icon getLargeIcon() {
        return null;
    }

    /**
     * @see IStep#getParentStep()
     */
    public IStep getParentStep() {
        return parentStep;
    }

    /**
     * @see IStep#hasDynamicUI()
     **/
    public boolean hasDynamicUI() {
        return false;
    }

    /**
     * @see IStep#hasModalUI()
     **/
    public boolean hasModalUI() {
        return false;
    }

    /**
     * @see IStep#getAllowedWorkflowType()
     */
    public WorkflowType getAllowedWorkflowType() {
        return allowedWorkflowType;
    }

    /**
     * @see IStep#setAllowedWorkflowType(WorkflowType)
     */
    public void setAllowedWorkflowType(WorkflowType workflowType) {
        allowedWorkflowType = workflowType;
        // The current workflow is pulled back inside the allowed one. If BASIC_AND_ADVANCED is
        // allowed, the current type is left as it is.
        if (currentWorkflowType == WorkflowType.BASIC &&
                allowedWorkflowType == WorkflowType.ADVANCED)
            currentWorkflowType = WorkflowType.ADVANCED;
        if (currentWorkflowType == WorkflowType.ADVANCED &&
                allowedWorkflowType == WorkflowType.BASIC)
            currentWorkflowType = WorkflowType.BASIC;
    }

    /**
     * set the current workflow type that should be used by this step
     * @see IStep#setCurrentWorkflowType(WorkflowType)
     */
    public void setCurrentWorkflowType(WorkflowType workflow) {
        // A request for both types is resolved to a single type. If both are allowed, BASIC is
        // chosen.
        if (workflow == WorkflowType.BASIC_AND_ADVANCED) {
            if (allowedWorkflowType == WorkflowType.BASIC)
                currentWorkflowType = WorkflowType.BASIC;
            if (allowedWorkflowType == WorkflowType.ADVANCED)
                currentWorkflowType = WorkflowType.ADVANCED;
            if (allowedWorkflowType == WorkflowType.BASIC_AND_ADVANCED)
                currentWorkflowType = WorkflowType.BASIC;
            return;
        }
        currentWorkflowType = workflow;
        if (currentWorkflowType == WorkflowType.BASIC &&
                allowedWorkflowType == WorkflowType.ADVANCED)
            currentWorkflowType = WorkflowType.ADVANCED;
        if (currentWorkflowType == WorkflowType.ADVANCED &&
                allowedWorkflowType == WorkflowType.BASIC)
            currentWorkflowType = WorkflowType.BASIC;
    }

    /**
     * @see IStep#nextClickHandled()
     */
    public boolean nextClickHandled() {
        return false;
    }

    /**
     * @see IStep#backClickHandled()
     */
    public boolean backClickHandled() {
        return false;
    }

    /**
     * @see IStep#stopClickHandled()
     */
    public boolean stopClickHandled() {
        return false;
    }

    /**
     * @see IStep#finishClickHandled()
     */
    public boolean finishClickHandled() {
        return false;
    }

    /** always return true
     * @see IStep#discardChanges()
     */
    public boolean discardChanges() {
        return true;
    }

    /**
     * @see IStep#saveChanges()
     */
    public boolean saveChanges() {
        // Dependents of this step are invalidated first, so the wizard manager UI can show that
        // they need redoing.
        updateDependents(wizard);
        stateLock.lock();
        try {
            // An INVALID state is recomputed from the sub steps. This is done after the dependents
            // have been invalidated.
            if (state == StepState.INVALID)
                state = getState();
        }
        finally {
            stateLock.unlock();
        }
        return true;
    }

    /**
     * @see IStep#stepChanging()
     */
    public void stepChanging() {
    }

    /**
     * @see IStep#prepareForDisplay()
     */
    public void prepareForDisplay() {
        if (testImagePanel != null)
            testImagePanel.setVisible(isPrintPerformed());
    }

    /**
     * @see IStep#cleanup()
     */
    public void cleanup() {
    }

    /**
     * @see IStep#isEnabled()
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @see IStep#setEnabled(boolean)
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @see IStep#enableComponents(boolean)
     */
    public void enableComponents(boolean enabled) {
    }

    /**
     * @see IStep#needsSaving()
     */
    public boolean needsSaving() {
        return true;
    }

    /**
     * @see IStep#isBusy()
     */
    public boolean isBusy() {
        boolean isBusy = false;
        if (busy)
            isBusy = true;
        else if (steps != null)
            for (IStep step : steps)
                if (step.isBusy()) {
                    isBusy = true;
                    break;
                }
        // Only a top level step, one with no parent, shows the busy warning. A nested step just
        // reports the flag, so one query does not raise a dialog per level.
        if (isBusy && parentStep == null) {
            MessageDialog dlg = new MessageDialog(ResourceProvider.Factory.getInstance().getString(BasicStep.class,
                    "busy_warning"), "", 2, true, false);
            dlg.showDialog(true);
        }
        return isBusy;
    }

    public final void setBusy(boolean value) {
        busy = value;
    }

    /**
     * @see IStep#addDependentStep(IWizard, IStep)
     */
    public void addDependentStep(IWizard workflow, IStep dependentStep) {
        if (workflow == null || dependentStep == null)
            return;

        // The list is put back into the map even when it already existed. A dependent step appears
        // at most once per workflow.
        ArrayList<IStep> idents = dependentSteps.get(workflow);
        if (idents == null)
            idents = new ArrayList<IStep>();
        if (!idents.contains(dependentStep))
            idents.add(dependentStep);
        dependentSteps.put(workflow, idents);
    }

    /**
     * @see IStep#updateDependents(IWizard)
     */
    public void updateDependents(IWizard workflow) {
        ArrayList<IStep> dependents = dependentSteps.get(workflow);

        // no dependents are found, save all the trouble & exit
        if (dependents == null || dependents.size() <= 0)
            return;

        // dependents are found, set 'em all to invalid and update their state
        for (IStep dependent : dependents)
            dependent.setState(StepState.INVALID);

        // the ui might also have to be updated if a step status moves to invalid
        if (wizard instanceof AbstractWizard) {
            IWizardManager mgr = ((AbstractWizard)wizard).getWizardManager();
            if (mgr != null)
                mgr.updateManagerUI();
        }
    }

    /**
     * @see IStep#removeDependents(IWizard)
     */
    public void removeDependents(IWizard workflow) {
        if (workflow == null)
            return;
        dependentSteps.remove(workflow);
    }

    /**
     * @see IStep#saveStepStatus(NamedNode)
     */
    public NamedNode saveStepStatus(NamedNode parentNode) {
        if (parentNode == null)
            return null;

        // Sub step nodes are created under parentNode, not under this node, so the saved tree is
        // flat, keyed by short name. Short names must therefore be unique within one wizard.
        NamedNode myNode = parentNode.createNamedNode(getShortName());

        stateLock.lock();
        try {
            myNode.setAttribute("status", getState().toString());
            myNode.setAttribute("visited", String.valueOf(isVisited()));
        }
        finally {
            stateLock.unlock();
        }

        for (IStep step : steps)
            step.saveStepStatus(parentNode);

        // check if this is the current step
        if (wizard instanceof AbstractWizard &&
                ((AbstractWizard)wizard).getWizardManager() != null &&
                ((AbstractWizard)wizard).getWizardManager().getCurrentStep() == this)
            myNode.setAttribute("current", Boolean.TRUE.toString());

        myNode.addTo(parentNode);
        return myNode;
    }

    /**
     * @see IStep#loadStepStatus(NamedNode)
     */
    public boolean loadStepStatus(NamedNode parentNode) {
        if (parentNode == null)
            return false;

        boolean makeCurrent = false;
        // The step is marked visited during loading so that getState computes a real state. The
        // saved visited flag, or the prior one if none was saved, is restored afterwards.
        boolean curVisited = isVisited();
        setVisited(true);
        NamedNode stepNode = parentNode.getChild(getShortName());

        if (stepNode != null) {
            String stateStr = stepNode.getAttribute("status");
            if (stateStr != null && stateStr.length() > 0)
                setState(StepState.valueOf(stateStr), true);

            String currentStr = stepNode.getAttribute("current");
            if (currentStr != null && currentStr.length() > 0)
                if (Boolean.parseBoolean(currentStr))
                    makeCurrent = true;

            String visitedStr = stepNode.getAttribute("visited");
            if (visitedStr != null && visitedStr.length() > 0)
                curVisited = Boolean.parseBoolean(visitedStr);

            for (IStep step : steps)
                step.loadStepStatus(parentNode);
        }
        // on the fly update of the state of steps:
        // we first call getState, to let the step compute its
        // own correct state
        StepState tempState = getState();
        // restore the old visit state
        setVisited(curVisited);
        // assign the newly computed state
        setState(tempState);

        return makeCurrent;
    }

    /**
     * @see IStep#isVisited()
     */
    public boolean isVisited() {
        return visited;
    }

    /**
     * @see IStep#setVisited(boolean)
     */
    public void setVisited(boolean visited) {
        this.visited = visited;
    }

    /**
     * @see IStep#getDisabledString()
     */
    public String getDisabledString() {
        return null;
    }

    /**
     * @see IStep#getPreferredSize()
     */
    public Dimension getPreferredSize() {
        if (stepUI != null)
            return stepUI.getPreferredSize();
        else
            return new Dimension(0, 0);
    }

    /**
     * @return empty text
     * @see IStep#getStatusPanelText()
     */
    public String getStatusPanelText() {
        return "";
    }

    /**
     * @return null
     * @see IStep#getStatusPanelEntries()
     */
    public ArrayList<StatusPanelEntry> getStatusPanelEntries() {
        return null;
    }

    /**
     * @see IStep#getFocusableComponents()
     */
    public ArrayList<Component> getFocusableComponents() {
        return focusableComponents;
    }

    /**
     * @see IStep#getDefaultFocusedComponent()
     */
    public Component getDefaultFocusedComponent() {
        if (focusableComponents != null && focusableComponents.size() > 0)
            return focusableComponents.get(0);
        else
            return null;
    }

    /**
     * @see IStep#setFocusedComponent(Component)
     */
    public void setFocusedComponent(Component comp) {
        focusedComponent = comp;
    }

    /**
     * @see IStep#getFocusedComponent()
     */
    public Component getFocusedComponent() {
        return focusedComponent;
    }

    // This method is not exposed, but it is used internally in here to ensure
    // that those dependencies that were added to a copy of a wizard workflow
    // can be removed and retrieved from the actual source wizard workflows
    // object.
    private IWizard getMatchingDependencyWorkflow(IWizard wf) {
        if (wf == null)
            return null;

        // the straightforward case first
        if (dependencies.containsKey(wf))
            return wf;

        // not so straightforward, need to go through them
        // and check if their names match
        Set<IWizard> wfs = dependencies.keySet();
        if (wfs != null)
            for (IWizard workflow : wfs)
                if (workflow != null)
                    if (workflow.getName().equals(wf.getName()))
                        return workflow;

        return null;
    }

    /**
     * @see IStep#addDependency(IWizard, IStep, boolean)
     */
    public void addDependency(IWizard workflow, IStep dependency, boolean required) {
        // only add here if the passed-in values are valid
        if (workflow == null || dependency == null)
            return;

        // find the correct workflow object
        IWizard associatedWorkflow = getMatchingDependencyWorkflow(workflow);
        if (associatedWorkflow == null)
            associatedWorkflow = workflow;

        // attempt to retrieve the dependency list for this workflow
        ArrayList<StepDependency> idents = dependencies.get(associatedWorkflow);
        if (idents == null)
            idents = new ArrayList<StepDependency>();

        // update the dependencies collection
        StepDependency newDep = new StepDependency(dependency, required);
        // StepDependency equality ignores the required flag, so removing first replaces the flag
        // of an existing entry instead of adding a duplicate.
        idents.remove(newDep);
        idents.add(newDep);
        dependencies.put(associatedWorkflow, idents);
    }

    /**
     * @see IStep#removeDependencies(IWizard)
     */
    public void removeDependencies(IWizard workflow) {
        if (workflow == null)
            return;
        // Unlike the lookups, this removes by identity only and does not use the name match.
        dependencies.remove(workflow);
    }

    /**
     * @see IStep#getDependencies(IWizard)
     */
    public Collection<StepDependency> getDependencies(IWizard workflow) {
        if (workflow == null)
            return null;

        // find the correct workflow object
        IWizard associatedWorkflow = getMatchingDependencyWorkflow(workflow);

        ArrayList<StepDependency> idents = dependencies.get(associatedWorkflow);
        if (idents != null)
            return new ArrayList<StepDependency>(idents);
        else
            return new ArrayList<StepDependency>();
    }

    /**
     * @see IStep#meetsPrerequisites(IWizard)
     */
    public boolean meetsPrerequisites(IWizard workflow) {
        // if the workflow is null, then there's nothing to check against
        if (workflow == null)
            return true;

        // find the correct workflow object
        IWizard associatedWorkflow = getMatchingDependencyWorkflow(workflow);

        // get a list of stepidents associated with this step's 
        // dependencies for the respective workflow
        ArrayList<StepDependency> idents = dependencies.get(associatedWorkflow);

        // if none are associated with this step, then consider the prereqs
        // met
        if (idents == null)
            return true;

        // go through all the prerequisites the current workflow has and 
        // check for each whether it is done and valid
        for (StepDependency ident : idents) {
            // only require those prerequisites that actually require a valid 
            // state to proceed (as opposed to prerequisites that need to be 
            // displayed before completing a step, but otherwise not necessary)
            if (!ident.isRequired())
                continue;

            IStep dependentStep = ident.getStep();
            // step is not associated with current workflow
            // skip it
            if (dependentStep == null || !wizard.getSteps().contains(dependentStep))
                continue;

            // here is the actual check, in wich case we allow INVALID as a valid 
            // completion state
            boolean visited = dependentStep.isVisited();
            dependentStep.setVisited(true);
            StepState stepState = dependentStep.getState();
            dependentStep.setVisited(visited);
            // INVALID counts as met, because an invalidated step was completed before.
            if (stepState != StepState.COMPLETED &&
                    stepState != StepState.INVALID)
                return false;
        }
        return true;
    }

    /**
     * @see IStep#getMissingPrerequisites(IWizard)
     */
    public Collection<IStep> getMissingPrerequisites(IWizard workflow) {
        // if the workflow is null, then there's nothing to check against
        ArrayList<IStep> missingPrerequisites = new ArrayList<IStep>();
        if (workflow == null)
            return missingPrerequisites;

        // find the correct workflow object
        IWizard associatedWorkflow = getMatchingDependencyWorkflow(workflow);

        // get a list of stepidents associated with this step's 
        // dependencies for the respective workflow
        ArrayList<StepDependency> idents = dependencies.get(associatedWorkflow);

        // if none are associated with this step, then consider the prereqs
        // met
        if (idents == null)
            return missingPrerequisites;

        // go through all the prerequisites the current workflow has and 
        // check for each whether it is done and valid
        for (StepDependency ident : idents) {
            // only require those prerequisites that actually require a valid 
            // state to proceed (as opposed to prerequisites that need to be 
            // displayed before completing a step, but otherwise not necessary)
            if (!ident.isRequired())
                continue;

            IStep dependentStep = ident.getStep();
            if (dependentStep == null)
                continue;

            // here is the actual check, in wich case we allow INVALID as a valid 
            // completion state
            boolean visited = dependentStep.isVisited();
            dependentStep.setVisited(true);
            StepState stepState = dependentStep.getState();

            // restore the old visited state
            dependentStep.setVisited(visited);
            if (stepState != StepState.COMPLETED &&
                    stepState != StepState.INVALID)
                missingPrerequisites.add(dependentStep);
        }
        return missingPrerequisites;
    }

    /**
     * @see IStep#getAsDocumentElement(Document, IWizard)
     */
    public Element getAsDocumentElement(Document document, IWizard workflow) {
        if (document == null) {
            return null;
        }
        Element myElement = document.createElement("step");
        myElement.setAttribute("name", getID());

        if (workflow != null) {
            // check if the workflow is in the dependencies list

            // find the correct workflow object
            IWizard associatedWorkflow = getMatchingDependencyWorkflow(workflow);

            // if the workflow is found, create an element for it,
            // otherwise leave it out
            ArrayList<StepDependency> idents = dependencies.get(associatedWorkflow);
            if (idents != null && idents.size() > 0)
                for (StepDependency ident : idents) {
                    IStep dependantStep = ident.getStep();
                    if (dependantStep == null)
                        continue;

                    Element depElement = document.createElement("depends");
                    depElement.setAttribute("name", dependantStep.getID());
                    if (ident.isRequired())
                        depElement.setAttribute("required",
                                String.valueOf(ident.isRequired()));
                    myElement.appendChild(depElement);
                }
        }

        return myElement;
    }

    /**
     * @see IStep#drawInTree(boolean)
     */
    public void drawInTree(boolean drawInTree) {
        // we always draw in tree
    }

    /**
     * @see IStep#isDrawnInTree()
     */
    public boolean isDrawnInTree() {
        return true;
    }

    public IWizard getWizard() {
        return wizard;
    }

    public JComponent createTestImageStep(
            boolean disp,
            boolean control) {
        return createTestImageStep(disp, control, 0);
    }

    /**
     * This method creates a new GeneralPrintTestImageStep instance on first use.
     * All subsequent calls will not evaluate the parameters and just return
     * the UI of the test image step created on the first call.
     * @param displayDisposableHelper passed on to the test image step
     * @param displayControl passed on to the test image step
     * @param paperSize passed on to the test image step
     * @return the UI of the test image step
     */
    public JComponent createTestImageStep(
            boolean displayDisposableHelper,
            boolean displayControl, int paperSize) {
        // Only the first call builds the step. Later calls ignore their arguments and return the
        // same UI.
        if (testImageStep == null)
            testImageStep = new GeneralPrintTestImageStep(wizard,
                    this, displayDisposableHelper, displayControl, paperSize);
        testImagePanel = testImageStep.getUI();
        return testImagePanel;
    }

    /**
     * @see IModeUpdateListener#processModeChange(Object, IMode)
     */
    public void processModeChange(Object source, IMode changedMode) {
        if (testImageStep != null)
            testImageStep.processModeChange(source, changedMode);
    }

    /**
     * Modifies the enabled property of the test image UI component,
     * if it exists and is not null.
     *
     * @param enabled pass on to the test image UI component
     */
    public void enableTestImageStep(boolean enabled) {
        if (testImageStep != null)
            testImageStep.enableComponents(enabled);
    }

    /**
     * Modifies test image UI panel visibility
     * @param visible passed on to test image ui panel
     */
    public void setTestImageVisible(boolean visible) {
        if (testImagePanel != null)
            testImagePanel.setVisible(visible);
    }

    @Override
    public boolean needsModeEvaluator() {
        return false;
    }
}
