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
 * Workflow definition for the CREATE MEDIA workflow.
 */
@LanguageResourceKey("mediamanager/editor")
public class CreateMediaWorkflowDefinition extends WorkflowDefinition
{
	/**
	 * Builds the feature list once, at construction; getFeatures and the XML element list features
	 * in the order they are added here. G7 validation is added only when the security provider
	 * supports the G7 curve check, unlike the other three definitions.
	 */
	public CreateMediaWorkflowDefinition(CustomWorkflow workflow)
	{
		super(workflow);

		//always included
		features.add(new VarDotTransitionsFeature(workflow));
		features.add(new InkRestrictionsFeature(workflow));
		features.add(new CalibrationFeature(workflow));
		features.add(new InkLimitsFeature(workflow));
		features.add(new G7CalibrationSwatchFeature(workflow));

		// Licensing is read at construction, so a definition built before a license change keeps
		// its old feature set until it is recreated.
		if (OnyxSecurityManager.getProvider().isProfilerFeatureSupported(Definitions.ProfilerFeature.PROFILERFEATURE_VERIFYG7CURVE))
			features.add(new G7ValidationFeature(workflow));

		//either ICC or non-ICC features
		if (workflow.isICCWorkflow())
		{
			// ICC workflows get ICC features and non-ICC workflows get black generation and grey
			// balance; the two sets never appear together.
			features.add(new ICCFeature(workflow)); //always adds ICC

			//check for Accuboost
			boolean ab = (OnyxSecurityManager.getProvider().isApplicationSupported(Definitions.Application.APPLICATION_ACCUBOOST)
				&& OnyxSecurityManager.getProvider().getRemainingDaysForFeature(Definitions.Application.APPLICATION_ACCUBOOST, false) > 0);

			//if Accuboost is available, add Accuboost revised to the ICC workflow
			if (ab)	features.add(new ICCRevisedFeature(workflow));
		}
		else
		{
			// Non-ICC branch: these three features take the place of the ICC features.
			features.add(new BlackGenerationFeature(workflow));
			features.add(new GreyBalanceProfileFeature(workflow));
			features.add(new GreyBalanceTableFeature(workflow));
		}
	}

	/**
	 * Returns the name of the workflow
	 * @return Name of workflow
	 */
	@Override
	public String getName()
	{
		// Name is resolved per call from the resource bundle, so it follows the current language.
		return getString("create_media_desc");
	}

	/**
	 * Returns the type of workflow this definition represents
	 * @return Type of workflow
	 */
	@Override
	public WorkflowType getType()
	{
		return WorkflowType.CREATE_MEDIA;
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
