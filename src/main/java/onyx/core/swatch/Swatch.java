package onyx.core.swatch;

/**
 * Holds the parameters and data arrays of a color swatch.
 */
public class Swatch {
    //Constants
    //Type of swatch
    public static final int SWATCH_UNKNOWN = 0;
    public static final int SWATCH_DEVICE = 1;
    public static final int SWATCH_FIXED = 2;
    //Data Type held by swatch
    public static final int DATA_UNKNOWN = 0;
    public static final int DATA_DENSITY = 1;
    public static final int DATA_LAB = 2;
    public static final int DATA_SPECTRAL = 3;
    public static final int READINGS_SIZE_DENSITY = 4;
    public static final int READINGS_SIZE_LAB = 3;
    public static final int READINGS_SIZE_SPECTRAL = 36;
    public static final int PAPER_SIZE_DENSITY = 4;
    public static final int PAPER_SIZE_LAB = 3;
    public static final int PAPER_SIZE_SPECTRAL = 36;
    //Default values
    protected static final int DEFAULT_CALIBRATION = 1;
    protected static final boolean DEFAULT_PRINTLABEL = true;
    protected static final int DEFAULT_PRINTTYPE = 0;
    protected static final boolean DEFAULT_REFLECTION = false;
    protected static final int DEFAULT_ORIENTATION = 0;
    protected static final int DEFAULT_JUSTIFICATION = 0;
    protected static final int DEFAULT_DATA_TYPE = 0;
    protected static final int DEFAULT_NUM_COLORS = 4;
    protected static final int DEFAULT_HIFI_MODE = 0;
    protected static final int DEFAULT_PHOTOMETRIC = 0;
    protected static final boolean DEFAULT_NESTJOB = true;
    protected static final int DEFAULT_HOLDFLAGS = 0;
    protected static final boolean DEFAULT_DELETEIMAGE = false;
    protected static final boolean DEFAULT_ARCHIVEJOB = false;
    protected static final int DEFAULT_MAX_INK = 255;
    //Swatch parameters
    protected String device = "";
    protected int orientation = 0;
    protected boolean deviceFlip = false;
    protected double maxPageWidth = 0;
    protected double maxPageHeight = 0;
    protected double imageWidth = 0;
    protected double imageHeight = 0;
    protected double pageWidth = 0;
    protected double pageHeight = 0;
    protected double firstTile;
    protected int numPages = 0;
    protected int numPasses = 0;
    protected int numPatchesPerPass = 0;
    protected int numPassesPerPage = 0;
    protected int numPassesOnLastPage = 0;
    protected int dataType = DATA_UNKNOWN;
    protected int numPatches = 0;
    protected int numColors = DEFAULT_NUM_COLORS;
    protected int numSpotColors = 0;
    protected short[][] patchData;
    protected int numReadingData = 0;
    protected double[][] readingsData;
    protected int numPaperData = 0;
    protected double[] paper;
    protected long hiFiMode = DEFAULT_HIFI_MODE;
    protected long photometric = DEFAULT_PHOTOMETRIC;
    protected String[] colorNames;
    protected SpotColorInfo[] spotInfo;
    protected char limitCyan = (char)DEFAULT_MAX_INK;
    protected char limitMagenta = (char)DEFAULT_MAX_INK;
    protected char limitYellow = (char)DEFAULT_MAX_INK;
    protected char limitBlack = (char)DEFAULT_MAX_INK;
    protected boolean scramble = false;
    protected int type = SWATCH_UNKNOWN;
    protected long deviceCapabilities = -1;
    protected boolean allowRecreate = true;
    //Sizes of the currently allocated arrays
    protected int patches = 0;
    protected int colors = 0;
    protected int readings = 0;
    protected int readingData = 0;
    protected int paperData = 0;

    
    public Swatch(){
    }

    /**
     * Sets the data type
     * @param type
     */
    public void setDataType(int type){
        // The reading and paper sizes follow the type set here; any value other than the three
        // data types leaves both sizes at zero, so later allocations give empty arrays.
        dataType = type;
        switch(dataType){
            case DATA_DENSITY:
                numReadingData = READINGS_SIZE_DENSITY;
                numPaperData = PAPER_SIZE_DENSITY;
                break;
            case DATA_LAB:
                numReadingData = READINGS_SIZE_LAB;
                numPaperData = PAPER_SIZE_LAB;
                break;
            case DATA_SPECTRAL:
                numReadingData = READINGS_SIZE_SPECTRAL;
                numPaperData = PAPER_SIZE_SPECTRAL;
                break;
            default:
                numReadingData = 0;
                numPaperData = 0;
                break;
        }
    }

    /**
     * Returns the data type held in the swatch
     * @return
     */
    public int getDataType(){
        return dataType;
    }

    /**
     * Allocates an MxN array of patches where M is the number of patches
     * and N is the number of colors.
     * @return
     */
    public short[][] getPatches(){
        // Each call drops the previous array and allocates a fresh zero-filled one, so callers
        // must keep the returned reference and not call again expecting the old data.
        cleanPatches();
        // Sized from the current numPatches and numColors; changing either afterwards does not
        // resize this array until the next call.
        patchData = new short[numPatches][numColors];
        patches = numPatches;
        colors = numColors;
        return patchData;
    }
    /**
     * Leaves the colors count unchanged; only the patch count is reset.
     */
    protected void cleanPatches() {
        patchData = null;    //In case there was a previous array
        patches = 0;
    }

    /**
     * Returns the number of patches
     * @return
     */
    public int getNumPatches() {
        return numPatches;
    }

    /**
     * Returns the number of colors
     * @return
     */
    public int getNumColors() {
        return numColors;
    }

    /**
     * Allocates memory for a MxN array of readings where M is the
     * number of patches and N is the number of reading values per patch.
     * @return
     */
    public double[][] getReadings(){
        // Like getPatches, this discards any earlier readings; call setDataType first, otherwise
        // numReadingData is zero and each row is empty.
        cleanReadings();
        // For example, 10 patches of spectral data give a 10 by 36 array.
        readingsData = new double[numPatches][numReadingData];
        readings = numPatches;
        readingData = numReadingData;
        return readingsData;
    }

    /**
     * Deletes the currently allocated readings array.
     */
    public void cleanReadings(){
        readingsData = null;    //In case there was a previous array
        readings = 0;
    }

    /**
     * Allocates memory for an array of doubles of the current paper array
     * @return
     */
    public double[] getPaper(){
        // The length comes from the data type: 4 for density, 3 for Lab, 36 for spectral, 0
        // otherwise.
        cleanPaper();
        paper = new double[numPaperData];
        paperData = numPaperData;
        return paper;
    }
    /**
     * Deletes the currently allocated paper array.
     */
    public void cleanPaper(){
        // Unlike cleanReadings, the recorded size paperData is left as it was.
        paper = null;   //In case there was a previous array
    }

    /**
     * Returns the type of the swatch, UNKNOWN | DEVICE | FIXED
     * @return
     */
    public int getType() {
        return type;
    }

    /**
     * Does nothing in this class.
     * @param deviceCapabilities
     */
    public void useDeviceCapabilities(long deviceCapabilities){
    }

    /**
     * Checks a swatch parameter ID.
     * @param id
     * @return true if the ID is not null or empty
     */
    public boolean getSwatchInfo(String id){
        // Only checks that the ID is present; no parameter is looked up.
        if (id != null && id.length() > 0) {
            return true;
        }
        return false;
    }

}
