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
 * Workflow definition for the CREATE MODE workflow.
 */
@LanguageResourceKey("mediamanager/editor")
public class CreateModeWorkflowDefinition extends WorkflowDefinition
{
	/**
	 * Constructor
	 * @param workflow
	 */
	public CreateModeWorkflowDefinition(CustomWorkflow workflow)
	{
		// Same feature layout as the other definitions, except G7 validation is always included
		// here with no license check.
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
			// Accuboost revised is added only when the application is licensed and has more than
			// zero days remaining; zero days left counts as unavailable.
			features.add(new ICCFeature(workflow)); //always adds ICC

			//check for Accuboost
			boolean ab = (OnyxSecurityManager.getProvider().isApplicationSupported(Definitions.Application.APPLICATION_ACCUBOOST)
				&& OnyxSecurityManager.getProvider().getRemainingDaysForFeature(Definitions.Application.APPLICATION_ACCUBOOST, false) > 0);

			//if Accuboost is available, add Accuboost revised to the ICC workflow
			if (ab)	features.add(new ICCRevisedFeature(workflow));
		}
		else
		{
			// Non-ICC branch adds black generation and both grey balance features in place of ICC.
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
		// Name comes from the shared editor resource bundle named by the class annotation.
		return getString("create_mode_desc");
	}

	/**
	 * Returns the type of workflow this definition represents
	 * @return Type of workflow
	 */
	public WorkflowType getType()
	{
		return WorkflowType.CREATE_MODE;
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
