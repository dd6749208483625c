package onyx.mediamanager.updates;

import onyx.mediamanager.workflow.CustomWorkflow;

/**
 * Told by WorkflowUpdateManager when the workflow being edited changes.
 */
public interface IWorkflowUpdateListener
{
	/**
	 * Called with the manager's lock held; workflow may be null.
	 */
	void processWorkflowChange(Object source, CustomWorkflow workflow);
}
