/*
 * Represents an ICC profile whose table file is the profile and whose swatch file may carry
 * two-step readings. Profile details come from ICCProperties built on this object: the color
 * management module is read on each call, while the creation date-time is read once and cached in
 * a field that clone carries over. Validity depends only on the table file.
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
 * Specialization of {@link BasicModeData} that contains handling for ICC profiles.
 * 
 */
public class ICCModeData extends BasicModeData {
    
    /**
     * Cached profile creation date-time; null until getCreationDate first reads it.
     */
    private String creationTime;
    
    protected ICCModeData(CMSType type, String name, TableFile table, SwatchFile swatch, IMode mode) {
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
        // The constructor rejects a null table, but remove() can clear it, so this guard returns
        // UNKNOWN instead of reading properties.
        if(getTable() == null)
            return CMMType.UNKNOWN;
        return new ICCProperties(this).getCMMType();
    }
    
    @Override
    public ICCModeData clone() {
        // The base clone copies only base fields through copyFrom, so the cached creation time is
        // copied here to spare the copy a second profile read.
        ICCModeData obj = (ICCModeData)super.clone();
        obj.creationTime = creationTime;
        return obj;
    }
    
    /**
     * Queries this MD's data time field, if the data time field is not cached.
     * @return date and time of profile creation
     */
    public String getCreationDate() {
        // A null result from ICCProperties leaves the cache empty, so the next call reads again.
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
                if(swatchObj != null && swatchObj.exists()) {
                    FileContent content = swatchObj.getContent();
                    if(content != null) {
                        InputStream istream = content.getInputStream();
                        InputStreamReader reader = new InputStreamReader(istream);
                        StringBuffer data = new StringBuffer(1000);
                        int amountRead = 0;
                        int bufferSize = 1024;
                        char[] cbuf = new char[bufferSize];
                        // The whole text read so far is searched after each chunk, so a marker
                        // split across two 1024-character reads is still found; the loop stops at
                        // the first hit.
                        while((amountRead = reader.read(cbuf)) != -1) {
                            data.append(cbuf, 0, amountRead);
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
            // The flag keeps whatever was found before the failure, so an error while closing
            // after a match still returns true.
            ErrorLog.getInstance().logError("Unable to determine file size -- " + fex.getMessage());
        } catch(IOException e) {
            ErrorLog.getInstance().logError("Unable to read from ICC Swatch file -- " + e.getMessage());
        }
        return hasReadings;
    }
}
