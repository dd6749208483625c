package onyx.cutters.graphtec.fc5100;

import java.io.File;

import onyx.core.cutter.ICutterType;
import onyx.cutters.graphtec.GraphtecCutter;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * The Graphtec FC5100 cutter: a Graphtec cutter driven by the Graphtec driver, with its own
 * strings.
 */
@LanguageResourceKey("cutters/graphtec")
public class GraphtecFC5100Cutter extends GraphtecCutter {

    public GraphtecFC5100Cutter( String description, File store, ICutterType cutterType ) {
        super( description, store, cutterType );
    }

    /**
     * Strings are looked up under this class, which carries the same resource key as its sibling
     * models.
     */
    protected static String getString( String key ) {
        return ResourceProvider.Factory.getInstance().getString( GraphtecFC5100Cutter.class, key );
    }
}
