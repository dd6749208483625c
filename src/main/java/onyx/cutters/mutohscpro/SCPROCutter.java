package onyx.cutters.mutohscpro;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * The Mutoh SC-Pro family of this package (the ValueCut cutter, its settings, line type dialogs and
 * driver): holds the family's strings, which all of them look up under this class.
 */
@LanguageResourceKey("cutters/mutohscpro")
public class SCPROCutter {

    /**
     * Not instantiated; the class only carries the resource key and the static lookup.
     */
    private SCPROCutter() {
    }

    public static String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(SCPROCutter.class, key);
    }
}
