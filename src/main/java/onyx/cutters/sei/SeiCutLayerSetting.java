package onyx.cutters.sei;

import onyx.framework.localization.LanguageResourceKey;

/**
 * The speed, force and cut-off settings of a Sei layer, with the same editor as the cutter setting;
 * the driver reads them the same way.
 */
@LanguageResourceKey("cutters/roland/cjsj")
public class SeiCutLayerSetting extends SeiCutterSetting {

    /**
     * Adds nothing to SeiCutterSetting; the separate type keeps layer settings apart from cutter
     * settings.
     */
    public SeiCutLayerSetting() {
        super();
    }
}
