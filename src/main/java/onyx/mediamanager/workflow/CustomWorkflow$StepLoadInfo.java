/*
 * Pairs a wizard step with a name, which starts null, and a list of Dependency entries, which
 * starts empty.
 */
package onyx.mediamanager.workflow;

import java.util.ArrayList;

import onyx.mediamanager.wizard.IStep;

class CustomWorkflow$StepLoadInfo
{
	IStep step;
	String stepName;
	ArrayList<Dependency> dependencies;

	CustomWorkflow$StepLoadInfo (IStep step)
	{
		this.step = step;
		dependencies = new ArrayList<Dependency> ();
	}
}
