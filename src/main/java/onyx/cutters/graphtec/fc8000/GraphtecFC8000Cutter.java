package onyx.cutters.graphtec.fc8000;

import java.io.File;

import onyx.core.cutter.ICutterType;
import onyx.cutters.graphtec.GraphtecCutter;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * The Graphtec FC8000 cutter: a Graphtec cutter driven by the Graphtec driver, with its own
 * strings.
 */
@LanguageResourceKey("cutters/graphtec")
public class GraphtecFC8000Cutter extends GraphtecCutter {

    public GraphtecFC8000Cutter( String description, File store, ICutterType cutterType ) {
        super( description, store, cutterType );
    }

    /**
     * Strings are looked up under this class, which carries the same resource key as its sibling
     * models.
     */
    protected static String getString( String key ) {
        return ResourceProvider.Factory.getInstance().getString( GraphtecFC8000Cutter.class, key );
    }
}
