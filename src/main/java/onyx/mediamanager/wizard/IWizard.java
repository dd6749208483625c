package onyx.mediamanager.wizard;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import onyx.framework.repository.NamedNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A wizard: an ordered list of steps and the navigation between them.
 */
public interface IWizard
{
    /**
     * What stopClicked returns when it saved nothing and the wizard stays open.
     */
    int UNSAVED = 0;

    String getName();

    ArrayList<IStep> getSteps();

    void setStepState(IStep step, StepState state);

    void stepClicked(IStep step);

    void setWizardManager(IWizardManager manager);

    IWizardManager getWizardManager();

    void stepActivated(IStep step);

    void backClicked();

    void cancelClicked();

    int stopClicked();

    void nextClicked();

    void finishClicked();

    void saveWizard(NamedNode parent);

    IStep loadWizard(NamedNode parent);

    Element getAsDocumentElement(Document doc);

    void cleanup();

    /**
     * Told of a key released in a step's field, so the wizard can refresh its navigation.
     */
    void processKeyRelease(KeyEvent event);

    /**
     * @return the panel that shows the steps, to be laid out again when a step's size changes
     */
    Component getWizardPanel();

    /**
     * A step finished its work: the manager shows the new step states.
     */
    void showComplete();

    /**
     * Shows a message about the wizard's work to the user.
     */
    void showMessage(String message, boolean error);

    /**
     * Takes away a message that showMessage left on screen.
     */
    void clearMessage();
}
