package onyx.framework.media.jai;

import com.github.jaiimageio.plugins.tiff.BaselineTIFFTagSet;
import com.github.jaiimageio.plugins.tiff.TIFFTag;

import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;

import onyx.framework.utils.TiffInfoProvider;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * TIFF metadata manipulation via IIOMetadata tree with the additional
 * convenience of TIFF tag constants.
 *
 * Here's a sample of how to get a tiff image metadata object:
 *        reader.setInput(iis);
 *
 *        IIOMetadata metadata = reader.getImageMetadata(0);
 *        TIFFIIOMetadataAdapter tiffMetadata
 *               = new TIFFIIOMetadataAdapter(metadata);
 *
 *        int[] resolutionX = tiffMetadata.getResolutionX();
 *        int[] resolutionY = tiffMetadata.getResolutionY();
 *        if (resolutionX == null) {
 *            resolutionX =  new int[] {72,1};
 *            tiffMetadata.setXResolution(resolutionX[0], resolutionX[1]);
 *        }
 *        if (resolutionY == null) {
 *            resolutionY = resolutionX;
 *            tiffMetadata.setYResolution(resolutionY[0], resolutionY[1]);
 *        }
 *        int unit = tiffMetadata.getTIFFUnits();
 *        if (unit != BaselineTIFFTagSet.RESOLUTION_UNIT_INCH) {
 *            unit = BaselineTIFFTagSet.RESOLUTION_UNIT_INCH;
 *            tiffMetadata.setResolutionUnit(unit);
 *        }
 *        // Needed to add this for imaging to write the resolution properly
 *        tiffMetadata.save();
 */
public class TIFFIIOMetadataAdapter implements TiffInfoProvider{
    // tiff tags
    private BaselineTIFFTagSet tagSet;

    /** IFD Node */
    private static final String TIFF_IFD_TAG = "TIFFIFD";

    /** Field node tag */
    private static final String TIFF_FIELD_TAG = "TIFFField";

    /** Doubles field tag */
    private static final String TIFF_DOUBLES_TAG = "TIFFDoubles";

    /** Double value node */
    private static final String TIFF_DOUBLE_TAG = "TIFFDouble";

    /** Shorts field tag */
    private static final String TIFF_SHORTS_TAG = "TIFFShorts";

    /** Short value node */
    private static final String TIFF_SHORT_TAG = "TIFFShort";

    /** Asciis field tag */
    private static final String TIFF_ASCIIS_TAG = "TIFFAsciis";

    /** ASCII value tag */
    private static final String TIFF_ASCII_TAG = "TIFFAscii";

    /** Rationals field tag */
    private static final String TIFF_RATIONALS_TAG = "TIFFRationals";

    /** Rational value tag */
    private static final String TIFF_RATIONAL_TAG = "TIFFRational";

    /** Tag for number attribute */
    private static final String NUMBER_ATTR = "number";

    /** tag for value attribute */
    private static final String VALUE_ATTR = "value";

    /** tag for description attribute */
    private static final String DESCRIPTION_ATTR = "description";

    /** tag for name attribute */
    private static final String NAME_ATTR = "name";

    private IIOMetadata imageMetadata;
    private IIOMetadataNode myRootNode;
    private String formatName;

    /**
     * Edits change only this tree. They reach the image metadata only when save() writes the tree
     * back with setFromTree.
     */
    public TIFFIIOMetadataAdapter(IIOMetadata metadata)
    {
        formatName = metadata.getNativeMetadataFormatName();
        myRootNode = (IIOMetadataNode)metadata.getAsTree(formatName);
        imageMetadata = metadata;
        tagSet = BaselineTIFFTagSet.getInstance();
    }

    /**
     * Returns false when the metadata rejects the tree. The edits stay in the tree, so save can be
     * retried after correcting them.
     */
    public boolean save()
    {
        // Write the edited tree back into the image metadata.
        try
        {
            imageMetadata.setFromTree(formatName, myRootNode);
            return true;
        }
        catch(IIOInvalidTreeException ex)
        {
            return false;
        }
    }
    /**
     * Returns the image width
     * @return The tiff / image width
     */
    public int getImageWidth(){
        TIFFTag imageWidthTag = this.getTag(BaselineTIFFTagSet.TAG_IMAGE_WIDTH);
        IIOMetadataNode width = this.getTiffField(imageWidthTag.getNumber());

        // Reads the first value, short or long, from the field's first child container.
        return this.getIntValueAttribute(width.getFirstChild().getFirstChild());
    }

    /**
     * Returns the image height
     * @return The tiff / image height
     */
    public int getImageHeight(){
        TIFFTag imageHeightTag = this.getTag(BaselineTIFFTagSet.TAG_IMAGE_LENGTH);
        IIOMetadataNode height = this.getTiffField(imageHeightTag.getNumber());

        return this.getIntValueAttribute(height.getFirstChild().getFirstChild());
    }

    /**
     * Set the image width
     * @param value to set to
     */
    public void setImageWidth(int value){
        this.setShortTag(
                this.getTag(BaselineTIFFTagSet.TAG_IMAGE_WIDTH), new int[]{value}, null);
    }

    /**
     * Non-trivial values for BitsPerSample are only used with JPEG-in-TIFF.
     * In this form, it can be used to change the pixel depth.
     * @param value to use
     */
    public void setBitsPerSample(int[] value)
    {
        this.setShortTag(
                this.getTag(BaselineTIFFTagSet.TAG_BITS_PER_SAMPLE),
                value, null);
    }

    public void setSamplesPerPixel(int value)
    {
        this.setShortTag(
                this.getTag(BaselineTIFFTagSet.TAG_SAMPLES_PER_PIXEL),
                new int[]{ value }, null);
    }

    /**
     * Sets the value of the InkSet tag.
     * @param value to use
     * @param name the name of theink
     */
    public void setInkSet(int value, String name)
    {
        this.setShortTag(
                this.getTag(BaselineTIFFTagSet.TAG_INK_SET),
                new int[]{ value }, new String[] { name });
    }

    /**
     * Sets number of inks in a cmyk separation file. must be set before
     * the Ink tag is set
     * @param value to use
     */
    public void setNumberOfInks(int value)
    {
        this.setShortTag(
                this.getTag(BaselineTIFFTagSet.TAG_NUMBER_OF_INKS),
                new int[]{ value }, null);
    }

    /**
     * Sets the names of the inks for the file.  You first have to set
     * the number of inks
     * @param value to use
     */
    public void setInkNames(String[]value)
    {
        this.setAsciiTag(
                this.getTag(BaselineTIFFTagSet.TAG_INK_NAMES),
                value);
    }

    /**
     * Specify the printing device that the tiff is going to be displayed.
     * effectively a description of what has been setup to work with the
     * tiff file.
     * @param name
     */
    public void setTargetPrinter(String name){
        {
            this.setAsciiTag(
                    this.getTag(BaselineTIFFTagSet.TAG_TARGET_PRINTER),
                    new String[]{ name });

        }
    }

    /**
     * The tiff photometric intpretation
     * @param value to use for the tiff
     * @param name the name of the value:
     * see <code>BaselineTIFFTagSet</code> for values
     */
    public void setPhotometricInterpretation(int value, String name)
    {
        this.setShortTag(
                this.getTag(BaselineTIFFTagSet.TAG_PHOTOMETRIC_INTERPRETATION),
                new int[]{ value }, new String[]{ name });
    }

    /**
     * How the data is stored on the tiff file.  Either pixel by pixel, or
     * by band.
     * @param value to use
     * @param name the name
     */
    public void setPlanarConfiguration(int value, String name)
    {

        this.setShortTag(
                this.getTag(BaselineTIFFTagSet.TAG_PLANAR_CONFIGURATION),
                new int[]{ value }, new String[]{ name });
    }

    /**
     * Set the software name of the tiff file
     * @param value to use
     */
    public void setSoftware(String value){
        this.setAsciiTag(
                this.getTag(BaselineTIFFTagSet.TAG_SOFTWARE),
                new String[] { value });
    }

    /**
     * Set the resolution of the image
     * @param x value to use
     * @param y value to use
     */
    public void setResolution(double x, double y)
    {
        // The fractional part is dropped and the denominator is 1, e.g. 300.7 is written as 300/1.
        this.setXResolution((int)x, 1);
        this.setYResolution((int)y, 1);
    }

    /**
     * Set X Resolution using rational components
     * @param num to use
     * @param denom to use
     */
    public void setXResolution(int num, int denom)
    {
        this.setRationalsTag(
                this.getTag(BaselineTIFFTagSet.TAG_X_RESOLUTION),
                new int[]{ num }, new int[]{ denom });
    }

    /**
     * Set Y Resolution using rational components
     * @param num to use
     * @param denom to use
     */
    public void setYResolution(int num, int denom)
    {
        this.setRationalsTag(
                this.getTag(BaselineTIFFTagSet.TAG_Y_RESOLUTION),
                new int[]{ num }, new int[]{ denom });
    }

    /**
     * Sets the resolution unit tag
     * integer value:
     * Resolution width:
     * <pre>
     *   1 - No absolute unit of measurement
     *   2 - Inch
     *   3 - Centimeter
     *   </pre>
     * @param value to use for resolution unit tag
     */
    public void setResolutionUnit(int value)
    {
        TIFFTag unitsTag = this.getTag(BaselineTIFFTagSet.TAG_RESOLUTION_UNIT);
        // The description stored with the short is the tag's own name for this value.
        String units = unitsTag.getValueName(value);
        this.setShortTag(unitsTag,
                new int[]{ value }, new String[]{ units });
    }

    /**
     * Bits Per Pixel for a single band.
     * @return The bits per pixel, or -1 if it is not defined.  If bits per pixel is > 24, or the result
     * of the image colorspace calculated number of bands * bits per band, then not all the bits are significant.
     */
    public int getTIFFBitsPerSample()
    {
        // Returns -1 when the tag is absent. Only the first sample's bit count is returned.
        IIOMetadataNode bipsfield = getTiffField(getTag(BaselineTIFFTagSet.TAG_BITS_PER_SAMPLE).getNumber());
        return (bipsfield == null) ? -1 : getTiffShort(bipsfield, 0);
    }

    /**
     * Photometric Interpretation of the image data.
     * @return TAG_PHOTOMETRIC_INTERPRETATION
     */
    public int getTIFFPhotometric()
    {
        IIOMetadataNode pmfield = getTiffField(getTag(BaselineTIFFTagSet.TAG_PHOTOMETRIC_INTERPRETATION).getNumber());
        return (pmfield == null) ? -1 : getTiffShort(pmfield, 0);
    }

    /**
     * For tiff files, this should be the number of bands.  However, for tiffs where the data is always packed, i.e.,
     * non banded data and 12/ 16-bit, the samples per pixel may be reported as the image's color spaces's number of
     * bands.  Note that from tiff perspective this is wrong.
     * @return TAG_SAMPLES_PER_PIXEL
     */
    public int getTIFFSamplesPerPixel()
    {
        IIOMetadataNode sppfield = getTiffField(getTag(BaselineTIFFTagSet.TAG_SAMPLES_PER_PIXEL).getNumber());
        return (sppfield == null) ? -1 : getTiffShort(sppfield, 0);
    }

    /**
     * More of a TIFF for print type of tag.
     * TAG_INK_SET, or -1 if it is not defined.
     */
    public int getTIFFInkSet()
    {
        IIOMetadataNode inksetfield = getTiffField(getTag(BaselineTIFFTagSet.TAG_INK_SET).getNumber());
        return (inksetfield == null) ? -1 : getTiffShort(inksetfield, 0);
    }

    /**
     * Tiff file call describing the ink names, without a trailing blank name.
     * TAG_INK_NAMES.
     */
    public String[] getTIFFInkNames()
    {
        IIOMetadataNode inknamesfield = getTiffField(getTag(BaselineTIFFTagSet.TAG_INK_NAMES).getNumber());
        String [] names = null;
        String[] newNames;

        if (inknamesfield != null)
        {
            names = getTiffAsciis(inknamesfield);
            int numNames = names.length;
            // One trailing blank entry is dropped, e.g. {"Cyan","Magenta",""} gives two names.
            // Returns null when the tag is absent; an empty list stays empty.
            if (numNames > 0 && names[numNames - 1].trim().length() == 0)
            {
                newNames = new String[numNames - 1];
                System.arraycopy(names, 0, newNames, 0, numNames - 1);
                names = newNames;
            }
        }

        return names;
    }

    /**
     * Unit of the resolution values, or -1 if it is not defined.
     * Required for proper resolution.
     * TAG_RESOLUTION_UNIT.
     */
    public int getTIFFUnits()
    {
        IIOMetadataNode rufield = getTiffField(getTag(BaselineTIFFTagSet.TAG_RESOLUTION_UNIT).getNumber());
        return (rufield == null) ? -1 : getTiffShort(rufield, 0);
    }

    /**
     * @return {num, denom}
     * TAG_X_RESOLUTION.
     */
    public int[] getResolutionX()
    {
        IIOMetadataNode xrfield = getTiffField(getTag(BaselineTIFFTagSet.TAG_X_RESOLUTION).getNumber());
        return getRationalsTag(xrfield);
    }

    /**
     * @return {num, denom}
     * TAG_Y_RESOLUTION.
     */
    public int[] getResolutionY()
    {
        IIOMetadataNode yrfield = getTiffField(getTag(BaselineTIFFTagSet.TAG_Y_RESOLUTION).getNumber());
        return getRationalsTag(yrfield);
    }


    //////////////////////////////////////////////////////////
    // Convience methods to get the tag values
    //////////////////////////////////////////////////////////

    /**
     * Get the tiff tag
     * @param number of the tag requested
     * @return The tiff tag
     */
    private TIFFTag getTag(int number)
    {
        return tagSet.getTag(number);
    }

    private static IIOMetadataNode createNode(TIFFTag tag)
    {
        IIOMetadataNode node = new IIOMetadataNode(TIFF_FIELD_TAG);
        // The number is written as decimal text, which getTiffField parses back to find the field.
        node.setAttribute(NUMBER_ATTR, "" + tag.getNumber());
        node.setAttribute(NAME_ATTR, tag.getName());
        return node;
    }

    private void addNode(IIOMetadataNode node)
    {
        // New fields go at the end of the IFD node, the root's first child.
        getTiffDirectory().appendChild(node);
    }

    private static void clearNode(IIOMetadataNode node)
    {
        NodeList children = node.getChildNodes();

        for (int i = 0; i < children.getLength(); i++)
        {
            node.removeChild(children.item(i));
        }
    }
    //////////////////////////////////////////////////////
    // Convience methods to quickly set tag values
    //////////////////////////////////////////////////////

    private void setAsciiTag(TIFFTag tag, String[] value)
    {
        // An existing field has its children removed before new values are written, so repeated
        // sets replace the values rather than append.
        IIOMetadataNode a = getTiffField(tag.getNumber());
        if (a == null)
        {
            a = createNode(tag);
            addNode(a);
        }
        else
        {
            // Make sure we don't keep appending data,
            // overwrite with the new data
            clearNode(a);
        }

        setTiffAsciis(a, value);
    }

    private void setShortTag(TIFFTag tag, int[] value, String[] name)
    {
        IIOMetadataNode a = getTiffField(tag.getNumber());
        if (a == null)
        {
            a = createNode(tag);
            addNode(a);
        }
        else
        {
            // Make sure we don't keep appending data,
            // overwrite with the new data
            clearNode(a);
        }

        setTiffShorts(a, value, name);
    }

    private void setRationalsTag(TIFFTag tag, int[] num, int[] denom)
    {
        IIOMetadataNode a = getTiffField(tag.getNumber());
        if (a == null)
        {
            a = createNode(tag);
            addNode(a);
        }
        else
        {
            // Make sure we don't keep appending data,
            // overwrite with the new data
            clearNode(a);
        }

        setTiffRationals(a, num, denom);
    }

    /**
     * Returns null when the field is absent or holds no rational. The value text is split on '/',
     * e.g. "300/1" gives {300, 1}.
     */
    private int[] getRationalsTag(IIOMetadataNode field)
    {
        int [] returnValue = null;

        // The tag is not present in the metadata.
        if (field == null)
        {
            return returnValue;
        }

        IIOMetadataNode rationalsnode = (IIOMetadataNode)field.getFirstChild();
        NodeList rations = rationalsnode.getElementsByTagName(TIFF_RATIONALS_TAG);

        if (rations.getLength() > 0)
        {
            Node child = rations.item(0).getFirstChild();

            if(child != null)
            {
                NamedNodeMap number = child.getAttributes();
                if (number != null)
                {
                    String valueText = number.getNamedItem(VALUE_ATTR).getNodeValue();

                    if(valueText != null) {
                        String[] values = valueText.split("/");
                        returnValue = new int[values.length];

                        for(int i = 0; i < values.length; i++) {
                            returnValue[i] = Integer.parseInt(values[i]);
                        }
                    }
                }
            }
        }


        return returnValue;
    }


    //////////////////////////////////////////////////////
    // Convience methods to get Node attributes
    //////////////////////////////////////////////////////

    /**
     * Convenience function to get the value tag
     * @param node
     * @return The value tag
     */
    private static String getValueAttribute(Node node)
    {
        return node.getAttributes().getNamedItem(VALUE_ATTR).getNodeValue();
    }

    /**
     * Convenience function to set the value tag
     * @param node
     * @param value to use
     */
    private static void setValueAttribute(Node node, String value)
    {
        node.getAttributes().getNamedItem(VALUE_ATTR).setNodeValue(value);
    }

    /**
     * Returns the integer value of this node
     * @param node
     * @return The integer value
     */
    private int getIntValueAttribute(Node node)
    {
        // Throws NumberFormatException if the value attribute is not an integer.
        return Integer.parseInt(getValueAttribute(node));
    }

    private static void setIntValueAttribute(Node node, int value)
    {
        node.getAttributes().getNamedItem(VALUE_ATTR).setNodeValue("" + value);
    }

    /////////////////////////////////////////////////
    // get/setTiffTags
    /////////////////////////////////////////////////

    /**
     * Get the field based on the number provided.
     * @param number of the tiff node requested
     * @return null if there is no node object
     */
    private IIOMetadataNode getTiffField(int number)
    {
        // Returns the first field whose number attribute matches. Fields without a number
        // attribute are skipped, and null means the tag is absent.
        IIOMetadataNode tiffField = null;

        NodeList fields =getTiffDirectory().getElementsByTagName(TIFF_FIELD_TAG);
        for (int j = 0; j < fields.getLength() && tiffField == null; j++)
        {
            Node field = fields.item(j);
            Node numField = field.getAttributes().getNamedItem(NUMBER_ATTR);
            if (numField != null)
            {
                int fieldNumber =
                        Integer.parseInt(numField.getNodeValue());

                if (fieldNumber == number)
                {
                    tiffField = (IIOMetadataNode)field;
                }
            }
        }

        return tiffField;
    }

    /**
     * Appends the child only when no field with its number exists and returns true then. It
     * returns false, changing nothing, when the number is already present.
     */
    private boolean setTiffField(IIOMetadataNode child)
    {
        boolean wrongType = true;

        int newTagNumber = Integer.parseInt(
                child.getAttributes().getNamedItem(NUMBER_ATTR).
                        getNodeValue());

        IIOMetadataNode tiffDir = getTiffDirectory();
        NodeList fields = tiffDir.getElementsByTagName(TIFF_FIELD_TAG);
        boolean tagFound = false;

        for (int j = 0; j < fields.getLength() && !tagFound ; j++)
        {
            Node field = fields.item(j);
            Node numField = field.getAttributes().getNamedItem(NUMBER_ATTR);

            if (numField != null)
            {
                int tagNumber = Integer.parseInt(numField.getNodeValue());

                if (tagNumber == newTagNumber)
                {
                    tagFound = true;
                    wrongType = false;
                }
            }
        }
        if (!tagFound)
        {
            tiffDir.appendChild(child);
        }

        return wrongType;
    }

    private IIOMetadataNode getTiffDirectory()
    {
        // Relies on the root's first child being the IFD node that holds every TIFFField.
        return (IIOMetadataNode) myRootNode.getFirstChild();
    }

    /**
     * Return the <code>TIFFShort</code> array as int array
     * @param node
     */
    private int[] getTiffShorts(IIOMetadataNode node)
    {
        IIOMetadataNode shortsNode = (IIOMetadataNode)node.getFirstChild();
        NodeList shorts = shortsNode.getElementsByTagName(TIFF_SHORT_TAG);
        int[] shortArray = new int[shorts.getLength()];
        for (int i = 0; i < shorts.getLength(); i++)
        {
            Node shortNode = shorts.item(i);
            int shortVal = getIntValueAttribute(shortNode);
            shortArray[i] = shortVal;
        }
        return shortArray;
    }

    /**
     * Set the <code>TIFFShort</code> array
     * @param shortsnode
     * @param value
     * @param name
     */
    private void setTiffShorts(
            IIOMetadataNode shortsnode,
            int[] value,
            String[] name)
    {
        // An existing TIFFShorts container is reused after being emptied; otherwise a new one is
        // added.
        IIOMetadataNode shortnode = (IIOMetadataNode) shortsnode.getFirstChild();
        if (shortnode == null)
        {
            shortnode = new IIOMetadataNode(TIFF_SHORTS_TAG);
            shortsnode.appendChild(shortnode);
        }
        else
        {
            clearNode(shortnode);
        }

        for(int i = 0; i < value.length; i++)
        {
            IIOMetadataNode shorttag = new IIOMetadataNode(TIFF_SHORT_TAG);
            shorttag.setAttribute(VALUE_ATTR,"" + value[i]);
            // When name is given, it must have at least as many entries as value, one description
            // per short.
            if (name != null)
            {
                shorttag.setAttribute(DESCRIPTION_ATTR, name[i]);
            }

            shortnode.appendChild(shorttag);
        }
    }

    /**
     * Get the <code>TIFFShort</code>.
     * @param node
     * @param index
     */
    private int getTiffShort(IIOMetadataNode node, int index)
    {
        IIOMetadataNode shortsnode = (IIOMetadataNode) node.getFirstChild();
        NodeList shorts = shortsnode.getElementsByTagName(TIFF_SHORT_TAG);
        Node shortTag = shorts.item(index);
        return getIntValueAttribute(shortTag);
    }

    /**
     * Set the <code>TIFFShort</code>
     * @param node
     * @param value
     * @param name
     */
    private void setTiffShort(IIOMetadataNode node, int value, String name)
    {
        if (name != null)
        {
            setTiffShorts(node, new int[] {value}, new String[]{ name });
        }
        else
        {
            setTiffShorts(node, new int[] {value}, null);
        }
    }

    /**
     * Returns the <code>TIFFDouble</code> array
     * @param node
     * @return The double array value for the node
     */
    private double[] getTiffDoubles(IIOMetadataNode node)
    {
        IIOMetadataNode doublesNode = (IIOMetadataNode)node.getFirstChild();
        NodeList doubles = doublesNode.getElementsByTagName(TIFF_DOUBLE_TAG);
        double[] doubleArray = new double[doubles.getLength()];
        for (int i = 0; i < doubles.getLength(); i++)
        {
            Node shortNode = doubles.item(i);
            double shortVal = Double.parseDouble(getValueAttribute(shortNode));

            doubleArray[i] = shortVal;
        }
        return doubleArray;
    }

    private double getTiffDouble(IIOMetadataNode node, int index)
    {
        IIOMetadataNode doublesNode = (IIOMetadataNode)node.getFirstChild();
        NodeList doubles = doublesNode.getElementsByTagName(TIFF_DOUBLE_TAG);
        Node doubleNode = doubles.item(index);
        double retVal = Double.parseDouble(getValueAttribute(doubleNode));

        return retVal;
    }

    private String getTiffAscii(IIOMetadataNode node)
    {
        IIOMetadataNode doublesNode = (IIOMetadataNode)node.getFirstChild();
        NodeList doubles = doublesNode.getElementsByTagName(TIFF_ASCII_TAG);
        Node doubleNode = doubles.item(0); // there should be only one ascii

        return getValueAttribute(doubleNode);
    }

    private String[] getTiffAsciis(IIOMetadataNode node)
    {
        IIOMetadataNode asciisNode = (IIOMetadataNode)node.getFirstChild();
        NodeList asciis= asciisNode.getElementsByTagName(TIFF_ASCII_TAG);
        String[] asciiArray = new String[asciis.getLength()];
        for (int i = 0; i < asciis.getLength(); i++)
        {
            Node asciiNode = asciis.item(i);
            String ascii = getValueAttribute(asciiNode);

            asciiArray[i] = ascii;
        }
        return asciiArray;
    }

    private void setTiffAsciis(
            IIOMetadataNode asciisnode,
            String[] value)
    {
        // Same reuse rule as setTiffShorts: the TIFFAsciis container is emptied, or created if
        // absent.
        IIOMetadataNode asciinode = (IIOMetadataNode)asciisnode.getFirstChild();
        if ( asciinode  == null)
        {
            asciinode = new IIOMetadataNode(TIFF_ASCIIS_TAG);
            asciisnode.appendChild(asciinode);
        }
        else
        {
            clearNode(asciinode);
        }

        for(String v : value)
        {
            IIOMetadataNode shorttag = new IIOMetadataNode(TIFF_ASCII_TAG);
            shorttag.setAttribute(VALUE_ATTR, v);
            asciinode .appendChild(shorttag);
        }
    }

    private void setTiffRationals(
            IIOMetadataNode rationalsnode,
            int[] num,
            int[] denom)
    {
        IIOMetadataNode rationalnode = (IIOMetadataNode) rationalsnode.getFirstChild();
        if (rationalnode == null)
        {
            rationalnode = new IIOMetadataNode(TIFF_RATIONALS_TAG);
            rationalsnode.appendChild(rationalnode);
        }
        else
        {
            clearNode(rationalnode);
        }

        // denom must have at least as many entries as num. Each pair is written unreduced as
        // "num/denom", e.g. 144/2 stays 144/2.
        for(int i = 0; i < num.length; i++)
        {
            IIOMetadataNode rationaltag = new IIOMetadataNode(TIFF_RATIONAL_TAG);
            // TODO Consider reducing num & denum (but not removing precision)
            rationaltag.setAttribute(VALUE_ATTR, "" + num[i] + "/" + denom[i]);

            rationalnode.appendChild(rationaltag);
        }
    }
}
