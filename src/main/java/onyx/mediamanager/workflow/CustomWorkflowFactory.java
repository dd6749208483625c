package onyx.mediamanager.workflow;

import org.w3c.dom.NodeList;

/**
 * Makes the workflows the workflow editor lists and creates.
 */
public abstract class CustomWorkflowFactory
{
	/**
	 * @param name the workflow's name
	 * @param featureNodes the workflow's feature elements from Workflow.xml, or null for none
	 * @return a generic workflow with those features
	 */
	public static CustomWorkflow getWorkflow (String name, NodeList featureNodes)
	{
		return new GenericWorkflow (name, featureNodes);
	}
}
