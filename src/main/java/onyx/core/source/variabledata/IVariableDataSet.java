/*
 * Defines a column-based variable data set, in which each column has a factory type, a placement
 * and a properties object, and rows are addressed by index. Edits that take a doUpdate flag let
 * the caller hold back change notification; updateDataSet sends it later. Listeners registered
 * through ChangeListener receive the whole data set on each change. getAnnotations turns the
 * content for one stripe into render annotations at a given resolution.
 */
package onyx.core.source.variabledata;

import java.awt.Rectangle;
import java.util.Collection;

import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.utils.Resolution;

public interface IVariableDataSet
{
    public interface ChangeListener
    {
        public void dataSetChanged(IVariableDataSet dataSet);
    }

    public IVariableDataSet getCopy();
    public void addChangeListener(ChangeListener listener);
    public void removeChangeListener(ChangeListener listener);

    public void addColumn(IVariableDataFactory.Type type,
                          boolean doUpdate);
    public void removeColumn(int col);
    public void setType(int col,
                        IVariableDataFactory.Type type);
    public IVariableDataFactory.Type getType(int col);
    public IVariableDataFactory getFactory(int col);

    public boolean isEmpty();
    public int getColumnCount();
    public int getRowCount();
    public String getValue(int col,
                           int row);
    public void setValue(int col,
                         int row,
                         String value,
                         boolean doUpdate);
    /**
     * In FactoryVariableDataSet the second argument reaches the column factory's
     * configureProperties as a row index.
     */
    public void configure(int column,
                          int option);

    public Rectangle getPlacement(int column);
    public void setPlacement(int column,
                             Rectangle placement,
                             boolean doUpdate);
    public void setProperty(int column,
                            IVariableDataFactory.IVariableDataProperty property);
    public IVariableDataFactory.IVariableDataProperty getProperty(int column);

    public Collection<Annotation> getAnnotations(int stripe,
                                                 Resolution resolution,
                                                 boolean stretchToFill);
    public void updateDataSet();
}
