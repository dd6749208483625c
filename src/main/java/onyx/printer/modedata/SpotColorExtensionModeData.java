package onyx.printer.modedata;

import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;

/**
 * {@link onyx.printer.IModeData} that holds the spot colour extension table (CMSType.SCET).
 */
public class SpotColorExtensionModeData extends BasicModeData {

    /**
     * Protected, so only this package or subclasses make it; the given type is kept unchecked.
     */
    protected SpotColorExtensionModeData(CMSType type, String name, TableFile table, SwatchFile swatch, IMode mode) {
        super(type, name, table, swatch, mode);
    }
}
