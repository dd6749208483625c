package onyx.printer.modedata;

import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;

/**
 * {@link onyx.printer.IModeData} that holds the linearization of a mode (CMSType.LINEAR).
 */
public class LinearizationModeData extends BasicModeData {

    /**
     * Protected, so only this package or subclasses make it; the type passed in is not checked.
     */
    protected LinearizationModeData(CMSType type, String name, TableFile table, SwatchFile swatch, IMode mode) {
        super(type, name, table, swatch, mode);
    }
}
