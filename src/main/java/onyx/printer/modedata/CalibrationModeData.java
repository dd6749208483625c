/*
 * Marks calibration data as valid only when its swatch file contains measurement readings, and
 * finds the linearization and media model belonging to it by looking up mode data of those types
 * with the same name in the owning mode. The lookups go through getMode(), so they need a mode to
 * be set; data built without a mode is shared and has none.
 */
package onyx.printer.modedata;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;

import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileSystemException;

/**
 * IModeData that is to be used for linearizing or generating a media model based on existing calibration data.
 * <br>
 * 
 */
public class CalibrationModeData extends BasicModeData {

    protected CalibrationModeData(CMSType type, String name, TableFile table, SwatchFile swatch, IMode mode) {
        super(type, name, table, swatch, mode);
    }

    /* (non-Javadoc)
     * @see onyx.printer.modedata.BasicModeData#isValid()
     */
    @Override
    public boolean isValid() {
        // Validity ignores the table file; only a readable swatch that contains readings counts.
        return hasReadings();
    }
    
    
    private boolean hasReadings() {
        SwatchFile swatch = getSwatch();
        if(swatch == null || !swatch.isValid())
            return false;
        FileContent content;
        // Peek into swatch file and scan for readings.
        BufferedReader reader = null;
        try {
            content = swatch.getFile().getContent();
            reader = new BufferedReader(new InputStreamReader(content.getInputStream()));
            String line;
            while((line = reader.readLine()) != null) {
                // A match needs the marker after the first character: "  Readings {" gives index 2
                // and returns true, while a line starting with the marker gives 0 and does not
                // count.
                if(line.indexOf("Readings {") > 0) {
                    return true;
                }
            }
            reader.close();
        }  catch (FileSystemException fex) {
            // Any failure to open or read the swatch is treated as having no readings rather than
            // being thrown to the caller.
            return false;
        } catch(IOException e) {
            return false;
        } finally {
            try {
                if(reader != null)
                    reader.close();
            } catch(IOException e) {}
        }
        return false;
    }    

    public boolean hasLinearization() {
        IModeData lnModeData = getModeData(CMSType.LINEAR, getName());
        if(lnModeData != null)
            return true;
        return false;
    }
    
    public boolean hasMediaModel() {
        IModeData modelData = getModeData(CMSType.LNMODEL, getName());
        if(modelData != null)
            return true;
        return false;
    }
    
    public IModeData getLinearization() {
        return getModeData(CMSType.LINEAR, getName());
    }
    
    public IModeData getMediaModel() {
        return getModeData(CMSType.LNMODEL, getName());
    }
    
    public IModeData getModeData(CMSType type, String name) {
        IModeData result = null;
        // Returns the first entry of the requested type whose name matches exactly, or null when
        // none does.
        for(IModeData data : getMode().getModeData(type))
            if(data.getName().equals(name))
                return data;
        return result;
    }
    
}
