package onyx.core.source.variabledata;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import onyx.core.source.CCXDataProvider;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.utils.Resolution;

/**
 * ImageVariableDataFactory is used to manage external image files as variable data.
 */
public class ImageVariableDataFactory implements IVariableDataFactory {
    private transient CCXDataProvider profileProvider;
    private HashMap<Integer, ImageAnnotationRipable> pathData; // stored by index
    private ImageAnnotationProperties properties;

    /**
     * Constructs a ImageVariableDataFactory.
     *
     * @param prov The profileProvider.
     */
    public ImageVariableDataFactory(CCXDataProvider prov) {
        profileProvider = prov;
        pathData = new HashMap<Integer, ImageAnnotationRipable>();
        properties = new ImageAnnotationProperties();
    }

    /**
     * Constructs a ImageVariableDataFactory from a given properties object.
     *
     * @param properties The annotation properties
     * @param prov       The profileProvider.
     */
    public ImageVariableDataFactory(ImageAnnotationProperties properties, CCXDataProvider prov) {
        this(prov);
        setProperties(properties);
    }

    /**
     * Constructs a new ImageVariableDataFactory from the one given.
     *
     * @param c the ImageVariableDataFactory to copy from.
     */
    public ImageVariableDataFactory(ImageVariableDataFactory c) {
        this(c.profileProvider);
        // Each copied entry gets a fresh ripable built from the stored path, so the copy shares no
        // rip state or loaded images with the original.
        for (int i : c.getVariableIndexes()) { // loop since the data rips are duplicated for each index
            pathData.put(i, new ImageAnnotationRipable(c.getVariableData(i)));
        }
        setProperties(c.properties);
    }

    /**
     * Returns a copy of this ImageVariableDataFactory.
     *
     * @return a copy.
     */
    public IVariableDataFactory getCopy() {
        return new ImageVariableDataFactory(this);
    }

    /**
     * Returns the Annotations based on the given index.
     *
     * @param index      the index to the annotations
     * @param res        the wanted resolution
     * @param autosizeme true if autosizing for a placeholder
     * @return the list of annotations (guaranteed non-null)
     */
    @Override
    public Collection<Annotation> getAnnotations(int index, Resolution res, boolean autosizeme) {
        Collection<Annotation> annotations = new LinkedList<Annotation>();
        if (pathData != null && pathData.containsKey(index)) {
            // The same shared properties apply to every index. Only the image source differs.
            annotations.add(properties.getAnnotation(pathData.get(index), res));
        }
        return annotations;
    }

    /**
     * Sets the properties of this factory.
     *
     * @param properties the properties to copy and use
     */
    public void setProperties(ImageAnnotationProperties properties) {
        this.properties = new ImageAnnotationProperties(properties);
    }

    /**
     * Returns the properties definition.
     *
     * @return the properties for this annotation
     */
    public ImageAnnotationProperties getProperties() {
        return properties;
    }

    /**
     * Configure annotation properties for the data at the given index.
     *
     * @param index variable data index
     * @return true if ok was pressed
     */
    public boolean configureProperties(int index) {
        ImageAnnotationRipable data = null;
        if (pathData != null && pathData.containsKey(index)) {
            data = pathData.get(index);
            // The dialog receives the factory's properties object itself, so accepting edits them
            // in place for every index.
            ImageEditDialog dlg = new ImageEditDialog(properties, VariableDataTool.getString("properties_image"), data);
            dlg.setVisible(true);
            if (dlg.acceptPressed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the variable data at the specific index.  If the path to the
     * data is null or empty then it is removed from this collection.
     *
     * @param index the variable data index
     * @param path  the path
     */
    public void setVariableData(int index, String path) {
        // Negative indexes are ignored without any change or error.
        if (index < 0) {
            return;
        }

        // An empty or null path removes the entry. Any other path replaces the entry with a new
        // ripable, which discards loaded images and state even when the path is the same.
        if (path == null || path.length() < 1) {
            pathData.remove(index);
        } else {
            //stick it in the container
            pathData.put(index, new ImageAnnotationRipable(path));
        }
    }

    /**
     * Removes the variable data for this index
     *
     * @param idx index to the variable data
     */
    public void removeVariableData(int idx) {
        pathData.remove(idx);
    }

    /**
     * Gets the ImageAnnotationRipable at the specified index.
     *
     * @param idx variable data index
     * @return the imageAnnotationRipable at the specified index
     */
    public ImageAnnotationRipable getVariableDataRipable(int idx) {
        return pathData.get(idx);
    }

    /**
     * Gets the variable data at the specified index.
     *
     * @param idx variable data index
     * @return the data at that index
     */
    public String getVariableData(int idx) {
        ImageAnnotationRipable image = pathData.get(idx);
        // A missing index gives an empty string, and passing that to setVariableData removes the
        // entry.
        return image == null ? "" : image.toString();
    }

    /**
     * Gets the indexes into this variable data.
     *
     * @return the indexes
     */
    public int[] getVariableIndexes() {
        // The order of the indexes is HashMap iteration order, not sorted.
        int[] indexes = new int[pathData.size()];
        Iterator it = pathData.keySet().iterator();
        for (int i = 0; i < pathData.size(); i++) {
            indexes[i] = (Integer) it.next();
        }
        return indexes;
    }

    /**
     * Returns the variable data type.
     *
     * @return the type
     */
    public Type getType() {
        return Type.image;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void copyVariableData(IVariableDataFactory otherFactory) {
        int[] indexes = otherFactory.getVariableIndexes();

        for (Integer index : indexes) {
            // Indexes are merged into this factory. Entries the other factory lacks are kept, and
            // empty paths from it remove entries here.
            setVariableData(index, otherFactory.getVariableData(index));
        }
    }
}
