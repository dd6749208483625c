/*
 * Validity of G7 update data rests only on its table file, which holds the certification. A
 * private scan over the swatch file, matching the calibration data's scan, reports whether any
 * line holds the readings marker.
 */
package onyx.printer.modedata;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;

import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileSystemException;

/**
 * 
 * Specialized {@link IModeData} that has a certification file
 */
public class G7UpdateModeData extends BasicModeData {

    protected G7UpdateModeData(CMSType type, String name, TableFile table, SwatchFile swatch, IMode mode) {
        super(type, name, table, swatch, mode);
    }

    /**
     * Same rule as G7 data: a table cleared by remove() gives false.
     */
    public boolean isValid() {
        TableFile certificationFile = getTable();
        return certificationFile != null && certificationFile.isValid();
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
                // The marker must sit past column 0 to count; the scan stops at the first such
                // line.
                if(line.indexOf("Readings {") > 0) {
                    return true;
                }
            }
            reader.close();
        }  catch (FileSystemException fex) {
            // Open or read failures yield false; the finally block still closes the reader if it
            // was created.
            return false;
        } catch(IOException e) {
            return false;
        } finally {
            try {
                if(reader != null)
                    reader.close();
            } catch(IOException e) { /* ignore */}
        }
        return false;
    }

}
