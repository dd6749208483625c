package onyx.core.source.variabledata;

/**
 * Whether imported data creates new columns or fills existing ones.
 */
public enum IWizardComponent$VariableDataWizardResult$ImportColumn
{
    newColumns,
    existingColumns
}
