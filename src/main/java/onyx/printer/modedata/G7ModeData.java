/*
 * G7 data is valid when its table file, used as the certification file, is present and valid,
 * whatever the state of the swatch file.
 */
package onyx.printer.modedata;

import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;

/**
 * 
 * Specialized {@link IModeData} that has a certification file
 */
public class G7ModeData extends BasicModeData {

    protected G7ModeData(CMSType type, String name, TableFile table, SwatchFile swatch, IMode mode) {
        super(type, name, table, swatch, mode);
    }

    public boolean isValid() {
        TableFile certificationFile = getTable();
        return certificationFile != null && certificationFile.isValid();
    }
}
