package onyx.printer.modedata;

import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;

/**
 * Specialized {@link IModeData} that is constrained by a baseline color check definition file
 */
public class BaselineModeData extends BasicModeData {

    protected BaselineModeData(CMSType type, String name, TableFile table, SwatchFile swatch, IMode mode) {
        super(type, name, table, swatch, mode);
    }

    /**
     * Validity here depends only on the swatch file, which holds the baseline, so a missing or
     * invalid table file does not make this mode data invalid.
     */
    public boolean isValid() {
        SwatchFile baseline = getSwatch();
        return baseline != null && baseline.isValid();
    }
}
