package onyx.mediamanager.wizard;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JComponent;

import onyx.framework.repository.NamedNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One step of a wizard: its texts, UI, state, sub steps, dependencies on other steps and the
 * hooks the wizard calls while navigating.
 */
public interface IStep
{
    String getHeadline();

    /**
     * Also what the wizard's step tree shows, through AbstractStep.toString.
     */
    String getName();

    /**
     * @return the short, stable name used to save the step's status
     */
    String getShortName();

    String getID();

    /**
     * May return null; callers such as the ink limits collapse listener check for it first.
     */
    JComponent getUI();

    ArrayList<ITopic> getTopics();

    ArrayList<IStep> getSteps();

    /**
     * Swatch substeps pass the new state on to their progress panel as well.
     */
    void setState(StepState state);

    StepState getState();

    /**
     * Called on the parent by a substep to report its new state, as the workflow editor step does
     * once the editor has closed.
     */
    void setSubstepState(IStep step, StepState state);

    Icon getSmallIcon();

    Icon getLargeIcon();

    /**
     * May be null; the workflow editor step checks its parent before reporting to it.
     */
    IStep getParentStep();

    boolean hasDynamicUI();

    boolean hasModalUI();

    WorkflowType getAllowedWorkflowType();

    void setAllowedWorkflowType(WorkflowType workflowType);

    void setCurrentWorkflowType(WorkflowType workflow);

    /**
     * Sets whether the step prints a test image.
     */
    void setPrintPerformed(boolean performed);

    boolean nextClickHandled();

    boolean backClickHandled();

    boolean stopClickHandled();

    boolean finishClickHandled();

    boolean discardChanges();

    boolean saveChanges();

    void stepChanging();

    void prepareForDisplay();

    void cleanup();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    void enableComponents(boolean enabled);

    boolean needsSaving();

    boolean isBusy();

    void addDependentStep(IWizard workflow, IStep dependentStep);

    void updateDependents(IWizard workflow);

    void removeDependents(IWizard workflow);

    NamedNode saveStepStatus(NamedNode parentNode);

    boolean loadStepStatus(NamedNode parentNode);

    boolean isVisited();

    void setVisited(boolean visited);

    String getDisabledString();

    Dimension getPreferredSize();

    String getStatusPanelText();

    ArrayList<StatusPanelEntry> getStatusPanelEntries();

    /**
     * StandardSuccessStep focuses the first of these once its panel is filled.
     */
    ArrayList<Component> getFocusableComponents();

    Component getDefaultFocusedComponent();

    void setFocusedComponent(Component comp);

    Component getFocusedComponent();

    void addDependency(IWizard workflow, IStep dependency, boolean required);

    void removeDependencies(IWizard workflow);

    Collection<StepDependency> getDependencies(IWizard workflow);

    boolean meetsPrerequisites(IWizard workflow);

    Collection<IStep> getMissingPrerequisites(IWizard workflow);

    Element getAsDocumentElement(Document document, IWizard workflow);

    void drawInTree(boolean drawInTree);

    boolean isDrawnInTree();

    /**
     * @return true if the step needs the mode evaluator running while it shows
     */
    boolean needsModeEvaluator();
}
