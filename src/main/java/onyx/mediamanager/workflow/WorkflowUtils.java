package onyx.mediamanager.workflow;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * Helpers shared by the workflows: their localized strings.
 */
@LanguageResourceKey("mediamanager/workflow")
public class WorkflowUtils
{
	private WorkflowUtils ()
	{
	}

	/**
	 * @return the workflow string with the given key
	 */
	public static String getString (String key)
	{
		return ResourceProvider.Factory.getInstance ().getString (WorkflowUtils.class, key);
	}
}
