package onyx.printer.modedata;

import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;

/**
 * {@link onyx.printer.IModeData} that holds the media model of a linearization (CMSType.LNMODEL).
 */
public class LinearizationMediaModelModeData extends BasicModeData {

    /**
     * Protected, so only this package or subclasses make it; the given type is kept unchecked.
     */
    protected LinearizationMediaModelModeData(CMSType type, String name, TableFile table, SwatchFile swatch, IMode mode) {
        super(type, name, table, swatch, mode);
    }
}
