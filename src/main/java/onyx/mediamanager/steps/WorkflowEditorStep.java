/*
 * Provides the workflow editor as a single shared wizard step. getInstance is synchronized on the
 * class: the first call builds the step and its panel, and later calls only swap in the new
 * wizard, ignoring the previous step. Each getUI call hands two work messages to a new Worker and
 * returns the same panel, which starts with a wait cursor.
 */
package onyx.mediamanager.steps;

import java.awt.Cursor;

import javax.swing.Icon;
import javax.swing.JComponent;

import net.jcip.annotations.GuardedBy;

import onyx.framework.activeobject.Worker;
import onyx.framework.controls.TransPanel;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.editor.WorkflowWizard;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;

/** 
 * Step that lets users edit workflows
 */
public class WorkflowEditorStep extends BasicStep {
  
  WorkflowWizard ww;
  
  @GuardedBy("WorkflowEditorStep.class")
  private static WorkflowEditorStep instance;
  
  public static synchronized WorkflowEditorStep getInstance(IWizard wizard, IStep previous) {
    if(instance == null) {
      // The previous step is only passed in on creation; later calls ignore it.
      instance = new WorkflowEditorStep(wizard, previous);
      instance.initUI();
    }
    else {
      instance.wizard = wizard;
    }
    return instance;
  }
  
  private WorkflowEditorStep(IWizard wizard, IStep previous) {
    super(wizard, previous);
  }
  
  private void initUI() {
    // Starts the step with no topics and a panel showing the wait cursor.
    topics.clear();
    stepUI = new TransPanel();
    stepUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }
  
  public JComponent getUI() {
    
    // A new Worker is created on every getUI call, while the same panel is returned each time.
    new Worker(new WorkflowEditorStep$1(this),
        new WorkflowEditorStep$2(this));
    
    return stepUI;
  }

  public String getName() {
    return StepUtils.getString("workflow_editor");
  }
  
  public Icon getSmallIcon() {
    return ImageUtil.createImageIcon(this.getClass(), "images/workflow_editor_small.png");
  }
  
  public Icon getLargeIcon() {
    return ImageUtil.createImageIcon(this.getClass(), "images/workflow_editor_large.png");    
  }
}
