/*
 * Represents an ICC profile that ModeDataFactory classes as revised and tags with the two-step
 * type. It reads profile properties through ICCProperties on itself: the color management module
 * afresh on each call and the creation date-time once with caching. It also scans the swatch file
 * for a readings marker used by two-step printing. Only the table file decides validity.
 */
package onyx.printer.modedata;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import onyx.framework.utils.ErrorLog;
import onyx.printer.CMMType;
import onyx.printer.CMSType;
import onyx.printer.ICCProperties;
import onyx.printer.IMode;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;

import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;

/**
 * Specialization of {@link BasicModeData} that represents an ICC profile that was added via the 'revised profile'
 * process.
 * 
 */
public class ICCRevisedModeData extends BasicModeData {
    
    /**
     * Holds the creation date-time after the first read; clone copies it.
     */
    private String creationTime;

    protected ICCRevisedModeData(CMSType type, String name, TableFile table, SwatchFile swatch, IMode mode) {
        super(type, name, table, swatch, mode);
    }

    /* (non-Javadoc)
     * @see onyx.printer.modedata.BasicModeData#isValid()
     */
    @Override
    public boolean isValid() {
        TableFile icc = getTable();
        return icc != null && icc.isValid();
    }
    
    public CMMType getCMM() {
        // Guards the case where remove() has cleared the table file, answering UNKNOWN without
        // touching ICCProperties.
        if(getTable() == null)
            return CMMType.UNKNOWN;
        return new ICCProperties(this).getCMMType();
    }
    
    @Override
    public ICCRevisedModeData clone() {
        // The cast holds because Object.clone keeps the runtime class; the cache field is copied
        // by hand since BasicModeData.copyFrom does not know it.
        ICCRevisedModeData obj = (ICCRevisedModeData)super.clone();
        obj.creationTime = creationTime;
        return obj;
    }
    
    /**
     * Queries this MD's data time field, if the data time field is not cached.
     * @return date and time of profile creation
     */
    public String getCreationDate() {
        // Reads the date-time only while nothing is cached; a null answer is not cached.
        if(creationTime == null)
            creationTime = new ICCProperties(this).getDataTime();
        return creationTime;
    }
    
    /**
     * For use with checking for readings for 2 stepped printing.
     * @return true if 2 step readings found
     */
    public boolean hasReadings() {
        boolean hasReadings = false;
        FileObject swatchObj;
        try {
            SwatchFile swatch = getSwatch();
            if(swatch != null) {
                swatchObj = swatch.getFile();
                // A missing swatch file or absent content skips the scan and leaves the result
                // false.
                if(swatchObj != null && swatchObj.exists()) {
                    FileContent content = swatchObj.getContent();
                    if(content != null) {
                        InputStream istream = content.getInputStream();
                        InputStreamReader reader = new InputStreamReader(istream);
                        StringBuffer data = new StringBuffer(1000);
                        int amountRead = 0;
                        int bufferSize = 1024;
                        char[] cbuf = new char[bufferSize];
                        while((amountRead = reader.read(cbuf)) != -1) {
                            data.append(cbuf, 0, amountRead);
                            // Matching on the accumulated text rather than the last chunk catches
                            // "Readings" even when it straddles a chunk boundary; any position
                            // counts, including 0.
                            if(data.toString().indexOf("Readings") != -1) {
                                hasReadings = true;
                                break;
                            }
                        }
                        content.close();
                        istream.close();
                        reader.close();
                    }
                    swatchObj.close();
                }
            }
        } catch (FileSystemException fex) {
            // Failures are logged, not thrown; the result keeps whatever the scan found before the
            // error.
            ErrorLog.getInstance().logError("Unable to determine file size -- " + fex.getMessage());
        } catch(IOException e) {
            ErrorLog.getInstance().logError("Unable to read from ICC Swatch file -- " + e.getMessage());
        }
        return hasReadings;
    }
}
