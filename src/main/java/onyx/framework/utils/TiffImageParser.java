/*
 * Reads the first image directory of a TIFF file once in the constructor and indexes its fields by
 * tag number, so every getter is a map lookup. Missing numeric tags give -1 or null, with a logged
 * warning for size and resolution. Resolution comes back as a numerator and denominator pair. A
 * missing Y resolution falls back to X, and a missing unit falls back to inches.
 */
package onyx.framework.utils;

import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.TIFFDirectory;
import com.sun.media.jai.codec.TIFFField;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Reads in TIFF-Header information.
 */
public class TiffImageParser implements TiffInfoProvider {
  private TIFFDirectory directory;
  private TIFFField[] fields;
  private HashMap<Integer, TIFFField> map;
  private String filePath;

  public TiffImageParser(File file) {
    this.filePath = file.getAbsolutePath();
    FileSeekableStream input = null;
    try {
      // The stream is needed only while the directory is parsed; finally closes it whether or not
      // parsing succeeded.
      input = new FileSeekableStream(file);
      // Index 0 selects the first image file directory; later pages are not read.
      directory = new TIFFDirectory(input, 0);
      fields = directory.getFields();
      map = new HashMap<Integer, TIFFField>();
      for (TIFFField field : fields) {
        // Keyed by tag number; if a tag appears twice, the later field replaces the earlier one.
        map.put(field.getTag(), field);
      }
    }
    catch (IOException e) {
      ErrorLog.getInstance().logError("Could not open stream to file: " + filePath);

    }
    finally {
      if (input != null) {
        try {
          input.close();
        }
        catch (IOException e) {
          ErrorLog.getInstance().logError("Could not close stream to file: " + filePath);
        }
      }
    }
  }

  public TiffImageParser(String path) {
    this(new File(path));
  }

  /**
   * @see onyx.framework.utils.TiffInfoProvider#getImageWidth()
   */
  @Override
  public int getImageWidth() {
    long imageWidth = -1;
    // ImageWidth tag
    TIFFField field = map.get(256);
    if (field != null) {
      imageWidth = field.getAsLong(0);
    }
    else {
      ErrorLog.getInstance().logWarning("No Width Information found in TIFF Header for file "
          + filePath);
    }
    // The long tag value is narrowed to int, and -1 marks a missing tag.
    return (int) imageWidth;
  }

  /**
   * @see onyx.framework.utils.TiffInfoProvider#getImageHeight()
   */
  @Override
  public int getImageHeight() {
    long imageHeight = -1;
    // ImageLength tag
    TIFFField field = map.get(257);
    if (field != null) {
      imageHeight = field.getAsLong(0);
    }
    else {
      ErrorLog.getInstance().logWarning("No Height Information found in TIFF Header for file "
          + filePath);
    }
    return (int) imageHeight;
  }

  /**
   * @see onyx.framework.utils.TiffInfoProvider#getResolutionX()
   */
  @Override
  public int[] getResolutionX() {
    int[] resolution = null;
    // XResolution tag
    TIFFField field = map.get(282);
    if (field != null) {
      long[] array = field.getAsRational(0);
      assert (array.length == 2);
      // A zero denominator becomes 1 so callers can divide numerator by denominator; 300/0 is
      // reported as [300, 1], and 300/1 is returned as is.
      if (array[1] == 0) {
        array[1] = 1;
      }
      resolution = new int[2];
      resolution[0] = (int) array[0];
      resolution[1] = (int) array[1];
    }
    else {
      ErrorLog.getInstance()
          .logWarning("No X Resolution Information found in TIFF Header for file " + filePath);
    }
    return resolution;
  }

  /**
   * @see onyx.framework.utils.TiffInfoProvider#getResolutionY()
   */
  @Override
  public int[] getResolutionY() {
    int[] resolution = null;
    // YResolution tag
    TIFFField field = map.get(283);
    if (field != null) {
      long[] array = field.getAsRational(0);
      assert (array.length == 2);
      if (array[1] == 0) {
        array[1] = 1;
      }
      resolution = new int[2];
      resolution[0] = (int) array[0];
      resolution[1] = (int) array[1];
    }
    else {
      ErrorLog.getInstance()
          .logWarning("No Y Resolution Information found in TIFF Header for file " + filePath);
      // Falls back to the X resolution, which may itself be null.
      resolution = getResolutionX();
    }
    return resolution;
  }

  private static String[] getFieldStrings(TIFFField field) {
    String[] fieldStrings = null;
    TIFFField asciiField = field;
    int numStrings = asciiField.getCount();
    if (numStrings == 0) {
      return null;
    }
    // A blank final string is dropped: a count of 3 with a blank last entry yields 2 trimmed
    // strings, and a single blank entry yields an empty array.
    if (asciiField.getAsString(numStrings - 1).trim().length() == 0) {
      numStrings--;
    }

    fieldStrings = new String[numStrings];
    for (int i = 0; i < numStrings; i++) {
      String aString = asciiField.getAsString(i);
      fieldStrings[i] = aString.trim();
    }

    return fieldStrings;
  }

  @Override
  public int getTIFFBitsPerSample() {
    // BitsPerSample tag
    TIFFField field = map.get(258);
    if (field != null) {
      return field.getAsInt(0);
    }
    // Returns -1 when the tag is absent, as do the other integer tag getters below.
    return -1;
  }

  @Override
  public int getTIFFPhotometric() {
    // PhotometricInterpretation tag
    TIFFField field = map.get(262);
    if (field != null) {
      return field.getAsInt(0);
    }
    return -1;
  }

  @Override
  public int getTIFFSamplesPerPixel() {
    // SamplesPerPixel tag
    TIFFField field = map.get(277);
    if (field != null) {
      return field.getAsInt(0);
    }
    return -1;
  }

  @Override
  public int getTIFFInkSet() {
    // InkSet tag
    TIFFField field = map.get(332);
    if (field != null) {
      return field.getAsInt(0);
    }
    return -1;
  }

  @Override
  public String[] getTIFFInkNames() {
    // InkNames tag
    TIFFField field = map.get(333);
    if (field != null) {
      return getFieldStrings(field);
    }
    return null;
  }

  @Override
  public int getTIFFUnits() {
    // 2 is the TIFF ResolutionUnit code for inches, kept when the tag is absent.
    int units = 2;
    // ResolutionUnit tag
    TIFFField field = map.get(296);
    if (field != null) {
      units = field.getAsInt(0);
    }
    else {
      ErrorLog.getInstance().logWarning("No ResolutionUnits found in TIFF Header.  Assuming Inches.");
    }
    return units;

  }
}
