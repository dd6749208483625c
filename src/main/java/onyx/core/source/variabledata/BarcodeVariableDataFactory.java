package onyx.core.source.variabledata;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.utils.Resolution;

/**
 * Implementation of variable data for handling bar codes. This type of variable
 * data support the use of barcodes as a source of data to be written in
 * variable places on an image. This requires that variable data stores data in
 * the form of strings.
 */
public class BarcodeVariableDataFactory implements IVariableDataFactory {
    /**
     * Mapping form job numbers to variable property information, this maps the
     * actual data used to create barcodes.
     */
    private HashMap<Integer, String> barcodeData;

    /**
     * Properties used to generate variable data Annotations.
     */
    private BarcodeAnnotationProperties properties;

    /**
     * Create a new default BarCodeVariableDataFactory. Barcodes more complex
     * than default may require more properties to be set.
     */
    public BarcodeVariableDataFactory() {
        barcodeData = new HashMap<Integer, String>();
        properties = new BarcodeAnnotationProperties();
    }

    /**
     * Create a new BarCodeVariableDataFactory. Creates BarCodeVariableDataFacotry
     * using the specified properties
     *
     * @param props
     *            properties to use in creating barcodes annotations.
     */
    public BarcodeVariableDataFactory(BarcodeAnnotationProperties props) {
        // Default construction runs first so the map exists and a null props still leaves default
        // properties in place.
        this();
        setProperties(props);
    }

    /**
     * Create a new BarCodeVariableDataFactory, Create a new BarCodeVariableDataFactory
     * with variable data clones of specified object.
     *
     * @param obj
     *            Object to clone
     */
    public BarcodeVariableDataFactory(BarcodeVariableDataFactory obj) {
        this();
        // The loop copies the entries into a separate map, so later edits to the source map do not
        // affect this one.
        for (int i : obj.getVariableIndexes()) {
            barcodeData.put(i, obj.getVariableData(i));
        }
        // The properties are copied through setProperties, not shared with the source.
        setProperties(obj.properties);
    }

    /**
     * Return copy of the current VariableDataFactory. Creates a new
     * BarcodeVariableDataFactory based on implementation. Creates a deep clone
     * of the current BarcodeVariableDataFactory. {@inheritDoc}
     *
     * @see onyx.core.source.variabledata.IVariableDataFactory#getCopy()
     */
    public IVariableDataFactory getCopy() {
        return new BarcodeVariableDataFactory(this);
    }

    /**
     * Get variable data annotations for the specified index. Create annotations
     * using the properties stored by the Barcode Variable Data Factory, and the
     * barcode sequence as mapped to the indecies, at the specific indexes.
     *
     * @param index
     *            job number to get annotations of.
     * @param res
     *            target resolution of annotations
     * @param styled
     *            special or styled annotations
     *
     * @return collection of annotation objects representing barcodes for the
     *         variable data object, or empty set if none set.
     */
    public Collection<Annotation> getAnnotations(int index, Resolution res,
            boolean styled) {
        LinkedList<Annotation> annotations = new LinkedList<Annotation>();
        // An index with no data gives an empty collection, not null.
        if (barcodeData != null && barcodeData.containsKey(index)) {
            annotations.add(properties.getAnnotation(barcodeData.get(index),
                    res, styled));
        }
        return annotations;
    }

    /**
     * Set the properties to be used for new variable data objects. This sets
     * a copy of the given properties. Null values are ignored.
     *
     * @param newProp
     *            new default properties to use
     */
    public void setProperties(BarcodeAnnotationProperties newProp) {
        if (newProp != null) {
            // A copy is stored so later changes by the caller do not affect this factory.
            properties = new BarcodeAnnotationProperties(newProp);
        }

    }

    /**
     * Get the current properties being used for variable data objects. This gets
     * the properties currently used to create annotations.
     *
     * @return properties used
     */
    public IVariableDataFactory.IVariableDataProperty getProperties() {
        // This returns the live object, so changes made through it affect the annotations this
        // factory creates.
        return properties;
    }

    /**
     * Get the propertie user interface object. This uses a modal properties
     * dialog to configure the object, returns true if the user pressed the Ok
     * button, false otherwise. {@inheritDoc}
     *
     * @see onyx.core.source.variabledata.IVariableDataFactory#configureProperties(int)
     */
    public boolean configureProperties(int index) {
        // With no data for the index, null is passed and the dialog shows its default sample
        // string.
        String data = null;
        if (barcodeData != null && barcodeData.containsKey(index)) {
            data = barcodeData.get(index);
        }

        // The dialog edits properties in place: on Accept its values are copied into this
        // factory's own properties object.
        BarcodeEditDialog dialog = new BarcodeEditDialog(properties,
                VariableDataTool.getString("properties_barcode"), data);
        // This returns after the dialog closes only if BasicDialog is modal, as its super(true)
        // constructor suggests.
        dialog.setVisible(true);
        if (dialog.acceptPressed()) {
            return true;
        }
        return false;
    }

    /**
     * Add variable data at the specified index. This maps the variableData to
     * the show variable data at a specific job number.
     *
     * @param index
     *            job number to add data to
     * @param data
     *            current data for index
     */
    public void setVariableData(int index, String data) {
        // Negative indexes are ignored silently.
        if (index < 0)
            return;

        // Null or empty data removes the index, so the map never holds empty strings.
        if (data == null || data.length() < 1) {
            barcodeData.remove(index);
        } else {
            barcodeData.put(index, data);
        }
    }

    /**
     * Remove variable data at the specified index. This removes the variable
     * data at the specified index.
     *
     * @param index
     *            job number to remove values from.
     */
    public void removeVariableData(int index) {
        barcodeData.remove(index);
    }

    /**
     * Get variable data at the specified index. This gets the variable data
     * at the specified index. If no data is set, empty string is returned.
     *
     * @param index
     *            job number to get values from.
     * @return String data of that index
     */
    public String getVariableData(int index) {
        String val = barcodeData.get(index);
        if (val == null) {
            // Missing data comes back as an empty string, matching the convention that empty means
            // absent.
            return "";
        } else {
            return val;
        }
    }

    /**
     * Get the indexes used by this variable data object. This returns the job
     * numbers as a list of integers, to be used to access relative data points.
     * No order is guaranteed; the indexes are unique.
     *
     * @return list of integers representing indexes of current variable data.
     */
    public int[] getVariableIndexes() {
        int[] ind = new int[barcodeData.size()];
        Iterator<Integer> itr = barcodeData.keySet().iterator();
        // The loop bound and iterator both come from the same map, so the map must not change
        // while the loop runs.
        for (int i = 0; i < barcodeData.size(); i++) {
            ind[i] = itr.next();
        }
        return ind;
    }

    /**
     * Get the type of this variable data factory. This returns the barcode type
     * {@inheritDoc}
     *
     * @see onyx.core.source.variabledata.IVariableDataFactory#getType()
     */
    public IVariableDataFactory.Type getType() {
        return IVariableDataFactory.Type.barcode;
    }

    /**
     * Copy the variable data from the source object into this object. This
     * copies every index and its data from the source object.
     * {@inheritDoc}
     *
     * @see onyx.core.source.variabledata.IVariableDataFactory#copyVariableData(onyx.core.source.variabledata.IVariableDataFactory)
     */
    public void copyVariableData(IVariableDataFactory obj) {
        for (int i : obj.getVariableIndexes()) {
            // Copying goes through setVariableData, so negative indexes and empty values from the
            // source are dropped.
            setVariableData(i, obj.getVariableData(i));
        }
    }

}
