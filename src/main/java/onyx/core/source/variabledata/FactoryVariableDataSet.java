/*
 * Holds a table of variable data in which each column is an IVariableDataFactory built from a type
 * by the current profile provider, and rows are the value indexes those factories report. Every
 * column operation checks the index against the factory list and quietly does nothing, or returns
 * null or an empty string, when it is out of range. Edits go to the column's factory or its
 * properties object, then registered listeners are told through notifyListeners. Methods that take
 * a doNotify flag skip that step when it is false, so callers can batch edits and then call
 * updateDataSet once. getAnnotations gathers the render output of all columns.
 */
package onyx.core.source.variabledata;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import onyx.core.source.CCXDataProvider;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.utils.Resolution;

public class FactoryVariableDataSet implements IVariableDataSet
{
    /**
     * Each Type.createFactory call receives this provider, so newly added and retyped columns are
     * built against whichever provider is current; it is transient, like listeners, so Java
     * serialization skips it.
     */
    private transient CCXDataProvider profileProvider;
    /**
     * One factory per column, and list position is the column index, so removing a column shifts
     * every later column down by one.
     */
    LinkedList<IVariableDataFactory> factories;
    transient List<IVariableDataSet.ChangeListener> listeners;

    public FactoryVariableDataSet(CCXDataProvider profileProvider)
    {
        this.profileProvider = profileProvider;

        factories = new LinkedList<IVariableDataFactory>();
        // A synchronized list, so adding or removing listeners from other threads does not corrupt
        // it while notifyListeners takes its snapshot.
        listeners = Collections.synchronizedList(new LinkedList<IVariableDataSet.ChangeListener>());
    }

    @Override
    public IVariableDataSet getCopy()
    {
        // The copy shares the profile provider but holds its own factory copies and starts with no
        // listeners, so edits to either set neither change nor notify the other.
        FactoryVariableDataSet copy = new FactoryVariableDataSet(profileProvider);
        for (IVariableDataFactory factory : factories)
        {
            copy.factories.add(factory.getCopy());
        }
        return copy;
    }

    @Override
    public void addChangeListener(IVariableDataSet.ChangeListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public void removeChangeListener(IVariableDataSet.ChangeListener listener)
    {
        listeners.remove(listener);
    }

    public void setProfileProvider(CCXDataProvider profileProvider)
    {
        this.profileProvider = profileProvider;
    }

    @Override
    public void addColumn(IVariableDataFactory.Type type,
                          boolean doNotify)
    {
        if (type == null)
        {
            return;
        }
        // The new factory is kept only when it reports the requested type; otherwise no column is
        // added, but listeners are still notified when doNotify is set.
        IVariableDataFactory factory = type.createFactory(profileProvider);
        if (factory != null && factory.getType() == type)
        {
            factories.add(factory);
        }

        if (doNotify)notifyListeners();
    }

    @Override
    public void removeColumn(int column)
    {
        // Out-of-range indexes are ignored, yet listeners are notified in every case.
        if (column < factories.size() && column >= 0)
        {
            factories.remove(column);
        }
        notifyListeners();
    }

    @Override
    public void setType(int column,
                        IVariableDataFactory.Type type)
    {
        if (type == null)
        {
            return;
        }
        if (column < factories.size() && column >= 0)
        {
            IVariableDataFactory factory = factories.get(column);
            // The replacement takes over the old column's data through copyVariableData, so
            // retyping keeps the values; if creation fails or the type does not match, the old
            // factory stays, but listeners are still notified.
            IVariableDataFactory createVariableDataFactory = type.createFactory(profileProvider);
            if (createVariableDataFactory != null && createVariableDataFactory.getType() == type)
            {
                createVariableDataFactory.copyVariableData(factory);
                factories.set(column, createVariableDataFactory);
            }
            notifyListeners();
        }
    }

    @Override
    public IVariableDataFactory.Type getType(int column)
    {
        IVariableDataFactory.Type type = null;
        if (column < factories.size() && column >= 0)
        {
            IVariableDataFactory factory = factories.get(column);
            type = factory == null ? null : factory.getType();
        }
        return type;
    }

    @Override
    public IVariableDataFactory getFactory(int column)
    {
        IVariableDataFactory factory = null;
        if (column < factories.size() && column >= 0)
        {
            factory = factories.get(column);
        }
        return factory;
    }

    @Override
    public boolean isEmpty()
    {
        // Empty means either no columns or no column reporting any value index.
        return !(getColumnCount() > 0 && getRowCount() > 0);
    }

    @Override
    public int getColumnCount()
    {
        return factories.size();
    }

    @Override
    public int getRowCount()
    {
        // The row count is one past the largest index any factory reports; for example, indexes
        // {0, 4} and {2} give 5, and no indexes at all give 0.
        int maxRow = -1;
        for (IVariableDataFactory factory : factories)
        {
            int[] checkRows = factory.getVariableIndexes();
            for (int row : checkRows)
                maxRow = Math.max(maxRow, row);
        }
        return maxRow + 1;
    }

    @Override
    public String getValue(int column,
                           int row)
    {
        // An out-of-range column yields an empty string rather than an exception; the row goes to
        // the factory unchecked.
        String value = "";
        if (column < factories.size() && column >= 0)
        {
            IVariableDataFactory factory = factories.get(column);
            value = factory == null ? "" : factory.getVariableData(row);
        }
        return value;
    }

    @Override
    public void setValue(int column,
                         int row,
                         String value,
                         boolean doNotify)
    {
        if (column < factories.size() && column >= 0)
        {
            IVariableDataFactory factory = factories.get(column);
            if (factory == null) return;
            factory.setVariableData(row, value);
            if (doNotify) notifyListeners();
        }
    }

    @Override
    public void configure(int column,
                          int row)
    {
        if (column < factories.size() && column >= 0)
        {
            IVariableDataFactory factory = factories.get(column);
            if (factory == null) return;
            // configureProperties reports whether anything changed, so listeners hear only about
            // effective changes.
            if (factory.configureProperties(row))
            {
                notifyListeners();
            }
        }
    }

    @Override
    public Rectangle getPlacement(int column)
    {
        Rectangle placement = null;

        if (column < factories.size() && column >= 0)
        {
            IVariableDataFactory factory = factories.get(column);
            if (factory == null) return null;
            // The factory's properties decide what object comes back; for image properties it is
            // the live rectangle, not a copy.
            placement = factory.getProperties().getPlacement();
        }
        return placement;
    }

    @Override
    public void setPlacement(int column,
                             Rectangle placement,
                             boolean doNotify)
    {
        // A null placement is rejected before any lookup, so it never reaches the properties
        // object.
        if (placement == null) return;

        if (column < factories.size() && column >= 0)
        {
            IVariableDataFactory factory = factories.get(column);
            if (factory == null) return;
            factory.getProperties().setPlacement(placement);
            if (doNotify) notifyListeners();

        }
    }

    @Override
    public void setProperty(int column,
                            IVariableDataFactory.IVariableDataProperty property)
    {
        if (property == null) return;

        if (column < factories.size() && column >= 0)
        {
            IVariableDataFactory factory = factories.get(column);
            if (factory == null) return;
            // The properties object decides what it accepts; this method notifies listeners
            // regardless of the outcome.
            factory.getProperties().setProperties(property);
            notifyListeners();

        }
    }

    @Override
    public IVariableDataFactory.IVariableDataProperty getProperty(int column)
    {
        IVariableDataFactory.IVariableDataProperty property = null;

        if (column < factories.size() && column >= 0)
        {
            IVariableDataFactory factory = factories.get(column);
            if (factory == null) return null;
            property = factory.getProperties();
        }
        return property;
    }

    @Override
    public Collection<Annotation> getAnnotations(int stripe,
                                                 Resolution resolution,
                                                 boolean stretchToFill)
    {
        // Annotations are collected in column order into one list, and the stripe, resolution and
        // stretch flag pass to each factory unchanged.
        Collection<Annotation> annotations = new LinkedList<Annotation>();
        for (IVariableDataFactory factory : factories)
        {
            annotations.addAll(factory.getAnnotations(stripe, resolution, stretchToFill));
        }

        return annotations;
    }

    @Override
    public void updateDataSet()
    {
        // Fires a single notification after edits made with doNotify set to false.
        notifyListeners();
    }


    private void notifyListeners()
    {
        // iterate over a snapshot so listeners may unregister while being notified
        IVariableDataSet.ChangeListener[] array = listeners.toArray(new IVariableDataSet.ChangeListener[0]);
        for (IVariableDataSet.ChangeListener listener : array)
            listener.dataSetChanged(this);
    }
}
