/*
 * Treats color check data as valid when its table file, holding the color check definition, exists
 * and is valid; the swatch file plays no part in validity.
 */
package onyx.printer.modedata;

import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;

/**
 * Specialized {@link IModeData} that has a color check definition file
 */
public class ColorCheckModeData extends BasicModeData {

    protected ColorCheckModeData(CMSType type, String name, TableFile table, SwatchFile swatch, IMode mode) {
        super(type, name, table, swatch, mode);
    }

    public boolean isValid() {
        TableFile ccDefFile = getTable();
        return ccDefFile != null && ccDefFile.isValid();
    }
}
