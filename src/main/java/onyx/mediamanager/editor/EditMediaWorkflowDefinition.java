package onyx.mediamanager.editor;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.mediamanager.editor.features.BlackGenerationFeature;
import onyx.mediamanager.editor.features.CalibrationFeature;
import onyx.mediamanager.editor.features.G7CalibrationSwatchFeature;
import onyx.mediamanager.editor.features.G7ValidationFeature;
import onyx.mediamanager.editor.features.GreyBalanceProfileFeature;
import onyx.mediamanager.editor.features.GreyBalanceTableFeature;
import onyx.mediamanager.editor.features.ICCFeature;
import onyx.mediamanager.editor.features.ICCRevisedFeature;
import onyx.mediamanager.editor.features.InkLimitsFeature;
import onyx.mediamanager.editor.features.InkRestrictionsFeature;
import onyx.mediamanager.editor.features.VarDotTransitionsFeature;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.CustomWorkflow.WorkflowType;

/**
 * Workflow definition for the EDIT MEDIA workflow.
 */
@LanguageResourceKey("mediamanager/editor")
public class EditMediaWorkflowDefinition extends WorkflowDefinition
{
	/**
	 * Feature list matches the CREATE MODE definition; only the name key and type differ.
	 */
	public EditMediaWorkflowDefinition(CustomWorkflow workflow)
	{
		super(workflow);

		//always included
		features.add(new VarDotTransitionsFeature(workflow));
		features.add(new InkRestrictionsFeature(workflow));
		features.add(new CalibrationFeature(workflow));
		features.add(new InkLimitsFeature(workflow));
		features.add(new G7CalibrationSwatchFeature(workflow));
		features.add(new G7ValidationFeature(workflow));

		//either ICC or non-ICC features
		if (workflow.isICCWorkflow())
		{
			// Accuboost revised follows ICC only when the license is supported and has at least
			// one day remaining.
			features.add(new ICCFeature(workflow)); //always adds ICC

			//check for Accuboost
			boolean ab = (OnyxSecurityManager.getProvider().isApplicationSupported(Definitions.Application.APPLICATION_ACCUBOOST)
				&& OnyxSecurityManager.getProvider().getRemainingDaysForFeature(Definitions.Application.APPLICATION_ACCUBOOST, false) > 0);

			//if Accuboost is available, add Accuboost revised to the ICC workflow
			if (ab)	features.add(new ICCRevisedFeature(workflow));
		}
		else
		{
			// Non-ICC workflows get black generation and grey balance instead of ICC features.
			features.add(new BlackGenerationFeature(workflow));
			features.add(new GreyBalanceProfileFeature(workflow));
			features.add(new GreyBalanceTableFeature(workflow));
		}
	}

	/**
	 * Returns the name of the workflow
	 * @return Name of workflow
	 */
	public String getName()
	{
		// Name is looked up on each call, not cached.
		return getString("edit_media_desc");
	}

	/**
	 * Returns the type of workflow this definition represents
	 * @return Type of workflow
	 */
	public WorkflowType getType()
	{
		return WorkflowType.EDIT_MEDIA;
	}

	/**
	 * Returns the string with the given ID from the resource provider
	 *
	 * @param id ID of string to retrieve
	 * @return Localized string
	 */
	private String getString(String id)
	{
		return ResourceProvider.Factory.getInstance().getString(getClass(), id);
	}
}
