/*
 * Builds the ICC options dialog with a Profile whose two overridden methods do nothing, then reads
 * back the options the dialog holds.
 */
package onyx.mediamanager.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import onyx.core.colorprocess.Profile;
import onyx.mediamanager.utils.OnyxICCOptions;

/**
 * The ICC build options dialog shows and keeps the stored build options.
 */
class OnyxICCOptionsDlgTest {

    @Test
    void theTotalInkLimitOfSelectedColoursIsKept() {
        OnyxICCOptions options = new OnyxICCOptions();
        options.colors = 6;
        options.multiColor = true;
        // Four of six colours are selected with multicolour on, and the total ink limit must still
        // come back as 300 after that selection.
        options.selectedColors = 4;
        options.totalInkLimit = 300;
        options.totalInkLimitScalar = 0.75;
        Profile profile = new Profile() {
            public void setSwatchOptions(String option) {
            }

            public String getSwatchSpecialInfo(int infoType) {
                return null;
            }
        };

        OnyxICCOptionsDlg dlg = new OnyxICCOptionsDlg(null, profile, options, false, true);

        assertEquals(300, dlg.getOptions().totalInkLimit);
        dlg.dispose();
    }
}
