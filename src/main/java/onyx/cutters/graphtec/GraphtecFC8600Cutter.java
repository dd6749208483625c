package onyx.cutters.graphtec;

import java.io.File;

import onyx.core.cutter.ICutterType;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * The Graphtec FC8600 cutter: a Graphtec cutter driven by the Graphtec driver, with its own
 * strings.
 */
@LanguageResourceKey("cutters/graphtec")
public class GraphtecFC8600Cutter extends GraphtecCutter {

    public GraphtecFC8600Cutter( String description, File store, ICutterType cutterType ) {
        super( description, store, cutterType );
    }

    /**
     * Strings are looked up under this class, which carries the same resource key as its sibling
     * models.
     */
    protected static String getString( String key ) {
        return ResourceProvider.Factory.getInstance().getString( GraphtecFC8600Cutter.class, key );
    }
}
