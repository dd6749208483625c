package onyx.mediamanager.workflow;

import onyx.framework.utils.ErrorLog;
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
import onyx.mediamanager.editor.features.RecalibrationFeature;
import onyx.mediamanager.editor.features.VarDotTransitionsFeature;

/**
 * Factory class for generating <code>Feature</code> objects not defined in this package.
 *
 */
public abstract class FeatureFactory
{

    /**
     * Static factory method to support getting a feature object by feature implementation name
     * @param featureImplementationName the simple name of the feature implementation (eg, "BlackGeneration")
     * @param workflow the workflow the feature belongs to
     * @return the new feature, or null if the name or workflow is null or the name is unknown
     */
    public static Feature getFeature(String featureImplementationName, CustomWorkflow workflow){
        // Names are the exact, case-sensitive implementation names, with no prefix or suffix. An
        // unrecognised name is logged at config level as deprecated and yields null rather than an
        // exception, so callers must check for null.
        if (featureImplementationName == null || workflow == null){
            return null;
        }
        Feature retVal = null;

        if (featureImplementationName.equals("BlackGeneration")){
            retVal = new BlackGenerationFeature(workflow);
        } else if (featureImplementationName.equals("Calibration")){
            retVal = new CalibrationFeature(workflow);
        } else if (featureImplementationName.equals("G7Calibration")){
            retVal = new G7CalibrationSwatchFeature(workflow);
        } else if (featureImplementationName.equals("G7Validation")){
            retVal = new G7ValidationFeature(workflow);
        } else if (featureImplementationName.equals("GreyBalanceProfile")){
            retVal = new GreyBalanceProfileFeature(workflow);
        } else if (featureImplementationName.equals("GreyBalanceTable")){
            retVal = new GreyBalanceTableFeature(workflow);
        } else if (featureImplementationName.equals("ICC")){
            retVal = new ICCFeature(workflow);
        } else if (featureImplementationName.equals("ICCRevised")){
            retVal = new ICCRevisedFeature(workflow);
        } else if (featureImplementationName.equals("InkLimits")){
            retVal = new InkLimitsFeature(workflow);
        } else if (featureImplementationName.equals("InkRestrictions")){
            retVal = new InkRestrictionsFeature(workflow);
        } else if (featureImplementationName.equals("Recalibration")){
            retVal = new RecalibrationFeature(workflow);
        } else if (featureImplementationName.equals("VarDotTransitions")){
            retVal = new VarDotTransitionsFeature(workflow);
		} else {
		    // unknown names are treated as deprecated feature types
		    ErrorLog.getInstance ().logConfig ("Deprecated feature type: " + featureImplementationName);
		}

        return retVal;
    }
}
