package onyx.core.source.variabledata;

import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import onyx.core.source.CCXDataProvider;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.utils.Resolution;

/**
 * One column of variable data: its values per record and how they are drawn onto the image.
 */
public interface IVariableDataFactory
{
    /**
     * The kinds of variable data column.
     */
    public enum Type
    {
        text,
        image,
        barcode;

        /** A new, empty column of this type. */
        public IVariableDataFactory createFactory(CCXDataProvider profileProvider)
        {
            // Only image columns get the profile provider. Text is the default branch.
            switch (this)
            {
            case image:
                return new ImageVariableDataFactory(profileProvider);
            case barcode:
                return new BarcodeVariableDataFactory();
            default:
                return new TextVariableDataFactory();
            }
        }

        public static List<Type> getAllTypes()
        {
            // The list is in declaration order: text, image, barcode. It is fixed-size and backed
            // by the values array.
            return Arrays.asList(values());
        }
    }

    /**
     * The placement and look shared by all values of a column.
     */
    public interface IVariableDataProperty
    {
        Type getType();

        /** Where the values are drawn, in the image's mm units. */
        Rectangle getPlacement();

        void setPlacement(Rectangle placement);

        /** Takes over the settings of other properties of the same kind. */
        void setProperties(IVariableDataProperty properties);
    }

    IVariableDataFactory getCopy();

    /** The annotations drawing the value of the record at index. */
    Collection<Annotation> getAnnotations(int index, Resolution resolution, boolean preview);

    /** Lets the user edit the column's properties; true when they were changed. */
    boolean configureProperties(int index);

    IVariableDataProperty getProperties();

    /**
     * index is the record index, the same one getVariableIndexes reports.
     */
    void setVariableData(int index, String value);

    void removeVariableData(int index);

    String getVariableData(int index);

    /** The record indexes that hold a value. */
    int[] getVariableIndexes();

    Type getType();

    /** Takes over the values of another column. */
    void copyVariableData(IVariableDataFactory factory);
}
