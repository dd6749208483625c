package onyx.mediamanager.workflow;

import org.w3c.dom.NodeList;

/**
 * A workflow as the workflow editor keeps it: a name and the features read from Workflow.xml,
 * with their steps in feature order.
 */
public class GenericWorkflow extends CustomWorkflow
{
	public GenericWorkflow (String name, NodeList featureNodes)
	{
		super (name, WorkflowType.GENERIC, featureNodes);
		loadStepsFromFeatures ();
	}
}
