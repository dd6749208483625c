package onyx.core.source.variabledata;

/**
 * Receives the changed set, so one listener can serve several data sets.
 */
public interface IVariableDataSet$ChangeListener
{
    public void dataSetChanged(IVariableDataSet dataSet);
}
