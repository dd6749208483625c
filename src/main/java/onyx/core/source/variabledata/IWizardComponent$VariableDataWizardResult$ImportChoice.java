package onyx.core.source.variabledata;

/**
 * Where imported data comes from: a CSV file, an image folder, or browsed images.
 */
public enum IWizardComponent$VariableDataWizardResult$ImportChoice
{
    importCsv,
    importImageFolder,
    importImageBrowse
}
