/*
 * Holds one spot color: a name, per-sample channel values, an opacity percentage, photometric and
 * bit-depth settings, and two optional three-element triples for original RGB and Lab. The string
 * constructor seeds three random values in 0..255 and all-null triples. The copy constructor,
 * copyFrom and clone copy the values array element by element, so two definitions never share one.
 * equals and hashCode compare this data, and getRGB turns the first three values and the opacity
 * into an AWT Color.
 */
package onyx.framework.color.spotcolor;

import java.awt.Color;
import java.util.Objects;
import java.util.Random;

/**
 * This is the base spot color definition.
 *
 */
public class SpotDefinition implements Cloneable {
    private String name;
    /**
     * Starts at 3, and the string constructor sets it from the three random values; setValues does
     * not update it.
     */
    private int   samples = 3;
    /**
     * Percentage from 0 to 100, which getRGB maps to an alpha of 0 to 255.
     */
    private double opacity = 75;
    private int   photometric = 1;
    private int   bitsPerSample = 8;
    /**
     * Null after setValues is given null or an empty array; otherwise it holds a private copy of
     * the caller's data.
     */
    private int[] values;
    /**
     * Allocated with length 3 and, outside the copy constructor and clone, filled in place rather
     * than replaced.
     */
    private Integer[] originalRGBValues;
    private Double [] labValues;


    public SpotDefinition(String newName) {
        // A null name becomes "", so equals can call name.equals without a null check; setName
        // also ignores null.
        name = newName == null ? "" : newName;
        Random generator = new Random();
        values = new int[] { generator.nextInt(256), generator.nextInt(256), generator.nextInt(256) };
        originalRGBValues = new Integer[] {null, null, null};
        labValues = new Double [] { null, null, null};
        samples = values.length;
    }

    public SpotDefinition(SpotDefinition source) {
        // The delegated constructor gives fresh random values and fresh triples; the lines below
        // overwrite them, but if the source has no values the random ones stay.
        this(source.name);
        samples = source.samples;
        opacity = source.opacity;
        photometric = source.photometric;
        bitsPerSample = source.bitsPerSample;
        if (source.values != null && source.values.length > 0) {
            values = new int[source.values.length];
            for(int i=0; i<source.values.length; i++) {
                values[i] = source.values[i];
            }
        }
        // New arrays, so changing the copy's triples does not touch the source.
        if (source.originalRGBValues != null && source.originalRGBValues.length == 3) {
            originalRGBValues = new Integer[] {source.originalRGBValues[0], source.originalRGBValues[1], source.originalRGBValues[2]};
        }
        if (source.labValues != null && source.labValues.length == 3) {
            labValues = new Double[] {source.labValues[0], source.labValues[1], source.labValues[2]};
        }
    }
    public void setName(String newName) {
        if (newName != null) {
            name = newName;
        }
    }
    public String getName() {
        return name;
    }

    public void setSamples(int number){
        samples = number;
    }
    public int getSamples() {
        return samples;
    }
    public void setOpacity(double number) {
        opacity = number;
    }
    public double getOpacity() {
        return opacity;
    }

    public void setPhotometric(int value) {
        photometric = value;
    }
    public int getPhotometric() {
        return photometric;
    }

    public void setBitsPerSample(int number) {
        bitsPerSample = number;
    }
    public int getBitsPerSample() {
        return bitsPerSample;
    }
    /**
     * A null or empty argument clears values to null, which getRGB renders as white and equals and
     * hashCode treat as having no values.
     */
    public void setValues(int[] newValues) {
        if (newValues != null && newValues.length > 0) {
            values = new int[newValues.length];
            for(int i=0; i<newValues.length; i++) {
               values[i] = newValues[i];
            }
        } else {
            values = null;
        }
    }
    /**
     * Hands out a copy so callers cannot change the stored samples; returns null when there are
     * none.
     */
    public int[] getValues() {
        if (values != null && values.length != 0) {
            int[] copiedArray = new int[values.length];
            for(int i=0; i<values.length; i++) {
                copiedArray[i] = values[i];
            }
            return copiedArray;
        } else {
            return null;
        }
    }

    /**
     * Individual null entries are accepted; an array of any length other than 3 is ignored without
     * error.
     */
    public void setOriginalRGBValues(Integer[] newValues) {
        if (newValues != null && newValues.length == 3) {
            originalRGBValues[0] = newValues[0];
            originalRGBValues[1] = newValues[1];
            originalRGBValues[2] = newValues[2];
        }
    }
    /**
     * Returns the stored array itself, so writing into it changes this definition and its equals
     * and hashCode.
     */
    public Integer[] getOriginalRGBValues() {
        return originalRGBValues;
    }
    /**
     * All three entries must be non-null, otherwise nothing changes, so the triple is either all
     * null as constructed or fully set.
     */
    public void setLabValues(Double [] newValues) {
        if ((newValues != null) && (newValues.length == 3) && (newValues[0] != null) && (newValues[1] != null) && (newValues[2] != null)) {
            labValues[0] = newValues[0];
            labValues[1] = newValues[1];
            labValues[2] = newValues[2];
        }
    }
    public Double[] getLabValues() {
        return labValues;
    }
    public String toString() {
        return name;
    }
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj instanceof SpotDefinition) {
            SpotDefinition compare = (SpotDefinition) obj;
            if (name.equals(compare.name) &&
                samples        == compare.samples &&
                opacity        == compare.opacity &&
                photometric    == compare.photometric &&
                bitsPerSample  == compare.bitsPerSample)  {

                // values
                if ((values == null) != (compare.values == null)) return false;
                if (values != null) {
                    if (values.length != compare.values.length) return false;
                    for(int i=0; i<values.length; i++) {
                        if (values[i] != compare.values[i]) return false;
                    }
                }

                // lab values
                if (!Objects.equals(labValues[0], compare.labValues[0]) ||
                    !Objects.equals(labValues[1], compare.labValues[1]) ||
                    !Objects.equals(labValues[2], compare.labValues[2])) {
                    return false;
                }

                // original values
                if (!Objects.equals(originalRGBValues[0], compare.originalRGBValues[0]) ||
                    !Objects.equals(originalRGBValues[1], compare.originalRGBValues[1]) ||
                    !Objects.equals(originalRGBValues[2], compare.originalRGBValues[2])) {
                     return false;
                }
                return true;
            }
        }
        return false;
    }

    public int hashCode() {
        // Seed 37 * 17 = 629 plus the name hash; each later step multiplies by 37 before adding.
        int result = 37 * 17 + (name == null ? 0 : name.hashCode());
        result = 37 * result + samples;
        // Folds the 64-bit pattern of opacity into an int by XORing its high and low halves.
        long doubleValue = Double.doubleToLongBits(opacity);
        result = 37 * result + (int) (doubleValue ^ (doubleValue >>> 32));
        result = 37 * result + photometric;


        // bitsPerSample is not mixed in; equal objects still get equal hashes because equals also
        // checks it.
        if (values != null) {
            for (int value : values) {
                result = 37 * result + value;
            }
        }

        // The Lab triple is mixed in only when all three entries are present, as 37 * (result +
        // sum of the three hashes).
        if ((labValues[0] != null) && (labValues[1] != null) && (labValues[2] != null)) {
            result = 37 * (result + labValues[0].hashCode()
                     + labValues[1].hashCode()
                     + labValues[2].hashCode());
        }

        if ((originalRGBValues[0] != null) && (originalRGBValues[1] != null) && (originalRGBValues[2] != null)) {
            result = 37 * (result + originalRGBValues[0].hashCode()
                     + originalRGBValues[1].hashCode()
                     + originalRGBValues[2].hashCode());
        }
        return result;
    }

    /**
     * Writes into this object's existing triple arrays, which is why clone gives the copy new ones
     * first; a null source is ignored, and a source without values leaves this object's values as
     * they were.
     */
    protected void copyFrom(SpotDefinition source) {
        if (source == null) return;
        name          = source.name;
        samples       = source.samples;
        opacity       = source.opacity;
        photometric   = source.photometric;
        bitsPerSample = source.bitsPerSample;
        if (source.values != null && source.values.length > 0) {
            values = new int[source.values.length];
            for (int i=0; i<source.values.length; i++) {
                values[i] = source.values[i];
            }
        }
        labValues[0] = source.labValues[0];
        labValues[1] = source.labValues[1];
        labValues[2] = source.labValues[2];

        originalRGBValues[0] = source.originalRGBValues[0];
        originalRGBValues[1] = source.originalRGBValues[1];
        originalRGBValues[2] = source.originalRGBValues[2];
    }
    public SpotDefinition clone() {
        try {
            SpotDefinition t = (SpotDefinition) super.clone();
            // give the copy its own arrays before filling them
            t.labValues = new Double[3];
            t.originalRGBValues = new Integer[3];
            t.copyFrom(this);
            return t;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(); // we are cloneable, so this shouldn't happen
        }
    }
     
    public Color getRGB() {
        if (values != null && values.length == 3) {
            //opacity is a percentage (from 0 to 100).
            final int alpha = (int)((opacity / 100) * 255);
            return new Color(values[0], values[1], values[2], alpha);
        } else {
            // Any other sample count, including null values, renders as opaque white.
            return Color.WHITE;
        }
    }
}
